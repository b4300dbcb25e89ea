/* STAND-IN for the CIM client library (org.sblim.wbem, version 1 API): written from the callers in
 * src/main/java only; it is not the real library. */
package org.sblim.wbem.client;

/** The CIM password (the callers pass it as a String). */
public class PasswordCredential {
	final String password;

	public PasswordCredential(String password) {
		this.password = password;
	}
}
