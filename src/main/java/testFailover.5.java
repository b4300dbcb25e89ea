import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupSCSI;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupSCSIMap;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupVolumeList;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablish;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishFailSETgtOutOfSpace;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishFreezeConsistency;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishNoBackgroundCopy;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishPermitSETarget;
import com.ibm.storage.ess.ni.services.NIEventService;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;
import org.sblim.wbem.cim.CIMArgument;
import org.sblim.wbem.cim.CIMDataType;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.cim.CIMValue;
import org.sblim.wbem.cim.UnsignedInt16;
import org.sblim.wbem.client.CIMClient;

public class testFailover {

	//connection variables
	public static CIMClient myClient=null;
	public NIESSID vIStatESSID=null;

	//NI services
	public NIServices niSvcs=null;
	public NIFlashCopyService niFCSvc=null;
	public NIServices remoteNISvcs=null;

	// Logger variables
	public static String logLevel = null;
	public static logger log = null;
	
	/**
	 * Establishes a frozen FlashCopy for each entry in volExtPoolVec, then thaws the source LSS of
	 * every entry that remains. Each entry wraps its values in markers (system…system,
	 * srcVol…srcVol, tgtVol…tgtVol), and entries containing GlobalMirror are skipped. Entries
	 * whose establish fails are removed from the caller's vector. Returns 0, or -1 if any
	 * establish or thaw fails.
	 */
	@SuppressWarnings({ "unused"})
	public int freezeAndThawFC(Vector volExtPoolVec, boolean isSE) {

		if(logLevel.compareToIgnoreCase("trivia") == 0 ||
				logLevel.compareToIgnoreCase("verbose") == 0) 
			log.printDebug("Begin testFailover::freezeAndThawFC()", logLevel);
		
		String tmpStr = null;
		int retVal = 0;
		
		//Check if a freeze LSS operation is in progress
		//Using a file lock.d's presence as the indicator for another process that is in process of freezing
		File freezeLockFile = new File("lock.d");
		// lock.d in the working directory serialises freeze and thaw across processes. Interrupts
		// are swallowed, so this keeps polling every 3 s until the file is gone.
		while(freezeLockFile.exists()) {
			try {
				log.printDebug("Waiting for previous freeze and thaw operation to complete", "Info");
				Thread.currentThread().sleep(3000);
			}
			catch(InterruptedException ie) {
			}
		}
		
		//Set freeze LSS lock only if the file does not exists
		if(!freezeLockFile.exists()) {
			try {
				boolean freezeLockStat = true;
				do {
					// createNewFile is atomic, so if another process created the file after the
					// exists() check this returns false and we retry every second.
					freezeLockStat = freezeLockFile.createNewFile();
					if(freezeLockStat) {
						log.printDebug("Freeze LSS lock file create successfully", "Info");
					}
					else {
						log.printDebug("Freeze LSS lock file exists..", "Info");
						Thread.currentThread().sleep(1000);
					}
				}while(freezeLockStat != true);
			}
			catch(IOException ie) {
				log.printDebug(ie.getMessage(), "Error");
			}
			catch(InterruptedException ie) {
			}
		}

		//Freeze the Control LSS of the relationship and Freeze-then-Create the FlashCopy
		try {
			int i = 0;
			for(i = 0; i < volExtPoolVec.size(); i++) {
				tmpStr = (String)volExtPoolVec.get(i);

				//To extract the correct VolumeDeviceName, we first start with this trick
				//Global Mirror info will not be in the trick so ignore those
				//This method will also not work if there is a volume whose name contains system..
				if(tmpStr.indexOf("GlobalMirror") == -1) {

					// Skips the 6-character marker plus 7 more characters. For example,
					// srcVolABCDEFG1A05srcVol gives 1A05. The first two characters of this ID are
					// read later as the LSS.
					String srcID = tmpStr.substring(
							(tmpStr.indexOf("srcVol") + 6 + 7), tmpStr.lastIndexOf("srcVol"));
					String tgtID = tmpStr.substring(
							(tmpStr.indexOf("tgtVol") + 6), tmpStr.lastIndexOf("tgtVol"));
					// Keeps only the text after the last '-', so X-1A06 gives 1A06.
					tgtID = tgtID.substring(tgtID.lastIndexOf('-') + 1);
					NIResourceID srcResID = new NIVolumeID(vIStatESSID, srcID);
					NIResourceID tgtResID = new NIVolumeID(vIStatESSID, tgtID);
					NIResourceIDPair resIDPair = new NIResourceIDPair(srcResID,tgtResID);

					//Fill up the options for Freeze and Create
					NIFlashCopyEstablishFreezeConsistency fcFreezeOption=NIFlashCopyEstablishFreezeConsistency.Option;
					NIFlashCopyEstablishNoBackgroundCopy fcNoCpOption=NIFlashCopyEstablishNoBackgroundCopy.Option;
					NIFlashCopyEstablishPermitSETarget seOption = NIFlashCopyEstablishPermitSETarget.Option;
					NIFlashCopyEstablishFailSETgtOutOfSpace seFailOption = NIFlashCopyEstablishFailSETgtOutOfSpace.Option;

					//Structure to hold the result of freeze and create
					NICopyResult[] fcFreezeCreateRes = null;

					//Freeze and Create FlashCopy relationship
					if(isSE) {
						// Space-efficient targets add the permit option and the
						// fail-when-out-of-space option on top of freeze and no background copy.
						fcFreezeCreateRes = niFCSvc.establish(new NIResourceIDPair[] {resIDPair},
								new NIFlashCopyEstablish[] {fcFreezeOption, fcNoCpOption,
								seOption, seFailOption});
					}
					else {
						fcFreezeCreateRes = niFCSvc.establish(new NIResourceIDPair[] {resIDPair},
								new NIFlashCopyEstablish[] {fcFreezeOption, fcNoCpOption});
					}

					// One pair per call, so only result [0] exists.
					if(fcFreezeCreateRes[0].isSuccessful())
						log.printDebug("Freeze and Create FC returned: "+fcFreezeCreateRes[0].toString().toString(), "Info");
					else {
						log.printDebug("Freeze and Create FC returned: "+fcFreezeCreateRes[0].toString().toString(), "Error");
						// Dropping the failed entry keeps it out of the thaw loop and out of what
						// the caller sees afterwards. Decrementing i stops the shifted-down next
						// entry from being skipped.
						volExtPoolVec.remove(i);
						i--;
						retVal = -1;
					}
				}
			}

			//Thaw the LSS so that I/O can progress further
			for(i=0; i < volExtPoolVec.size(); i++) {
				tmpStr = (String)volExtPoolVec.get(i);

				//Here I again subtract the trick to get the LSS ID
				if(tmpStr.indexOf("GlobalMirror") == -1) {

					String srcID = tmpStr.substring(
							(tmpStr.indexOf("srcVol") + 6 + 7), tmpStr.lastIndexOf("srcVol"));

					String fullSrcID = tmpStr.substring(
							(tmpStr.indexOf("system") + 6), tmpStr.lastIndexOf("system"));
					fullSrcID = fullSrcID.concat("/").concat(srcID);
					// Assuming the system text holds no '/', this reads the first two characters
					// of srcID as hex. For example, 1A05 gives LSS 26.
					int lssNum = Integer.parseInt(Integer.valueOf(fullSrcID.substring(fullSrcID.indexOf('/') + 1, fullSrcID.indexOf('/') + 3), 16).toString());
					NILSSID lssID = new NILSSID(vIStatESSID,lssNum);
					//Structure to hold the result of Thaw LSS
					NICopyResult[] fcFreezeCreateRes = niFCSvc.resetConsistencyGroupLongBusy(new NILSSID[]{lssID});

					if(fcFreezeCreateRes[0].isSuccessful())
						log.printDebug("Thaw LSS returned: "+fcFreezeCreateRes[0].toString().toString(), "Info");
					else {
						log.printDebug("Thaw LSS returned: "+fcFreezeCreateRes[0].toString().toString(), "Error");
						retVal = -1;
					}
				}
			}
		}
		catch(NIServerException nse) {
			log.printDebug("NIServer Exception "+nse.getCompletionStatus(), "Error");
			log.printDebug(nse.getLocalizedMessage(), "Error");
			log.printDebug(nse.getAdditionalInfo(), "Error");
			if(freezeLockFile.exists()) {
				if(freezeLockFile.delete()) {
					log.printDebug("Lock file deleted successfully", "Info");
				}
				else {
					log.printDebug("Lock file deletion unsuccessful, please delete lock.d in current dir manually", "Error");
				}
			}
			// After a server error the connections are closed, so this object cannot issue further
			// calls.
			niSvcs.disconnect();
			remoteNISvcs.disconnect();
			myClient.close();
		}
		catch(Exception e) {
			if(freezeLockFile.exists()) {
				if(freezeLockFile.delete()) {
					log.printDebug("Lock file deleted successfully", "Info");
				}
				else {
					log.printDebug("Lock file deletion unsuccessful, please delete lock.d in current dir manually", "Error");
				}
			}
			niSvcs.disconnect();
			remoteNISvcs.disconnect();
			myClient.close();
		}
		// Releases the lock on every path that reaches here, so waiting processes can proceed.
		if(freezeLockFile.exists()) {
			if(freezeLockFile.delete()) {
				log.printDebug("Lock file deleted successfully", "Info");
			}
			else {
				log.printDebug("Lock file deletion unsuccessful, please delete lock.d in current dir manually", "Error");
			}
		}
		if(logLevel.compareToIgnoreCase("trivia") == 0 ||
				logLevel.compareToIgnoreCase("verbose") == 0) 
			log.printDebug("End testFailover::freezeAndThawFC()", logLevel);
		
		return retVal;
	}

