import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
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

/**
 * Finds the storage arrays behind a CIM server and writes them as an XML Response to outFile.
 * Every exit path that writes a ReturnCode also uses it as the process exit code.
 */
public class discoverArrays {
    public static CIMClient myClient;
    static logger log = null; 
    public static Document dom;

    public String essniAddr, cimAddr;
    public static String logLevel;
    public static String outFile;

    private String DS_PROVIDER_NAME = "DS Open API CIM Server";
    private String ESS_PROVIDER_NAME = "ESS CIM Agent";
    private String SVC_PROVIDER_NAME = "SVC CIM Agent";
    private String SVC_PEG_PROVIDER_NAME =
	"IBM System Storage SAN Volume Controller CIMOM";

    public static void main(String[] args) {
	// Arguments in order are the address as host:portESSNI, the user name, the password, the
	// output file and the log level. The log level also becomes the logger's module name.
	outFile = args[3];
	logLevel = args[4];
	//set the level for logging
	log = new logger(logLevel);
	//log the version of SRA being used
	log.printDebug("SRA Version 1.11.10119", "Info");	
	int exceptionValue = 0;
	//Create a client to talk to the CIM server. This CIM server speaks to ESSNI
	try {
	    // An address with no ':' or with nothing after it is rejected, and the process exits with
	    // 2.
	    if( args[0].indexOf(':')==-1 || (args[0].indexOf(':')+1) == args[0].length() ) {
            	throw new srmException("badPort");
	    }

	    //Split the URL provided by SRM
	    String addrStr="https://".concat(args[0].substring(0,args[0].length()-((args[0].length()) - args[0].indexOf(':')) ));
		CIMNameSpace ns = new CIMNameSpace(addrStr,"/root/ibm");
		// The port is the text between ':' and "ESSNI". For example, "host:5989ESSNI" gives 5989.
		ns.setPort(Integer.parseInt(args[0].substring(args[0].indexOf(':')+1,args[0].indexOf("ESSNI"))));

	    //Create a new Named User Principal with the username as a parameter
	    myClient = new CIMClient(ns,new UserPrincipal(args[1]),new
				     PasswordCredential(args[2]));
	} catch(srmException se) {
		if( se.getLocalizedMessage().indexOf("badPort")!=-1 ){
			log.printDebug("Missing or bad CIMOM port specified","Error");
		}
		// srmException is thrown only for "badPort" above, so any srmException exits with 2.
		exceptionValue = 2;
	} catch (CIMException e) {
	    exceptionValue = 2;
	    //Check if the error is because of incorrect password
	    if(e.getID().indexOf("CIM_ERR_ACCESS_DENIED") != -1) {
		log.printDebug("The CIMOM password or username is incorrect.",
			       "Error");
		exceptionValue = 3;
	    }
	} catch(Exception e){
	    log.printDebug("Failed to connect to CIMOM","Error");
	    e.printStackTrace();
	    exceptionValue = 2;
	}
	//Create an instance of discoverArrays to make the subsequent calls
	discoverArrays array = new discoverArrays();
	//Print the Response/ReturnCode tags if there is an error
	//Exiting gracefully
	if ( exceptionValue!=0 ) {
		// dom exists only once the constructor above has run. On this path the Response holds
		// nothing but the ReturnCode.
		Element rootEle = dom.createElement("Response");
		Element retEle = dom.createElement("ReturnCode");
		Text txtEle = dom.createTextNode(Integer.toString(exceptionValue));
		retEle.appendChild(txtEle);
		rootEle.appendChild(retEle);
		dom.appendChild(rootEle);
		array.printToFile();
		System.exit(exceptionValue);
	}
		
	//discover the Array to which SRA is connected and write its info to the output file
	array.getArrayTypeAndInfo();
	myClient.close();

    }

    /**
     * Gives the static dom a new empty document, which replaces any earlier one. The process exits
     * with 1 if no parser can be configured.
     */
    public discoverArrays() {
	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	try {
	    DocumentBuilder db = dbf.newDocumentBuilder();
	    dom = db.newDocument();
	} catch(ParserConfigurationException pce) {
	    log.printDebug(new StringBuffer("Error while trying to instantiate DocumentBuilder ").
			   append(pce).toString(), "Error");
	    System.exit(1);
	}
    }

