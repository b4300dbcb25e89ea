/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.exception;

/** A request that the (simulated) ESSNI server refused or could not serve. */
public class NIServerException extends Exception {
	private final int completionStatus;
	private final int reasonCode;
	private final String additionalInfo;

	public NIServerException(String message, int completionStatus, int reasonCode) {
		super(message);
		this.completionStatus = completionStatus;
		this.reasonCode = reasonCode;
		this.additionalInfo = message;
	}

	public NIServerException(String message) {
		this(message, 1, 0);
	}

	public int getCompletionStatus() {
		return completionStatus;
	}

	public int getReasonCode() {
		return reasonCode;
	}

	public String getAdditionalInfo() {
		return additionalInfo;
	}
}
