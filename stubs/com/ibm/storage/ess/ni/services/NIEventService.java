/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.event.NIEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeGroupChangedEventListener;
import com.ibm.storage.ess.ni.exception.NIServerException;
import java.util.Vector;

/**
 * The listeners of one NIServices connection. Events are handed to them synchronously, on the
 * thread that made the change (no thread of its own).
 */
public class NIEventService {
	private final NIServices svcs;
	private final Vector listeners = new Vector();

	public NIEventService(NIServices svcs) {
		this.svcs = svcs;
	}

	/** Registers the listener (once; a second registration of the same object is ignored). */
	public void addListener(NIVolumeGroupChangedEventListener listener) throws NIServerException {
		svcs.check();
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	/** Hands the event to every listener, in registration order. A listener's failure is reported and skipped. */
	void deliver(NIEvent evt) {
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++) {
			try {
				((NIVolumeGroupChangedEventListener) all[i]).process(evt);
			} catch (RuntimeException e) {
				System.err.println("ESSNI stand-in: event listener failed: " + e);
			}
		}
	}
}
