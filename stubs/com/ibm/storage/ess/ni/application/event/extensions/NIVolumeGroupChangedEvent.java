/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEvent;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;

/** A volume group was changed; carries the group as it is after the change. */
public class NIVolumeGroupChangedEvent extends NIEvent {
	private final NIVolumeGroup newResource;

	public NIVolumeGroupChangedEvent(NIVolumeGroup newResource) {
		this.newResource = newResource;
	}

	public NIVolumeGroup getNewResource() {
		return newResource;
	}
}
