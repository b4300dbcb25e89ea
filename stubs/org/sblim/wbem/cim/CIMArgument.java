/* STAND-IN for the CIM client library (org.sblim.wbem, version 1 API): written from the callers in
 * src/main/java only; it is not the real library. */
package org.sblim.wbem.cim;

/** A named method parameter, in or out. */
public class CIMArgument {
	final String name;
	private final CIMValue value;

	public CIMArgument(String name, CIMValue value) {
		this.name = name;
		this.value = value;
	}

	public CIMValue getValue() {
		return value;
	}
}
