/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.exception;

/** Thrown when the user may not do this. */
public class NIUnauthorizedServerException extends NIServerException {
	public NIUnauthorizedServerException(String message, int completionStatus, int reasonCode) {
		super(message, completionStatus, reasonCode);
	}

	public NIUnauthorizedServerException(String message) {
		super(message);
	}
}
