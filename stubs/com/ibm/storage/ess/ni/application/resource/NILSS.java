/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/** A logical subsystem and the number of volumes configured in it. */
public class NILSS {
	private final NILSSID id;
	private final int configuredDevices;

	public NILSS(NILSSID id, int configuredDevices) {
		this.id = id;
		this.configuredDevices = configuredDevices;
	}

	/** An NILSSID. */
	public NIResourceID getID() {
		return id;
	}

	public int getConfiguredDevices() {
		return configuredDevices;
	}
}
