/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.application.results.NICopyServicesQueryResult;
import com.ibm.storage.ess.ni.application.results.NIFlashCopyAttribute;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablish;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishAllowPPRCPrimary;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishFastReverseRestore;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishFreezeConsistency;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishInhibitTargetWrites;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishNoBackgroundCopy;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishPersistent;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishRecordChanges;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdraw;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdrawCommit;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdrawRevert;
import java.util.Vector;
import simsite.Site;

/**
 * FlashCopy relationships (the flash records of the site) and the frozen-LSS list of the units this
 * server manages. Source and target of a relationship are volumes of one unit of this server; a
 * source may have several targets, a target only one source.
 */
public class NIFlashCopyService {
	/** Failure codes of NICopyResult (0 is success). */
	private static final int BAD_REQUEST = 2, NO_VOLUME = 3, IN_USE = 4, NOT_MANAGED = 5, NO_RELATIONSHIP = 6,
			PPRC_PRIMARY = 8;

	private final NIServices svcs;

	public NIFlashCopyService(NIServices svcs) {
		this.svcs = svcs;
	}

	/** The relationships with a volume of the range (one unit) as source or target, in site order. */
	public NICopyServicesQueryResult queryRelationship(NIVolumeID first, NIVolumeID last) throws NIServerException {
		Site.Unit u = svcs.unit(first == null ? null : first.getESS());
		if (last == null || !first.getESS().equals(last.getESS()))
			throw new NIServerException("the range " + first + " to " + last + " does not lie on one unit");
		int from = Integer.parseInt(first.getVolNumber(), 16);
		int to = Integer.parseInt(last.getVolNumber(), 16);
		Vector rels = new Vector();
		Vector flashes = Site.get().flashes;
		for (int i = 0; i < flashes.size(); i++) {
			Site.Flash f = (Site.Flash) flashes.get(i);
			if (u.holds(f.source, from, to) || u.holds(f.target, from, to))
				rels.add(report(f));
		}
		return new NICopyServicesQueryResult(rels, 0);
	}

	/** The relationships with that volume as source or target, in site order. */
	public NICopyServicesQueryResult queryRelationship(NIVolumeID vol) throws NIServerException {
		svcs.unit(vol == null ? null : vol.getESS());
		String id = vol.toString();
		Vector rels = new Vector();
		Vector flashes = Site.get().flashes;
		for (int i = 0; i < flashes.size(); i++) {
			Site.Flash f = (Site.Flash) flashes.get(i);
			if (f.source.equalsIgnoreCase(id) || f.target.equalsIgnoreCase(id))
				rels.add(report(f));
		}
		return new NICopyServicesQueryResult(rels, 0);
	}

