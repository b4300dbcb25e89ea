import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.NIServicesInfo;
import com.ibm.storage.ess.ni.application.resource.NIStorageServer;
import com.ibm.storage.ess.ni.application.results.NICopyServicesQueryResult;
import com.ibm.storage.ess.ni.application.results.NIFlashCopyAttribute;
import com.ibm.storage.ess.ni.application.results.NIPPRCAttribute;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.services.NIAsyncPPRCService;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;
import com.ibm.storage.ess.ni.services.NIHostConfigurationService;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.services.NIPPRCService;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.sblim.wbem.cim.CIMException;
import org.sblim.wbem.cim.CIMNameSpace;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.client.CIMClient;
import org.sblim.wbem.client.PasswordCredential;
import org.sblim.wbem.client.UserPrincipal;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Command-line tool that, for action Start, connects to the local and remote ESSNI and the CIMOM,
 * collects the copy relationships on the input volumes' array and calls createDSFC. For action
 * Stop it connects only to the local ESSNI and the CIMOM and calls deleteDSFC.
 */
public class testFailover
{
   
	////////////// Instance Variables ///////////////////////////
	private CIMObjectPath copStorageConfigService = null; 
   
	private String DEFAULT_NAMESPACE = "root/ibm";
	
	private String DS_PROVIDER_NAME = "DS Open API CIM Server";
	   
	private String ESS_PROVIDER_NAME = "ESS CIM Agent";
   
	private String SVC_PROVIDER_NAME = "SVC CIM Agent";
   
	private String SVC_PEG_PROVIDER_NAME = "IBM System Storage SAN Volume Controller CIMOM";
   
	////////////// Instance Variables End////////////////////////
   
	private String array = null;
   
	// Requested action: Start or Stop
	private String action = null;
	public NIServices niSvcs = null;

	public NILogicalConfigurationService niLogicalConfigService = null;
 
	// NI Services for flash copy
	public NIFlashCopyService niFCSvc = null;
   
	public NIFlashCopyAttribute niFCAttr = null;
   
	public NIESSID vIStatESSID = null;
   
	// Remote IP address of the Remote ESSNI
	public static String remoteESS = null;
   
	// PPRC service of the local ESSNI
	public NIPPRCService pprcSvc = null;

	public NIAsyncPPRCService remoteAsyncPPRCSvc = null;
   
	// Remote NI service objects
	public NIServices remoteNISvcs = null;
	public NIPPRCService remotePPRCSvc = null;

	public static CIMClient myClient = null;
   
	public boolean objUse = false;
	public static boolean inUse = false;

	public static NIPhysicalConfigurationService niPhysicalConfigService = null;
   
	// Whether flash initialization is supported
	public static boolean isFlashInitSupported = false;
   
	// Host configuration service
	NIHostConfigurationService niHostSvcs = null;
   
	/**
	 * Return code: 0 for success, 2 for a bad CIMOM port or CIM credentials, 3 for an ESSNI
	 * authentication failure, 4 for an invalid array ID.
	 */
	public static int exceptionValue = 0;
   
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
	public static String outFile;
	public static logger log;

	public static Document dom = null;
	public static String essniAddr;
	public static String cimAddr;

	public static String logLevel;
   
