/* STAND-IN for the CIM client library (org.sblim.wbem, version 1 API): not part of the library's
 * API and not the real library. It plays the CIM server(s) of the simulated storage site
 * (simsite.Site) for the stand-in CIMClient: every instance is computed from the current Site
 * state on each call. */
package org.sblim.wbem.cim;

import java.util.Locale;
import java.util.TreeSet;
import java.util.Vector;

import simsite.Site;

/**
 * The CIM server at one host and port of the simulated site, as seen with one user and password.
 * It serves the units of the site whose CIM server is at that address and whose user and password
 * match. Used by org.sblim.wbem.client.CIMClient only.
 *
 * Shapes (unit id U such as IBM.2107-7512345, volume number VVVV, host WWPN W in upper case):
 * <ul>
 * <li>volume path root/ibm:IBMTSDS_Volume.CreationClassName="IBMTSDS_Volume",DeviceID="U-VVVV",
 * SystemCreationClassName="IBMTSDS_StorageSystem",SystemName="U"</li>
 * <li>volume group path root/ibm:IBMTSDS_VG.InstanceID="U:U-n"; the class name has 10 characters
 * so that toString().substring(66, length()-1) is the bare group number n (discoverLuns)</li>
 * <li>host-side protocol controller DeviceID "U-W" (W at [17,33))</li>
 * <li>extent pool InstanceID = PoolID = "U-Pn"</li>
 * </ul>
 */
public final class SiteCimServer {
	static final String NAMESPACE = "root/ibm";
	static final String OBJECT_MANAGER_NAME = "DS Open API CIM Server";

	// CIM type codes, in the order the callers' codes imply (2 uint16, 6 uint64, 8 string, 14 ref).
	private static final CIMDataType UINT16 = new CIMDataType(2);
	private static final CIMDataType UINT32 = new CIMDataType(4);
	private static final CIMDataType UINT64 = new CIMDataType(6);
	private static final CIMDataType STRING = new CIMDataType(CIMDataType.STRING);
	private static final CIMDataType BOOLEAN = new CIMDataType(9);
	private static final CIMDataType REFERENCE = new CIMDataType(14);
	private static final CIMDataType STRING_ARRAY = new CIMDataType(8 + 16);

	/** Method return codes of CreateOrModifyElementFromStoragePool. */
	static final int RC_OK = 0, RC_NOT_SUPPORTED = 1, RC_FAILED = 4, RC_INVALID_PARAMETER = 5;

	private final CIMNameSpace nameSpace;
	private final String user;
	private final String password;

	public SiteCimServer(CIMNameSpace nameSpace, String user, String password) {
		this.nameSpace = nameSpace;
		this.user = user;
		this.password = password;
	}

	/** The error for an operation on a closed client. */
	public static CIMException closedClient() {
		return new CIMException("CIM_ERR_FAILED", "the client is closed");
	}

	// ------------------------------------------------------------------------------------------
	// Operations

	/** A fresh snapshot of the instances of the class (and its subclasses); props null = all. */
	public Vector<CIMInstance> enumerateInstances(CIMObjectPath cls, String[] props) {
		if (cls == null)
			throw new CIMException("CIM_ERR_INVALID_PARAMETER", "no class path");
		Site site = Site.get();
		synchronized (site) {
			Vector<Site.Unit> units = connect(site);
			checkNameSpace(cls);
			Vector<CIMInstance> all = instances(site, units, cls.className);
			if (all == null)
				throw new CIMException("CIM_ERR_INVALID_CLASS", cls.className);
			if (props == null)
				return all;
			Vector<CIMInstance> out = new Vector<CIMInstance>();
			for (int i = 0; i < all.size(); i++)
				out.add(only(all.get(i), props));
			return out;
		}
	}

	/** The instance named by the path, resolved against the current state. */
	public CIMInstance getInstance(CIMObjectPath path) {
		if (path == null)
			throw new CIMException("CIM_ERR_INVALID_PARAMETER", "no object path");
		Site site = Site.get();
		synchronized (site) {
			Vector<Site.Unit> units = connect(site);
			checkNameSpace(path);
			CIMInstance found = find(site, units, path);
			if (found == null)
				throw new CIMException("CIM_ERR_NOT_FOUND", path.toString());
			return found;
		}
	}

