/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import java.util.Vector;
import simsite.Site;

/** The units an ESSNI server manages. */
public class NIDomainService {
	private final NIServices svcs;

	public NIDomainService(NIServices svcs) {
		this.svcs = svcs;
	}

	/** NIESSID per unit managed by this server, in site order. */
	public NIConfigQueryResult getAllESS() throws NIServerException {
		svcs.check();
		Vector units = svcs.units();
		Vector v = new Vector();
		for (int i = 0; i < units.size(); i++)
			v.add(new NIESSID(((Site.Unit) units.get(i)).id));
		return new NIConfigQueryResult(v, v.size() > 0);
	}
}
