/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.exception;

/** Thrown when the unit does not support the request. */
public class NIUnsupportedException extends NIServerException {
	public NIUnsupportedException(String message, int completionStatus, int reasonCode) {
		super(message, completionStatus, reasonCode);
	}

	public NIUnsupportedException(String message) {
		super(message);
	}
}
