/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeGroupChangedEvent;
import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupLunIdAndVolume;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupSCSI;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupSCSIMap;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupType;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIExtentAvailabilityResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import simsite.Site;

/**
 * Volumes, LSSs, extent pools and volume groups of the units an ESSNI server manages. Reads give
 * fresh snapshots; every change is written to the site file at once.
 */
public class NILogicalConfigurationService {
	/** deleteVolumes: the volume does not exist (e.g. already deleted). */
	private static final int VOLUME_NOT_FOUND = -1100939255;
	/* The other failure codes are the stand-in's own (non-zero, not taken from the real library). */
	private static final int BAD_REQUEST = 2;
	private static final int GROUP_NOT_FOUND = 3;
	private static final int VOLUME_IN_RELATIONSHIP = 7;
	private static final int VOLUME_EXISTS = 8;
	private static final int POOL_NOT_FOUND = 9;
	private static final int NO_SPACE_EFFICIENT_REPOSITORY = 10;
	private static final int OUT_OF_VIRTUAL_CAPACITY = 11;

	private final NIServices svcs;

	public NILogicalConfigurationService(NIServices svcs) {
		this.svcs = svcs;
	}

	// ---------------------------------------------------------------- volume groups

	/** Every volume group of the unit, in site order. */
	public NIConfigQueryResult getVolumeGroups(NIESSID ess) throws NIServerException {
		Site.Unit u = svcs.unit(ess);
		Vector v = new Vector();
		for (int i = 0; i < u.groups.size(); i++)
			v.add(snapshot(u, (Site.VolumeGroup) u.groups.get(i)));
		return new NIConfigQueryResult(v, true);
	}

	/**
	 * The groups asked for, in the order asked for, each a fresh snapshot. A group that does not
	 * exist is left out and makes the result unsuccessful.
	 */
	public NIConfigQueryResult getVolumeGroups(NIVolumeGroupID[] ids) throws NIServerException {
		svcs.check();
		for (int i = 0; i < ids.length; i++)
			if (ids[i] != null)
				svcs.unit(ids[i].getESS());
		Vector v = new Vector();
		boolean all = true;
		for (int i = 0; i < ids.length; i++) {
			Site.Unit u = ids[i] == null ? null : svcs.unit(ids[i].getESS());
			Site.VolumeGroup g = u == null ? null : u.group(ids[i].getGroupNumber());
			if (g == null)
				all = false;
			else
				v.add(snapshot(u, g));
		}
		return new NIConfigQueryResult(v, all);
	}

	/** The groups of the volume's unit that hold the volume, in site order. */
	public NIConfigQueryResult getVolumeGroups(NIVolumeID vol) throws NIServerException {
		Site.Unit u = svcs.unit(vol.getESS());
		Vector v = new Vector();
		for (int i = 0; i < u.groups.size(); i++) {
			Site.VolumeGroup g = (Site.VolumeGroup) u.groups.get(i);
			if (holds(g, vol.getVolNumber()))
				v.add(snapshot(u, g));
		}
		return new NIConfigQueryResult(v, true);
	}

	/**
	 * Makes the unit's group hold exactly the group's (edited) LUN map, saves, and hands an
	 * NIVolumeGroupChangedEvent with the group as it now is to the listeners of this connection's
	 * event service, before returning. Fails, changing nothing, if the group no longer exists or
	 * the map names a volume that is not on the group's unit.
	 */
	public NIConfigResult modifyVolumeGroup(NIVolumeGroup group) throws NIServerException {
		svcs.check();
		if (group == null || !(group.getID() instanceof NIVolumeGroupID))
			return new NIConfigResult(false, BAD_REQUEST, "no volume group given");
		NIVolumeGroupID id = (NIVolumeGroupID) group.getID();
		Site.Unit u = svcs.unit(id.getESS());
		Site.VolumeGroup g = u.group(id.getGroupNumber());
		if (g == null)
			return new NIConfigResult(false, GROUP_NOT_FOUND, "volume group " + id + " does not exist");
		if (!(group.getVolumeGroupList() instanceof NIVolumeGroupSCSI))
			return new NIConfigResult(false, BAD_REQUEST, "volume group " + id + " has no SCSI map");
		Vector entries = ((NIVolumeGroupSCSI) group.getVolumeGroupList()).getVolsAndLunIDsInGroup();
		TreeMap luns = new TreeMap();
		for (int i = 0; i < entries.size(); i++) {
			NIVolumeGroupLunIdAndVolume e = (NIVolumeGroupLunIdAndVolume) entries.get(i);
			NIVolumeID vol = e.getVolumeID();
			Site.Volume sv = vol.getESS().equals(id.getESS()) ? u.volume(vol.getVolNumber()) : null;
			if (sv == null)
				return new NIConfigResult(false, VOLUME_NOT_FOUND, "volume " + vol + " does not exist on unit " + u.id);
			luns.put(Integer.valueOf(e.getLunID()), sv.number);
		}
		g.luns = luns;
		Site.get().save();
		svcs.getEventService().deliver(new NIVolumeGroupChangedEvent(snapshot(u, g)));
		return new NIConfigResult(true, 0, "volume group " + id + " modified");
	}

