/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.identifiers;

/** A source and a target, e.g. of a mirror pair or a FlashCopy; either may be null. */
public class NIResourceIDPair {
	private final NIResourceID source;
	private final NIResourceID target;

	public NIResourceIDPair(NIResourceID source, NIResourceID target) {
		this.source = source;
		this.target = target;
	}

	public NIResourceID getSource() {
		return source;
	}

	public NIResourceID getTarget() {
		return target;
	}

	public String toString() {
		return source + ":" + target;
	}
}