	/**
	 * Calls ModifySynchronizations on the storage configuration service for all paths in fcCOP.
	 * Returns 0, -1, or the method's nonzero return code.
	 */
	public int withdrawFC(CIMObjectPath[] fcCOP, CIMObjectPath copStorageConfigService) {
		if(logLevel.compareToIgnoreCase("trivia") == 0 ||
				logLevel.compareToIgnoreCase("verbose") == 0) 
			log.printDebug("Begin testFailover::withdrawFC()", logLevel);
		
		int retVal = 0;

		Vector<CIMArgument> inParam = new Vector<CIMArgument>();
		Vector<CIMArgument> outParam = new Vector<CIMArgument>();

		inParam.clear();
		outParam.clear();
		CIMArgument ca_fc_syncs = new CIMArgument("Synchronizations", new CIMValue(fcCOP, new CIMDataType(30)));
		CIMArgument ca_fc_ops = new CIMArgument("Operation", new CIMValue(new UnsignedInt16(2), new CIMDataType(2)));
		inParam.add(ca_fc_syncs);
		inParam.add(ca_fc_ops);
		log.printDebug("Detaching replicas", logLevel);
		if(copStorageConfigService == null) {
			log.printDebug("Storage Configuration Service is null", "Error");
			retVal = -1;
		}
		CIMValue cRetVal = myClient.invokeMethod(copStorageConfigService,
				"ModifySynchronizations",(Vector<CIMArgument>) inParam,(Vector<CIMArgument>) outParam);
		// A nonzero return code from the method replaces retVal.
		log.printDebug("DetachReplicas() returned: "+Integer.parseInt(cRetVal.toString()), logLevel);
		if(Integer.parseInt(cRetVal.toString()) != 0)
			retVal = Integer.parseInt(cRetVal.toString());
		
		if(logLevel.compareToIgnoreCase("trivia") == 0 ||
				logLevel.compareToIgnoreCase("verbose") == 0) 
			log.printDebug("End testFailover::withdrawFC()", logLevel);
		
		return retVal;
	}
	
