/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.identifiers;

/** A volume, e.g. IBM.2107-7598765/1000: two hex digits of LSS, two of volume in it. */
public class NIVolumeID extends NIResourceID {
	private final String number;

	public NIVolumeID(NIESSID ess, String number) {
		super(ess);
		this.number = number.toUpperCase();
	}

	public String getVolNumber() {
		return number;
	}

	protected String local() {
		return number;
	}
}
