/*
 * Runs a test failover, or its cleanup, on a storage array from one command line. main parses
 * initiator groups, WWPNs and volume entries from the arguments. The constructor connects to the
 * local and remote ESSNI servers and a CIM server and, for Start, records every PPRC relationship
 * as a string of marker pairs. createDSFC then makes and maps replica volumes around a Global
 * Mirror failover and failback, or deleteDSFC removes them. State is shared through static fields
 * such as dom, log, myClient, arrayID and exceptionValue, and lock files in the working directory
 * keep concurrent runs from overlapping.
 */
import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.NIServicesInfo;
import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.resource.NIResourceFactory;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.resource.NIStorageServer;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupSCSI;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupSCSIMap;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupVolumeList;
import com.ibm.storage.ess.ni.application.results.NIAsyncPPRCResult;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.application.results.NICopyServicesQueryResult;
import com.ibm.storage.ess.ni.application.results.NIExtentAvailabilityResult;
import com.ibm.storage.ess.ni.application.results.NIFlashCopyAttribute;
import com.ibm.storage.ess.ni.application.results.NIPPRCAttribute;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.application.results.NIXDCSessionStatus;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.ca.sestg.NISefcStorage;
import com.ibm.storage.ess.ni.ca.sestg.NISefcStorageAdvisor;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NIQueryFailureCAException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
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
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishAllowPPRCPrimary;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishFailSETgtOutOfSpace;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishFastReverseRestore;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishFreezeConsistency;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishInhibitTargetWrites;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishNoBackgroundCopy;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishPermitSETarget;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishPersistent;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishRecordChanges;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdraw;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdrawCommit;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdrawRevert;
import com.ibm.storage.ess.ni.option.NIPPRCEstablish;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishExtendedDistance;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishFailback;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishFailover;
import com.ibm.storage.ess.ni.option.NIPPRCSuspend;
import com.ibm.storage.ess.ni.option.NIPPRCSuspendIssueSource;
import com.ibm.storage.ess.ni.option.NIXDCQuerySession;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock512;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeFixedBlockBase;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.services.NIAsyncPPRCService;
import com.ibm.storage.ess.ni.services.NIEventService;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;
import com.ibm.storage.ess.ni.services.NIHostConfigurationService;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.services.NIPPRCService;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.sblim.wbem.cim.CIMArgument;
import org.sblim.wbem.cim.CIMDataType;
import org.sblim.wbem.cim.CIMException;
import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMNameSpace;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.cim.CIMValue;
import org.sblim.wbem.cim.UnsignedInt16;
import org.sblim.wbem.cim.UnsignedInt64;
import org.sblim.wbem.client.CIMClient;
import org.sblim.wbem.client.PasswordCredential;
import org.sblim.wbem.client.UserPrincipal;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;



/**
 * The class is both the entry point and the worker. main builds one instance, whose constructor
 * opens every connection, then calls createDSFC or deleteDSFC. Several paths end the process with
 * System.exit instead of returning to main.
 */
public class testFailover
{
   
	////////////// Instance Variables ///////////////////////////
	private CIMObjectPath copStorageConfigService = null; 
   
	/**
	 * Namespace given to the storage configuration service path that getDSSCS builds.
	 */
	private String DEFAULT_NAMESPACE = "root/ibm";
	
	private String DS_PROVIDER_NAME = "DS Open API CIM Server";
	   
	private String ESS_PROVIDER_NAME = "ESS CIM Agent";
   
	private String SVC_PROVIDER_NAME = "SVC CIM Agent";
   
	private String SVC_PEG_PROVIDER_NAME = "IBM System Storage SAN Volume Controller CIMOM";
   
	////////////// Instance Variables End////////////////////////
   
	private String array = null;
   
	// Requested action: Start or Stop
	private String action = null;
	/**
	 * Connection to the local ESSNI server. It is connected for both actions, and most error
	 * handlers disconnect it.
	 */
	public NIServices niSvcs = null;

	public NILogicalConfigurationService niLogicalConfigService = null;
 
	// NI Services for flash copy
	public NIFlashCopyService niFCSvc = null;
   
	public NIFlashCopyAttribute niFCAttr = null;
   
	public NIESSID arrayESSID = null;
   
	// Remote IP address of the Remote ESSNI
	public static String remoteESS = null;
   
	// PPRC service of the local ESSNI
	public NIPPRCService pprcSvc = null;

	/**
	 * Async PPRC service used to pause and resume Global Mirror sessions and by getSessionNum. It
	 * starts as the remote server's service, but the constructor switches it to the local server's
	 * when an input volume is the source of a Global Mirror pair.
	 */
	public NIAsyncPPRCService remoteAsyncPPRCSvc = null;
   
	// Remote NI service objects
	public NIServices remoteNISvcs = null;
	/**
	 * PPRC service of the remote server, used to suspend Global Copy, fail back and poll
	 * first-pass state.
	 */
	public NIPPRCService remotePPRCSvc = null;

	/**
	 * CIM client opened at the end of the constructor; main closes it when the worker method
	 * returns.
	 */
	public static CIMClient myClient = null;
   
	/**
	 * objUse and inUse are set together around the validateGMFC call. validateGMFC waits only
	 * while inUse is true and this object's objUse is false, so the caller that set both passes
	 * straight through.
	 */
	public boolean objUse = false;
	public static boolean inUse = false;

	/**
	 * Used once, to read the LIC version of the first storage server.
	 */
	public static NIPhysicalConfigurationService niPhysicalConfigService = null;
   
	// Whether flash initialization is supported
	public static boolean isFlashInitSupported = false;
   
	// Host configuration service
	NIHostConfigurationService niHostSvcs = null;
   
	/**
	 * Exit code from argument checks and the constructor: 2 for CIM or port problems, 3 for bad
	 * ESSNI credentials, 4 for a bad array ID, 203 for other errors, or a nonzero connect()
	 * result. main ends the run with it when it is not 0.
	 */
	public static int exceptionValue = 0;
   
	/**
	 * Written by the volume check in createDSFC. The value left by the last relationship checked
	 * there decides whether the local failover establish runs for every Global Mirror pair.
	 */
	public boolean src_stg_found = false;
   
	// Default value is set to true.
	public boolean isSESupported = true;

	/* Lock file guarding the relationship query:
	 *  If not exists then create the file (retrying while creation fails)
	 *  and query the relationships. When done delete the file
	 */
	public File queryRelsLockFile = new File("queryRelsLock.d");
   
	/* While this lock file exists, the relationship query waits
	 * and sleeps until the file is deleted
	 */
	public File lockFile = new File("resumeGMTFOLock.d");

	public static String modName = "testFailover";
	/**
	 * Path of the XML reply; printToFile rewrites the whole file on every call.
	 */
	public static String outFile;
	public static logger log;

	/**
	 * Single XML document for the reply. It is created at the end of the constructor, so nothing
	 * may use it before construction finishes.
	 */
	public static Document dom = null;
	/**
	 * Both addresses are cut out of args[0]; cimAddr later gains an https prefix.
	 */
	public static String essniAddr;
	public static String cimAddr;

	/**
	 * When this is trivia or verbose, methods log their entry and exit.
	 */
	public static String logLevel;
   
	/**
	 * The 16 characters after the first colon of the first volume argument. Every local volume ID
	 * and the service path in getDSSCS are built from it.
	 */
	private static String arrayID = null;
   
   
	/**
	 * Argument layout: args[0] server addresses, args[1] and args[2] user and password for every
	 * server, args[3] output file, args[4] Start or Stop, args[5] log level, args[6] number of
	 * initiator groups, then for each group a count followed by that many "group:WWPN" entries,
	 * and last the volume entries, each "group:" followed by the 16-character array ID and the
	 * volume text.
	 */
	public static void main(String[] args)
	{

		// Need to check for exceptions here
		// Right now we will assume that we have the correct arguments

		outFile = args[3];
		// logLevel must be set before the constructor runs, because its first line reads it.
		logLevel = args[5];
      
		log = new logger(modName);
		String infoStr = "SRA Version 1.11.10119";
		log.printDebug(infoStr,"Info");
      
		// groupWWPNMatch pairs each group name with its WWPN without colons, such as
		// "g1:10000005". rcVec and allRCVec are filled by the constructor. in_vec keeps every
		// volume entry, while check_vec is the copy that createDSFC prunes.
		Vector groupWWPNMatch = new Vector();
		Vector rcVec = new Vector();
		Vector in_vec = new Vector();
		Vector check_vec = new Vector();
		Vector wwpn_list = new Vector();
		Vector allRCVec = new Vector();
      
		// args[6] holds the group count, args[7] the first group's entry count and args[8] its
		// first entry. tmpCnt walks forward through the entries.
		int startCnt = 6;
		int tmpCnt = startCnt + 2;
		int newLimit = 0;
      
		for (int i=0; i < Integer.parseInt(args[startCnt]); i++)
		{
         
			if (i > 0)
			{
				// For later groups the count sits just before tmpCnt, because tmpCnt was stepped
				// over it after the previous group. With args[6]=2, args[7]=1, args[8]=entry,
				// args[9]=1 and args[10]=entry, group 0 leaves tmpCnt at 9, the step makes it 10,
				// and group 1 reads its count from args[9].
				newLimit = Integer.parseInt(args[tmpCnt-1]);
			}
			else
			{
				newLimit = Integer.parseInt(args[startCnt+1]);
			}
			for (int j=0; j < newLimit; j++)
			{
				String tmpStr = args[tmpCnt];
				String stripStr = null;
				// Text before the first colon is the group name; the rest is the colon-separated
				// WWPN.
				String grpStr = tmpStr.substring(0, tmpStr.indexOf(':'));
				String remStr = tmpStr.substring(tmpStr.indexOf(':')+1);
            
				if (remStr.indexOf(':') != -1)
				{
					// Strip the colons out of the WWPN
					for (int k=0; k < remStr.length(); k+=3)
					{
						// Colons are removed two hex digits at a time. For "10:00:00:05" the loop
						// takes "10" at k=0, then "00", "00" and "05" at k=3, 6 and 9, giving
						// "10000005". The step of 3 relies on every byte having two digits.
						if (k == 0)
						{
							stripStr = remStr.substring(k, remStr.indexOf(':')).toUpperCase();
						}
						else
						{
							stripStr = stripStr.concat(remStr.substring(k, k+2).toUpperCase());
						}
					}
					wwpn_list.add(stripStr);
					groupWWPNMatch.add(grpStr.concat(":").concat(stripStr));
				}
				else
				{
					// An entry whose WWPN has no colon is logged and skipped, but it still
					// advances tmpCnt.
					log.printDebug("Invalid FC WWPN", "Error");
				}
				if (j == newLimit)
				{
					break;
				}
				tmpCnt++;
			}
			tmpCnt++;
		}
      
		// An empty WWPN list is only logged. The run goes on, and later volume-group matching
		// finds nothing.
		if (wwpn_list.size() == 0)
		{
			log.printDebug("No valid WWPN found in the input...", "Error");
		}

		int numVols = Integer.parseInt(args[startCnt]);
		// Everything from tmpCnt-1 on is a volume entry, because tmpCnt has already been stepped
		// one past the index where the volumes begin. With one group of one entry, tmpCnt ends at
		// 10 and the volumes start at args[9].
		for (int i=tmpCnt-1; i < args.length; i++)
		{
			in_vec.add(args[i]);
			check_vec.add(args[i]);
		}      

		// The first volume entry must carry the array type marker. Otherwise exceptionValue 4
		// makes the constructor skip every connection, and main reports code 4.
		String tmpStr = (String)in_vec.get(0);
      
		if (tmpStr.indexOf("IBM.2107") == -1)
		{
			exceptionValue = 4;
		}
		else
		{
			arrayID = tmpStr.substring(tmpStr.indexOf(':')+1,tmpStr.indexOf(':')+1+16);
		}
      
		// The constructor always builds dom, so the error reply below can be written even when
		// connecting failed.
		testFailover tfo = new testFailover(args, rcVec, in_vec, allRCVec);

		// Any argument or connection error ends the run here. The reply holds only the return
		// code, and the process exit status is the same code.
		if (exceptionValue != 0)
		{
			Element rootEle = dom.createElement("Response");
			Element retEle = dom.createElement("ReturnCode");
			Text txtEle = dom.createTextNode(Integer.toString(exceptionValue));
			retEle.appendChild(txtEle);
			rootEle.appendChild(retEle);

			dom.appendChild(rootEle);
			tfo.printToFile();
	
			System.exit(exceptionValue);
		}
	
		// The action word is matched without regard to case.
		if (args[4].compareToIgnoreCase("Start") == 0)
		{
			if (logLevel.compareToIgnoreCase("trivia") == 0 || logLevel.compareToIgnoreCase("verbose") == 0)
				log.printDebug("testFailover::start", logLevel);
			tfo.action = "Start";
		}
		else if (args[4].compareToIgnoreCase("Stop") == 0)
		{
			if (logLevel.compareToIgnoreCase("trivia") == 0 || logLevel.compareToIgnoreCase("verbose") == 0)
				log.printDebug("testFailover::stop", logLevel);
			tfo.action = "Stop";
		}
      
		if (tfo.action.compareToIgnoreCase("start") == 0)
		{
			tfo.createDSFC(in_vec, wwpn_list, check_vec, rcVec, allRCVec, groupWWPNMatch);
		}
      
		if (tfo.action.compareToIgnoreCase("stop") == 0)
		{
			tfo.deleteDSFC(in_vec);
		}

		// Reached only when the worker method returns. createDSFC ends the process itself when
		// nothing is left to do or when no pool has room for a target.
		myClient.close();
	}
   

