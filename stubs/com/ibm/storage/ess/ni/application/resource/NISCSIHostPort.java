/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;

/** A host (initiator) port known to the unit and the volume group it is bound to. */
public class NISCSIHostPort {
	private final long wwpn;
	private final NIVolumeGroupID group;

	public NISCSIHostPort(long wwpn, NIVolumeGroupID group) {
		this.wwpn = wwpn;
		this.group = group;
	}

	public long getWWPN() {
		return wwpn;
	}

	public NIVolumeGroupID getVolumeGroup() {
		return group;
	}
}
