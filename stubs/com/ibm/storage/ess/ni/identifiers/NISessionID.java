/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.identifiers;

/** A Global Mirror session number; the first constructor argument is not used. */
public class NISessionID {
	private final int number;

	public NISessionID(int kind, int number) {
		this.number = number;
	}

	public int getSessionNumber() {
		return number;
	}

	public String toString() {
		return "session " + number;
	}
}
