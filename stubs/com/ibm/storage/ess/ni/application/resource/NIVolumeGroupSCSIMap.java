/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

/** A SCSI map volume group's contents: up to 256 LUNs (0..255), each holding one volume. */
public class NIVolumeGroupSCSIMap extends NIVolumeGroupSCSI {
	/** add(): the volume was put at the LUN. */
	private static final int ADDED = 1;
	/** add(): the LUN is outside 0..255, or no volume was given. */
	private static final int INVALID_LUN = 4;
	/** add(): another volume already holds the LUN. */
	private static final int LUN_IN_USE = 5;
	/** add(): the volume is already in the group (at some LUN). */
	private static final int VOLUME_PRESENT = 6;

	public NIVolumeGroupSCSIMap() {
	}

	/** Puts the volume at the LUN in this client-side copy; see the constants for the answers. */
	public int add(NIVolumeID vol, int lunId) {
		if (vol == null || lunId < 0 || lunId > 255)
			return INVALID_LUN;
		if (map.containsValue(vol))
			return VOLUME_PRESENT;
		Integer lun = Integer.valueOf(lunId);
		if (map.containsKey(lun))
			return LUN_IN_USE;
		map.put(lun, vol);
		return ADDED;
	}
}
