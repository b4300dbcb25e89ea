/* STAND-IN for the CIM client library (org.sblim.wbem, version 1 API): written from the callers in
 * src/main/java only; it is not the real library. */
package org.sblim.wbem.cim;

/** A named value: an instance property or an object path key. */
public class CIMProperty {
	final String name;
	private final CIMValue value;

	CIMProperty(String name, CIMValue value) {
		this.name = name;
		this.value = value;
	}

	public CIMValue getValue() {
		return value;
	}
}
