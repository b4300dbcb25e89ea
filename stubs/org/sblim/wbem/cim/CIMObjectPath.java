/* STAND-IN for the CIM client library (org.sblim.wbem, version 1 API): written from the callers in
 * src/main/java only; it is not the real library. */
package org.sblim.wbem.cim;

import java.util.Locale;
import java.util.TreeSet;
import java.util.Vector;

/**
 * The name of a class or instance: optional namespace, class name and keys in insertion order.
 * toString() prints {@code <namespace>:<ClassName>.<Key>="<value>",...} (the namespace part only
 * when one is set, without a leading slash); string and reference values are quoted.
 */
public class CIMObjectPath {
	final String className;
	String nameSpace;
	final Vector<CIMProperty> keys = new Vector<CIMProperty>();

	public CIMObjectPath(String className) {
		this.className = className;
	}

	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}

	/** Adds a key, or replaces the value of a key with the same name. */
	public void addKey(String name, CIMValue value) {
		for (int i = 0; i < keys.size(); i++)
			if (keys.get(i).name.equalsIgnoreCase(name)) {
				keys.set(i, new CIMProperty(name, value));
				return;
			}
		keys.add(new CIMProperty(name, value));
	}

	/** The named key (case-insensitive), or null. */
	public CIMProperty getKey(String name) {
		for (int i = 0; i < keys.size(); i++)
			if (keys.get(i).name.equalsIgnoreCase(name))
				return keys.get(i);
		return null;
	}

	public String toString() {
		StringBuilder b = new StringBuilder();
		if (nameSpace != null && nameSpace.length() > 0) {
			String ns = nameSpace;
			while (ns.startsWith("/"))
				ns = ns.substring(1);
			b.append(ns).append(':');
		}
		b.append(className);
		for (int i = 0; i < keys.size(); i++) {
			CIMProperty k = keys.get(i);
			b.append(i == 0 ? '.' : ',').append(k.name).append('=').append(keyText(k.getValue()));
		}
		return b.toString();
	}

	private static String keyText(CIMValue v) {
		Object o = v == null ? null : v.getValue();
		if (o instanceof String || o instanceof CIMObjectPath) {
			String s = o.toString();
			return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
		}
		return String.valueOf(o);
	}

	/** Class name and keys, case-folded and ordered; the namespace is not part of the identity. */
	private String canonical() {
		TreeSet<String> ks = new TreeSet<String>();
		for (int i = 0; i < keys.size(); i++) {
			CIMProperty k = keys.get(i);
			Object o = k.getValue() == null ? null : k.getValue().getValue();
			String val = o instanceof CIMObjectPath ? ((CIMObjectPath) o).canonical() : String.valueOf(o);
			ks.add(k.name.toLowerCase(Locale.ROOT) + "=" + val.toLowerCase(Locale.ROOT));
		}
		return String.valueOf(className).toLowerCase(Locale.ROOT) + ks;
	}

	public boolean equals(Object o) {
		return o instanceof CIMObjectPath && canonical().equals(((CIMObjectPath) o).canonical());
	}

	public int hashCode() {
		return canonical().hashCode();
	}
}
