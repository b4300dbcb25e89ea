/* STAND-IN for the ESSNI client library (com.ibm.storage.ess.ni): written from its callers in this project, over the simulated site in stubs/simsite. Not the real library. */
package com.ibm.storage.ess.ni.application.resource;

/** The kind of a volume group; the simulated units have SCSI map groups of 256 LUNs only. */
public enum NIVolumeGroupType {
	NIVolumeGroupTypeSCSIMap256
}
