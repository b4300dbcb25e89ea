/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.application.results;

/** Free capacity of one extent pool, in 1 GiB extents. */
public class NIExtentAvailabilityResult {
	private final int availableVirtualExtents;

	public NIExtentAvailabilityResult(int availableVirtualExtents) {
		this.availableVirtualExtents = availableVirtualExtents;
	}

	/** Virtual (space-efficient) extents not yet taken by space-efficient volumes. */
	public int getNumAvailableVirtualExtents() {
		return availableVirtualExtents;
	}
}