	/**
	 * Creates a relationship per pair with the flags of the options (Persistent, RecordChanges,
	 * InhibitTargetWrites, NoBackgroundCopy); FreezeConsistency also freezes the source's LSS;
	 * PermitSETarget / FailSETgtOutOfSpace are accepted on any target. FastReverseRestore on an
	 * existing (S,T) restores S from T, which ends the relationship; it needs AllowPPRCPrimary when
	 * S is a mirror primary.
	 */
	public NICopyResult[] establish(NIResourceIDPair[] pairs, NIFlashCopyEstablish[] opts) throws NIServerException {
		svcs.check();
		boolean persistent = false, record = false, inhibit = false, noCopy = false, freeze = false, frr = false,
				allowPrimary = false;
		for (int i = 0; opts != null && i < opts.length; i++) {
			persistent |= opts[i] instanceof NIFlashCopyEstablishPersistent;
			record |= opts[i] instanceof NIFlashCopyEstablishRecordChanges;
			inhibit |= opts[i] instanceof NIFlashCopyEstablishInhibitTargetWrites;
			noCopy |= opts[i] instanceof NIFlashCopyEstablishNoBackgroundCopy;
			freeze |= opts[i] instanceof NIFlashCopyEstablishFreezeConsistency;
			frr |= opts[i] instanceof NIFlashCopyEstablishFastReverseRestore;
			allowPrimary |= opts[i] instanceof NIFlashCopyEstablishAllowPPRCPrimary;
		}
		Site site = Site.get();
		NICopyResult[] res = new NICopyResult[pairs == null ? 0 : pairs.length];
		for (int i = 0; i < res.length; i++) {
			NIResourceIDPair pair = pairs[i];
			res[i] = checkPair(pair);
			if (res[i] != null)
				continue;
			String s = pair.getSource().toString(), t = pair.getTarget().toString();
			if (frr) {
				Site.Flash f = find(s, t);
				if (f == null) {
					res[i] = new NICopyResult(pair, NO_RELATIONSHIP, "no FlashCopy " + s + " -> " + t + " to reverse");
				} else if (!allowPrimary && isPPRCPrimary(s)) {
					res[i] = new NICopyResult(pair, PPRC_PRIMARY, s + " is a mirror primary; AllowPPRCPrimary not given");
				} else {
					site.flashes.remove(f);
					site.save();
					res[i] = new NICopyResult(pair, 0, s + " restored from " + t + "; the relationship has ended");
				}
				continue;
			}
			if (s.equalsIgnoreCase(t)) {
				res[i] = new NICopyResult(pair, BAD_REQUEST, "source and target are the same volume");
				continue;
			}
			Site.Flash old = null;
			for (int j = 0; j < site.flashes.size() && old == null; j++)
				if (((Site.Flash) site.flashes.get(j)).target.equalsIgnoreCase(t))
					old = (Site.Flash) site.flashes.get(j);
			if (old != null) {
				res[i] = new NICopyResult(pair, IN_USE, t + " is already the target of " + old.source);
				continue;
			}
			Site.Flash f = new Site.Flash();
			f.source = s.toUpperCase();
			f.target = t.toUpperCase();
			f.persistent = persistent;
			f.recordChanges = record;
			f.inhibitWrites = inhibit;
			f.noCopy = noCopy;
			f.revertible = false;
			f.flashInit = false;
			f.sequence = 0;
			site.flashes.add(f);
			if (freeze) {
				Site.Unit u = svcs.managed(pair.getSource().getESS());
				Integer lss = Integer.valueOf(site.volume(s).lss());
				if (!u.frozen.contains(lss))
					u.frozen.add(lss);
			}
			site.save();
			res[i] = new NICopyResult(pair, 0, s + " -> " + t + " established" + (freeze ? ", LSS frozen" : ""));
		}
		return res;
	}

	/** Without options ends each relationship; with Revert or Commit it keeps it and clears revertible. */
	public NICopyResult[] withdraw(NIResourceIDPair[] pairs, NIFlashCopyWithdraw[] opts) throws NIServerException {
		svcs.check();
		boolean revert = false, commit = false;
		for (int i = 0; opts != null && i < opts.length; i++) {
			revert |= opts[i] instanceof NIFlashCopyWithdrawRevert;
			commit |= opts[i] instanceof NIFlashCopyWithdrawCommit;
		}
		Site site = Site.get();
		NICopyResult[] res = new NICopyResult[pairs == null ? 0 : pairs.length];
		for (int i = 0; i < res.length; i++) {
			NIResourceIDPair pair = pairs[i];
			res[i] = checkPair(pair);
			if (res[i] != null)
				continue;
			String s = pair.getSource().toString(), t = pair.getTarget().toString();
			Site.Flash f = find(s, t);
			if (f == null) {
				res[i] = new NICopyResult(pair, NO_RELATIONSHIP, "no FlashCopy " + s + " -> " + t);
			} else if (revert && commit) {
				res[i] = new NICopyResult(pair, BAD_REQUEST, "Revert and Commit together");
			} else if (revert || commit) {
				f.revertible = false;
				site.save();
				res[i] = new NICopyResult(pair, 0, s + " -> " + t + (revert ? " reverted" : " committed"));
			} else {
				site.flashes.remove(f);
				site.save();
				res[i] = new NICopyResult(pair, 0, s + " -> " + t + " withdrawn");
			}
		}
		return res;
	}

