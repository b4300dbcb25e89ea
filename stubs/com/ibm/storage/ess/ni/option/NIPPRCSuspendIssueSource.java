/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.option;

public final class NIPPRCSuspendIssueSource extends NIPPRCSuspend {
	public static final NIPPRCSuspendIssueSource Option = new NIPPRCSuspendIssueSource();

	private NIPPRCSuspendIssueSource() {
	}
}