    /**
     * Asks the CIM server for its object managers and runs DS discovery for each one whose
     * ElementName contains DS_PROVIDER_NAME. Connection and authentication failures write
     * ReturnCode 2 or 3 and end the process.
     */
    public void getArrayTypeAndInfo() { 
	//Check if the log level has been specified as trivia or verbose
	if(logLevel.compareToIgnoreCase("trivia")==0 || logLevel.compareToIgnoreCase("verbose")==0) { 
	    log.printDebug("Begin getArrayTypeAndInfo()", logLevel); 
	}
	
	int exceptionValue = 0;
	//Use the CIM client to query required attributes from the CIM server	
	try { 
	    if(logLevel.compareToIgnoreCase("trivia")==0 || logLevel.compareToIgnoreCase("verbose")==0) {
		log.printDebug("discoverArrays()::CIM_ObjectManager", logLevel);
	    }
	    //Create a new CIMObject 
	    CIMObjectPath conCOP = new CIMObjectPath("CIM_ObjectManager");
	    //Enumerate instances for the above CIMOP using the CIM client
	    Enumeration conEN = myClient.enumerateInstances(conCOP,false);
	    //While the are more elements, enumerate
	    while( conEN.hasMoreElements() ) {
		//While there are elemnets, enumerate, get an instance
		CIMInstance conCIN = (CIMInstance)conEN.nextElement();
		//Check if the Element name matches with the list of known types, if true then call the appropriate method for that type
		if(conCIN.getProperty("ElementName").getValue().getValue().toString().indexOf(DS_PROVIDER_NAME)!=-1) {
		    //The current instance is the DS_PROVIDER_NAME object manager
		    getDSArray();
		}  	 
	    }
	} catch(CIMException ce) {
	    // These two IDs are only logged here. Every ID, these included, is logged again below.
	    if(ce.getID().indexOf("CIM_ERR_FAILED")!=-1 || ce.getID().indexOf("CIM_ERR_NOT_FOUND")!=-1) {
		log.printDebug("The CIMOM may not be functioning correctly.", "Error");
	    }
	    if( ce.getID().indexOf("EXT_ERR_UNABLE_TO_CONNECT") != -1 ){
		exceptionValue = 2;
		log.printDebug("Bad/Missing CIMOM address and/or port", "Error");
	    }
	    if( ce.getID().indexOf("EXT_ERR_AUTHENTICATION") != -1 ){
		exceptionValue = 3;
		log.printDebug("Invalid username and/or password", "Error");
	    }
	    // The output has the same Response and ReturnCode form as the early exit in main.
	    if( exceptionValue!=0 ) {
		Element rootEle = dom.createElement("Response");
		Element retEle = dom.createElement("ReturnCode");
		Text txtEle = dom.createTextNode(Integer.toString(exceptionValue));
		retEle.appendChild(txtEle);
		rootEle.appendChild(retEle);
		dom.appendChild(rootEle);
		printToFile();
		System.exit(exceptionValue);
	    }
	    log.printDebug(new StringBuffer("discoverArrays::getArrayTypeAndInfo(): ").append(ce.getID()).toString(), "Error"); 
     	} catch(Exception e) { 
	    e.printStackTrace();
	    log.printDebug("discoverArrays::getArrayTypeAndInfo(): ", "Error");
	}
	if( logLevel.compareToIgnoreCase("trivia")==0 || logLevel.compareToIgnoreCase("verbose")==0 ) {
	    log.printDebug("End getArrayTypeAndInfo())", logLevel);
	}
    } //End getArrayTypeAndInfo		