	/** Only CreateOrModifyElementFromStoragePool on IBMTSDS_StorageConfigurationService. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public CIMValue invokeMethod(CIMObjectPath path, String method, Vector in, Vector out) {
		if (path == null)
			throw new CIMException("CIM_ERR_INVALID_PARAMETER", "no object path");
		Site site = Site.get();
		synchronized (site) {
			Vector<Site.Unit> units = connect(site);
			checkNameSpace(path);
			if (!"IBMTSDS_StorageConfigurationService".equalsIgnoreCase(path.className)
					|| !"CreateOrModifyElementFromStoragePool".equalsIgnoreCase(method))
				throw new CIMException("CIM_ERR_METHOD_NOT_FOUND", path.className + "." + method);
			CIMInstance service = find(site, units, path);
			if (service == null)
				throw new CIMException("CIM_ERR_NOT_FOUND", path.toString());
			Site.Unit unit = site.unit(text(service.getObjectPath().getKey("SystemName")));
			return createVolume(site, unit, in, out);
		}
	}

	// ------------------------------------------------------------------------------------------
	// Connection

	/** The units served to this user; throws the connection or login error otherwise. */
	private Vector<Site.Unit> connect(Site site) {
		String host = nameSpace == null ? "" : nameSpace.host();
		int port = nameSpace == null ? -1 : nameSpace.effectivePort();
		Vector<?> behind = site.unitsByCim(host, port);
		if (behind.isEmpty())
			throw new CIMException("EXT_ERR_UNABLE_TO_CONNECT", "no CIM server at " + host + ":" + port);
		Vector<Site.Unit> served = new Vector<Site.Unit>();
		for (int i = 0; i < behind.size(); i++) {
			Site.Unit u = (Site.Unit) behind.get(i);
			if (u.user.equals(user) && u.password.equals(password))
				served.add(u);
		}
		if (served.isEmpty())
			throw new CIMException("EXT_ERR_AUTHENTICATION", "wrong user or password for " + host + ":" + port);
		String ns = nameSpace.nameSpace == null ? "" : strip(nameSpace.nameSpace);
		if (!ns.equalsIgnoreCase(NAMESPACE))
			throw new CIMException("CIM_ERR_INVALID_NAMESPACE", nameSpace.nameSpace);
		return served;
	}

	private static void checkNameSpace(CIMObjectPath p) {
		if (p.nameSpace != null && p.nameSpace.length() > 0 && !strip(p.nameSpace).equalsIgnoreCase(NAMESPACE))
			throw new CIMException("CIM_ERR_INVALID_NAMESPACE", p.nameSpace);
	}

	private static String strip(String ns) {
		while (ns.startsWith("/"))
			ns = ns.substring(1);
		return ns;
	}

	// ------------------------------------------------------------------------------------------
	// Instances

