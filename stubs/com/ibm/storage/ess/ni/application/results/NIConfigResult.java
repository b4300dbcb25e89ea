/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.application.results;

/** The outcome of one configuration change: success, a code (0 on success) and a text. */
public class NIConfigResult {
	private final boolean successful;
	private final int code;
	private final String info;

	public NIConfigResult(boolean successful, int code, String info) {
		this.successful = successful;
		this.code = code;
		this.info = info;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public int getCode() {
		return code;
	}

	public String toString() {
		return (successful ? "successful" : "failed") + ", code " + code + (info == null ? "" : ": " + info);
	}
}
