/*
 * STAND-IN: the simulated storage site behind the stand-ins of the CIM client (org.sblim.wbem) and
 * the ESSNI client (com.ibm.storage.ess.ni). It replaces the storage units, their ESSNI servers and
 * their CIM servers. It is not real storage.
 *
 * The state lives in one text file named by the system property "site.file". Every run loads it
 * once and writes it back after each change, so a later command sees what an earlier one did.
 *
 * File format: one record a line, '#' starts a comment, fields are "key=value" after the record
 * word. unit, fcport, pool, volume, hostport, volgroup and session lines belong to the unit line
 * above them; pprc and flash lines name whole volume ids (unit id + '/' + 4 hex digits).
 */
package simsite;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

public class Site {
	public static final String PROPERTY = "site.file";
	/** One extent is 1 GiB. */
	public static final long EXTENT = 1073741824L;

	private static Site current = null;

	public Vector units = new Vector();
	public Vector pprcs = new Vector();
	public Vector flashes = new Vector();
	private File file;

	/** The site of this run, loaded from the file named by the system property on first use. */
	public static synchronized Site get() {
		if (current == null) {
			String name = System.getProperty(PROPERTY);
			if (name == null)
				throw new IllegalStateException("system property " + PROPERTY + " names no site file");
			current = load(new File(name));
		}
		return current;
	}

	public static Site load(File f) {
		Site site = new Site();
		site.file = f;
		List lines;
		try {
			lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read site file " + f + ": " + e.getMessage());
		}
		Unit unit = null;
		for (int n = 0; n < lines.size(); n++) {
			String line = (String) lines.get(n);
			int hash = line.indexOf('#');
			if (hash != -1)
				line = line.substring(0, hash);
			String[] t = line.trim().split("\\s+");
			if (t[0].length() == 0)
				continue;
			Fields k = new Fields(t, f + ":" + (n + 1));
			if (t[0].equals("unit")) {
				unit = new Unit();
				unit.id = k.arg(1);
				unit.essni = k.get("essni");
				String cim = k.get("cim");
				unit.cimHost = cim.substring(0, cim.lastIndexOf(':'));
				unit.cimPort = Integer.parseInt(cim.substring(cim.lastIndexOf(':') + 1));
				unit.user = k.get("user");
				unit.password = k.get("password");
				unit.wwnn = k.get("wwnn");
				unit.lic = k.get("lic");
				unit.sefc = Boolean.parseBoolean(k.get("sefc"));
				String frozen = k.opt("frozen", "");
				if (frozen.length() > 0) {
					String[] f2 = frozen.split(",");
					for (int i = 0; i < f2.length; i++)
						unit.frozen.add(Integer.valueOf(Integer.parseInt(f2[i], 16)));
				}
				site.units.add(unit);
			} else if (t[0].equals("pprc")) {
				Pprc p = new Pprc();
				p.primary = k.arg(1);
				p.secondary = k.arg(2);
				p.extended = k.get("mode").equals("xd");
				p.state = k.get("state");
				p.failedOver = Boolean.parseBoolean(k.opt("failedover", "false"));
				p.firstPass = Integer.parseInt(k.opt("firstpass", "1"));
				site.pprcs.add(p);
			} else if (t[0].equals("flash")) {
				Flash fc = new Flash();
				fc.source = k.arg(1);
				fc.target = k.arg(2);
				fc.persistent = Boolean.parseBoolean(k.opt("persistent", "false"));
				fc.recordChanges = Boolean.parseBoolean(k.opt("record", "false"));
				fc.inhibitWrites = Boolean.parseBoolean(k.opt("inhibit", "false"));
				fc.noCopy = Boolean.parseBoolean(k.opt("nocopy", "false"));
				fc.revertible = Boolean.parseBoolean(k.opt("revertible", "false"));
				fc.flashInit = Boolean.parseBoolean(k.opt("flashinit", "false"));
				fc.sequence = Long.parseLong(k.opt("seq", "0"));
				site.flashes.add(fc);
			} else {
				if (unit == null)
					throw new IllegalStateException(k.where + ": '" + t[0] + "' before any unit line");
				if (t[0].equals("fcport")) {
					unit.fcPorts.add(k.arg(1));
				} else if (t[0].equals("pool")) {
					Pool p = new Pool();
					p.number = Integer.parseInt(k.arg(1));
					p.extents = Long.parseLong(k.get("extents"));
					p.seExtents = Long.parseLong(k.opt("seextents", "0"));
					unit.pools.add(p);
				} else if (t[0].equals("volume")) {
					Volume v = new Volume();
					v.number = k.arg(1).toUpperCase();
					v.pool = Integer.parseInt(k.get("pool"));
					v.bytes = Long.parseLong(k.get("bytes"));
					v.se = Boolean.parseBoolean(k.opt("se", "false"));
					unit.volumes.add(v);
				} else if (t[0].equals("hostport")) {
					HostPort h = new HostPort();
					h.wwpn = k.arg(1).toUpperCase();
					h.group = Integer.parseInt(k.get("group"));
					unit.hostPorts.add(h);
				} else if (t[0].equals("volgroup")) {
					VolumeGroup g = new VolumeGroup();
					g.number = Integer.parseInt(k.arg(1));
					for (int i = 2; i < t.length; i++) {
						int eq = t[i].indexOf('=');
						g.luns.put(Integer.valueOf(t[i].substring(0, eq)), t[i].substring(eq + 1).toUpperCase());
					}
					unit.groups.add(g);
				} else if (t[0].equals("session")) {
					Session s = new Session();
					s.number = Integer.parseInt(k.arg(1));
					String[] l = k.get("lss").split(",");
					for (int i = 0; i < l.length; i++)
						s.lss.add(Integer.valueOf(Integer.parseInt(l[i], 16)));
					s.paused = k.get("state").equals("paused");
					unit.sessions.add(s);
				} else {
					throw new IllegalStateException(k.where + ": unknown record '" + t[0] + "'");
				}
			}
		}
		return site;
	}

