/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;

/** One copy relationship as seen by the queried unit: its pair and an NIPPRCAttribute or NIFlashCopyAttribute. */
public class NIRelationship {
	private final NIResourceIDPair pair;
	private final Object attributes;

	public NIRelationship(NIResourceIDPair pair, Object attributes) {
		this.pair = pair;
		this.attributes = attributes;
	}

	public NIResourceIDPair getResourcePair() {
		return pair;
	}

	/** NIPPRCAttribute for mirror relationships, NIFlashCopyAttribute for FlashCopy ones. */
	public Object getAttributes() {
		return attributes;
	}
}
