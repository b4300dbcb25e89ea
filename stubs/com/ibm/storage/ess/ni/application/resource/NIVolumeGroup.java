/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;

/**
 * A snapshot of one volume group, as read by NILogicalConfigurationService.getVolumeGroups. It owns
 * one editable list (the same object on every getVolumeGroupList call). Equality is identity.
 */
public class NIVolumeGroup {
	private final NIVolumeGroupID id;
	private final NIVolumeGroupType type;
	private final NIVolumeGroupVolumeList list;

	public NIVolumeGroup(NIVolumeGroupID id, NIVolumeGroupType type, NIVolumeGroupVolumeList list) {
		this.id = id;
		this.type = type;
		this.list = list;
	}

	/** An NIVolumeGroupID. */
	public NIResourceID getID() {
		return id;
	}

	public NIVolumeGroupType getType() {
		return type;
	}

	public NIVolumeGroupVolumeList getVolumeGroupList() {
		return list;
	}
}
