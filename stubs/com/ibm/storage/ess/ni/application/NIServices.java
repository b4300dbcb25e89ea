/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.application;

import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.services.NIAsyncPPRCService;
import com.ibm.storage.ess.ni.services.NIDomainService;
import com.ibm.storage.ess.ni.services.NIEventService;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;
import com.ibm.storage.ess.ni.services.NIHostConfigurationService;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.services.NIPPRCService;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;
import java.util.Vector;
import simsite.Site;

/**
 * A connection to one ESSNI server of the simulated site: the server at an address manages the
 * units whose essni address it is. The services it hands out act on those units only.
 */
public class NIServices {
	/** Reason code of NIUnavailableServerException for a unit that this server does not manage. */
	public static final int REASON_NOT_MANAGED = 5;

	private final NIServicesInfo info;
	private final NIAuthenticationInfo auth;
	private boolean connected = false;
	private NIEventService eventService = null;

	public NIServices(NIServicesInfo info, NIAuthenticationInfo auth) {
		this.info = info;
		this.auth = auth;
	}

	/** Returns 0 once connected; throws on an address that no unit has or on a wrong user or password. */
	public int connect() throws NIServerException {
		Vector units = units();
		if (units.size() == 0)
			throw new NIUnavailableServerException("no ESSNI server at " + address(), 2, 0);
		Site.Unit u = (Site.Unit) units.get(0);
		if (!u.user.equals(auth.getUser()) || !u.password.equals(auth.getPassword()))
			throw new NIAuthenticationFailureException("authentication failed for user " + auth.getUser(), 3, 0);
		connected = true;
		return 0;
	}

	public void disconnect() {
		connected = false;
	}

	public String address() {
		return info.getAddress().getHostAddress();
	}

	/** The units that this server manages. */
	public Vector units() {
		Vector v = new Vector();
		Site site = Site.get();
		for (int i = 0; i < site.units.size(); i++) {
			Site.Unit u = (Site.Unit) site.units.get(i);
			if (u.essni.equals(address()))
				v.add(u);
		}
		return v;
	}

	/** Throws unless connected. */
	public void check() throws NIUnavailableServerException {
		if (!connected)
			throw new NIUnavailableServerException("not connected to the ESSNI server at " + address(), 2, 0);
	}

	/** The unit with that id if this server manages it, else null. */
	public Site.Unit managed(NIESSID ess) {
		Vector units = units();
		for (int i = 0; ess != null && i < units.size(); i++)
			if (((Site.Unit) units.get(i)).id.equalsIgnoreCase(ess.toString()))
				return (Site.Unit) units.get(i);
		return null;
	}

	/** The unit with that id if this server manages it; throws otherwise, or when not connected. */
	public Site.Unit unit(NIESSID ess) throws NIUnavailableServerException {
		check();
		Site.Unit u = managed(ess);
		if (u == null)
			throw new NIUnavailableServerException("unit " + ess + " is not managed by the ESSNI server at " + address(), 2,
					REASON_NOT_MANAGED);
		return u;
	}

	public NIPPRCService getPPRCService() {
		return new NIPPRCService(this);
	}

	public NIAsyncPPRCService getAsyncPPRCService() {
		return new NIAsyncPPRCService(this);
	}

	public NIFlashCopyService getFlashCopyService() {
		return new NIFlashCopyService(this);
	}

	public NILogicalConfigurationService getLogicalConfigurationService() {
		return new NILogicalConfigurationService(this);
	}

	public NIHostConfigurationService getHostConfigurationService() {
		return new NIHostConfigurationService(this);
	}

	public NIPhysicalConfigurationService getPhysicalConfigurationService() {
		return new NIPhysicalConfigurationService(this);
	}

	public NIDomainService getDomainService() {
		return new NIDomainService(this);
	}

	/** One event service per connection; its listeners hear the volume-group changes made through it. */
	public synchronized NIEventService getEventService() {
		if (eventService == null)
			eventService = new NIEventService(this);
		return eventService;
	}
}
