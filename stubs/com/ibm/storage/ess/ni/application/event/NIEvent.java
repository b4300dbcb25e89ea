/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.application.event;

/** Something the server reports to registered listeners; see NIVolumeGroupChangedEvent. */
public abstract class NIEvent {
	protected NIEvent() {
	}
}
