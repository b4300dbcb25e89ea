/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.identifiers;

/** A volume group, e.g. IBM.2107-7598765/V2. */
public class NIVolumeGroupID extends NIResourceID {
	private final int number;

	public NIVolumeGroupID(NIESSID ess, int number) {
		super(ess);
		this.number = number;
	}

	public int getGroupNumber() {
		return number;
	}

	protected String local() {
		return "V" + number;
	}
}