	/** All instances served under that class name (subclasses included), or null if unknown. */
	private Vector<CIMInstance> instances(Site site, Vector<Site.Unit> units, String cls) {
		String c = cls == null ? "" : cls.toLowerCase(Locale.ROOT);
		Vector<CIMInstance> v = new Vector<CIMInstance>();
		if (c.equals("cim_objectmanager")) {
			String host = nameSpace.host();
			int port = nameSpace.effectivePort();
			StringBuilder ids = new StringBuilder();
			for (int i = 0; i < units.size(); i++)
				ids.append(i == 0 ? "" : ", ").append(units.get(i).id);
			CIMObjectPath p = path("CIM_ObjectManager", "CreationClassName", "CIM_ObjectManager", "Name",
					host + ":" + port, "SystemCreationClassName", "CIM_ComputerSystem", "SystemName", host);
			v.add(inst(p, "Name", str(host + ":" + port), "ElementName", str(OBJECT_MANAGER_NAME),
					"Description", str(OBJECT_MANAGER_NAME + " at " + host + ":" + port + " for " + ids)));
		} else if (c.equals("cim_scsiprotocolendpoint")) {
			for (int i = 0; i < units.size(); i++) {
				Site.Unit u = units.get(i);
				for (int j = 0; j < u.fcPorts.size(); j++) {
					String wwpn = ((String) u.fcPorts.get(j)).toUpperCase(Locale.ROOT);
					CIMObjectPath p = path("CIM_SCSIProtocolEndpoint", "CreationClassName", "CIM_SCSIProtocolEndpoint",
							"Name", wwpn, "SystemCreationClassName", "IBMTSDS_StorageSystem", "SystemName", u.id);
					v.add(inst(p, "Name", str(wwpn), "SystemName", str(u.id)));
				}
			}
		} else if (c.equals("ibmtsds_storagesystem")) {
			for (int i = 0; i < units.size(); i++)
				v.add(storageSystem(units.get(i)));
		} else if (c.equals("ibmtsds_storagehardwareid")) {
			for (int i = 0; i < units.size(); i++) {
				Site.Unit u = units.get(i);
				for (int j = 0; j < u.hostPorts.size(); j++) {
					String wwpn = ((Site.HostPort) u.hostPorts.get(j)).wwpn.toUpperCase(Locale.ROOT);
					CIMObjectPath p = path("IBMTSDS_StorageHardwareID", "InstanceID", u.id + ":" + wwpn);
					// ClientType 32778 (0x800A) marks the host initiators the callers look for.
					v.add(inst(p, "InstanceID", str(u.id + ":" + wwpn), "StorageID", str(wwpn), "ClientType",
							new CIMValue(new UnsignedInt16(32778), UINT16)));
				}
			}
		} else if (c.equals("ibmtsds_mappedvolumegroup")) {
			for (int i = 0; i < units.size(); i++) {
				Site.Unit u = units.get(i);
				for (int j = 0; j < u.hostPorts.size(); j++) {
					Site.HostPort h = (Site.HostPort) u.hostPorts.get(j);
					if (u.group(h.group) == null)
						continue;
					CIMObjectPath ant = volumeGroupPath(u, h.group);
					CIMObjectPath dep = controllerPath(u, h.wwpn);
					CIMObjectPath p = path("IBMTSDS_MappedVolumeGroup");
					p.addKey("Antecedent", ref(ant));
					p.addKey("Dependent", ref(dep));
					v.add(inst(p, "Antecedent", ref(ant), "Dependent", ref(dep)));
				}
			}
		} else if (c.equals("ibmtsds_protocolcontrollerforunit")) {
			for (int i = 0; i < units.size(); i++) {
				Site.Unit u = units.get(i);
				for (int j = 0; j < u.hostPorts.size(); j++) {
					Site.HostPort h = (Site.HostPort) u.hostPorts.get(j);
					Site.VolumeGroup g = u.group(h.group);
					if (g == null)
						continue;
					CIMObjectPath ant = controllerPath(u, h.wwpn);
					for (java.util.Iterator<?> it = g.luns.keySet().iterator(); it.hasNext();) {
						Integer lun = (Integer) it.next();
						Site.Volume vol = u.volume((String) g.luns.get(lun));
						if (vol == null)
							continue;
						CIMObjectPath dep = volumePath(u.id, vol.number);
						CIMObjectPath p = path("IBMTSDS_ProtocolControllerForUnit");
						p.addKey("Antecedent", ref(ant));
						p.addKey("Dependent", ref(dep));
						String lunHex = Integer.toHexString(lun.intValue()).toUpperCase(Locale.ROOT);
						while (lunHex.length() < 4)
							lunHex = "0" + lunHex;
						v.add(inst(p, "Antecedent", ref(ant), "Dependent", ref(dep), "DeviceNumber", str(lunHex)));
					}
				}
			}
		} else if (c.equals("cim_storagevolume") || c.equals("ibmtsds_volume")) {
			for (int i = 0; i < units.size(); i++) {
				Site.Unit u = units.get(i);
				for (int j = 0; j < u.volumes.size(); j++) {
					Site.Volume vol = (Site.Volume) u.volumes.get(j);
					CIMObjectPath p = volumePath(u.id, vol.number);
					v.add(inst(p, "CreationClassName", str("IBMTSDS_Volume"), "DeviceID", str(deviceId(u.id, vol.number)),
							"SystemCreationClassName", str("IBMTSDS_StorageSystem"), "SystemName", str(u.id),
							"ElementName", str(u.id + "/" + vol.number), "BlockSize", u64(512),
							"NumberOfBlocks", u64(vol.bytes / 512), "SpaceEfficient", bool(vol.se),
							"PoolID", str(poolId(u.id, vol.pool))));
				}
			}
		} else if (c.equals("ibmtsds_storagesynchronized")) {
			for (int i = 0; i < site.flashes.size(); i++) {
				Site.Flash f = (Site.Flash) site.flashes.get(i);
				Site.Unit su = unitOf(units, f.source);
				if (su == null)
					continue;
				CIMObjectPath src = volumePath(su.id, f.source.substring(f.source.indexOf('/') + 1).toUpperCase(Locale.ROOT));
				int ts = f.target.indexOf('/');
				Site.Unit tu = ts == -1 ? null : site.unit(f.target.substring(0, ts));
				CIMObjectPath tgt = volumePath(tu == null ? f.target.substring(0, Math.max(ts, 0)) : tu.id,
						f.target.substring(ts + 1).toUpperCase(Locale.ROOT));
				// A journal FlashCopy (persistent with change recording) is CopyType 4; any other
				// FlashCopy is reported with CopyType 5.
				boolean journal = f.persistent && f.recordChanges;
				CIMObjectPath p = path("IBMTSDS_StorageSynchronized");
				p.addKey("SystemElement", ref(src));
				p.addKey("SyncedElement", ref(tgt));
				v.add(inst(p, "SystemElement", ref(src), "SyncedElement", ref(tgt), "CopyType",
						new CIMValue(new UnsignedInt16(journal ? 4 : 5), UINT16), "ChangeRecordingEnabled",
						bool(f.recordChanges)));
			}
		} else if (c.equals("ibmtsds_extentpool")) {
			for (int i = 0; i < units.size(); i++) {
				Site.Unit u = units.get(i);
				for (int j = 0; j < u.pools.size(); j++) {
					Site.Pool pool = (Site.Pool) u.pools.get(j);
					String id = poolId(u.id, pool.number);
					long free = Math.max(0, pool.extents - u.usedExtents(pool.number, false));
					v.add(inst(poolPath(u.id, pool.number), "InstanceID", str(id), "PoolID", str(id), "ElementName",
							str(u.id + "/P" + pool.number), "TotalManagedSpace", u64(pool.extents * Site.EXTENT),
							"RemainingManagedSpace", u64(free * Site.EXTENT)));
				}
			}
		} else if (c.equals("ibmtsds_allocatedfromextentpool")) {
			for (int i = 0; i < units.size(); i++) {
				Site.Unit u = units.get(i);
				for (int j = 0; j < u.volumes.size(); j++) {
					Site.Volume vol = (Site.Volume) u.volumes.get(j);
					CIMObjectPath ant = poolPath(u.id, vol.pool);
					CIMObjectPath dep = volumePath(u.id, vol.number);
					CIMObjectPath p = path("IBMTSDS_AllocatedFromExtentPool");
					p.addKey("Antecedent", ref(ant));
					p.addKey("Dependent", ref(dep));
					v.add(inst(p, "Antecedent", ref(ant), "Dependent", ref(dep), "SpaceConsumed", u64(vol.bytes)));
				}
			}
		} else if (c.equals("ibmtsds_storageconfigurationservice")) {
			for (int i = 0; i < units.size(); i++) {
				Site.Unit u = units.get(i);
				String name = "StorageConfigurationService for " + u.id;
				CIMObjectPath p = path("IBMTSDS_StorageConfigurationService", "CreationClassName",
						"IBMTSDS_StorageConfigurationService", "Name", name, "SystemCreationClassName",
						"IBMTSDS_StorageSystem", "SystemName", u.id);
				v.add(inst(p, "CreationClassName", str("IBMTSDS_StorageConfigurationService"), "Name", str(name),
						"SystemCreationClassName", str("IBMTSDS_StorageSystem"), "SystemName", str(u.id)));
			}
		} else {
			return null;
		}
		return v;
	}

