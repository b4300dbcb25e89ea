import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.resource.NIResourceFactory;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupVolumeList;
import com.ibm.storage.ess.ni.application.results.NIAsyncPPRCResult;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.application.results.NICopyServicesQueryResult;
import com.ibm.storage.ess.ni.application.results.NIExtentAvailabilityResult;
import com.ibm.storage.ess.ni.application.results.NIFlashCopyAttribute;
import com.ibm.storage.ess.ni.application.results.NIPPRCAttribute;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.application.results.NISefcStorageConfigResult;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.ca.sestg.NISefcStorage;
import com.ibm.storage.ess.ni.ca.sestg.NISefcStorageAdvisor;
import com.ibm.storage.ess.ni.exception.NIQueryFailureCAException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NIAsyncPPRC;
import com.ibm.storage.ess.ni.option.NIAsyncPPRCMaster;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablish;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishFailSETgtOutOfSpace;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishNoBackgroundCopy;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishPermitSETarget;
import com.ibm.storage.ess.ni.option.NIPPRCEstablish;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishExtendedDistance;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishFailback;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishFailover;
import com.ibm.storage.ess.ni.option.NIPPRCSuspend;
import com.ibm.storage.ess.ni.option.NIPPRCSuspendIssueSource;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock512;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeFixedBlockBase;
import com.ibm.storage.ess.ni.services.NIAsyncPPRCService;
import com.ibm.storage.ess.ni.services.NIEventService;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;
import com.ibm.storage.ess.ni.services.NIHostConfigurationService;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.services.NIPPRCService;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import org.sblim.wbem.cim.CIMArgument;
import org.sblim.wbem.cim.CIMDataType;
import org.sblim.wbem.cim.CIMException;
import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.cim.CIMValue;
import org.sblim.wbem.cim.UnsignedInt16;
import org.sblim.wbem.cim.UnsignedInt64;
import org.sblim.wbem.client.CIMClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class testFailover {

  // Declare our class variables 
  public static CIMClient myClient = null;
  public static logger log = null;
  public static String logLevel=null;
  public static Document dom;
  private static String arrayID=null;
  private CIMObjectPath copStorageConfigService=null;
  public NIServices niSvcs = null;
  public NILogicalConfigurationService niLogicalConfigService = null;
  public NIFlashCopyService niFCSvc = null;
  public NIFlashCopyAttribute niFCAttr = null;
  public NIESSID vIStatESSID = null;
  public NIPPRCService pprcSvc = null;
  public NIAsyncPPRCService remoteAsyncPPRCSvc = null;
  public NIServices remoteNISvcs = null;
  public NIPPRCService remotePPRCSvc = null;
  public boolean objUse = false;
  public static boolean inUse = false;
  public static boolean isFlashInitSupported = false;
  NIHostConfigurationService niHostSvcs = null;
  public boolean src_stg_found = false;
  public boolean isSESupported = true;
  /**
   * These lock files live in the working directory and are shared with other processes. Only their
   * existence matters.
   */
  public File queryRelsLockFile = new File("queryRelsLock.d");
  public File lockFile = new File("resumeGMTFOLock.d");

/**
 * Fails over the Global Mirror pairs behind the requested volumes, creates FlashCopy targets, maps
 * them to the hosts' volume groups, and writes a Response XML. It changes check_vec, rcVec and
 * allRCVec in place. It may call System.exit(0) when nothing is left to do.
 */
private void createDSFC(Vector in_vec, Vector wwpn_list, Vector check_vec, Vector rcVec, Vector allRCVec, Vector groupWWPNMatch)
{
  // logLevel must be set before the call; a null value throws here.
  if((logLevel.compareToIgnoreCase("trivia") == 0) || (logLevel.compareToIgnoreCase("verbose") == 0))
    log.printDebug("Begin testFailover::CreateDSFC()", logLevel);

  Element rootEle = null;
  int retVal = 0;
  int reasonVal = 0;
  // Cross-process lock around choosing and creating the next volume number.
  File volNumLock = new File("nxtVol.d");

  try{
    boolean found_rc=true;
    boolean valid=false;
    boolean validVolume=false;


    // Compare input vec to RC vec
    for(int i=0; i<check_vec.size(); i++) {
      validVolume=true;
      String tmpStr1=(String)check_vec.get(i);
      // Rebuild the volume ID as "arrayID/rest", where rest starts 23 characters past where
      // arrayID occurs in the entry. This is the same slash form as the tgtID values held in
      // rcVec.
      String srcVecStr=arrayID.concat("/").concat(tmpStr1.substring(tmpStr1.indexOf(arrayID)+1+7+8+7));
      found_rc=false;
      for(int j=0;j<rcVec.size();j++)
      {
        valid=false;
        src_stg_found=true;
        validVolume=true;
        // If the text 16 characters after the colon does not contain the part of arrayID after its
        // first '-', the volume belongs to another array. validVolume stays false, so the entry is
        // dropped with reason 4.
        if((tmpStr1.substring(tmpStr1.indexOf(':')+1+16).indexOf(arrayID.substring(arrayID.indexOf('-')+1))) == -1)
        {
          validVolume=false;
          break;
        }
        String tmpStr2=(String)rcVec.get(j);
        String srcRcStr=tmpStr2.substring(tmpStr2.indexOf("tgtID")+5,tmpStr2.lastIndexOf("tgtID"));
        if(tmpStr2.indexOf("Session") != -1)
        {
          // A session number of 99999 counts as no usable source, so the pair never matches. An
          // entry with no Session tag is always treated as valid.
          if(tmpStr2.substring(tmpStr2.indexOf("Session")+7,tmpStr2.lastIndexOf("Session")).compareToIgnoreCase("99999") == 0)
          {
            src_stg_found=false;
          }
          else
          {
            src_stg_found=true;
            valid=true;
          }
        }
        else
        {
          src_stg_found=true;
          valid=true;
        }
        if(srcRcStr.compareToIgnoreCase(srcVecStr) == 0 && valid && src_stg_found)
        {
          found_rc=true;
          validVolume=true;
          break;
        }
      }
      // Remove the unmatched entry and step i back, so the element that shifts into slot i is not
      // skipped. reasonVal keeps the result of the last unmatched entry: 0 if the volume was
      // already failed over, 4 if it was invalid.
      if(!found_rc)
      {
        check_vec.remove(i);
        i--;
        if(validVolume)
        {
          reasonVal=0;
          log.printDebug("Volume already in failedOver state", "Warning");
        }
        else
        {
          reasonVal=4;
          log.printDebug("Invalid Volume", "Warning");
        }
      }
    }

    // Compare input vec to groupWWPNMatch vec
    boolean foundValidGrp=false;
    // Drop requests whose group, the text before ':', has no WWPN mapping.
    for(int i=0;i<check_vec.size();i++)
    {
      String tmpStr1=(String)check_vec.get(i);
      foundValidGrp=false;
      for(int j=0;j<groupWWPNMatch.size();j++)
      {
        String tmpStr2=(String)groupWWPNMatch.get(j);
        if(tmpStr1.substring(0,tmpStr1.indexOf(':')).compareToIgnoreCase(tmpStr2.substring(0,tmpStr2.indexOf(':'))) == 0)
        {
          foundValidGrp=true;
          break;
        }
      }
      if(!foundValidGrp)
      {
        check_vec.remove(i);
        i--;
      }
    }


    // Check for StorageSynchronized
    if(check_vec.size() > 0)
    {
      if((logLevel.compareToIgnoreCase("trivia") == 0) || (logLevel.compareToIgnoreCase("verbose") == 0))
        log.printDebug("testFailover::IBMTSDS_StorageSynchronized", logLevel);
      CIMObjectPath rcChkCop=new CIMObjectPath("IBMTSDS_StorageSynchronized");
      Enumeration rcChkEn = myClient.enumerateInstances(rcChkCop, false, false, false, false, new String[]{"SystemElement", "SystemName", "DeviceID", "CopyType","ChangeRecordingEnabled"});
      while(rcChkEn.hasMoreElements())
      {
        CIMInstance rcChkCin = (CIMInstance) rcChkEn.nextElement();
        CIMObjectPath testCop=(CIMObjectPath)(rcChkCin.getProperty("SystemElement").getValue().getValue());
        String clusterID=testCop.getKey("SystemName").getValue().getValue().toString().toString();
        String systemElement=testCop.getKey("DeviceID").getValue().getValue().toString().toString();
        String copyType=rcChkCin.getProperty("CopyType").getValue().getValue().toString().toString();
        String recordChanges=rcChkCin.getProperty("ChangeRecordingEnabled").getValue().getValue().toString().toString();
        String sysName=clusterID;
        for(int i=0;i<check_vec.size();i++)
        {
          String tmpStr1=(String)check_vec.get(i);
          String tmpVolStr=arrayID.concat("-").concat(tmpStr1.substring(tmpStr1.indexOf(arrayID)+1+7+8+7));
          String tmpArrStr=tmpStr1.substring(tmpStr1.indexOf(':')+1,tmpStr1.indexOf(':')+1+arrayID.length());
          // Remove a GlobalMirror suffix appended while handling an earlier instance, so the
          // comparison with systemElement still matches.
          if(tmpVolStr.indexOf("GlobalMirror") != -1)
          {
            tmpVolStr=tmpVolStr.substring(0,tmpVolStr.indexOf("GlobalMirror"));
          }
          boolean gmRel=false;
          for(int j=0;j<rcVec.size();j++)
          {
            String rcStr=(String)rcVec.get(j);
            String tgtVol=rcStr.substring(rcStr.indexOf("tgtID")+5,rcStr.lastIndexOf("tgtID"));
            tgtVol=tgtVol.substring(0,tgtVol.indexOf('/')).concat("-").concat(tgtVol.substring(tgtVol.indexOf('/')+1));
            if((tgtVol.compareToIgnoreCase(tmpVolStr)==0) && (rcStr.indexOf("GlobalMirror") != -1) && (tgtVol.compareToIgnoreCase(systemElement) == 0))
            {
              // Only CopyType 4 with change recording enabled marks the volume as part of a GM
              // session. The suffix added to the check_vec entry routes it into the Global Mirror
              // FlashCopy arrays later. Any other copy relationship on the target sets reason 4.
              if((copyType.compareToIgnoreCase("4") == 0) && (recordChanges.compareToIgnoreCase("true") == 0))
              {
                gmRel=true;
                log.printDebug(tgtVol.concat(" in GM Session"), "Info");
                tmpStr1=tmpStr1.concat("GlobalMirror");
                check_vec.setElementAt(tmpStr1,i);
              }
              else
              {
                log.printDebug("Found existing FC for ".concat(systemElement), "Info");
                gmRel=false;
                reasonVal=4;
                break;
              }
            }
          }
          // The volume already has a synchronized element on this system and is not in GM, so
          // nothing needs doing for it.
          if((tmpVolStr.compareToIgnoreCase(systemElement) == 0) && (tmpArrStr.compareToIgnoreCase(sysName) == 0) && (!gmRel))
          {
            check_vec.remove(i);
            i--;
            log.printDebug(systemElement.concat(" already in requested state"), logLevel);
          }
        }
      }
    }

    // This only logs. The run continues, and the exit happens when check_vec is empty below.
    if(check_vec.size() <= 0 && validVolume)
    {
      log.printDebug("All elements are already in requested state", logLevel);
      retVal=0;
    }

    // Object paths of the requested source volumes
    Vector volVec=new Vector();
    if((logLevel.compareToIgnoreCase("trivia") == 0) || (logLevel.compareToIgnoreCase("verbose") == 0))
      log.printDebug("testFailover::CIM_StorageVolume", logLevel);
    // Get the volume COPs
    CIMObjectPath volCOP = new CIMObjectPath("CIM_StorageVolume");
    Enumeration volEn = myClient.enumerateInstances(volCOP, false);
    while (volEn.hasMoreElements())
    {
      CIMInstance volCin = (CIMInstance) volEn.nextElement();
      String volStr = volCin.getProperty("DeviceID").getValue().getValue().toString().toString();
      // Normalise DeviceID to characters 9 to 15 plus the text after the last '-' (char 45). This
      // is the form used 16 characters after the colon in the input entries.
      volStr=volStr.substring(9,16).concat(volStr.substring(volStr.lastIndexOf(45)+1,volStr.length()));
      for(int i=0;i<in_vec.size();i++)
      {
        String tmpStr=(String)in_vec.get(i);
        if(tmpStr.substring(tmpStr.indexOf(':')+1+16).compareToIgnoreCase(volStr)==0)
        {
          volVec.add(volCin.getObjectPath());
        }
      }
    }

    // Vectors to hold volGrp related parameters
    Vector volGrpVec=new Vector();
    Vector volGrpCopVec=new Vector();

    // Get the mapped volgrp cops and vec
    if((logLevel.compareToIgnoreCase("trivia") == 0) || (logLevel.compareToIgnoreCase("verbose") == 0))
      log.printDebug("testFailover::IBMTSDS_MappedVolumeGroup", logLevel);
    CIMObjectPath mVolGrpCOP = new CIMObjectPath("IBMTSDS_MappedVolumeGroup");
    String[] mVolGrpProps = {"Antecedent", "Dependent"};
    Enumeration mVolGrpEn = myClient.enumerateInstances(mVolGrpCOP, false, false, false, false, mVolGrpProps);
    while (mVolGrpEn.hasMoreElements())
    {
      CIMInstance mVolGrpCin = (CIMInstance) mVolGrpEn.nextElement();
      CIMObjectPath antCOP = (CIMObjectPath)(mVolGrpCin.getProperty("Antecedent").getValue().getValue());
      CIMObjectPath depCOP = (CIMObjectPath)(mVolGrpCin.getProperty("Dependent").getValue().getValue());
      String volGrp = antCOP.getKey("InstanceID").getValue().getValue().toString().toString();
      String wwpn = depCOP.getKey("DeviceID").getValue().getValue().toString().toString();
      for(int i=0;i<wwpn_list.size();i++)
      {
        String tmpStr=(String)wwpn_list.get(i);
        if(wwpn.indexOf(tmpStr) != -1)
        {
          // Values are stored between repeated tag words, such as "WWPN<wwpn>WWPN", and read back
          // with indexOf and lastIndexOf. A value that contains its own tag text would be cut
          // short.
          String setStr="WWPN".concat(tmpStr).concat("WWPN");
          setStr=setStr.concat("volGrp").concat(volGrp).concat("volGrp");
          volGrpVec.add(setStr);
          volGrpCopVec.add(mVolGrpCin.getObjectPath());
        }
      }
    }


    // Give WWPNs that share a volume group the same group ID
    Vector holdVec=new Vector();
    int grpCount=0;
    int instCount=0;
    int iterCnt=0;
    // Give each WWPN a group number: take the first entry, pull out every later entry with the
    // same volGrp, and tag them all with the same GroupID. For example, A(vg1), B(vg2), C(vg1)
    // becomes C#0, A#0, B#1 in holdVec. iterCnt is always 0 here, and setting j to 0 restarts the
    // scan at index 1 after each removal.
    while(volGrpVec.size() > 0)
    {
      String tmpStr1=(String)volGrpVec.get(iterCnt);
      String tmpStr2=null;
      for(int j=iterCnt+1;j<volGrpVec.size();j++)
      {
        tmpStr2=(String)volGrpVec.get(j);
        if(tmpStr1.substring(tmpStr1.indexOf("volGrp")+6,tmpStr1.lastIndexOf("volGrp")).compareToIgnoreCase(tmpStr2.substring(tmpStr2.indexOf("volGrp")+6,tmpStr2.lastIndexOf("volGrp"))) == 0)
        {
          tmpStr2=tmpStr2.concat("GroupID").concat(Integer.toString(grpCount)).concat("GroupID");
          volGrpVec.remove(j);
          holdVec.add(tmpStr2);
          j=0;
        }
      }
    volGrpVec.remove(iterCnt);
    tmpStr1=tmpStr1.concat("GroupID").concat(Integer.toString(grpCount)).concat("GroupID");
    holdVec.add(tmpStr1);
    iterCnt=0;
    grpCount++;
    }

    // Nothing is left to do. Write a Response with the initiator groups, one empty ReplicaLunList
    // per input volume, and reasonVal as ReturnCode, then exit. The ReturnCode block at the end of
    // the method is never reached on this path.
    if(check_vec.size() <= 0)
    {
      rootEle = dom.createElement("Response");
      dom.appendChild(rootEle);

      Element initGrpLst=dom.createElement("InitiatorGroupList");
      rootEle.appendChild(initGrpLst);
      // printToFile is called after each append, so the output file always reflects the DOM built
      // so far.
      printToFile();

      retVal=reasonVal;

      //Print output XML
      for(int i=0;i<holdVec.size();i++)
      {
        String tmpStr=(String)holdVec.get(i);
        Element initGrp=dom.createElement("InitiatorGroup");
        initGrp.setAttribute("id",tmpStr.substring(tmpStr.indexOf("GroupID")+7,tmpStr.lastIndexOf("GroupID")));
        initGrpLst.appendChild(initGrp);
        printToFile();

        Element init=dom.createElement("Initiator");
        init.setAttribute("id",tmpStr.substring(tmpStr.indexOf("WWPN")+4,tmpStr.lastIndexOf("WWPN")));
        init.setAttribute("type","FC");
        initGrp.appendChild(init);
        printToFile();

        // Fold every later initiator with the same GroupID into this InitiatorGroup and remove it
        // from holdVec, so each group is written once.
        for(int j=i+1;j<holdVec.size();j++)
        {
          String tmpStr1=(String)holdVec.get(j);
          if(tmpStr.substring(tmpStr.indexOf("GroupID")+7,tmpStr.lastIndexOf("GroupID")).compareToIgnoreCase(tmpStr1.substring(tmpStr1.indexOf("GroupID")+7,tmpStr1.lastIndexOf("GroupID"))) == 0)
          {
            holdVec.remove(j);
            j--;
            Element init1=dom.createElement("Initiator");
            init1.setAttribute("id",tmpStr1.substring(tmpStr1.indexOf("WWPN")+4,tmpStr1.lastIndexOf("WWPN")));
            init1.setAttribute("type","FC");
            initGrp.appendChild(init1);
            printToFile();
          }
        }
      }
      for(int k=0;k<in_vec.size();k++)
      {
        Element repLunList=dom.createElement("ReplicaLunList");
        Text repLun=dom.createTextNode("");
        rootEle.appendChild(repLunList);
        repLunList.appendChild(repLun);
        printToFile();
      }
      Element retCode=dom.createElement("ReturnCode");
      Text retTxt=dom.createTextNode(Integer.toString(retVal));
      retCode.appendChild(retTxt);
      rootEle.appendChild(retCode);
      printToFile();
      System.exit(0);
    }




    // Strip off repeats
    Vector cleanupVec=new Vector();
    boolean found=false;
    for(int i=0;i<holdVec.size();i++)
    {
      String tmpStr1=(String)holdVec.get(i);
      found=false;
      if(i>0)
      {
        for(int j=0;j<cleanupVec.size();j++)
        {
          String tmpStr2=(String)cleanupVec.get(j);
          if(tmpStr1.substring(tmpStr1.indexOf("volGrp")+6,tmpStr1.lastIndexOf("volGrp")).compareToIgnoreCase(tmpStr2.substring(tmpStr2.indexOf("volGrp")+6,tmpStr2.lastIndexOf("volGrp"))) == 0)
          {
            found=true;
            break;
          }
        }
        if(!found)
        {
          cleanupVec.add(holdVec.get(i));
        }
      }
      else
      {
        cleanupVec.add(holdVec.get(i));
      }
     }

    // Vectors to hold the extent pools and their cops
    Vector extPoolVec=new Vector();
    Vector extPoolCopArr=new Vector();


    // Get the extent pool details and its cops
    if((logLevel.compareToIgnoreCase("trivia") == 0) || (logLevel.compareToIgnoreCase("verbose") == 0))
      log.printDebug("testFailover::IBMTSDS_ExtentPool", logLevel);
    String[] extPoolProps = {"PoolID", "RemainingManagedSpace"};
    CIMObjectPath extPoolCOP = new CIMObjectPath("IBMTSDS_ExtentPool");
    Enumeration extPoolEn = myClient.enumerateInstances(extPoolCOP, false, false, false, false,extPoolProps);
    while (extPoolEn.hasMoreElements())
    {
      CIMInstance extPoolCin = (CIMInstance) extPoolEn.nextElement();
      String poolID=extPoolCin.getProperty("PoolID").getValue().getValue().toString().toString();
      String remSpace=extPoolCin.getProperty("RemainingManagedSpace").getValue().getValue().toString().toString();
      String setStr="poolID".concat(poolID).concat("poolID");
      setStr=setStr.concat("space").concat(remSpace).concat("space");
      extPoolVec.add(setStr);
      extPoolCopArr.add(extPoolCin.getObjectPath());
    }


    // Create a vector with vols in pools for creating target volumes
    if((logLevel.compareToIgnoreCase("trivia") == 0) || (logLevel.compareToIgnoreCase("verbose") == 0))
      log.printDebug("testFailover::IBMTSDS_AllocatedFromExtentPool", logLevel);
    Vector volExtPoolVec=new Vector();
    int gmCount=0;
    CIMObjectPath volExtPoolCOP = new CIMObjectPath("IBMTSDS_AllocatedFromExtentPool");
    String[] volExtPoolProps = {"Antecedent", "Dependent","SpaceConsumed"};
    Enumeration volExtPoolEn = myClient.enumerateInstances(volExtPoolCOP, false, false, false, false, volExtPoolProps);
    while (volExtPoolEn.hasMoreElements())
    {
      CIMInstance volExtPoolCin = (CIMInstance) volExtPoolEn.nextElement();
      CIMObjectPath antCOP = (CIMObjectPath) (volExtPoolCin.getProperty("Antecedent").getValue().getValue());
      CIMObjectPath depCOP = (CIMObjectPath) (volExtPoolCin.getProperty("Dependent").getValue().getValue());
      String volID = depCOP.getKey("DeviceID").getValue().getValue().toString().toString();
      volID=volID.substring(9,16).concat(volID.substring(volID.lastIndexOf(45)+1,volID.length()));
      String volSize=volExtPoolCin.getProperty("SpaceConsumed").getValue().getValue().toString().toString();
      String sysName=depCOP.getKey("SystemName").getValue().getValue().toString().toString();
      String poolID=antCOP.getKey("InstanceID").getValue().getValue().toString().toString();
      for(int i=0;i<check_vec.size();i++)
      {
        String tmpStr=(String)check_vec.get(i);
        // The compared slice is 11 characters long, so an entry matches only when the normalised
        // volume ID is also 11 characters: 7 from DeviceID plus a 4-character suffix.
        if(tmpStr.substring(tmpStr.indexOf(':')+1+16,tmpStr.indexOf(':')+1+16+11).compareToIgnoreCase(volID) == 0)
        {
          volID="srcVol".concat(volID).concat("srcVol");
          volSize="size".concat(volSize).concat("size");
          poolID="poolID".concat(poolID).concat("poolID");
          sysName="system".concat(sysName).concat("system");
          String setStr=volID.concat(volSize).concat(poolID).concat(sysName);
          if(tmpStr.indexOf("GlobalMirror") != -1)
          {
            setStr=setStr.concat("GlobalMirror");
            // gmCount sizes the Global Mirror source and target arrays created below.
            gmCount++;
          }
          volExtPoolVec.add(setStr);
        }
      }
    }


    // Drop rcVec entries that have no matching requested volume
    for(int i=0; i<rcVec.size(); i++) {
      found_rc=false;
      String tmpStr=(String)rcVec.get(i);
      tmpStr=tmpStr.substring(tmpStr.indexOf("tgtID")+5, tmpStr.lastIndexOf("tgtID"));
      // Rebuild the target ID in the form used after the colon in check_vec: the text before '/',
      // then the part between '-' and '/', then the first 4 characters after '/'. For example
      // "P-Q/0100" becomes "P-QQ0100".
      tmpStr=tmpStr.substring(0,tmpStr.indexOf('/')).concat(tmpStr.substring(tmpStr.indexOf('-')+1, tmpStr.indexOf('/'))).concat(tmpStr.substring(tmpStr.indexOf('/')+1, tmpStr.indexOf('/')+1+4));
      for(int j=0;j<check_vec.size();j++)
      {
        String tmpStr1=(String)check_vec.get(j);
        if(tmpStr1.indexOf("GlobalMirror") != -1)
        {
          if(tmpStr.compareToIgnoreCase(tmpStr1.substring(tmpStr1.indexOf(':')+1, tmpStr1.indexOf("GlobalMirror"))) == 0)
          {
            found_rc=true;
            break;
          }
        }
        else
        {
          if(tmpStr.compareToIgnoreCase(tmpStr1.substring(tmpStr1.indexOf(':')+1)) == 0)
          {
            found_rc=true;
            break;
          }
        }
      }
      if(!found_rc)
      {
        rcVec.remove(i);
        i--;
      }
    }

    // Total size of the source volumes
    long totSize=0;
    for(int i=0;i<volExtPoolVec.size();i++) {
      String tmpStr=(String)volExtPoolVec.get(i);
      // totSize is in bytes and is reduced as SE targets are created.
      totSize+=Long.parseLong(tmpStr.substring(tmpStr.indexOf("size")+4,tmpStr.lastIndexOf("size")));
    }

    NIConfigurationAdvisor niCfgAdvisor = new NIConfigurationAdvisor(niSvcs);

    //SE Virtual space for dest
    List seFClist = null;
    long totAvailableSpace =0; 
    boolean isSufficientVirtSpace = false;
    { 

       try
       {
         // Check Space efficient capability
         NISefcStorageAdvisor niSEStgAvdisor = new NISefcStorageAdvisor(niSvcs);

         // Retreive SE volumes Dest
         seFClist = niSEStgAvdisor.getSefcStorage(vIStatESSID,true);
       }
       //Sefc volumes not supported
       catch (NIUnsupportedException use)
       {
         log.printDebug("SE volumes not supported ", "Info");
         isSESupported =false;
       }
       catch(NIQueryFailureCAException qfce)
       {
         log.printDebug("SE volumes not supported ", "Info");
         isSESupported =false;
       }

       if(isSESupported)
       {
         // seFClist is non-null only while isSESupported is still true; if either query exception
         // was caught, this block is skipped.
         for (int i=0; i< seFClist.size(); i++)
         {
           NISefcStorage tmpList = (NISefcStorage) seFClist.get(i);
           String poolStr = tmpList.getExtentPoolId().toString().toString();
           int poolNum =Integer.parseInt(poolStr.substring(poolStr.lastIndexOf(47)+2));

           NIExtentPoolID niExtPoolID = new NIExtentPoolID(vIStatESSID, poolNum);

            niLogicalConfigService.getAuxVolumes(new NIExtentPoolID[]{niExtPoolID});
            NIExtentAvailabilityResult freeExtRes = niLogicalConfigService.queryExtentAvailability(niExtPoolID);

           // Only SE storage with config state and data state both 0 adds to the virtual space
           // total.
           if(tmpList.getConfigState() == 0 && tmpList.getDataState() == 0)
           {
              int freeVirtualExt = freeExtRes.getNumAvailableVirtualExtents();
              // Free virtual extents are counted in units of 1073741824 bytes. The long literal
              // makes the product a long, so a large extent count cannot overflow int: 3 extents
              // gives 3221225472 bytes.
              long freeVirtCap = freeVirtualExt * 1073741824L;
              totAvailableSpace+=freeVirtCap; 
           }
          }
          // The sum of all source sizes must fit in the total free virtual space. Otherwise
          // srmException aborts the run with -1.
          if(totAvailableSpace  < totSize)
          {
            isSufficientVirtSpace=false;
            throw new srmException("Virtual space not sufficient for all SE volumes' creation"); 

          }
          else 
          { 
            log.printDebug("Sufficient virtual space available for all SE volumes' creation", "Info");
            isSufficientVirtSpace = true;
          }
       } 
      }

      // Collect the LSSs that can still take another volume
       NILSSID vlssID = null;
       boolean lssFound = false;
       Vector lssVec = new Vector(); 
    {
        NIConfigQueryResult niCfgRes = niLogicalConfigService.getLogicalSubsystems(vIStatESSID);
        if(!niCfgRes.isSuccessful())
                throw new srmException("Empty LSS list");

        List lssList = niCfgRes.getResourceList();

        for (int lss=0; lss< lssList.size(); lss++)
        {
          NILSS lssObj = (NILSS)lssList.get(lss);
          vlssID = (NILSSID)lssObj.getID();
          int lssVolNum = lssObj.getConfiguredDevices();
          // An LSS is usable when its next volume number is between 0 and 255 and it has fewer
          // than 255 configured devices.
          if( ( niCfgAdvisor.getNextVolumeNumber(vlssID) >=0 && niCfgAdvisor.getNextVolumeNumber(vlssID)<=255) && lssVolNum <255)
          {
            lssFound = true;
            lssVec.add(vlssID);
          }
        }
      }

      // Only Global Mirror volumes fill these arrays, indexed by volCount.
      CIMObjectPath[] srcVols=new CIMObjectPath[gmCount];
      CIMObjectPath[] tgtVols=new CIMObjectPath[gmCount];
      String[] essniSrcVols=new String[gmCount];
      String[] essniTgtVols=new String[gmCount];
      String essniTgtStr = null;
      Vector tgtVolVec=new Vector();
      int volCount=0;


      // Arguments for the CIM volume creation call
      Vector inParam=new Vector();
      Vector outParam=new Vector();

// Create required target volumes
      for(int i=0;i<volExtPoolVec.size();i++)
      {
        String tmpStr=(String)volExtPoolVec.get(i);
        String srcVol=tmpStr.substring(tmpStr.indexOf("srcVol")+6,tmpStr.lastIndexOf("srcVol"));
        String tmpSrcVol=srcVol;
        srcVol=arrayID.concat("-").concat(srcVol.substring(7));
        long tmpLong=Long.parseLong(tmpStr.substring(tmpStr.indexOf("size")+4,tmpStr.lastIndexOf("size")));
        UnsignedInt64 size=new UnsignedInt64(tmpLong);
        String poolID=tmpStr.substring(tmpStr.indexOf("poolID")+6,tmpStr.lastIndexOf("poolID"));
        String poolStr=null;
        CIMObjectPath tgtCop=null;

        NIVolumeID[] niVolIDArr=new NIVolumeID[1];
        long virtCap = size.longValue();
        boolean isSuccessful = false;

        // Space efficient target volumes
        if(isSESupported)
        {
          log.printDebug("Required virtual capacity "+ Long.toString(virtCap) + " bytes", "Info");
          NISefcStorage niSEStg = null;
          NIExtentPoolID niExtPoolID = null;
          boolean isEven = true;
          boolean ravFound = false;
          boolean foundPool = false;
          boolean foundAuxSpace = false;
          boolean isIterationsComplete = false;
          NISefcStorageConfigResult[] sefcStgConfigRes = null;
          NIConfigCreatedResult[] niConfigCreateRes = null;
          int sefcCreateRet = 0;
          int nextVolNumber = 999;

            // The LSS number is the first two hex digits after the last '-' of srcVol, so
            // "...-1A05" gives 0x1A = 26, which is even. Parity steers the pool search: an even
            // LSS tries even pools first.
            int lss = Integer.parseInt((Integer.valueOf(srcVol.substring(srcVol.lastIndexOf('-')+1, srcVol.lastIndexOf('-')+3), 16)).toString());
            if(lss%2 == 0)
            isEven = true;
            else
            isEven = false;
            NILSSID lssID = new NILSSID(vIStatESSID, lss);

            // Convert the CIM pool ID into the ESSNI form
            poolStr=poolID.substring(poolID.indexOf(':')+1,poolID.lastIndexOf('-')).concat("/").concat(poolID.substring(poolID.lastIndexOf('-')+1));
            String srcPoolStr = poolStr;
            int poolNum =Integer.parseInt(poolStr.substring(poolStr.lastIndexOf(47)+2));
            niExtPoolID = new NIExtentPoolID(vIStatESSID, poolNum);
            NIExtentAvailabilityResult freeExtRes = niLogicalConfigService.queryExtentAvailability(niExtPoolID);

            int freeVirtualExt = freeExtRes.getNumAvailableVirtualExtents();
            long freeVirtCap = freeVirtualExt * 1073741824L;
            log.printDebug("Available free virtual capacity  in source pool "+poolStr+" : " + Long.toString(freeVirtCap) + " bytes", "Info");
            // When the source pool has room, the volume is created there, using the source LSS and
            // the source pool.
            if(freeVirtCap >= size.longValue())
            {
              foundAuxSpace = true;                                     
              isSufficientVirtSpace = true;
              isSuccessful = true;
            }
            else
             log.printDebug("Not enough extents in source pool "+poolStr, "Info");


            // Other SE pools are searched only if the source pool is short but the earlier
            // total-space check passed.
            if(!foundAuxSpace && isSufficientVirtSpace)
            {
                for (int n=0; n< seFClist.size(); n++)
                { 
                    NISefcStorage tmpList = (NISefcStorage) seFClist.get(n);
                    poolStr = tmpList.getExtentPoolId().toString().toString();
                    poolNum =Integer.parseInt(poolStr.substring(poolStr.lastIndexOf(47)+2));

                    //First Look for an even pool
                    if(isEven)
                    {
                      if(poolNum%2==0)
                      {
                        niExtPoolID = new NIExtentPoolID(vIStatESSID, poolNum);
                        freeExtRes = niLogicalConfigService.queryExtentAvailability(niExtPoolID);

                        freeVirtualExt = freeExtRes.getNumAvailableVirtualExtents();
                        freeVirtCap = freeVirtualExt * 1073741824L;
                        log.printDebug("Available free virtual capacity in "+poolStr+" : " + Long.toString(freeVirtCap) + " bytes", "Info");

                        List rankList = niCfgAdvisor.getRanksInExtentPool(niExtPoolID); 

                        for(int rNum= 0; rNum <rankList.size(); rNum++)
                        { 
                          foundPool = false;
                          NIRank rank = (NIRank) rankList.get(rNum);
                          for(int p=0; p< lssVec.size(); p++)
                          {
                                  lssID = (NILSSID)lssVec.get(p);
                                  int lssGrpID = lssID.getLSSGroupID();
                                  // A pool qualifies only if one of its ranks is in the same rank
                                  // group as an LSS from lssVec, and the pool has enough free
                                  // virtual capacity. lssID is left pointing at that LSS, so the
                                  // new volume is created there.
                                  if(rank.getRankGroup()==lssGrpID && freeVirtCap >= virtCap)
                                  {
                                      foundAuxSpace = true;
                                      isSuccessful = true;
                                      ravFound = true;
                                      break;
                                  }
                          }//for lssvec size

                          if(foundAuxSpace)
                                  break;
                          }//for ranks

                          if(!foundAuxSpace)
                                  log.printDebug("Not enough extents in "+poolStr, "Info");

                        }//if poolNum even
                      }//if isEven

                      if(foundAuxSpace)
                              break;

                      // Then look for odd pool
                      if(!isEven)
                      {
                        if(poolNum%2!=0)
                        {
                          niExtPoolID = new NIExtentPoolID(vIStatESSID, poolNum);
                          freeExtRes = niLogicalConfigService.queryExtentAvailability(niExtPoolID);

                          freeVirtualExt = freeExtRes.getNumAvailableVirtualExtents();
                          freeVirtCap = freeVirtualExt * 1073741824L;
                          log.printDebug("Available free virtual capacity in "+poolStr+" : " + Long.toString(freeVirtCap) + " bytes", "Info");

                          List rankList = niCfgAdvisor.getRanksInExtentPool(niExtPoolID); 

                          for(int rNum= 0; rNum <rankList.size(); rNum++)
                          { 
                            foundPool = false;
                            NIRank rank = (NIRank) rankList.get(rNum);
                            for(int p=0; p< lssVec.size(); p++)
                            {
                                    lssID = (NILSSID)lssVec.get(p);
                                    int lssGrpID = lssID.getLSSGroupID();
                                    if(rank.getRankGroup()==lssGrpID && freeVirtCap >= virtCap)
                                    {
                                        foundAuxSpace = true;
                                        isSuccessful = true;
                                        ravFound = true;
                                        break;
                                    }
                            }//for lssvec size

                            if(foundAuxSpace)
                                  break;
                            }//for ranks

                            if(!foundAuxSpace)
                                    log.printDebug("Not enough extents in "+poolStr, "Info");

                          }//if poolNum Odd
                        }//if !isEven

                        if(foundAuxSpace)
                                break;

                        // After the last pool fails to match, retry the whole list once with the
                        // other parity. Setting n to -1 makes the loop restart at 0.
                        // isIterationsComplete is set before the second test, so the parity flips
                        // only once. A second full miss sets retVal to -1.
                        if(!foundAuxSpace && n >= seFClist.size()-1)
                        {
                                if(!foundAuxSpace && isIterationsComplete)
                                {
                                  log.printDebug("No suitable extent pool for SE volume creation found", "Error");
                                  retVal = -1;
                                }

                                // Retry once with pools of the other parity
                                if(isEven && !isIterationsComplete)
                                {
                                  isEven =false;
                                  isIterationsComplete = true;
                                  n =-1;
                                }

                                if(!isEven && !isIterationsComplete)
                                {
                                  isEven =true;
                                  isIterationsComplete = true;
                                  n =-1;
                                }
                        }
                    }//for seFClist
            }

                  // Setting retVal to -1 does not stop the run. Creation still goes ahead below if
                  // isSuccessful is true.
                  if(!foundAuxSpace || !isSufficientVirtSpace)
                  {
                    log.printDebug("No suitable extent pool for SE volume creation found", "Error");
                    retVal = -1;
                  }

                  if(lssID == null)
                    throw new srmException("LSS is null");

                  //Build SE volumes
                  if(isSuccessful && lssID != null)
                  {
                    NIDataTypeBlock512 dataTypeOption = NIDataTypeBlock512.Option;
                    NIVolumeTypeFixedBlockBase volTypeOption =
                    NIVolumeTypeFixedBlockBase.Option;



                    // nxtVol.d serialises getNextVolumeNumber and createVolumes across processes.
                    // Poll every 3 s while the file exists. Then createNewFile, which succeeds for
                    // only one caller, retries every 1 s until this process owns the file.
                    while(volNumLock.exists())//while lock file exists
                    {
                      try{
                        log.printDebug("Waiting to acquire lock on nextVolumeIndex()","Info");
                        Thread.currentThread().sleep(3000);
                      }
                      catch(InterruptedException ie){
                        ;
                      }
                    }
                    if(!volNumLock.exists())
                    {
                      try {
                        boolean volNumLockStat = true;
                        do{
                          volNumLockStat = volNumLock.createNewFile();
                          if(volNumLockStat){
                            log.printDebug("Vol creation lock created successfully","Info");
                          }
                          else{
                            log.printDebug("Vol creation lock exists..","Info");
                            Thread.currentThread().sleep(1000);
                          }
                        }
                        while(volNumLockStat != true);
                      }
                      catch (IOException ie) {
                        log.printDebug(ie.getMessage(), "Error");
                      }
                    }

                    nextVolNumber = niCfgAdvisor.getNextVolumeNumber(lssID);

                    log.printDebug("Creating SE volume in "+niExtPoolID.toString().toString(), "Info");
                    // The capacity argument is in 512-byte blocks: 1073741824 bytes gives 2097152
                    // blocks.
                    NIVolume newSEVol =  NIResourceFactory.newVolume(lssID,nextVolNumber, null,niExtPoolID, dataTypeOption, volTypeOption, (size.longValue()/512), 1, -1);
                    if(newSEVol != null)
                    {
                      niConfigCreateRes = niLogicalConfigService.createVolumes(new NIVolume[]{newSEVol});


                      // And here we release the lock.
                        if(volNumLock.exists())
                        {
                          if (volNumLock.delete())
                          {
                            log.printDebug("Lock file deleted successfully", "Info");
                          }
                          else
                          {
                            log.printDebug("Lock file deletion unsuccessful, please delete nxtVol.d in current dir manually", "Error");
                          }
                        }

                      if(niConfigCreateRes[0].isSuccessful())
                      {
                        log.printDebug("Create SE volume " +niConfigCreateRes[0].getResourceID().toString().toString() + " returned " + niConfigCreateRes[0].getCode() , "Info");
                        essniTgtStr=niConfigCreateRes[0].getResourceID().toString().toString();
                        // Record the new target on the volExtPoolVec entry in "ESS-volume" form.
                        // Later steps find it through the tgtVol tags.
                        tmpStr=tmpStr.concat("tgtVol").concat(essniTgtStr.substring(0,essniTgtStr.indexOf('/')).concat("-").concat(essniTgtStr.substring(essniTgtStr.indexOf('/')+1))).concat("tgtVol");
                        niVolIDArr[0]=(NIVolumeID)niConfigCreateRes[0].getResourceID();
                        String volStr=niConfigCreateRes[0].getResourceID().toString().toString();
                        volStr=volStr.substring(0,volStr.lastIndexOf('/')).concat("-").concat(volStr.substring(volStr.lastIndexOf('/')+1));

                        volCOP = new CIMObjectPath("CIM_StorageVolume");
                        volEn = myClient.enumerateInstances(volCOP, false);
                        while (volEn.hasMoreElements())
                        {
                          CIMInstance volCin = (CIMInstance) volEn.nextElement();
                          String volStr1 = volCin.getProperty("DeviceID").getValue().getValue().toString().toString();
                          if(volStr1.compareToIgnoreCase(volStr) == 0)
                          {
                            tgtCop=volCin.getObjectPath();
                            //update totsize
                            totSize -= size.longValue();
                            isSuccessful = true;
                            break;
                          }
                        }
                      }
                      else
                      {
                        log.printDebug("Create SE volume returned " + niConfigCreateRes[0].getCode() , "Error");
                        log.printDebug("Additional Info: "+ niConfigCreateRes[0].toString(), "Error");
                        isSuccessful = false;
                        retVal= -1;
                      }
                    }
                    else
                    {
                      log.printDebug("SE Volume recource creation failed", "Error");
                    }
                }//if lss !=null
      }//if SESupported
      // Non-SE path: use the source pool if its RemainingManagedSpace covers the size, otherwise
      // the first pool that does. If none does, exit with 205.
      if(!isSESupported)
      {
          CIMObjectPath srcCop=null;
          for(int l=0;l<volVec.size();l++)
          {
            CIMObjectPath volCop=(CIMObjectPath)volVec.get(l);
            String volStr=volCop.getKey("DeviceID").getValue().getValue().toString().toString();
            if(volStr.compareToIgnoreCase(srcVol) == 0)
            {
              srcCop=volCop;
              break;
            }
          }

          String tgtVolPool=null;
          for(int j=0;j<extPoolVec.size();j++)
          {
            String extPool=(String)extPoolVec.get(j);
            if(poolID.compareToIgnoreCase(extPool.substring(extPool.indexOf("poolID")+6,extPool.lastIndexOf("poolID"))) == 0)
            {
              long chkLong=Long.parseLong(extPool.substring(extPool.indexOf("space")+5,extPool.lastIndexOf("space")));
              if(chkLong >= tmpLong)
              {
                tgtVolPool=poolID;
                break;
              }
            }
          }
          if(tgtVolPool == null)
          {
            for(int k=0;k<extPoolVec.size();k++)
            {
              String extPool=(String)extPoolVec.get(k);
              long chkLong=Long.parseLong(extPool.substring(extPool.indexOf("space")+5,extPool.lastIndexOf("space")));
              if(chkLong >= tmpLong)
              {
                tgtVolPool=extPool.substring(extPool.indexOf("poolID")+6,extPool.lastIndexOf("poolID"));
                break;
              }
            }
          }
          if(tgtVolPool == null)
          {
            log.printDebug("Cannot find suitable extent pool to create volume", logLevel);
            retVal=205;
            printRetCodeExit(retVal, true);
          }

          // Get poolcop
          CIMObjectPath inPoolCop=null;
          for(int k=0;k<extPoolCopArr.size();k++)
          {
            CIMObjectPath poolCop=(CIMObjectPath)extPoolCopArr.get(k);
            poolStr=poolCop.getKey("InstanceID").getValue().getValue().toString().toString();
            if(poolStr.compareToIgnoreCase(tgtVolPool) == 0)
            {
              inPoolCop=poolCop;
              break;
            }
          }
          getDSSCS(arrayID);

          CIMArgument ca_volType = new CIMArgument("ElementType", new CIMValue(new UnsignedInt16(2), new CIMDataType(2)));
          CIMArgument ca_volSize = new CIMArgument("Size", new CIMValue(size, new CIMDataType(6)));
          CIMArgument ca_volPool = new CIMArgument("InPool", new CIMValue(inPoolCop, new CIMDataType(14)));
          inParam.clear();
          outParam.clear();
          inParam.add(ca_volType);
          inParam.add(ca_volSize);
          inParam.add(ca_volPool);

          log.printDebug("Creating volume ", logLevel);
          CIMValue cRetVal = myClient.invokeMethod(copStorageConfigService, "CreateOrModifyElementFromStoragePool", inParam, outParam);
          log.printDebug("Create volume returned: " + (Integer.parseInt(cRetVal.toString())), logLevel);
          if(Integer.parseInt(cRetVal.toString()) != 0)
          {
            retVal=Integer.parseInt(cRetVal.toString());
          }
          else
          {
            isSuccessful = true;
            retVal = 0;
          }


          // The created volume's path is read from the second output argument.
          tgtCop=(CIMObjectPath)(((CIMArgument)outParam.get(1)).getValue().getValue());
          myClient.getInstance(tgtCop);
          String tgtVol=tgtCop.getKey("DeviceID").getValue().getValue().toString().toString();
          // The ESSNI volume number is the DeviceID text from index 17, in upper case.
          String tmpTgtVol=tgtVol.substring(17,tgtVol.length()).toUpperCase();

          essniTgtStr=arrayID.concat("/").concat(tmpTgtVol);
          tmpStr=tmpStr.concat("tgtVol").concat(tgtVol).concat("tgtVol");
          niVolIDArr[0] = new NIVolumeID(vIStatESSID, tmpTgtVol);
        }


        boolean isFlashInit = false;
        // Check flash init status
        if(isSuccessful)
        {

          // Poll every 2 s until the new target has no FlashCopy initialization relationship, so
          // later FlashCopy and mapping steps do not start on a volume that is still initializing.
          if(isFlashInitSupported)
          {
            do{
                      NICopyServicesQueryResult niRes = niFCSvc.queryRelationship(niVolIDArr[0]);
                      Vector fcObjVec = (Vector)niRes.getRelationshipList();

                      if(fcObjVec.size() <= 0)
                      {
                        break;
                      }
                      NIRelationship niFCRel = (NIRelationship)fcObjVec.get(0);
                      niFCAttr = (NIFlashCopyAttribute)niFCRel.getAttributes();
                      isFlashInit=niFCAttr.isFlashInitRelation();
                      if(isFlashInit)
                        log.printDebug("Waiting for volume initialization to complete", logLevel);
                      Thread.currentThread().sleep(2000);
            }while(isFlashInit);
          }
          else
          {
              do{
                      isFlashInit=false;
                      NICopyServicesQueryResult niRes = niFCSvc.queryRelationship(niVolIDArr[0]);
                      Vector fcObjVec = (Vector)niRes.getRelationshipList();

                      if(fcObjVec.size() <= 0)
                      {
                        break;
                      }
                      NIRelationship niFCRel = (NIRelationship)fcObjVec.get(0);
                      // Without flash-init support, a relationship whose source is volume 0000 on
                      // this array is treated as initialization still running.
                      if(niFCRel.getResourcePair().getSource().toString().toString().compareToIgnoreCase(arrayID.concat("/").concat("0000")) == 0)
                      {
                          isFlashInit=true;
                          log.printDebug("Waiting for volume initialization to complete", logLevel);
                      }
                      Thread.currentThread().sleep(2000);
              }while(isFlashInit);
            }
        }

        // Only successfully created volumes get a target tag. Slots for failed or non-GM volumes
        // stay null in the ESSNI arrays and are skipped when pairs are built.
        if(isSuccessful)
        {
          volExtPoolVec.set(i,tmpStr);
          tgtVolVec.add(tgtCop);
          if(tmpStr.indexOf("GlobalMirror") != -1)
          {
            essniSrcVols[volCount]=srcVol.substring(0,srcVol.lastIndexOf('-')).concat("/").concat(srcVol.substring(srcVol.lastIndexOf('-')+1));
            essniTgtVols[volCount]=essniTgtStr;
            volCount++;
          }
        }
     }

      
      //freeze and thaw code
      retVal = freezeAndThawFC(volExtPoolVec, isSESupported);
      if(retVal == 0)
      {
        log.printDebug("freezeAndThawFC() returned "+Integer.toString(retVal), "Info");
      }
      else
       log.printDebug("freezeAndThawFC() returned "+Integer.toString(retVal), "Error"); 

      // Create a vector to check the FC status later.
      NICopyServicesQueryResult copySvcsRes = null;
      Vector relVec1=new Vector();
      Vector fcVec=new Vector();

      // Wait until no other process holds the GM locks
      boolean gmPaused = false;
      // Wait until no other process holds either GM lock before taking lockFile.
      while (lockFile.exists() || queryRelsLockFile.exists())                                                 //while lock file exists
      {
        try {
          log.printDebug("Waiting to acquire lock to pause GM and GCs", "Info");
          Thread.currentThread().sleep(1000);
        } catch (InterruptedException ie) { }
      }


      // gmCnt counts GM entries left in rcVec after pruning. If it is zero, no pause or failover
      // is done.
      int gmCnt=0;
      for(int i=0;i<rcVec.size();i++)
      {
        String tmpStr=(String)rcVec.get(i);
        if(tmpStr.indexOf("GlobalMirror") != -1)
        {
          gmCnt++;
        }
      }


      // Pause GM and Global Copy, then fail over each valid Global Mirror pair
      for(int i=0;i<allRCVec.size();i++)
      {
        String vecStr=(String)allRCVec.get(i);
            
        if(vecStr.indexOf("GlobalMirror") != -1 && vecStr.indexOf("valid") != -1 && gmCnt > 0)
        {
          //Create Lock Object to pause GM
          if (!lockFile.exists()) {
            try {
              boolean lockFileStat = true;                                            //value to test creation of file
              // createNewFile is retried with no delay until it succeeds.
              do {
                lockFileStat = lockFile.createNewFile();                                  //create db lock file
                if (lockFileStat==true) {                                             //if file created successfully
                  log.printDebug("GM Pause lock file created successfully", "Info");
                }
              } while (lockFileStat!=true);
            } catch (IOException ie) {
              log.printDebug(ie.getMessage(), "Error");
            }
          }

        String srcID=vecStr.substring(vecStr.indexOf("srcID")+5,vecStr.lastIndexOf("srcID"));
        // The remote array is the text between the srcID tag and the first '/'. The LSS is the
        // first two hex digits of the volume number.
        String remoteArrayID = vecStr.substring(vecStr.indexOf("srcID")+5,vecStr.indexOf('/'));
        NIESSID remoteESSID = new NIESSID(remoteArrayID);
        int lssNum = Integer.parseInt((Integer.valueOf(srcID.substring(srcID.indexOf('/')+1,srcID.indexOf('/')+3), 16)).toString());
        NILSSID lssID=new NILSSID(remoteESSID, lssNum);
        srcID=srcID.substring(srcID.indexOf('/')+1);

        String tgtID=vecStr.substring(vecStr.indexOf("tgtID")+5,vecStr.lastIndexOf("tgtID"));
        String fcVecStr="srcVol".concat(tgtID).concat("srcVol");
        tgtID=tgtID.substring(tgtID.indexOf('/')+1);
        NIResourceID srcResID=null;
        NIResourceID tgtResID=null;
        NIResourceIDPair resIDPair=null;
        NIPPRCEstablishExtendedDistance opt1=NIPPRCEstablishExtendedDistance.Option;
        NIPPRCEstablishFailover opt2 = NIPPRCEstablishFailover.Option;
        NIPPRCSuspendIssueSource opt4 = NIPPRCSuspendIssueSource.Option;

        if(remoteAsyncPPRCSvc != null && remotePPRCSvc != null)
        {
          // Pause GM session
          NIAsyncPPRCMaster opt3 = NIAsyncPPRCMaster.Option;
          NISessionID sessionID = new NISessionID(64, Integer.parseInt(vecStr.substring(vecStr.indexOf("Session")+7,vecStr.lastIndexOf("Session"))));
          NIAsyncPPRCResult asyncRes = remoteAsyncPPRCSvc.pauseAsyncPPRC(sessionID, lssID, new NIResourceIDPair[]{}, new NIAsyncPPRC[] {opt3});
          if(asyncRes.isSuccessful())
          {
             log.printDebug("Pause GM session returned " + asyncRes.toString().toString(), "Info");
             gmPaused = true;
          }
          else
          {
            log.printDebug("Pause Global Mirror session returned " + asyncRes.toString().toString(), "Error");
            // A failed step removes the entry and steps i back. The rest of this iteration still
            // runs with vecStr.
            allRCVec.remove(i);
            i--;
            retVal = -1;
          }

          //Pause Global Copy
          srcResID=new NIVolumeID(remoteESSID, srcID.substring(srcID.indexOf('/')+1));
          tgtResID=new NIVolumeID(vIStatESSID, tgtID.substring(tgtID.indexOf('/')+1));
          resIDPair=new NIResourceIDPair(srcResID, tgtResID);
          NICopyResult[] pprcSuspendRes=remotePPRCSvc.suspend(new NIResourceIDPair[]{resIDPair}, new NIPPRCSuspend[]{opt4});
          if(pprcSuspendRes[0].isSuccessful())
          {
            log.printDebug("Pause Global Copy returned: " + pprcSuspendRes[0].toString().toString(), "Info");
          }
          else
          {
            log.printDebug("Pause Global Copy returned: " + pprcSuspendRes[0].toString().toString(), "Error");
            allRCVec.remove(i);
            i--;
            retVal=-1;
          }
        }
        else
        {
          if(remoteAsyncPPRCSvc == null)
          {
            log.printDebug("Invalid AsyncPPRC Service Object", "Error");
            rcVec.remove(i);
            i--;
          }
          if(remotePPRCSvc == null)
          {
            log.printDebug("Invalid PPRC Service Object", "Error");
            rcVec.remove(i);
            i--;
          }
          retVal=-1;
        }


       // Fail over in the reverse direction, from the local target to the remote source, with the
       // extended-distance and failover options. On success the local target is queued in fcVec as
       // an FC source for validateGMFC.
       if(pprcSvc != null && src_stg_found)
       {
              srcResID=new NIVolumeID(vIStatESSID, tgtID.substring(tgtID.indexOf('/')+1));
              tgtResID=new NIVolumeID(remoteESSID, srcID);
              resIDPair=new NIResourceIDPair(srcResID, tgtResID);
              NICopyResult[] copyRes=pprcSvc.establish(new NIResourceIDPair[] {resIDPair}, new NIPPRCEstablish[]{opt1,opt2});
              if(copyRes[0].isSuccessful())
              {
                log.printDebug("FailoverPPRC returned : " + copyRes[0], "Info");
                fcVec.add(fcVecStr);
              }
              else
              {
                log.printDebug("FailoverPPRC returned : " + copyRes[0], "Error");
                allRCVec.remove(i);
                i--;
                retVal=-1;
              }
        }
      else
      {
          log.printDebug("Invalid PPRC Service Object", "Error");
          allRCVec.remove(i);
          i--;
          retVal=-1;
      }

       }
     }



     //validate GMFC code
     if(niFCSvc != null && fcVec.size() > 0)
     {
          objUse=true;
          // inUse is static, so it is visible to other instances while validateGMFC runs.
          inUse=objUse;
          log.printDebug("Acquiring lock for validateGMFC()...", logLevel);

          retVal=validateGMFC(niFCSvc, fcVec);

          if(retVal!=0)
          {
              log.printDebug("validateGMFC() returned "+Integer.toString(retVal), "Error");
              log.printDebug("Releasing lock on validateGMFC()...", logLevel);
              objUse=false;
              inUse=objUse;
          }
          else
          {
              log.printDebug("validateGMFC() returned "+Integer.toString(retVal), "Info");
              log.printDebug("Releasing lock on validateGMFC()...", logLevel);
              objUse=false;
              inUse=objUse;
          }
      }
      if(niFCSvc == null)
      {
        log.printDebug("Invalid FC object on local DS8000", "Error");
        retVal=-1;
      }



      // Create Flash Copy
      NIResourceIDPair[] resrcIDPairArr=new NIResourceIDPair[essniSrcVols.length];
      for(int i=0;i<essniSrcVols.length;i++)
      {
        if(essniSrcVols[i] != null && essniTgtVols[i] != null)
        {
          String srcStr=essniSrcVols[i];
          String tgtStr=essniTgtVols[i];
          NIResourceID srcResID=new NIVolumeID(vIStatESSID, srcStr.substring(srcStr.indexOf('/')+1));
          NIResourceID tgtResID=new NIVolumeID(vIStatESSID, tgtStr.substring(tgtStr.indexOf('/')+1));
          resrcIDPairArr[i]=new NIResourceIDPair(srcResID, tgtResID);
        }
      }

      if(essniSrcVols.length > 0 && essniTgtVols.length > 0)
      {
        log.printDebug("Creating Replicas", "Info");
        NIFlashCopyEstablishNoBackgroundCopy noCpOption = NIFlashCopyEstablishNoBackgroundCopy.Option;
        NICopyResult[] fcRes = null;

        // SE targets need PermitSETarget, and FailSETgtOutOfSpace fails the FlashCopy if the SE
        // target runs out of space. The copy is made with no background copy.
        if(isSESupported)
        {
            NIFlashCopyEstablishPermitSETarget permitSEOption =
                        NIFlashCopyEstablishPermitSETarget.Option;
            NIFlashCopyEstablishFailSETgtOutOfSpace seFailOption =
                        NIFlashCopyEstablishFailSETgtOutOfSpace.Option;
           fcRes = niFCSvc.establish(resrcIDPairArr, new NIFlashCopyEstablish[] {noCpOption,permitSEOption,seFailOption});
        }
        else
           fcRes = niFCSvc.establish(resrcIDPairArr, new NIFlashCopyEstablish[] {noCpOption});

        int errCount=0;
        for(int i=0;i<fcRes.length;i++)
        {
          if(!fcRes[i].isSuccessful())
          {
            log.printDebug("Create Replica returned " + Integer.toString(fcRes[i].getCode()) , "Error");
            log.printDebug("Additional Information: "+ fcRes[i].toString() , "Error");
            errCount++;
          }
        }
        // Success here sets retVal to 0, whatever earlier steps returned.
        if(errCount > 0)
        {
          retVal=-1;
        }
        else
        {
          log.printDebug("Create Replicas succeeded", "Info");
          retVal=0;
        }
      }
      NIESSID remoteESSID=null;
      // Fail back each valid GM pair from remote to local. Entries that are not valid GM are
      // removed, so allRCVec ends with only the pairs to query for first pass.
      for(int j=0;j<allRCVec.size();j++)
      {
        String tmpStr1=(String)allRCVec.get(j);
        if(tmpStr1.indexOf("GlobalMirror") != -1 && tmpStr1.indexOf("valid") != -1&& gmCnt > 0)
        {
          String srcID=tmpStr1.substring(tmpStr1.indexOf("srcID")+5,tmpStr1.lastIndexOf("srcID"));
          String tgtID=tmpStr1.substring(tmpStr1.indexOf("tgtID")+5,tmpStr1.lastIndexOf("tgtID"));
          remoteESSID=new NIESSID(srcID.substring(0, srcID.indexOf('/')));
          NIResourceID srcResID=new NIVolumeID(remoteESSID, srcID.substring(srcID.indexOf('/')+1));
          NIResourceID tgtResID=new NIVolumeID(vIStatESSID, tgtID.substring(tgtID.indexOf('/')+1));
          NIResourceIDPair resIDPair=new NIResourceIDPair(srcResID, tgtResID);
          NIPPRCEstablishFailback pprcFBOption = NIPPRCEstablishFailback.Option;
          NIPPRCEstablishExtendedDistance xdOption = NIPPRCEstablishExtendedDistance.Option;
          NICopyResult[] copyRes=remotePPRCSvc.establish(new NIResourceIDPair[] {resIDPair}, new NIPPRCEstablish[]{xdOption,pprcFBOption});
          if(copyRes[0].isSuccessful())
          {
            log.printDebug("FailbackPPRC returned : " + copyRes[0].getCode(), "Info");
            log.printDebug("Additional information: " + copyRes[0], "Info");
          }
          else
          {
            log.printDebug("FailbackPPRC returned : " + copyRes[0], "Error");
            log.printDebug("FailbackPPRC failed", "Error");
            retVal=-1;
          }
        }
        else
        {
          allRCVec.remove(j);
          j--;
        }
      }

      relVec1=new Vector();
      resrcIDPairArr=new NIResourceIDPair[allRCVec.size()];

      for(int i=0;i<allRCVec.size();i++)
      {
        String tmpStr1=(String)allRCVec.get(i);
        String srcID=tmpStr1.substring(tmpStr1.indexOf("srcID")+5,tmpStr1.lastIndexOf("srcID"));
        String tgtID=tmpStr1.substring(tmpStr1.indexOf("tgtID")+5,tmpStr1.lastIndexOf("tgtID"));
        remoteESSID=new NIESSID(srcID.substring(0, srcID.indexOf('/')));
        NIResourceID srcResID=new NIVolumeID(remoteESSID, srcID.substring(srcID.indexOf('/')+1));
        NIResourceID tgtResID=new NIVolumeID(vIStatESSID, tgtID.substring(tgtID.indexOf('/')+1));
        resrcIDPairArr[i]=new NIResourceIDPair(srcResID, tgtResID);
      }

      if(fcVec.size() > 0)
      {
        //Check for first pass completion
        boolean firstPassComplete=true;

        // Poll every 2 s until no relationship reports firstPassState 0. If a query fails, the
        // previous list is checked again. The sleep runs once more even after completion.
        while(true)
        {
          copySvcsRes = remotePPRCSvc.queryRelationship(resrcIDPairArr);
          if(copySvcsRes.isSuccessful())
          {
            log.printDebug("Query for FirstPass completion returned : " + copySvcsRes.getCode(), "Info");
            relVec1 = copySvcsRes.getRelationshipList();
          }
          else
          {
            log.printDebug("Query for FirstPass completion returned : " + copySvcsRes.getCode(), "Error");
            retVal=-1;
          }

          firstPassComplete=true;
          for(int j=0; j<relVec1.size(); j++)
          {
            NIRelationship rel=(NIRelationship)relVec1.get(j);
            NIPPRCAttribute pprcAttr = (NIPPRCAttribute)rel.getAttributes();
            int firstPassState=pprcAttr.getFirstPassState();
            log.printDebug("FirstPass Status for "+rel.getResourcePair().getSource().toString().toString()+"<===>"+Integer.toString(firstPassState), "Info");
            if(firstPassState == 0)
            {
              firstPassComplete=false;
              break;
            }
          }
          log.printDebug("Waiting for FirstPass to complete", "Info");
          Thread.currentThread().sleep(2000);
          if(firstPassComplete)
          {
            break;
          }
        }
        if(firstPassComplete)
        {
          // All FirstPass of all relationships complete, resume GM
          log.printDebug("All relationships' FirstPass complete", "Info");

          boolean gmResumed=false;
          for(int i=0;i<relVec1.size();i++)
          {
            NIRelationship tmpRel=(NIRelationship)relVec1.get(i);
            NIESSID srcESSID=tmpRel.getResourcePair().getSource().getESS();
            String srcID=tmpRel.getResourcePair().getSource().toString().toString();
            // Resume is issued once per relationship, so a session shared by several pairs is
            // resumed more than once.
            int sessionNum = getSessionNum(tmpRel, srcESSID);

            NIAsyncPPRCMaster opt3 = NIAsyncPPRCMaster.Option;
            NISessionID sessionID = new NISessionID(64, sessionNum);
            int lssNum = Integer.parseInt((Integer.valueOf(srcID.substring(srcID.indexOf('/')+1,srcID.indexOf('/')+3), 16)).toString());
            NILSSID lssID=new NILSSID(srcESSID, lssNum);
            NIAsyncPPRCResult asyncRes = remoteAsyncPPRCSvc.resumeAsyncPPRC(sessionID, lssID, new NIResourceIDPair[]{}, new NIAsyncPPRC[] {opt3});
            if(asyncRes.isSuccessful())
            {
              log.printDebug("Resume GM session returned " + asyncRes.toString().toString(), "Info");
              gmResumed=true;
            }
            else
            {
              log.printDebug("Resume Global Mirror session returned " + asyncRes.toString().toString(), "Error");
              retVal = -1;
            }
          }

          //Erase GM pause Lock
          if (lockFile.exists()) {
            if (lockFile.delete()) {
              log.printDebug("Lock file deleted successfully", "Info");
            }
            else {
              log.printDebug("Lock file deletion unsuccessful, please delete lock.d in current dir manually", "Error");
            }
          }

        }
      }

      // The remote connection is not needed after the Global Mirror resume.
      remoteNISvcs.disconnect();

      //Assign vols to groups
      Vector mapVec=new Vector();
      // For each remaining volume, find its new target by the last 4 characters of the volume
      // number. Then, for each WWPN in its group, find that WWPN's volume group in cleanupVec.
      // Each match gives one "grp/tgtVol/volGrp" entry.
      for(int i=0;i<check_vec.size();i++)
      {
        String tmpStr1=(String)check_vec.get(i);
        String groupStr=tmpStr1.substring(0,tmpStr1.indexOf(':'));
        String tmpStr11=arrayID.concat("-").concat(tmpStr1.substring(tmpStr1.indexOf(':')+1+arrayID.length()+7,tmpStr1.indexOf(':')+1+arrayID.length()+7+4));
        for(int j=0;j<volExtPoolVec.size();j++)
        {
          String tmpStr2=(String)volExtPoolVec.get(j);
          String tmpStr22=tmpStr2.substring(tmpStr2.indexOf("srcVol")+6,tmpStr2.lastIndexOf("srcVol"));
          tmpStr22=arrayID.concat("-").concat(tmpStr22.substring(tmpStr22.length()-4));
          String tgtVolStr=tmpStr2.substring(tmpStr2.indexOf("tgtVol")+6,tmpStr2.lastIndexOf("tgtVol"));
          if(tmpStr11.compareToIgnoreCase(tmpStr22) == 0)
          {
            for(int k=0;k<groupWWPNMatch.size();k++)
            {
              String tmpStr3=(String)groupWWPNMatch.get(k);
              if(tmpStr1.substring(0,tmpStr1.indexOf(':')).compareToIgnoreCase(tmpStr3.substring(0,tmpStr3.indexOf(':'))) == 0)
              {
                for(int l=0;l<cleanupVec.size();l++)
                {
                  String tmpStr4=(String)cleanupVec.get(l);
                  String tmpStr44=tmpStr4.substring(tmpStr4.indexOf("WWPN")+4,tmpStr4.lastIndexOf("WWPN"));
                  if(tmpStr44.compareToIgnoreCase(tmpStr3.substring(tmpStr3.indexOf(':')+1)) == 0)
                  {
                    String volGrpStr=tmpStr4.substring(tmpStr4.indexOf("volGrp")+6,tmpStr4.lastIndexOf("volGrp"));
                    String fullStr="grp".concat(groupStr).concat("grp");

                    fullStr=fullStr.concat("tgtVol").concat(tgtVolStr).concat("tgtVol");
                    fullStr=fullStr.concat("volGrp").concat(volGrpStr).concat("volGrp");
                    mapVec.add(fullStr);

                  }
                }
              }
            }
          }
        }
      }

      // Do assignVolume here
      int volCnt=0;

      String[] volArr=new String[1];
      String[] volGrpArr=null;

      NIEventService niEventSvc=niSvcs.getEventService();

      Vector assignRetVec=new Vector();

      int volumeCnt=0;
      int grpCnt=0;
      Vector tmpGrpVec=new Vector();
      // mapVec must be non-empty: get(0) on an empty vector throws and ends in the generic handler
      // with 203. Each pass assigns one target volume to all its volume groups in one
      // assignVolumes call. retVal holds the result of the last call.
      while(true)
      {
        String tmpStr1=(String)mapVec.get(grpCnt);
        String volStr1=tmpStr1.substring(tmpStr1.indexOf("tgtVol")+6,tmpStr1.lastIndexOf("tgtVol"));
        volArr[0]=volStr1;
        for(int j=1;j<mapVec.size();j++)
        {
          String tmpStr2=(String)mapVec.get(j);
          String volStr2=tmpStr2.substring(tmpStr2.indexOf("tgtVol")+6,tmpStr2.lastIndexOf("tgtVol"));
          String volGrpStr=tmpStr2.substring(tmpStr2.indexOf("volGrp")+6,tmpStr2.lastIndexOf("volGrp"));
          if(volStr1.compareToIgnoreCase(volStr2) == 0)
          {
            volGrpStr=volGrpStr.substring(volGrpStr.indexOf(':')+1);
            tmpGrpVec.add(volGrpStr);
            mapVec.remove(j);
            j--;
          }
        }
        tmpStr1=tmpStr1.substring(tmpStr1.indexOf("volGrp")+6,tmpStr1.lastIndexOf("volGrp"));
        tmpStr1=tmpStr1.substring(tmpStr1.indexOf(':')+1);
        tmpGrpVec.add(tmpStr1);

        volGrpArr=new String[tmpGrpVec.size()];

        for(int k=0;k<tmpGrpVec.size();k++)
        {
          log.printDebug("Adding volume ".concat(volStr1).concat(" to ").concat((String)tmpGrpVec.get(k)), "Info");
          volGrpArr[k]=(String)tmpGrpVec.get(k);
        }
        mapVec.remove(grpCnt);
        tmpGrpVec.clear();
        retVal=assignVolumes(volGrpArr, niLogicalConfigService, volArr, assignRetVec, niEventSvc);
        if(mapVec.size() <=0)
        {
          break;
        }
      }

        // Collect the volumes in the volume group of each requested host port
        Vector niWWPNVolGrpVec=new Vector();

        // For each requested WWPN, list the volumes in its host port's volume group. The WWPN is
        // compared as upper-case hex without leading zeros.
        NIConfigQueryResult cfgRes = niHostSvcs.getSCSIHostPorts(vIStatESSID);
        List myVec=cfgRes.getResourceList();
        for(int i=0;i<myVec.size();i++)
        {
          NISCSIHostPort scsiPort = (NISCSIHostPort)myVec.get(i);
          for(int k=0;k<holdVec.size();k++)
          {
            String str1 = (String)holdVec.get(k);
            str1=str1.substring(str1.indexOf("WWPN")+4,str1.lastIndexOf("WWPN"));
            if(Long.toHexString(scsiPort.getWWPN()).toUpperCase().compareToIgnoreCase(str1) == 0)
            {
              String vecStr1="WWPN".concat(Long.toHexString(scsiPort.getWWPN()).toUpperCase()).concat("WWPN");

              NIVolumeGroupID volGrpId = scsiPort.getVolumeGroup();
              NIConfigQueryResult volGrpRes = niLogicalConfigService.getVolumeGroups(new NIVolumeGroupID[] { volGrpId });
              List volGrpList = volGrpRes.getResourceList();
              NIVolumeGroup volGrp = (NIVolumeGroup)volGrpList.get(0);
              NIVolumeGroupVolumeList volGrpVolList = volGrp.getVolumeGroupList();
              Vector volList = volGrpVolList.getVolumesInVolumeGroup();
              for(int j=0;j<volList.size();j++)
              {
                String vecStr2 = volList.get(j).toString().toUpperCase();
                vecStr2=vecStr2.substring(0,vecStr2.indexOf('/')).concat("-").concat(vecStr2.substring(vecStr2.indexOf('/')+1));
                vecStr2="tgtVol".concat(vecStr2).concat("tgtVol");
                vecStr2=vecStr1.concat(vecStr2);
                niWWPNVolGrpVec.add(vecStr2);
              }
            }
          }
         }
         // The local connection is closed here. The rest of the method only reads data already
         // collected.
         niSvcs.disconnect();
         Vector assignVec=new Vector();
        for(int i=0;i<volExtPoolVec.size();i++)
        {
          String tmpStr=(String)volExtPoolVec.get(i);
          String tgtVolStr1=tmpStr.substring(tmpStr.indexOf("tgtVol")+6,tmpStr.lastIndexOf("tgtVol"));
          for(int j=0;j<niWWPNVolGrpVec.size();j++)
          {
            String tgtVolStr2=(String)niWWPNVolGrpVec.get(j);
            String wwpnStr=tgtVolStr2.substring(tgtVolStr2.indexOf("WWPN")+4,tgtVolStr2.lastIndexOf("WWPN"));
            tgtVolStr2=tgtVolStr2.substring(tgtVolStr2.indexOf("tgtVol")+6,tgtVolStr2.lastIndexOf("tgtVol"));
            if(tgtVolStr1.compareToIgnoreCase(tgtVolStr2) == 0)
            {
              String lunNum=null;
              // assignRetVec must have an entry for every matched target. Otherwise lunNum stays
              // null and concat throws.
              for(int k=0;k<assignRetVec.size();k++)
              {
                String tmpTgt=(String)assignRetVec.get(k);
                if(tmpTgt.substring(tmpTgt.indexOf("tgtVol")+6,tmpTgt.lastIndexOf("tgtVol")).compareToIgnoreCase(tgtVolStr2) == 0)
                {
                  lunNum=tmpTgt.substring(tmpTgt.indexOf("lunNum")+6,tmpTgt.lastIndexOf("lunNum"));
                  break;
                }
              }
              tgtVolStr2=tgtVolStr2.substring(tgtVolStr2.indexOf('-')+1,tgtVolStr2.lastIndexOf('-')).concat(tgtVolStr2.substring(tgtVolStr2.lastIndexOf('-')+1));
              wwpnStr="WWPN".concat(wwpnStr).concat("WWPN");
              lunNum="lunNum".concat(lunNum).concat("lunNum");
              String tmpStr11="srcVol".concat(tmpStr.substring(tmpStr.indexOf("srcVol")+6,tmpStr.lastIndexOf("srcVol"))).concat("srcVol").concat(wwpnStr).concat(lunNum);
              tmpStr11=tmpStr11.concat("tgtVol").concat(tgtVolStr1).concat("tgtVol");
              assignVec.add(tmpStr11);
            }
          }
        }
        // Remove exact duplicate holdVec entries, so each WWPN gets its GroupID once.
        for(int i=0;i<holdVec.size();i++)
        {
          String tmpStr11=(String)holdVec.get(i);
          for(int j=i+1;j<holdVec.size();j++)
          {
            String tmpStr2=(String)holdVec.get(j);
            if(tmpStr11.compareToIgnoreCase(tmpStr2) == 0)
            {
              holdVec.remove(j);
              j--;
            }
          }
        }
        for(int i=0;i<assignVec.size();i++)
        {
          String tmpStr11=(String)assignVec.get(i);
          String wwpnStr1=tmpStr11.substring(tmpStr11.indexOf("WWPN")+4,tmpStr11.lastIndexOf("WWPN"));
          for(int j=0;j<holdVec.size();j++)
          {
            String tmpStr2=(String)holdVec.get(j);
            String wwpnStr2=tmpStr2.substring(tmpStr2.indexOf("WWPN")+4,tmpStr2.lastIndexOf("WWPN"));
            // Matching is by containment, so every holdVec WWPN found inside wwpnStr1 appends its
            // GroupID.
            if(wwpnStr1.indexOf(wwpnStr2) != -1)
            {
              tmpStr11=tmpStr11.concat("GroupID").concat(tmpStr2.substring(tmpStr2.indexOf("GroupID")+7,tmpStr2.lastIndexOf("GroupID"))).concat("GroupID");
              assignVec.set(i,tmpStr11);
            }
          }
        }

        rootEle = dom.createElement("Response");
        dom.appendChild(rootEle);

        Element initGrpLst=dom.createElement("InitiatorGroupList");
        rootEle.appendChild(initGrpLst);
        printToFile();

        //Print output XML
        for(int i=0;i<holdVec.size();i++)
        {
          String tmpStr=(String)holdVec.get(i);
          Element initGrp=dom.createElement("InitiatorGroup");
          initGrp.setAttribute("id",tmpStr.substring(tmpStr.indexOf("GroupID")+7,tmpStr.lastIndexOf("GroupID")));
          initGrpLst.appendChild(initGrp);
          printToFile();

          Element init=dom.createElement("Initiator");
          init.setAttribute("id",tmpStr.substring(tmpStr.indexOf("WWPN")+4,tmpStr.lastIndexOf("WWPN")));
          init.setAttribute("type","FC");
          initGrp.appendChild(init);
          printToFile();

          for(int j=i+1;j<holdVec.size();j++)
          {
            String tmpStr1=(String)holdVec.get(j);
            if(tmpStr.substring(tmpStr.indexOf("GroupID")+7,tmpStr.lastIndexOf("GroupID")).compareToIgnoreCase(tmpStr1.substring(tmpStr1.indexOf("GroupID")+7,tmpStr1.lastIndexOf("GroupID"))) == 0)
            {
              holdVec.remove(j);
              j--;
              Element init1=dom.createElement("Initiator");
              init1.setAttribute("id",tmpStr1.substring(tmpStr1.indexOf("WWPN")+4,tmpStr1.lastIndexOf("WWPN")));
              init1.setAttribute("type","FC");
              initGrp.appendChild(init1);
              printToFile();
            }
          }
        }

        // run through assignVec to remove duplicate entries
        int iterCnt1=0;
        int iterCnt2=1;
        // Remove later entries with the same GroupID and source volume. With fewer than two
        // entries the loop does not run.
        while(iterCnt1 < (assignVec.size()-1))
        {
          String tmpStr=(String)assignVec.get(iterCnt1);
          String tmpStr11=(String)assignVec.get(iterCnt2);

          if((tmpStr.substring(tmpStr.indexOf("GroupID")+7,tmpStr.lastIndexOf("GroupID")).compareToIgnoreCase(tmpStr11.substring(tmpStr11.indexOf("GroupID")+7,tmpStr11.lastIndexOf("GroupID"))) == 0) && (tmpStr.substring(tmpStr.indexOf("srcVol")+6,tmpStr.lastIndexOf("srcVol")).compareToIgnoreCase(tmpStr11.substring(tmpStr11.indexOf("srcVol")+6,tmpStr11.lastIndexOf("srcVol"))) == 0))
          {
            assignVec.remove(tmpStr11);
            iterCnt2--;
          }
          if(iterCnt2 >= (assignVec.size()-1))
          {
            iterCnt1++;
            iterCnt2=iterCnt1+1;
          }
          else
          {
            iterCnt2++;
          }
        }


        Element rplLunList=dom.createElement("ReplicaLunList");
        rootEle.appendChild(rplLunList);
        printToFile();
        for(int i=0;i<assignVec.size();i++)
        {
          String tmpStr11=(String)assignVec.get(i);
          Element rplLun=dom.createElement("ReplicaLun");
          rplLun.setAttribute("key",tmpStr11.substring(tmpStr11.indexOf("srcVol")+6,tmpStr11.lastIndexOf("srcVol")).toUpperCase());
          rplLunList.appendChild(rplLun);
          printToFile();
          Element numEle=dom.createElement("Number");
          numEle.setAttribute("initiatorGroupId",tmpStr11.substring(tmpStr11.indexOf("GroupID")+7,tmpStr11.lastIndexOf("GroupID")));
          String lunNum=tmpStr11.substring(tmpStr11.indexOf("lunNum")+6,tmpStr11.lastIndexOf("lunNum"));
          Text numTxt = dom.createTextNode(lunNum);
          numEle.appendChild(numTxt);
          rplLun.appendChild(numEle);
          printToFile();

          // An entry with the same source volume but a different GroupID adds another Number under
          // the same ReplicaLun, then is removed. Under DOM rules, appending rplLun again moves it
          // to the end of the list rather than duplicating it. The LUN text comes from tmpStr11,
          // not tmpStr2.
          for(int j=i+1;j<assignVec.size();j++)
          {
            String tmpStr2=(String)assignVec.get(j);
            if((tmpStr11.substring(tmpStr11.indexOf("GroupID")+7,tmpStr11.lastIndexOf("GroupID")).compareToIgnoreCase(tmpStr2.substring(tmpStr2.indexOf("GroupID")+7,tmpStr2.lastIndexOf("GroupID"))) != 0) && (tmpStr11.substring(tmpStr11.indexOf("srcVol")+6,tmpStr11.lastIndexOf("srcVol")).compareToIgnoreCase(tmpStr2.substring(tmpStr2.indexOf("srcVol")+6,tmpStr2.lastIndexOf("srcVol"))) == 0))
            {
              rplLunList.appendChild(rplLun);
              printToFile();
              numEle=dom.createElement("Number");
              numEle.setAttribute("initiatorGroupId",tmpStr2.substring(tmpStr2.indexOf("GroupID")+7,tmpStr2.lastIndexOf("GroupID")));
              lunNum=tmpStr11.substring(tmpStr11.indexOf("lunNum")+6,tmpStr11.lastIndexOf("lunNum"));
              numTxt = dom.createTextNode(lunNum);
              numEle.appendChild(numTxt);
              rplLun.appendChild(numEle);
              printToFile();
              assignVec.remove(j);
              j--;
            }
          }
        }
      }
      catch(CIMException ce)
      {
          remoteNISvcs.disconnect();
          niSvcs.disconnect();
          myClient.close();
          ce.printStackTrace();

          //Erase Lock Object
        if (lockFile.exists()) {
          if (lockFile.delete()) {
            log.printDebug("Lock file deleted successfully", "Info");
          }
          else {
            log.printDebug("Lock file deletion unsuccessful, please delete lock.d in current dir manually", "Error");
          }
        }

        if (volNumLock.exists()) {
          if (volNumLock.delete()) {
            log.printDebug("Lock file deleted successfully", "Info");
          }
          else {
            log.printDebug("Lock file deletion unsuccessful, please delete nxtVol.d in current dir manually", "Error");
          }
        }

          if(ce.getID().indexOf("CIM_ERR_FAILED") !=  -1 || ce.getID().indexOf("CIM_ERR_NOT_FOUND") != -1)
          {
            log.printDebug("The CIMOM may not be functioning correctly.", "Error");
            retVal = 204;
          }
          log.printDebug("testFailover::createDSFC(): " + ce.getID(), "Error");
      }
      catch(srmException se)
      {
        log.printDebug(se.getLocalizedMessage(), "Error");
        niSvcs.disconnect();
        myClient.close();
        remoteNISvcs.disconnect();
        retVal = -1;
      }
      catch(Exception e)
      {
        niSvcs.disconnect();
        remoteNISvcs.disconnect();
        myClient.close();
        e.printStackTrace();
          log.printDebug("testFailover::createDSFC(): ", "Error");
        retVal=203;
        log.printDebug("testFailover::createDSFC(): " + Integer.toString(retVal), "Error");
      }

    // No Response has been built yet if the run failed before the output stage.
    if(rootEle == null)
    {
      rootEle = dom.createElement("Response");
      dom.appendChild(rootEle);
    }


    Element retCode = dom.createElement("ReturnCode");
    // A non-zero reasonVal from input validation overrides the result of the later steps.
    if(reasonVal != 0)
      retVal=reasonVal;
    Text retTxt = dom.createTextNode(Integer.toString(retVal));
    retCode.appendChild(retTxt);
    rootEle.appendChild(retCode);
    printToFile();

    if((logLevel.compareToIgnoreCase("trivia") == 0) || (logLevel.compareToIgnoreCase("verbose") == 0))
      log.printDebug("End testFailover::createDSFC()", logLevel);
}
}