	// ---------------------------------------------------------------- LSSs and pools

	/** NILSS per LSS that has volumes on the unit, ascending; unsuccessful if there is none. */
	public NIConfigQueryResult getLogicalSubsystems(NIESSID ess) throws NIServerException {
		Site.Unit u = svcs.unit(ess);
		TreeMap count = new TreeMap();
		for (int i = 0; i < u.volumes.size(); i++) {
			Integer lss = Integer.valueOf(((Site.Volume) u.volumes.get(i)).lss());
			Integer n = (Integer) count.get(lss);
			count.put(lss, Integer.valueOf(n == null ? 1 : n.intValue() + 1));
		}
		NIESSID id = new NIESSID(u.id);
		Vector v = new Vector();
		for (Iterator it = count.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			v.add(new NILSS(new NILSSID(id, ((Integer) e.getKey()).intValue()), ((Integer) e.getValue()).intValue()));
		}
		return new NIConfigQueryResult(v, v.size() > 0);
	}

	/**
	 * The space-efficient volumes (NIVolumeID) of the given pools, which use the pools'
	 * repositories. Unsuccessful if a pool does not exist or has no repository.
	 */
	public NIConfigQueryResult getAuxVolumes(NIExtentPoolID[] pools) throws NIServerException {
		svcs.check();
		for (int i = 0; i < pools.length; i++)
			if (pools[i] != null)
				svcs.unit(pools[i].getESS());
		Vector v = new Vector();
		boolean all = true;
		for (int i = 0; i < pools.length; i++) {
			Site.Unit u = pools[i] == null ? null : svcs.unit(pools[i].getESS());
			Site.Pool p = u == null ? null : u.pool(pools[i].getPoolNumber());
			if (p == null || p.seExtents == 0) {
				all = false;
				continue;
			}
			for (int j = 0; j < u.volumes.size(); j++) {
				Site.Volume sv = (Site.Volume) u.volumes.get(j);
				if (sv.se && sv.pool == p.number)
					v.add(new NIVolumeID(new NIESSID(u.id), sv.number));
			}
		}
		return new NIConfigQueryResult(v, all);
	}

	/** Free virtual extents of the pool: its SE capacity less what its SE volumes take. */
	public NIExtentAvailabilityResult queryExtentAvailability(NIExtentPoolID pool) throws NIServerException {
		Site.Unit u = svcs.unit(pool.getESS());
		Site.Pool p = u.pool(pool.getPoolNumber());
		if (p == null)
			throw new NIServerException("no extent pool " + pool + " on unit " + u.id, 1, POOL_NOT_FOUND);
		long free = Math.max(0, p.seExtents - u.usedExtents(p.number, true));
		return new NIExtentAvailabilityResult((int) Math.min(Integer.MAX_VALUE, free));
	}

	// ---------------------------------------------------------------- volumes

	/**
	 * Creates each described volume as a space-efficient volume numbered LSS + two hex digits, in
	 * its pool, if the number is free and the pool's free virtual capacity covers it. One result
	 * per description, in order; the site is saved after each creation.
	 */
	public NIConfigCreatedResult[] createVolumes(NIVolume[] vols) throws NIServerException {
		svcs.check();
		for (int i = 0; i < vols.length; i++)
			if (vols[i] != null)
				svcs.unit(vols[i].getLSS().getESS());
		NIConfigCreatedResult[] res = new NIConfigCreatedResult[vols.length];
		for (int i = 0; i < vols.length; i++)
			res[i] = create(vols[i]);
		return res;
	}