	private CIMInstance storageSystem(Site.Unit u) {
		boolean ds8k = u.id.indexOf("2107") != -1;
		// ElementName: a 23-character prefix, then the unit id (the callers take substring(23)).
		String elementName = (ds8k ? "DS8000" : "DS6000") + " Storage System: " + u.id;
		// OtherIdentifyingInfo: [id, LIC level, product, node WWN]. The callers read the node WWN
		// at toString() characters 57..73, so the product text is padded or cut to put it there.
		String lic = "LIC " + u.lic;
		String product = (ds8k ? "DS8000" : "DS6000") + " Storage Facility";
		int width = 57 - ("[" + u.id + ", " + lic + ", ").length() - 2;
		if (width >= 0) {
			StringBuilder b = new StringBuilder(product);
			while (b.length() < width)
				b.append(' ');
			b.setLength(width);
			product = b.toString();
		}
		Vector<String> info = new Vector<String>();
		info.add(u.id);
		info.add(lic);
		info.add(product);
		info.add(u.wwnn.toUpperCase(Locale.ROOT));
		CIMObjectPath p = path("IBMTSDS_StorageSystem", "CreationClassName", "IBMTSDS_StorageSystem", "Name", u.id);
		return inst(p, "CreationClassName", str("IBMTSDS_StorageSystem"), "Name", str(u.id), "ElementName",
				str(elementName), "OtherIdentifyingInfo", new CIMValue(info, STRING_ARRAY));
	}