	/** Thaws each LSS (removes it from its unit's frozen list); an LSS that is not frozen is fine. */
	public NICopyResult[] resetConsistencyGroupLongBusy(NILSSID[] lsss) throws NIServerException {
		svcs.check();
		NICopyResult[] res = new NICopyResult[lsss == null ? 0 : lsss.length];
		for (int i = 0; i < res.length; i++) {
			NILSSID lss = lsss[i];
			NIResourceIDPair pair = new NIResourceIDPair(lss, null);
			Site.Unit u = lss == null ? null : svcs.managed(lss.getESS());
			if (lss == null)
				res[i] = new NICopyResult(pair, BAD_REQUEST, "no LSS given");
			else if (u == null)
				res[i] = new NICopyResult(pair, NOT_MANAGED, "unit " + lss.getESS() + " is not managed by the ESSNI server at "
						+ svcs.address());
			else {
				if (u.frozen.remove(Integer.valueOf(lss.getLSSNumber())))
					Site.get().save();
				res[i] = new NICopyResult(pair, 0, "LSS " + lss + " thawed");
			}
		}
		return res;
	}

	/** null if the pair can be acted on here, else the failed result. */
	private NICopyResult checkPair(NIResourceIDPair pair) {
		if (pair == null)
			return new NICopyResult(new NIResourceIDPair(null, null), BAD_REQUEST, "no pair given");
		if (pair.getSource() == null || pair.getTarget() == null)
			return new NICopyResult(pair, BAD_REQUEST, "the pair lacks a source or a target");
		Site.Unit u = svcs.managed(pair.getSource().getESS());
		if (u == null)
			return new NICopyResult(pair, NOT_MANAGED, "unit " + pair.getSource().getESS()
					+ " is not managed by the ESSNI server at " + svcs.address());
		if (!pair.getSource().getESS().equals(pair.getTarget().getESS()))
			return new NICopyResult(pair, BAD_REQUEST, "source and target are on different units");
		if (Site.get().volume(pair.getSource().toString()) == null)
			return new NICopyResult(pair, NO_VOLUME, "no volume " + pair.getSource());
		if (Site.get().volume(pair.getTarget().toString()) == null)
			return new NICopyResult(pair, NO_VOLUME, "no volume " + pair.getTarget());
		return null;
	}

	private static Site.Flash find(String source, String target) {
		Vector flashes = Site.get().flashes;
		for (int i = 0; i < flashes.size(); i++) {
			Site.Flash f = (Site.Flash) flashes.get(i);
			if (f.source.equalsIgnoreCase(source) && f.target.equalsIgnoreCase(target))
				return f;
		}
		return null;
	}

	/** Whether the volume is the primary of a mirror pair: its primary, or its failed-over secondary. */
	private static boolean isPPRCPrimary(String volume) {
		Vector pprcs = Site.get().pprcs;
		for (int i = 0; i < pprcs.size(); i++) {
			Site.Pprc p = (Site.Pprc) pprcs.get(i);
			if (p.primary.equalsIgnoreCase(volume) || (p.failedOver && p.secondary.equalsIgnoreCase(volume)))
				return true;
		}
		return false;
	}

	/**
	 * The relationship as a query reports it. A background initialisation or restore that a query
	 * finds running has finished by the next query.
	 */
	private static NIRelationship report(Site.Flash f) {
		NIRelationship rel = new NIRelationship(new NIResourceIDPair(volumeID(f.source), volumeID(f.target)),
				new NIFlashCopyAttribute(f.persistent, f.recordChanges, f.revertible, f.sequence, f.flashInit));
		if (f.flashInit) {
			f.flashInit = false;
			Site.get().save();
		}
		return rel;
	}

	private static NIVolumeID volumeID(String full) {
		int slash = full.indexOf('/');
		return new NIVolumeID(new NIESSID(full.substring(0, slash)), full.substring(slash + 1));
	}
}
