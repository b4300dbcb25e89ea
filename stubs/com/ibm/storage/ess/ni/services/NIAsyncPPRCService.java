/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.results.NIAsyncPPRCResult;
import com.ibm.storage.ess.ni.application.results.NIXDCSessionStatus;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.option.NIAsyncPPRC;
import com.ibm.storage.ess.ni.option.NIXDCQuerySession;
import java.util.Vector;
import simsite.Site;

/** Global Mirror sessions (the session records of a unit, with member LSSs and a paused flag). */
public class NIAsyncPPRCService {
	/** Failure codes of NIAsyncPPRCResult (0 is success). */
	private static final int BAD_REQUEST = 2, NO_SESSION = 7;

	private final NIServices svcs;

	public NIAsyncPPRCService(NIServices svcs) {
		this.svcs = svcs;
	}

	/** The sessions of the LSS's unit that have the LSS as a member (possibly none). The options are not used. */
	public NIXDCSessionStatus queryXDCSession(NILSSID lss, NIXDCQuerySession[] opts) throws NIServerException {
		Site.Unit u = svcs.unit(lss == null ? null : lss.getESS());
		Vector ids = new Vector();
		for (int i = 0; i < u.sessions.size(); i++) {
			Site.Session s = (Site.Session) u.sessions.get(i);
			if (s.lss.contains(Integer.valueOf(lss.getLSSNumber())))
				ids.add(new NISessionID(64, s.number));
		}
		return new NIXDCSessionStatus(ids);
	}

	/** Pauses the session (an already paused one stays paused). The pairs and options are not used. */
	public NIAsyncPPRCResult pauseAsyncPPRC(NISessionID session, NILSSID lss, NIResourceIDPair[] pairs, NIAsyncPPRC[] opts)
			throws NIServerException {
		Site.Unit u = svcs.unit(lss == null ? null : lss.getESS());
		Site.Session s = session(u, session, lss);
		if (s == null)
			return new NIAsyncPPRCResult(session == null ? BAD_REQUEST : NO_SESSION, "no " + session + " with LSS " + lss);
		if (!s.paused) {
			s.paused = true;
			Site.get().save();
		}
		return new NIAsyncPPRCResult(0, session + " on " + u.id + " paused");
	}

	/**
	 * Resumes the session (a running one stays running). Resuming forms a consistency group: the
	 * journal FlashCopies (persistent, change recording) of the secondaries of the session's
	 * extended-distance pairs get a new common sequence number and are no longer revertible.
	 */
	public NIAsyncPPRCResult resumeAsyncPPRC(NISessionID session, NILSSID lss, NIResourceIDPair[] pairs, NIAsyncPPRC[] opts)
			throws NIServerException {
		Site.Unit u = svcs.unit(lss == null ? null : lss.getESS());
		Site.Session s = session(u, session, lss);
		if (s == null)
			return new NIAsyncPPRCResult(session == null ? BAD_REQUEST : NO_SESSION, "no " + session + " with LSS " + lss);
		s.paused = false;
		Site site = Site.get();
		long next = 0;
		for (int i = 0; i < site.flashes.size(); i++)
			next = Math.max(next, ((Site.Flash) site.flashes.get(i)).sequence + 1);
		for (int i = 0; i < site.pprcs.size(); i++) {
			Site.Pprc p = (Site.Pprc) site.pprcs.get(i);
			Site.Volume v = site.volume(p.primary);
			if (!p.extended || p.failedOver || v == null || !p.primary.toUpperCase().startsWith(u.id.toUpperCase() + "/")
					|| !s.lss.contains(Integer.valueOf(v.lss())))
				continue;
			for (int j = 0; j < site.flashes.size(); j++) {
				Site.Flash f = (Site.Flash) site.flashes.get(j);
				if (f.source.equalsIgnoreCase(p.secondary) && f.persistent && f.recordChanges) {
					f.sequence = next;
					f.revertible = false;
				}
			}
		}
		site.save();
		return new NIAsyncPPRCResult(0, session + " on " + u.id + " running");
	}

	/** The session of the unit with that number and that LSS as a member, or null. */
	private static Site.Session session(Site.Unit u, NISessionID id, NILSSID lss) {
		for (int i = 0; id != null && i < u.sessions.size(); i++) {
			Site.Session s = (Site.Session) u.sessions.get(i);
			if (s.number == id.getSessionNumber() && s.lss.contains(Integer.valueOf(lss.getLSSNumber())))
				return s;
		}
		return null;
	}
}
