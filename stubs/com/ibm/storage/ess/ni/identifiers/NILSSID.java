/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.identifiers;

/** A logical subsystem, printed with its number in two hex digits. */
public class NILSSID extends NIResourceID {
	private final int number;

	public NILSSID(NIESSID ess, int number) {
		super(ess);
		this.number = number;
	}

	public int getLSSNumber() {
		return number;
	}

	/** Even LSSs belong to rank group 0, odd ones to 1. */
	public int getLSSGroupID() {
		return number % 2;
	}

	protected String local() {
		String s = Integer.toHexString(number).toUpperCase();
		return s.length() < 2 ? "0" + s : s;
	}
}
