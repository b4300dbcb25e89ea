/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

/** A rank of an extent pool; its rank group (0 or 1) is the pool's, i.e. pool number % 2. */
public class NIRank {
	private final NIExtentPoolID pool;

	public NIRank(NIExtentPoolID pool) {
		this.pool = pool;
	}

	public int getRankGroup() {
		return pool.getPoolNumber() % 2;
	}
}