	/**
	 * Maps every volume in volArr into each matched SCSI volume group, using the lowest LUN free
	 * in all of them. It appends one tgtVol…lunNum… entry per mapped volume to assignInVec.
	 * Returns 0, -1 on a server error, or 4 if any mapping or modify failed.
	 */
	public int assignVolumes(String[] volGrpArr, NILogicalConfigurationService niLogicCfg,
			String[] volArr, Vector assignInVec, NIEventService niEventSvc) {
		if(logLevel.compareToIgnoreCase("trivia") == 0 ||
				logLevel.compareToIgnoreCase("verbose") == 0) 
			log.printDebug("Begin testFailover::assignVolumes()", logLevel);
		
		Vector retVec = new Vector();
		Vector scsiVolGrpVec = new Vector();
		int retVal = 0, errorCount = 0;
		
		//Check to see if another process is already doing a assign operation to access the VG
		File assignLockFile = new File("assignTFOLock.d");
		// assignTFOLock.d serialises volume-group updates across processes, in the same way as
		// lock.d.
		while(assignLockFile.exists()) {
			try {
				log.printDebug("Waiting to acquire lock on assignVolumes()", "Info");
				Thread.currentThread().sleep(3000);
			}
			catch(InterruptedException ie) {
			}
		}
		
		//Set assignVolumes lock only if the file does not exists
		if(!assignLockFile.exists()) {
			try {
				boolean assignLockStat = true;
				do {
					assignLockStat = assignLockFile.createNewFile();
					if(assignLockStat) {
						log.printDebug("Assign volumes lock file create successfully", "Info");
					}
					else {
						log.printDebug("Assign volume lock file exists..", "Info");
						Thread.currentThread().sleep(1000);
					}
				}while(assignLockStat != true);
			}
			catch(IOException ie) {
				log.printDebug(ie.getMessage(), "Error");
			}
			catch(InterruptedException ie) {
			}
		}

		//Populate list with 256 values
		String volStr, assignStr=null;
		int lunNum=0;

		// Candidate LUNs 0 to 255 are stored as hex strings "0" to "ff", matching the 256-entry
		// map type.
		for(int i=0; i < 256; i++)
			retVec.add(Integer.toHexString(i));

		try {
			NIConfigQueryResult queryRes = null;

			//Event listening using eventHandler class
			eventHandler tfoHandler = new eventHandler(niLogicCfg);
			niEventSvc.addListener(tfoHandler);

			//Get all volume group on the storage chassis
			queryRes = niLogicCfg.getVolumeGroups(vIStatESSID);

			//Extract list of volume groups in order to get a pointer to a list of  mapped volumes in the volume group
			List prdVec = queryRes.getResourceList();
			NIVolumeGroup volGrp=null;
			NIVolumeGroupSCSI testSCSI=null;
			boolean changeBreak = false;
			NIVolumeGroupSCSIMap testMap=null;
			int mapRetVal=0, eventCount=0;
			
			//Identify volume group names from volume dev names passed in from command line and pick those volume groups
			for(int i=0; i < prdVec.size(); i++) {

				volGrp = (NIVolumeGroup)prdVec.get(i);
				String testStr = volGrp.getID().toString().toString();
				// Replaces the last '/' and the character after it with '-' to match the names
				// given on the command line. For example, A/B/V12 gives A/B-12.
				testStr = testStr.substring(0, testStr.lastIndexOf('/')).concat("-").concat(testStr.substring(testStr.lastIndexOf('/') + 2));

				//Getting VG information, based on its type, we may need to obtain its pointer from here
				if(volGrp.getType().toString().toString().compareToIgnoreCase("NIVolumeGroupTypeSCSIMap256") == 0) {
					for(int k=0; k < volGrpArr.length; k++) {
						if(testStr.compareToIgnoreCase(volGrpArr[k]) == 0) {
							NIVolumeGroupVolumeList testList = volGrp.getVolumeGroupList();
							testSCSI = (NIVolumeGroupSCSI)testList;
							scsiVolGrpVec.add(volGrp);						//Preserving the volume as is
							int[] testArr = testSCSI.getLunIDsOfVolsInGroup();

							//Identify current LUN assignments if any and get list of free LUN IDs
							for(int j=0; j < testArr.length; j++) {
								for(int l=0; l < retVec.size(); l++) {
									if (testArr[j] == Integer.parseInt((String)retVec.get(l), 16)) {
										retVec.remove(l);
										l--;
									}
								}
							}
						}
					}
				}				
			}

			//Now retrieve whole volume group information again from the pointers and then add the volumes as the case may be
			NIVolumeGroupID volGrpIDArr[] = new NIVolumeGroupID[scsiVolGrpVec.size()];
			NIVolumeGroupID volGrpIDArrTmp[] = new NIVolumeGroupID[1];
			for(int i=0; i < scsiVolGrpVec.size(); i++) {
				NIVolumeGroup tmpVolGrp = (NIVolumeGroup)scsiVolGrpVec.get(i);
				volGrpIDArr[i] = (NIVolumeGroupID)tmpVolGrp.getID();
			}

			log.printDebug("Retriving VG information", "Info");
			queryRes = niLogicCfg.getVolumeGroups(volGrpIDArr);
			log.printDebug("Rertiving VG inforamtion done", "Info");

			//Extract list of volume groups in order to get a pointer to a list of  mapped volumes in the volume group
			prdVec = queryRes.getResourceList();
			testSCSI=null;
			int count = 0;
			eventCount = 0;
			//Remove mapping names from command line and reinstate it in volume group map
			for(int m=0; m < volArr.length; m++) {
				volStr = volArr[m];
				NIVolumeID volID = new NIVolumeID(vIStatESSID, volStr.substring(volStr.lastIndexOf('-') + 1));
				// Hex entry to int. For example, "1a" gives 26.
				lunNum = Integer.parseInt(Integer.valueOf((String)retVec.get(count), 16).toString());

				//Now perform a volume add operation
				//Getting VG information, based on its type, we may need to obtain its pointer from here
				for(int n=0; n < scsiVolGrpVec.size(); n++) {

					NIVolumeGroup tmpGrp = null;
					// Each group starts from the head of the free list, so a volume gets the same
					// LUN in every group where that LUN is free.
					count = 0;
					errorCount = 0;
					changeBreak = false;				//Flag to break out of the add loop

					//If user change occurs, then retrieve volume group map, refresh it by accounting 
					//for changes in LUN assignments and redo the volume adding exercise
					//If the volume group that has been changed does not correspond to the one in loopcontrol,
					//then it is not refreshed here
					tmpGrp = (NIVolumeGroup)scsiVolGrpVec.get(n);				
					// The listener added above exposes changeFlag and eventVolGrp. When they point
					// at this group, it is re-read and the flag cleared.
					if(tfoHandler.changeFlag == true || changeBreak == true) {
						eventCount = tfoHandler.eventCount;
						if(tmpGrp.getID().equals(tfoHandler.eventVolGrp.getID())) {
							log.printDebug("Retriving single VG information I pass", "Info");
							volGrpIDArrTmp[0] = (NIVolumeGroupID)tmpGrp.getID();
							queryRes = niLogicCfg.getVolumeGroups(volGrpIDArrTmp);
							log.printDebug("Rertiving VG information done", "Info");

							tmpGrp = (NIVolumeGroup)queryRes.getResourceList().get(0);

							tfoHandler.changeFlag = false;
						}
					}  //End of changeFlag check

					//TODO: Get the saved serialization handle, give it to modify call and compare return for successful mod

					while(true) {

						// Leaving with changeBreak set means no assignment is recorded for this
						// group.
						if(tfoHandler.changeFlag == true && tmpGrp.equals(tfoHandler.eventVolGrp)) {
							changeBreak = true;															
							break;
						}
						volGrpIDArrTmp[0] = (NIVolumeGroupID)tmpGrp.getID();
						log.printDebug("Rertiving single VG information II pass", "Info");
						// Re-reading on each pass makes the add work on the current map rather
						// than the copy from the earlier query.
						queryRes = niLogicCfg.getVolumeGroups(volGrpIDArrTmp);
						log.printDebug("Rertiving VG information done", "Info");
						tmpGrp = (NIVolumeGroup)queryRes.getResourceList().get(0);

						NIVolumeGroupVolumeList testList = tmpGrp.getVolumeGroupList();
						testMap = (NIVolumeGroupSCSIMap)(NIVolumeGroupSCSI)testList;
						mapRetVal = testMap.add(volID, lunNum);
						// Codes 4 and 5 are handled as the LUN being taken: it is dropped from the
						// free list and another entry is picked.
						if(mapRetVal == 5 || mapRetVal == 4) {
							log.printDebug("lunID "+retVec.get(count)+" in use", "Info");
							retVec.remove(count);
							count--;
							lunNum = Integer.parseInt(Integer.valueOf((String)retVec.get(count), 16).toString());
						}
						else 
							if(mapRetVal == 1) {
								log.printDebug("Volume map successful", "Info");

								//Just before we commit the real changes, again check to see if a change event has happened in this VG
								if(tfoHandler.changeFlag == true && tmpGrp.getID().equals(tfoHandler.eventVolGrp.getID())) {

									volGrpIDArrTmp[0] = (NIVolumeGroupID)tmpGrp.getID();
									log.printDebug("Rertiving single VG information III pass", "Info");
									queryRes = niLogicCfg.getVolumeGroups(volGrpIDArrTmp);
									log.printDebug("Rertiving VG information done", "Info");
									tmpGrp = (NIVolumeGroup)queryRes.getResourceList().get(0);

									testList = tmpGrp.getVolumeGroupList();
									testMap = (NIVolumeGroupSCSIMap)(NIVolumeGroupSCSI)testList;
									log.printDebug("Adding new volume to map again...", "Info");
									mapRetVal = testMap.add(volID, lunNum);
								}
								//TODO: Check to see if local or Global is set and act accordingly

								NIConfigResult modRes = niLogicCfg.modifyVolumeGroup(tmpGrp);
								if(modRes.isSuccessful()) 
									log.printDebug("VG Modification successful", "Info");
								else {
									log.printDebug("VG Modify failed", "Error");
									log.printDebug("Additional Info: "+modRes.getCode(), "Error");
									errorCount++;
								}
								break;
							}
							else {
								log.printDebug("Volume map failed", "Error");
								log.printDebug("Returned: "+mapRetVal, "Error");
								errorCount++;
								count++;
							}

						// Only code 5 tries again, and only while free LUNs remain. Every other
						// outcome leaves the loop.
						if(mapRetVal == 5 && count < retVec.size())
							continue;
						else
							break;
					} //End of 'while' loop

					//Check to see if the result is from a event change or not
					if(changeBreak == false) {
						if(errorCount == 0) {
							log.printDebug("Lun "+volStr+" added at slot "+lunNum, "Info");
							assignStr = "tgtVol".concat(volStr).concat("tgtVol");
							assignStr = assignStr.concat("lunNum").concat(Integer.toString(lunNum)).concat("lunNum");
							// Recording only for the first group gives one entry per volume. For
							// example, X-1A05 at LUN 3 gives tgtVolX-1A05tgtVollunNum3lunNum,
							// whose tgtVol part freezeAndThawFC parses.
							if(n == 0)
								assignInVec.add(assignStr);
						}
						else 
							if(errorCount > 0)
								log.printDebug("One or more mapping errors reported", "Error");
					}
				} //End of "n" iteration - iterating through scsiVolGrpVec

				// Takes the LUN just used out of the free list so the next volume gets a different
				// one.
				retVec.remove(count);
			}
		}
		catch(NIServerException ue) {
			log.printDebug(ue.getMessage(), "Error");
			log.printDebug(ue.getAdditionalInfo(), "Error");
			if(assignLockFile.exists()) {
				if(assignLockFile.delete()) {
					log.printDebug("Lock file deleted successfully", "Info");
				}
				else {
					log.printDebug("Lock file deletion unsuccessful, please delete assignTFOLock.d in current dir manually", "Error");
				}
			}
			niSvcs.disconnect();
			remoteNISvcs.disconnect();
			myClient.close();
			retVal = -1;
		}
		catch(Exception e) {
			// Other exceptions release the lock but leave the connections open and retVal
			// unchanged.
			if(assignLockFile.exists()) {
				if(assignLockFile.delete()) {
					log.printDebug("Lock file deleted successfully", "Info");
				}
				else {
					log.printDebug("Lock file deletion unsuccessful, please delete assignTFOLock.d in current dir manually", "Error");
				}
			}
		}
		if(assignLockFile.exists()) {
			if(assignLockFile.delete()) {
				log.printDebug("Lock file deleted successfully", "Info");
			}
			else {
				log.printDebug("Lock file deletion unsuccessful, please delete assignTFOLock.d in current dir manually", "Error");
			}
		}
		
		if(logLevel.compareToIgnoreCase("trivia") == 0 ||
				logLevel.compareToIgnoreCase("verbose") == 0) 
			log.printDebug("End testFailover::assignVolumes()", logLevel);
		
		// Mapping errors return 4, even if -1 was set above.
		if(errorCount > 0)
			retVal = 4;
		return retVal;
	}
}
