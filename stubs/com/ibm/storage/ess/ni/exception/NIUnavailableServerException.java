/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.exception;

/** Thrown when the server is not reachable, or does not manage the unit asked for. */
public class NIUnavailableServerException extends NIServerException {
	public NIUnavailableServerException(String message, int completionStatus, int reasonCode) {
		super(message, completionStatus, reasonCode);
	}

	public NIUnavailableServerException(String message) {
		super(message);
	}
}
