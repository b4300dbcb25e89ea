/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/** The outcome of creating one resource; getResourceID() is the new resource (null on failure). */
public class NIConfigCreatedResult extends NIConfigResult {
	private final NIResourceID resourceId;

	public NIConfigCreatedResult(boolean successful, int code, String info, NIResourceID resourceId) {
		super(successful, code, info);
		this.resourceId = resourceId;
	}

	public NIResourceID getResourceID() {
		return resourceId;
	}
}