    /**
     * Pairs each FC port with its subsystem and each subsystem with its node WWN, then writes the
     * ArrayList. CIM failures are logged only, and the file keeps whatever was written before the
     * failure.
     */
    private void getDSArray() {
	if(logLevel.compareToIgnoreCase("trivia")==0 || logLevel.compareToIgnoreCase("verbose")==0) {
	    log.printDebug("Begin getDSArray()",logLevel);
	}
	//Use the CIM client to query required attributes from the CIM server 
	try {
		Vector arrVec = new Vector();
		Map arrMap = new HashMap();

		if(logLevel.compareToIgnoreCase("trivia")==0 || logLevel.compareToIgnoreCase("verbose")==0) {
		    log.printDebug("discoverArrays()::CIM_SCSIProtocolEndpoint", logLevel);
		}
		//Create a new CIMObject
		CIMObjectPath dapCOP = new CIMObjectPath("CIM_SCSIProtocolEndpoint");
		//Enumerate instances for the above CIMOP using the CIM client    
		Enumeration daEN =  myClient.enumerateInstances(dapCOP,false);
		int count=0;
		//While there are more elements, enumerate
		while(daEN.hasMoreElements()) {	
			CIMInstance daCIN = (CIMInstance)daEN.nextElement();
			//SystemName array
			String subSystem = daCIN.getProperty("SystemName").getValue().getValue().toString();			
			//Name property to get WWPN
			String portID = daCIN.getProperty("Name").getValue().getValue().toString();							
			// The port Name is the key, so a duplicated port keeps the subsystem seen last.
			arrMap.put(portID,subSystem);
		}
		int i,j;
		String[] arrArray = new String[arrMap.size()];
		String[] portArray = new String[arrMap.size()];		
		// values() and keySet() of the same unchanged HashMap walk the entries in the same order,
		// so arrArray[k] is the subsystem of portArray[k].
		arrMap.values().toArray(arrArray);
		arrMap.keySet().toArray(portArray);
		//Sort by subsystem name, keeping the port list aligned
		for(i=0;i<arrArray.length;i++) {
			for ( j=i+1;j<arrArray.length;j++) {				
				// Swapping on >= gives descending order, and ports of the same subsystem end up
				// next to each other. For example, [a,c,b] becomes [c,b,a].
				if ( arrArray[j].compareToIgnoreCase(arrArray[i])>=0 ) {
					String tmpArrStr = arrArray[i];
					arrArray[i] = arrArray[j];
					arrArray[j] = tmpArrStr;
					String tmpPortStr = portArray[i];
					portArray[i] = portArray[j];
					portArray[j] = tmpPortStr;
				}
			}
				
		}
		if(logLevel.compareToIgnoreCase("trivia")==0 || logLevel.compareToIgnoreCase("verbose")==0) {
		    log.printDebug("discoverArrays()::IBMTSDS_StorageSystem", logLevel);
		}
		//Create a new CIMObject
		CIMObjectPath danCOP = new CIMObjectPath("IBMTSDS_StorageSystem");
		//Enumerate instances for the above CIMOP using the CIM client 
		Enumeration danEN =  myClient.enumerateInstances(danCOP,false);
		while(danEN.hasMoreElements()) {
		    CIMInstance  danCIN = (CIMInstance)danEN.nextElement();
		    //NodeWWN use it for	hostID
		    String nodeWWN = danCIN.getProperty("OtherIdentifyingInfo").getValue().getValue().toString().substring(57,73);
		    //ElementName which has the array serial no info
		    String arrSer = danCIN.getProperty("ElementName").getValue().getValue().toString().substring(23);
		    //Build the array Serial
		    arrSer = arrSer.concat("-").concat(nodeWWN);
		    arrVec.add(arrSer);	
		}
		//Write out the Array Tag info after doing other things
		Element rootEle = dom.createElement("Response");
		dom.appendChild(rootEle);
		// Each printToFile rewrites the whole file from the DOM, so if a later step throws, the
		// file still holds the tree built so far.
		printToFile();
		Element retElement = dom.createElement("ReturnCode");
		Text txtEle = dom.createTextNode("0");
		retElement.appendChild(txtEle);

		rootEle.appendChild(retElement);
		printToFile();

		Element arrListEle = dom.createElement("ArrayList");
		rootEle.appendChild(arrListEle);
		printToFile();

		int arrCnt=0;
		int vecCnt=0;
		for(int x=0;x<arrArray.length;x++){
			Element arr = dom.createElement("Array");
			String temp = arrArray[x].substring(0,3).concat(arrArray[x].substring(arrArray[x].indexOf('.')+1,arrArray[x].lastIndexOf('-')));
			temp= temp.concat(arrArray[x].substring(arrArray[x].indexOf('-')+1));
			arr.setAttribute("id",arrArray[x]);
			for(int y=0;y<arrVec.size();y++) {
				// An Array joins ArrayList only when a storage system entry with the same serial
				// exists. Without one, its children are built but never written.
				if(arrArray[x].compareToIgnoreCase(((String)arrVec.get(y)).substring(0,16))==0 ){
					arr.setAttribute("wwnn",((String)arrVec.get(y)).substring(17,33));
					arrListEle.appendChild(arr);
					printToFile();
					arrVec.remove(y);
				}
			}
				
			Element prodEle = dom.createElement("Product");
			Text prodText;
			//Check if the subsystem name has the Array Type in it
			if(arrArray[x].indexOf("2107")!=-1) {
			    prodText = dom.createTextNode("DS8000");
			} else {
			    prodText = dom.createTextNode("DS6000");
			}
			prodEle.appendChild(prodText);
			arr.appendChild(prodEle);
			printToFile();

			Element modEle = dom.createElement("Model");
			Text modText;
			//Check if the subsystem name has the Array model in it
			if(arrArray[x].indexOf("2107")!=-1) {
			    modText = dom.createTextNode("2107");
			} else {
			    modText = dom.createTextNode("1750");
			}
			modEle.appendChild(modText);
			arr.appendChild(modEle);
			printToFile();

			Element stgPrtList = dom.createElement("StoragePortList");
			arr.appendChild(stgPrtList);
			printToFile();
			// Adds a StoragePort for each port in the run of equal subsystem names that starts at
			// arrCnt.
			while( arrCnt<arrArray.length && arrArray[x].compareToIgnoreCase(arrArray[arrCnt]) == 0 ){	
					
				Element stgPort = dom.createElement("StoragePort");
				stgPort.setAttribute("id",portArray[arrCnt]);
				stgPort.setAttribute("type","FC");
				stgPrtList.appendChild(stgPort);
				printToFile();
				arrCnt++;
			}
			//Continue the outer loop with the first port of the next subsystem
			x = arrCnt - 1;
		}
	} catch(CIMException ce) {
	    if(ce.getID().indexOf("CIM_ERR_FAILED")!=-1 || ce.getID().indexOf("CIM_ERR_NOT_FOUND")!=-1) {
		log.printDebug("The CIMOM may not be functioning correctly.", "Error");
	    }
	    log.printDebug(new StringBuffer("discoverArrays::getDSArray(): ").append(ce.getID()).toString(), "Error");
	} catch(Exception e) {
	    e.printStackTrace();
	    log.printDebug("discoverArrays::getDSArray(): ", "Error");
	}
	if( logLevel.compareToIgnoreCase("trivia")==0 || logLevel.compareToIgnoreCase("verbose")==0 ) {
	    log.printDebug("End getDSArray()", logLevel);
	}	
    }
    //Write the DOM to the output file
   private void printToFile()   {    	
	   		try   {
	   			OutputFormat format  = new OutputFormat(dom);
	   			format.setEncoding("ISO-8859-1");
	   			format.setIndenting(true);			
	   			// Opening the stream truncates outFile, and the whole document is then written
	   			// again as ISO-8859-1 with indenting.
	   			FileOutputStream fos = new FileOutputStream(new File(outFile));
	   			XMLSerializer serializer = new XMLSerializer(fos, format);
	            serializer.serialize(dom);
	            fos.close();
	   		}catch(IOException ie) {
	   		    ie.printStackTrace();
	   		    log.printDebug("discoverArrays::printToFile(): ", "Error");
	   		}
	   	} 
  
}
//end of class
