/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.ca;

import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.exception.NIQueryFailureCAException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import java.util.List;
import java.util.Vector;
import simsite.Site;

/** Answers configuration questions about a unit from its current state; changes nothing. */
public class NIConfigurationAdvisor {
	private final NIServices svcs;

	public NIConfigurationAdvisor(NIServices svcs) {
		this.svcs = svcs;
	}

	/** The lowest volume number 0..255 not used in the LSS, or -1 when all 256 are used. */
	public int getNextVolumeNumber(NILSSID lss) throws NIServerException {
		Site.Unit u = svcs.unit(lss.getESS());
		String prefix = Site.hex2(lss.getLSSNumber());
		for (int n = 0; n < 256; n++)
			if (u.volume(prefix + Site.hex2(n)) == null)
				return n;
		return -1;
	}

	/**
	 * The ranks of the pool. The site does not model ranks one by one: a pool stands for one rank,
	 * in the pool's rank group (pool number % 2). Throws NIQueryFailureCAException for an unknown pool.
	 */
	public List getRanksInExtentPool(NIExtentPoolID pool) throws NIServerException {
		Site.Unit u = svcs.unit(pool.getESS());
		if (u.pool(pool.getPoolNumber()) == null)
			throw new NIQueryFailureCAException("no extent pool " + pool + " on unit " + u.id);
		Vector v = new Vector();
		v.add(new NIRank(pool));
		return v;
	}
}
