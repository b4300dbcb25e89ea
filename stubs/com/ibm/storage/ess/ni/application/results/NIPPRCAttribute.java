/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.application.results;

/** Attributes of a mirror (PPRC) relationship as seen by the queried unit. */
public class NIPPRCAttribute {
	private final boolean extendedDistance;
	private final NIPPRCState state;
	private final int firstPassState;

	public NIPPRCAttribute(boolean extendedDistance, NIPPRCState state, int firstPassState) {
		this.extendedDistance = extendedDistance;
		this.state = state;
		this.firstPassState = firstPassState;
	}

	/** true: Global Copy / Global Mirror; false: Metro Mirror. */
	public boolean isExtendedDistance() {
		return extendedDistance;
	}

	public NIPPRCState getState() {
		return state;
	}

	/** 0 while the first pass of a (re)synchronisation runs, non-zero once it is complete. */
	public int getFirstPassState() {
		return firstPassState;
	}
}
