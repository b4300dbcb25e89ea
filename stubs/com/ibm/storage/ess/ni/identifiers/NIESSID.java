/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.identifiers;

/** A storage unit id, 16 characters such as IBM.2107-7512345. Equal by value, ignoring case. */
public class NIESSID {
	private final String id;

	public NIESSID(String id) {
		this.id = id.toUpperCase();
	}

	public String toString() {
		return id;
	}

	public boolean equals(Object o) {
		return o instanceof NIESSID && o.toString().equals(id);
	}

	public int hashCode() {
		return id.hashCode();
	}
}
