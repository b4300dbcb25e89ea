/* STAND-IN for the CIM client library (org.sblim.wbem, version 1 API): written from the callers in
 * src/main/java only; it is not the real library. */
package org.sblim.wbem.cim;

import java.util.Vector;

/** An instance returned by the stand-in server: its object path and its properties. */
public class CIMInstance {
	private final CIMObjectPath path;
	private final Vector<CIMProperty> properties;

	CIMInstance(CIMObjectPath path, Vector<CIMProperty> properties) {
		this.path = path;
		this.properties = properties;
	}

	/** The named property (CIM names are case-insensitive), or null if the instance lacks it. */
	public CIMProperty getProperty(String name) {
		for (int i = 0; i < properties.size(); i++)
			if (properties.get(i).name.equalsIgnoreCase(name))
				return properties.get(i);
		return null;
	}

	public CIMObjectPath getObjectPath() {
		return path;
	}
}
