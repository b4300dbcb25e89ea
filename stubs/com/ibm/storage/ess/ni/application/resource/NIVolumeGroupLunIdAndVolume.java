/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

/** One LUN of a SCSI map volume group and the volume mapped at it. */
public class NIVolumeGroupLunIdAndVolume {
	private final int lunId;
	private final NIVolumeID volume;

	public NIVolumeGroupLunIdAndVolume(int lunId, NIVolumeID volume) {
		this.lunId = lunId;
		this.volume = volume;
	}

	public int getLunID() {
		return lunId;
	}

	public NIVolumeID getVolumeID() {
		return volume;
	}
}
