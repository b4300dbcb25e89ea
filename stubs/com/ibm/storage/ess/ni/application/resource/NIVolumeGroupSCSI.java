/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/** The contents of a SCSI volume group, with the LUN of each volume. */
public abstract class NIVolumeGroupSCSI extends NIVolumeGroupVolumeList {
	protected NIVolumeGroupSCSI() {
	}

	/** NIVolumeGroupLunIdAndVolume per mapped LUN, in LUN order. */
	public Vector getVolsAndLunIDsInGroup() {
		Vector v = new Vector();
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			v.add(new NIVolumeGroupLunIdAndVolume(((Integer) e.getKey()).intValue(), (NIVolumeID) e.getValue()));
		}
		return v;
	}

	/** The LUNs in use, ascending. */
	public int[] getLunIDsOfVolsInGroup() {
		int[] luns = new int[map.size()];
		int i = 0;
		for (Iterator it = map.keySet().iterator(); it.hasNext();)
			luns[i++] = ((Integer) it.next()).intValue();
		return luns;
	}

	/** The volume at that LUN, or null if the LUN is free. */
	public NIVolumeID getVolume(int lunId) {
		return (NIVolumeID) map.get(Integer.valueOf(lunId));
	}
}
