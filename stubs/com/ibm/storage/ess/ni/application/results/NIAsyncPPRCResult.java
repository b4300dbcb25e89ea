/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.application.results;

/** The outcome of pausing or resuming a Global Mirror session; code 0 is success. */
public class NIAsyncPPRCResult {
	private final int code;
	private final String message;

	public NIAsyncPPRCResult(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public boolean isSuccessful() {
		return code == 0;
	}

	public String toString() {
		return "code=" + code + ": " + message;
	}
}
