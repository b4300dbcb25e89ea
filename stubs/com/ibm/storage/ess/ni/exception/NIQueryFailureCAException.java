/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.exception;

/** Thrown when a configuration advisor query failed. */
public class NIQueryFailureCAException extends NIServerException {
	public NIQueryFailureCAException(String message, int completionStatus, int reasonCode) {
		super(message, completionStatus, reasonCode);
	}

	public NIQueryFailureCAException(String message) {
		super(message);
	}
}
