/*
 * Builds an XML Response listing replicated LUNs, their initiator groups and their replica peers,
 * and writes it to a file. main constructs the object. The constructor opens an ESSNI session,
 * stores each copy relationship as a tagged string in rcVec, opens a CIM client and creates the
 * shared DOM; a setup failure leaves a code in exceptionValue, which main writes out and exits
 * with. Otherwise getDSLuns joins three CIM enumerations with rcVec and with the LUN numbers
 * getLunID reads from ESSNI, groups the results and builds the XML. Intermediate data lives in
 * strings whose fields are wrapped in paired tag words such as srcID...srcID and cut back out with
 * indexOf and lastIndexOf. printToFile rewrites the whole document after each step.
 */
import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.NIServicesInfo;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupLunIdAndVolume;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupSCSI;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupVolumeList;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NICopyServicesQueryResult;
import com.ibm.storage.ess.ni.application.results.NIPPRCAttribute;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.application.results.NIXDCSessionStatus;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NIXDCQuerySession;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.services.NIAsyncPPRCService;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.services.NIPPRCService;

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
import org.sblim.wbem.cim.CIMException;
import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMNameSpace;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.client.CIMClient;
import org.sblim.wbem.client.PasswordCredential;
import org.sblim.wbem.client.UserPrincipal;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class discoverLuns
{
	/**
	 * CIM client opened at the end of the constructor with the same user and password as ESSNI;
	 * getDSLuns reads all three CIM classes through it, and the error paths close it.
	 */
	public static CIMClient myClient;
	
	/**
	 * Created in main before the constructor runs, because the constructor's catch blocks log
	 * through it.
	 */
	static logger log = null;
	
	/**
	 * Created at the end of the constructor, filled by main or getDSLuns, and serialized whole by
	 * printToFile.
	 */
	public static Document dom;
	/**
	 * Taken from args[3]; printToFile overwrites this file on every call.
	 */
	public static String outFile;
	
	public static String modName = "discoverLuns";
	/**
	 * Text between the first and last ESSNI markers in args[0].
	 */
	public String essniAddr;
	public String cimAddr;
	/**
	 * Taken from args[5]; the trace messages in getDSLuns and getLunID print only when it equals
	 * trivia or verbose, ignoring case.
	 */
	public static String logLevel;
	/**
	 * Taken from args[4]; it builds essID and is the prefix of every volume group ID passed to
	 * getLunID.
	 */
	public static String arrayID;
	
	private String DS_PROVIDER_NAME = "DS Open API CIM Server";
	private String ESS_PROVIDER_NAME = "ESS CIM Agent";
	private String SVC_PROVIDER_NAME =	"SVC CIM Agent";		//SVC provider name
	private String SVC_PEG_PROVIDER_NAME = "IBM System Storage SAN Volume Controller CIMOM";		//SVC provider name

	private String array = null;

	/**
	 * ESSNI session opened by the constructor; getDSLuns disconnects it right after getLunID, and
	 * the error paths disconnect it too.
	 */
	public NIServices niSvcs = null;
	/**
	 * One string per source volume, shaped srcID<source>srcID tgtID<target>tgtID, plus one
	 * CnstGrp<n>CnstGrp pair per session of an extended-distance relationship; getDSLuns matches
	 * mapped volumes against these strings.
	 */
	public Vector rcVec = new Vector();
	
	/**
	 * Built from arrayID; it bounds the relationship query and selects the volume groups in
	 * getLunID.
	 */
	public NIESSID essID = null;
	
 	public NILogicalConfigurationService niLogicalConfigSvc = null;
 	
 	public static discoverLuns discLuns = null;
 	
 	/**
 	 * Zero means setup succeeded; main checks it before calling getDSLuns and otherwise exits with
 	 * it.
 	 */
 	public static int exceptionValue = 0;
	
	/**
	 * Expects args[0] as a combined CIM and ESSNI address, args[1] as user, args[2] as password,
	 * args[3] as output file, args[4] as array ID and args[5] as log level. outFile and logLevel
	 * are set first because the constructor logs with logLevel and the failure path writes to
	 * outFile.
	 */
	public static void main(String args[])
	{				
		outFile = args[3];
		logLevel = args[5];
		
		
		log = new logger(modName);
		
		log.printDebug("SRA Version 1.11.10119", "Info");					

		discLuns = new discoverLuns(args);

		// The constructor records a setup failure in exceptionValue (2 bad port or CIM client, 3
		// bad credentials, 4 unavailable server, 203 other ESSNI setup error, or the code that
		// connect() returned) and does not throw. The DOM is built at the end of
		// the constructor, so it exists here. The process then exits with that same code.
		if(exceptionValue != 0) 
		{
			Element rootEle = dom.createElement("Response");
			Element retEle = dom.createElement("ReturnCode");
			Text txtEle = dom.createTextNode(Integer.toString(exceptionValue));
	
			retEle.appendChild(txtEle);
			rootEle.appendChild(retEle);
			dom.appendChild(rootEle);
	
			//output file
			discLuns.printToFile();
			
			System.exit(exceptionValue);
		}

		// Reached only when both the ESSNI and the CIM setup left exceptionValue at 0; getDSLuns
		// writes its own ReturnCode.
		discLuns.getDSLuns();
	}
	
	/**
	 * The ESSNI and CIM setups run in two independent try blocks, so the CIM block runs even after
	 * an ESSNI failure, and a CIM failure overwrites an earlier ESSNI code with 2. The DOM is
	 * created last, whatever failed before.
	 */
	public discoverLuns(String args[])
	{
		int retVal = 0;
		
		try
		{
			//parse args[0] for the port number
			if((args[0].indexOf(':') == -1) || ((args[0].indexOf(':') + 1) == args[0].length()))
			{
				throw new srmException("badPort");
			}
			
			//Change the addr for ESSNI
			essniAddr = args[0].substring(args[0].indexOf("ESSNI") + 5, args[0].lastIndexOf("ESSNI"));
			
			// For the same input this gives host1:5989; the port is parsed out separately for CIM
			// below.
			cimAddr = args[0].substring(0, args[0].indexOf("ESSNI"));
			
			arrayID = args[4];

			InetAddress ipAddr = InetAddress.getByName(essniAddr);

			NIServicesInfo niSvcsInfo = new NIServicesInfo(ipAddr);
			NIAuthenticationInfo niAuthInfo = new NIAuthenticationInfo(args[1], args[2]);

			niSvcs = new NIServices(niSvcsInfo, niAuthInfo);
			
			// A nonzero result is recorded but does not stop setup; main exits with it unless a
			// later failure replaces it.
			retVal = niSvcs.connect();

			if (retVal == 0)
			{
				log.printDebug("connect() to ESSNI returned: " + retVal, logLevel);
			}
			else
			{
				log.printDebug("Error connecting to ESSNI " + retVal, "Error");
				exceptionValue = retVal;
			}
			
			NIPPRCService pprcSvc= niSvcs.getPPRCService();
			NIAsyncPPRCService asyncPPRCSvc = niSvcs.getAsyncPPRCService();
			
			niLogicalConfigSvc = niSvcs.getLogicalConfigurationService();
			
    		essID = new NIESSID(arrayID);

		    // The range 0000 through FFFF spans every four-hex-digit volume ID, so one query
		    // returns all relationships of the array.
		    NIVolumeID startID = new NIVolumeID(essID, "0000");
		    NIVolumeID endID = new NIVolumeID(essID, "FFFF");

		    NICopyServicesQueryResult res = pprcSvc.queryRelationship(startID, endID);
			Vector resVec = res.getRelationshipList();        
		    
		    for(int i = 0; i < resVec.size(); i++)
		    {
		    	NIRelationship rel = (NIRelationship)resVec.get(i);
		    	String srcID = rel.getResourcePair().getSource().toString();
		    	String tgtID = rel.getResourcePair().getTarget().toString();
		    	String inStr = "srcID".concat(srcID).concat("srcID").concat("tgtID").concat(tgtID).concat("tgtID");
		    	
		    	NIPPRCAttribute tmpAttr = (NIPPRCAttribute)rel.getAttributes();
		    	// Sessions are looked up only for extended-distance relationships; all other
		    	// entries carry no CnstGrp field.
		    	if(tmpAttr.isExtendedDistance())
		    	{
		    		log.printDebug(srcID.substring(srcID.indexOf('/') + 1) + " is in a GM session", "Info");
		    		
		    		//Get Session info
		    		int lssNum = Integer.parseInt(srcID.substring(srcID.indexOf('/') + 1, srcID.indexOf('/') + 3), 16);
		    		
		    		NILSSID lssID = new NILSSID(essID, lssNum);
		    		
		    		if(lssID == null)
		    		{
		    			log.printDebug("LSS ID for " + srcID.substring(srcID.indexOf('/') + 1) + " is null", "Warning");
		    		}

		    		NIXDCQuerySession[] querySessionArr = new NIXDCQuerySession[1];
		    		
		    		NIXDCSessionStatus sessionStatus = asyncPPRCSvc.queryXDCSession(lssID, querySessionArr);
		    		
		    		if(sessionStatus == null)
		    		{
		    			log.printDebug("Session Status " + srcID.substring(srcID.indexOf('/') + 1) + "is null", "Warning");
		    		}
		    		
		    		// A null status is treated as having no sessions, so the loop below appends
		    		// nothing.
		    		Enumeration en = (sessionStatus == null) ? new Vector().elements() : sessionStatus.getSessionIDs();

		    		while(en.hasMoreElements())
		    		{
		    			NISessionID sessionID = (NISessionID) en.nextElement();
		    			log.printDebug("Session ID: " + sessionID.getSessionNumber(), "Info");
		    			// Each session appends its own CnstGrp pair; getDSLuns later copies
		    			// everything from the first CnstGrp onward.
		    			inStr = inStr.concat("CnstGrp").concat(Integer.toString(sessionID.getSessionNumber())).concat("CnstGrp");
		    			
		    		}
		    	}
		    	
		    	boolean found = false;

		    	// Keeps only the first relationship seen for each source ID, compared ignoring
		    	// case; the first iteration, or an empty rcVec, adds without searching.
		    	if(i > 0 && rcVec.size() > 0)
		    	{
		    		//iterate rcVec for the srcID
			    	for(int j = 0; j < rcVec.size(); j++)
			    	{
			    		String rcStr = (String)rcVec.get(j);
			    		if(rcStr.substring(rcStr.indexOf("srcID") + 5, rcStr.lastIndexOf("srcID")).compareToIgnoreCase(srcID) == 0)
			    		{
			    			found = true;
			    			break;
			    		}
			    	}
			    	
			    	if(!found)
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
		catch(NIUnavailableServerException use)
		{
			// Codes 4, 3 and 2 identify the failing check; any other ESSNI failure disconnects and
			// gives 203.
			log.printDebug("Invalid Array ID", "Error");
			exceptionValue = 4;
		}
		catch(NIAuthenticationFailureException afe)
		{
			log.printDebug("Invalid username/password", "Error");
			exceptionValue = 3;
		}
		catch(srmException se)
		{
			if(se.getLocalizedMessage().indexOf("badPort") != -1)
			{
				log.printDebug("Missing or bad CIMOM port specified", "Error");
			}
			
			exceptionValue = 2;
		}

		catch(Exception e)
		{
			log.printDebug(e.getMessage(), "Error");
			if(niSvcs != null) niSvcs.disconnect();
			exceptionValue = 203;
		}
		
		try
		{
			cimAddr = "https://".concat(cimAddr);

			 CIMNameSpace ns = new CIMNameSpace(cimAddr, "/root/ibm");
			 
			 // The check is repeated so that this block also fails with code 2 on a bad port,
			 // independent of the first block.
			 if((args[0].indexOf(':') == -1) || ((args[0].indexOf(':') + 1) == args[0].length()))
			 {
				throw new srmException("badPort");
			 }

			 // The port lies between ':' and the first ESSNI, so host1:5989ESSNIhost2ESSNI gives
			 // 5989; non-numeric text throws into the generic catch, which also sets 2.
			 int cimPort = Integer.parseInt(args[0].substring(args[0].indexOf(':') + 1, args[0].indexOf("ESSNI")));

			 ns.setPort(cimPort);
			 
			 myClient = new CIMClient(ns, new UserPrincipal(args[1]), new PasswordCredential(args[2]));

		}
		catch(srmException se)
		{
			if(se.getLocalizedMessage().indexOf("badPort") != -1)
			{
				log.printDebug("Missing or bad CIMOM port specified", "Error");
			}
			
			exceptionValue = 2;
		}
		catch(CIMException e)
		{
			// Every CIM error here maps to 2; access denied only adds its own log message.
			exceptionValue = 2;
			if(e.getID().indexOf("CIM_ERR_ACCESS_DENIED") != -1)
			{
				log.printDebug("The CIMOM password or username is incorrect.", "Error");
				retVal = 1;
			}
   
		}
		catch(Exception e)
		{
			log.printDebug("Failed to connect to CIMOM", "Error");
			e.printStackTrace();
			exceptionValue = 2;
		}
		
		// instantiate the domImpl
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		// use the factory to create an empty document
		try
		{
			//create an instance of DOM
			DocumentBuilder db = dbf.newDocumentBuilder();
			//create an empty DOM document
			dom = db.newDocument();
		}
		catch(ParserConfigurationException pce)
		{
			//Log error

			log.printDebug("Error while trying to instantiate DocumentBuilder " + pce, "Error");
			// Without a DOM nothing can be written, so the process exits with 1 and produces no
			// output file.
			System.exit(1);
		}
	}
	
	 /**
	  * Joins the CIM data with rcVec and getLunID's LUN numbers, then writes initiator groups and
	  * LUN lists to the DOM. ReturnCode is getLunID's result on success, 204 for a CIM error and
	  * 203 for any other exception. When no mapped replicated volume is found, the method returns
	  * early with ReturnCode 0.
	  */
	 private void getDSLuns()
	 {
		 int retVal = 0;
		 Element rootEle = null;
		 
		 if(logLevel.compareToIgnoreCase("trivia") == 0 || logLevel.compareToIgnoreCase("verbose") == 0)
		 {
			 log.printDebug("Begin getDSLuns()", logLevel);
		 }		 
		 try
		 {
			if(logLevel.compareToIgnoreCase("trivia") == 0 || logLevel.compareToIgnoreCase("verbose") == 0)
			{
				log.printDebug("discoverLuns()::IBMTSDS_StorageHardwareID", logLevel);
			}		 
			 
			//Build the HW WWPNs 
		 	CIMObjectPath vmWWPNCOP = new CIMObjectPath("IBMTSDS_StorageHardwareID");
			Vector vmTypeWWPN = new Vector();
			
			//Enumerate the WWPNs
			Enumeration vmWWPNEN = myClient.enumerateInstances(vmWWPNCOP, false);
			
			//Build a vector of WWPNs based
			// on clientType (32778 == 0x800A)
			while(vmWWPNEN.hasMoreElements())
			{
				CIMInstance vmWWPNCIN = (CIMInstance)vmWWPNEN.nextElement();
				if(vmWWPNCIN.getProperty("ClientType").getValue().getValue().toString().compareToIgnoreCase("32778") == 0)
				{
					vmTypeWWPN.add(vmWWPNCIN.getProperty("StorageID").getValue().getValue().toString());
				}				
			}
	 		
			if(logLevel.compareToIgnoreCase("trivia") == 0 || logLevel.compareToIgnoreCase("verbose") == 0)
			{
				log.printDebug("discoverLuns()::IBMTSDS_MappedVolumeGroup", logLevel);
			}			
			
			 // Each entry is a 16-character WWPN, '-', then the volume group text; a WWPN mapped
			 // to several groups gets one entry per group.
			 Vector tmpVec = new Vector();
			 
			 //Get the VolGrp/WWPN combination
			 CIMObjectPath tmpCOP = new CIMObjectPath("IBMTSDS_MappedVolumeGroup");
			 Enumeration tmpEN = myClient.enumerateInstances(tmpCOP, false);

			 while(tmpEN.hasMoreElements())
			 {
				CIMInstance tmpCIN = (CIMInstance)tmpEN.nextElement();
				
				//Get the 'Dependent' of the current instance
				CIMObjectPath depCOP = (CIMObjectPath)tmpCIN.getProperty("Dependent").getValue().getValue();
		 		
				for(int i = 0; i < vmTypeWWPN.size(); i++)
				{
					String tmpStr = (String)vmTypeWWPN.get(i);
					
					//The WWPN is at positions 17 through 33 of the DeviceID
					if((tmpStr.compareToIgnoreCase(depCOP.getKey("DeviceID").getValue().getValue().toString().substring(17, 33)) == 0))
					{
						String volGrpStr = tmpCIN.getProperty("Antecedent").getValue().getValue().toString();
						// Keeps the Antecedent text from offset 66 up to, but not including, its
						// last character.
						volGrpStr = volGrpStr.substring(66, (volGrpStr.length() - 1));
						
						volGrpStr = tmpStr.concat("-").concat(volGrpStr);
						
						tmpVec.add(volGrpStr);						
					}
				}
			 }
			 
			 //Build the array qualified volume group IDs
			 String[] volGrpArr = new String[tmpVec.size()];
			 Vector assignRetVec = new Vector();
			 
			 for(int i = 0; i < tmpVec.size(); i++)
			 {
				 
				 String tmpStr = (String)tmpVec.get(i);
				 
				 // Replaces the WWPN with arrayID and keeps the text from the last '-', so an
				 // entry ending in -12 becomes arrayID-12, the form getLunID compares against.
				 tmpStr = arrayID.concat(tmpStr.substring(tmpStr.lastIndexOf('-')));
				 
				 volGrpArr[i] = tmpStr;
			 }

			 //Method to get the LUN ID based on VolGrpID
			retVal = getLunID(volGrpArr, niLogicalConfigSvc, assignRetVec);
			
			//disconnect after getting LUN ID
			niSvcs.disconnect();
		 	
			
			if(logLevel.compareToIgnoreCase("trivia") == 0 || logLevel.compareToIgnoreCase("verbose") == 0)
			{
				log.printDebug("discoverLuns()::IBMTSDS_ProtocolControllerForUnit", logLevel);
			}			

			// vmVolVec gets one string per matching pair of mapped volume and relationship for
			// each WWPN; emptyVec gets a WWPN every time an instance is not mapped to it,
			// duplicates included.
			Vector vmVolVec = new Vector();
			 
			Vector emptyVec = new Vector();

			//Also need to build the VM WWNN->VolGroups mapping
			CIMObjectPath vmVolCOP = new CIMObjectPath("IBMTSDS_ProtocolControllerForUnit");
			
			Enumeration vmVolEN = myClient.enumerateInstances(vmVolCOP, false);
			
			boolean found = false;
			
			while(vmVolEN.hasMoreElements())
			{
				CIMInstance vmVolCIN = (CIMInstance)vmVolEN.nextElement();
				CIMObjectPath antCOP = (CIMObjectPath)vmVolCIN.getProperty("Antecedent").getValue().getValue();
		 		
				//Go through the vector of canidates...whichever ones are found in this
				// CIM Path portion, concat the rest of the CIM path to just that WWPN
				for(int i = 0; i < vmTypeWWPN.size(); i++)
				{
					
					String WWPN = (String)vmTypeWWPN.get(i);
				
					if(WWPN.compareToIgnoreCase(antCOP.getKey("DeviceID").getValue().getValue().toString().substring(17, 33)) == 0)
					{
				 		
						CIMObjectPath depCOP = (CIMObjectPath)vmVolCIN.getProperty("Dependent").getValue().getValue();
		
						//We need to filter out the LUNs as itz..then use the mappedCOP information to figure out what LUN belongs to which volGroup
						String tmpSrcVolStr = depCOP.getKey("DeviceID").getValue().getValue().toString().substring(9, 16).concat(depCOP.getKey("DeviceID").getValue().getValue().toString().substring(17, 21));
						
						String volStr = "WWPN".concat(antCOP.getKey("DeviceID").getValue().getValue().toString().substring(17, 33)).concat("WWPN");
						volStr = volStr.concat("-");
						volStr = volStr.concat("srcID").concat(depCOP.getKey("DeviceID").getValue().getValue().toString().substring(9, 16).concat(depCOP.getKey("DeviceID").getValue().getValue().toString().substring(17, 21))).concat("srcID");
						volStr = volStr.concat("-");
					
						
						//Iterating the tmpVec to the WWPN -> VolGroup
						
						String volGrpStr = null;
						
						// Takes the group from the first tmpVec entry with this WWPN; volGrpStr
						// stays null when there is none.
						for(int m = 0; m < tmpVec.size(); m++)
						{
							String tmpWWPNStr = (String)tmpVec.get(m);
							if(volStr.substring(volStr.indexOf("WWPN") + 4, volStr.lastIndexOf("WWPN")).compareToIgnoreCase(tmpWWPNStr.substring(0, 16)) == 0)
							{
								volGrpStr = tmpWWPNStr.substring(17);
								break;
							}
						}
					 		
						//iterate through the DS rcVec; a WWPN in no mapped group has no LUNs to list
						for(int j = 0; volGrpStr != null && j < rcVec.size(); j++)
						{
							String rcStr = (String)rcVec.get(j);
							
							//Compare the src volumes
							String srcVolStr = rcStr.substring(rcStr.indexOf('-') + 1, rcStr.indexOf('/'));
							srcVolStr = srcVolStr.concat(rcStr.substring(rcStr.indexOf('/') + 1, rcStr.lastIndexOf("srcID")));
							
							// Same reduction for the target, cut at the last '-' and the last '/'.
							String tgtVolStr = rcStr.substring(rcStr.lastIndexOf('-') + 1, rcStr.lastIndexOf('/'));
							tgtVolStr = tgtVolStr.concat(rcStr.substring(rcStr.lastIndexOf('/') + 1, rcStr.lastIndexOf("tgtID")));

							String tgtSystem = rcStr.substring(rcStr.indexOf("tgtID") + 5, rcStr.lastIndexOf("tgtID"));
							
							// Keeps the first 16 characters of the target ID; they become the Peer
							// ArrayKey.
							tgtSystem = "tgtSystem".concat(tgtSystem.substring(0, 16)).concat("tgtSystem");
							
							if(rcStr.indexOf("CnstGrp") != -1)
							{
								// The CnstGrp text follows the closing tgtSystem tag, so
								// extracting the ArrayKey later leaves it out.
								tgtSystem = tgtSystem.concat(rcStr.substring(rcStr.indexOf("CnstGrp")));
							}
							
							//Matchup the VMWWPN 
							if(tmpSrcVolStr.compareToIgnoreCase(srcVolStr) == 0)
							{
								//make sure this DS LUN is attached to this ESS WWPN and the appropriate vol grp

								//Need to make sure that the VM src LUN is attached to the DS volGroup
								//1 - Loop through to find the source Volume attached to the vol Group in the lunNum vector...
								String lunNum = null;
								found = false;
								
								// Searches for an assignRetVec entry with the same reduced source
								// volume whose group matches this WWPN's group.
								for(int n = 0; n < assignRetVec.size(); n++)
								{
									String tmpStr = (String)assignRetVec.get(n);
									String volGrpStr1 = tmpStr.substring(tmpStr.indexOf("volGrp") + 6, tmpStr.lastIndexOf("volGrp"));
									
									//remove array
									volGrpStr1 = volGrpStr1.substring(volGrpStr1.lastIndexOf('-') + 1);
									 
									lunNum = tmpStr.substring(tmpStr.indexOf("lunNum") + 6, tmpStr.lastIndexOf("lunNum"));

									tmpStr = tmpStr.substring(tmpStr.indexOf("srcVol") + 6, tmpStr.lastIndexOf("srcVol"));
									
									// The srcVol text A-B-C becomes BC, matching srcVolStr; the
									// last '-' came from the volume ID's '/' in getLunID.
									tmpStr = tmpStr.substring(tmpStr.indexOf('-') + 1, tmpStr.lastIndexOf('-')).concat(tmpStr.substring(tmpStr.lastIndexOf('-') + 1));

									if((tmpStr.compareToIgnoreCase(srcVolStr) == 0) && (volGrpStr.compareToIgnoreCase(volGrpStr1) == 0))
									{
										found = true;
										break;
									}
								}
								
								if(found)
								{
									// The tag is lunNUM, which is distinct from getLunID's lunNum
									// because indexOf is case-sensitive.
									volStr = volStr.concat("lunNUM").concat(lunNum).concat("lunNUM");
								}
								
								// The string now reads WWPN..WWPN-srcID..srcID-, then an optional
								// lunNUM pair, then -tgtID..tgtID and tgtSystem..tgtSystem with
								// any CnstGrp text; the loop after this one appends '-' and the
								// group.
								volStr = volStr.concat("-").concat("tgtID").concat(tgtVolStr.toUpperCase()).concat("tgtID").concat(tgtSystem);
								
								vmVolVec.add(volStr);
							} 
						}
					}
					else
					{
						// Added once for every instance that does not map this WWPN, which is why
						// duplicates are removed further down.
						emptyVec.add(WWPN);
					}
				}				
			}

			//Now add the volGroups to the VM's volume vector
			for(int i = 0; i < vmVolVec.size(); i++)
			{
				// Appends '-' and the group for every tmpVec entry with the same WWPN, so the text
				// after the last '-' is that WWPN's last listed group.
				String tmpStr1 = (String)vmVolVec.get(i);
				
				for(int j = 0; j < tmpVec.size(); j++)
				{
					String tmpStr2 = (String)tmpVec.get(j);
				 		
					if(tmpStr2.substring(0,16).compareToIgnoreCase(tmpStr1.substring(tmpStr1.indexOf("WWPN") + 4, tmpStr1.lastIndexOf("WWPN"))) == 0)
					{
						tmpStr1 = tmpStr1.concat("-").concat(tmpStr2.substring(17));														

						vmVolVec.set(i, tmpStr1);
					}

				}				
			}
			
			//iterate the empty vec and attach the volume groups where they exist
			
			boolean wwpnFound = false;
			
			int emptyIdx = 0;
			// Turns each bare WWPN into WWPN-group, or removes it when no group maps it; the index
			// steps back after a removal so the next element is not skipped.
			while(emptyIdx < emptyVec.size())
			{
				String tmpStr1 = (String)emptyVec.get(emptyIdx);
				wwpnFound = false;
				
				for(int j = 0; j < tmpVec.size(); j++)
				{
					String tmpStr2 = (String)tmpVec.get(j);

					if((tmpStr2.substring(0,16).compareToIgnoreCase(tmpStr1)) == 0)
					{
						tmpStr1 = tmpStr1.concat("-").concat(tmpStr2.substring(17));

						emptyVec.set(emptyIdx, tmpStr1);
						
						wwpnFound = true;
					}

				}

				
				if(!wwpnFound)
				{
					//Need to remove the WWPN
					System.out.println("WWPN not found");
					emptyVec.remove(emptyIdx);
					emptyIdx--;
				}
				
				emptyIdx++;
			}
			
			//Remove duplicate entries
			int count1 = 0;
			
			//go through each one of them
			while((emptyVec.size() > 0) && (count1 < emptyVec.size()))
			{
				// Keeps the first of any case-insensitive duplicates; stepping i1 back rechecks
				// the element that shifted into the freed slot.
				String tmpStr1 = (String)emptyVec.get(count1);
				
				//go through the rest of them
				for(int i1 = count1 + 1; i1 < emptyVec.size(); i1++)
				{
					String tmpStr2 = (String)emptyVec.get(i1);
					
					if(tmpStr1.compareToIgnoreCase(tmpStr2) == 0)
					{
						emptyVec.remove(i1);
						i1--;
					}
				}
				
				count1++;
			}
			
			// Writing the root now means the file holds a Response even if a later step throws;
			// the catch blocks add ReturnCode to this same root.
			rootEle = dom.createElement("Response");
			dom.appendChild(rootEle);
			
			//output file
			printToFile();

			// With no mapped replicated volume, only the initiator groups from emptyVec are
			// reported, grouped by the text after the last '-', along with an empty LunList.
			if(vmVolVec.size() == 0)
			{
				Element initGrpList = dom.createElement("InitiatorGroupList");
				rootEle.appendChild(initGrpList);
				
				for(int i1 = 0; i1 < emptyVec.size(); i1++)
				{
					
					String grpStr1 = (String)emptyVec.get(i1);
					
					Element initGrp = dom.createElement("InitiatorGroup");
					initGrp.setAttribute("id", grpStr1.substring(grpStr1.lastIndexOf('-') + 1));

					initGrpList.appendChild(initGrp);
					
					Element init = dom.createElement("Initiator");
					init.setAttribute("id", grpStr1.substring(0, grpStr1.lastIndexOf('-')));
					init.setAttribute("type", "FC");

					initGrp.appendChild(init);
					
					printToFile();
					
					// Later entries with the same group join this InitiatorGroup and are removed,
					// so they do not open groups of their own.
					for(int j = i1 + 1; j < emptyVec.size(); j++)
					{
						
						String grpStr2 = (String)emptyVec.get(j);
						
						if(grpStr1.substring(grpStr1.lastIndexOf('-') + 1).compareToIgnoreCase(grpStr2.substring(grpStr2.lastIndexOf('-') + 1)) == 0)
						{
							//need to remove the initator group from the vector...
							
							emptyVec.remove(j);
							j--;
							
							Element init1 = dom.createElement("Initiator");
							init1.setAttribute("id", grpStr2.substring(0, grpStr2.lastIndexOf('-')));
							init1.setAttribute("type", "FC");
							
							initGrp.appendChild(init1);

						}						
					}
				}
				
				Element lunList = dom.createElement("LunList");
				
				rootEle.appendChild(lunList);
	
				Element retEle = dom.createElement("ReturnCode");
				
				// ReturnCode is 0 here, whatever getLunID returned.
				Text retTxt = dom.createTextNode("0");
				
				retEle.appendChild(retTxt);
				rootEle.appendChild(retEle);						
				
				printToFile();
				
				if(logLevel.compareToIgnoreCase("trivia") == 0 || logLevel.compareToIgnoreCase("verbose") == 0)
				{
					log.printDebug("End getDSLuns()", logLevel);
				}				
				return;
			}

			//need to now do the grouping of these LUNs into unique IGs 

			//Now reIterate and group them together		
			Vector holdVec = new Vector();
			int grpCount = 0;
			
			int iterCnt = 0;

			// Takes the first entry and every later entry with the same group text, replaces that
			// text with the sequential grpCount, and moves them to holdVec; for groups V1, V2, V1
			// the two V1 entries become 0 and the V2 entry becomes 1.
			while(vmVolVec.size() > 0)
			{
				String tmpStr1 = (String)vmVolVec.get(iterCnt);
							
				String tmpStr2 = null;
				
				for(int j = iterCnt + 1; j < vmVolVec.size(); j++)
				{
					tmpStr2 = (String)vmVolVec.get(j);
					
					if(tmpStr1.substring(tmpStr1.lastIndexOf('-') + 1).compareToIgnoreCase(tmpStr2.substring(tmpStr2.lastIndexOf('-') + 1)) == 0)
					{
						//It is a pair...
						//build the set string amongst...
						
						tmpStr2 = tmpStr2.substring(0, tmpStr2.lastIndexOf('-') + 1).concat(Integer.toString(grpCount));
						vmVolVec.remove(j);

						holdVec.add(tmpStr2);
						
						//Reset to get the top one set
						j = 0;
					}
				}				
				
				vmVolVec.remove(iterCnt);

				tmpStr1 = tmpStr1.substring(0, tmpStr1.lastIndexOf('-') + 1).concat(Integer.toString(grpCount));
				holdVec.add(tmpStr1);
				
				iterCnt = 0;
				grpCount++;
			}
			
			//Keep one entry per WWPN
			Vector cleanupVec = new Vector();
			
			// Keeps only the first holdVec entry for each WWPN, so each WWPN is placed in one
			// initiator group.
			found = false;
			for(int m = 0; m < holdVec.size(); m++)
			{
				String tmpStr1 = (String)holdVec.get(m);
				
				found = false;
				if(m > 0)
				{
					for(int j = 0; j < cleanupVec.size(); j++)
					{
						String tmpStr2 = (String)cleanupVec.get(j);
						
						//Found the same WWPN
						if(tmpStr1.substring(tmpStr1.indexOf("WWPN") + 4, tmpStr1.lastIndexOf("WWPN")).compareToIgnoreCase(tmpStr2.substring(tmpStr2.indexOf("WWPN") + 4, tmpStr2.lastIndexOf("WWPN"))) == 0)
						{
							found = true;
							break;
						}
					}
					
					if(!found)
					{
						//Found a new entry
						cleanupVec.add(holdVec.get(m));
						
					}
				}
				else
				{
					cleanupVec.add(holdVec.get(m));
				}
			}
			
			//Build the initiator groups from the unique WWPNs

			Element initGrpList = dom.createElement("InitiatorGroupList");
			rootEle.appendChild(initGrpList);
			
			for(int i1 = 0; i1 < cleanupVec.size(); i1++)
			{
				
				String grpStr1 = (String)cleanupVec.get(i1);
				
				Element initGrp = dom.createElement("InitiatorGroup");
				// The group number assigned above becomes the InitiatorGroup id; later cleanupVec
				// entries with the same number are merged in and removed.
				initGrp.setAttribute("id", grpStr1.substring(grpStr1.lastIndexOf('-') + 1));

				initGrpList.appendChild(initGrp);
				
				Element init = dom.createElement("Initiator");
				init.setAttribute("id", grpStr1.substring(grpStr1.indexOf("WWPN") + 4, grpStr1.lastIndexOf("WWPN")));
				init.setAttribute("type", "FC");

				initGrp.appendChild(init);
				
				printToFile();

				
				for(int j = i1 + 1; j < cleanupVec.size(); j++)
				{
					
					String grpStr2 = (String)cleanupVec.get(j);
					
					if(grpStr1.substring(grpStr1.lastIndexOf('-') + 1).compareToIgnoreCase(grpStr2.substring(grpStr2.lastIndexOf('-') + 1)) == 0)
					{
						//need to remove the initator group from the vector...
						
						cleanupVec.remove(j);
						j--;
						
						Element init1 = dom.createElement("Initiator");
						init1.setAttribute("id", grpStr2.substring(grpStr2.indexOf("WWPN") + 4, grpStr2.lastIndexOf("WWPN")));
						init1.setAttribute("type", "FC");
						
						initGrp.appendChild(init1);
						
						printToFile();
					}						
				}
			}
			
			//remove dups before moving on..
			int iterCnt1 = 0;
			int iterCnt2 = 1;
			
			// Removes later entries that repeat both the group number and the source ID of an
			// earlier entry, comparing each pair of positions in turn.
			while(iterCnt1 < (holdVec.size() - 1))
			{
				String tmpStr = (String)holdVec.get(iterCnt1);
				String tmpStr1 = (String)holdVec.get(iterCnt2);
				
				if((tmpStr.substring(tmpStr.lastIndexOf('-') + 1).compareToIgnoreCase(tmpStr1.substring(tmpStr1.lastIndexOf('-') + 1)) == 0) &&
				(tmpStr.substring(tmpStr.indexOf("srcID") + 5, tmpStr.indexOf("srcID") + 5 + 7).compareToIgnoreCase(tmpStr1.substring(tmpStr1.indexOf("srcID") + 5, tmpStr1.indexOf("srcID") + 5 + 7)) == 0) &&
				(tmpStr.substring(tmpStr.indexOf("srcID") + 5, tmpStr.lastIndexOf("srcID")).compareToIgnoreCase(tmpStr1.substring(tmpStr1.indexOf("srcID") + 5, tmpStr1.lastIndexOf("srcID"))) == 0))
				{
					holdVec.remove(tmpStr1);
					iterCnt2--;
				}
				
				if(iterCnt2 >= (holdVec.size() - 1))
				{
					iterCnt1++;
					iterCnt2 = iterCnt1 + 1;
					continue;
				}

				iterCnt2++;				
			}

			String tmpArrStr = null;
			
			Element lunList = null;
			
			for(int i1 = 0; i1 < holdVec.size(); i1++)
			{
				
				String tmpStr1 = (String)holdVec.get(i1);
				
				if(i1 > 0)
				{
					// A new LunList opens unless this entry's seven-character source prefix equals
					// the previous entry's prefix and also equals characters 9-15 of arrayID.
					if((tmpArrStr.compareToIgnoreCase(tmpStr1.substring(tmpStr1.indexOf("srcID") + 5, tmpStr1.indexOf("srcID") + 5 + 7)) != 0) || (tmpArrStr.compareToIgnoreCase(arrayID.substring(9, 16)) != 0))
					{
						//Not the same ESS/arrayID
						
						lunList = dom.createElement("LunList");
						lunList.setAttribute("arrayId", "IBM.2107-".concat(tmpStr1.substring(tmpStr1.indexOf("srcID") + 5, tmpStr1.indexOf("srcID") + 5 + 7)));
						
						rootEle.appendChild(lunList);
					}
				}
				else
				{

					lunList = dom.createElement("LunList");
					lunList.setAttribute("arrayId", "IBM.2107-".concat(tmpStr1.substring(tmpStr1.indexOf("srcID") + 5, tmpStr1.indexOf("srcID") + 5 + 7)));
					
					rootEle.appendChild(lunList);

				}
				
				Element lun = dom.createElement("Lun");
				// The id is the 11-character reduced source volume in upper case.
				lun.setAttribute("id", tmpStr1.substring(tmpStr1.indexOf("srcID") + 5, tmpStr1.lastIndexOf("srcID")).toUpperCase());

				lunList.appendChild(lun);
				
				Element lunNum = dom.createElement("Number");
				lunNum.setAttribute("initiatorGroupId", tmpStr1.substring(tmpStr1.lastIndexOf('-') + 1));

				// An entry without a "lunNUM" marker (no LUN found in its group) throws here, giving 203.
				Text lunTxt = dom.createTextNode(tmpStr1.substring(tmpStr1.indexOf("lunNUM") + 6, tmpStr1.lastIndexOf("lunNUM")));
				
				lunNum.appendChild(lunTxt);
				
				lun.appendChild(lunNum);
				
				printToFile();
				
				// Entries for the same LUN in other groups add a Number element here and are
				// removed, so each LUN is listed once.
				for(int j = i1 + 1; j < holdVec.size(); j++)
				{
					
					String tmpStr2 = (String)holdVec.get(j);

					if((tmpStr1.substring(tmpStr1.lastIndexOf('-') + 1).compareToIgnoreCase(tmpStr2.substring(tmpStr2.lastIndexOf('-') + 1))) != 0)
					{
						if((tmpStr1.substring(tmpStr1.indexOf("srcID") + 5, tmpStr1.lastIndexOf("srcID")).compareToIgnoreCase(tmpStr2.substring(tmpStr2.indexOf("srcID") + 5, tmpStr2.lastIndexOf("srcID")))) == 0)
						{
							//Same LUN in another initiator group: add its number and drop the entry
							Element lunNum1 = dom.createElement("Number");
							lunNum1.setAttribute("initiatorGroupId", tmpStr2.substring(tmpStr2.lastIndexOf('-') + 1));

							Text lunTxt1 = dom.createTextNode(tmpStr2.substring(tmpStr2.indexOf("lunNUM") + 6, tmpStr2.lastIndexOf("lunNUM")));
							
							lunNum1.appendChild(lunTxt1);
							
							lun.appendChild(lunNum1);
							
							printToFile();
							
							holdVec.remove(j);
							j--;

						}						
					}
				}

				//Add the peer info
				Element lunPeer = dom.createElement("Peer");
				
				Element arrKey = dom.createElement("ArrayKey");

				// The 16 characters kept from the target ID; the CnstGrp text after the closing
				// tag is excluded.
				String tmparrayID = tmpStr1.substring(tmpStr1.indexOf("tgtSystem") + 9, tmpStr1.lastIndexOf("tgtSystem"));

				Text arrTxt = dom.createTextNode(tmparrayID);
				
				arrKey.appendChild(arrTxt);
				
				lunPeer.appendChild(arrKey);
				
				Element auxLunKey = dom.createElement("ReplicaLunKey");

				Text auxTxt = dom.createTextNode(tmpStr1.substring(tmpStr1.indexOf("tgtID") + 5, tmpStr1.lastIndexOf("tgtID")).toUpperCase());
				
				auxLunKey.appendChild(auxTxt);
				
				lunPeer.appendChild(auxLunKey);
				
				lun.appendChild(lunPeer);
				
				printToFile();
				
				// Remembered for the LunList decision of the next entry.
				tmpArrStr = tmpStr1.substring(tmpStr1.indexOf("srcID") + 5, tmpStr1.indexOf("srcID") + 5 + 7);
			}

		}
		catch(CIMException ce)
		{
			// Only CIM_ERR_FAILED and CIM_ERR_NOT_FOUND close the connections. Every CIM error sets
			// 204.
			if((ce.getID().indexOf("CIM_ERR_FAILED") != -1) || (ce.getID().indexOf("CIM_ERR_NOT_FOUND") != -1))
			{
				//Generic Error
				log.printDebug("The CIMOM may not be functioning correctly.", "Error");
				niSvcs.disconnect();
				myClient.close();
			}			
			retVal = 204;
			log.printDebug("discoverLuns::getDSLuns(): " + ce.getID(), "Error");
		}
		catch(Exception e)
		{
			// Any other failure, including a string cut that goes out of range, closes both
			// connections and reports 203.
			e.printStackTrace();
			niSvcs.disconnect();
			myClient.close();

			log.printDebug("discoverLuns::getDSLuns(): ", "Error");
			
			retVal = 203;
		}

		
		// rootEle is null only when the failure happened before the Response root was created.
		if(rootEle == null)
		{
			rootEle = dom.createElement("Response");
			dom.appendChild(rootEle);
		}
		Element retEle = dom.createElement("ReturnCode");
		Text retTxt = dom.createTextNode(Integer.toString(retVal, 10));
		retEle.appendChild(retTxt);
		rootEle.appendChild(retEle);
		printToFile();
		
		if(logLevel.compareToIgnoreCase("trivia") == 0 || logLevel.compareToIgnoreCase("verbose") == 0)
		{
			log.printDebug("End getDSLuns()", logLevel);
		}		
	 }

	 /**
	  * Serializes the whole DOM as indented ISO-8859-1 XML, replacing outFile each time, so
	  * repeated calls leave the latest state on disk. An IOException closes both connections and
	  * is only logged; the caller carries on.
	  */
	 private void printToFile()
	 {
		try
		{
			OutputFormat format = new OutputFormat(dom);
			format.setEncoding("ISO-8859-1");
			format.setIndenting(true);
     	  
			FileOutputStream fos = new FileOutputStream(new File(outFile));
			XMLSerializer serializer = new XMLSerializer(fos, format);
     	  
			serializer.serialize(dom);
			fos.close();
		}
		catch(IOException ie)
		{
			ie.printStackTrace();
			
			niSvcs.disconnect();
			myClient.close();

			log.printDebug("discoverLuns::printToFile(): ", "Error");
		}
	 }

	 /**
	  * Writes a Response holding only retVal, closes both connections, and exits with retVal when
	  * exitStatus is true; the document must not have a root yet, because a DOM document accepts a
	  * single root element.
	  */
	 private void printRetCodeExit(int retVal, boolean exitStatus)
	 {
		//ReturnCode type==int
		Element rootEle = dom.createElement("Response");
		dom.appendChild(rootEle);

		Element retCode = dom.createElement("ReturnCode");
		Text retTxt = dom.createTextNode(Integer.toString(retVal));
		retCode.appendChild(retTxt);
		rootEle.appendChild(retCode);

		//Call to print file
		printToFile();
     	  
		niSvcs.disconnect();
		myClient.close();
     	  
		if(exitStatus)
		{
			System.exit(retVal);
		}
	 }

	/**
	 * Reads every volume group of essID. For each SCSIMap256 group whose converted ID equals an
	 * entry of volGrpArr, it adds one string per volume to assignInVec. Returns 0, or -1 after
	 * closing both connections when ESSNI reports a server error.
	 */
	public int getLunID(String[] volGrpArr, NILogicalConfigurationService niLogicCfg, Vector assignInVec)
	{
		if(logLevel.compareToIgnoreCase("trivia") == 0 || logLevel.compareToIgnoreCase("verbose") == 0)
		{
			log.printDebug("Begin testFailover::getLunID()", logLevel);
		}		
		int retVal = 0;

		try
		{  
			//Now, need to call getVolumeGroups method from NILogicalConfigurationService 
			NIConfigQueryResult testRes = niLogicCfg.getVolumeGroups(essID);

			List niVolGrpVec = testRes.getResourceList();

			NIVolumeGroupSCSI testSCSI = null;

			NIVolumeGroup volGrp;
			for(int i = 0; i < niVolGrpVec.size(); i++)
			{
				volGrp = (NIVolumeGroup)niVolGrpVec.get(i);
 			 	
				// For a group ID ARR/V12 the conversion below gives ARR-12, matching volGrpArr
				// entries built as arrayID-12.
				String testStr = volGrp.getID().toString();

				//Replace the last '/' with '-' and drop the character following it
				testStr = testStr.substring(0, testStr.lastIndexOf('/')).concat("-").concat(testStr.substring(testStr.lastIndexOf('/') + 2));

				//First compare the vol groups for DS

				// Look at the type to determine whether you can attach to the Volume Group
				if(volGrp.getType().toString().compareToIgnoreCase("NIVolumeGroupTypeSCSIMap256") == 0)
				{
					///Need to iterate an array slot instead of vector
					for(int k = 0; k < volGrpArr.length; k++)
					{
						// Matching ignores case and checks every slot, so a group listed twice in
						// volGrpArr adds its volumes twice.
						if(testStr.compareToIgnoreCase(volGrpArr[k]) == 0)
						{
							//get the volume list
							NIVolumeGroupVolumeList testList = volGrp.getVolumeGroupList();
							testSCSI = (NIVolumeGroupSCSI) testList;
							
							Vector lunVec = testSCSI.getVolsAndLunIDsInGroup();
							
							for(int j = 0; j < lunVec.size(); j++)
							{
								String tmpStr1 = ((NIVolumeGroupLunIdAndVolume)lunVec.get(j)).getVolumeID().toString().toUpperCase();
								
								// An uppercased volume ID X-1234567/00AB becomes X-1234567-00AB,
								// which getDSLuns later cuts at its first and last '-'.
								tmpStr1 = tmpStr1.substring(0,tmpStr1.lastIndexOf('/')).concat("-").concat(tmpStr1.substring(tmpStr1.lastIndexOf('/') + 1));

								tmpStr1 = "srcVol".concat(tmpStr1).concat("srcVol");
								
								//Now append the volGrp to this LUN
								tmpStr1 = tmpStr1.concat("volGrp").concat(volGrpArr[k]).concat("volGrp");
								
								//Now append the LUN num to this combo
								tmpStr1 = tmpStr1.concat("lunNum").concat(Integer.toString(((NIVolumeGroupLunIdAndVolume)lunVec.get(j)).getLunID())).concat("lunNum");
								
								assignInVec.add(tmpStr1);
							}

						}
					}
				}
			}
		}
		catch (NIServerException ue)
		{
			log.printDebug(ue.getMessage(), "Error");
			log.printDebug(ue.getAdditionalInfo(), "Error");

			niSvcs.disconnect();
			myClient.close();
			retVal = -1;
		}

		return retVal;
	}

}
