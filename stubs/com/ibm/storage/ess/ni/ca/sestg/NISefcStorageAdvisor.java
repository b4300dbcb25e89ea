/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.ca.sestg;

import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import java.util.List;
import java.util.Vector;
import simsite.Site;

/** Reads the space-efficient repositories of a unit. */
public class NISefcStorageAdvisor {
	private final NIServices svcs;

	public NISefcStorageAdvisor(NIServices svcs) {
		this.svcs = svcs;
	}

	/**
	 * One NISefcStorage per pool with a repository (seextents &gt; 0), in pool order. Throws
	 * NIUnsupportedException when the unit has no space-efficient support (sefc=false). The
	 * boolean argument is accepted and not used.
	 */
	public List getSefcStorage(NIESSID ess, boolean flag) throws NIServerException {
		Site.Unit u = svcs.unit(ess);
		if (!u.sefc)
			throw new NIUnsupportedException("unit " + u.id + " does not support space-efficient storage");
		Vector v = new Vector();
		for (int i = 0; i < u.pools.size(); i++) {
			Site.Pool p = (Site.Pool) u.pools.get(i);
			if (p.seExtents > 0)
				v.add(new NISefcStorage(new NIExtentPoolID(new NIESSID(u.id), p.number), 0, 0));
		}
		return v;
	}
}
