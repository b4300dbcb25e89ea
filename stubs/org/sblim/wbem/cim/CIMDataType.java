/* STAND-IN for the CIM client library (org.sblim.wbem, version 1 API): written from the callers in
 * src/main/java only; it is not the real library. */
package org.sblim.wbem.cim;

/**
 * A CIM type code. The callers use 2 (uint16), 6 (uint64), 8 (string), 14 (reference) and 30
 * (reference array, 14 + 16). Nothing reads the code back.
 */
public class CIMDataType {
	public static final int STRING = 8;

	final int code;

	public CIMDataType(int code) {
		this.code = code;
	}
}
