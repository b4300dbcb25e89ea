/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.identifiers;

/** An extent pool, e.g. IBM.2107-7598765/P1. */
public class NIExtentPoolID extends NIResourceID {
	private final int number;

	public NIExtentPoolID(NIESSID ess, int number) {
		super(ess);
		this.number = number;
	}

	public int getPoolNumber() {
		return number;
	}

	protected String local() {
		return "P" + number;
	}
}
