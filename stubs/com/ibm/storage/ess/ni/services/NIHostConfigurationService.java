/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import java.util.Vector;
import simsite.Site;

/** The host attachments of a unit. */
public class NIHostConfigurationService {
	private final NIServices svcs;

	public NIHostConfigurationService(NIServices svcs) {
		this.svcs = svcs;
	}

	/** NISCSIHostPort per host port of the unit (WWPN as a 64-bit number, bound volume group). */
	public NIConfigQueryResult getSCSIHostPorts(NIESSID ess) throws NIServerException {
		Site.Unit u = svcs.unit(ess);
		NIESSID id = new NIESSID(u.id);
		Vector v = new Vector();
		for (int i = 0; i < u.hostPorts.size(); i++) {
			Site.HostPort h = (Site.HostPort) u.hostPorts.get(i);
			v.add(new NISCSIHostPort(Long.parseUnsignedLong(h.wwpn, 16), new NIVolumeGroupID(id, h.group)));
		}
		return new NIConfigQueryResult(v, true);
	}
}
