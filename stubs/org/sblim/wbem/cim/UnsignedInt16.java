/* STAND-IN for the CIM client library (org.sblim.wbem, version 1 API): written from the callers in
 * src/main/java only; it is not the real library. */
package org.sblim.wbem.cim;

/** A CIM uint16 value; prints as plain decimal. */
public class UnsignedInt16 {
	final int value;

	public UnsignedInt16(int value) {
		if (value < 0 || value > 0xFFFF)
			throw new IllegalArgumentException("uint16 out of range: " + value);
		this.value = value;
	}

	public String toString() {
		return Integer.toString(value);
	}
}
