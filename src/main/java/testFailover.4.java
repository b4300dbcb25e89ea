import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.application.results.NICopyServicesQueryResult;
import com.ibm.storage.ess.ni.application.results.NIFlashCopyAttribute;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablish;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishAllowPPRCPrimary;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishFailSETgtOutOfSpace;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishFastReverseRestore;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishInhibitTargetWrites;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishNoBackgroundCopy;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishPermitSETarget;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishPersistent;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishRecordChanges;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdraw;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdrawCommit;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdrawRevert;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;

import java.io.File;
import java.io.IOException;
import java.util.Vector;
import org.sblim.wbem.client.CIMClient;

/**
 * Holds the NI service handles and the flags used to check Global Mirror FlashCopy relationships
 * on the vIStatESSID storage unit and to restore them. The static members are shared by every
 * instance.
 */
public class testFailover  {

	public static CIMClient myClient = null;
	/**
	 * logLevel must be set before validateGMFC is called, because compareToIgnoreCase is called on
	 * it directly.
	 */
	public static logger log = null;
	public static String logLevel;

	public NIServices niSvcs = null;
    public NIFlashCopyService niFCSvc = null;
    public NIFlashCopyAttribute niFCAttr = null;

	public NIESSID vIStatESSID = null;
	public NIServices remoteNISvcs = null;

	public boolean objUse = false;
	public static boolean inUse = false;

	/**
	 * Controls whether the establish calls add the permit and out-of-space options for
	 * space-efficient targets.
	 */
	public boolean isSESupported = true;

