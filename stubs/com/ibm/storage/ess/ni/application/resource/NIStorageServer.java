/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.application.resource;

/** One of the unit's storage servers; its LIC version prints as "5, 3, 1, 0". */
public class NIStorageServer {
	private final String licVersion;

	public NIStorageServer(String licVersion) {
		this.licVersion = licVersion;
	}

	public String getLICVersion() {
		return licVersion;
	}
}