	private NIConfigCreatedResult create(NIVolume d) throws NIServerException {
		if (d == null)
			return new NIConfigCreatedResult(false, BAD_REQUEST, "no volume description", null);
		Site.Unit u = svcs.unit(d.getLSS().getESS());
		NIESSID ess = new NIESSID(u.id);
		String number = Site.hex2(d.getLSS().getLSSNumber()) + Site.hex2(d.getNumberInLSS());
		Site.Pool p = d.getExtentPool().getESS().equals(ess) ? u.pool(d.getExtentPool().getPoolNumber()) : null;
		if (p == null)
			return new NIConfigCreatedResult(false, POOL_NOT_FOUND, "no extent pool " + d.getExtentPool() + " on unit " + u.id, null);
		if (p.seExtents == 0)
			return new NIConfigCreatedResult(false, NO_SPACE_EFFICIENT_REPOSITORY,
					"extent pool " + d.getExtentPool() + " has no space-efficient repository", null);
		if (u.volume(number) != null)
			return new NIConfigCreatedResult(false, VOLUME_EXISTS, "volume " + ess + "/" + number + " already exists", null);
		long bytes = d.getCapacityBlocks() * 512L;
		long needed = (bytes + Site.EXTENT - 1) / Site.EXTENT;
		long free = p.seExtents - u.usedExtents(p.number, true);
		if (needed > free)
			return new NIConfigCreatedResult(false, OUT_OF_VIRTUAL_CAPACITY, "extent pool " + d.getExtentPool() + " has "
					+ Math.max(0, free) + " free virtual extents, " + needed + " needed", null);
		Site.Volume v = new Site.Volume();
		v.number = number;
		v.pool = p.number;
		v.bytes = bytes;
		v.se = true;
		u.volumes.add(v);
		Site.get().save();
		NIVolumeID id = new NIVolumeID(ess, number);
		return new NIConfigCreatedResult(true, 0, "volume " + id + " created", id);
	}

	/**
	 * Deletes each volume and takes it out of every volume group of its unit (listeners hear of
	 * each group so changed). A volume that is the source or target of a FlashCopy or a mirror
	 * relationship is refused; one that does not exist answers code -1100939255. One result per
	 * id, in order; the site is saved after each deletion.
	 */
	public NIConfigResult[] deleteVolumes(NIVolumeID[] ids) throws NIServerException {
		svcs.check();
		for (int i = 0; i < ids.length; i++)
			if (ids[i] != null)
				svcs.unit(ids[i].getESS());
		NIConfigResult[] res = new NIConfigResult[ids.length];
		for (int i = 0; i < ids.length; i++)
			res[i] = delete(ids[i]);
		return res;
	}

	private NIConfigResult delete(NIVolumeID id) throws NIServerException {
		if (id == null)
			return new NIConfigResult(false, BAD_REQUEST, "no volume given");
		Site.Unit u = svcs.unit(id.getESS());
		Site.Volume v = u.volume(id.getVolNumber());
		if (v == null)
			return new NIConfigResult(false, VOLUME_NOT_FOUND, "volume " + id + " does not exist");
		String full = u.id + "/" + v.number;
		Site site = Site.get();
		for (int i = 0; i < site.pprcs.size(); i++) {
			Site.Pprc p = (Site.Pprc) site.pprcs.get(i);
			if (p.primary.equalsIgnoreCase(full) || p.secondary.equalsIgnoreCase(full))
				return new NIConfigResult(false, VOLUME_IN_RELATIONSHIP, "volume " + id + " is in the mirror relationship "
						+ p.primary + " to " + p.secondary);
		}
		for (int i = 0; i < site.flashes.size(); i++) {
			Site.Flash f = (Site.Flash) site.flashes.get(i);
			if (f.source.equalsIgnoreCase(full) || f.target.equalsIgnoreCase(full))
				return new NIConfigResult(false, VOLUME_IN_RELATIONSHIP, "volume " + id + " is in the FlashCopy relationship "
						+ f.source + " to " + f.target);
		}
		u.volumes.remove(v);
		Vector changed = new Vector();
		for (int i = 0; i < u.groups.size(); i++) {
			Site.VolumeGroup g = (Site.VolumeGroup) u.groups.get(i);
			boolean hit = false;
			for (Iterator it = g.luns.values().iterator(); it.hasNext();) {
				if (((String) it.next()).equalsIgnoreCase(v.number)) {
					it.remove();
					hit = true;
				}
			}
			if (hit)
				changed.add(g);
		}
		site.save();
		for (int i = 0; i < changed.size(); i++)
			svcs.getEventService().deliver(new NIVolumeGroupChangedEvent(snapshot(u, (Site.VolumeGroup) changed.get(i))));
		return new NIConfigResult(true, 0, "volume " + id + " deleted");
	}

	// ---------------------------------------------------------------- helpers

	private static boolean holds(Site.VolumeGroup g, String number) {
		for (Iterator it = g.luns.values().iterator(); it.hasNext();)
			if (((String) it.next()).equalsIgnoreCase(number))
				return true;
		return false;
	}

	/** A new NIVolumeGroup with its own editable copy of the group's LUN map. */
	private static NIVolumeGroup snapshot(Site.Unit u, Site.VolumeGroup g) {
		NIESSID ess = new NIESSID(u.id);
		NIVolumeGroupSCSIMap list = new NIVolumeGroupSCSIMap();
		for (Iterator it = g.luns.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			list.add(new NIVolumeID(ess, (String) e.getValue()), ((Integer) e.getKey()).intValue());
		}
		return new NIVolumeGroup(new NIVolumeGroupID(ess, g.number), NIVolumeGroupType.NIVolumeGroupTypeSCSIMap256, list);
	}
}