	/** Writes the whole state back to the file it came from. */
	public synchronized void save() {
		File tmp = new File(file.getPath() + ".tmp");
		try {
			PrintWriter w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8));
			w.println("# Simulated storage site (stand-in for two storage units and their ESSNI and CIM servers).");
			w.println("# Written back by every run of the stand-ins; see stubs/simsite/Site.java for the format.");
			for (int i = 0; i < units.size(); i++) {
				Unit u = (Unit) units.get(i);
				w.println();
				StringBuffer fr = new StringBuffer();
				for (int j = 0; j < u.frozen.size(); j++)
					fr.append(j == 0 ? "" : ",").append(hex2(((Integer) u.frozen.get(j)).intValue()));
				w.println("unit " + u.id + " essni=" + u.essni + " cim=" + u.cimHost + ":" + u.cimPort + " user=" + u.user
						+ " password=" + u.password + " wwnn=" + u.wwnn + " lic=" + u.lic + " sefc=" + u.sefc
						+ (fr.length() > 0 ? " frozen=" + fr : ""));
				for (int j = 0; j < u.fcPorts.size(); j++)
					w.println("  fcport " + u.fcPorts.get(j));
				for (int j = 0; j < u.pools.size(); j++) {
					Pool p = (Pool) u.pools.get(j);
					w.println("  pool " + p.number + " extents=" + p.extents + " seextents=" + p.seExtents);
				}
				for (int j = 0; j < u.volumes.size(); j++) {
					Volume v = (Volume) u.volumes.get(j);
					w.println("  volume " + v.number + " pool=" + v.pool + " bytes=" + v.bytes + " se=" + v.se);
				}
				for (int j = 0; j < u.hostPorts.size(); j++) {
					HostPort h = (HostPort) u.hostPorts.get(j);
					w.println("  hostport " + h.wwpn + " group=" + h.group);
				}
				for (int j = 0; j < u.groups.size(); j++) {
					VolumeGroup g = (VolumeGroup) u.groups.get(j);
					StringBuffer b = new StringBuffer("  volgroup " + g.number);
					for (Iterator it = g.luns.keySet().iterator(); it.hasNext();) {
						Object lun = it.next();
						b.append(" ").append(lun).append("=").append(g.luns.get(lun));
					}
					w.println(b);
				}
				for (int j = 0; j < u.sessions.size(); j++) {
					Session s = (Session) u.sessions.get(j);
					StringBuffer b = new StringBuffer();
					for (int l = 0; l < s.lss.size(); l++)
						b.append(l == 0 ? "" : ",").append(hex2(((Integer) s.lss.get(l)).intValue()));
					w.println("  session " + s.number + " lss=" + b + " state=" + (s.paused ? "paused" : "running"));
				}
			}
			w.println();
			for (int i = 0; i < pprcs.size(); i++) {
				Pprc p = (Pprc) pprcs.get(i);
				w.println("pprc " + p.primary + " " + p.secondary + " mode=" + (p.extended ? "xd" : "sync") + " state=" + p.state
						+ " failedover=" + p.failedOver + " firstpass=" + p.firstPass);
			}
			for (int i = 0; i < flashes.size(); i++) {
				Flash f = (Flash) flashes.get(i);
				w.println("flash " + f.source + " " + f.target + " persistent=" + f.persistent + " record=" + f.recordChanges
						+ " inhibit=" + f.inhibitWrites + " nocopy=" + f.noCopy + " revertible=" + f.revertible
						+ " flashinit=" + f.flashInit + " seq=" + f.sequence);
			}
			w.close();
			if (w.checkError())
				throw new IOException("write failed");
			Files.move(tmp.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new IllegalStateException("cannot write site file " + file + ": " + e.getMessage());
		}
	}

	public static String hex2(int n) {
		String s = Integer.toHexString(n).toUpperCase();
		return s.length() < 2 ? "0" + s : s;
	}

	/** The unit with that 16-character id, or null. */
	public Unit unit(String id) {
		for (int i = 0; i < units.size(); i++)
			if (((Unit) units.get(i)).id.equalsIgnoreCase(id))
				return (Unit) units.get(i);
		return null;
	}

	/** The unit whose ESSNI server has that address, or null. */
	public Unit unitByEssni(String address) {
		for (int i = 0; i < units.size(); i++)
			if (((Unit) units.get(i)).essni.equals(address))
				return (Unit) units.get(i);
		return null;
	}

	/** The units behind the CIM server at that host and port, in file order. */
	public Vector unitsByCim(String host, int port) {
		Vector v = new Vector();
		for (int i = 0; i < units.size(); i++) {
			Unit u = (Unit) units.get(i);
			if (u.cimHost.equalsIgnoreCase(host) && u.cimPort == port)
				v.add(u);
		}
		return v;
	}

	/** The volume named by a whole id such as "IBM.2107-7598765/1000", or null. */
	public Volume volume(String fullId) {
		int slash = fullId.indexOf('/');
		Unit u = slash == -1 ? null : unit(fullId.substring(0, slash));
		return u == null ? null : u.volume(fullId.substring(slash + 1));
	}

	public static class Unit {
		public String id, essni, cimHost, user, password, wwnn, lic;
		public int cimPort;
		public boolean sefc;
		/** LSS numbers whose consistency group is frozen (Integer). */
		public Vector frozen = new Vector();
		public Vector fcPorts = new Vector();
		public Vector pools = new Vector();
		public Vector volumes = new Vector();
		public Vector hostPorts = new Vector();
		public Vector groups = new Vector();
		public Vector sessions = new Vector();

		/** The 7-character serial, e.g. 7512345 of IBM.2107-7512345. */
		public String serial() {
			return id.substring(9);
		}

		/** Whether a whole volume id names a volume number from..to of this unit. */
		public boolean holds(String volumeId, int from, int to) {
			int slash = volumeId.indexOf('/');
			if (slash == -1 || !volumeId.substring(0, slash).equalsIgnoreCase(id))
				return false;
			int n = Integer.parseInt(volumeId.substring(slash + 1), 16);
			return n >= from && n <= to;
		}

		public Volume volume(String number) {
			for (int i = 0; i < volumes.size(); i++)
				if (((Volume) volumes.get(i)).number.equalsIgnoreCase(number))
					return (Volume) volumes.get(i);
			return null;
		}

		public Pool pool(int number) {
			for (int i = 0; i < pools.size(); i++)
				if (((Pool) pools.get(i)).number == number)
					return (Pool) pools.get(i);
			return null;
		}

		public VolumeGroup group(int number) {
			for (int i = 0; i < groups.size(); i++)
				if (((VolumeGroup) groups.get(i)).number == number)
					return (VolumeGroup) groups.get(i);
			return null;
		}

		/** Extents of the pool taken by its volumes, standard (se false) or space-efficient (se true). */
		public long usedExtents(int pool, boolean se) {
			long used = 0;
			for (int i = 0; i < volumes.size(); i++) {
				Volume v = (Volume) volumes.get(i);
				if (v.pool == pool && v.se == se)
					used += (v.bytes + EXTENT - 1) / EXTENT;
			}
			return used;
		}
	}

	public static class Pool {
		public int number;
		/** Real capacity in 1 GiB extents. */
		public long extents;
		/** Virtual space-efficient capacity in 1 GiB extents; 0 means the pool has no SE repository. */
		public long seExtents;
	}

	public static class Volume {
		/** Four upper-case hex digits; the first two are the LSS. */
		public String number;
		public int pool;
		public long bytes;
		public boolean se;

		public int lss() {
			return Integer.parseInt(number.substring(0, 2), 16);
		}
	}

	public static class HostPort {
		/** Sixteen upper-case hex digits. */
		public String wwpn;
		public int group;
	}

	public static class VolumeGroup {
		public int number;
		/** LUN (Integer) to volume number (String). */
		public TreeMap luns = new TreeMap();
	}

	public static class Session {
		public int number;
		/** Member LSS numbers (Integer). */
		public Vector lss = new Vector();
		public boolean paused;
	}

	/**
	 * A mirror pair, one record for both units. The primary sees primary to secondary with state; the
	 * secondary sees the same, or, once failed over, itself as a suspended primary towards the
	 * primary.
	 */
	public static class Pprc {
		public String primary, secondary;
		/** true: Global Copy / Global Mirror (extended distance); false: Metro Mirror. */
		public boolean extended;
		/** duplex, copypending or suspended */
		public String state;
		public boolean failedOver;
		/** 0 while the first pass of a resynchronisation runs. */
		public int firstPass;
	}

	public static class Flash {
		public String source, target;
		public boolean persistent, recordChanges, inhibitWrites, noCopy, revertible, flashInit;
		public long sequence;
	}

	private static class Fields {
		String[] t;
		String where;

		Fields(String[] t, String where) {
			this.t = t;
			this.where = where;
		}

		String arg(int i) {
			if (i >= t.length || t[i].indexOf('=') != -1)
				throw new IllegalStateException(where + ": '" + t[0] + "' needs argument " + i);
			return t[i];
		}

		String opt(String key, String dflt) {
			for (int i = 1; i < t.length; i++)
				if (t[i].startsWith(key + "="))
					return t[i].substring(key.length() + 1);
			return dflt;
		}

		String get(String key) {
			String v = opt(key, null);
			if (v == null)
				throw new IllegalStateException(where + ": '" + t[0] + "' needs " + key + "=");
			return v;
		}
	}
}
