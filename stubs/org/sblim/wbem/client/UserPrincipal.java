/* STAND-IN for the CIM client library (org.sblim.wbem, version 1 API): written from the callers in
 * src/main/java only; it is not the real library. */
package org.sblim.wbem.client;

/** The CIM user name. */
public class UserPrincipal {
	final String name;

	public UserPrincipal(String name) {
		this.name = name;
	}
}