	/** The served instance named by the path (key by key), or null. */
	private CIMInstance find(Site site, Vector<Site.Unit> units, CIMObjectPath path) {
		Vector<CIMInstance> all = instances(site, units, path.className);
		if (all == null)
			throw new CIMException("CIM_ERR_INVALID_CLASS", path.className);
		for (int i = 0; i < all.size(); i++)
			if (sameKeys(all.get(i).getObjectPath(), path))
				return all.get(i);
		return null;
	}

	private static boolean sameKeys(CIMObjectPath a, CIMObjectPath b) {
		if (a.keys.size() != b.keys.size())
			return false;
		for (int i = 0; i < a.keys.size(); i++) {
			CIMProperty ka = a.keys.get(i);
			CIMProperty kb = b.getKey(ka.name);
			if (kb == null)
				return false;
			Object va = ka.getValue() == null ? null : ka.getValue().getValue();
			Object vb = kb.getValue() == null ? null : kb.getValue().getValue();
			if (va instanceof CIMObjectPath && vb instanceof CIMObjectPath) {
				if (!sameKeys((CIMObjectPath) va, (CIMObjectPath) vb))
					return false;
			} else if (!String.valueOf(va).equalsIgnoreCase(String.valueOf(vb))) {
				return false;
			}
		}
		return true;
	}

	/** A copy of the instance with only the listed properties (keys stay in its path). */
	private static CIMInstance only(CIMInstance in, String[] props) {
		Vector<CIMProperty> keep = new Vector<CIMProperty>();
		for (int i = 0; i < props.length; i++) {
			CIMProperty p = props[i] == null ? null : in.getProperty(props[i]);
			if (p != null && !keep.contains(p))
				keep.add(p);
		}
		return new CIMInstance(in.getObjectPath(), keep);
	}

	private static Site.Unit unitOf(Vector<Site.Unit> units, String fullVolumeId) {
		int slash = fullVolumeId.indexOf('/');
		if (slash == -1)
			return null;
		String id = fullVolumeId.substring(0, slash);
		for (int i = 0; i < units.size(); i++)
			if (units.get(i).id.equalsIgnoreCase(id))
				return units.get(i);
		return null;
	}

	// ------------------------------------------------------------------------------------------
	// CreateOrModifyElementFromStoragePool

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private CIMValue createVolume(Site site, Site.Unit unit, Vector in, Vector out) {
		Object type = argument(in, "ElementType");
		if (type != null && !"2".equals(type.toString()))
			return code(RC_NOT_SUPPORTED); // only storage volumes (ElementType 2)
		Object size = argument(in, "Size");
		long bytes;
		if (size instanceof UnsignedInt64)
			bytes = ((UnsignedInt64) size).longValue();
		else if (size instanceof Number)
			bytes = ((Number) size).longValue();
		else
			return code(RC_INVALID_PARAMETER);
		if (bytes <= 0)
			return code(RC_INVALID_PARAMETER);
		Object inPool = argument(in, "InPool");
		if (!(inPool instanceof CIMObjectPath))
			return code(RC_INVALID_PARAMETER);
		Site.Pool pool = null;
		for (int j = 0; j < unit.pools.size(); j++) {
			Site.Pool p = (Site.Pool) unit.pools.get(j);
			if (sameKeys(poolPath(unit.id, p.number), (CIMObjectPath) inPool))
				pool = p;
		}
		if (pool == null)
			return code(RC_INVALID_PARAMETER); // not a pool of this service's unit
		long needed = (bytes + Site.EXTENT - 1) / Site.EXTENT;
		if (needed > pool.extents - unit.usedExtents(pool.number, false))
			return code(RC_FAILED); // not enough free extents
		String number = nextVolumeNumber(unit, pool.number % 2);
		if (number == null)
			return code(RC_FAILED); // no free volume number in an LSS of the pool's parity
		Site.Volume vol = new Site.Volume();
		vol.number = number;
		vol.pool = pool.number;
		vol.bytes = bytes;
		vol.se = false;
		unit.volumes.add(vol);
		site.save();
		out.add(new CIMArgument("Size", u64(bytes)));
		out.add(new CIMArgument("TheElement", ref(volumePath(unit.id, number))));
		return code(RC_OK);
	}

