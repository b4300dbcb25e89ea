/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.application.results;

import java.util.Enumeration;
import java.util.Vector;

/** The Global Mirror sessions found by queryXDCSession. */
public class NIXDCSessionStatus {
	private final Vector sessionIDs;

	/** sessionIDs: NISessionID elements. */
	public NIXDCSessionStatus(Vector sessionIDs) {
		this.sessionIDs = sessionIDs;
	}

	/** NISessionID elements; a fresh Enumeration on each call. */
	public Enumeration getSessionIDs() {
		return sessionIDs.elements();
	}
}
