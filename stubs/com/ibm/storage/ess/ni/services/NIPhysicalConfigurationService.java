/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.resource.NIStorageServer;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import java.util.Vector;
import simsite.Site;

/** The hardware of the units an ESSNI server manages. */
public class NIPhysicalConfigurationService {
	private final NIServices svcs;

	public NIPhysicalConfigurationService(NIServices svcs) {
		this.svcs = svcs;
	}

	/**
	 * The storage server of the server's first unit (the site keeps one LIC level per unit), with
	 * that level printed with ", " between its parts ("5,3,1,0" gives "5, 3, 1, 0").
	 */
	public NIConfigQueryResult getStorageServers() throws NIServerException {
		svcs.check();
		Vector units = svcs.units();
		if (units.size() == 0)
			throw new NIUnavailableServerException("the ESSNI server at " + svcs.address() + " manages no unit", 2, 0);
		Site.Unit u = (Site.Unit) units.get(0);
		String[] parts = u.lic.split(",");
		StringBuffer lic = new StringBuffer();
		for (int i = 0; i < parts.length; i++)
			lic.append(i == 0 ? "" : ", ").append(parts[i].trim());
		Vector v = new Vector();
		v.add(new NIStorageServer(lic.toString()));
		return new NIConfigQueryResult(v, true);
	}
}
