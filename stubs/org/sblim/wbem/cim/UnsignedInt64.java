/* STAND-IN for the CIM client library (org.sblim.wbem, version 1 API): written from the callers in
 * src/main/java only; it is not the real library. */
package org.sblim.wbem.cim;

/** A CIM uint64 value (limited to the non-negative long range); prints as plain decimal. */
public class UnsignedInt64 {
	private final long value;

	public UnsignedInt64(long value) {
		if (value < 0)
			throw new IllegalArgumentException("uint64 out of range: " + value);
		this.value = value;
	}

	public long longValue() {
		return value;
	}

	public String toString() {
		return Long.toString(value);
	}
}
