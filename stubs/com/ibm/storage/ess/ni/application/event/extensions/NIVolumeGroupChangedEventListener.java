/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEvent;

/** Registered with NIEventService.addListener; called on the thread that changed the group. */
public interface NIVolumeGroupChangedEventListener {
	void process(NIEvent evt);
}