	private static String arrayID = null;
   
   
	public static void main(String[] args)
	{

		// Need to check for exceptions here
		// Right now we will assume that we have the correct arguments

		outFile = args[3];
		// log and logLevel must be set before the constructor runs, because it logs through them.
		logLevel = args[5];
      
		log = new logger(modName);
		String infoStr = "SRA Version 1.11.10119";
		log.printDebug(infoStr,"Info");
      
		Vector groupWWPNMatch = new Vector();
		Vector rcVec = new Vector();
		Vector in_vec = new Vector();
		Vector check_vec = new Vector();
		Vector wwpn_list = new Vector();
		Vector allRCVec = new Vector();
      
		int startCnt = 6;
		int tmpCnt = startCnt + 2;
		boolean invalidWWPN = false;
		int initCount = 0;
		int newLimit = 0;
      
		// Argument layout from index 6: args[6] is the number of groups and args[7] is the entry
		// count of the first group. That many "group:WWPN" entries follow, then the next group's
		// count and its entries, and so on. tmpCnt walks this list, reading the first count at
		// startCnt+1 and each later count at tmpCnt-1.
		for (int i=0; i < Integer.parseInt(args[startCnt]); i++)
		{
         
			if (i > 0)
			{
				newLimit = Integer.parseInt(args[tmpCnt-1]);
			}
			else
			{
				newLimit = Integer.parseInt(args[startCnt+1]);
			}
			for (int j=0; j < newLimit; j++)
			{
				invalidWWPN = false;
				String tmpStr = args[tmpCnt];
				String stripStr = null;
				String grpStr = tmpStr.substring(0, tmpStr.indexOf(':'));
				String remStr = tmpStr.substring(tmpStr.indexOf(':')+1);
            
				// The WWPN is rebuilt from colon-separated pairs by taking two characters every
				// three positions, so "10:00:00:00:c9:12:34:56" becomes "10000000C9123456". Each
				// pair is assumed to be exactly two characters long.
				if (remStr.indexOf(':') != -1)
				{
					// Strip the colons out of the WWPN
					for (int k=0; k < remStr.length(); k+=3)
					{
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
					// An entry with no colon after the group prefix is logged and left out of both
					// wwpn_list and groupWWPNMatch.
					invalidWWPN = true;
					log.printDebug("Invalid FC WWPN", "Error");
				}
				if (j == newLimit)
				{
					break;
				}
				tmpCnt++;
			}
			// Steps over the next group's count slot, so after the last group tmpCnt-1 is the
			// index just past the last WWPN entry.
			tmpCnt++;
		}
      
		if (wwpn_list.size() == 0)
		{
			log.printDebug("No valid WWPN found in the input...", "Error");
		}

		int numVols = Integer.parseInt(args[startCnt]);
		// The volume arguments start right after the last WWPN entry and run to the end of args.
		for (int i=tmpCnt-1; i < args.length; i++)
		{
			in_vec.add(args[i]);
			check_vec.add(args[i]);
		}      

		String tmpStr = (String)in_vec.get(0);
      
		if (tmpStr.indexOf("IBM.2107") == -1)
		{
			exceptionValue = 4;
		}
		else
		{
			// The array ID is the 16 characters after the first colon of the first volume
			// argument. Only this first volume decides the array.
			arrayID = tmpStr.substring(tmpStr.indexOf(':')+1,tmpStr.indexOf(':')+1+16);
		}
      
		testFailover tfo = new testFailover(args, rcVec, in_vec, allRCVec);

		// Any nonzero exceptionValue is written as the ReturnCode of a Response element to the
		// output file and also used as the exit status.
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

		myClient.close();
	}
   

	public testFailover(String[] args, Vector rcVec, Vector in_vec, Vector allRCVec)
	{
		if (logLevel.compareToIgnoreCase("trivia") == 0 || logLevel.compareToIgnoreCase("verbose") == 0)
			log.printDebug("Begin testFailover::testFailover()", logLevel);
      
		String addrStr = args[0];
		int retVal = 0;
		String infoStr = null;
      
		try
		{
			if (exceptionValue == 4) 
			{
				throw new srmException("Invalid Array ID");
			}
         
			// args[0] is expected as
			// "<cimHost>:<cimPort>ESSNI<niHost>ESSNIRemote<remoteHost>Remote". Each address is the
			// text between the first and last occurrence of its marker.
			if (args[0].indexOf(':') == -1 || (args[0].indexOf(':')+1 == args[0].length()))
			{
				throw new srmException("badPort");
			}
            
			// args[0] holds cimomAddr:cimomPort, then the ESSNI address between "ESSNI" markers
			// and the remote ESSNI address between "Remote" markers
            
			essniAddr = args[0].substring(args[0].indexOf("ESSNI")+5, args[0].lastIndexOf("ESSNI"));
			// This keeps "<cimHost>:<cimPort>", because it ends at the first "ESSNI" marker.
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
			remoteNISvcs = new NIServices(remoteNISvcsInfo, remoteNIAuthInfo);
			// For Start the remote ESSNI is connected first, then the local one. Stop only needs
			// the local ESSNI.
			if (args[4].compareToIgnoreCase("start") == 0)
			{   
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
					printRetCodeExit(retVal, true);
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
					printRetCodeExit(retVal, true);
				}
			}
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
					printRetCodeExit(retVal, true);
				}
		              
				niLogicalConfigService = niSvcs.getLogicalConfigurationService();
				niHostSvcs = niSvcs.getHostConfigurationService();
				niFCSvc = niSvcs.getFlashCopyService();
				NIESSID essID = new NIESSID(arrayID);
				vIStatESSID = essID;
			}
         
            
			if (args[4].compareToIgnoreCase("start") == 0)
			{
                
				pprcSvc = niSvcs.getPPRCService();

				niPhysicalConfigService = niSvcs.getPhysicalConfigurationService();
				String licLevel = ((NIStorageServer)niPhysicalConfigService.getStorageServers().getResourceList().get(0)).getLICVersion().toString().toString();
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
               
				NIESSID startESSID = new NIESSID(remoteNISvcs.getDomainService().getAllESS().getResourceList().get(0).toString().toString());
                  
				vIStatESSID = essID;
                  
				NIVolumeID startID = new NIVolumeID(essID, "0000");   
				NIVolumeID endID = new NIVolumeID(essID, "FFFF");   
               
				// Polls once a second while resumeGMTFOLock.d exists. Interrupted sleeps are
				// ignored, so the wait ends only when the file is gone.
				while (lockFile.exists())
				{
					try
					{
						log.printDebug("Waiting for lock release to query Relationships","Info");
						Thread.currentThread().sleep(1000);
					}
					catch (InterruptedException intEx) {}
				}
               
				if (!queryRelsLockFile.exists())
				{
					try
					{
						boolean queryRelsFileStat = true;
						do
						{
							// createNewFile is atomic, so only one process that gets past the
							// exists check takes the lock; the others retry every second.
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
               
				// Queries every PPRC relationship on the local array across the full volume range
				// 0000 to FFFF.
				NICopyServicesQueryResult res = pprcSvc.queryRelationship(startID, endID);
				Vector resVec = res.getRelationshipList();
                  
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
				for (int i=0; i < resVec.size(); i++)
				{
					NIRelationship tmpStr = (NIRelationship)resVec.get(i);
					String srcID = tmpStr.getResourcePair().getSource().toString().toString();
					String tgtID = tmpStr.getResourcePair().getTarget().toString().toString();
					// Each relationship is encoded as srcID<source>srcIDtgtID<target>tgtID,
					// optionally followed by "valid", Session<n>Session and GlobalMirror. Readers
					// cut values out between the first and last occurrence of a marker, so an ID
					// must not contain its marker text.
					String inStr = new StringBuffer("srcID").append(srcID).append("srcID").append("tgtID").append(tgtID).append("tgtID").toString();
					switchVolFound = false;
					NIPPRCAttribute tmpAttr = (NIPPRCAttribute)tmpStr.getAttributes();
					// Extended distance marks a Global Mirror relationship, and only these get the
					// session and GlobalMirror tags.
					if (tmpAttr.isExtendedDistance())
					{
						infoStr = new StringBuffer(tgtID.substring(tgtID.indexOf('/')+1)).append(" is in a GM").toString();
						log.printDebug(infoStr,"Info");
						NIESSID tmpESSID = new NIESSID(srcID.substring(0, srcID.indexOf('/')));
						if (arrayID.compareToIgnoreCase(srcID.substring(0, srcID.indexOf('/'))) == 0)
						{
							// Check if the source volume is one of the input volumes
							for (int n=0; n < in_vec.size(); n++)
							{
								switchVolFound = false;
							
								String switchStr = (String)in_vec.get(n);
								String switchVolArray = switchStr.substring(switchStr.indexOf(':')+1, switchStr.indexOf(':')+1+16);
								// The volume number is the last four characters of the input
								// string. It is joined with the array ID as "array/volume" to
								// match the source ID format.
								String switchVolStr = switchStr.substring(switchStr.length()-5+1);
							
								switchVolStr = switchVolArray.concat("/").concat(switchVolStr);
							
								if (switchVolStr.compareToIgnoreCase(srcID) == 0)
								{
									switchVolFound = true;
									break;
								}
							}
							
							// When a Global Mirror source on the local array is one of the input
							// volumes, the local ESSNI's async PPRC service replaces the remote
							// one.
							if (switchVolFound == true) remoteAsyncPPRCSvc = niSvcs.getAsyncPPRCService();
						}
						int tmpSessionNum = getSessionNum(tmpStr, tmpESSID);                          
						if (tmpAttr.getState().isSecondaryCopyPending())
						{
							inStr = inStr.concat("valid");
							log.printDebug("Valid relationship","Info");
						}
						inStr = inStr.concat("Session").concat(Integer.toString(tmpSessionNum)).concat("Session");
						inStr = inStr.concat("GlobalMirror");
					}
					allRCVec.add(inStr);
					boolean found = false;
					// rcVec keeps one entry per source volume, the first one seen, while allRCVec
					// keeps every relationship.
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
		}
      
		// Connect to the CIMOM
      
		try
		{
			// An invalid array ID found earlier skips the CIMOM connection and keeps return code
			// 4.
			if (exceptionValue == 4) 
			{
				throw new srmException("Invalid Array ID");
			}
			if (args[0].indexOf(':') == -1 || (args[0].indexOf(':')+1 == args[0].length()))
			{
				throw new srmException("badPort");
			}
            
			cimAddr = "https://".concat(cimAddr);
			CIMNameSpace ns = new CIMNameSpace(cimAddr, "/root/ibm");
			// The port is the text between the first colon and the first "ESSNI". A non-numeric
			// value fails here and lands in the generic catch, which leaves exceptionValue
			// unchanged.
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
			if (niSvcs != null) niSvcs.disconnect();
			if (myClient != null) myClient.close();
            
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
		}
      
		// The document is built outside the try blocks so that main can still write a ReturnCode
		// response when any step above has failed.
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
	
}
