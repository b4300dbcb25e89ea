/* STAND-IN for the CIM client library (org.sblim.wbem, version 1 API): written from the callers in
 * src/main/java only; it is not the real library. */
package org.sblim.wbem.cim;

/**
 * Error raised by the stand-in client. Unchecked, because the callers catch it around code that
 * cannot throw a checked exception and call client operations in methods without "throws".
 */
public class CIMException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final String id;

	CIMException(String id, String detail) {
		super(detail == null ? id : id + ": " + detail);
		this.id = id == null ? "CIM_ERR_FAILED" : id;
	}

	/** The error name, e.g. CIM_ERR_NOT_FOUND or EXT_ERR_AUTHENTICATION; never null. */
	public String getID() {
		return id;
	}
}