	/**
	 * Opens the local and remote ESSNI services and the CIM client. For Start it also gets the
	 * PPRC, FlashCopy, logical and host configuration services and records every PPRC relationship
	 * in the array's full volume range into rcVec and allRCVec. Errors are not thrown: each
	 * handler sets exceptionValue, which main checks after construction. The XML document is
	 * created last.
	 */
	public testFailover(String[] args, Vector rcVec, Vector in_vec, Vector allRCVec)
	{
		if (logLevel.compareToIgnoreCase("trivia") == 0 || logLevel.compareToIgnoreCase("verbose") == 0)
			log.printDebug("Begin testFailover::testFailover()", logLevel);
      
		String addrStr = args[0];
		int retVal = 0;
		String infoStr = null;
      
		try
		{
			// exceptionValue 4 from main takes the same srmException path as a bad ID found here,
			// so no server is contacted.
			if (exceptionValue == 4) 
			{
				throw new srmException("Invalid Array ID");
			}
         
			// args[0] must contain a colon with text after it. The port itself is parsed later,
			// when the CIM client is built.
			if (args[0].indexOf(':') == -1 || (args[0].indexOf(':')+1 == args[0].length()))
			{
				throw new srmException("badPort");
			}
            
			// args[0] holds cimomAddr:cimomPort, then the ESSNI address between "ESSNI" markers
			// and the remote ESSNI address between "Remote" markers
            
			essniAddr = args[0].substring(args[0].indexOf("ESSNI")+5, args[0].lastIndexOf("ESSNI"));
			// For "c:5989ESSNIaESSNIRemotebRemote", cimAddr is "c:5989", the local ESSNI address
			// is "a" (between the first and last ESSNI) and the remote one is "b" (between the
			// first and last Remote).
			cimAddr = args[0].substring(0, args[0].indexOf("ESSNI"));
            
			remoteESS = args[0].substring(args[0].indexOf("Remote")+6, args[0].lastIndexOf("Remote"));
         
			InetAddress ipAddr = InetAddress.getByName(essniAddr);
			NIServicesInfo niSvcsInfo;
			niSvcsInfo = new NIServicesInfo(ipAddr);
			NIAuthenticationInfo niAuthInfo = new NIAuthenticationInfo(args[1], args[2]);
			niSvcs = new NIServices(niSvcsInfo, niAuthInfo);
            
			InetAddress remoteIPAddr = InetAddress.getByName(remoteESS);
			NIServicesInfo remoteNISvcsInfo = new NIServicesInfo(remoteIPAddr);
			NIAuthenticationInfo remoteNIAuthInfo = new NIAuthenticationInfo(args[1], args[2]);
			// Both server objects are built for either action, but only Start connects the remote
			// one.
			remoteNISvcs = new NIServices(remoteNISvcsInfo, remoteNIAuthInfo);
			if (args[4].compareToIgnoreCase("start") == 0)
			{   
				// A nonzero connect() result is stored as the exit code, and the constructor
				// carries on. main stops the run afterwards because exceptionValue is no longer 0.
				retVal = remoteNISvcs.connect();
				if (retVal == 0)
				{
					infoStr = new StringBuffer("connect() to remote ESSNI returned: ").append(retVal).toString();
					log.printDebug(infoStr,logLevel);
				}
				else
				{
					infoStr = new StringBuffer("Error connecting to remote ESSNI ").append(retVal).toString();
					log.printDebug(infoStr,"Error");
					exceptionValue = retVal;
				}
			}
            
			if (args[4].compareToIgnoreCase("start") == 0)
			{           
				retVal =  niSvcs.connect();
				if  (retVal == 0)
				{
					infoStr = new StringBuffer("connect() to ESSNI returned: ").append(retVal).toString();
					log.printDebug(infoStr,logLevel);
				}
				else
				{                   
					infoStr = new StringBuffer("Error connecting to ESSNI ").append(retVal).toString();
					log.printDebug(infoStr,"Error");
					exceptionValue = retVal;
				}
			}
			// Stop needs only the local server. It gets the logical configuration, host and
			// FlashCopy services and the array ID that deleteDSFC uses.
			if (args[4].compareToIgnoreCase("stop") == 0)
			{           
				retVal =  niSvcs.connect();
				if  (retVal == 0)
				{
					infoStr = new StringBuffer("connect() to ESSNI returned: ").append(retVal).toString();
					log.printDebug(infoStr,logLevel);
				}
				else
				{                   
					infoStr = new StringBuffer("Error connecting to ESSNI ").append(retVal).toString();
					log.printDebug(infoStr,"Error");
					exceptionValue = retVal;
				}
		              
				niLogicalConfigService = niSvcs.getLogicalConfigurationService();
				niHostSvcs = niSvcs.getHostConfigurationService();
				niFCSvc = niSvcs.getFlashCopyService();
				NIESSID essID = new NIESSID(arrayID);
				arrayESSID = essID;
			}
         
            
			if (args[4].compareToIgnoreCase("start") == 0)
			{
                
				pprcSvc = niSvcs.getPPRCService();

				niPhysicalConfigService = niSvcs.getPhysicalConfigurationService();
				// isFlashInitSupported chooses how createDSFC waits for a new volume's
				// initialization; this check can only leave it false.
				String licLevel = ((NIStorageServer)niPhysicalConfigService.getStorageServers().getResourceList().get(0)).getLICVersion().toString();
				if (licLevel.indexOf("5, 2") != -1)
				{
					isFlashInitSupported = false;
				}
				remoteAsyncPPRCSvc = remoteNISvcs.getAsyncPPRCService();
                
				remotePPRCSvc = remoteNISvcs.getPPRCService();
                
				niFCSvc = niSvcs.getFlashCopyService();
                  
				niLogicalConfigService = niSvcs.getLogicalConfigurationService();
                   
				niHostSvcs = niSvcs.getHostConfigurationService();
                
				niFCSvc = niSvcs.getFlashCopyService();

				NIESSID essID = new NIESSID(arrayID);
               
				NIESSID startESSID = new NIESSID(remoteNISvcs.getDomainService().getAllESS().getResourceList().get(0).toString());
                  
				arrayESSID = essID;
                  
				// The relationship query spans the whole volume range of the local array, from
				// 0000 to FFFF.
				NIVolumeID startID = new NIVolumeID(essID, "0000");   
				NIVolumeID endID = new NIVolumeID(essID, "FFFF");   
               
				// Polls once a second while resumeGMTFOLock.d or queryRelsLock.d exists. Interrupted
				// sleeps are ignored, so the wait ends only when both files are gone.
				while (lockFile.exists() || queryRelsLockFile.exists())
				{
					try
					{
						log.printDebug("Waiting for lock release to query Relationships","Info");
						Thread.currentThread().sleep(1000);
					}
					catch (InterruptedException intEx) {}
				}
               
				// createNewFile creates the file only when none exists, so it is the step that
				// actually claims the lock. A false result means another process claimed it
				// between the wait loop and here, and the loop sleeps a second and tries again.
				if (!queryRelsLockFile.exists())
				{
					try
					{
						boolean queryRelsFileStat = true;
						do
						{
							queryRelsFileStat = queryRelsLockFile.createNewFile();
							if (queryRelsFileStat)
							{
								log.printDebug("Query Rels lock file created successfully","Info");
							}
							else
							{
								log.printDebug("Query Rels lock file exists..","Info");
								Thread.currentThread().sleep(1000);
							}
						} while (queryRelsFileStat == false);
					}
					catch (IOException ie)
					{
						log.printDebug(ie.getMessage(),"Error");
					}
					catch (InterruptedException intEx) {}               
				}
               
				NICopyServicesQueryResult res = null;
				// The lock file is deleted before the exception is passed on, so processes waiting
				// on it are not held up by this failure.
				try
				{
					res = pprcSvc.queryRelationship(startID, endID);
				}
				catch (NIServerException qe)
				{
					queryRelsLockFile.delete();
					throw qe;
				}
				Vector resVec = res.getRelationshipList();
                  
				// The lock is released as soon as the query returns, because the list is then
				// parsed from local data only.
				if (queryRelsLockFile.exists())
				{
					if (queryRelsLockFile.delete())
					{  
						log.printDebug("Lock file deleted successfully","Info");
					}
					else
					{
						log.printDebug("Lock file deletion unsuccessful, please delete lock.d in current dir manually","Error");
					}
				}    
         
				boolean switchVolFound = false;
				// Each relationship becomes a string of marker pairs, such as
				// "srcIDA/0100srcIDtgtIDB/0200tgtID". Global Mirror pairs also gain "valid" when
				// the secondary is copy pending, then "Session5Session" and "GlobalMirror".
				// createDSFC reads each field back from between the first and last occurrence of
				// its marker.
				for (int i=0; i < resVec.size(); i++)
				{
					NIRelationship rel = (NIRelationship)resVec.get(i);
					String srcID = rel.getResourcePair().getSource().toString();
					String tgtID = rel.getResourcePair().getTarget().toString();
					String inStr = new StringBuffer("srcID").append(srcID).append("srcID").append("tgtID").append(tgtID).append("tgtID").toString();
					switchVolFound = false;
					NIPPRCAttribute tmpAttr = (NIPPRCAttribute)rel.getAttributes();
					// Only extended-distance pairs get the session and Global Mirror fields; other
					// pairs keep source and target only.
					if (tmpAttr.isExtendedDistance())
					{
						infoStr = new StringBuffer(tgtID.substring(tgtID.indexOf('/')+1)).append(" is in a GM").toString();
						log.printDebug(infoStr,"Info");
						NIESSID tmpESSID = new NIESSID(srcID.substring(0, srcID.indexOf('/')));
						// When the local array is the source of a pair and that source is one of
						// the input volumes, the pause and resume calls must go to the local
						// server, so the async service is switched.
						if (arrayID.compareToIgnoreCase(srcID.substring(0, srcID.indexOf('/'))) == 0)
						{
							// Check if the source volume is one of the input volumes
							for (int n=0; n < in_vec.size(); n++)
							{
								switchVolFound = false;
							
								String switchStr = (String)in_vec.get(n);
								// The input entry is rebuilt as "<array>/<last four characters>"
								// to match the ESSNI form of srcID.
								String switchVolArray = switchStr.substring(switchStr.indexOf(':')+1, switchStr.indexOf(':')+1+16);
								String switchVolStr = switchStr.substring(switchStr.length()-5+1);
							
								switchVolStr = switchVolArray.concat("/").concat(switchVolStr);
							
								if (switchVolStr.compareToIgnoreCase(srcID) == 0)
								{
									switchVolFound = true;
									break;
								}
							}
							
							if (switchVolFound == true) remoteAsyncPPRCSvc = niSvcs.getAsyncPPRCService();
						}
						// getSessionNum returns 999 when it finds no session and 99999 when the
						// source server is unavailable with reason 5. createDSFC treats 99999 as a
						// pair it must not fail over.
						int tmpSessionNum = getSessionNum(rel, tmpESSID);                          
						if (tmpAttr.getState().isSecondaryCopyPending())
						{
							inStr = inStr.concat("valid");
							log.printDebug("Valid relationship","Info");
						}
						inStr = inStr.concat("Session").concat(Integer.toString(tmpSessionNum)).concat("Session");
						inStr = inStr.concat("GlobalMirror");
					}
					// allRCVec keeps every relationship. rcVec keeps only the first relationship
					// seen for each source volume: the first one is always added, and later ones
					// only when no rcVec entry has the same source.
					allRCVec.add(inStr);
					boolean found = false;
					if (i > 0 && rcVec.size() > 0)
					{
						for (int j=0; j < rcVec.size(); j++)
						{
							String rcStr = (String)rcVec.get(j);
							if ((rcStr.substring(rcStr.indexOf("srcID")+5, rcStr.lastIndexOf("srcID")).compareToIgnoreCase(srcID) == 0))
							{
								found = true;
								break;
							}
						}
						if (!found)
						{
							rcVec.add(inStr);
						}
					}
					else
					{
						rcVec.add(inStr);
					}
				}
			}
         
		}
		catch (NIUnavailableServerException use)
		{
			// The handlers map errors to exit codes: unavailable server 4, failed login 3, bad
			// port 2, invalid array ID 4, and anything else 203 after closing what was opened.
			log.printDebug("Invalid Array ID","Error");
			exceptionValue = 4;
		}
		catch (NIAuthenticationFailureException afe)
		{
			log.printDebug("Invalid username/password","Error");
			exceptionValue = 3;
		}
		catch (srmException se)
		{
			
			if (se.getLocalizedMessage().indexOf("badPort") != -1)
			{
				log.printDebug("Missing or bad CIMOM port specified","Error");
				exceptionValue = 2;
			}
			if (se.getLocalizedMessage().indexOf("Invalid Array ID") != -1)
			{
				log.printDebug("Invalid array ID specified","Error");
				exceptionValue = 4;
			}
		}
		catch (Exception e)
		{
			log.printDebug(e.getMessage(),logLevel);
			if (myClient != null) myClient.close();
			if (niSvcs != null) niSvcs.disconnect();
			exceptionValue = 203;
		}
      
		// Connect to the CIMOM
      
		try
		{
			// The checks are repeated so that the CIM step keeps code 4 or 2 instead of connecting
			// with bad input. Other earlier codes do not stop the CIM connection.
			if (exceptionValue == 4) 
			{
				throw new srmException("Invalid Array ID");
			}
			if (args[0].indexOf(':') == -1 || (args[0].indexOf(':')+1 == args[0].length()))
			{
				throw new srmException("badPort");
			}
            
			// The CIM connection always uses https, the root/ibm namespace and the port taken from
			// args[0].
			cimAddr = "https://".concat(cimAddr);
			CIMNameSpace ns = new CIMNameSpace(cimAddr, "/root/ibm");
			// The port is the text between the first colon and the first "ESSNI". A non-numeric
			// value fails here and lands in the generic catch, which sets exceptionValue 2.
			int cimPort = Integer.parseInt(args[0].substring(args[0].indexOf(':')+1, args[0].indexOf("ESSNI")));
			ns.setPort(cimPort);
	  
			myClient = new CIMClient(ns,new UserPrincipal(args[1]), new PasswordCredential(args[2]));
		}
		catch (srmException se)
		{
			if (se.getLocalizedMessage().indexOf("badPort") != -1)
			{
				log.printDebug("Missing or bad CIMOM port specified","Error");
				exceptionValue = 2;
			}
			if (se.getLocalizedMessage().indexOf("Invalid Array ID") != -1)
			{
				log.printDebug("Invalid array ID specified","Error");
				exceptionValue = 4;
			}
		}
		catch (CIMException e)
		{
			// Every CIM error during setup becomes code 2; the ID checks only choose the log
			// message.
			if (niSvcs != null) niSvcs.disconnect();
			if (myClient != null) myClient.close();
			exceptionValue = 2;
            
			if ((e.getID().indexOf("CIM_ERR_ACCESS_DENIED") != -1))
			{
				log.printDebug("The CIMOM password or username is incorrect.","Error");
				retVal = 1;
				exceptionValue = 2;
			}
			if ((e.getID().indexOf("EXT_ERR_AUTHENTICATION") != -1))
			{
				log.printDebug("Incorrect username/password for CIM","Error");
				exceptionValue = 2;
			}
		}
		catch (Exception e)
		{
			if (niSvcs != null) niSvcs.disconnect();
			if (myClient != null) myClient.close();
			log.printDebug("Failed to connect to CIMOM","Error");
			e.printStackTrace();
			exceptionValue = 2;
		}
      
		// The reply document is created after every connection attempt, so it exists on every path
		// that returns to main.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      
		try
		{
			DocumentBuilder db = dbf.newDocumentBuilder();
			dom = db.newDocument();
		}
		catch (ParserConfigurationException pce)
		{
			niSvcs.disconnect();
			myClient.close();
			log.printDebug("Error while trying to instantiate DocumentBuilder " + pce,"Error");
			System.exit(1);
		}
      
		if (logLevel.compareToIgnoreCase("trivia") == 0 || logLevel.compareToIgnoreCase("verbose") == 0)
			log.printDebug("End testFailover::testFailover()", logLevel);
	}
	

/**
 * Runs the Start action in a fixed order. It filters the requested volumes against rcVec and
 * existing CIM synchronizations and groups the host WWPNs by volume group. It then creates one
 * target per remaining source, takes frozen FlashCopies, pauses and fails over each valid Global
 * Mirror pair, validates the Global Mirror FlashCopies and creates replicas. Last it fails back,
 * waits for first pass, resumes the sessions, maps the targets to host volume groups and writes
 * the reply. Every work list is a Vector of marker strings whose fields are cut out with indexOf
 * and lastIndexOf.
 */
private void createDSFC(Vector in_vec, Vector wwpn_list, Vector check_vec, Vector rcVec, Vector allRCVec, Vector groupWWPNMatch)
{
  if((logLevel.compareToIgnoreCase("trivia") == 0) || (logLevel.compareToIgnoreCase("verbose") == 0))
    log.printDebug("Begin testFailover::CreateDSFC()", logLevel);

  Element rootEle = null;
  int retVal = 0;
  int reasonVal = 0;
  // Lock file held around getNextVolumeNumber and createVolumes so that two runs cannot pick the
  // same volume number.
  File volNumLock = new File("nxtVol.d");

  try{
    boolean found_rc=true;
    boolean valid=false;
    boolean validVolume=false;


    // Compare input vec to RC vec
    for(int i=0; i<check_vec.size(); i++) {
      // validVolume stays true when rcVec is empty, so such a volume is reported as already failed
      // over rather than invalid.
      validVolume=true;
      String tmpStr1=(String)check_vec.get(i);
      // The volume number starts 23 characters after the start of the array ID, 7 characters past
      // its 16. srcVecStr becomes "<arrayID>/<volume>" to match the target field of rcVec.
      String srcVecStr=arrayID.concat("/").concat(tmpStr1.substring(tmpStr1.indexOf(arrayID)+1+7+8+7));
      found_rc=false;
      for(int j=0;j<rcVec.size();j++)
      {
        valid=false;
        src_stg_found=true;
        validVolume=true;
        // The volume text after the array ID must contain the part of arrayID after its first '-'.
        // Otherwise the entry is invalid and the scan of rcVec stops.
        if((tmpStr1.substring(tmpStr1.indexOf(':')+1+16).indexOf(arrayID.substring(arrayID.indexOf('-')+1))) == -1)
        {
          validVolume=false;
          break;
        }
        String tmpStr2=(String)rcVec.get(j);
        String tgtRcStr=tmpStr2.substring(tmpStr2.indexOf("tgtID")+5,tmpStr2.lastIndexOf("tgtID"));
        // A relationship counts only when it has no session field or a session other than 99999,
        // the value getSessionNum gives when the source server was unavailable.
        if(tmpStr2.indexOf("Session") != -1)
        {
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
        // A volume is kept only when some counted relationship has it as target; the scan stops at
        // the first match.
        if(tgtRcStr.compareToIgnoreCase(srcVecStr) == 0 && valid && src_stg_found)
        {
          found_rc=true;
          validVolume=true;
          break;
        }
      }
      // A volume without a usable relationship is dropped. reasonVal becomes 4 for an invalid
      // volume and 0 otherwise, and the last drop decides which value reaches the reply.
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
    // A volume whose group name matches none of the groups given with WWPNs is dropped, since it
    // could not be mapped to any host.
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
      // Only the listed properties are requested. SystemElement is a reference whose keys give the
      // system name and device ID of the synchronized element.
      Enumeration rcChkEn = myClient.enumerateInstances(rcChkCop, false, false, false, false, new String[]{"SystemElement", "SystemName", "DeviceID", "CopyType","ChangeRecordingEnabled"});
      while(rcChkEn.hasMoreElements())
      {
        CIMInstance rcChkCin = (CIMInstance) rcChkEn.nextElement();
        CIMObjectPath testCop=(CIMObjectPath)(rcChkCin.getProperty("SystemElement").getValue().getValue());
        String clusterID=testCop.getKey("SystemName").getValue().getValue().toString();
        String systemElement=testCop.getKey("DeviceID").getValue().getValue().toString();
        String copyType=rcChkCin.getProperty("CopyType").getValue().getValue().toString();
        String recordChanges=rcChkCin.getProperty("ChangeRecordingEnabled").getValue().getValue().toString();
        String sysName=clusterID;
        for(int i=0;i<check_vec.size();i++)
        {
          String tmpStr1=(String)check_vec.get(i);
          // tmpVolStr takes the CIM device form "<arrayID>-<volume>", and a GlobalMirror suffix
          // added while an earlier instance was checked is cut off before the comparison.
          String tmpVolStr=arrayID.concat("-").concat(tmpStr1.substring(tmpStr1.indexOf(arrayID)+1+7+8+7));
          String tmpArrStr=tmpStr1.substring(tmpStr1.indexOf(':')+1,tmpStr1.indexOf(':')+1+arrayID.length());
          if(tmpVolStr.indexOf("GlobalMirror") != -1)
          {
            tmpVolStr=tmpVolStr.substring(0,tmpVolStr.indexOf("GlobalMirror"));
          }
          boolean gmRel=false;
          for(int j=0;j<rcVec.size();j++)
          {
            String rcStr=(String)rcVec.get(j);
            String tgtVol=rcStr.substring(rcStr.indexOf("tgtID")+5,rcStr.lastIndexOf("tgtID"));
            // The rcVec target "ESS/vol" is rewritten as "ESS-vol" so it can be compared with the
            // CIM device ID.
            tgtVol=tgtVol.substring(0,tgtVol.indexOf('/')).concat("-").concat(tgtVol.substring(tgtVol.indexOf('/')+1));
            if((tgtVol.compareToIgnoreCase(tmpVolStr)==0) && (rcStr.indexOf("GlobalMirror") != -1) && (tgtVol.compareToIgnoreCase(systemElement) == 0))
            {
              // A synchronization of copy type 4 with change recording on, for a Global Mirror
              // target, marks the volume with a GlobalMirror suffix in check_vec. Any other
              // synchronization on that target sets reasonVal 4 and stops the scan of rcVec.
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
          // A volume that is the synchronized element on the same system and is not in a Global
          // Mirror session is dropped as already in the requested state.
          if((tmpVolStr.compareToIgnoreCase(systemElement) == 0) && (tmpArrStr.compareToIgnoreCase(sysName) == 0) && (!gmRel))
          {
            check_vec.remove(i);
            i--;
            log.printDebug(systemElement.concat(" already in requested state"), logLevel);
          }
        }
      }
    }

    // This only logs. The reply for an empty list is built further down, after the initiator
    // groups are known.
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
    // Each CIM volume's device ID is reduced to characters 9 to 15 plus the text after its last
    // '-' and compared with the volume text after the array ID. Matches keep their object paths
    // for the CIM create path.
    Enumeration volEn = myClient.enumerateInstances(volCOP, false);
    while (volEn.hasMoreElements())
    {
      CIMInstance volCin = (CIMInstance) volEn.nextElement();
      String volStr = volCin.getProperty("DeviceID").getValue().getValue().toString();
      volStr=volStr.substring(9,16).concat(volStr.substring(volStr.lastIndexOf('-')+1,volStr.length()));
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
    // Each volume-group mapping whose dependent device ID contains a requested WWPN yields
    // "WWPN<wwpn>WWPNvolGrp<id>volGrp". A WWPN mapped to several groups gives several entries.
    CIMObjectPath mVolGrpCOP = new CIMObjectPath("IBMTSDS_MappedVolumeGroup");
    String[] mVolGrpProps = {"Antecedent", "Dependent"};
    Enumeration mVolGrpEn = myClient.enumerateInstances(mVolGrpCOP, false, false, false, false, mVolGrpProps);
    while (mVolGrpEn.hasMoreElements())
    {
      CIMInstance mVolGrpCin = (CIMInstance) mVolGrpEn.nextElement();
      CIMObjectPath antCOP = (CIMObjectPath)(mVolGrpCin.getProperty("Antecedent").getValue().getValue());
      CIMObjectPath depCOP = (CIMObjectPath)(mVolGrpCin.getProperty("Dependent").getValue().getValue());
      String volGrp = antCOP.getKey("InstanceID").getValue().getValue().toString();
      String wwpn = depCOP.getKey("DeviceID").getValue().getValue().toString();
      for(int i=0;i<wwpn_list.size();i++)
      {
        String tmpStr=(String)wwpn_list.get(i);
        if(wwpn.indexOf(tmpStr) != -1)
        {
          String setStr="WWPN".concat(tmpStr).concat("WWPN");
          setStr=setStr.concat("volGrp").concat(volGrp).concat("volGrp");
          volGrpVec.add(setStr);
          volGrpCopVec.add(mVolGrpCin.getObjectPath());
        }
      }
    }


    // Give WWPNs that share a volume group the same group ID
    Vector holdVec=new Vector();
    // Gives one group ID to all WWPNs that share a volume group. Each pass takes the first entry
    // and tags and moves every later entry with the same volGrp field; resetting j to 0 resumes
    // the scan at index 1. [W1/vg1, W2/vg2, W3/vg1] gives GroupID0 to W3 and W1 and GroupID1 to
    // W2.
    int grpCount=0;
    int iterCnt=0;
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

    // With nothing left to fail over, the reply lists the initiator groups and one empty
    // ReplicaLunList per input volume and carries reasonVal as return code. The process then exits
    // with status 0, whatever that code is.
    if(check_vec.size() <= 0)
    {
      rootEle = dom.createElement("Response");
      dom.appendChild(rootEle);

      Element initGrpLst=dom.createElement("InitiatorGroupList");
      rootEle.appendChild(initGrpLst);
      // printToFile rewrites the whole document each time, so the file always holds the latest
      // complete reply.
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

        // Later entries with the same group ID are added to the same InitiatorGroup and removed,
        // so each group is written once.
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
    // cleanupVec keeps the first holdVec entry of each volume group. Volume assignment later looks
    // up a WWPN's volume group here.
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
      String poolID=extPoolCin.getProperty("PoolID").getValue().getValue().toString();
      String remSpace=extPoolCin.getProperty("RemainingManagedSpace").getValue().getValue().toString();
      // Entries take the form "poolID<id>poolIDspace<bytes>space" and hold each pool's remaining
      // managed space for the CIM create path.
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
    // For each remaining requested volume, records its size, pool and system as
    // "srcVol<vol>srcVolsize<n>sizepoolID<p>poolIDsystem<s>system", plus GlobalMirror when
    // check_vec marked it. gmCount sizes the arrays of Global Mirror source and target IDs.
    CIMObjectPath volExtPoolCOP = new CIMObjectPath("IBMTSDS_AllocatedFromExtentPool");
    String[] volExtPoolProps = {"Antecedent", "Dependent","SpaceConsumed"};
    Enumeration volExtPoolEn = myClient.enumerateInstances(volExtPoolCOP, false, false, false, false, volExtPoolProps);
    while (volExtPoolEn.hasMoreElements())
    {
      CIMInstance volExtPoolCin = (CIMInstance) volExtPoolEn.nextElement();
      CIMObjectPath antCOP = (CIMObjectPath) (volExtPoolCin.getProperty("Antecedent").getValue().getValue());
      CIMObjectPath depCOP = (CIMObjectPath) (volExtPoolCin.getProperty("Dependent").getValue().getValue());
      String volID = depCOP.getKey("DeviceID").getValue().getValue().toString();
      volID=volID.substring(9,16).concat(volID.substring(volID.lastIndexOf('-')+1,volID.length()));
      String volSize=volExtPoolCin.getProperty("SpaceConsumed").getValue().getValue().toString();
      String sysName=depCOP.getKey("SystemName").getValue().getValue().toString();
      String poolID=antCOP.getKey("InstanceID").getValue().getValue().toString();
      for(int i=0;i<check_vec.size();i++)
      {
        String tmpStr=(String)check_vec.get(i);
        // The 11 characters after the array ID are compared with the same reduced device ID form
        // used for CIM_StorageVolume.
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
      // Converts the target into the input entry form. For "AB-CD/0200" the key is "AB-CD" + "CD"
      // + "0200", that is "AB-CDCD0200", which is compared with the entry text after its group
      // colon, without any GlobalMirror suffix.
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
      // rcVec keeps only relationships whose target is still requested; gmCnt is later counted
      // from what is left.
      if(!found_rc)
      {
        rcVec.remove(i);
        i--;
      }
    }

    // Total size of the source volumes
    long totSize=0;
    // totSize is the sum of the source sizes in bytes. The space-efficient check needs at least
    // this much free virtual capacity.
    for(int i=0;i<volExtPoolVec.size();i++) {
      String tmpStr=(String)volExtPoolVec.get(i);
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
         NISefcStorageAdvisor niSEStgAdvisor = new NISefcStorageAdvisor(niSvcs);

         // Retreive SE volumes Dest
         seFClist = niSEStgAdvisor.getSefcStorage(arrayESSID,true);
       }
       //Sefc volumes not supported
       catch (NIUnsupportedException use)
       {
         log.printDebug("SE volumes not supported ", "Info");
         // Without space-efficient support, targets are created through the CIM storage
         // configuration service instead.
         isSESupported =false;
       }
       catch(NIQueryFailureCAException qfce)
       {
         log.printDebug("SE volumes not supported ", "Info");
         isSESupported =false;
       }

       if(isSESupported)
       {
         for (int i=0; i< seFClist.size(); i++)
         {
           NISefcStorage sefcStg = (NISefcStorage) seFClist.get(i);
           String poolStr = sefcStg.getExtentPoolId().toString();
           // The pool number follows the last '/' and one more character, so "…/x12" gives 12.
           int poolNum =Integer.parseInt(poolStr.substring(poolStr.lastIndexOf('/')+2));

           NIExtentPoolID niExtPoolID = new NIExtentPoolID(arrayESSID, poolNum);

            niLogicalConfigService.getAuxVolumes(new NIExtentPoolID[]{niExtPoolID});
            NIExtentAvailabilityResult freeExtRes = niLogicalConfigService.queryExtentAvailability(niExtPoolID);

           // Only storage in config and data state 0 counts. Each free virtual extent is
           // 1073741824 bytes, so 3 extents give 3221225472. If the total is below totSize, the
           // srmException handler ends the run with -1 before any volume is made.
           if(sefcStg.getConfigState() == 0 && sefcStg.getDataState() == 0)
           {
              int freeVirtualExt = freeExtRes.getNumAvailableVirtualExtents();
              long freeVirtCap = freeVirtualExt * 1073741824L;
              totAvailableSpace+=freeVirtCap; 
           }
          }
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
       // lssVec holds each logical subsystem with fewer than 255 configured volumes and a next
       // volume number from 0 to 255. A target placed outside the source pool can only go to an
       // LSS listed here.
       Vector lssVec = new Vector(); 
    {
        NIConfigQueryResult niCfgRes = niLogicalConfigService.getLogicalSubsystems(arrayESSID);
        if(!niCfgRes.isSuccessful())
                throw new srmException("Empty LSS list");

        List lssList = niCfgRes.getResourceList();

        for (int lss=0; lss< lssList.size(); lss++)
        {
          NILSS lssObj = (NILSS)lssList.get(lss);
          vlssID = (NILSSID)lssObj.getID();
          int lssVolNum = lssObj.getConfiguredDevices();
          if( ( niCfgAdvisor.getNextVolumeNumber(vlssID) >=0 && niCfgAdvisor.getNextVolumeNumber(vlssID)<=255) && lssVolNum <255)
          {
            lssVec.add(vlssID);
          }
        }
      }

      // Global Mirror source and target IDs in ESSNI form. volCount is the next free slot and
      // grows only when a target is made.
      String[] essniSrcVols=new String[gmCount];
      String[] essniTgtVols=new String[gmCount];
      String essniTgtStr = null;
      int volCount=0;


      // Arguments for the CIM volume creation call
      Vector inParam=new Vector();
      Vector outParam=new Vector();

// Create required target volumes
      for(int i=0;i<volExtPoolVec.size();i++)
      {
        String tmpStr=(String)volExtPoolVec.get(i);
        String srcVol=tmpStr.substring(tmpStr.indexOf("srcVol")+6,tmpStr.lastIndexOf("srcVol"));
        // Drops the 7 characters before the volume number, so srcVol becomes "<arrayID>-<volume>".
        srcVol=arrayID.concat("-").concat(srcVol.substring(7));
        long tmpLong=Long.parseLong(tmpStr.substring(tmpStr.indexOf("size")+4,tmpStr.lastIndexOf("size")));
        UnsignedInt64 size=new UnsignedInt64(tmpLong);
        String poolID=tmpStr.substring(tmpStr.indexOf("poolID")+6,tmpStr.lastIndexOf("poolID"));
        String poolStr=null;
        CIMObjectPath tgtCop=null;

        NIVolumeID[] niVolIDArr=new NIVolumeID[1];
        long virtCap = size.longValue();
        // Only a target that sets isSuccessful is recorded and paired later; a failed source is
        // skipped.
        boolean isSuccessful = false;

        // Space efficient target volumes
        if(isSESupported)
        {
          log.printDebug("Required virtual capacity "+ Long.toString(virtCap) + " bytes", "Info");
          NIExtentPoolID niExtPoolID = null;
          boolean isEven = true;
          boolean foundAuxSpace = false;
          boolean isIterationsComplete = false;
          NIConfigCreatedResult[] niConfigCreateRes = null;
          int nextVolNumber = 999;

            // The LSS is the first two hex digits of the volume number: "0A12" gives LSS 10, which
            // is even.
            int lss = Integer.parseInt(srcVol.substring(srcVol.lastIndexOf('-')+1, srcVol.lastIndexOf('-')+3), 16);
            if(lss%2 == 0)
            isEven = true;
            else
            isEven = false;
            NILSSID lssID = new NILSSID(arrayESSID, lss);

            // Convert the CIM pool ID into the ESSNI form
            poolStr=poolID.substring(poolID.indexOf(':')+1,poolID.lastIndexOf('-')).concat("/").concat(poolID.substring(poolID.lastIndexOf('-')+1));
            // The CIM pool ID "s:ARR-P5" becomes "ARR/P5", giving pool 5.
            int poolNum =Integer.parseInt(poolStr.substring(poolStr.lastIndexOf('/')+2));
            niExtPoolID = new NIExtentPoolID(arrayESSID, poolNum);
            NIExtentAvailabilityResult freeExtRes = niLogicalConfigService.queryExtentAvailability(niExtPoolID);

            int freeVirtualExt = freeExtRes.getNumAvailableVirtualExtents();
            long freeVirtCap = freeVirtualExt * 1073741824L;
            log.printDebug("Available free virtual capacity  in source pool "+poolStr+" : " + Long.toString(freeVirtCap) + " bytes", "Info");
            // The source's own pool is tried first. It wins when its free virtual capacity covers
            // the volume size, and the target is then made in the source LSS.
            if(freeVirtCap >= size.longValue())
            {
              foundAuxSpace = true;                                     
              isSufficientVirtSpace = true;
              isSuccessful = true;
            }
            else
             log.printDebug("Not enough extents in source pool "+poolStr, "Info");


            // Otherwise the space-efficient pools are searched, first those whose number has the
            // same parity as the LSS. A pool qualifies when it has room and holds a rank whose
            // rank group equals the group of some LSS in lssVec; lssID is then that LSS.
            if(!foundAuxSpace && isSufficientVirtSpace)
            {
                for (int n=0; n< seFClist.size(); n++)
                { 
                    NISefcStorage sefcStg = (NISefcStorage) seFClist.get(n);
                    poolStr = sefcStg.getExtentPoolId().toString();
                    poolNum =Integer.parseInt(poolStr.substring(poolStr.lastIndexOf('/')+2));

                    //First Look for an even pool
                    if(isEven)
                    {
                      if(poolNum%2==0)
                      {
                        niExtPoolID = new NIExtentPoolID(arrayESSID, poolNum);
                        freeExtRes = niLogicalConfigService.queryExtentAvailability(niExtPoolID);

                        freeVirtualExt = freeExtRes.getNumAvailableVirtualExtents();
                        freeVirtCap = freeVirtualExt * 1073741824L;
                        log.printDebug("Available free virtual capacity in "+poolStr+" : " + Long.toString(freeVirtCap) + " bytes", "Info");

                        List rankList = niCfgAdvisor.getRanksInExtentPool(niExtPoolID); 

                        for(int rNum= 0; rNum <rankList.size(); rNum++)
                        { 
                          NIRank rank = (NIRank) rankList.get(rNum);
                          for(int p=0; p< lssVec.size(); p++)
                          {
                                  lssID = (NILSSID)lssVec.get(p);
                                  int lssGrpID = lssID.getLSSGroupID();
                                  if(rank.getRankGroup()==lssGrpID && freeVirtCap >= virtCap)
                                  {
                                      foundAuxSpace = true;
                                      isSuccessful = true;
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
                          niExtPoolID = new NIExtentPoolID(arrayESSID, poolNum);
                          freeExtRes = niLogicalConfigService.queryExtentAvailability(niExtPoolID);

                          freeVirtualExt = freeExtRes.getNumAvailableVirtualExtents();
                          freeVirtCap = freeVirtualExt * 1073741824L;
                          log.printDebug("Available free virtual capacity in "+poolStr+" : " + Long.toString(freeVirtCap) + " bytes", "Info");

                          List rankList = niCfgAdvisor.getRanksInExtentPool(niExtPoolID); 

                          for(int rNum= 0; rNum <rankList.size(); rNum++)
                          { 
                            NIRank rank = (NIRank) rankList.get(rNum);
                            for(int p=0; p< lssVec.size(); p++)
                            {
                                    lssID = (NILSSID)lssVec.get(p);
                                    int lssGrpID = lssID.getLSSGroupID();
                                    if(rank.getRankGroup()==lssGrpID && freeVirtCap >= virtCap)
                                    {
                                        foundAuxSpace = true;
                                        isSuccessful = true;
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

                        // After the last pool with no match, the search runs once more over pools
                        // of the other parity. n is set to -1 so the loop restarts at 0, and
                        // isIterationsComplete blocks a third pass and makes the end of the second
                        // one log an error.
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

                  // With no pool found, nothing is created for this source and the loop moves to
                  // the next one.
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



                    // Waits for another run's volume-number lock, then claims it with
                    // createNewFile, retrying every second if another run claimed it first.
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

                    // The next free number in the chosen LSS is read under the lock, so no other
                    // run can take it before createVolumes.
                    nextVolNumber = niCfgAdvisor.getNextVolumeNumber(lssID);

                    log.printDebug("Creating SE volume in "+niExtPoolID.toString(), "Info");
                    // Size is passed in 512-byte blocks, so 1073741824 bytes become 2097152
                    // blocks.
                    NIVolume newSEVol =  NIResourceFactory.newVolume(lssID,nextVolNumber, null,niExtPoolID, dataTypeOption, volTypeOption, (size.longValue()/512), 1, -1);
                    if(newSEVol != null)
                    {
                      niConfigCreateRes = niLogicalConfigService.createVolumes(new NIVolume[]{newSEVol});


                      // And here we release the lock.
                        if(volNumLock.exists())
                        {
                          // The lock is released after createVolumes whether the create succeeded
                          // or not.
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
                        log.printDebug("Create SE volume " +niConfigCreateRes[0].getResourceID().toString() + " returned " + niConfigCreateRes[0].getCode() , "Info");
                        essniTgtStr=niConfigCreateRes[0].getResourceID().toString();
                        // The new ID "ESS/vol" is appended as "tgtVol<ESS-vol>tgtVol", the CIM
                        // device form that later matching uses.
                        tmpStr=tmpStr.concat("tgtVol").concat(essniTgtStr.substring(0,essniTgtStr.indexOf('/')).concat("-").concat(essniTgtStr.substring(essniTgtStr.indexOf('/')+1))).concat("tgtVol");
                        niVolIDArr[0]=(NIVolumeID)niConfigCreateRes[0].getResourceID();
                        String volStr=niConfigCreateRes[0].getResourceID().toString();
                        volStr=volStr.substring(0,volStr.lastIndexOf('/')).concat("-").concat(volStr.substring(volStr.lastIndexOf('/')+1));

                        // The new volume is looked up among the CIM volumes by device ID to get
                        // its object path, and totSize is reduced by its size.
                        volCOP = new CIMObjectPath("CIM_StorageVolume");
                        volEn = myClient.enumerateInstances(volCOP, false);
                        while (volEn.hasMoreElements())
                        {
                          CIMInstance volCin = (CIMInstance) volEn.nextElement();
                          String volStr1 = volCin.getProperty("DeviceID").getValue().getValue().toString();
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
                      volNumLock.delete();
                    }
                }//if lss !=null
      }//if SESupported
      if(!isSESupported)
      {
          CIMObjectPath srcCop=null;
          for(int l=0;l<volVec.size();l++)
          {
            CIMObjectPath volCop=(CIMObjectPath)volVec.get(l);
            String volStr=volCop.getKey("DeviceID").getValue().getValue().toString();
            if(volStr.compareToIgnoreCase(srcVol) == 0)
            {
              srcCop=volCop;
              break;
            }
          }

          String tgtVolPool=null;
          // The source's own pool is used if its remaining space covers the size, else the first
          // pool with enough room. With none, the reply carries 205 and the process exits.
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
            poolStr=poolCop.getKey("InstanceID").getValue().getValue().toString();
            if(poolStr.compareToIgnoreCase(tgtVolPool) == 0)
            {
              inPoolCop=poolCop;
              break;
            }
          }
          // Builds the service path that receives the create call.
          getDSSCS(arrayID);

          // Arguments for CreateOrModifyElementFromStoragePool: element type, size in bytes and
          // the chosen pool. A nonzero return becomes retVal.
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
          }


          // The new element is read from the second output argument. Its device ID from index 17
          // on, uppercased, is the ESSNI volume number.
          tgtCop=(CIMObjectPath)(((CIMArgument)outParam.get(1)).getValue().getValue());
          myClient.getInstance(tgtCop);
          String tgtVol=tgtCop.getKey("DeviceID").getValue().getValue().toString();
          String tmpTgtVol=tgtVol.substring(17,tgtVol.length()).toUpperCase();

          essniTgtStr=arrayID.concat("/").concat(tmpTgtVol);
          tmpStr=tmpStr.concat("tgtVol").concat(tgtVol).concat("tgtVol");
          niVolIDArr[0] = new NIVolumeID(arrayESSID, tmpTgtVol);
        }


        boolean isFlashInit = false;
        // Check flash init status
        if(isSuccessful)
        {

          // Waits for the new volume's initialization to end: polls its first FlashCopy
          // relationship every 2 seconds until that is not a flash-init relation, or until the
          // volume has no relationship.
          if(isFlashInitSupported)
          {
            do{
                      NICopyServicesQueryResult niRes = niFCSvc.queryRelationship(niVolIDArr[0]);
                      Vector fcObjVec = niRes.getRelationshipList();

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
              // Without flash-init support, a relationship whose source is volume 0000 of the
              // array is taken as initialization still running.
              do{
                      isFlashInit=false;
                      NICopyServicesQueryResult niRes = niFCSvc.queryRelationship(niVolIDArr[0]);
                      Vector fcObjVec = niRes.getRelationshipList();

                      if(fcObjVec.size() <= 0)
                      {
                        break;
                      }
                      NIRelationship niFCRel = (NIRelationship)fcObjVec.get(0);
                      if(niFCRel.getResourcePair().getSource().toString().compareToIgnoreCase(arrayID.concat("/").concat("0000")) == 0)
                      {
                          isFlashInit=true;
                          log.printDebug("Waiting for volume initialization to complete", logLevel);
                      }
                      Thread.currentThread().sleep(2000);
              }while(isFlashInit);
            }
        }

        // The entry, now holding its tgtVol field, replaces the original. Global Mirror entries
        // also store their "array/vol" source and target IDs in the next free slot.
        if(isSuccessful)
        {
          volExtPoolVec.set(i,tmpStr);
          if(tmpStr.indexOf("GlobalMirror") != -1)
          {
            essniSrcVols[volCount]=srcVol.substring(0,srcVol.lastIndexOf('-')).concat("/").concat(srcVol.substring(srcVol.lastIndexOf('-')+1));
            essniTgtVols[volCount]=essniTgtStr;
            volCount++;
          }
        }
     }

      
      //freeze and thaw code
      int freezeRetVal = freezeAndThawFC(volExtPoolVec, isSESupported);
      // freezeAndThawFC takes frozen FlashCopies of the entries that are not Global Mirror and may
      // remove failed entries from volExtPoolVec.
      if(freezeRetVal == 0)
      {
        log.printDebug("freezeAndThawFC() returned "+Integer.toString(freezeRetVal), "Info");
      }
      else
      {
       log.printDebug("freezeAndThawFC() returned "+Integer.toString(freezeRetVal), "Error");
       retVal = freezeRetVal;
      }

      // Create a vector to check the FC status later.
      NICopyServicesQueryResult copySvcsRes = null;
      Vector relVec1=new Vector();
      Vector fcVec=new Vector();

      // Waits while another run holds the pause lock or the relationship-query lock.
      while (lockFile.exists() || queryRelsLockFile.exists())                                                 //while lock file exists
      {
        try {
          log.printDebug("Waiting to acquire lock to pause GM and GCs", "Info");
          Thread.currentThread().sleep(1000);
        } catch (InterruptedException ie) { }
      }


      // gmCnt counts the Global Mirror relationships still in rcVec. With none, no pause, failover
      // or failback runs.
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
            
        // For each valid Global Mirror pair: claim the pause lock, pause the session, suspend the
        // pair from the source side, then fail over locally. The lock is released only after the
        // sessions are resumed, or at the end of the method.
        if(vecStr.indexOf("GlobalMirror") != -1 && vecStr.indexOf("valid") != -1 && gmCnt > 0)
        {
          //Create Lock Object to pause GM
          if (!lockFile.exists()) {
            try {
              // This retry has no sleep; it repeats createNewFile until it succeeds.
              boolean lockFileStat = true;                                            //value to test creation of file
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
        // The remote array ID is the text between the srcID marker and the first '/'. srcID is
        // then cut to its volume number.
        String remoteArrayID = vecStr.substring(vecStr.indexOf("srcID")+5,vecStr.indexOf('/'));
        NIESSID remoteESSID = new NIESSID(remoteArrayID);
        // The LSS is the first two hex digits of the source volume number.
        int lssNum = Integer.parseInt(srcID.substring(srcID.indexOf('/')+1,srcID.indexOf('/')+3), 16);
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
          // The session number comes from the entry's Session field; pause and resume build the
          // session ID the same way.
          NISessionID sessionID = new NISessionID(64, Integer.parseInt(vecStr.substring(vecStr.indexOf("Session")+7,vecStr.lastIndexOf("Session"))));
          NIAsyncPPRCResult asyncRes = remoteAsyncPPRCSvc.pauseAsyncPPRC(sessionID, lssID, new NIResourceIDPair[]{}, new NIAsyncPPRC[] {opt3});
          if(asyncRes.isSuccessful())
          {
             log.printDebug("Pause GM session returned " + asyncRes.toString(), "Info");
          }
          else
          {
            log.printDebug("Pause Global Mirror session returned " + asyncRes.toString(), "Error");
            // A failed step removes the entry, once however many steps fail, and steps i back.
            // The rest of this iteration still runs with vecStr.
            if(allRCVec.remove(vecStr)) i--;
            retVal = -1;
          }

          //Pause Global Copy
          srcResID=new NIVolumeID(remoteESSID, srcID.substring(srcID.indexOf('/')+1));
          // srcID no longer holds a '/', so indexOf gives -1 and the whole volume number is used.
          tgtResID=new NIVolumeID(arrayESSID, tgtID.substring(tgtID.indexOf('/')+1));
          resIDPair=new NIResourceIDPair(srcResID, tgtResID);
          // The suspend goes to the remote server with the pair in its original direction.
          NICopyResult[] pprcSuspendRes=remotePPRCSvc.suspend(new NIResourceIDPair[]{resIDPair}, new NIPPRCSuspend[]{opt4});
          if(pprcSuspendRes[0].isSuccessful())
          {
            log.printDebug("Pause Global Copy returned: " + pprcSuspendRes[0].toString(), "Info");
          }
          else
          {
            log.printDebug("Pause Global Copy returned: " + pprcSuspendRes[0].toString(), "Error");
            if(allRCVec.remove(vecStr)) i--;
            retVal=-1;
          }
        }
        else
        {
          if(remoteAsyncPPRCSvc == null)
          {
            log.printDebug("Invalid AsyncPPRC Service Object", "Error");
            if(allRCVec.remove(vecStr)) i--;
          }
          if(remotePPRCSvc == null)
          {
            log.printDebug("Invalid PPRC Service Object", "Error");
            if(allRCVec.remove(vecStr)) i--;
          }
          retVal=-1;
        }


       if(pprcSvc != null && src_stg_found)
       {
              // Failover reverses the pair: the local target becomes the source and the remote
              // source the target, with extended distance and failover options. On success the
              // target is queued for validateGMFC as a srcVol field.
              srcResID=new NIVolumeID(arrayESSID, tgtID.substring(tgtID.indexOf('/')+1));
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
                if(allRCVec.remove(vecStr)) i--;
                retVal=-1;
              }
        }
      else
      {
          log.printDebug("Invalid PPRC Service Object", "Error");
          if(allRCVec.remove(vecStr)) i--;
          retVal=-1;
      }

       }
     }



     //validate GMFC code
     if(niFCSvc != null && fcVec.size() > 0)
     {
          // Sets both flags so validateGMFC does not wait on this object, and clears them whatever
          // it returns.
          objUse=true;
          inUse=objUse;
          log.printDebug("Acquiring lock for validateGMFC()...", logLevel);

          int gmfcRetVal=validateGMFC(niFCSvc, fcVec);

          if(gmfcRetVal!=0)
          {
              retVal=gmfcRetVal;
              log.printDebug("validateGMFC() returned "+Integer.toString(retVal), "Error");
              log.printDebug("Releasing lock on validateGMFC()...", logLevel);
              objUse=false;
              inUse=objUse;
          }
          else
          {
              log.printDebug("validateGMFC() returned "+Integer.toString(gmfcRetVal), "Info");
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
      // Created targets fill the first volCount slots, so the pair array holds no empty slot.
      NIResourceIDPair[] resrcIDPairArr=new NIResourceIDPair[volCount];
      // Only slots with both IDs filled become pairs. One establish call then creates every
      // replica with no background copy, adding the space-efficient options when they are
      // supported.
      for(int i=0;i<essniSrcVols.length;i++)
      {
        if(essniSrcVols[i] != null && essniTgtVols[i] != null)
        {
          String srcStr=essniSrcVols[i];
          String tgtStr=essniTgtVols[i];
          NIResourceID srcResID=new NIVolumeID(arrayESSID, srcStr.substring(srcStr.indexOf('/')+1));
          NIResourceID tgtResID=new NIVolumeID(arrayESSID, tgtStr.substring(tgtStr.indexOf('/')+1));
          resrcIDPairArr[i]=new NIResourceIDPair(srcResID, tgtResID);
        }
      }

      if(volCount > 0 && niFCSvc != null)
      {
        log.printDebug("Creating Replicas", "Info");
        NIFlashCopyEstablishNoBackgroundCopy noCpOption = NIFlashCopyEstablishNoBackgroundCopy.Option;
        NICopyResult[] fcRes = null;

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

        // Any failed pair makes retVal -1, and each failure is logged with its details.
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
        // Success here leaves the result of the earlier steps in place.
        if(errCount > 0)
        {
          retVal=-1;
        }
        else
        {
          log.printDebug("Create Replicas succeeded", "Info");
        }
      }
      NIESSID remoteESSID=null;
      for(int j=0;j<allRCVec.size();j++)
      {
        String tmpStr1=(String)allRCVec.get(j);
        // Failback runs on each remaining valid Global Mirror pair, in its original direction,
        // through the remote server. Other entries are removed, so allRCVec ends up holding only
        // these pairs.
        if(tmpStr1.indexOf("GlobalMirror") != -1 && tmpStr1.indexOf("valid") != -1&& gmCnt > 0)
        {
          String srcID=tmpStr1.substring(tmpStr1.indexOf("srcID")+5,tmpStr1.lastIndexOf("srcID"));
          String tgtID=tmpStr1.substring(tmpStr1.indexOf("tgtID")+5,tmpStr1.lastIndexOf("tgtID"));
          remoteESSID=new NIESSID(srcID.substring(0, srcID.indexOf('/')));
          NIResourceID srcResID=new NIVolumeID(remoteESSID, srcID.substring(srcID.indexOf('/')+1));
          NIResourceID tgtResID=new NIVolumeID(arrayESSID, tgtID.substring(tgtID.indexOf('/')+1));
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
      // The remaining pairs form one query for first-pass state.
      resrcIDPairArr=new NIResourceIDPair[allRCVec.size()];

      for(int i=0;i<allRCVec.size();i++)
      {
        String tmpStr1=(String)allRCVec.get(i);
        String srcID=tmpStr1.substring(tmpStr1.indexOf("srcID")+5,tmpStr1.lastIndexOf("srcID"));
        String tgtID=tmpStr1.substring(tmpStr1.indexOf("tgtID")+5,tmpStr1.lastIndexOf("tgtID"));
        remoteESSID=new NIESSID(srcID.substring(0, srcID.indexOf('/')));
        NIResourceID srcResID=new NIVolumeID(remoteESSID, srcID.substring(srcID.indexOf('/')+1));
        NIResourceID tgtResID=new NIVolumeID(arrayESSID, tgtID.substring(tgtID.indexOf('/')+1));
        resrcIDPairArr[i]=new NIResourceIDPair(srcResID, tgtResID);
      }

      if(fcVec.size() > 0)
      {
        //Check for first pass completion
        boolean firstPassComplete=true;

        // Polls every 2 seconds until no relationship reports first-pass state 0. If a query
        // fails, the list from the previous query is checked again, and an empty list counts as
        // complete.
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
            log.printDebug("FirstPass Status for "+rel.getResourcePair().getSource().toString()+"<===>"+Integer.toString(firstPassState), "Info");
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

          // Resumes the session of each queried relationship, found again with getSessionNum on
          // the source server, on the LSS of the source volume.
          for(int i=0;i<relVec1.size();i++)
          {
            NIRelationship tmpRel=(NIRelationship)relVec1.get(i);
            NIESSID srcESSID=tmpRel.getResourcePair().getSource().getESS();
            String srcID=tmpRel.getResourcePair().getSource().toString();
            int sessionNum = getSessionNum(tmpRel, srcESSID);

            NIAsyncPPRCMaster opt3 = NIAsyncPPRCMaster.Option;
            NISessionID sessionID = new NISessionID(64, sessionNum);
            int lssNum = Integer.parseInt(srcID.substring(srcID.indexOf('/')+1,srcID.indexOf('/')+3), 16);
            NILSSID lssID=new NILSSID(srcESSID, lssNum);
            NIAsyncPPRCResult asyncRes = remoteAsyncPPRCSvc.resumeAsyncPPRC(sessionID, lssID, new NIResourceIDPair[]{}, new NIAsyncPPRC[] {opt3});
            if(asyncRes.isSuccessful())
            {
              log.printDebug("Resume GM session returned " + asyncRes.toString(), "Info");
            }
            else
            {
              log.printDebug("Resume Global Mirror session returned " + asyncRes.toString(), "Error");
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
      // Released here as well, for the case that no pair was failed over and nothing was resumed
      lockFile.delete();

      // The remote server is not needed after this point.
      remoteNISvcs.disconnect();

      //Assign vols to groups
      Vector mapVec=new Vector();
      // Builds "grp<g>grptgtVol<t>tgtVolvolGrp<v>volGrp" for each requested volume matched to its
      // created target by the last four characters of the volume number, and for each WWPN of its
      // group that has a volume group in cleanupVec.
      for(int i=0;i<check_vec.size();i++)
      {
        String tmpStr1=(String)check_vec.get(i);
        String groupStr=tmpStr1.substring(0,tmpStr1.indexOf(':'));
        // The four characters starting 7 past the array ID are the volume number.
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
      String[] volArr=new String[1];
      String[] volGrpArr=null;

      NIEventService niEventSvc=niSvcs.getEventService();

      Vector assignRetVec=new Vector();

      int grpCnt=0;
      Vector tmpGrpVec=new Vector();
      // mapVec must be non-empty: get(0) on an empty vector throws and ends in the generic handler
      // with 203. Each pass assigns one target volume to all its volume groups in one
      // assignVolumes call. retVal keeps the first failure, of an earlier step or of a call.
      while(true)
      {
        // grpCnt stays 0, so the first entry is always taken and then removed. Entries with the
        // same target volume are merged into one group list, and each group ID is cut to the text
        // after its first ':'.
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
        // assignVolumes maps this target into every listed group and appends a tgtVol…lunNum entry
        // to assignRetVec.
        int assignRetVal=assignVolumes(volGrpArr, niLogicalConfigService, volArr, assignRetVec, niEventSvc);
        if(retVal == 0)
          retVal=assignRetVal;
        if(mapVec.size() <=0)
        {
          break;
        }
      }

        // Collect the volumes in the volume group of each requested host port
        Vector niWWPNVolGrpVec=new Vector();

        // For each host port whose WWPN, as uppercase hex, equals a holdVec WWPN, every volume in
        // its volume group is listed as "WWPN<w>WWPNtgtVol<ESS-vol>tgtVol".
        NIConfigQueryResult cfgRes = niHostSvcs.getSCSIHostPorts(arrayESSID);
        List hostPortList=cfgRes.getResourceList();
        for(int i=0;i<hostPortList.size();i++)
        {
          NISCSIHostPort scsiPort = (NISCSIHostPort)hostPortList.get(i);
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
         // The local server is not needed after this point; the rest works on the collected lists.
         niSvcs.disconnect();
         Vector assignVec=new Vector();
        // Joins each created target with the host ports that see it and with its LUN from
        // assignRetVec, giving "srcVol<src>srcVolWWPN<w>WWPNlunNum<n>lunNumtgtVol<t>tgtVol".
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
        // Removes exact duplicate holdVec entries so each WWPN and group is written once.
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
        // Tags each entry with the group ID of the WWPN it contains.
        for(int i=0;i<assignVec.size();i++)
        {
          String tmpStr11=(String)assignVec.get(i);
          String wwpnStr1=tmpStr11.substring(tmpStr11.indexOf("WWPN")+4,tmpStr11.lastIndexOf("WWPN"));
          for(int j=0;j<holdVec.size();j++)
          {
            String tmpStr2=(String)holdVec.get(j);
            String wwpnStr2=tmpStr2.substring(tmpStr2.indexOf("WWPN")+4,tmpStr2.lastIndexOf("WWPN"));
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
        // Removes later entries with the same group ID and source as entry iterCnt1. iterCnt2
        // steps back after a removal so the entry shifted into its place is checked.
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
        // Writes one ReplicaLun per source volume, keyed by the uppercased source. Later entries
        // for the same source in another group add a Number under that ReplicaLun and are removed;
        // each such Number carries the LUN of the first entry.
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

          for(int j=i+1;j<assignVec.size();j++)
          {
            String tmpStr2=(String)assignVec.get(j);
            if((tmpStr11.substring(tmpStr11.indexOf("GroupID")+7,tmpStr11.lastIndexOf("GroupID")).compareToIgnoreCase(tmpStr2.substring(tmpStr2.indexOf("GroupID")+7,tmpStr2.lastIndexOf("GroupID"))) != 0) && (tmpStr11.substring(tmpStr11.indexOf("srcVol")+6,tmpStr11.lastIndexOf("srcVol")).compareToIgnoreCase(tmpStr2.substring(tmpStr2.indexOf("srcVol")+6,tmpStr2.lastIndexOf("srcVol"))) == 0))
            {
              // appendChild of a node already in the list moves it to the end instead of copying
              // it.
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
          // CIM errors give 204 and release both lock files this method can hold.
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
          }
          retVal = 204;
          log.printDebug("testFailover::createDSFC(): " + ce.getID(), "Error");
      }
      catch(srmException se)
      {
        // srmException covers too little virtual space, an empty LSS list and a null LSS, and
        // gives -1.
        log.printDebug(se.getLocalizedMessage(), "Error");
        niSvcs.disconnect();
        myClient.close();
        remoteNISvcs.disconnect();
        retVal = -1;
      }
      catch(Exception e)
      {
        // Any other error gives 203 and deletes both lock files.
        niSvcs.disconnect();
        remoteNISvcs.disconnect();
        myClient.close();
        lockFile.delete();
        volNumLock.delete();
        e.printStackTrace();
          log.printDebug("testFailover::createDSFC(): ", "Error");
        retVal=203;
        log.printDebug("testFailover::createDSFC(): " + Integer.toString(retVal), "Error");
      }

    // If no reply root was made yet, one is made here. A nonzero reasonVal replaces retVal as the
    // final code.
    if(rootEle == null)
    {
      rootEle = dom.createElement("Response");
      dom.appendChild(rootEle);
    }


    Element retCode = dom.createElement("ReturnCode");
    if(reasonVal != 0)
      retVal=reasonVal;
    Text retTxt = dom.createTextNode(Integer.toString(retVal));
    retCode.appendChild(retTxt);
    rootEle.appendChild(retCode);
    printToFile();

    if((logLevel.compareToIgnoreCase("trivia") == 0) || (logLevel.compareToIgnoreCase("verbose") == 0))
      log.printDebug("End testFailover::createDSFC()", logLevel);
}

/**
 * For each input volume on the local array, finds FlashCopy relationships that are neither
 * persistent nor change recording and withdraws them in one call. It then removes each target from
 * its volume groups and deletes it. The reply holds 0, 4 when nothing was found or a withdraw
 * failed, -1 for a volume error, 204 for some CIM errors or 203 for others.
 */
public void deleteDSFC(Vector in_vec) {
		
		
		if (logLevel.compareToIgnoreCase("trivia") == 0 || logLevel.compareToIgnoreCase("verbose") == 0) {
			log.printDebug("Begin testFailover::deleteDSFC()", logLevel);
		}
		int retVal = 0;
		Element rootEle = null;

		
		try {
			
		
			Vector fcVec = new Vector();
			Vector tmpFCVec = new Vector();
			for (int i = 0; i < in_vec.size(); i++) {

				String inStr = (String)in_vec.get(i);
				
				// Text after the 16-character array ID. Its first six characters must appear in
				// arrayID for the volume to be treated as local.
				inStr = inStr.substring((inStr.indexOf(':')+1+16));
				
				if (arrayID.indexOf(inStr.substring(0,6)) != -1) {
					
					// The volume ID is the last four characters, giving "<arrayID>/<vol>".
					inStr = arrayID.concat("/").concat(inStr.substring(inStr.length()-5+ 1));
					NIVolumeID fcSrcID = new NIVolumeID(arrayESSID, inStr.substring(inStr.indexOf('/')+1));
					NICopyServicesQueryResult fcQueryResult = niFCSvc.queryRelationship(fcSrcID);
		
					Vector fcRelVec = fcQueryResult.getRelationshipList();
					for (int j = 0; j < fcRelVec.size(); j++) {
			
						NIRelationship fcRel = (NIRelationship) fcRelVec.get(j);
						NIFlashCopyAttribute fcAttr = (NIFlashCopyAttribute) fcRel.getAttributes();
			
						// Only relationships without persistence and change recording are
						// withdrawn, the kind createDSFC makes with no background copy.
						if (!fcAttr.isChangeRecordingEnabled() && !fcAttr.isPersistent()) {
							tmpFCVec.add(fcRel.getResourcePair());
							String srcVol = fcRel.getResourcePair().getSource().toString();
							srcVol = (srcVol.substring(0, srcVol.indexOf('/'))).concat("-").concat(srcVol.substring((srcVol.indexOf('/') + 1)));
							String tgtVol = fcRel.getResourcePair().getTarget().toString();
							tgtVol = (tgtVol.substring(0, tgtVol.indexOf('/'))).concat("-").concat(tgtVol.substring((tgtVol.indexOf('/') + 1)));
							String sysName = srcVol.substring(0, srcVol.indexOf('-')+1);
							String fcStr = ("srcVol").concat(srcVol).concat("srcVol");
							fcStr = fcStr.concat("tgtVol").concat(tgtVol).concat("tgtVol");
							fcStr = fcStr.concat("system").concat(sysName).concat("system");
							
							fcVec.add(fcStr);
							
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
				// Every pair goes into one withdraw with no options. The first failed result sets
				// 4 and ends the check.
				NICopyResult[] copyDelRes = niFCSvc.withdraw(resIDPairArr, (new NIFlashCopyWithdraw[0]));
	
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
				// Finding nothing to withdraw is reported as 4.
				log.printDebug("No snapshots to cleanup", "Info");
				retVal = 4;
			
			
			}
	
	
			for(int i=0; i<fcVec.size(); i++){
		
				String fcStr = (String) fcVec.get(i);
		
				String tgtStr = fcStr.substring(fcStr.indexOf("tgtVol")+6, fcStr.lastIndexOf("tgtVol"));
				// The CIM-style "ESS-vol" target is turned back into "ESS/vol" at its last '-'.
				tgtStr = ((tgtStr.substring(0, tgtStr.lastIndexOf('-'))).concat("/")).concat(tgtStr.substring(tgtStr.lastIndexOf('-')+1));
		
				NIVolumeID niTgtVolID = new NIVolumeID(arrayESSID, tgtStr.substring(tgtStr.indexOf('/')+1));
				NIConfigQueryResult cfgQueryRes = niLogicalConfigService.getVolumeGroups(niTgtVolID);
				List volGrpList = cfgQueryRes.getResourceList();
		
		
				for(int j=0; j < volGrpList.size(); j++) {
			
					NIVolumeGroup volGrp = (NIVolumeGroup)volGrpList.get(j);
					NIVolumeGroupVolumeList testList = volGrp.getVolumeGroupList();
					log.printDebug("Removing volume " + tgtStr + " from volume group " + volGrp.getID().toString(), "Info");
			
			
					// The target is removed from the group's volume list before it is deleted. A
					// false result skips the delete and sets -1.
					boolean remStatus = testList.remove(niTgtVolID);
					if (remStatus) {
				
						log.printDebug("Volume " + tgtStr + " successfully removed from volume group " + volGrp.getID().toString(), "Info");
					
			
						log.printDebug("Deleting volume " + tgtStr, "Info");
						NIConfigResult[] volDelRes = niLogicalConfigService.deleteVolumes(new NIVolumeID[] { niTgtVolID });
			
						// One specific result code is accepted as success along with a successful
						// result.
						if (volDelRes[0].getCode() == -1100939255 || volDelRes[0].isSuccessful()) {
				
							log.printDebug("Volume " + tgtStr + " deletion successful", "Info");
				
						} else {
				
							log.printDebug("Volume " + tgtStr + " deletion returned " + volDelRes[0].getCode(), "Error");
							retVal = -1;
						}
					} else  {
					
						log.printDebug("Volume " + tgtStr + " removal from volumegroup " + volGrp.getID().toString()+ " returned error", "Error");
						retVal = -1;
					}
				}
			}		

			niSvcs.disconnect();
			
		} catch (CIMException ce) {
		
			ce.printStackTrace();
		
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
	
	/**
	 * Builds the object path of the storage configuration service from its four keys. Errors are
	 * only logged, and the keys use the static arrayID.
	 */
	private void getDSSCS(String arrID) {

		if (logLevel.compareToIgnoreCase("trivia") == 0 || logLevel.compareToIgnoreCase("verbose") == 0) {
			log.printDebug("Begin testFailover::getDSSCS()", logLevel);
		}
		String ServiceName = "StorageConfigurationService for ";
		ServiceName = ServiceName.concat(arrayID);
		
		try {
			
		copStorageConfigService = new CIMObjectPath("IBMTSDS_StorageConfigurationService");
		
		copStorageConfigService.setNameSpace(DEFAULT_NAMESPACE);
		copStorageConfigService.addKey("CreationClassName", new CIMValue("IBMTSDS_StorageConfigurationService",new CIMDataType(CIMDataType.STRING)));
		copStorageConfigService.addKey("Name", new CIMValue(ServiceName, new CIMDataType(CIMDataType.STRING)));
		copStorageConfigService.addKey("SystemCreationClassName", new CIMValue("IBMTSDS_StorageSystem",new CIMDataType(CIMDataType.STRING)));
		copStorageConfigService.addKey("SystemName", new CIMValue(arrayID,new CIMDataType(CIMDataType.STRING)));
			
		}catch (CIMException e) {
			
			if(e.getID().indexOf("CIM_ERR_ACCESS_DENIED")!=-1) {
				log.printDebug("The CIMOM password or username is incorrect.","Error");
			}

		}catch(Exception e) {
			e.printStackTrace();
		}	
		
		if (logLevel.compareToIgnoreCase("trivia") == 0 || logLevel.compareToIgnoreCase("verbose") == 0) {
			log.printDebug("End testFailover::getDSSCS()", logLevel);
		}
	}

	/**
	 * Serializes the whole reply to outFile, replacing the file, indented and ISO-8859-1 encoded.
	 * I/O errors are only logged.
	 */
	private void printToFile() {
	
                OutputFormat format;
                XMLSerializer serializer;

                try {
					
                        format = new OutputFormat(dom);
                        format.setEncoding("ISO-8859-1");
                        format.setIndenting(true);

                        FileOutputStream fos = new FileOutputStream(new File(outFile));
                        serializer = new XMLSerializer(fos, format);
                        serializer.serialize(dom);
                        fos.close();
                }catch(IOException ie){
                        ie.printStackTrace();
						log.printDebug("testFailover::printToFile()", "Error");
                }
	}


   /**
    * Adds a new Response root with the code, writes the file and, when asked, exits with the same
    * code. A document takes only one root element, and the one caller here runs before any other
    * root exists.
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
	 * For an extended-distance relationship, queries the Global Mirror sessions of the source
	 * volume's LSS on the given array and returns the last session number listed. Other
	 * relationships and empty answers give 999. An unavailable server with reason 5 gives 99999;
	 * other server errors close every connection and give 999.
	 */
	public int getSessionNum(NIRelationship rel, NIESSID arrayID) {
    	
    	
    	if (logLevel.compareToIgnoreCase("trivia") == 0 || logLevel.compareToIgnoreCase("verbose") == 0) {
			log.printDebug("Begin testFailover::getSessionNum()", logLevel);
		}
		NISessionID sessionID = null;
    	
    	int sessionNum = 999;

    	String srcID = rel.getResourcePair().getSource().toString();
    	String tgtID = rel.getResourcePair().getTarget().toString();
    	
       	String key = "srcID".concat(srcID).concat("srcID").concat("tgtID").concat(tgtID).concat("tgtID");
		NIPPRCAttribute tmpAttr;
		try {
			tmpAttr = (NIPPRCAttribute) rel.getAttributes();
		
		
			if (tmpAttr.isExtendedDistance()){
			
				log.printDebug(srcID.substring(srcID.indexOf('/')+1) + " is in a GM session", "Info");
        	
				// The LSS is the first two hex digits after the '/': "A/0A12" gives 10.
				int lssNum = Integer.parseInt(srcID.substring(srcID.indexOf('/')+1, (srcID.indexOf('/')+1)+2),16);
			
				NILSSID lssID = new NILSSID(arrayID, lssNum);
				if (lssID == null)
					log.printDebug("LSS ID for " + srcID.substring(srcID.indexOf('/')+1) + " is null", "Warning");
                	
				NIXDCQuerySession[] querySessionArr = new NIXDCQuerySession[1];
				NIXDCSessionStatus sessionStatus = remoteAsyncPPRCSvc.queryXDCSession(lssID, querySessionArr);
				if (sessionStatus == null)
					log.printDebug("Session Status " + srcID.substring(srcID.indexOf('/')+1) + "is null", "Warning");
                	
				// A null status is treated as an empty list, so the default 999 is returned.
				Enumeration en = (sessionStatus == null) ? new Vector().elements() : sessionStatus.getSessionIDs();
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
			niSvcs.disconnect();
			remoteNISvcs.disconnect();
			myClient.close();
		
		}
		
	
		if (logLevel.compareToIgnoreCase("trivia") == 0 || logLevel.compareToIgnoreCase("verbose") == 0) {
				log.printDebug("End testFailover::getSessionNum()", logLevel);
		}
		
		return sessionNum;
		
    }
	
   

	/**
	 * Checks the FlashCopy relationships on arrayESSID, then runs a revert or commit withdraw, a
	 * fast reverse restore, and a re-establish. Only one process per working directory can be
	 * inside at a time, because a lock file is held for the whole run. Each volVec entry must be a
	 * String that holds the source volume between two "srcVol" markers. Returns 0 on success, -1,
	 * or the code of the last failing call.
	 */
	public int validateGMFC(NIFlashCopyService fcSvc,Vector volVec) {
		if ((logLevel.compareToIgnoreCase("trivia") == 0) || (logLevel.compareToIgnoreCase("verbose") ==0) )
			log.printDebug("Begin testFailover::validateGMFC()", logLevel);
		// Lock file that keeps two runs from validating at the same time.
		File validateGMFCLockFile = new File("vldteTFOGMFCLock.d");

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

		// Waits while another object holds inUse. createDSFC sets its own objUse first, so its
		// call passes.
		while (inUse && !objUse)
			try { Thread.currentThread().sleep(3000); } catch (InterruptedException e) {}

		int retVal = 0;
		try
		{
			// Queries the whole volume range on arrayESSID, from 0000 to ffff.
			NIVolumeID startFC = new NIVolumeID(arrayESSID,"0000");
			NIVolumeID endFC = new NIVolumeID(arrayESSID,"ffff");
			NICopyServicesQueryResult fcRes;

			Vector fcVec = new Vector();

			if (niFCSvc != null) {
				fcRes = fcSvc.queryRelationship(startFC,endFC);
				fcVec = fcRes.getRelationshipList();
			}
			else {
				log.printDebug("Unable to query FC rels. on target DS", "Error");
				retVal = -1;
			}

			Vector fcAttrVec = new Vector();

			{
				//check if there r any duplicate FC attributes and remove duplicate elements
				String tmpStr1 = null,tmpStr2=null;
				NIRelationship fcRel1=null,fcRel2 = null;
				NIFlashCopyAttribute fcAttr1 = null,fcAttr2 = null;
				// Among relationships with the same source, a later one is removed only when both
				// are persistent and change recording; other pairs that share a source stay.
				for (int outer = 0; fcVec.size() > 0 && outer < fcVec.size(); outer++) {
					tmpStr1 = ((NIRelationship) fcVec.get(outer)).getResourcePair().getSource().toString();
					fcRel1= (NIRelationship) fcVec.get(outer);
					fcAttr1 = (NIFlashCopyAttribute) fcRel1.getAttributes();
					for (int i=outer+1;i < fcVec.size();i++) {
						tmpStr2 = ((NIRelationship) fcVec.get(i)).getResourcePair().getSource().toString();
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

				// Each persistent change-recording relationship is recorded in allGMFCVec as
				// "srcVol<s>srcVoltgtVol<t>tgtVolseqNum<n>seqNumrevert<b>revert". One whose source
				// is in volVec, only the first per source, also goes to fcAttrVec, the list
				// restored later.
				if (fcAttr.isPersistent() && fcAttr.isChangeRecordingEnabled()) {
					foundRel = false;
					sourceVolume = fcRel.getResourcePair().getSource().toString();
					targetVolume = fcRel.getResourcePair().getTarget().toString();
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


			boolean allSeqEqual = true;

			boolean allTrueSeqEqual = true;
			boolean allFalseSeqEqual = true;

			String seqNum = null, seqNum1 = null, revertStat = null, revertStat1 = null;
			int trueRevertCnt = 0, falseRevertCnt = 0;
			// Counts revertible entries and checks every sequence number against every later one.
			// Sequence numbers [7,7,8] leave allSeqEqual false.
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
				for (int j=i+1;j < allGMFCVec.size();j++)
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
				// Case 3: each pair is withdrawn with revert. A success rewrites its entry as not
				// revertible, so the recheck below sees it as done; a failure drops the pair from
				// fcAttrVec and keeps the call's code.
				log.printDebug("Case#3: RevertFlash() on all revertible FCs", "Info");
				if(arrayESSID==null)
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
						// arrayESSID. With no '/', indexOf gives -1+1 = 0 and the whole string is
						// used.
						srcResID = new NIVolumeID(arrayESSID,srcID.substring(srcID.indexOf('/')+1));
						tgtResID = new NIVolumeID(arrayESSID,tgtID.substring(tgtID.indexOf('/')+1));
						// First element is source, next is target
						resIDPair = new NIResourceIDPair(srcResID, tgtResID);
						NIFlashCopyWithdrawRevert withdrawOption = NIFlashCopyWithdrawRevert.Option;
						long seqNo = 0;
						Long.getLong(tmpStr1.substring(tmpStr1.indexOf("seqNum")+6,tmpStr1.lastIndexOf("seqNum")),seqNo);
						NICopyResult[] revertRes = niFCSvc.withdraw(new NIResourceIDPair[] { resIDPair },new NIFlashCopyWithdraw[] { withdrawOption });
						if (revertRes[0].isSuccessful()) 
						{
							log.printDebug("RevertFlash returned ".concat(Integer.toString(revertRes[0].getCode())), "Info");
							allGMFCVec.set(i, tmpStr1.replace("reverttruerevert", "revertfalserevert"));
							retVal = 0;
						} 
						else {
							log.printDebug("RevertFlash returned ".concat(Integer.toString(revertRes[0].getCode())), "Error");
							log.printDebug(revertRes[0].toString(), "Error");
							log.printDebug("RevertFlash failed for ".concat(srcID).concat(":").concat(tgtID), "Error");
							fcAttrVec.remove(tmpStr1);
                            retVal = revertRes[0].getCode();
						}
					}
				}
			}
			/*** Some GMFCs revertible. Commit all revertible GMFCs ***/
			else if ((trueRevertCnt < allGMFCVec.size()) && (trueRevertCnt > 0) && (allSeqEqual)) // Condition 4
			{
				// Case 4: each revertible pair is withdrawn with commit and rewritten as not
				// revertible on success. A failure drops the pair from fcAttrVec and keeps its
				// code.
				log.printDebug("Case#4: CommitFlash() on all revertible FCs", "Info");
				if(arrayESSID==null)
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
						srcResID = new NIVolumeID(arrayESSID,srcID.substring(srcID.indexOf('/')+1));
						tgtResID = new NIVolumeID(arrayESSID,tgtID.substring(tgtID.indexOf('/')+1));
						// First element is source, next is target
						resIDPair = new NIResourceIDPair(srcResID, tgtResID);
						NIFlashCopyWithdrawCommit commitOption = NIFlashCopyWithdrawCommit.Option;
						long seqNo = 0;
						Long.getLong(tmpStr1.substring(tmpStr1.indexOf("seqNum")+6,tmpStr1.lastIndexOf("seqNum")),seqNo);
						NICopyResult[] commitRes = niFCSvc.withdraw(new NIResourceIDPair[] { resIDPair },new NIFlashCopyWithdraw[] { commitOption });
						if (commitRes[0].isSuccessful()) 
						{
							log.printDebug("CommitFlash returned ".concat(Integer.toString(commitRes[0].getCode())), "Info");
							allGMFCVec.set(i, tmpStr1.replace("reverttruerevert", "revertfalserevert"));
							retVal = 0;
						}
						else { 
							log.printDebug("CommitFlash returned ".concat(Integer.toString(commitRes[0].getCode())), "Error");
							log.printDebug(commitRes[0].toString(), "Error");
							log.printDebug("CommitFlash failed for ".concat(srcID).concat(":").concat(tgtID), "Error");
							fcAttrVec.remove(tmpStr1);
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
				// Case 2: for every pair of entries with the same revert state, unequal sequence
				// numbers clear allTrueSeqEqual or allFalseSeqEqual. Reverts run only when both
				// stay true: revertible [7,7] and non-revertible [6,6] pass.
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

				if (allTrueSeqEqual && allFalseSeqEqual) {
					log.printDebug("Case#2: RevertFlash() on all revertible FCs", "Info");
					if(arrayESSID==null)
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
							srcResID = new NIVolumeID(arrayESSID,srcID.substring(srcID.indexOf('/')+1));
							tgtResID = new NIVolumeID(arrayESSID,tgtID.substring(tgtID.indexOf('/')+1));
							// First element is source, next is target
							resIDPair = new NIResourceIDPair(srcResID, tgtResID);
							NIFlashCopyWithdrawRevert withdrawOption = NIFlashCopyWithdrawRevert.Option;
							long seqNo = 0;
							Long.getLong(tmpStr1.substring(tmpStr1.indexOf("seqNum")+6,tmpStr1.lastIndexOf("seqNum")),seqNo);
							NICopyResult[] revertRes = niFCSvc.withdraw(new NIResourceIDPair[] { resIDPair },new NIFlashCopyWithdraw[] { withdrawOption });

							if (revertRes[0].isSuccessful()) 
							{
								log.printDebug("RevertFlash returned ".concat(Integer.toString(revertRes[0].getCode())), "Info");
								allGMFCVec.set(i, tmpStr1.replace("reverttruerevert", "revertfalserevert"));
								retVal = 0;
							} 
							else {
								log.printDebug("RevertFlash returned ".concat(Integer.toString(revertRes[0].getCode())), "Error");
								log.printDebug(revertRes[0].toString(), "Error");
								log.printDebug("RevertFlash failed for ".concat(srcID).concat(":").concat(tgtID), "Error");
								fcAttrVec.remove(tmpStr1);
								retVal = revertRes[0].getCode();
							} 
						}
					}
				} // All true seq are equal and all false seq are equal
			}

			/*** Recheck revertible state and sequence numbers of all GMFCs ***/
			trueRevertCnt = 0;
			// The recheck stops at the first entry still revertible; before that it compares each
			// entry's sequence number with the later ones.
			allSeqEqual = true;
			for (int i=0;i < allGMFCVec.size();i++)
			{
				tmpStr1 = (String) allGMFCVec.get(i);
				seqNum = tmpStr1.substring(tmpStr1.indexOf("seqNum")+6,tmpStr1.lastIndexOf("seqNum"));
				revertStat = tmpStr1.substring(tmpStr1.indexOf("revert")+6,tmpStr1.lastIndexOf("revert"));
				if (revertStat.compareToIgnoreCase("true")==0)
				{
					trueRevertCnt++;
					break;
				}

				String tmpStr2 = null;
				for (int j=i+1;j < allGMFCVec.size();j++)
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

			// The result is 0 when nothing is revertible and the sequences match, and -1 when
			// something stays revertible. Unequal sequences with nothing revertible also end as 0,
			// with an info message.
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

					// Runs a fast reverse restore on each fcAttrVec pair, allowing a PPRC primary
					// and adding the space-efficient options when supported. A failed pair is
					// removed and its code kept; the step runs only when retVal is 0.
					for (int i=0;i < fcAttrVec.size();i++)
					{
						tmpStr1 = (String) fcAttrVec.get(i);
						srcID = tmpStr1.substring(tmpStr1.indexOf("srcVol")+6,tmpStr1.lastIndexOf("srcVol"));
						tgtID = tmpStr1.substring(tmpStr1.indexOf("tgtVol")+6,tmpStr1.lastIndexOf("tgtVol"));
						srcResID = new NIVolumeID(arrayESSID,srcID.substring(srcID.indexOf('/')+1));
						tgtResID = new NIVolumeID(arrayESSID,tgtID.substring(tgtID.indexOf('/')+1));
						// First element is source, next is target
						resIDPair = new NIResourceIDPair(srcResID, tgtResID);

						NIFlashCopyEstablishFastReverseRestore frrOption = NIFlashCopyEstablishFastReverseRestore.Option;
						NIFlashCopyEstablishAllowPPRCPrimary pprcOption = NIFlashCopyEstablishAllowPPRCPrimary.Option;
						NICopyResult[] frrRes = null;
						long seqNo = 0;
						Long.getLong(tmpStr1.substring(tmpStr1.indexOf("seqNum")+6,tmpStr1.lastIndexOf("seqNum")),seqNo);
						if (isSESupported)
						{
							NIFlashCopyEstablishPermitSETarget permitSEOption = NIFlashCopyEstablishPermitSETarget.Option;
							NIFlashCopyEstablishFailSETgtOutOfSpace seFailOption = NIFlashCopyEstablishFailSETgtOutOfSpace.Option;
							frrRes = niFCSvc.establish(new NIResourceIDPair[] { resIDPair },new NIFlashCopyEstablish[] { frrOption, pprcOption, permitSEOption, seFailOption });
						}
						else
							frrRes = niFCSvc.establish(new NIResourceIDPair[] { resIDPair },new NIFlashCopyEstablish[] { frrOption, pprcOption });
						if (frrRes[0].isSuccessful()) {
							log.printDebug("FRR returned ".concat(Integer.toString(frrRes[0].getCode())), "Info");
							retVal = 0;
						}
						else {
							log.printDebug("FRR returned ".concat(Integer.toString(frrRes[0].getCode())), "Error");
							log.printDebug(frrRes[0].toString(), "Error");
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
				volIDArr[i] = new NIVolumeID(arrayESSID,srcID.substring(srcID.indexOf('/')+1));
				tgtVolIDArr[i] = new NIVolumeID(arrayESSID,tgtID.substring(tgtID.indexOf('/')+1));
			}

			boolean isFlashInit = false;
			// Polls each original target, waiting 5 seconds after each one that has a
			// relationship, and repeats the round while any reports a flash-init relation.
			int sleepMillis = 5000; // Wait 5 sec
			do{
				isFlashInit = false;
				for (int i=0;i < volIDArr.length;i++)
				{
					NICopyServicesQueryResult niRes = niFCSvc.queryRelationship(volIDArr[i]);
					Vector fcObjVec = niRes.getRelationshipList();
					if (fcObjVec.size() > 0)
					{
						NIRelationship niFCRel = (NIRelationship) fcObjVec.get(0);
						niFCAttr = (NIFlashCopyAttribute) niFCRel.getAttributes();
						if (niFCAttr.isFlashInitRelation())
						{
							isFlashInit = true;
							log.printDebug("Waiting FRR to complete", logLevel);
						}
						Thread.currentThread().sleep(sleepMillis);
					}
				}

			}while(isFlashInit);

			if (!isFlashInit) {
				log.printDebug("FRR complete","Info");

				// Reset establish options to ORIGINAL FlashCopy

				for (int i=0;i < tgtVolIDArr.length;i++)
				{
					// First element is source, next is target
					srcResID = tgtVolIDArr[i];
					// Re-establishes each pair from its original source to its original target
					// with target writes inhibited, no background copy, persistence and change
					// recording.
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
						backFCRes = niFCSvc.establish(new NIResourceIDPair[] { resIDPair },new NIFlashCopyEstablish[] { tgtInhibit, noCopy, prstntOption, record, permitSEOption, seFailOption });
					}
					else
						backFCRes = niFCSvc.establish(new NIResourceIDPair[] { resIDPair },new NIFlashCopyEstablish[] { tgtInhibit, noCopy, prstntOption, record });
					// A failed pair sets -1; a successful one leaves an earlier failure, such as a
					// skipped fast reverse restore, in place.
					if (backFCRes[0].isSuccessful()) {
						log.printDebug("Restore GM FC to original state returned ".concat(Integer.toString(backFCRes[0].getCode())), "Info");
					}
					else {
						log.printDebug("Restore GM FC to original state returned ".concat(Integer.toString(backFCRes[0].getCode())), "Error");
						log.printDebug(backFCRes[0].toString(), "Error");
						log.printDebug("Restore GM FC to original state for ".concat(tgtVolIDArr[i].getVolNumber()).concat(" failed"), "Error");
						retVal = -1;
					}
				}
			}

		} catch (InterruptedException ie)
		{
			// Both exception handlers release the lock, close every connection and return -1.
			log.printDebug("NIServer Exception ".concat(String.valueOf(ie.getMessage())), "Error");
			log.printDebug(ie.getLocalizedMessage(), "Error");
			ie.printStackTrace();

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
			retVal = -1;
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
			retVal = -1;
		} catch (RuntimeException re) {
			// the lock file is deleted below
			log.printDebug("testFailover::validateGMFC(): " + re, "Error");
			retVal = -1;
		}

		if ((logLevel.compareToIgnoreCase("trivia") ==0) || (logLevel.compareToIgnoreCase("verbose") ==0) )
			log.printDebug("End testFailover::validateGMFC()", logLevel);

			// On the normal path, and after a runtime error, this is where the lock is freed. After
			// either other handler has run, the file is already gone and this does nothing.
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


	/**
	 * Establishes a frozen FlashCopy for each entry in volExtPoolVec, then thaws the source LSS of
	 * every entry that remains. Each entry wraps its values in markers (system…system,
	 * srcVol…srcVol, tgtVol…tgtVol), and entries containing GlobalMirror are skipped. Entries
	 * whose establish fails are removed from the caller's vector. Returns 0, or -1 if any
	 * establish or thaw fails or an exception ends the run.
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
		// Waits while another run holds lock.d, checking every 3 seconds, then claims it with
		// createNewFile.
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

					// Skips the srcVol marker and the 7 characters before the volume number; the
					// target number is the text after the last '-' of the tgtVol field.
					String srcID = tmpStr.substring(
							(tmpStr.indexOf("srcVol") + 6 + 7), tmpStr.lastIndexOf("srcVol"));
					String tgtID = tmpStr.substring(
							(tmpStr.indexOf("tgtVol") + 6), tmpStr.lastIndexOf("tgtVol"));
					tgtID = tgtID.substring(tgtID.lastIndexOf('-') + 1);
					NIResourceID srcResID = new NIVolumeID(arrayESSID, srcID);
					NIResourceID tgtResID = new NIVolumeID(arrayESSID, tgtID);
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
						fcFreezeCreateRes = niFCSvc.establish(new NIResourceIDPair[] {resIDPair},
								new NIFlashCopyEstablish[] {fcFreezeOption, fcNoCpOption,
								seOption, seFailOption});
					}
					else {
						fcFreezeCreateRes = niFCSvc.establish(new NIResourceIDPair[] {resIDPair},
								new NIFlashCopyEstablish[] {fcFreezeOption, fcNoCpOption});
					}

					// A failed establish removes its entry from the caller's vector and steps i
					// back, so that entry is neither thawed nor used later.
					if(fcFreezeCreateRes[0].isSuccessful())
						log.printDebug("Freeze and Create FC returned: "+fcFreezeCreateRes[0].toString(), "Info");
					else {
						log.printDebug("Freeze and Create FC returned: "+fcFreezeCreateRes[0].toString(), "Error");
						volExtPoolVec.remove(i);
						i--;
						retVal = -1;
					}
				}
			}

			//Thaw the LSS so that I/O can progress further
			for(i=0; i < volExtPoolVec.size(); i++) {
				// Thaws the source LSS of each remaining entry, built from the system field and
				// the volume number, whose first two hex digits give the LSS. An LSS shared by
				// several entries is thawed once per entry.
				tmpStr = (String)volExtPoolVec.get(i);

				//Here I again subtract the trick to get the LSS ID
				if(tmpStr.indexOf("GlobalMirror") == -1) {

					String srcID = tmpStr.substring(
							(tmpStr.indexOf("srcVol") + 6 + 7), tmpStr.lastIndexOf("srcVol"));

					String fullSrcID = tmpStr.substring(
							(tmpStr.indexOf("system") + 6), tmpStr.lastIndexOf("system"));
					fullSrcID = fullSrcID.concat("/").concat(srcID);
					int lssNum = Integer.parseInt(fullSrcID.substring(fullSrcID.indexOf('/') + 1, fullSrcID.indexOf('/') + 3), 16);
					NILSSID lssID = new NILSSID(arrayESSID,lssNum);
					//Structure to hold the result of Thaw LSS
					NICopyResult[] thawRes = niFCSvc.resetConsistencyGroupLongBusy(new NILSSID[]{lssID});

					if(thawRes[0].isSuccessful())
						log.printDebug("Thaw LSS returned: "+thawRes[0].toString(), "Info");
					else {
						log.printDebug("Thaw LSS returned: "+thawRes[0].toString(), "Error");
						retVal = -1;
					}
				}
			}
		}
		catch(NIServerException nse) {
			// Both handlers release lock.d, close every connection and return -1; the check after
			// them then finds no file.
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
			niSvcs.disconnect();
			remoteNISvcs.disconnect();
			myClient.close();			retVal = -1;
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
			retVal = -1;
		}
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
	 * Asks the CIM storage configuration service to run ModifySynchronizations on the given
	 * synchronizations with operation 2. Returns -1 when the service path is null, else the
	 * method's return value, 0 meaning success.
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
			return retVal;
		}
		CIMValue cRetVal = myClient.invokeMethod(copStorageConfigService,
				"ModifySynchronizations",inParam,outParam);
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
	 * Returns 0, -1 on a server error, 203 on any other exception, or 4 if any mapping or modify
	 * failed.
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
		// Waits while another run holds assignTFOLock.d, checking every 3 seconds, then claims it
		// with createNewFile.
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

		// retVec holds the hex strings "0" to "ff", the LUN candidates.
		for(int i=0; i < 256; i++)
			retVec.add(Integer.toHexString(i));

		try {
			NIConfigQueryResult queryRes = null;

			//Event listening using eventHandler class
			eventHandler tfoHandler = new eventHandler(niLogicCfg);
			// The listener's changeFlag and eventVolGrp fields are read below to refetch a volume
			// group that changed during the mapping.
			niEventSvc.addListener(tfoHandler);

			//Get all volume group on the storage chassis
			queryRes = niLogicCfg.getVolumeGroups(arrayESSID);

			//Extract list of volume groups in order to get a pointer to a list of  mapped volumes in the volume group
			List niVolGrpVec = queryRes.getResourceList();
			NIVolumeGroup volGrp=null;
			NIVolumeGroupSCSI testSCSI=null;
			boolean changeBreak = false;
			NIVolumeGroupSCSIMap testMap=null;
			int mapRetVal=0;
			
			//Identify volume group names from volume dev names passed in from command line and pick those volume groups
			for(int i=0; i < niVolGrpVec.size(); i++) {

				volGrp = (NIVolumeGroup)niVolGrpVec.get(i);
				String testStr = volGrp.getID().toString();
				// Turns "E/V12" into "E-12" for comparison with the requested group names.
				testStr = testStr.substring(0, testStr.lastIndexOf('/')).concat("-").concat(testStr.substring(testStr.lastIndexOf('/') + 2));

				//Getting VG information, based on its type, we may need to obtain its pointer from here
				if(volGrp.getType().toString().compareToIgnoreCase("NIVolumeGroupTypeSCSIMap256") == 0) {
					// Only 256-LUN SCSI map groups are considered. A LUN used in any matched group
					// leaves retVec, so the lowest remaining LUN is free in all of them.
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
			niVolGrpVec = queryRes.getResourceList();
			testSCSI=null;
			int count = 0;
			//Remove mapping names from command line and reinstate it in volume group map
			for(int m=0; m < volArr.length; m++) {
				volStr = volArr[m];
				NIVolumeID volID = new NIVolumeID(arrayESSID, volStr.substring(volStr.lastIndexOf('-') + 1));
				// The first free LUN is tried first for every group of this volume.
				lunNum = Integer.parseInt((String)retVec.get(count), 16);

				//Now perform a volume add operation
				//Getting VG information, based on its type, we may need to obtain its pointer from here
				for(int n=0; n < scsiVolGrpVec.size(); n++) {

					NIVolumeGroup tmpGrp = null;
					// count and errorCount restart for each group, so the final check sees only
					// the last group's errors.
					count = 0;
					errorCount = 0;
					changeBreak = false;				//Flag to break out of the add loop

					//If user change occurs, then retrieve volume group map, refresh it by accounting 
					//for changes in LUN assignments and redo the volume adding exercise
					//If the volume group that has been changed does not correspond to the one in loopcontrol,
					//then it is not refreshed here
					tmpGrp = (NIVolumeGroup)scsiVolGrpVec.get(n);				
					// A group named by a change event is read again before any mapping is tried.
					if(tfoHandler.changeFlag == true || changeBreak == true) {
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

						// A change to this group during the loop ends its attempts with
						// changeBreak set, and no mapping is recorded for it.
						if(tfoHandler.changeFlag == true && tmpGrp.equals(tfoHandler.eventVolGrp)) {
							changeBreak = true;															
							break;
						}
						// A fresh copy of the group is read on every try so the map reflects
						// current LUN use.
						volGrpIDArrTmp[0] = (NIVolumeGroupID)tmpGrp.getID();
						log.printDebug("Rertiving single VG information II pass", "Info");
						queryRes = niLogicCfg.getVolumeGroups(volGrpIDArrTmp);
						log.printDebug("Rertiving VG information done", "Info");
						tmpGrp = (NIVolumeGroup)queryRes.getResourceList().get(0);

						NIVolumeGroupVolumeList testList = tmpGrp.getVolumeGroupList();
						testMap = (NIVolumeGroupSCSIMap)testList;
						mapRetVal = testMap.add(volID, lunNum);
						// Codes 5 and 4 mean the LUN is taken. It leaves retVec and the next
						// candidate is tried.
						if(mapRetVal == 5 || mapRetVal == 4) {
							log.printDebug("lunID "+retVec.get(count)+" in use", "Info");
							retVec.remove(count);
							if(count > 0)
								count--;
							lunNum = Integer.parseInt((String)retVec.get(count), 16);
						}
						else 
							if(mapRetVal == 1) {
								// Code 1 is a mapped volume. If a change event hit this group, the
								// map is read again and the volume added once more before
								// modifyVolumeGroup commits it.
								log.printDebug("Volume map successful", "Info");

								//Just before we commit the real changes, again check to see if a change event has happened in this VG
								if(tfoHandler.changeFlag == true && tmpGrp.getID().equals(tfoHandler.eventVolGrp.getID())) {

									volGrpIDArrTmp[0] = (NIVolumeGroupID)tmpGrp.getID();
									log.printDebug("Rertiving single VG information III pass", "Info");
									queryRes = niLogicCfg.getVolumeGroups(volGrpIDArrTmp);
									log.printDebug("Rertiving VG information done", "Info");
									tmpGrp = (NIVolumeGroup)queryRes.getResourceList().get(0);

									testList = tmpGrp.getVolumeGroupList();
									testMap = (NIVolumeGroupSCSIMap)testList;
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

						// Codes 5 and 4 try again, and only while free LUNs remain. Every other
						// outcome leaves the loop.
						if((mapRetVal == 5 || mapRetVal == 4) && count < retVec.size())
							continue;
						else
							break;
					} //End of 'while' loop

					//Check to see if the result is from a event change or not
					if(changeBreak == false) {
						// The volume and LUN are recorded once, for the first group, since every
						// group gets the same LUN.
						if(errorCount == 0) {
							log.printDebug("Lun "+volStr+" added at slot "+lunNum, "Info");
							assignStr = "tgtVol".concat(volStr).concat("tgtVol");
							assignStr = assignStr.concat("lunNum").concat(Integer.toString(lunNum)).concat("lunNum");
							if(n == 0)
								assignInVec.add(assignStr);
						}
						else 
							if(errorCount > 0) {
								log.printDebug("One or more mapping errors reported", "Error");
								retVal = 4;
							}
					}
				} //End of "n" iteration - iterating through scsiVolGrpVec

				// Removes the LUN at count so the next volume starts at the next free one.
				retVec.remove(count);
			}
		}
		catch(NIServerException ue) {
			// Server errors release the lock, close every connection and return -1.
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
			// Other exceptions release the lock, leave the connections open and return 203.
			if(assignLockFile.exists()) {
				if(assignLockFile.delete()) {
					log.printDebug("Lock file deleted successfully", "Info");
				}
				else {
					log.printDebug("Lock file deletion unsuccessful, please delete assignTFOLock.d in current dir manually", "Error");
				}
			}
			retVal = 203;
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
		
		// Mapping errors in any group return 4; those of the last group handled even if -1 was set
		// above.
		if(errorCount > 0)
			retVal = 4;
		return retVal;
	}
}
