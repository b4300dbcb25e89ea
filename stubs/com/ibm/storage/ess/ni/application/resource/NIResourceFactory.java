/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock512;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeFixedBlockBase;

/** Builds resource descriptions; nothing reaches the unit until a service creates them. */
public class NIResourceFactory {
	private NIResourceFactory() {
	}

	/**
	 * A fixed-block volume of capacityBlocks 512-byte blocks, number numberInLss (0..255) in the
	 * LSS, in the pool. The name and the two trailing ints are accepted and not used. Returns null
	 * for a description no unit could create (missing LSS or pool, LSS and pool on different units,
	 * number outside 0..255, capacity not positive).
	 */
	public static NIVolume newVolume(NILSSID lss, int numberInLss, String name, NIExtentPoolID pool,
			NIDataTypeBlock512 dataType, NIVolumeTypeFixedBlockBase volType, long capacityBlocks, int a, int b) {
		if (lss == null || pool == null || !lss.getESS().equals(pool.getESS()))
			return null;
		if (numberInLss < 0 || numberInLss > 255 || lss.getLSSNumber() < 0 || lss.getLSSNumber() > 255)
			return null;
		if (capacityBlocks <= 0)
			return null;
		return new NIVolume(lss, numberInLss, pool, capacityBlocks);
	}
}