	/**
	 * Checks the FlashCopy relationships on vIStatESSID, then runs a revert or commit withdraw, a
	 * fast reverse restore, and a re-establish. Only one process per working directory can be
	 * inside at a time, because a lock file is held for the whole run. Each volVec entry must be a
	 * String that holds the source volume between two "srcVol" markers. Returns 0 on success, -1,
	 * or the code of the last failing call.
	 */
	public int validateGMFC(NIFlashCopyService fcSvc,Vector volVec) {
		if ((logLevel.compareToIgnoreCase("trivia") == 0) || (logLevel.compareToIgnoreCase("verbose") ==0) )
			log.printDebug("Begin testFailover::validateGMFC()", logLevel);
		// This is a relative path, so it is resolved against the working directory. Only processes
		// that share that directory are serialised by it.
		File validateGMFCLockFile = new File("vldteTFOGMFCLock.d");

		// An interrupt is ignored here and the wait goes on, polling once per second.
		while (validateGMFCLockFile.exists()) {
			// Wait for the file to destroy
			// Check File existence every 1 sec
			try {
				log.printDebug("Waiting to acquire lock to validate GMFCs", "Info");
				Thread.currentThread().sleep(1000);
			} catch (InterruptedException e) {

			}
		}

		if (!validateGMFCLockFile.exists()) {
			try {
				boolean gmfcLockStat = true;
				// exists() and createNewFile() are separate steps, so another process can take the
				// file in between. createNewFile() checks and creates in one step and returns
				// false if it lost, so this loop keeps retrying until this call creates the file.
				do {
					gmfcLockStat = validateGMFCLockFile.createNewFile();
					if (gmfcLockStat)
						log.printDebug("Validate GMFC lock file created successfully", "Info");
					else {
						log.printDebug("Validate GMFC lock file exists", "Info");
						Thread.currentThread().sleep(1000);
					}
				} while(gmfcLockStat==false);
			} catch (IOException e)
			{

			} catch (InterruptedException e) {

			}
		}

		// inUse is shared by all instances, and objUse marks the instance that owns it. Any other
		// instance waits here, checking every 3 s.
		while (inUse && !objUse)
			try { Thread.currentThread().sleep(3000); } catch (InterruptedException e) {}

		int retVal = 0;
		NIESSID remoteESSID = null;
		try
		{
			// Queries the whole volume range on vIStatESSID, from 0000 to ffff.
			String vID = "0000";
			NIVolumeID startFC = new NIVolumeID(vIStatESSID,vID);
			vID = "ffff";
			NIVolumeID endFC = new NIVolumeID(vIStatESSID,vID);
			NICopyServicesQueryResult fcRes;

			Vector fcVec = new Vector();

			// When niFCSvc is null, fcVec stays empty and the loops below do nothing.
			if (niFCSvc != null) {
				fcRes = (NICopyServicesQueryResult) fcSvc.queryRelationship(startFC,endFC);
				fcVec = fcRes.getRelationshipList();
			}
			else {
				log.printDebug("Unable to query FC rels. on target DS", "Error");
				retVal = -1;
			}

			Vector fcAttrVec = new Vector();

			{
				//check if there r any duplicate FC attributes and remove duplicate elements
				int dupCount = 0;
				boolean dupFound = false;
				String tmpStr1 = null,tmpStr2=null;
				NIRelationship fcRel1=null,fcRel2 = null;
				NIFlashCopyAttribute fcAttr1 = null,fcAttr2 = null;
				// Among relations with the same source, a later entry is removed only when both
				// entries are persistent and record changes. i-- re-reads the slot that the
				// removal shifted down, so no entry is skipped.
				for (int outer = 0; fcVec.size() > 0 && outer < fcVec.size(); outer++) {
					tmpStr1 = ((NIRelationship) fcVec.get(outer)).getResourcePair().getSource().toString().toString();
					fcRel1= (NIRelationship) fcVec.get(outer);
					fcAttr1 = (NIFlashCopyAttribute) fcRel1.getAttributes();
					dupFound = false;
					for (int i=outer+1;i < fcVec.size();i++) {
						tmpStr2 = ((NIRelationship) fcVec.get(i)).getResourcePair().getSource().toString().toString();
						fcRel2 = (NIRelationship) fcVec.get(i);
						fcAttr2 = (NIFlashCopyAttribute)  fcRel2.getAttributes();
						if (tmpStr1.compareToIgnoreCase(tmpStr2)==0)
						{
							if ((fcAttr1.isPersistent()==false) || (fcAttr2.isPersistent()==false) || (fcAttr1.isChangeRecordingEnabled()==false) || (fcAttr2.isChangeRecordingEnabled()==false)) {
								//not global mirror continue search for duplicates
							}
							else
							{
								fcVec.remove(i);
								i--;
							}
						}
					}
				}
			}

			boolean foundRel = false;
			boolean foundDup = false;
			NIRelationship fcRel = null;
			NIFlashCopyAttribute fcAttr = null;

			String sourceVolume = null;
			String targetVolume = null;
			Vector allGMFCVec = new Vector();
			String tmpStr1 = null;


			for (int i=0;i < fcVec.size();i++)
			{
				fcRel= (NIRelationship) fcVec.get(i);
				fcAttr = (NIFlashCopyAttribute)  fcRel.getAttributes();
				foundRel = false;
				foundDup = false;

				if (fcAttr.isPersistent() && fcAttr.isChangeRecordingEnabled()) {
					foundRel = false;
					sourceVolume = fcRel.getResourcePair().getSource().toString().toString();
					targetVolume = fcRel.getResourcePair().getTarget().toString().toString();
					// Record layout:
					// "srcVol<src>srcVoltgtVol<tgt>tgtVolseqNum<n>seqNumrevert<bool>revert". A
					// field is read from indexOf(marker)+6 up to lastIndexOf(marker), and 6 is the
					// length of each marker. For "srcVolX/0100srcVol...", indexOf gives 0+6=6 and
					// lastIndexOf gives 12, so the field is "X/0100". A volume ID that contains a
					// marker word would split the record wrongly.
					tmpStr1 = "srcVol".concat(sourceVolume).concat("srcVol");
					tmpStr1 = tmpStr1.concat("tgtVol").concat(targetVolume).concat("tgtVol");
					tmpStr1 = tmpStr1.concat("seqNum").concat(Long.toString(fcAttr.getFLCSequenceNumber())).concat("seqNum");
					tmpStr1 = tmpStr1.concat("revert").concat(Boolean.toString(fcAttr.isRevertible())).concat("revert");
					allGMFCVec.add(tmpStr1);

					// Append only if given source is present in volVec
					for (int j=0;j < volVec.size();j++)
					{
						foundDup = false;
						String tmpStr = (String) volVec.get(j);
						// If an entry has no "srcVol" marker, indexOf(-1)+6 gives 5 while
						// lastIndexOf gives -1, and substring throws.
						tmpStr = tmpStr.substring(tmpStr.indexOf("srcVol")+6,tmpStr.lastIndexOf("srcVol"));
						if (tmpStr.compareToIgnoreCase(sourceVolume)==0) {
							// Given source is in volVec, also ensure that there is no dup relationship
							for (int k=0;k < fcAttrVec.size();k++) {
								String fcCheckStr = (String) fcAttrVec.get(k);
								if (sourceVolume.compareToIgnoreCase(fcCheckStr.substring(fcCheckStr.indexOf("srcVol")+6,fcCheckStr.lastIndexOf("srcVol")))==0)
								{
									foundDup = true;
									break;
								}
							}
							foundRel = true;
							break;
						}

					}
				}
				// foundRel is reset for each relation, so relations that are not persistent or do
				// not record changes never reach fcAttrVec.
				if (!foundDup && foundRel)
				{
					tmpStr1 = "srcVol".concat(sourceVolume).concat("srcVol");
					tmpStr1 = tmpStr1.concat("tgtVol").concat(targetVolume).concat("tgtVol");
					tmpStr1 = tmpStr1.concat("seqNum").concat(Long.toString(fcAttr.getFLCSequenceNumber())).concat("seqNum");
					tmpStr1 = tmpStr1.concat("revert").concat(Boolean.toString(fcAttr.isRevertible())).concat("revert");
					fcAttrVec.add(tmpStr1);
				}
			}

			for (int i=0;i < allGMFCVec.size();i++)
			{
				log.printDebug((String) allGMFCVec.get(i), "Info");
			}

			/*******************************************************
			1. No revertible GMFC and all sequence numbers equal
			    -Action required. None
			2. Some GMFCs revertible and sequence numbers differ
			    -Action required. RevertFlash() on all revertible FCs
			3. All GMFCs revertible and all sequence numbers equal
			    -Action required. RevertFlash() on all revertible FCs
			4. Some GMFCs revertible and all sequence numbers equal
			    -Action required. CommitFlash() on all revertible FCs ***************************/

			String srcID = null, tgtID = null;
			NIResourceID srcResID = null, tgtResID = null;
			NIResourceIDPair resIDPair = null;

			boolean allRevertible = false;
			boolean someRevertible = false;

			boolean allSeqEqual = true;

			boolean allTrueSeqEqual = true;
			boolean allFalseSeqEqual = true;

			String seqNum = null, seqNum1 = null, revertStat = null, revertStat1 = null;
			int trueRevertCnt = 0, falseRevertCnt = 0;
			for (int i=0;i < allGMFCVec.size();i++)
			{
				tmpStr1 = (String) allGMFCVec.get(i);
				String initSeq = tmpStr1.substring(tmpStr1.indexOf("seqNum")+6,tmpStr1.lastIndexOf("seqNum"));
				String initRevert = tmpStr1.substring(tmpStr1.indexOf("revert")+6,tmpStr1.lastIndexOf("revert"));
				if (initRevert.compareToIgnoreCase("true")==0)
					trueRevertCnt++;
				if (initRevert.compareToIgnoreCase("false")==0)
					falseRevertCnt++;

				/**** Check if all sequence numbers are equal *****/
				String tmpStr2 = null;
				for (int j=i+1;j < allGMFCVec.size()-1;j++)
				{
					tmpStr2 = (String) allGMFCVec.get(j);
					if (initSeq.compareToIgnoreCase(tmpStr2.substring(tmpStr2.indexOf("seqNum")+6,tmpStr2.lastIndexOf("seqNum")))!=0)
					{
						allSeqEqual = false;
						break;
					}
				}
			}

			log.printDebug("Revertible Count: ".concat(Integer.toString(trueRevertCnt)), "Info");
			log.printDebug("All SeqNum Equal: ".concat(Boolean.toString(allSeqEqual)), "Info");


			/*** All GMFCs are in proper state ***/
			if ((trueRevertCnt == 0) && (allSeqEqual)) // Condition 1
				log.printDebug("Case#1: No action needed to validate GMFC", "Info");

			/*** All GMFCs revertible. Revert all GMFCs ***/
			if ((trueRevertCnt == allGMFCVec.size()) && (allSeqEqual)) // Condition 3
			{
				log.printDebug("Case#3: RevertFlash() on all revertible FCs", "Info");
				if(vIStatESSID==null)
				{
					log.printDebug("Local DS ID Object is null","Error");
					retVal = -1;
				}
				for (int i=0;i < allGMFCVec.size();i++)
				{
					tmpStr1 = (String) allGMFCVec.get(i);
					if (tmpStr1.substring(tmpStr1.indexOf("revert")+6,tmpStr1.lastIndexOf("revert")).compareToIgnoreCase("true")==0)
					{
						srcID = tmpStr1.substring(tmpStr1.indexOf("srcVol")+6,tmpStr1.lastIndexOf("srcVol"));
						tgtID = tmpStr1.substring(tmpStr1.indexOf("tgtVol")+6,tmpStr1.lastIndexOf("tgtVol"));
						// Only the part after the first '/' is used as the volume number on
						// vIStatESSID. With no '/', indexOf gives -1+1 = 0 and the whole string is
						// used.
						srcResID = new NIVolumeID(vIStatESSID,srcID.substring(srcID.indexOf('/')+1));
						tgtResID = new NIVolumeID(vIStatESSID,tgtID.substring(tgtID.indexOf('/')+1));
						// First element is source, next is target
						resIDPair = new NIResourceIDPair(srcResID, tgtResID);
						// Revert withdraw. Case 4 uses the commit option on the same pairs
						// instead.
						NIFlashCopyWithdrawRevert withdrawOption = NIFlashCopyWithdrawRevert.Option;
						long seqNo = 0;
						Long.getLong(tmpStr1.substring(tmpStr1.indexOf("seqNum")+6,tmpStr1.lastIndexOf("seqNum")),seqNo);
						NICopyResult[] revertRes = (NICopyResult[]) niFCSvc.withdraw(new NIResourceIDPair[] { resIDPair },new NIFlashCopyWithdraw[] { withdrawOption });
						if (revertRes[0].isSuccessful()) 
						{
							log.printDebug("RevertFlash returned ".concat(Integer.toString(revertRes[0].getCode())), "Info");
							retVal = 0;
						} 
						else {
							log.printDebug("RevertFlash returned ".concat(Integer.toString(revertRes[0].getCode())), "Error");
							log.printDebug(revertRes[0].toString().toString(), "Error");
							log.printDebug("RevertFlash failed for ".concat(srcID).concat(":").concat(tgtID), "Error");
							fcAttrVec.remove(i);
                            i--;
                            retVal = revertRes[0].getCode();
						}
					}
				}
			}
			/*** Some GMFCs revertible. Commit all revertible GMFCs ***/
			else if ((trueRevertCnt < allGMFCVec.size()) && (trueRevertCnt > 0) && (allSeqEqual)) // Condition 4
			{
				log.printDebug("Case#4: CommitFlash() on all revertible FCs", "Info");
				if(vIStatESSID==null)
				{
					log.printDebug("Local DS ID Object is null","Error");
					retVal = -1;
				}
				for (int i=0;i < allGMFCVec.size();i++)
				{
					tmpStr1 = (String) allGMFCVec.get(i);
					if (tmpStr1.substring(tmpStr1.indexOf("revert")+6,tmpStr1.lastIndexOf("revert")).compareToIgnoreCase("true")==0)
					{
						srcID = tmpStr1.substring(tmpStr1.indexOf("srcVol")+6,tmpStr1.lastIndexOf("srcVol"));
						tgtID = tmpStr1.substring(tmpStr1.indexOf("tgtVol")+6,tmpStr1.lastIndexOf("tgtVol"));
						srcResID = new NIVolumeID(vIStatESSID,srcID.substring(srcID.indexOf('/')+1));
						tgtResID = new NIVolumeID(vIStatESSID,tgtID.substring(tgtID.indexOf('/')+1));
						// First element is source, next is target
						resIDPair = new NIResourceIDPair(srcResID, tgtResID);
						NIFlashCopyWithdrawCommit commitOption = NIFlashCopyWithdrawCommit.Option;
						long seqNo = 0;
						Long.getLong(tmpStr1.substring(tmpStr1.indexOf("seqNum")+6,tmpStr1.lastIndexOf("seqNum")),seqNo);
						NICopyResult[] commitRes = (NICopyResult[]) niFCSvc.withdraw(new NIResourceIDPair[] { resIDPair },new NIFlashCopyWithdraw[] { commitOption });
						if (commitRes[0].isSuccessful()) 
						{
							log.printDebug("CommitFlash returned ".concat(Integer.toString(commitRes[0].getCode())), "Info");
							retVal = 0;
						}
						else { 
							log.printDebug("CommitFlash returned ".concat(Integer.toString(commitRes[0].getCode())), "Error");
							log.printDebug(commitRes[0].toString().toString(), "Error");
							log.printDebug("CommitFlash failed for ".concat(srcID).concat(":").concat(tgtID), "Error");
							fcAttrVec.remove(i);
                            i--;
                            retVal = commitRes[0].getCode();
						}
					}
				}
			}

			/*** Some GMFCs revertible and sequence numbers differ. Revert all
		         revertible GMFCs if the sequence numbers agree within the revertible
		         and within the non revertible GMFCs
		     ***/
			else if ((trueRevertCnt < allGMFCVec.size()) && (trueRevertCnt > 0) && (!allSeqEqual)) // Condition 2
			{
				// In this branch the counters count matching pairs, not relations. For example,
				// three revertible records with seqNum 5, 5, 5 give trueRevertCnt 3 (pairs 0-1,
				// 0-2, 1-2). Only allTrueSeqEqual and allFalseSeqEqual decide whether the revert
				// runs.
				trueRevertCnt = 0;
				falseRevertCnt = 0;

				// Check whether sequence numbers are equal among revertible and among non revertible GMFCs

				for (int i=0;i < allGMFCVec.size();i++)
				{
					tmpStr1 = (String) allGMFCVec.get(i);
					seqNum = tmpStr1.substring(tmpStr1.indexOf("seqNum")+6,tmpStr1.lastIndexOf("seqNum"));
					revertStat = tmpStr1.substring(tmpStr1.indexOf("revert")+6,tmpStr1.lastIndexOf("revert"));

					String tmpStr2 = null;
					for (int j=i+1;j < allGMFCVec.size();j++)
					{
						tmpStr2 = (String) allGMFCVec.get(j);
						seqNum1 = tmpStr2.substring(tmpStr2.indexOf("seqNum")+6,tmpStr2.lastIndexOf("seqNum"));
						revertStat1 = tmpStr2.substring(tmpStr2.indexOf("revert")+6,tmpStr2.lastIndexOf("revert"));

						if ((revertStat.compareToIgnoreCase(revertStat1)==0) && (revertStat1.compareToIgnoreCase("true")==0) &&
												(seqNum.compareToIgnoreCase(seqNum1)==0))
							trueRevertCnt++;
						else if ((revertStat.compareToIgnoreCase(revertStat1)==0) && (revertStat1.compareToIgnoreCase("true")==0) &&
													(seqNum.compareToIgnoreCase(seqNum1)!=0))
							allTrueSeqEqual = false;
						if ((revertStat.compareToIgnoreCase(revertStat1)==0) && (revertStat1.compareToIgnoreCase("false")==0) &&
												(seqNum.compareToIgnoreCase(seqNum1)==0))
							falseRevertCnt++;
						else if ((revertStat.compareToIgnoreCase(revertStat1)==0) && (revertStat1.compareToIgnoreCase("false")==0) &&
													(seqNum.compareToIgnoreCase(seqNum1)!=0))
							allFalseSeqEqual = false;
					}
				}

				// If either group has mixed sequence numbers, nothing is withdrawn here, and the
				// recheck below sets retVal.
				if (allTrueSeqEqual && allFalseSeqEqual) {
					log.printDebug("Case#2: RevertFlash() on all revertible FCs", "Info");
					if(vIStatESSID==null)
					{
						log.printDebug("Local DS ID Object is null","Error");
						retVal = -1;
					}
					for (int i=0;i < allGMFCVec.size();i++)
					{
						tmpStr1 = (String) allGMFCVec.get(i);
						if (tmpStr1.substring(tmpStr1.indexOf("revert")+6,tmpStr1.lastIndexOf("revert")).compareToIgnoreCase("true")==0)
						{
							srcID = tmpStr1.substring(tmpStr1.indexOf("srcVol")+6,tmpStr1.lastIndexOf("srcVol"));
							tgtID = tmpStr1.substring(tmpStr1.indexOf("tgtVol")+6,tmpStr1.lastIndexOf("tgtVol"));
							srcResID = new NIVolumeID(vIStatESSID,srcID.substring(srcID.indexOf('/')+1));
							tgtResID = new NIVolumeID(vIStatESSID,tgtID.substring(tgtID.indexOf('/')+1));
							// First element is source, next is target
							resIDPair = new NIResourceIDPair(srcResID, tgtResID);
							NIFlashCopyWithdrawRevert withdrawOption = NIFlashCopyWithdrawRevert.Option;
							long seqNo = 0;
							Long.getLong(tmpStr1.substring(tmpStr1.indexOf("seqNum")+6,tmpStr1.lastIndexOf("seqNum")),seqNo);
							NICopyResult[] revertRes = (NICopyResult[]) niFCSvc.withdraw(new NIResourceIDPair[] { resIDPair },new NIFlashCopyWithdraw[] { withdrawOption });

							if (revertRes[0].isSuccessful()) 
							{
								log.printDebug("RevertFlash returned ".concat(Integer.toString(revertRes[0].getCode())), "Info");
								retVal = 0;
							} 
							else {
								log.printDebug("RevertFlash returned ".concat(Integer.toString(revertRes[0].getCode())), "Error");
								log.printDebug(revertRes[0].toString().toString(), "Error");
								log.printDebug("RevertFlash failed for ".concat(srcID).concat(":").concat(tgtID), "Error");
								fcAttrVec.remove(i);
								i--;
								retVal = revertRes[0].getCode();
							} 
						}
					}
				} // All true seq are equal and all false seq are equal
			}

			/*** Recheck revertible state and sequence numbers of all GMFCs ***/
			trueRevertCnt = 0;
			allSeqEqual = true;
			for (int i=0;i < allGMFCVec.size();i++)
			{
				tmpStr1 = (String) allGMFCVec.get(i);
				seqNum = tmpStr1.substring(tmpStr1.indexOf("seqNum")+6,tmpStr1.lastIndexOf("seqNum"));
				revertStat = tmpStr1.substring(tmpStr1.indexOf("revert")+6,tmpStr1.lastIndexOf("revert"));
				// The loop stops at the first revertible record, so trueRevertCnt is at most 1 and
				// acts only as a flag.
				if (revertStat.compareToIgnoreCase("true")==0)
				{
					trueRevertCnt++;
					break;
				}

				String tmpStr2 = null;
				for (int j=i+1;j < allGMFCVec.size()-1;j++)
				{
					tmpStr2 = (String) allGMFCVec.get(j);
					seqNum1 = tmpStr2.substring(tmpStr2.indexOf("seqNum")+6,tmpStr2.lastIndexOf("seqNum"));
					revertStat1 = tmpStr2.substring(tmpStr2.indexOf("revert")+6,tmpStr2.lastIndexOf("revert"));
					if (seqNum.compareToIgnoreCase(seqNum1)!=0)
					{
						allSeqEqual = false;
						break;
					}
				}
			}

			if ((trueRevertCnt == 0) && (allSeqEqual))
			{
				log.printDebug("All GMFCs are in valid state ", "Info");
				retVal = 0;
			}
			else
			{
				if (trueRevertCnt > 0)
				{
					log.printDebug("Some of GMFCs are still revertible, please check using DSCLI", "Error");
					retVal = -1;
				}

				if (!allSeqEqual)
				{
					log.printDebug("Not all GMFCs have the same sequence number, please check using DSCLI", "Error");
					retVal = -1;
				}

				// This must come after the check above. A sequence mismatch with no revertible
				// records overrides the -1 set there and counts as success.
				if ((trueRevertCnt == 0) && (!allSeqEqual))
				{
					log.printDebug("All sequence numbers are not equal, check the log file to confirm if the non-identical seq# if from a previous CG formation", "Info");
					retVal = 0;
				}
			}

			{
				// Perform fast reverse restore
				if (retVal == 0)
				{

					for (int i=0;i < fcAttrVec.size();i++)
					{
						tmpStr1 = (String) fcAttrVec.get(i);
						srcID = tmpStr1.substring(tmpStr1.indexOf("srcVol")+6,tmpStr1.lastIndexOf("srcVol"));
						tgtID = tmpStr1.substring(tmpStr1.indexOf("tgtVol")+6,tmpStr1.lastIndexOf("tgtVol"));
						srcResID = new NIVolumeID(vIStatESSID,srcID.substring(srcID.indexOf('/')+1));
						tgtResID = new NIVolumeID(vIStatESSID,tgtID.substring(tgtID.indexOf('/')+1));
						// First element is source, next is target
						resIDPair = new NIResourceIDPair(srcResID, tgtResID);

						NIFlashCopyEstablishFastReverseRestore frrOption = NIFlashCopyEstablishFastReverseRestore.Option;
						NIFlashCopyEstablishAllowPPRCPrimary pprcOption = NIFlashCopyEstablishAllowPPRCPrimary.Option;
						NICopyResult[] frrRes = null;
						long seqNo = 0;
						Long.getLong(tmpStr1.substring(tmpStr1.indexOf("seqNum")+6,tmpStr1.lastIndexOf("seqNum")),seqNo);
						// The space-efficient target options are added only when isSESupported is
						// set. The re-establish below follows the same rule.
						if (isSESupported)
						{
							NIFlashCopyEstablishPermitSETarget permitSEOption = NIFlashCopyEstablishPermitSETarget.Option;
							NIFlashCopyEstablishFailSETgtOutOfSpace seFailOption = NIFlashCopyEstablishFailSETgtOutOfSpace.Option;
							frrRes = (NICopyResult[]) niFCSvc.establish(new NIResourceIDPair[] { resIDPair },new NIFlashCopyEstablish[] { frrOption, pprcOption, permitSEOption, seFailOption });
						}
						else
							frrRes = (NICopyResult[]) niFCSvc.establish(new NIResourceIDPair[] { resIDPair },new NIFlashCopyEstablish[] { frrOption, pprcOption });
						if (frrRes[0].isSuccessful()) {
							log.printDebug("FRR returned ".concat(Integer.toString(frrRes[0].getCode())), "Info");
							retVal = 0;
						}
						else {
							log.printDebug("FRR returned ".concat(Integer.toString(frrRes[0].getCode())), "Error");
							log.printDebug(frrRes[0].toString().toString(), "Error");
							log.printDebug("FRR failed for ".concat(srcID).concat(":").concat(tgtID), "Error");
							// Remove the FlC of this pair from Vector
							fcAttrVec.remove(i);
							i--;
							retVal = frrRes[0].getCode();
						}
					}
				}
			}

			// The FRR target volumes are queried for completion and become the source of the restored FlashCopy

			NIVolumeID[] volIDArr = new NIVolumeID[fcAttrVec.size()];
			NIVolumeID[] tgtVolIDArr = new NIVolumeID[fcAttrVec.size()];

			for (int i=0;i < fcAttrVec.size();i++)
			{
				tmpStr1 = (String) fcAttrVec.get(i);
				srcID = tmpStr1.substring(tmpStr1.indexOf("tgtVol")+6,tmpStr1.lastIndexOf("tgtVol"));
				tgtID = tmpStr1.substring(tmpStr1.indexOf("srcVol")+6,tmpStr1.lastIndexOf("srcVol"));
				volIDArr[i] = new NIVolumeID(vIStatESSID,srcID.substring(srcID.indexOf('/')+1));
				tgtVolIDArr[i] = new NIVolumeID(vIStatESSID,tgtID.substring(tgtID.indexOf('/')+1));
			}

			boolean isFlashInit = false;
			// Sleep in milliseconds. Each volume that still has a relationship adds 5000 ms per
			// pass. For example, 4 such volumes give up to 20 s per pass. An empty array ends the
			// loop at once.
			int idx = 5000; // Wait 5 sec
			do{
				isFlashInit = false;
				for (int i=0;i < volIDArr.length;i++)
				{
					// Only the first relationship returned for the volume is checked.
					NICopyServicesQueryResult niRes = (NICopyServicesQueryResult) niFCSvc.queryRelationship(volIDArr[i]);
					Vector fcObjVec = niRes.getRelationshipList();
					if (fcObjVec.size() > 0)
					{
						NIRelationship niFCRel = (NIRelationship) fcObjVec.get(0);
						niFCAttr = (NIFlashCopyAttribute) niFCRel.getAttributes();
						isFlashInit = niFCAttr.isFlashInitRelation();
						if (isFlashInit)
							log.printDebug("Waiting FRR to complete", logLevel);
						Thread.currentThread().sleep(idx);
					}
					else
						isFlashInit = false;
				}

			}while(isFlashInit);

			if (!isFlashInit) {
				log.printDebug("FRR complete","Info");

				// Reset establish options to ORIGINAL FlashCopy

				for (int i=0;i < tgtVolIDArr.length;i++)
				{
					// First element is source, next is target
					srcResID = tgtVolIDArr[i];
					tgtResID = volIDArr[i];
					resIDPair = new NIResourceIDPair(srcResID, tgtResID);
					NIFlashCopyEstablishInhibitTargetWrites tgtInhibit = NIFlashCopyEstablishInhibitTargetWrites.Option;
					NIFlashCopyEstablishNoBackgroundCopy noCopy = NIFlashCopyEstablishNoBackgroundCopy.Option;
					NIFlashCopyEstablishPersistent prstntOption = NIFlashCopyEstablishPersistent.Option;
					NIFlashCopyEstablishRecordChanges record = NIFlashCopyEstablishRecordChanges.Option;
					NICopyResult[] backFCRes = null;
					if (isSESupported)
					{
						NIFlashCopyEstablishPermitSETarget permitSEOption = NIFlashCopyEstablishPermitSETarget.Option;
						NIFlashCopyEstablishFailSETgtOutOfSpace seFailOption = NIFlashCopyEstablishFailSETgtOutOfSpace.Option;
						backFCRes = (NICopyResult[]) niFCSvc.establish(new NIResourceIDPair[] { resIDPair },new NIFlashCopyEstablish[] { tgtInhibit, noCopy, prstntOption, record, permitSEOption, seFailOption });
					}
					else
						backFCRes = (NICopyResult[]) niFCSvc.establish(new NIResourceIDPair[] { resIDPair },new NIFlashCopyEstablish[] { tgtInhibit, noCopy, prstntOption, record });
					// retVal is overwritten for each pair, so it ends up holding the result of the
					// last pair.
					if (backFCRes[0].isSuccessful()) {
						log.printDebug("Restore GM FC to original state returned ".concat(Integer.toString(backFCRes[0].getCode())), "Info");
						retVal = 0;
					}
					else {
						log.printDebug("Restore GM FC to original state returned ".concat(Integer.toString(backFCRes[0].getCode())), "Error");
						log.printDebug(backFCRes[0].toString().toString(), "Error");
						log.printDebug("Restore GM FC to original state for ".concat(tgtVolIDArr[i].getVolNumber()).concat(" failed"), "Error");
						retVal = -1;
					}
				}
			}

		} catch (InterruptedException ie)
		{
			log.printDebug("NIServer Exception ".concat(String.valueOf(ie.getMessage())), "Error");
			log.printDebug(ie.getLocalizedMessage(), "Error");
			ie.printStackTrace();

			// Both handlers free the lock and close the shared connections. myClient is static, so
			// closing it affects every instance.
			if (validateGMFCLockFile.exists())
			{
				// Remove lock file
				boolean delStat = validateGMFCLockFile.delete();
				if (delStat)
					log.printDebug("Validate GMFC lock file deleted successfully", "Info");
				else
					log.printDebug("Validate GMFC lock file deletion failed", "Info");
			}
			niSvcs.disconnect();
			remoteNISvcs.disconnect();
			myClient.close();
		} catch (NIServerException nse) {
			log.printDebug("NIServer Exception ".concat(String.valueOf(nse.getCompletionStatus())), "Error");
			log.printDebug(nse.getLocalizedMessage(), "Error");
			log.printDebug(nse.getAdditionalInfo(), "Error");
			if (validateGMFCLockFile.exists())
			{
				// Remove lock file
				boolean delStat = validateGMFCLockFile.delete();
				if (delStat)
					log.printDebug("Validate GMFC lock file deleted successfully", "Info");
				else
					log.printDebug("Validate GMFC lock file deletion failed", "Info");
			}
			niSvcs.disconnect();
			remoteNISvcs.disconnect();
			myClient.close();
		}

		if ((logLevel.compareToIgnoreCase("trivia") ==0) || (logLevel.compareToIgnoreCase("verbose") ==0) )
			log.printDebug("End testFailover::validateGMFC()", logLevel);

			// On the normal path this is where the lock is freed. After either handler has run,
			// the file is already gone and this does nothing.
			if (validateGMFCLockFile.exists())
			{
				// Remove lock file
				boolean delStat = validateGMFCLockFile.delete();
				if (delStat)
					log.printDebug("Validate GMFC lock file deleted successfully", "Info");
				else
					log.printDebug("Validate GMFC lock file deletion failed", "Info");
			}

		return retVal;
	}

}
