/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.application.results;

/** Only declared by the callers (an unused local variable); no stand-in service returns it. */
public class NISefcStorageConfigResult {
	private NISefcStorageConfigResult() {
	}
}
