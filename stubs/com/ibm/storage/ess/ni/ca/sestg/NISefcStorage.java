/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.ca.sestg;

import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

/** The space-efficient repository of one extent pool; states 0 mean normal. */
public class NISefcStorage {
	private final NIExtentPoolID pool;
	private final int configState;
	private final int dataState;

	public NISefcStorage(NIExtentPoolID pool, int configState, int dataState) {
		this.pool = pool;
		this.configState = configState;
		this.dataState = dataState;
	}

	public NIExtentPoolID getExtentPoolId() {
		return pool;
	}

	public int getConfigState() {
		return configState;
	}

	public int getDataState() {
		return dataState;
	}
}
