/* STAND-IN for the CIM client library (org.sblim.wbem, version 1 API): written from the callers in
 * src/main/java only; it is not the real library. */
package org.sblim.wbem.cim;

/**
 * A value with its CIM type. Java types used by the stand-in: String, Boolean, UnsignedInt16,
 * UnsignedInt64, Long (uint32 method return codes), CIMObjectPath (references) and
 * java.util.Vector (string arrays, so that toString lists the elements).
 */
public class CIMValue {
	private final Object value;
	final CIMDataType type;

	public CIMValue(Object value, CIMDataType type) {
		this.value = value;
		this.type = type;
	}

	public Object getValue() {
		return value;
	}

	/** The value's own text, e.g. "0" for a method return code. */
	public String toString() {
		return String.valueOf(value);
	}
}