	/**
	 * The lowest free volume number in the lowest LSS of that parity that already holds volumes on
	 * the unit; if those are full, the lowest free number in the lowest other LSS of that parity.
	 */
	private static String nextVolumeNumber(Site.Unit u, int parity) {
		TreeSet<Integer> used = new TreeSet<Integer>();
		for (int i = 0; i < u.volumes.size(); i++) {
			int lss = ((Site.Volume) u.volumes.get(i)).lss();
			if (lss % 2 == parity)
				used.add(Integer.valueOf(lss));
		}
		for (Integer lss : used) {
			String n = lowestFree(u, lss.intValue());
			if (n != null)
				return n;
		}
		for (int lss = parity; lss < 0xFF; lss += 2) {
			if (used.contains(Integer.valueOf(lss)))
				continue;
			String n = lowestFree(u, lss);
			if (n != null)
				return n;
		}
		return null;
	}

	private static String lowestFree(Site.Unit u, int lss) {
		for (int n = 0; n <= 0xFF; n++) {
			String number = Site.hex2(lss) + Site.hex2(n);
			if (u.volume(number) == null)
				return number;
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	private static Object argument(Vector in, String name) {
		if (in == null)
			return null;
		for (int i = 0; i < in.size(); i++) {
			Object o = in.get(i);
			if (o instanceof CIMArgument && ((CIMArgument) o).name != null && ((CIMArgument) o).name.equalsIgnoreCase(name))
				return ((CIMArgument) o).getValue() == null ? null : ((CIMArgument) o).getValue().getValue();
		}
		return null;
	}

	private static CIMValue code(int rc) {
		return new CIMValue(Long.valueOf(rc), UINT32);
	}

	// ------------------------------------------------------------------------------------------
	// Paths and values

	static String deviceId(String unitId, String volume) {
		return unitId + "-" + volume.toUpperCase(Locale.ROOT);
	}

	static String poolId(String unitId, int pool) {
		return unitId + "-P" + pool;
	}

	static String volumeGroupId(Site.Unit u, int group) {
		return u.id + ":" + u.id + "-" + group;
	}

	static CIMObjectPath volumePath(String unitId, String volume) {
		return path("IBMTSDS_Volume", "CreationClassName", "IBMTSDS_Volume", "DeviceID", deviceId(unitId, volume),
				"SystemCreationClassName", "IBMTSDS_StorageSystem", "SystemName", unitId);
	}

	static CIMObjectPath poolPath(String unitId, int pool) {
		return path("IBMTSDS_ExtentPool", "InstanceID", poolId(unitId, pool));
	}

	/** root/ibm:IBMTSDS_VG.InstanceID="U:U-n": the group number starts at index 66. */
	static CIMObjectPath volumeGroupPath(Site.Unit u, int group) {
		return path("IBMTSDS_VG", "InstanceID", volumeGroupId(u, group));
	}

	static CIMObjectPath controllerPath(Site.Unit u, String wwpn) {
		return path("IBMTSDS_SCSIProtocolController", "CreationClassName", "IBMTSDS_SCSIProtocolController",
				"DeviceID", u.id + "-" + wwpn.toUpperCase(Locale.ROOT), "SystemCreationClassName",
				"IBMTSDS_StorageSystem", "SystemName", u.id);
	}

	/** A root/ibm path with string keys given as name, value, name, value... */
	static CIMObjectPath path(String cls, String... keys) {
		CIMObjectPath p = new CIMObjectPath(cls);
		p.setNameSpace(NAMESPACE);
		for (int i = 0; i + 1 < keys.length; i += 2)
			p.addKey(keys[i], str(keys[i + 1]));
		return p;
	}

	/** An instance with properties given as name, CIMValue, name, CIMValue... */
	static CIMInstance inst(CIMObjectPath p, Object... props) {
		Vector<CIMProperty> v = new Vector<CIMProperty>();
		for (int i = 0; i + 1 < props.length; i += 2)
			v.add(new CIMProperty((String) props[i], (CIMValue) props[i + 1]));
		return new CIMInstance(p, v);
	}

	static CIMValue str(String s) {
		return new CIMValue(s, STRING);
	}

	static CIMValue ref(CIMObjectPath p) {
		return new CIMValue(p, REFERENCE);
	}

	static CIMValue u64(long n) {
		return new CIMValue(new UnsignedInt64(n), UINT64);
	}

	static CIMValue bool(boolean b) {
		return new CIMValue(Boolean.valueOf(b), BOOLEAN);
	}

	private static String text(CIMProperty p) {
		return p == null || p.getValue() == null ? null : String.valueOf(p.getValue().getValue());
	}
}
