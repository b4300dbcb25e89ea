/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.application.results;

import java.util.Vector;

/** The relationships found by a queryRelationship call; code 0 is success. */
public class NICopyServicesQueryResult {
	private final Vector relationships;
	private final int code;

	public NICopyServicesQueryResult(Vector relationships, int code) {
		this.relationships = relationships;
		this.code = code;
	}

	/** NIRelationship elements. */
	public Vector getRelationshipList() {
		return relationships;
	}

	public boolean isSuccessful() {
		return code == 0;
	}

	public int getCode() {
		return code;
	}
}
