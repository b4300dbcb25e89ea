/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.application.results.NICopyServicesQueryResult;
import com.ibm.storage.ess.ni.application.results.NIPPRCAttribute;
import com.ibm.storage.ess.ni.application.results.NIPPRCState;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NIPPRCEstablish;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishExtendedDistance;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishFailback;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishFailover;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishSynchronous;
import com.ibm.storage.ess.ni.option.NIPPRCSuspend;
import java.util.Vector;
import simsite.Site;

/**
 * Mirror (PPRC) relationships of the units this server manages. The site holds one record per
 * mirror pair; each unit sees it from its own side: the primary's unit sees primary to secondary,
 * the secondary's unit sees the same or, once failed over, secondary to primary, suspended.
 * Requests on pairs are served for pairs whose source volume is on a unit of this server.
 */
public class NIPPRCService {
	/** Failure codes of NICopyResult (0 is success). */
	private static final int BAD_REQUEST = 2, NO_VOLUME = 3, IN_USE = 4, NOT_MANAGED = 5, NO_RELATIONSHIP = 6;

	private final NIServices svcs;

	public NIPPRCService(NIServices svcs) {
		this.svcs = svcs;
	}

	/** Every mirror pair with a volume of the range (one unit) as primary or secondary, as that unit sees it. */
	public NICopyServicesQueryResult queryRelationship(NIVolumeID first, NIVolumeID last) throws NIServerException {
		Site.Unit u = svcs.unit(first == null ? null : first.getESS());
		if (last == null || !first.getESS().equals(last.getESS()))
			throw new NIServerException("the range " + first + " to " + last + " does not lie on one unit");
		int from = Integer.parseInt(first.getVolNumber(), 16);
		int to = Integer.parseInt(last.getVolNumber(), 16);
		Vector rels = new Vector();
		Vector pprcs = Site.get().pprcs;
		for (int i = 0; i < pprcs.size(); i++) {
			Site.Pprc p = (Site.Pprc) pprcs.get(i);
			if (u.holds(p.primary, from, to))
				rels.add(view(p, true));
			else if (u.holds(p.secondary, from, to))
				rels.add(view(p, false));
		}
		return new NICopyServicesQueryResult(rels, 0);
	}

	/**
	 * The listed pairs, given as primary to secondary or, for a failed-over pair, secondary to
	 * primary. A pair whose first pass is still running is reported so, then advances: the first
	 * pass completes between two queries. Unsuccessful if a pair is null or on no unit of this
	 * server; pairs that do not exist are left out.
	 */
	public NICopyServicesQueryResult queryRelationship(NIResourceIDPair[] pairs) throws NIServerException {
		svcs.check();
		Vector rels = new Vector();
		int code = 0;
		for (int i = 0; pairs != null && i < pairs.length; i++) {
			NIResourceIDPair pair = pairs[i];
			if (pair == null || pair.getSource() == null || pair.getTarget() == null) {
				code = BAD_REQUEST;
				continue;
			}
			if (svcs.managed(pair.getSource().getESS()) == null) {
				code = NOT_MANAGED;
				continue;
			}
			String s = pair.getSource().toString(), t = pair.getTarget().toString();
			Site.Pprc p = find(s, t);
			NIRelationship rel = null;
			if (p != null)
				rel = view(p, true);
			else {
				p = find(t, s);
				if (p != null && p.failedOver)
					rel = view(p, false);
			}
			if (rel == null)
				continue;
			rels.add(rel);
			if (p.firstPass == 0) {
				p.firstPass = 1;
				Site.get().save();
			}
		}
		return new NICopyServicesQueryResult(rels, code);
	}

	/**
	 * {ExtendedDistance|Synchronous, Failover} on (B,A) where A to B exists: B fails over and
	 * becomes a suspended primary towards A; A is untouched. {ExtendedDistance|Synchronous,
	 * Failback} on (A,B): A to B resynchronises (B secondary again, copy pending for extended
	 * distance, duplex for synchronous, first pass running); on (B,A) of a failed-over A to B it
	 * reverses the pair to B to A. Without Failover/Failback a new pair is created.
	 */
	public NICopyResult[] establish(NIResourceIDPair[] pairs, NIPPRCEstablish[] opts) throws NIServerException {
		svcs.check();
		boolean xd = false, sync = false, failover = false, failback = false;
		for (int i = 0; opts != null && i < opts.length; i++) {
			xd |= opts[i] instanceof NIPPRCEstablishExtendedDistance;
			sync |= opts[i] instanceof NIPPRCEstablishSynchronous;
			failover |= opts[i] instanceof NIPPRCEstablishFailover;
			failback |= opts[i] instanceof NIPPRCEstablishFailback;
		}
		NICopyResult[] res = new NICopyResult[pairs == null ? 0 : pairs.length];
		for (int i = 0; i < res.length; i++)
			res[i] = establishOne(pairs[i], xd, sync, failover, failback);
		return res;
	}

