/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;

/** The outcome of one copy-services request on one pair (or one LSS); code 0 is success, anything else a failure. */
public class NICopyResult {
	private final NIResourceIDPair pair;
	private final int code;
	private final String message;

	public NICopyResult(NIResourceIDPair pair, int code, String message) {
		this.pair = pair;
		this.code = code;
		this.message = message;
	}

	public boolean isSuccessful() {
		return code == 0;
	}

	public int getCode() {
		return code;
	}

	/** The pair the request was about, as given (a pair of two nulls for a null entry). */
	public NIResourceIDPair getResourcePair() {
		return pair;
	}

	public String toString() {
		return pair + " code=" + code + ": " + message;
	}
}
