/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.application.results;

/** The state of a mirror relationship as seen by the queried unit (the type of NIPPRCAttribute.getState()). */
public class NIPPRCState {
	private final String state;
	private final boolean secondaryCopyPending;

	/** state: duplex, copypending or suspended; secondaryCopyPending: the pair is copying towards its secondary. */
	public NIPPRCState(String state, boolean secondaryCopyPending) {
		this.state = state;
		this.secondaryCopyPending = secondaryCopyPending;
	}

	public boolean isSecondaryCopyPending() {
		return secondaryCopyPending;
	}

	public String toString() {
		return state;
	}
}