	private NICopyResult establishOne(NIResourceIDPair pair, boolean xd, boolean sync, boolean failover, boolean failback) {
		NICopyResult bad = checkPair(pair);
		if (bad != null)
			return bad;
		if ((xd && sync) || (failover && failback))
			return new NICopyResult(pair, BAD_REQUEST, "conflicting options");
		String s = pair.getSource().toString(), t = pair.getTarget().toString();
		if (failover) {
			Site.Pprc p = find(t, s);
			if (p == null)
				return new NICopyResult(pair, NO_RELATIONSHIP, "no mirror pair " + t + " -> " + s + " to fail over");
			if (!p.failedOver) {
				p.failedOver = true;
				Site.get().save();
			}
			return new NICopyResult(pair, 0, s + " failed over, suspended primary towards " + t);
		}
		if (failback) {
			Site.Pprc p = find(s, t);
			if (p == null) {
				p = find(t, s);
				if (p == null || !p.failedOver)
					return new NICopyResult(pair, NO_RELATIONSHIP, "no mirror pair " + s + " -> " + t + " to fail back");
				// failing back from the failed-over side turns the pair round
				p.primary = s;
				p.secondary = t;
			}
			if (xd || sync)
				p.extended = xd;
			p.failedOver = false;
			p.state = p.extended ? "copypending" : "duplex";
			p.firstPass = 0;
			Site.get().save();
			return new NICopyResult(pair, 0, s + " -> " + t + " failed back, " + p.state);
		}
		for (int j = 0; j < Site.get().pprcs.size(); j++) {
			Site.Pprc p = (Site.Pprc) Site.get().pprcs.get(j);
			if (p.primary.equalsIgnoreCase(s) || p.secondary.equalsIgnoreCase(s) || p.primary.equalsIgnoreCase(t)
					|| p.secondary.equalsIgnoreCase(t))
				return new NICopyResult(pair, IN_USE, "a volume of the pair is already mirrored: " + p.primary + " -> "
						+ p.secondary);
		}
		Site.Pprc p = new Site.Pprc();
		p.primary = s.toUpperCase();
		p.secondary = t.toUpperCase();
		p.extended = xd;
		p.state = xd ? "copypending" : "duplex";
		p.failedOver = false;
		p.firstPass = xd ? 0 : 1;
		Site.get().pprcs.add(p);
		Site.get().save();
		return new NICopyResult(pair, 0, s + " -> " + t + " established, " + p.state);
	}

	/** Suspends the pairs, given as primary to secondary (a failed-over pair given from its new primary is already suspended). */
	public NICopyResult[] suspend(NIResourceIDPair[] pairs, NIPPRCSuspend[] opts) throws NIServerException {
		svcs.check();
		NICopyResult[] res = new NICopyResult[pairs == null ? 0 : pairs.length];
		for (int i = 0; i < res.length; i++) {
			NIResourceIDPair pair = pairs[i];
			res[i] = checkPair(pair);
			if (res[i] != null)
				continue;
			String s = pair.getSource().toString(), t = pair.getTarget().toString();
			Site.Pprc p = find(s, t);
			if (p != null) {
				if (!p.state.equals("suspended")) {
					p.state = "suspended";
					Site.get().save();
				}
				res[i] = new NICopyResult(pair, 0, s + " -> " + t + " suspended");
			} else if ((p = find(t, s)) != null && p.failedOver)
				res[i] = new NICopyResult(pair, 0, s + " -> " + t + " suspended (failed over)");
			else
				res[i] = new NICopyResult(pair, NO_RELATIONSHIP, "no mirror pair " + s + " -> " + t);
		}
		return res;
	}

	/** null if the pair can be acted on here, else the failed result. */
	private NICopyResult checkPair(NIResourceIDPair pair) {
		if (pair == null)
			return new NICopyResult(new NIResourceIDPair(null, null), BAD_REQUEST, "no pair given");
		if (pair.getSource() == null || pair.getTarget() == null)
			return new NICopyResult(pair, BAD_REQUEST, "the pair lacks a source or a target");
		if (svcs.managed(pair.getSource().getESS()) == null)
			return new NICopyResult(pair, NOT_MANAGED, "unit " + pair.getSource().getESS()
					+ " is not managed by the ESSNI server at " + svcs.address());
		if (Site.get().volume(pair.getSource().toString()) == null)
			return new NICopyResult(pair, NO_VOLUME, "no volume " + pair.getSource());
		if (Site.get().volume(pair.getTarget().toString()) == null)
			return new NICopyResult(pair, NO_VOLUME, "no volume " + pair.getTarget());
		return null;
	}

	/** The record with that primary and secondary, or null. */
	private static Site.Pprc find(String primary, String secondary) {
		Vector pprcs = Site.get().pprcs;
		for (int i = 0; i < pprcs.size(); i++) {
			Site.Pprc p = (Site.Pprc) pprcs.get(i);
			if (p.primary.equalsIgnoreCase(primary) && p.secondary.equalsIgnoreCase(secondary))
				return p;
		}
		return null;
	}

	/** The relationship as the primary's unit (primarySide) or the secondary's unit sees it. */
	private static NIRelationship view(Site.Pprc p, boolean primarySide) {
		if (!primarySide && p.failedOver)
			return new NIRelationship(new NIResourceIDPair(volumeID(p.secondary), volumeID(p.primary)),
					new NIPPRCAttribute(p.extended, new NIPPRCState("suspended", false), p.firstPass));
		return new NIRelationship(new NIResourceIDPair(volumeID(p.primary), volumeID(p.secondary)),
				new NIPPRCAttribute(p.extended, new NIPPRCState(p.state, p.state.equals("copypending") && !p.failedOver),
						p.firstPass));
	}

	private static NIVolumeID volumeID(String full) {
		int slash = full.indexOf('/');
		return new NIVolumeID(new NIESSID(full.substring(0, slash)), full.substring(slash + 1));
	}
}
