/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.identifiers;

/** A resource of one unit, printed as unit id + '/' + its own part. Equal by value. */
public abstract class NIResourceID {
	private final NIESSID ess;

	protected NIResourceID(NIESSID ess) {
		this.ess = ess;
	}

	public NIESSID getESS() {
		return ess;
	}

	/** The part after the '/'. */
	protected abstract String local();

	public String toString() {
		return ess + "/" + local();
	}

	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && o.toString().equals(toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
