/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.application.results;

import java.util.List;
import java.util.Vector;

/** The resources a query found, in the order asked for. */
public class NIConfigQueryResult {
	private final Vector resources;
	private final boolean successful;

	public NIConfigQueryResult(List resources, boolean successful) {
		this.resources = new Vector(resources);
		this.successful = successful;
	}

	public List getResourceList() {
		return resources;
	}

	public boolean isSuccessful() {
		return successful;
	}
}
