/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.exception;

/** Thrown when wrong user or password. */
public class NIAuthenticationFailureException extends NIServerException {
	public NIAuthenticationFailureException(String message, int completionStatus, int reasonCode) {
		super(message, completionStatus, reasonCode);
	}

	public NIAuthenticationFailureException(String message) {
		super(message);
	}
}
