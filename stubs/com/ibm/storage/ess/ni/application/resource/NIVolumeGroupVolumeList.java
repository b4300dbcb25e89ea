/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The client-side copy of a volume group's contents, LUN (Integer) to volume (NIVolumeID). Edits
 * change this copy only; NILogicalConfigurationService.modifyVolumeGroup sends it to the unit.
 */
public abstract class NIVolumeGroupVolumeList {
	protected final TreeMap map = new TreeMap();

	protected NIVolumeGroupVolumeList() {
	}

	/** The volumes in LUN order. */
	public Vector getVolumesInVolumeGroup() {
		return new Vector(map.values());
	}

	/** Takes the volume out of this copy; true if it was in it. */
	public boolean remove(NIVolumeID vol) {
		boolean found = false;
		for (Iterator it = map.values().iterator(); vol != null && it.hasNext();) {
			if (vol.equals(it.next())) {
				it.remove();
				found = true;
			}
		}
		return found;
	}
}
