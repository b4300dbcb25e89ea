import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupVolumeList;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.application.results.NICopyServicesQueryResult;
import com.ibm.storage.ess.ni.application.results.NIFlashCopyAttribute;
import com.ibm.storage.ess.ni.application.results.NIPPRCAttribute;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.application.results.NIXDCSessionStatus;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdraw;
import com.ibm.storage.ess.ni.option.NIXDCQuerySession;
import com.ibm.storage.ess.ni.services.NIAsyncPPRCService;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.sblim.wbem.cim.CIMDataType;
import org.sblim.wbem.cim.CIMException;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.cim.CIMValue;
import org.sblim.wbem.client.CIMClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class testFailover { 
                                       
	public static CIMClient myClient = null;
	public static logger log = null;
	public static String logLevel = null;
	public static Document dom = null;
	public static String outFile = null;
	private static String arrayID = null;
	private CIMObjectPath copStorageConfigService = null;
    private String DEFAULT_NAMESPACE = "root/ibm";
	

	public NIServices niSvcs = null;
	public NILogicalConfigurationService niLogicalConfigService = null;  
    public NIFlashCopyService niFCSvc = null;
    public NIESSID vIStatESSID = null;
    public NIAsyncPPRCService remoteAsyncPPRCSvc =null;
    public NIServices remoteNISvcs = null;
	
	
public void deleteDSFC(Vector in_vec) {
		
		
		// logLevel and log must be set before any method runs.
		if (logLevel.compareToIgnoreCase("trivia") == 0 || logLevel.compareToIgnoreCase("verbose") == 0) {
			log.printDebug("Begin testFailover::deleteDSFC()", logLevel);
		}
		int retVal = 0;
		Element rootEle = null;

		
		try {
			
		
			Vector fcVec = new Vector();
			Vector tmpFCVec = new Vector();
			int fcCount = 0;
			for (int i = 0; i < in_vec.size(); i++) {

				String inStr = (String)in_vec.get(i);
				String arrID= arrayID;
				
				// Drops everything up to the first ':' plus the next 16 characters. An entry
				// without ':' or too short to cut throws, and the catch below turns that into 203.
				inStr = inStr.substring((inStr.indexOf(':')+1+16));
				
				// Entries whose first 6 remaining characters do not occur in arrayID are skipped
				// without a log line.
				if (arrayID.indexOf(inStr.substring(0,6)) != -1) {
					
					// Keeps only the last 4 characters. For example, "...001A2B3C" becomes arrayID
					// + "/2B3C", and only "2B3C" reaches NIVolumeID.
					inStr = arrID.concat("/").concat(inStr.substring(inStr.length()-5+ 1));
					NIVolumeID fcSrcID = new NIVolumeID(vIStatESSID, inStr.substring(inStr.indexOf('/')+1));
					NICopyServicesQueryResult fcQueryResult = niFCSvc.queryRelationship(fcSrcID);
		
					Vector fcRelVec = fcQueryResult.getRelationshipList();
					for (int j = 0; j < fcRelVec.size(); j++) {
			
						NIRelationship fcRel = (NIRelationship) fcRelVec.get(j);
						NIFlashCopyAttribute fcAttr = (NIFlashCopyAttribute) fcRel.getAttributes();
			
						// Only relationships that are neither change-recording nor persistent are
						// withdrawn and cleaned up.
						if (!fcAttr.isChangeRecordingEnabled() && !fcAttr.isPersistent()) {
							// tmpFCVec and fcVec always grow together, so index i in resIDPairArr
							// matches entry i in fcVec.
							tmpFCVec.add(fcRel.getResourcePair());
							String srcVol = fcRel.getResourcePair().getSource().toString().toString();
							srcVol = (srcVol.substring(0, srcVol.indexOf('/'))).concat("-").concat(srcVol.substring((srcVol.indexOf('/') + 1)));
							String tgtVol = fcRel.getResourcePair().getTarget().toString().toString();
							tgtVol = (tgtVol.substring(0, tgtVol.indexOf('/'))).concat("-").concat(tgtVol.substring((tgtVol.indexOf('/') + 1)));
							String System = srcVol.substring(0, srcVol.indexOf('-')+1);
							// Markers around each field let the loop below cut the target back
							// out. For example, "X/0100" with target "X/0200" gives
							// "srcVolX-0100srcVoltgtVolX-0200tgtVolsystemX-system".
							String fcStr = ("srcVol").concat(srcVol).concat("srcVol");
							fcStr = fcStr.concat("tgtVol").concat(tgtVol).concat("tgtVol");
							fcStr = fcStr.concat("system").concat(System).concat("system");
							
							fcVec.add(fcStr);
							fcCount++;
							
						}
					}
					
				}
			}
		
			NIResourceIDPair[] resIDPairArr = new NIResourceIDPair[tmpFCVec.size()];
	
			for(int i =0; i < tmpFCVec.size(); i++) {
		
				resIDPairArr[i] = (NIResourceIDPair) tmpFCVec.get(i);
			}
	
			if (fcVec.size() > 0) {
	
				log.printDebug("Detaching Replicas...", "Info");					
				NICopyResult[] copyDelRes = niFCSvc.withdraw(resIDPairArr, (new NIFlashCopyWithdraw[0]));
	
				// Stops at the first failed withdraw with 4. Later volume steps still overwrite
				// retVal, so the code written out reflects the last step that ran.
				for (int i = 0; i < copyDelRes.length; i++) {
		 
					if (!copyDelRes[i].isSuccessful()) {
						log.printDebug("Detach Replicas returned" + copyDelRes[i].getCode(), "Error");
						retVal = 4;
						break;
					} else {
						
						log.printDebug("Detach Replicas returned 0", "Info");
						retVal = 0;
					}
				}
	
			} else {
				log.printDebug("No snapshots to cleanup", "Info");
				// With nothing to withdraw the result is 4, and the cleanup loop below has no
				// work.
				retVal = 4;
			
			
			}
	
	
			for(int i=0; i<fcVec.size(); i++){
		
				String fcStr = (String) fcVec.get(i);
		
				// Takes the text between the first and last "tgtVol" and turns its last '-' back
				// into '/'. A source id containing "tgtVol" would shift the cut.
				String tgtStr = fcStr.substring(fcStr.indexOf("tgtVol")+6, fcStr.lastIndexOf("tgtVol"));
				tgtStr = ((tgtStr.substring(0, tgtStr.lastIndexOf('-'))).concat("/")).concat(tgtStr.substring(tgtStr.lastIndexOf('-')+1));
		
				NIVolumeID niTgtVolID = new NIVolumeID(vIStatESSID, tgtStr.substring(tgtStr.indexOf('/')+1));
				NIConfigQueryResult cfgQueryRes = niLogicalConfigService.getVolumeGroups(niTgtVolID);
				List volGrpList = cfgQueryRes.getResourceList();
		
		
				// Each volume group holding the target is handled in turn: the volume is removed
				// from the group, then deleted. A volume in two groups gets two delete calls.
				for(int j=0; j < volGrpList.size(); j++) {
			
					NIVolumeGroup volGrp = (NIVolumeGroup)volGrpList.get(j);
					NIVolumeGroupVolumeList testList = volGrp.getVolumeGroupList();
					log.printDebug("Removing volume " + tgtStr + " from volume group " + volGrp.getID().toString().toString(), "Info");
			
			
					boolean remStatus = testList.remove(niTgtVolID);
					if (remStatus) {
				
						log.printDebug("Volume " + tgtStr + " successfully removed from volume group " + volGrp.getID().toString().toString(), "Info");
						retVal = 0;	
					
			
						log.printDebug("Deleting volume " + tgtStr, "Info");
						NIConfigResult[] volDelRes = niLogicalConfigService.deleteVolumes(new NIVolumeID[] { niTgtVolID });
			
						// That one code counts as a successful delete, as does isSuccessful().
						if (volDelRes[0].getCode() == -1100939255 || volDelRes[0].isSuccessful()) {
				
							log.printDebug("Volume " + tgtStr + " deletion successful", "Info");
							retVal = 0;
				
						} else {
				
							log.printDebug("Volume " + tgtStr + " deletion returned " + volDelRes[0].getCode(), "Error");
							retVal = -1;
						}
					} else  {
					
						log.printDebug("Volume " + tgtStr + " removal from volumegroup " + volGrp.getID().toString().toString()+ " returned error", "Error");
						retVal = -1;
					}
				}
			}		

			niSvcs.disconnect();
			
		} catch (CIMException ce) {
		
			ce.printStackTrace();
		
			// Only these two CIM errors map to 204. Any other CIM error keeps the retVal reached
			// before the throw.
			if (ce.getID().indexOf("CIM_ERR_FAILED") != -1 || ce.getID().indexOf("CIM_ERR_NOT_FOUND") != -1) {
			
				log.printDebug("The CIMOM may not be functioning correctly.", "Error");
				retVal = 204; // the CIM server is not working properly.
			}

			log.printDebug("testFailover::deleteDSFC(): " +ce.getID(), "Error");
			niSvcs.disconnect();
	
		} catch (Exception e) {
		
			e.printStackTrace();
			retVal = 203; // generic failure.
			log.printDebug("testFailover::deleteDSFC(): " +Integer.toString(retVal), "Error");
			niSvcs.disconnect();
		}
	
		// rootEle is still null here, so a new Response is always appended. dom must not yet have
		// a document element, since a DOM Document allows only one.
		if (rootEle == null) {

			rootEle = dom.createElement("Response");
			dom.appendChild(rootEle);
		} 

		Element retCode = dom.createElement("ReturnCode");
		Text retTxt = dom.createTextNode(Integer.toString(retVal));
		retCode.appendChild(retTxt);
		rootEle.appendChild(retCode);
	
		printToFile();

		if (logLevel.compareToIgnoreCase("trivia") == 0 || logLevel.compareToIgnoreCase("verbose") == 0) {
			log.printDebug("End testFailover::deleteDSFC()", logLevel);
		}
		
	}
	
	private void getDSSCS(String arrID) {

		if (logLevel.compareToIgnoreCase("trivia") == 0 || logLevel.compareToIgnoreCase("verbose") == 0) {
			log.printDebug("Begin testFailover::getDSSCS()", logLevel);
		}
		String ServiceName = "StorageConfigurationService for ";
		ServiceName = ServiceName.concat(arrayID);
		int retVal = 0;
		
		try {
			
		// The keys address the configuration service of the system named by the static arrayID.
		// Name is "StorageConfigurationService for " + arrayID.
		copStorageConfigService = new CIMObjectPath("IBMTSDS_StorageConfigurationService");
		
		copStorageConfigService.setNameSpace(DEFAULT_NAMESPACE);
		copStorageConfigService.addKey("CreationClassName", new CIMValue("IBMTSDS_StorageConfigurationService",new CIMDataType(CIMDataType.STRING)));
		copStorageConfigService.addKey("Name", new CIMValue(ServiceName, new CIMDataType(CIMDataType.STRING)));
		copStorageConfigService.addKey("SystemCreationClassName", new CIMValue("IBMTSDS_StorageSystem",new CIMDataType(CIMDataType.STRING)));
		copStorageConfigService.addKey("SystemName", new CIMValue(arrayID,new CIMDataType(CIMDataType.STRING)));
			
		}catch (CIMException e) {
			
			if(e.getID().indexOf("CIM_ERR_ACCESS_DENIED")!=-1) {
				log.printDebug("The CIMOM password or username is incorrect.","Error");
				retVal = 1;
			}

		}catch(Exception e) {
			e.printStackTrace();
		}	
		
		if (logLevel.compareToIgnoreCase("trivia") == 0 || logLevel.compareToIgnoreCase("verbose") == 0) {
			log.printDebug("End testFailover::getDSSCS()", logLevel);
		}
	}

	/**
	 * Overwrites outFile with the whole document as indented ISO-8859-1 XML. IO failures are only
	 * logged.
	 */
	private void printToFile() {
	
                OutputFormat format;
                XMLSerializer serializer;

                try {
					
                        format = new OutputFormat(dom);
                        format.setEncoding("ISO-8859-1");
                        format.setIndenting(true);

                        serializer = new XMLSerializer(new FileOutputStream(new File(outFile)), format);
                        serializer.serialize(dom);
                }catch(IOException ie){
                        ie.printStackTrace();
						log.printDebug("testFailover::printToFile()", "Error");
                }
	}


   /**
    * Writes the same Response/ReturnCode shape as deleteDSFC. When exitStatus is set, retVal also
    * becomes the process exit status.
    */
   private void printRetCodeExit(int retVal, boolean exitStatus) {
		
        Element rootEle = dom.createElement("Response");
		dom.appendChild(rootEle);
		Element retCode = dom.createElement("ReturnCode");
		Text retTxt = dom.createTextNode(Integer.toString(retVal));
		retCode.appendChild(retTxt);
		rootEle.appendChild(retCode);
 		printToFile();
		if(exitStatus)
			System.exit(retVal);
		
	}

	/**
	 * Returns 999 when the pair is not extended distance, no session is listed or a server error
	 * occurs. Returns 99999 when the remote server is unavailable with reason code 5. The arrayID
	 * parameter hides the static field of the same name.
	 */
	public int getSessionNum(NIRelationship rel, NIESSID arrayID) {
    	
    	
    	if (logLevel.compareToIgnoreCase("trivia") == 0 || logLevel.compareToIgnoreCase("verbose") == 0) {
			log.printDebug("Begin testFailover::getSessionNum()", logLevel);
		}
		NISessionID sessionID = null;
    	
    	int sessionNum = 999;

    	String srcID = rel.getResourcePair().getSource().toString().toString();
    	String tgtID = rel.getResourcePair().getTarget().toString().toString();
    	
       	String key = "srcID".concat(srcID).concat("srcID").concat("tgtID").concat(tgtID).concat("tgtID");
		NIPPRCAttribute tmpAttr;
		try {
			tmpAttr = (NIPPRCAttribute) rel.getAttributes();
		
		
			if (tmpAttr.isExtendedDistance()){
			
				log.printDebug(srcID.substring(srcID.indexOf('/')+1) + " is in a GM session", "Info");
        	
				// Reads the two characters after '/' as hex for the LSS number. For example,
				// "X/1A04" gives 0x1A = 26.
				int lssNum = Integer.parseInt((Integer.valueOf(srcID.substring(srcID.indexOf('/')+1, (srcID.indexOf('/')+1)+2),16)).toString());
			
				NILSSID lssID = new NILSSID(arrayID, lssNum);
				if (lssID == null)
					log.printDebug("LSS ID for " + srcID.substring(srcID.indexOf('/')+1) + " is null", "Warning");
                	
				NIXDCQuerySession[] querySessionArr = new NIXDCQuerySession[1];
				NIXDCSessionStatus sessionStatus = remoteAsyncPPRCSvc.queryXDCSession(lssID, querySessionArr);
				if (sessionStatus == null)
					log.printDebug("Session Status " + srcID.substring(srcID.indexOf('/')+1) + "is null", "Warning");
                	
				Enumeration en = sessionStatus.getSessionIDs();
				// When several session ids are listed, the last one wins.
				while (en.hasMoreElements()) {
					
					sessionID = (NISessionID) en.nextElement();
					log.printDebug("Session ID: " + sessionID.getSessionNumber(), "Info");
					sessionNum = sessionID.getSessionNumber();
					
				}
															
			}
		}catch (NIUnavailableServerException use) {

			log.printDebug("NIServer Unavailable ServerException " + use.getCompletionStatus(), "Warning");
			log.printDebug(use.getLocalizedMessage(), "Warning");
			log.printDebug(use.getAdditionalInfo(), "Warning");
			log.printDebug("Cannot query GM session, please check if volume(s) are already failed over ", "Warning");
			if(use.getReasonCode() == 5)
				sessionNum = 99999;
		}catch (NIServerException nse) {
			
			
			log.printDebug("NIServer Exception " + nse.getCompletionStatus(), "Error");
			log.printDebug(nse.getLocalizedMessage(), "Error");
			log.printDebug(nse.getAdditionalInfo(), "Error");
			// On this error both service connections and the CIM client are closed, so later calls
			// on them need a new connection.
			niSvcs.disconnect();
			remoteNISvcs.disconnect();
			myClient.close();
		
		}
		
	
		if (logLevel.compareToIgnoreCase("trivia") == 0 || logLevel.compareToIgnoreCase("verbose") == 0) {
				log.printDebug("End testFailover::getSessionNum()", logLevel);
		}
		
		return sessionNum;
		
    }
	
   
}
