/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.option;

/** Base type of the options of one request; each option is the singleton in its class's field Option. */
public abstract class NIPPRCSuspend {
	public String toString() {
		return getClass().getSimpleName();
	}
}
