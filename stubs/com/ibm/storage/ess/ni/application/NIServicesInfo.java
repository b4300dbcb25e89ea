/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.application;

import java.net.InetAddress;

/** The address of an ESSNI server. */
public class NIServicesInfo {
	private final InetAddress address;

	public NIServicesInfo(InetAddress address) {
		this.address = address;
	}

	public InetAddress getAddress() {
		return address;
	}
}
