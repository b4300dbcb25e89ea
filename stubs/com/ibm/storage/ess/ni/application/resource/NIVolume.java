/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;

/**
 * The description of a volume to create (built by NIResourceFactory.newVolume, created by
 * NILogicalConfigurationService.createVolumes). The getters are for the stand-in service.
 */
public class NIVolume {
	private final NILSSID lss;
	private final int numberInLss;
	private final NIExtentPoolID pool;
	private final long blocks;

	NIVolume(NILSSID lss, int numberInLss, NIExtentPoolID pool, long blocks) {
		this.lss = lss;
		this.numberInLss = numberInLss;
		this.pool = pool;
		this.blocks = blocks;
	}

	public NILSSID getLSS() {
		return lss;
	}

	public int getNumberInLSS() {
		return numberInLss;
	}

	public NIExtentPoolID getExtentPool() {
		return pool;
	}

	/** Capacity in 512-byte blocks. */
	public long getCapacityBlocks() {
		return blocks;
	}
}
