/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.application.results;

/** Attributes of a FlashCopy relationship. */
public class NIFlashCopyAttribute {
	private final boolean persistent;
	private final boolean changeRecording;
	private final boolean revertible;
	private final long sequence;
	private final boolean flashInit;

	public NIFlashCopyAttribute(boolean persistent, boolean changeRecording, boolean revertible, long sequence,
			boolean flashInit) {
		this.persistent = persistent;
		this.changeRecording = changeRecording;
		this.revertible = revertible;
		this.sequence = sequence;
		this.flashInit = flashInit;
	}

	public boolean isPersistent() {
		return persistent;
	}

	public boolean isChangeRecordingEnabled() {
		return changeRecording;
	}

	public boolean isRevertible() {
		return revertible;
	}

	public long getFLCSequenceNumber() {
		return sequence;
	}

	/** true while a background initialisation or restore still runs on the relationship. */
	public boolean isFlashInitRelation() {
		return flashInit;
	}
}
