/*
 * Fails over remote-copy pairs on one storage array and writes an XML response. main parses
 * initiator groups, WWPNs and volumes from the arguments. The constructor connects to the NI
 * services and a CIM server and records the array's PPRC relationships. doFailover matches them to
 * the requested volumes, establishes the failovers, maps the volumes into the hosts' volume groups
 * through assignVolumes and builds the response; Global Mirror failovers also run validateGMFC on
 * the array's FlashCopy relationships. Static fields share the DOM, CIM client, logger and
 * exceptionValue across these steps, and most data passes between them as tagVALUEtag strings read
 * back by tag position.
 */
import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.NIServicesInfo;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupSCSI;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupSCSIMap;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupVolumeList;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.application.results.NICopyServicesQueryResult;
import com.ibm.storage.ess.ni.application.results.NIFlashCopyAttribute;
import com.ibm.storage.ess.ni.application.results.NIPPRCAttribute;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablish;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishAllowPPRCPrimary;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishFastReverseRestore;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishInhibitTargetWrites;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishNoBackgroundCopy;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishPersistent;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishRecordChanges;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdraw;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdrawCommit;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdrawRevert;
import com.ibm.storage.ess.ni.option.NIPPRCEstablish;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishExtendedDistance;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishFailover;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishSynchronous;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.services.NIEventService;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;
import com.ibm.storage.ess.ni.services.NIHostConfigurationService;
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
import org.sblim.wbem.cim.CIMDataType;
import org.sblim.wbem.cim.CIMException;
import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMNameSpace;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.cim.CIMValue;
import org.sblim.wbem.client.CIMClient;
import org.sblim.wbem.client.PasswordCredential;
import org.sblim.wbem.client.UserPrincipal;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class failover {
    /**
     * Shared CIM client, opened near the end of the constructor. main closes it after doFailover,
     * and error handlers in the constructor, doFailover, validateGMFC and assignVolumes also close
     * it when they give up.
     */
    public static CIMClient myClient;
    public static String modName = "failover";
    /**
     * Created in main before the constructor runs. Every method writes through printDebug, passing
     * a level string such as Info, Error, Warning or logLevel itself.
     */
    public static logger log;
    /**
     * Taken from args[4]. Each method compares it, ignoring case, to trivia and verbose to decide
     * whether to log its Begin and End lines, and several debug messages use it as their level.
     */
    public static String logLevel;
    /**
     * Response document. The constructor creates it empty, then main fills it on a startup failure
     * or doFailover fills it. A Document may hold only one root element, so once a Response has
     * been appended no second one can be added.
     */
    public static Document dom;
    public static String essniAddr;
    public static String cimAddr;
    /**
     * Path from args[3]; printToFile replaces its whole content on every call.
     */
    public static String outFile;
    /**
     * The 16 characters after the first ':' of the first volume argument, taken only when that
     * argument contains the literal main checks for; otherwise it stays null and exceptionValue
     * becomes 4. It serves as the array's NI ID and as the leading part of the volume keys
     * compared throughout doFailover.
     */
    private static String arrayID = null;
    /**
     * Object path built by getDSSCS in DEFAULT_NAMESPACE from four string keys.
     */
    private CIMObjectPath copStorageConfigService = null;
    private String DEFAULT_NAMESPACE = "root/ibm";
    private String DS_PROVIDER_NAME = "DS Open API CIM Server";
    private String ESS_PROVIDER_NAME = "ESS CIM Agent";
    private String SVC_PROVIDER_NAME = "SVC CIM Agent";
    private String SVC_PEG_PROVIDER_NAME =
        "IBM System Storage SAN Volume Controller CIMOM";
    private String array = null;

    /**
     * NI ID of the array, assigned from arrayID in the constructor's relationship loop.
     * validateGMFC builds every FlashCopy volume ID on it, assignVolumes queries volume groups and
     * builds volume IDs on it, and doFailover lists host ports with it.
     */
    public NIESSID arrayESSID = null;
    /**
     * FlashCopy service from the NI session. doFailover calls validateGMFC only when it is
     * non-null, and validateGMFC issues its withdraw, establish and polling queries through it.
     */
    public NIFlashCopyService niFCSvc = null;
    /**
     * objUse and inUse are the same busy flag, kept per object and per class. doFailover sets both
     * to true before validateGMFC and back to false afterwards, and validateGMFC waits while inUse
     * is true but objUse is false.
     */
    public boolean objUse = false;
    public static boolean inUse = false;
    /**
     * Written by validateGMFC's polling loop with the attributes of the first relationship
     * returned for the volume queried last.
     */
    public NIFlashCopyAttribute niFCAttr = null;
    /**
     * Logical configuration service from the NI session, set in the constructor. doFailover passes
     * it to assignVolumes and uses it to read the volume group of each matching host port.
     */
    public static NILogicalConfigurationService niLogicalConfigService = null;
    /**
     * Host configuration service, used by doFailover to list the SCSI host ports on arrayESSID.
     */
    NIHostConfigurationService niHostSvcs = null;
    /**
     * Startup result code. 0 means success. 2 means args[0] failed the port check or the CIM
     * connection or login failed. 3 means a rejected NI login, 4 a bad array ID or an unavailable
     * NI server, and 203 any other NI setup error. It can also hold the non-zero value
     * niSvcs.connect() returned. main writes it as the ReturnCode and exits with it when it is not
     * 0.
     */
    public static int exceptionValue = 0;
    private String action = null;
    /**
     * NI session opened by the constructor. doFailover disconnects it once its last NI query is
     * done, and several error handlers disconnect it early.
     */
    public NIServices niSvcs = null;

    /**
     * Argument layout: args[0] addresses, args[1] user and args[2] password for both the NI and
     * CIM logins, args[3] output file, args[4] log level, args[5] number of initiator groups,
     * args[6] size of the first group. Each group's group:WWPN entries follow, each group after
     * the first preceded by its size, and then the volumes. With one group of two WWPNs, args[5]
     * is 1, args[6] is 2, args[7] and args[8] are the WWPN entries and the volumes start at
     * args[9].
     */
    public static void main(String[] args) {
        outFile = args[3];
        logLevel = args[4];
        // log and logLevel must be set before the constructor runs, because it and every later
        // method log through them.
        log = new logger(modName);
        log.printDebug("SRA Version 1.11.10119","Info");

        // These vectors are passed by reference, and the constructor and doFailover fill or trim
        // them. groupWWPNMatch holds group:WWPN pairs and wwpn_list the bare WWPNs. in_vec and
        // check_vec are two copies of the volume arguments. rcVec, allRCVec and resrcIDPairsVec
        // hold the relationships the constructor finds.
        Vector groupWWPNMatch = new Vector();
        Vector rcVec = new Vector();
        Vector resrcIDPairsVec = new Vector();
        Vector in_vec = new Vector();
        Vector check_vec = new Vector();
        Vector wwpn_list = new Vector();
        Vector allRCVec = new Vector();
        int startCnt = 5; //argv(5) holds number of group ID IDs
        int tmpCnt = startCnt+2; //argv(7) has first Group ID
        int newLimit = 0;
        // tmpCnt walks the arguments across all groups. It steps once per entry inside a group and
        // once more after each group, past the slot holding the next group's size, which the next
        // iteration reads back as args[tmpCnt-1].
        for (int i=0; i<Integer.parseInt(args[startCnt]); i++) {
            if (i > 0) {
                newLimit = Integer.parseInt(args[tmpCnt -1]);
            }
            else {
                newLimit = Integer.parseInt(args[6]);
            }
            for (int j=0; j<newLimit; j++) { //argv(6) has initial init count
                String tmpStr = args[tmpCnt];
                String stripStr = null;
                // An entry is group:WWPN, with the WWPN written as colon-separated byte pairs; for
                // g1:aa:bb:cc:dd:ee:ff:01:02, grpStr is g1 and remStr is aa:bb:cc:dd:ee:ff:01:02.
                String grpStr = tmpStr.substring(0, tmpStr.indexOf(':')); //get the Group ID
                String remStr = tmpStr.substring(tmpStr.indexOf(':')+1);
                // strip off the ':' and convert the WWPN to uppercase
                if (remStr.indexOf(':') != -1) {
                    //strip off the ':' and uppercase the letters, if any
                    for (int k=0; k<remStr.length(); k+=3) {
                        // Pairs start every three characters. At k 0 the first pair is cut up to
                        // the first ':', and each later pair is the two characters at k.
                        // aa:bb:cc:dd:ee:ff:01:02 becomes AABBCCDDEEFF0102, the upper-case form
                        // matched later against CIM DeviceIDs and host-port WWPNs.
                        if (k == 0) {
                            stripStr = remStr.substring(k,remStr.indexOf(':')).
                                       toUpperCase();
                        }
                        else {
                            stripStr = stripStr.concat(remStr.
                                       substring(k, k+2).
                                       toUpperCase());
                        }
                    }
                    wwpn_list.add(stripStr);
                    groupWWPNMatch.add(grpStr.concat(":").concat(stripStr));
                }
                else {
                    // A WWPN with no ':' adds nothing to either list, so its group may end up with
                    // no WWPN, and doFailover then drops that group's volumes.
                    log.printDebug("Invalid FC WWPN", "Error");
                }
                if (j == newLimit) {
                    break;
                }
                tmpCnt++;
            }
            tmpCnt++;
        }
        // An empty WWPN list is only logged; the run goes on with no initiators to match.
        if (wwpn_list.size() == 0) {
            log.printDebug("No valid WWPN found in the input...", "Error");
        }

        int volInt = Integer.parseInt(args[startCnt]);

        //the remaining arguments are the volumes
        for (int i = tmpCnt-1; i < args.length; i++) {
            // Volumes start right after the last group's entries; tmpCnt is one past that point
            // because of the extra step after the final group. Both vectors receive the same
            // strings in the same order, so an index names the same volume in each until
            // doFailover trims them differently.
            in_vec.add(args[i]);
            check_vec.add(args[i]);
        }

        // At least one volume argument is needed, since get(0) reads the first one; arrayID is
        // derived from that volume alone.
        String tmpStr = (String) in_vec.get(0);

        if (tmpStr.indexOf("IBM.2107") == -1) {
            exceptionValue = 4;
        }
        else {
            // A volume argument reads group:<16-character array ID><7 characters><volume number>.
            // With arrayID ABC.1234-5678901 a volume is g1:ABC.1234-5678901567890100A1, where
            // 5678901 repeats the part of the array ID after its '-' and 00A1 is the volume; the
            // traces in doFailover use this example.
            arrayID = tmpStr.substring(tmpStr.indexOf(':')+1,
                                       (tmpStr.indexOf(':')+1)+16);
        }
        // The constructor records startup failures in exceptionValue instead of stopping, which is
        // why the value is checked as soon as it returns.
        failover fo = new failover(args, in_vec, resrcIDPairsVec,
                                   rcVec, allRCVec);
        // On a startup failure the response holds only a ReturnCode, and the process exit status
        // is the same code.
        if (exceptionValue != 0) {
            Element rootEle = dom.createElement("Response");
            Element retEle = dom.createElement("ReturnCode");
            Text txtEle = dom.createTextNode(Integer.toString(exceptionValue));
            retEle.appendChild(txtEle);
            rootEle.appendChild(retEle);
            dom.appendChild(rootEle);
            fo.printToFile();
            System.exit(exceptionValue);
        }
        // doFailover writes the full response including its ReturnCode. When it returns, main only
        // closes the CIM client and ends, so on this path the outcome is reported in the XML file
        // rather than in the exit status.
        fo.doFailover(in_vec, wwpn_list, check_vec, resrcIDPairsVec, rcVec,
                      allRCVec, groupWWPNMatch);
        myClient.close();
    }

    /**
     * Opens the NI session, lists the PPRC relationships on the array and records each in
     * resrcIDPairsVec, allRCVec and rcVec, then opens the CIM client and creates the empty DOM.
     * The NI and CIM blocks run one after the other, each repeating the array-ID and port checks.
     * A CIM failure can therefore replace an earlier NI code other than 4 with 2, and the DOM is
     * created even after both blocks fail.
     */
    public failover(String[] args, Vector in_vec, Vector resrcIDPairsVec,
                    Vector rcVec, Vector allRCVec) {

        if ((logLevel.compareToIgnoreCase("trivia") == 0) ||
            (logLevel.compareToIgnoreCase("verbose") == 0)) {
            log.printDebug("Begin failover::failover()", logLevel);
        }

        //connect to ESSNI
        int retVal = 0;

        try {
            // arrayID is still null in this case, so the NI setup is skipped and the handler below
            // sets code 4.
            if (exceptionValue == 4) {
                throw new srmException("Invalid Array ID");
            }
            // args[0] must contain a ':' that is not its last character, otherwise both blocks
            // report code 2; the port digits themselves are parsed only in the CIM block.
            if ((args[0].indexOf(':') == -1) ||
                ((args[0].indexOf(':')+1) == args[0].length())) {
                throw new srmException("badPort");
            }
            essniAddr = args[0].substring(args[0].indexOf("ESSNI")+5,
                                          args[0].lastIndexOf("ESSNI"));
            cimAddr = args[0].substring(0, args[0].indexOf("ESSNI"));
            InetAddress ipAddr = InetAddress.getByName(essniAddr);
            NIServicesInfo niSvcsInfo = new NIServicesInfo(ipAddr);
            NIAuthenticationInfo niAuthInfo = new NIAuthenticationInfo(
                args[1], args[2]);
            niSvcs = new NIServices(niSvcsInfo, niAuthInfo);

            //connect to the server
            retVal = niSvcs.connect();

            // A non-zero connect result is stored in exceptionValue, but the service lookups and
            // the relationship query still run, and their exceptions fall to the handlers below.
            if (retVal == 0) {
                 log.printDebug("connect() to ESSNI returned: ".concat(Integer.
                    toString(retVal)), logLevel);
            }
            else {
                log.printDebug("Error connecting to ESSNI ".concat(Integer.
                    toString(retVal)), "Error");
                  exceptionValue = retVal;
            }

            // Instantiate the NIPPRCService object which allows us
            // to manage relationship for Copy Services like
            //ESTABLISH, REESTABLISH, SUSPEND, TERMINATE, or QUERY a relationship
            NIPPRCService pprcSvc = niSvcs.getPPRCService();
            niFCSvc = niSvcs.getFlashCopyService();
            niLogicalConfigService = niSvcs.getLogicalConfigurationService();
            niHostSvcs = niSvcs.getHostConfigurationService();
            // Querying volume IDs 0000 through FFFF on the array returns the PPRC relationships of
            // that whole ID range in one call.
            NIESSID essID = new NIESSID(arrayID);
            NIVolumeID startID = new NIVolumeID(essID, "0000");
            NIVolumeID endID = new NIVolumeID(essID, "FFFF");

            //query all the volumes on the DR site
            NICopyServicesQueryResult res = pprcSvc.queryRelationship(startID,
                endID);

             // Retrieve the relationship list from the query result
            Vector resVec = res.getRelationshipList();
            //store all the rc IDs which will be returned to the byte stream
            for (int i=0; i<resVec.size(); i++) {
                  // Each relationship yields a pair with a null source and its target in
                  // resrcIDPairsVec, and a tagged string in allRCVec. The first relationship of
                  // each source also puts the same string in rcVec.
                  NIRelationship rel = (NIRelationship) resVec.get(i);
                  NIResourceID srcResourceID = null;
                  NIResourceID tgtResourceID = rel.getResourcePair().
                                               getTarget();
                  NIResourceIDPair resrcIDPair = new NIResourceIDPair(
                      srcResourceID, tgtResourceID);

                  resrcIDPairsVec.add(resrcIDPair);
                  String srcID = rel.getResourcePair().getSource().toString();
                  String tgtID = rel.getResourcePair().getTarget().toString();
                  // Tagged form srcID<source>srcIDtgtID<target>tgtID. Readers take the text
                  // between the first and last occurrence of a tag, so an ID must not contain its
                  // tag's text. A Global Mirror pair gets valid appended when its secondary is
                  // copy pending and then GlobalMirror, ending e.g. in tgtIDvalidGlobalMirror.
                  String inStr = "srcID".concat(srcID).concat("srcID").
                                 concat("tgtID").concat(tgtID).concat("tgtID");
                  NIPPRCAttribute tmpAttr = (NIPPRCAttribute)
                                            rel.getAttributes();
                  NIESSID tgtESSID = new NIESSID(tgtID.substring(0,
                      tgtID.indexOf('/')));

                  // arrayESSID is only assigned inside this loop, so it stays null when the query
                  // returns no relationships.
                  arrayESSID = new NIESSID(arrayID);
                  // isExtendedDistance is what marks a pair as Global Mirror here. doFailover
                  // sends only strings carrying both valid and GlobalMirror down the Global Mirror
                  // path.
                  if (tmpAttr.isExtendedDistance()) {
                      log.printDebug(tgtID.substring(tgtID.indexOf('/')+1).
                                concat(" is in a GM"),"Info");
                      //check if it is in copy pending
                      if (tmpAttr.getState().isSecondaryCopyPending()) {
                          inStr = inStr.concat("valid");
                          log.printDebug("Valid relationship","Info");
                      }
                      inStr = inStr.concat("GlobalMirror");
                  }
                  allRCVec.add(inStr);
                  //filter out the dupliates so that we just pick off one
                  //source id
                  boolean found = false;
                  // The first relationship always enters rcVec; a later one enters only when no
                  // rcVec entry has the same source ID, compared ignoring case. Two relationships
                  // from one source thus leave one entry in rcVec and two in allRCVec.
                  if ((i > 0) && (rcVec.size() > 0)) {
                      for (int j=0; j<rcVec.size(); j++) {
                          String rcStr = (String) rcVec.get(j);
                          if (rcStr.substring(rcStr.
                                              indexOf("srcID")+5,
                                              rcStr.lastIndexOf("srcID")).
                                              compareToIgnoreCase(srcID) == 0) {
                              found = true;
                              break;
                          }
                      }
                      if (!found) {
                          rcVec.add(inStr);
                      }
                  }
                  else {
                      rcVec.add(inStr);
                  }
            }
            for (int i=0; i<rcVec.size(); i++) {
                  String s = (String) rcVec.get(i);
             }
        }
        catch (NIUnavailableServerException use) {
            // An unavailable NI server is reported as a bad array ID, code 4, the same code as the
            // array-ID check in main.
            log.printDebug("Invalid Array ID", "Error");
            exceptionValue = 4;
        }
        catch (NIAuthenticationFailureException afe) {
            log.printDebug("Invalid username/password", "Error");
            exceptionValue = 3;
        }
        catch (srmException se) {
            // The message text selects the code: badPort gives 2 and Invalid Array ID gives 4.
            if (se.getLocalizedMessage().indexOf("badPort") != -1) {
                log.printDebug("Missing or bad CIMOM port specified", "Error");
                exceptionValue = 2;
            }
            if (se.getLocalizedMessage().indexOf("Invalid Array ID") != -1) {
                log.printDebug("Invalid array ID specified", "Error");
                exceptionValue = 4;
            }
        }
        catch (Exception e) {
            // Any other NI failure disconnects and closes whatever is open and sets 203. The CIM
            // block below still runs and may open a new client, and a CIM failure there turns 203
            // into 2.
            log.printDebug(e.getMessage(), logLevel);
            retVal = 1;
            if (niSvcs != null) niSvcs.disconnect();
            if (myClient != null) myClient.close();
            exceptionValue = 203;
        }

        try {
            if (exceptionValue == 4) {
                throw new srmException("Invalid Array ID");
            }
            if ((args[0].indexOf(':') == -1) ||
                ((args[0].indexOf(':')+1) == args[0].length())) {
                throw new srmException("badPort");
            }
            cimAddr = "https://".concat(cimAddr);
            CIMNameSpace ns = new CIMNameSpace(cimAddr, "/root/ibm");
            int cimPort = Integer.parseInt(args[0].substring(args[0].
                indexOf(':')+1, args[0].indexOf("ESSNI")));
            ns.setPort(cimPort);
            myClient = new CIMClient(ns, new UserPrincipal(args[1]),
                                     new PasswordCredential(args[2]));
        }
        catch (srmException se) {
            if (se.getLocalizedMessage().indexOf("badPort") != -1) {
                log.printDebug("Missing or bad CIMOM port specified", "Error");
                exceptionValue = 2;
            }
            if (se.getLocalizedMessage().indexOf("Invalid Array ID") != -1) {
                log.printDebug("Invalid array ID specified", "Error");
                exceptionValue = 4;
            }
        }
        catch (CIMException e) {
            // Every CIM error here gives code 2; the access-denied and authentication IDs only add
            // a specific log line.
            if (niSvcs != null) niSvcs.disconnect();
            if (myClient != null) myClient.close();
            exceptionValue = 2;
            if (e.getID().indexOf("CIM_ERR_ACCESS_DENIED") != -1) {
                log.printDebug("The CIMOM password or username is incorrect.",
                               "Error");
                retVal = 1;
                exceptionValue = 2;
            }
            if (e.getID().indexOf("EXT_ERR_AUTHENTICATION") != -1) {
                log.printDebug("Incorrect username/password for CIM", "Error");
                exceptionValue = 2;
            }
        }
        catch (Exception e) {
             // Any other CIM setup failure, including a port that is not a number, also gives code
             // 2.
             e.printStackTrace();
             retVal = 203;
             log.printDebug("failover::failover(): ".concat(Integer.toString
                            (retVal)),"Error");
             exceptionValue = 2;
        }

        //get a dom instance
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // The DOM is created even after failed connections, because main writes the error response
        // into it.
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            dom = db.newDocument();
        }
        catch (ParserConfigurationException pce) {
            niSvcs.disconnect();
            myClient.close();
            log.printDebug("Error while trying to instantiate DocumentBuilder "
                           .concat(pce.toString()), "Error");
            System.exit(1);
        }

        if ((logLevel.compareToIgnoreCase("trivia") == 0) ||
            (logLevel.compareToIgnoreCase("verbose") == 0)) {
            log.printDebug("End failover::failover()", logLevel);
        }
    }


    /**
     * Narrows the request to volumes of this array whose group has a WWPN, finds the volume groups
     * the WWPNs are mapped to and numbers those WWPNs into initiator groups. It then fails over
     * the reversed relationships of the requested volumes, maps each target volume into its groups
     * through assignVolumes, reads back the LUN numbers and writes the response. The ReturnCode is
     * 0, -1 after a failed failover, a validateGMFC or assignVolumes result, 204 for a CIM error,
     * or 203 for any other exception.
     */
    private void doFailover(Vector in_vec, Vector wwpn_list, Vector check_vec,
                            Vector resrc_vec, Vector rcVec, Vector allRCVec,
                            Vector groupWWPNMatch) {
        if ((logLevel.compareToIgnoreCase("trivia") == 0) ||
            (logLevel.compareToIgnoreCase("verbose") == 0)) {
            log.printDebug("Begin failover::doFailover()", logLevel);
        }

        int retVal = 0;
        Element rootEle = null;

        try {
            //drop the input volumes that are not on this array
            for (int i=0; i<check_vec.size(); i++) {
                // A volume is kept when the seven characters after its 16-character array ID occur
                // in arrayID; for g1:ABC.1234-5678901567890100A1 they are 5678901. in_vec and
                // check_vec are still aligned here, so removing at i from both keeps them aligned,
                // and i-- revisits the slot the next entry moved into.
                String tmpStr = (String) check_vec.get(i);

                tmpStr = tmpStr.substring(tmpStr.indexOf(':')+1+16);
                tmpStr = tmpStr.substring(0,7);
                if (arrayID.indexOf(tmpStr) == -1) {
                    check_vec.remove(i);
                    in_vec.remove(i);
                    i--;
                }
            }
            //warn about volumes that are not in the rc Vector
            boolean found_rc = false;
            for (int i=0; i<check_vec.size(); i++) {
                String tmpStr1 = (String) check_vec.get(i);
                // srcVecStr rebuilds the volume as arrayID/volume, the form of relationship target
                // IDs. The 23 characters skipped from the array ID are its 16 plus the 7 that
                // follow, so the example gives ABC.1234-5678901/00A1. A volume with no rcVec
                // target only draws a warning and stays in both lists.
                String srcVecStr = arrayID.concat("/").
                                   concat(tmpStr1.
                                          substring(tmpStr1.indexOf(arrayID)+
                                              1+7+8+7));
                found_rc = false;
                for (int j=0; j<rcVec.size(); j++) {
                    String tmpStr2 = (String) rcVec.get(j);
                    String tgtRcStr = tmpStr2.substring(tmpStr2.indexOf("tgtID")+
                                                        5, tmpStr2.lastIndexOf(
                                                            "tgtID"));

                    if (tgtRcStr.compareToIgnoreCase(srcVecStr) == 0) {
                        found_rc = true;
                        break;
                    }
                }
                if (!found_rc) {
                    log.printDebug("Volume already in failedOver state",
                                   "Warning");
                }
            }

            //drop the check_vec entries whose group has no valid WWPN
            boolean foundValidGrp = false;
            // Only check_vec is trimmed here, so from now on its indices no longer match in_vec.
            // Steps that read in_vec still include volumes of groups without a WWPN.
            for (int i=0; i<check_vec.size(); i++) {
                String tmpStr1 = (String) check_vec.get(i);

                foundValidGrp = false;
                for (int j=0; j<groupWWPNMatch.size(); j++) {
                    String tmpStr2 = (String) groupWWPNMatch.get(j);
                    // Groups are compared by the text before the first ':', ignoring case.
                    if (tmpStr1.substring(0, tmpStr1.indexOf(':')).
                        compareToIgnoreCase(tmpStr2.substring(0, tmpStr2.
                        indexOf(':'))) == 0) {
                        foundValidGrp = true;
                        break;
                    }
                }
                if (!foundValidGrp) {
                    check_vec.remove(i);
                    i--;
                }
            }
            //enumerate all the instances of mapped volume groups and keep
            //the ones of the input WWPNs with their obj paths
            Vector volGrpVec = new Vector();
            Vector volGrpCopVec = new Vector();

             if ((logLevel.compareToIgnoreCase("trivia") == 0) ||
                 (logLevel.compareToIgnoreCase("verbose") == 0)) {
                 log.printDebug("failover::IBMTSDS_MappedVolumeGroup", logLevel);
             }
            // Each association instance links a volume group, the Antecedent's InstanceID, to a
            // port, the Dependent's DeviceID; only those two reference properties are requested.
            CIMObjectPath mVolGrpCOP = new CIMObjectPath(
                "IBMTSDS_MappedVolumeGroup");
            String[] mVolGrpProps =
                {
                "Antecedent", "Dependent"};
             Enumeration mVolGrpEn = myClient.enumerateInstances(mVolGrpCOP,
                false, false, false, false, mVolGrpProps);
            while (mVolGrpEn.hasMoreElements()) {
                CIMInstance mVolGrpCin = (CIMInstance) mVolGrpEn.nextElement();
                CIMObjectPath antCOP = (CIMObjectPath) mVolGrpCin.getProperty(
                    "Antecedent").getValue().getValue();
                CIMObjectPath depCOP = (CIMObjectPath) mVolGrpCin.getProperty(
                    "Dependent").getValue().getValue();
                String volGrp = antCOP.getKey("InstanceID").getValue().getValue()
                                .toString();
                String wwpn = depCOP.getKey("DeviceID").getValue().getValue()
                              .toString();
                for (int i=0; i<wwpn_list.size(); i++) {
                    String tmpStr = (String) wwpn_list.get(i);

                    // indexOf is case-sensitive, so a DeviceID matches only if it holds the WWPN
                    // in the upper-case form wwpn_list uses. Each match adds
                    // WWPN<w>WWPNvolGrp<g>volGrp, with the association's path at the same index in
                    // volGrpCopVec; a WWPN mapped to two groups yields two entries.
                    if (wwpn.indexOf(tmpStr) != -1) {
                        String setStr = "WWPN".concat(tmpStr).concat("WWPN");

                        setStr = setStr.concat("volGrp").concat(volGrp).
                                 concat("volGrp");
                        volGrpVec.add(setStr);
                        volGrpCopVec.add(mVolGrpCin.getObjectPath());
                    }
                }
            }

            //tag the entries sharing a volume group with the same group ID
            int grpCount = 0;
            int iterCnt = 0;
            Vector holdVec = new Vector();

            // Tags entries that share a volume group with one number, counting from 0. iterCnt
            // stays 0, so each pass takes the head entry, moves every later entry with the same
            // volume group into holdVec, then moves the head. For A(vg1), B(vg2), C(vg1), pass one
            // stores C and then A with GroupID0GroupID, and pass two stores B with
            // GroupID1GroupID. These numbers become the initiator-group ids in the XML.
            while (volGrpVec.size() > 0) {
                String tmpStr1 = (String) volGrpVec.get(iterCnt);
                String tmpStr2 = null;

                for (int j=iterCnt+1; j<volGrpVec.size(); j++) {
                    tmpStr2 = (String) volGrpVec.get(j);
                    if (tmpStr1.substring(tmpStr1.indexOf("volGrp")+6,
                                          tmpStr1.lastIndexOf("volGrp")).
                                          compareToIgnoreCase(tmpStr2.
                        substring(tmpStr2.indexOf("volGrp")+6,
                                  tmpStr2.lastIndexOf("volGrp"))) == 0) {
                        tmpStr2 = tmpStr2.concat("GroupID").concat(Integer.
                            toString(grpCount)).concat("GroupID");
                        volGrpVec.remove(j);
                        holdVec.add(tmpStr2);
                        j = 0;
                        //restart the scan after a match is found
                    }
                }
                volGrpVec.remove(iterCnt);
                tmpStr1 = tmpStr1.concat("GroupID").concat(Integer.toString(
                    grpCount)).concat("GroupID");
                holdVec.add(tmpStr1);
                iterCnt = 0;
                grpCount++;
            }
            //filter out the vector just created based on the volume group field
            //volume IDs are appended later
            Vector cleanupVec = new Vector();
            boolean found = false;

            // cleanupVec keeps the first holdVec entry of each volume group, compared ignoring
            // case, so it has one entry per distinct group; volume IDs are appended to these
            // entries further down.
            for (int i=0; i<holdVec.size(); i++) {
                String tmpStr1 = (String) holdVec.get(i);

                found = false;
                if (i > 0) {
                    for (int j = 0; j < cleanupVec.size(); j++) {
                        String tmpStr2 = (String) cleanupVec.get(j);

                        if (tmpStr1.substring(tmpStr1.indexOf("volGrp")+6,
                                              tmpStr1.lastIndexOf("volGrp")).
                            compareToIgnoreCase(tmpStr2.substring(tmpStr2.
                            indexOf("volGrp")+6,
                            tmpStr2.lastIndexOf("volGrp"))) == 0) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        cleanupVec.add(holdVec.get(i));
                    }
                }
                else {
                    cleanupVec.add(holdVec.get(i));
                }
            }
            //build out the XML only if in_vec is empty to begin with
            if (in_vec.size() <= 0) {
                // When no requested volume is on this array, the response lists only the initiator
                // groups with ReturnCode 4. The process ends here with status 0, skipping the
                // failover and the normal response.
                log.printDebug("All volumes in failedOver state","Warninig");
                rootEle = dom.createElement("Response");
                dom.appendChild(rootEle);
                Element initGrpLst = dom.createElement("InitiatorGroupList");
                rootEle.appendChild(initGrpLst);
                // printToFile rewrites the whole file after each change, so the file on disk holds
                // the document as far as it has been built.
                printToFile();
                retVal = 4;
                for (int i=0; i<holdVec.size(); i++) {
                    String tmpStr = (String) holdVec.get(i);
                    Element initGrp = dom.createElement("InitiatorGroup");

                    // The id is the number assigned above, not the group name given on the command
                    // line.
                    initGrp.setAttribute("id",
                        tmpStr.substring(tmpStr.indexOf("GroupID")+7,
                                         tmpStr.lastIndexOf("GroupID")));
                    initGrpLst.appendChild(initGrp);
                    printToFile();
                    Element init = dom.createElement("Initiator");

                    init.setAttribute("id", tmpStr.substring(tmpStr.indexOf(
                        "WWPN")+4, tmpStr.lastIndexOf("WWPN")));
                    init.setAttribute("type", "FC");
                    initGrp.appendChild(init);
                    printToFile();

                    for (int j=i+1; j<holdVec.size(); j++) {
                        String tmpStr1 = (String) holdVec.get(j);

                        if (tmpStr.substring(tmpStr.indexOf("GroupID")+7,
                                             tmpStr.lastIndexOf("GroupID")).
                            compareToIgnoreCase(tmpStr1.substring(tmpStr1.
                                indexOf("GroupID")+7,
                                tmpStr1.lastIndexOf("GroupID"))) == 0) {
                            holdVec.remove(j);

                            Element init1 = dom.createElement("Initiator");
                            init1.setAttribute("id",
                                tmpStr1.substring(tmpStr1.indexOf("WWPN")+4,
                                                  tmpStr1.lastIndexOf("WWPN")));
                            init1.setAttribute("type", "FC");
                            initGrp.appendChild(init1);
                            printToFile();
                        }
                    }
                }
                for (int k=0; k<in_vec.size(); k++) {
                    Element repLunList = dom.createElement("ReplicaLunList");
                    Text repLun = dom.createTextNode("");

                    rootEle.appendChild(repLunList);
                    repLunList.appendChild(repLun);
                    printToFile();
                }
                Element retCode = dom.createElement("ReturnCode");
                Text retTxt = dom.createTextNode(Integer.toString(retVal));

                retCode.appendChild(retTxt);
                rootEle.appendChild(retCode);
                printToFile();
                System.exit(0);
            }

            //run garbage collection
            System.gc();

            //collect the object paths of the input volumes
            Vector volVec = new Vector();

             if ((logLevel.compareToIgnoreCase("trivia") == 0) ||
                 (logLevel.compareToIgnoreCase("verbose") == 0)) {
                 log.printDebug("testFailover::CIM_StorageVolume", logLevel);
             }

            // Keeps the object path of each CIM_StorageVolume whose DeviceID matches a requested
            // volume. A DeviceID is cut to its characters 9 to 15 plus the text after its last
            // '-'. ABC.1234-5678901-00A1 becomes 567890100A1, the same form as an in_vec entry
            // after its ':' and 16-character array ID.
            CIMObjectPath volCOP = new CIMObjectPath("CIM_StorageVolume");
            Enumeration volEn = myClient.enumerateInstances(volCOP, false);
            while (volEn.hasMoreElements()) {
                CIMInstance volCin = (CIMInstance) volEn.nextElement();
                String volStr = volCin.getProperty("DeviceID").getValue()
                                .getValue().toString();


                System.gc();
                volStr = volStr.substring(9, 16).
                         concat(volStr.substring(volStr.lastIndexOf('-') +
                    1, volStr.length()));
                System.gc();
                for (int i=0; i<in_vec.size(); i++) {
                    String tmpStr = (String) in_vec.get(i);

                    if (tmpStr.substring(tmpStr.indexOf(':')+1+16).
                        compareToIgnoreCase(volStr) == 0) {
                        volVec.add(volCin.getObjectPath());
                    }
                }
            }
            if (check_vec.size() > 0) {
                //keep only the pairs whose target is one of the input volumes
                boolean found_pprc = false;

                // Pairs whose target is not among those volume paths are dropped from resrc_vec.
                // The target ID ABC.1234-5678901/00A1 is rebuilt as ABC.1234-5678901-00A1 to
                // compare with DeviceID.
                for (int i=0; i<resrc_vec.size(); i++) {
                    NIResourceIDPair tmpPair = (NIResourceIDPair) resrc_vec.
                        get(i);
                    String tgtStr = tmpPair.getTarget().toString();
                    //reformat the target volume for comparison with the COP
                    tgtStr = arrayID.concat("-").concat(tgtStr.substring(tgtStr.
                        indexOf(arrayID)+arrayID.length()+1));
                    found_pprc = false;
                    for (int j=0; j<volVec.size(); j++) {
                        CIMObjectPath tmpCOP = (CIMObjectPath) volVec.get(j);
                        String volStr = tmpCOP.getKey("DeviceID").getValue()
                                        .getValue().toString();
                        if (tgtStr.compareToIgnoreCase(volStr) == 0) {
                            found_pprc = true;
                            break;
                        }
                    }
                    if (!found_pprc) {
                        resrc_vec.remove(i);
                        i--;
                    }
                }
            }

            //keep only the rcs whose target is in check_vec
            for (int i=0; i<rcVec.size(); i++) {
                found_rc = false;
                //convert rcVec to be in the same format as check_vec
                String tmpStr = (String) rcVec.get(i);

                // tgtID ABC.1234-5678901/00A1 becomes ABC.1234-5678901 plus 5678901 plus 00A1, the
                // text of a check_vec entry after its ':'. rcVec keeps only relationships whose
                // target is a requested volume.
                tmpStr = tmpStr.substring(tmpStr.indexOf("tgtID")+5,
                                          tmpStr.lastIndexOf("tgtID"));
                //build to a check_vec format
                tmpStr = tmpStr.substring(0, tmpStr.indexOf('/')).
                         concat(tmpStr.substring(tmpStr.indexOf('-')+1,
                                                 tmpStr.indexOf('/'))).
                         concat(tmpStr.substring(tmpStr.indexOf('/')+1,
                 tmpStr.indexOf('/')+1+4));
                for (int j=0; j<check_vec.size(); j++) {
                    String tmpStr1 = (String) check_vec.get(j);

                    //this part takes out the GM sites rcs
                    if (tmpStr1.indexOf("GlobalMirror") != -1) {
                        // Such an entry is compared only up to the GlobalMirror text, so that
                        // suffix does not stop a match.
                        if (tmpStr.compareToIgnoreCase(tmpStr1.substring(
                            tmpStr1.indexOf(':')+1,
                            tmpStr1.indexOf("GlobalMirror"))) == 0) {
                            found_rc = true;
                            break;
                        }
                    }
                    else {
                        if (tmpStr.compareToIgnoreCase(tmpStr1.substring(
                            tmpStr1.indexOf(':')+1)) == 0) {
                            found_rc = true;
                            break;
                        }
                    }
                }
                if (!found_rc) {
                    rcVec.remove(i);
                    i--;
                }
            }
            // build two rc vectors one for GM and one for MM

            boolean foundVol = false;

            if (check_vec.size() > 0) {
                Vector gmRelVec = new Vector();
                Vector mmRelVec = new Vector();
                Vector fcVec = new Vector();
                Vector allGMVec = new Vector();

                for (int i=0; i<allRCVec.size(); i++) {
                    //build the reversed relationship pair, target to source
                    String tmpStr = (String) allRCVec.get(i);
                    String srcStr = tmpStr.substring(tmpStr.indexOf("srcID")+5,
                                                     tmpStr.lastIndexOf("srcID"));
                    String tgtStr = tmpStr.substring(tmpStr.indexOf("tgtID")+5,
                                                     tmpStr.lastIndexOf("tgtID"));
                    // Each relationship in allRCVec is reversed, not only rcVec's one per source,
                    // so the old target becomes the source of the failover. srcID REMOTE/0100 with
                    // tgtID ABC.1234-5678901/00A1 yields a pair from ABC.1234-5678901 volume 00A1
                    // to REMOTE volume 0100. tgtStr is then turned into ABC.1234-5678901-00A1 to
                    // match in_vec.
                    NIESSID tgtESSID = new NIESSID(srcStr.substring(0,
                        srcStr.indexOf('/')));
                    NIESSID srcESSID = new NIESSID(tgtStr.substring(0,
                        tgtStr.indexOf('/')));
                    NIResourceID srcID = new NIVolumeID(srcESSID,
                                                        tgtStr.substring(
                        tgtStr.indexOf('/') +
                        1));
                    NIResourceID tgtID = new NIVolumeID(tgtESSID,
                                                        srcStr.substring(
                        srcStr.indexOf('/') +
                        1));
                    NIResourceIDPair resIDPair = new NIResourceIDPair(srcID,
                        tgtID);

                    //build the identifier of the source volume to correspond
                    //to one in in_vec IDs
                    tgtStr = tgtStr.substring(0, tgtStr.lastIndexOf('/')).
                             concat("-").
                             concat(tgtStr.substring(tgtStr.lastIndexOf('/')+1));

                    // Only strings with both GlobalMirror and valid take this path, and every one
                    // goes into allGMVec. Those whose volume is requested also go into gmRelVec
                    // and, as srcVol<E-V>srcVol, into fcVec for validateGMFC. All other
                    // relationships, including Global Mirror pairs without valid, go to mmRelVec
                    // when their volume is requested.
                    if ((tmpStr.indexOf("GlobalMirror") != -1) &&
                        (tmpStr.indexOf("valid") != -1)) {
                        allGMVec.add(resIDPair);
                        foundVol = false;
                        for (int j=0; j<in_vec.size(); j++) {
                            String volStr = (String) in_vec.get(j);

                            // An in_vec entry becomes its 16-character array ID, a '-' and its
                            // last four characters, e.g. ABC.1234-5678901-00A1.
                            volStr = volStr.substring(volStr.indexOf(':')+1,
                                                      volStr.indexOf(':')+1+16).
                                     concat("-").
                                     concat(volStr.substring(volStr.length()-4,
                                volStr.length()));
                            if (volStr.compareToIgnoreCase(tgtStr) == 0) {
                                foundVol = true;
                                break;
                            }
                        }
                        if (foundVol) {
                            gmRelVec.add(resIDPair);
                            String fcVecStr = "srcVol".concat(tgtStr).concat(
                                "srcVol");
                            fcVec.add(fcVecStr);
                        }
                    }
                    else {
                        foundVol = false;
                        for (int j=0; j<in_vec.size(); j++) {
                            String volStr = (String) in_vec.get(j);

                            volStr = volStr.substring(volStr.indexOf(':')+1,
                                                      volStr.indexOf(':')+1+16).
                                     concat("-").
                                     concat(volStr.substring(volStr.length()-4,
                                volStr.length()));
                            if (volStr.compareToIgnoreCase(tgtStr) == 0) {
                                foundVol = true;
                                break;
                            }
                        }
                        if (foundVol) {
                            mmRelVec.add(resIDPair);
                        }
                    }
                }

                // Global Mirror pairs are established with the extended-distance and failover
                // options, the rest with failover and synchronous.
                NIPPRCEstablishExtendedDistance opt1 =
                    NIPPRCEstablishExtendedDistance.Option;
                NIPPRCEstablishFailover opt2 = NIPPRCEstablishFailover.Option;
                NIPPRCEstablishSynchronous opt3 = NIPPRCEstablishSynchronous.Option;
                NICopyResult[] mmCopyRes = null;
                NICopyResult[] gmCopyRes = null;
                int mmFailureCount = 0;
                int gmFailureCount = 0;
                // The Global Mirror establish covers all of allGMVec, including valid pairs whose
                // volume was not requested; gmRelVec only decides whether it runs.
                if ((allGMVec.size() > 0) && (gmRelVec.size() > 0)) {
                    gmCopyRes = niSvcs.getPPRCService().establish(
                    (NIResourceIDPair[]) allGMVec.
                    toArray(new NIResourceIDPair[0]),
                    new NIPPRCEstablish[] {opt1, opt2});
                    //process results from failover
                    for (int j=0; j<gmCopyRes.length; j++) {
                        if (!gmCopyRes[j].isSuccessful()) {
                            log.printDebug("Failover to ".
                                          concat(gmCopyRes[j].getResourcePair().
                                                 getSource().toString()).
                                          concat(" returned ").
                                          concat(Integer.toString(gmCopyRes[j].
                                    getCode())), "Error");
                            log.printDebug("Additional Information: ".
                                           concat(gmCopyRes[j].toString()), "Error");
                            //remove the relationship so that no FC actions
                            //are performed on this volume
                            for (int k=0; k<allGMVec.size(); k++) {
                                NIResourceIDPair tmpPair = (NIResourceIDPair)
                                                           allGMVec.get(k);
                                // Every allGMVec pair whose source matches the failed result's
                                // source, compared as text ignoring case, is removed.
                                if (tmpPair.getSource().toString()
                                    .compareToIgnoreCase(gmCopyRes[j].
                                    getResourcePair().getSource().toString()) == 0) {
                                    allGMVec.remove(k);
                                    k--;
                                }
                            }
                            gmFailureCount++;
                        }
                        else {
                            log.printDebug("Failover to ".
                                          concat(gmCopyRes[j].getResourcePair().
                                                 getSource().toString()).
                                          concat(" returned ").
                                          concat(Integer.toString(gmCopyRes[j].
                                    getCode())), "Info");
                        }
                    }
                }

                // validateGMFC runs only when no Global Mirror result failed; one failed pair
                // skips it for all pairs.
                if ((gmFailureCount == 0) && (gmRelVec.size() > 0) &&
                    (allGMVec.size() > 0)) {
                    if (niFCSvc != null) {
                        // Both flags are raised before the call and lowered after it on either
                        // result branch, which keeps validateGMFC's wait loop from blocking on
                        // this call.
                        objUse = true;
                        inUse = objUse;
                        log.printDebug("Acquiring lock for validateGMFC()...",
                                       logLevel);
                        retVal = validateGMFC(niFCSvc, fcVec);
                        if (retVal != 0) {
                            log.printDebug("validateGMFC() returned ".
                                           concat(Integer.toString(retVal)),
                                           "Error");
                            log.printDebug("Releasing lock on validateGMFC()...",
                                           logLevel);
                            //release the lock for the validateGMFC method
                            objUse = false;
                            inUse = objUse;
                        }
                        else {
                            log.printDebug("validateGMFC() returned ".
                                concat(Integer.toString(retVal)),
                                "Info");
                            log.printDebug("Releasing lock on validateGMFC()...",
                                logLevel);
                            //release the lock for the validateGMFC method
                            objUse = false;
                            inUse = objUse;
                        }
                    }
                    else {
                        log.printDebug("Invalid FC object on local DS8000",
                                       "Error");
                        retVal = -1;
                    }
                }

                // The synchronous failovers run after the Global Mirror step whatever its outcome;
                // failed results are logged and counted.
                if (mmRelVec.size() > 0) {
                    mmCopyRes = niSvcs.getPPRCService().establish(
                    (NIResourceIDPair[]) mmRelVec.
                    toArray(new NIResourceIDPair[0]),
                    new NIPPRCEstablish[] {opt2, opt3});
                    //process results from failover
                    for (int j=0; j<mmCopyRes.length; j++) {
                        if (!mmCopyRes[j].isSuccessful()) {
                            log.printDebug("Failover to ".
                                          concat(mmCopyRes[j].getResourcePair().
                                                 getSource().toString()).
                                          concat(" returned ").
                                          concat(Integer.toString(mmCopyRes[j].
                                    getCode())), "Error");
                            log.printDebug("Additional Information: ".
                                           concat(mmCopyRes[j].toString()), "Error");
                            mmFailureCount++;
                        }
                        else {
                            log.printDebug("Failover to ".
                                          concat(mmCopyRes[j].getResourcePair().
                                                 getSource().toString()).
                                          concat(" returned ").
                                          concat(Integer.toString(mmCopyRes[j].
                                    getCode())), "Info");
                        }
                    }
                }

                //check faliure counts
                if ((mmFailureCount > 0) || (gmFailureCount > 0)) {
                    // Any failed failover result sets -1, replacing whatever validateGMFC
                    // returned.
                    log.printDebug("Failures encountered during MM or GM Failbacks",
                                   "Error");
                    retVal = -1;
                }
            }

            //locate the object path of each input volume and mark its
            //volume in the matching cleanupVec entries
            CIMObjectPath[] volCOPArr = new CIMObjectPath[volVec.size()];
            int count = 0;
            boolean foundVolID = false;
            for (int i=0; i<in_vec.size(); i++) {
                String tmpStr1 = (String) in_vec.get(i);
                String tgtStr = arrayID.concat("-").
                                concat(tmpStr1.substring(tmpStr1.indexOf(
                    arrayID) +
                    1 + 7 +
                    8 +
                    7));
                for (int j=0; j<volVec.size(); j++) {
                    CIMObjectPath tmpVolCOP = (CIMObjectPath) volVec.get(j);
                    String volStr = tmpVolCOP.getKey("DeviceID").getValue()
                                    .getValue().toString();
                    String tmpStr = null;
                    foundVolID = false;
                    if (tgtStr.compareToIgnoreCase(volStr) == 0) {
                        //get the volGrp for this volume in in_vec
                        // match against the cleanUpVec and add a volGrp id
                        for (int k=0; k<cleanupVec.size(); k++) {
                            foundVolID = false;
                            tmpStr = (String) cleanupVec.get(k);
                            if (tmpStr.indexOf("volID") != -1) {
                                //go through cleanupvec to make sure
                                // that you don't double
                                //mark off elements in the volGrp
                                for (int n=0; n<cleanupVec.size(); n++) {
                                    String tmpStr2 = (String) cleanupVec.
                                                     get(n);
                                    String tmpVolStr1 = tmpStr.
                                        substring(tmpStr.indexOf("volID")+5,
                                                  tmpStr.lastIndexOf("volID"));
                                    String tmpVolStr2 = tmpStr2.
                                        substring(tmpStr2.indexOf("volID")+5,
                                                  tmpStr2.lastIndexOf("volID"));
                                    String tmpVolGrp1 = tmpStr.
                                                        substring(tmpStr.
                                        indexOf("volGrp")+6,
                                        tmpStr.lastIndexOf("volGrp"));
                                    String tmpVolGrp2 = tmpStr2.
                                                        substring(tmpStr2.
                                        indexOf("volGrp")+6,
                                        tmpStr2.lastIndexOf("volGrp"));
                                    if ((tmpVolStr2.compareToIgnoreCase(volStr)==
                                         0) && (tmpVolGrp1.
                                                compareToIgnoreCase(
                                        tmpVolGrp2) == 0)) {
                                        foundVolID = true;
                                        break;
                                    }
                                }
                                if (!foundVolID) {
                                    if (tmpStr != null) {
                                        tmpStr = tmpStr.substring(0, tmpStr.
                                            indexOf("volID"));
                                        tmpStr = tmpStr.concat("volID").concat(volStr).
                                                 concat("volID");
                                        cleanupVec.add(tmpStr);
                                    }
                                }
                            }
                            else {
                                tmpStr = tmpStr.concat("volID").concat(volStr).
                                         concat("volID");
                                cleanupVec.set(k, tmpStr);
                            }
                        }
                        volCOPArr[count] = tmpVolCOP;
                        count++;
                    }
                }
            }
            //get the objpath of the first mapped volGrp that matches a cleanupVec entry
            boolean found_grp = false;
            for (int k=0; k<cleanupVec.size(); k++) {
                String tmpStr = (String) cleanupVec.get(k);
                String clnGrpStr = tmpStr.substring(tmpStr.indexOf("volGrp")+6,
                                                    tmpStr.lastIndexOf("volGrp"));
                found_grp = false;
                for (int l=0; l<volGrpCopVec.size(); l++) {
                    CIMObjectPath tmpCOP = (CIMObjectPath) volGrpCopVec.get(l);
                    // Each candidate association is fetched again from the server, one getInstance
                    // call per volGrpCopVec entry, until a volume group matches.
                    CIMInstance tmpCIN = myClient.getInstance(tmpCOP);
                    CIMObjectPath antCOP = (CIMObjectPath) tmpCIN.getProperty(
                        "Antecedent").getValue().getValue();
                    String copGrpStr = antCOP.getKey("InstanceID").getValue()
                                       .getValue().toString();

                    if (clnGrpStr.compareToIgnoreCase(copGrpStr) == 0) {
                        found_grp = true;
                        break;
                    }
                }
                if (found_grp) {
                    break;
                }
            }

            //find out which volume groups each target volume needs to be
            //mapped to so that the SAN will see the volume.
            Vector mapVec = new Vector();
            Vector tmpVec = new Vector();

            // For each check_vec volume, every WWPN of its group that has a cleanupVec entry
            // yields tgtVol<ABC.1234-5678901-00A1>tgtVolvolGrp<group>volGrpGroupID<n>GroupID in
            // mapVec, with the same string in tmpVec. cleanupVec holds one WWPN per volume group,
            // so a WWPN that shares its group with another counts only if it was the one kept.
            for (int i=0; i<check_vec.size(); i++) {
                String tmpStr1 = (String) check_vec.get(i);
                String groupStr1 = tmpStr1.substring(0, tmpStr1.indexOf(':'));
                String tmpStr11 = arrayID.concat("-").
                                    concat(tmpStr1.
                                           substring(tmpStr1.indexOf(':')+1+arrayID.length()+7,
                    tmpStr1.indexOf(':')+1+arrayID.length()+7+4));
                for (int j=0; j<groupWWPNMatch.size(); j++) {
                    String tmpStr2 = (String) groupWWPNMatch.get(j);
                    String groupStr2 = tmpStr2.substring(0, tmpStr2.indexOf(':'));
                    String wwpnStr2 = tmpStr2.substring(tmpStr2.indexOf(':')+1);
                    if (groupStr1.compareToIgnoreCase(groupStr2) == 0) {
                        for (int k=0; k<cleanupVec.size(); k++) {
                            String tmpStr3 = (String) cleanupVec.get(k);
                            String wwpnStr3 = tmpStr3.
                                              substring(tmpStr3.indexOf("WWPN")+4,
                                                        tmpStr3.
                                lastIndexOf("WWPN"));
                            if (wwpnStr2.compareToIgnoreCase(wwpnStr3) == 0) {
                                String volGrpStr = tmpStr3.
                                                   substring(tmpStr3.
                                    indexOf("volGrp")+6, //get volGrpID
                                    tmpStr3.lastIndexOf("volGrp"));
                                // The volume group is the InstanceID text after its first ':'.
                                volGrpStr = volGrpStr.
                                            substring(volGrpStr.indexOf(':')+1);
                                String grpStr = tmpStr3.
                                                substring(tmpStr3.indexOf(
                                    "GroupID")+7,
                                    tmpStr3.lastIndexOf("GroupID"));

                                String volStr = tmpStr11;
                                volStr = "tgtVol".concat(volStr).concat(
                                    "tgtVol");
                                volStr = volStr.concat("volGrp").concat(
                                    volGrpStr).
                                         concat("volGrp");
                                volStr = volStr.concat("GroupID").concat(
                                    grpStr).
                                         concat("GroupID");
                                mapVec.add(volStr);
                                tmpVec.add(volStr);
                            }
                        }
                    }
                }
            }

            //remove duplicate entries of the same tgt vol and volGrp
            for (int i=0; i<mapVec.size(); i++) {
                // mapVec and tmpVec are identical here, so removing at j from both keeps them
                // aligned; entries with the same volume and volume group collapse to the first.
                String tmpStr1 = (String) mapVec.get(i);
                String volStr1 = tmpStr1.substring(tmpStr1.indexOf("tgtVol")+
                                                   6, tmpStr1.lastIndexOf("tgtVol"));
                String grpStr1 = tmpStr1.substring(tmpStr1.indexOf("volGrp")+
                                                   6, tmpStr1.lastIndexOf("volGrp"));
                for (int j=i+1; j<mapVec.size(); j++) {
                    String tmpStr2 = (String) mapVec.get(j);
                    String volStr2 = tmpStr2.substring(tmpStr2.indexOf("tgtVol")+
                                                       6, tmpStr2.lastIndexOf("tgtVol"));
                    String grpStr2 = tmpStr2.substring(tmpStr2.indexOf("volGrp")+
                                                       6, tmpStr2.lastIndexOf("volGrp"));
                    if ((volStr1.compareToIgnoreCase(volStr2) == 0) &&
                        (grpStr1.compareToIgnoreCase(grpStr2) == 0)) {
                        mapVec.remove(j);
                        tmpVec.remove(j);
                        j--;
                    }
                }
            }

            //get the volGroups that need to have the volumes added
            //go through the mapVec and pick out the volume and the volGroup
            //take out volumes as you go along
            String[] volArr = new String[1];
            String[] volGrpArr = null;
            // The event service is fetched once and passed to every assignVolumes call, and each
            // call registers a new handler on it.
            NIEventService niEventSvc = niSvcs.getEventService();
            Vector assignRetVec = new Vector();
            int grpCnt = 0;
            Vector tmpGrpVec = new Vector();


            // mapVec must be non-empty; an empty list makes get(0) throw, and that is caught below
            // with return code 203. Each pass takes the head entry, gathers every other entry for
            // the same volume, and calls assignVolumes once with all its groups. retVal keeps the
            // first failure, of validateGMFC or of an assignVolumes call.
            do {
                String tmpStr1 = (String) mapVec.get(grpCnt);
                String volStr1 = tmpStr1.substring(tmpStr1.indexOf("tgtVol")+
                                                   6, tmpStr1.lastIndexOf("tgtVol"));
                volArr[0] = volStr1;
                //collect the other volume groups of this volume
                for (int j=1; j<mapVec.size(); j++) {
                    // grpCnt stays 0, so the head is mapVec.get(0) and the search starts at 1. For
                    // two entries of 00A1, in groups G1 then G2, G2 is gathered here and G1, the
                    // head's group, is added after the loop, giving volGrpArr {G2, G1}.
                    String tmpStr2 = (String) mapVec.get(j);
                    String volStr2 = tmpStr2.substring(tmpStr2.indexOf("tgtVol")+
                                                       6, tmpStr2.lastIndexOf("tgtVol"));
                    String volGrpStr = tmpStr2.substring(tmpStr2.indexOf("volGrp")+
                                                         6, tmpStr2.lastIndexOf("volGrp"));
                    if (volStr1.compareToIgnoreCase(volStr2) == 0) {
                        volGrpStr = volGrpStr.substring(volGrpStr.indexOf(':')+
                            1);
                        tmpGrpVec.add(volGrpStr);
                        mapVec.remove(j);
                        j--;
                    }
                }
                //add the volume group of the first entry
                tmpStr1 = tmpStr1.substring(tmpStr1.indexOf("volGrp")+6,
                                            tmpStr1.lastIndexOf("volGrp"));
                // The text was already cut after its first ':' when mapVec was built; a second cut
                // leaves it as it is when no ':' remains.
                tmpStr1 = tmpStr1.substring(tmpStr1.indexOf(':')+1);
                tmpGrpVec.add(tmpStr1);
                //create the array necessary for the assignVolumes call
                volGrpArr = new String[tmpGrpVec.size()];
                for (int k=0; k<tmpGrpVec.size(); k++) {
                    log.printDebug("Adding volume ".concat(volStr1).concat(" to ").concat(
                            (String) tmpGrpVec.get(k)), "Info");
                    volGrpArr[k] = (String) tmpGrpVec.get(k);
                }
                //take out the first entry of mapVec for these assoc. groups
                //the rest have been taken out.
                mapVec.remove(grpCnt);
                tmpGrpVec.clear();
                // assignRetVec accumulates across passes, so after the loop it holds the LUN of
                // each volume whose first group mapped without errors.
                int assignRetVal = assignVolumes(volGrpArr, niLogicalConfigService,
                                       volArr,assignRetVec,niEventSvc);
                if (retVal == 0) {
                    retVal = assignRetVal;
                }
            }
            while (mapVec.size()>0);

            //collect the volumes of the volume groups of the input WWPNs
            Vector niWWPNVolGrpVec = new Vector();

            // Host ports are listed on arrayESSID. For each port whose WWPN matches an input
            // initiator, the volumes of its first returned volume group are recorded as
            // WWPN<w>WWPNtgtVol<E-V>tgtVol.
            NIConfigQueryResult cfgRes = niHostSvcs.getSCSIHostPorts(
                arrayESSID);
            List hostPortList = cfgRes.getResourceList();
            for (int i=0; i<hostPortList.size(); i++) {
                NISCSIHostPort scsiPort = (NISCSIHostPort) hostPortList.get(i);

                for (int k=0; k<holdVec.size(); k++) {
                    String str1 = (String) holdVec.get(k);

                    str1 = str1.substring(str1.indexOf("WWPN")+4,
                                          str1.lastIndexOf("WWPN"));
                    //Note: toHexString will wipe out all the '0's in the front
                    if (Long.toHexString(scsiPort.getWWPN()).toUpperCase().
                        compareToIgnoreCase(str1) == 0) {
                        String vecStr1 = "WWPN".concat(Long.toHexString(
                            scsiPort.
                            getWWPN()).toUpperCase()).
                                         concat("WWPN");
                        // The port's volume group ID is read back through the logical
                        // configuration service to list that group's volumes.
                        NIVolumeGroupID volGrpId = scsiPort.getVolumeGroup();
                        NIConfigQueryResult volGrpRes = niLogicalConfigService.
                            getVolumeGroups(new NIVolumeGroupID[] {volGrpId});
                        List volGrpList = volGrpRes.getResourceList();
                        NIVolumeGroup volGrp = (NIVolumeGroup) volGrpList.get(0);

                        NIVolumeGroupVolumeList volGrpVolList = volGrp.
                            getVolumeGroupList();
                        Vector volList = volGrpVolList.
                                         getVolumesInVolumeGroup();
                        for (int j=0; j<volList.size(); j++) {
                            String vecStr2 = volList.get(j).toString().
                                             toUpperCase();

                            // ABC.1234-5678901/00A1 becomes ABC.1234-5678901-00A1, the tgtVol form
                            // mapVec and tmpVec use.
                            vecStr2 = vecStr2.substring(0, vecStr2.indexOf('/')).
                                      concat("-").
                                      concat(vecStr2.substring(vecStr2.
                                indexOf('/') +
                                1));
                            vecStr2 = "tgtVol".concat(vecStr2).concat("tgtVol");
                            vecStr2 = vecStr1.concat(vecStr2);
                            niWWPNVolGrpVec.add(vecStr2);
                        }
                    }
                }
            }

            // No NI call follows this disconnect; the rest works only on the collected strings and
            // the DOM.
            niSvcs.disconnect();


            //loop through the assigned vol. vector and
            //get the lunID slot and match it to the
            //vector that has the target volGrpID in it
            //update the tmpVec vector with the lunID so that
            //it can be printed out
            for (int i=0; i<tmpVec.size(); i++) {
                // A tmpVec entry gets a lunNum only when its volume also appears in a listed host
                // port's volume group, and it then takes the number assignRetVec holds for that
                // volume. assignRetVec is keyed by volume alone, so every group entry of one
                // volume receives the same number, the one recorded for the first group
                // assignVolumes handled. The indexOf check keeps the first number appended.
                String tmpStr = (String) tmpVec.get(i);
                String tgtVolStr1 = tmpStr.substring(tmpStr.indexOf("tgtVol")+
                                                     6, tmpStr.lastIndexOf("tgtVol"));

                for (int j=0; j<niWWPNVolGrpVec.size(); j++) {
                    String tgtVolStr2 = (String) niWWPNVolGrpVec.get(j);
                    String wwpnStr = tgtVolStr2.substring(tgtVolStr2.
                        indexOf("WWPN")+4,
                        tgtVolStr2.lastIndexOf("WWPN"));

                    tgtVolStr2 = tgtVolStr2.substring(tgtVolStr2.indexOf(
                        "tgtVol")+6,
                        tgtVolStr2.lastIndexOf("tgtVol"));
                    if (tgtVolStr1.compareToIgnoreCase(tgtVolStr2) == 0) {
                        //get the slot of the lun ID
                        String lunNum = null;

                        for (int k=0; k<assignRetVec.size(); k++) {
                            String tmpTgt = (String) assignRetVec.get(k);
                            if (tmpTgt.substring(tmpTgt.indexOf("tgtVol")+6,
                                                 tmpTgt.lastIndexOf("tgtVol")).
                                compareToIgnoreCase(tgtVolStr2) == 0) {
                                lunNum = tmpTgt.substring(tmpTgt.indexOf(
                                    "lunNum")+6,
                                    tmpTgt.lastIndexOf("lunNum"));
                                break;
                            }
                        }
                        if (tmpStr.indexOf("lunNum") == -1) {
                            tmpStr = tmpStr.concat("lunNum").concat(lunNum).
                                     concat("lunNum");
                            tmpVec.set(i, tmpStr);
                        }
                    }
                }
            }

            //remove duplicate entries from the hold vector
            for (int i=0; i<holdVec.size(); i++) {
                // holdVec entries that are equal as text, ignoring case, are reduced to one.
                String tmpStr1 = (String) holdVec.get(i);

                for (int j=i+1; j<holdVec.size(); j++) {
                    String tmpStr2 = (String) holdVec.get(j);

                    if (tmpStr1.compareToIgnoreCase(tmpStr2) == 0) {
                        holdVec.remove(j);
                        j--;
                    }
                }
            }


            /* begin building up the XML and build up the initiator list which will be
               written to the output file */
            rootEle = dom.createElement("Response");
            // Layout: Response, then InitiatorGroupList with InitiatorGroup id=n holding Initiator
            // id=WWPN type=FC, then ReplicaLunList with ReplicaLun key holding Number
            // initiatorGroupId=n with the LUN as text. The ReturnCode is appended after the try
            // block.
            dom.appendChild(rootEle);
            Element initGrpLst = dom.createElement("InitiatorGroupList");
            rootEle.appendChild(initGrpLst);
            printToFile();

            //build the initiator part of the XML string
            for (int i=0; i<holdVec.size(); i++) {
                String tmpStr = (String) holdVec.get(i);

                Element initGrp = dom.createElement("InitiatorGroup");
                initGrp.setAttribute("id",
                    tmpStr.substring(tmpStr.indexOf("GroupID")+7,
                                     tmpStr.lastIndexOf("GroupID")));
                initGrpLst.appendChild(initGrp);
                printToFile();
                Element init = dom.createElement("Initiator");

                init.setAttribute("id", tmpStr.substring(tmpStr.indexOf("WWPN")+
                                                         4, tmpStr.lastIndexOf("WWPN")));
                init.setAttribute("type", "FC");
                initGrp.appendChild(init);
                printToFile();
                //loop through the vector and add all the initiators that belong to
                //the same group
                for (int j=i+1; j<holdVec.size(); j++) {
                    // Later entries with the same GroupID join this InitiatorGroup and are removed
                    // from holdVec, so each group number yields one element.
                    String tmpStr1 = (String) holdVec.get(j);
                    if (tmpStr.substring(tmpStr.indexOf("GroupID")+7,
                                         tmpStr.lastIndexOf("GroupID")).
                        compareToIgnoreCase(tmpStr1.substring(tmpStr1.
                                            indexOf("GroupID")+7,
                        tmpStr1.lastIndexOf("GroupID"))) == 0) {
                        holdVec.remove(j);
                        j--;
                        Element init1 = dom.createElement("Initiator");

                        init1.setAttribute("id",
                                           tmpStr1.substring(tmpStr1.indexOf(
                            "WWPN")+4,
                            tmpStr1.lastIndexOf("WWPN")));
                        init1.setAttribute("type", "FC");
                        initGrp.appendChild(init1);
                        printToFile();
                    }
                }
            }

            Element rplLunList = dom.createElement("ReplicaLunList");

            rootEle.appendChild(rplLunList);
            printToFile();
            //for each volume output the assigned LUN # per initiator group
            for (int i=0; i<tmpVec.size(); i++) {
                String tmpStr1 = (String) tmpVec.get(i);
                Element rplLun = dom.createElement("ReplicaLun");
                // The key is the seven characters after the first '-' plus the text after the last
                // '-', upper-cased: ABC.1234-5678901-00A1 gives 567890100A1.
                String truncStr = tmpStr1.substring(tmpStr1.indexOf("tgtVol")+
                                                    6, tmpStr1.lastIndexOf("tgtVol"));
                truncStr = truncStr.substring(truncStr.indexOf('-') + 1,
                                              truncStr.indexOf('-') + 1 +
                                              7).concat(truncStr.substring(
                    truncStr.lastIndexOf(
                    '-') + 1));
                rplLun.setAttribute("key", truncStr.toUpperCase());
                rplLunList.appendChild(rplLun);
                printToFile();
                Element numEle = dom.createElement("Number");
                numEle.setAttribute("initiatorGroupId",
                                    tmpStr1.substring(tmpStr1.indexOf(
                    "GroupID") + 7, tmpStr1.lastIndexOf("GroupID")));
                String lunNum = tmpStr1.substring(tmpStr1.indexOf("lunNum")+
                                                  6, tmpStr1.lastIndexOf("lunNum"));
                Text numTxt = dom.createTextNode(lunNum);
                numEle.appendChild(numTxt);
                rplLun.appendChild(numEle);
                printToFile();
                //add the LUN numbers of the same volume in the other
                //initiator groups
                for (int j=i+1; j<tmpVec.size(); j++) {
                    // Later entries for the same volume in another group add a Number to this
                    // ReplicaLun and are removed. Appending rplLun again only moves the node
                    // already in rplLunList to the end, as appendChild does for a node already in
                    // the tree.
                    String tmpStr2 = (String) tmpVec.get(j);

                    if ((tmpStr1.substring(tmpStr1.indexOf("GroupID")+7,
                                           tmpStr1.lastIndexOf("GroupID")).
                         compareToIgnoreCase(tmpStr2.substring(tmpStr2.
                indexOf("GroupID") +
                7, tmpStr2.lastIndexOf("GroupID"))) != 0) &&
                        (tmpStr1.substring(tmpStr1.indexOf("tgtVol")+6,
                                           tmpStr1.lastIndexOf("tgtVol")).
                         compareToIgnoreCase(tmpStr2.substring(tmpStr2.
                indexOf("tgtVol") +
                6, tmpStr2.lastIndexOf("tgtVol"))) == 0)) {
                        rplLunList.appendChild(rplLun);
                        printToFile();
                        numEle = dom.createElement("Number");
                        numEle.setAttribute("initiatorGroupId",
                                            tmpStr2.substring(tmpStr2.indexOf(
                            "GroupID")+7,tmpStr2.lastIndexOf("GroupID")));
                        lunNum = tmpStr2.substring(tmpStr2.indexOf("lunNum")+6,
                                                   tmpStr2.lastIndexOf("lunNum"));
                        numTxt = dom.createTextNode(lunNum);
                        numEle.appendChild(numTxt);
                        rplLun.appendChild(numEle);
                        printToFile();
                        tmpVec.remove(j);
                        j--;
                    }
                }
            }
        }
        catch (CIMException ce) {
            ce.printStackTrace();
            // Only CIM_ERR_FAILED and CIM_ERR_NOT_FOUND close the client; every CIM error maps to
            // 204.
            if ((ce.getID().indexOf("CIM_ERR_FAILED") != -1) ||
                ((ce.getID().indexOf("CIM_ERR_NOT_FOUND") != -1))) {
                log.printDebug("The CIMOM may not be functioning correctly.",
                               "Error");
                niSvcs.disconnect();
                myClient.close();
            }
            retVal = 204;
            log.printDebug("failover::doFailover(): ".concat(ce.getID()),
                           "Error");
            niSvcs.disconnect();
        }
        catch (Exception e) {
            // Every other exception gives 203; the ReturnCode is still written below.
            e.printStackTrace();
            log.printDebug("failover::doFailover(): ", "Error");
            niSvcs.disconnect();
            myClient.close();
            retVal = 203;
            log.printDebug("failover::doFailover(): ".concat(Integer.toString
                           (retVal)),"Error");
        }

        //finish off building the xml for the output file
        if (rootEle == null) {
            // rootEle is null when an exception came before the normal Response element was
            // created, so one is made here to hold the ReturnCode.
            rootEle = dom.createElement("Response");
            dom.appendChild(rootEle);
        }
        Element retCode = dom.createElement("ReturnCode");
        Text retTxt = dom.createTextNode(Integer.toString(retVal));

        retCode.appendChild(retTxt);
        rootEle.appendChild(retCode);
        printToFile();
        if ((logLevel.compareToIgnoreCase("trivia") == 0) ||
            (logLevel.compareToIgnoreCase("verbose") == 0)) {
            log.printDebug("End failover::doFailover()", logLevel);
        }
    }


    /**
     * Builds the object path of the storage configuration service for arrayID, with a namespace
     * and four string keys, and stores it in copStorageConfigService; no CIM request is made.
     */
    private void getDSSCS(String arrID) {
        if ((logLevel.compareToIgnoreCase("trivia") == 0) ||
            (logLevel.compareToIgnoreCase("verbose") == 0)) {
            log.printDebug("Begin testFailover::getDSSCS()", logLevel);
        }

        // The Name key is this text followed by arrayID.
        String ServiceName = "StorageConfigurationService for ";
        ServiceName = ServiceName.concat(arrayID);

        try {
            copStorageConfigService = new CIMObjectPath(
                "IBMTSDS_StorageConfigurationService");
            copStorageConfigService.setNameSpace(DEFAULT_NAMESPACE);
            copStorageConfigService.addKey("CreationClassName",
                                           new CIMValue(
                "IBMTSDS_StorageConfigurationService",
                new
                CIMDataType(CIMDataType.STRING)));
            copStorageConfigService.addKey("Name",
                                           new CIMValue(ServiceName,
                new CIMDataType(CIMDataType.STRING)));
            copStorageConfigService.addKey("SystemCreationClassName",
                                           new CIMValue("IBMTSDS_StorageSystem",
                new CIMDataType(CIMDataType.STRING)));
            copStorageConfigService.addKey("SystemName",
                                           new CIMValue(arrayID,
                new CIMDataType(CIMDataType.STRING)));
        }
        catch (CIMException e) {
            if (e.getID().indexOf("CIM_ERR_ACCESS_DENIED") != -1) {
                log.printDebug("The CIMOM password or username is incorrect.",
                               "Error");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if ((logLevel.compareToIgnoreCase("trivia") == 0) ||
            (logLevel.compareToIgnoreCase("verbose") == 0)) {
            log.printDebug("End testFailover:getDSSCS()", logLevel);
        }
    }


    /**
     * Serializes the whole DOM to outFile as indented ISO-8859-1 XML, replacing any earlier
     * content, so repeated calls leave only the latest state. An IOException is logged and the run
     * goes on.
     */
    private void printToFile() {
        try {
            OutputFormat format = new OutputFormat(dom);
            format.setEncoding("ISO-8859-1");
            format.setIndenting(true);

            //specify output file
            FileOutputStream fos = new FileOutputStream(new File(outFile));
            XMLSerializer serializer = new XMLSerializer(fos, format);
            serializer.serialize(dom);
            fos.close();
        }
        catch (IOException ie) {
            ie.printStackTrace();
            log.printDebug("failover::printToFile()", "Error");
        }
    }


    /**
     * Writes a Response holding only a ReturnCode and, when exitStatus is true, ends the process
     * with retVal as its status. It appends a new root element, so dom must not have one yet.
     */
    private void printRetCodeExit(int retVal, boolean exitStatus) {
       Element rootEle = dom.createElement("Response");
       dom.appendChild(rootEle);
       Element retCode = dom.createElement("ReturnCode");
       Text retTxt = dom.createTextNode(Integer.toString(retVal));
       retCode.appendChild(retTxt);
       rootEle.appendChild(retCode);
       printToFile();
       if (exitStatus) {
          System.exit(retVal);

       }
    }
    
    /**
     * Brings the persistent, change-recording FlashCopy relationships (GMFCs) on the local array
     * to one consistent point after a Global Mirror failover. It then fast-reverse-restores them
     * and re-establishes each one in its original direction. volVec holds "srcVol<E-V>srcVol"
     * entries for the failed-over volumes. Returns 0 on success, -1 for a state it leaves alone or
     * an error, or the code of a failed FlashCopy call. Each later withdraw or restore overwrites
     * the code of an earlier one.
     */
    public int validateGMFC(NIFlashCopyService fcSvc, Vector volVec) {
        if ((logLevel.compareToIgnoreCase("trivia") == 0) ||
            (logLevel.compareToIgnoreCase("verbose") == 0)) {
            log.printDebug("Begin failover::validateGMFC()", logLevel);
        }
        // The lock file sits in the working directory, so runs started in the same directory wait
        // for each other here; the wait polls once a second while the file exists.
        File validateGMFCLockFile = new File("vldteFOGMFCLock.d");
        while (validateGMFCLockFile.exists()) {
            try {
                log.printDebug("Waiting to acquire lock to validate GMFCs", "Info");
                Thread.currentThread().sleep(1000);
            } catch (InterruptedException e) {
            }
        }
        if (!validateGMFCLockFile.exists()) {
            try {
                boolean  gmfcLockStat = true;
                // createNewFile checks and creates in one atomic step and returns false if the
                // file exists. When two runs leave the wait together, only one gets true; the
                // other sleeps and tries again.
                do {
                    gmfcLockStat = validateGMFCLockFile.createNewFile();
                    if (gmfcLockStat) {
                        log.printDebug("Validate GMFC lock file created successfully", "Info");
                    }  else {
                        log.printDebug("Validate GMFC lock file exists", "Info");
                        Thread.currentThread().sleep(1000);
                    }
                } while (!gmfcLockStat); 
            }
            catch (IOException | InterruptedException e) {
            }
        }
        //check that there are no threads that are accessing the FC object
        while (inUse && !objUse) {
            // doFailover sets objUse and inUse to true before calling, so on that path this
            // condition is false and the loop does not wait.
            try {
                Thread.currentThread().sleep(3000);
            }
            catch (InterruptedException e) {}
        }
        int retVal = 0;
        
        //loop through the FC relationships and, if multiple relationships exist
        //on the same source volume, keep one. The source, tgt, seq# and revert
        //setting are then added to the vector
        
        try{
            NIVolumeID startFC = new NIVolumeID(arrayESSID, "0000");
            NIVolumeID endFC = new NIVolumeID(arrayESSID, "ffff");
            Vector fcVec = new Vector();
            // The null check reads the niFCSvc field while the query goes through fcSvc;
            // doFailover passes the field itself, so both name the same service there. Without a
            // service, fcVec stays empty and retVal starts at -1.
            if (niFCSvc != null) {
               NICopyServicesQueryResult fcRes = fcSvc.queryRelationship(startFC, endFC);
               fcVec = fcRes.getRelationshipList();
            } else {
              log.printDebug("Unable to query FC rels. on target DS","Error");
              retVal = -1;
            }
            int count1;
            // For each source, a later relationship is removed only when both it and the earlier
            // one are persistent and record changes, so one such GMFC per source remains.
            for (count1=0; (fcVec.size() > 0) && (count1<fcVec.size()); count1++) {
                String tmpStr1 = ((NIRelationship) fcVec.get(count1)).getResourcePair().
                        getSource().toString();
                NIRelationship fcRel1 = (NIRelationship) fcVec.get(count1);
                NIFlashCopyAttribute fcAttr1 = (NIFlashCopyAttribute) fcRel1.getAttributes();
                for (int i=count1+1; i<fcVec.size(); i++) {
                    String tmpStr2 = ((NIRelationship) fcVec.get(i)).getResourcePair().
                            getSource().toString();
                    NIRelationship fcRel2 = (NIRelationship) fcVec.get(i);
                    NIFlashCopyAttribute fcAttr2 = (NIFlashCopyAttribute) fcRel2.getAttributes();
                    if ((tmpStr1.compareToIgnoreCase(tmpStr2) == 0)
                            && fcAttr1.isPersistent() && fcAttr2.isPersistent()
                            && fcAttr1.isChangeRecordingEnabled() && fcAttr2.isChangeRecordingEnabled())
                    {
                        fcVec.remove(i);
                        i--;
                    }
                }
            }
            
            Vector fcAttrVec = new Vector();
            Vector allGMFCVec = new Vector();
            for (int i=0; i<fcVec.size(); i++) {
                NIRelationship fcRel = (NIRelationship) fcVec.get(i);
                NIFlashCopyAttribute fcAttr = (NIFlashCopyAttribute)
                                                    fcRel.getAttributes();
                //only GMFCs are processed
                if (fcAttr.isPersistent() && fcAttr.isChangeRecordingEnabled()) {
                   //found a persistent FC; now match up source to dest and a volume
                   // that is in the failover volume list
                   String sourceVolume = fcRel.getResourcePair().getSource().toString();
                   String targetVolume = fcRel.getResourcePair().getTarget().toString();
                   String tmpStr2 = "srcVol".concat(sourceVolume).concat("srcVol");
                   tmpStr2 = tmpStr2.concat("tgtVol").concat(targetVolume).concat("tgtVol");
                   tmpStr2 = tmpStr2.concat("seqNum").concat(Long.toString(fcAttr.getFLCSequenceNumber())).concat("seqNum");
                   tmpStr2 = tmpStr2.concat("revert").concat(Boolean.toString(fcAttr.isRevertible())).concat("revert");
                   // Every GMFC left in fcVec goes into allGMFCVec as
                   // srcVol<src>srcVoltgtVol<tgt>tgtVolseqNum<n>seqNumrevert<true|false>revert.
                   // The revert, commit, FRR and restore steps below all work on that list rather
                   // than on volVec; fcAttrVec only collects the GMFCs whose source is in volVec.
                   allGMFCVec.add(tmpStr2);
                   for (int j=0; j<volVec.size(); j++) {
                      boolean foundRel = false;
                      String tmpStr = (String) volVec.get(j);
                      tmpStr = tmpStr.substring(tmpStr.indexOf("srcVol")+6,
                                                tmpStr.lastIndexOf("srcVol"));
                     //check to see that there is not already a valid relationship for this volume
                     for (int k=0; k<fcAttrVec.size(); k++) {
                         String fcCheckStr = (String) fcAttrVec.get(k);
                         if (sourceVolume.compareToIgnoreCase(fcCheckStr.
                                                substring(fcCheckStr.indexOf("srcVol")+6,fcCheckStr.lastIndexOf("srcVol"))) == 0) {
                             foundRel = true;
                             break;
                         }
                     }
                     if (!foundRel) {
                        //check that the volume exists in the failover list
                        boolean foundVol = false;
                        String tmpStr1 = "srcVol".concat(sourceVolume).concat("srcVol");
                        tmpStr1 = tmpStr1.concat("tgtVol").concat(targetVolume).concat("tgtVol");
                        tmpStr1 = tmpStr1.concat("seqNum").concat(Long.toString(fcAttr.getFLCSequenceNumber())).concat("seqNum");
                        tmpStr1 = tmpStr1.concat("revert").concat(Boolean.toString(fcAttr.isRevertible())).concat("revert");
                        for (int l=0; l<volVec.size(); l++) {
                            foundVol = false;
                            String volStr = (String) volVec.get(l);
                            String tmpFullStr = tmpStr1.substring(tmpStr1.indexOf("srcVol")+6,
                                                              tmpStr1.lastIndexOf("srcVol"));
                            // The source ID ABC.1234-5678901/00A1 becomes ABC.1234-5678901-00A1,
                            // the form doFailover put between the srcVol tags.
                            tmpFullStr = tmpFullStr.substring(0, tmpFullStr.lastIndexOf('/')).
                                         concat("-").
                                         concat(tmpFullStr.substring(tmpFullStr.lastIndexOf('/')+1));
                            if (tmpFullStr.compareToIgnoreCase(volStr.
                                substring(volStr.indexOf("srcVol")+6, volStr.lastIndexOf("srcVol"))) == 0) {
                                foundVol = true;
                                break;
                            }
                       }
                       if (foundVol) {
                           fcAttrVec.add(tmpStr1);
                           fcVec.remove(i);
                           i--;
	              }
                     }
                   }
                }
            }
            
            for (int i=0; i<allGMFCVec.size(); i++) {
                log.printDebug((String) allGMFCVec.get(i),"Info");
            }
       
            //check the revert setting and then the seq numbers of each gm fc
            boolean allSeqEqual = true;
            boolean allTrueSeqEqual = true;
            boolean allFalseSeqEqual = true;
            int trueRevertCnt = 0;
            int falseRevertCnt = 0;
            // trueRevertCnt counts revertible GMFCs, and allSeqEqual turns false once any two
            // sequence numbers differ; numbers are compared as text. Case#1: none revertible,
            // equal numbers, nothing to do. Case#3: all revertible, equal numbers, all reverted.
            // Case#4: some revertible, equal numbers, those committed. Case#2: some revertible,
            // unequal numbers, those reverted when each subset agrees within itself.
            for (int i=0; i<allGMFCVec.size(); i++) {
                String tmpStr = (String) allGMFCVec.get(i);
                String initSeq = tmpStr.substring(tmpStr.indexOf("seqNum")+6,
                                                  tmpStr.lastIndexOf("seqNum"));
                String initRevert = tmpStr.substring(tmpStr.indexOf("revert")+6,
                                                     tmpStr.lastIndexOf("revert"));
                if (initRevert.compareToIgnoreCase("true") == 0) {
                    trueRevertCnt++;
                }
                if (initRevert.compareToIgnoreCase("false") == 0) {
                    falseRevertCnt++;
                }
                for (int j=i+1; j<allGMFCVec.size(); j++) {
                    String tmpStr1 = (String) allGMFCVec.get(j);
                    if (initSeq.compareToIgnoreCase(tmpStr1.substring(tmpStr1.indexOf("seqNum")+6,
                                                  tmpStr1.lastIndexOf("seqNum"))) != 0) {
                        allSeqEqual = false;
                        break;
                    }
                }
            }
            log.printDebug("Revertible Count: ".concat(Integer.toString(trueRevertCnt)),
                           "Info");
            log.printDebug("All SeqNum Equal: ".concat(Boolean.toString(allSeqEqual)),
                           "Info");
            // An empty allGMFCVec meets both this condition and the next. The Case#3 loop then
            // does nothing, and the method returns 0 unless an exception occurs.
            if (trueRevertCnt == 0 && allSeqEqual) {
                log.printDebug("Case#1: No action needed to validate GMFC", "Info");
            } 
            if (trueRevertCnt == allGMFCVec.size() && allSeqEqual) {
                log.printDebug("Case#3: RevertFlash() on all revertible FCs", "Info");
                //all GMFCs are revertible and sequence # are equal
                if (arrayESSID == null) {
                   log.printDebug("Local DS ID Object is null", "Error");
                   retVal = -1;
                }
                for (int i=0; i<allGMFCVec.size(); i++) {
                    String tmpStr = (String) allGMFCVec.get(i);
                    if ((tmpStr.substring(tmpStr.indexOf("revert")+6,
                        tmpStr.lastIndexOf("revert"))).compareToIgnoreCase("true") == 0) {
                        String srcID = tmpStr.substring(tmpStr.indexOf("srcVol")+6,
                                                         tmpStr.lastIndexOf("srcVol"));
                        String tgtID = tmpStr.substring(tmpStr.indexOf("tgtVol")+6,
                                                         tmpStr.lastIndexOf("tgtVol"));
                        // Both volumes are rebuilt on arrayESSID and the array part before '/' is
                        // dropped, so every pair handled here is taken to lie on the local array.
                        NIResourceID srcResID = new NIVolumeID(arrayESSID,
                                            srcID.substring(srcID.indexOf('/')+1));
                        NIResourceID tgtResID = new NIVolumeID(arrayESSID,
                                            tgtID.substring(tgtID.indexOf('/')+1));
                        NIResourceIDPair resIDPair = new NIResourceIDPair(srcResID, tgtResID);
                        NIFlashCopyWithdrawRevert withdrawOption = NIFlashCopyWithdrawRevert.Option;
                        long seqNum = 0;
                        Long seqLong = Long.getLong(tmpStr.substring(tmpStr.indexOf("seqNum")+6,
                                                 tmpStr.lastIndexOf("seqNum")),seqNum);
                        NICopyResult[] revertRes = 
                                   niFCSvc.withdraw(new NIResourceIDPair[]{resIDPair},
                                   new NIFlashCopyWithdraw[]{withdrawOption});
                        if (revertRes[0].isSuccessful()) {
                            log.printDebug("RevertFlash returned ".concat(Integer.
                                           toString(revertRes[0].getCode())), "Info");
                            // A successful withdraw flips the stored flag to false, which the
                            // final check reads; a failed one leaves it true.
                            allGMFCVec.set(i, tmpStr.replace("reverttruerevert", "revertfalserevert"));
                            retVal = 0;
                        } else {
                            log.printDebug("RevertFlash returned ".concat(Integer.
                                                 toString(revertRes[0].getCode())), "Error");
                            log.printDebug(revertRes[0].toString(),"Error");
                            log.printDebug("RevertFlash failed for ".concat(srcID).concat(":")
                                               .concat(tgtID),"Error");
                            fcAttrVec.remove(tmpStr);
                            retVal = revertRes[0].getCode();
                        }
                    }
                }
            }
            
            if (((trueRevertCnt < allGMFCVec.size()) && (trueRevertCnt > 0)) && (allSeqEqual)) {
                // Case#4 uses the same pair and call as Case#3, but with the commit withdraw
                // option.
                log.printDebug("Case#4: CommitFlash() on all revertible FCs", "Info");
                //here small subset of GMFCs are revertible and the sequence numbers are equal
                if (arrayESSID == null) {
                   log.printDebug("Local DS ID Object is null", "Error");
                   retVal = -1;
                }
                for (int i=0; i<allGMFCVec.size(); i++) {
                    String tmpStr = (String) allGMFCVec.get(i);
                    if ((tmpStr.substring(tmpStr.indexOf("revert")+6,
                        tmpStr.lastIndexOf("revert"))).compareToIgnoreCase("true") == 0) {
                        String srcID = tmpStr.substring(tmpStr.indexOf("srcVol")+6,
                                                         tmpStr.lastIndexOf("srcVol"));
                        String tgtID = tmpStr.substring(tmpStr.indexOf("tgtVol")+6,
                                                         tmpStr.lastIndexOf("tgtVol"));
                        NIResourceID srcResID = new NIVolumeID(arrayESSID,
                                            srcID.substring(srcID.indexOf('/')+1));
                        NIResourceID tgtResID = new NIVolumeID(arrayESSID,
                                            tgtID.substring(tgtID.indexOf('/')+1));
                        NIResourceIDPair resIDPair = new NIResourceIDPair(srcResID, tgtResID);
                        NIFlashCopyWithdrawCommit commitOption = NIFlashCopyWithdrawCommit.Option;
                        long seqNum = 0;
                        Long seqLong = Long.getLong(tmpStr.substring(tmpStr.indexOf("seqNum")+6,
                                                 tmpStr.lastIndexOf("seqNum")),seqNum);
                        NICopyResult[] commitRes = 
                                   niFCSvc.withdraw(new NIResourceIDPair[]{resIDPair},
                                   new NIFlashCopyWithdraw[]{commitOption});
                        if (commitRes[0].isSuccessful()) {
                            log.printDebug("CommitFlash returned ".concat(Integer.
                                           toString(commitRes[0].getCode())), "Info");
                            allGMFCVec.set(i, tmpStr.replace("reverttruerevert", "revertfalserevert"));
                            retVal = 0;
                        } else {
                            log.printDebug("CommitFlash returned ".concat(Integer.
                                                 toString(commitRes[0].getCode())), "Error");
                            log.printDebug(commitRes[0].toString(),"Error");
                            log.printDebug("CommitFlash failed for ".concat(srcID).concat(":")
                                               .concat(tgtID),"Error");
                            fcAttrVec.remove(tmpStr);
                            retVal = commitRes[0].getCode();
                        }
                    }
                }
            }
            
            //GM NOT in valid state
            if (((trueRevertCnt < allGMFCVec.size()) && (trueRevertCnt > 0)) && (!allSeqEqual)) {
                // Both counters are reset, and allTrueSeqEqual and allFalseSeqEqual come from
                // comparing every pair of entries with the same flag. Example: (5, true), (5,
                // true), (4, false) leaves both true, so the two revertible GMFCs are reverted.
                // The final check then finds no revertible entry but unequal numbers, and still
                // gives 0 through its last branch.
                trueRevertCnt = 0;
                falseRevertCnt = 0;
                //check whether the revertible and the non revertible subsets each have equal seq#
                for (int i=0; i<allGMFCVec.size(); i++) {
                   String tmpStr = (String) allGMFCVec.get(i);
                   String seq = tmpStr.substring(tmpStr.indexOf("seqNum")+6,
                                                 tmpStr.lastIndexOf("seqNum"));
                   String revert = tmpStr.substring(tmpStr.indexOf("revert")+6,
                                                     tmpStr.lastIndexOf("revert"));
                   for (int j=i+1; j<allGMFCVec.size(); j++) {
                      String tmpStr1 = (String) allGMFCVec.get(j);
                      String seq1 = tmpStr1.substring(tmpStr1.indexOf("seqNum")+6,
                                                      tmpStr1.lastIndexOf("seqNum"));
                      String revert1 = tmpStr1.substring(tmpStr1.indexOf("revert")+6,
                                                         tmpStr1.lastIndexOf("revert"));
                      if (revert.compareToIgnoreCase(revert1) == 0 && revert1.compareToIgnoreCase("true") == 0
                          && seq.compareToIgnoreCase(seq1) == 0) {
                          trueRevertCnt++;
                      } 
                      else if (revert.compareToIgnoreCase(revert1) == 0 && revert1.compareToIgnoreCase("true") == 0
                          && seq.compareToIgnoreCase(seq1) != 0) {
                          allTrueSeqEqual = false;
                      }
                      if (revert.compareToIgnoreCase(revert1) == 0 && revert1.compareToIgnoreCase("false") == 0
                          && seq.compareToIgnoreCase(seq1) == 0) {
                          falseRevertCnt++;
                      } 
                      else if (revert.compareToIgnoreCase(revert1) == 0 && revert1.compareToIgnoreCase("false") == 0
                          && seq.compareToIgnoreCase(seq1) != 0) {
                          allFalseSeqEqual = false;
                      }
                   }
                }
                if (allTrueSeqEqual && allFalseSeqEqual) {
                    log.printDebug("Case#2: RevertFlash() on all revertible FCs", "Info");
                    if (arrayESSID == null) {
                       log.printDebug("Local DS ID Object is null", "Error");
                       retVal = -1;
                    }
                    for (int i=0; i<allGMFCVec.size(); i++) {
                        String tmpStr = (String) allGMFCVec.get(i);
                        if ((tmpStr.substring(tmpStr.indexOf("revert")+6,
                            tmpStr.lastIndexOf("revert"))).compareToIgnoreCase("true") == 0) {
                            String srcID = tmpStr.substring(tmpStr.indexOf("srcVol")+6,
                                                             tmpStr.lastIndexOf("srcVol"));
                            String tgtID = tmpStr.substring(tmpStr.indexOf("tgtVol")+6,
                                                             tmpStr.lastIndexOf("tgtVol"));
                            NIResourceID srcResID = new NIVolumeID(arrayESSID,
                                                    srcID.substring(srcID.indexOf('/')+1));
                            NIResourceID tgtResID = new NIVolumeID(arrayESSID,
                                                    tgtID.substring(tgtID.indexOf('/')+1));
                            NIResourceIDPair resIDPair = new NIResourceIDPair(srcResID, tgtResID);
                            NIFlashCopyWithdrawRevert withdrawOption = NIFlashCopyWithdrawRevert.Option;
                            long seqNum = 0;
                            Long seqLong = Long.getLong(tmpStr.substring(tmpStr.indexOf("seqNum")+6,
                                                     tmpStr.lastIndexOf("seqNum")),seqNum);
                            NICopyResult[] revertRes = 
                                       niFCSvc.withdraw(new NIResourceIDPair[]{resIDPair},
                                       new NIFlashCopyWithdraw[]{withdrawOption});
                            if (revertRes[0].isSuccessful()) {
                                log.printDebug("RevertFlash returned ".concat(Integer.
                                               toString(revertRes[0].getCode())), "Info");
                                allGMFCVec.set(i, tmpStr.replace("reverttruerevert", "revertfalserevert"));
                                retVal = 0;
                            } else {
                                log.printDebug("RevertFlash returned ".concat(Integer.
                                                     toString(revertRes[0].getCode())), "Error");
                                log.printDebug(revertRes[0].toString(),"Error");
                                log.printDebug("RevertFlash failed for ".concat(srcID).concat(":")
                                                   .concat(tgtID),"Error");
                                fcAttrVec.remove(tmpStr);
                                retVal = revertRes[0].getCode();
                            }
                        }
                    }
                }
             }
             //check here for any remaining revertible FCs and seq numb
             trueRevertCnt = 0;
             allSeqEqual = true;
             // The final check reads the flags and sequence numbers stored in allGMFCVec, where a
             // successful revert or commit above has cleared the flag. The first revertible entry
             // stops the scan, and that makes retVal -1 below.
             for (int i=0; i<allGMFCVec.size(); i++) {
                String tmpStr = (String) allGMFCVec.get(i);
                String seqNum = tmpStr.substring(tmpStr.indexOf("seqNum")+6,
                                                 tmpStr.lastIndexOf("seqNum"));
                String revertStat = tmpStr.substring(tmpStr.indexOf("revert")+6,
                                                 tmpStr.lastIndexOf("revert"));
                if (revertStat.compareToIgnoreCase("true") == 0) {
                    trueRevertCnt++;
                    break;
                }
                for (int j=i+1; j<allGMFCVec.size(); j++) {
                    String tmpStr1 = (String) allGMFCVec.get(j);
                    String seqNum1 = tmpStr1.substring(tmpStr1.indexOf("seqNum")+6,
                                                       tmpStr1.lastIndexOf("seqNum"));
                    String revertStat1 = tmpStr1.substring(tmpStr1.indexOf("revert")+6,
                                                     tmpStr1.lastIndexOf("revert"));
                    if (seqNum.compareToIgnoreCase(seqNum1) != 0) {
                        allSeqEqual = false;
                        break;
                    }
                }
             }
             
             //case#1 should fall through to this stage, be provided a return value of 0
             //and processed accordingly
             if ((trueRevertCnt == 0) && allSeqEqual)  {
                 // Every path through this check assigns retVal, so a revert or commit code from
                 // above does not carry past it; a revert that failed shows up as a flag still
                 // true and gives -1.
                 log.printDebug("All GMFCs are in valid state ","Info");
                 retVal = 0;
             } else {
                 if (trueRevertCnt > 0) {
                     log.printDebug("Some of GMFCs are still revertible, please check using DSCLI","Error");
                     retVal = -1;
                 }
                 if (!allSeqEqual) {
                     log.printDebug("Not all GMFCs have the same sequence number, please check using DSCLI","Error");
                     retVal = -1;
                 }
                 if ((trueRevertCnt == 0) && !allSeqEqual) {
                     log.printDebug("All sequence numbers are not equal, check the log file to confirm if the non-identical" + 
                                    " seq# if from a previous CG formation","Info");
                     retVal = 0;
                 }
             }
             
             // Fast reverse restore runs only when the check passed, establishing each stored pair
             // with the fast-reverse-restore and allow-PPRC-primary options.
             if (retVal == 0) {
                 //if 0 is the ret val then take the GM out of revert ability by using FRR
                 for (int i=0; i<allGMFCVec.size(); i++) {
                     String tmpStr = (String) allGMFCVec.get(i);
                     String srcID = tmpStr.substring(tmpStr.indexOf("srcVol")+6,
                                                      tmpStr.lastIndexOf("srcVol"));
                     String tgtID = tmpStr.substring(tmpStr.indexOf("tgtVol")+6,
                                                      tmpStr.lastIndexOf("tgtVol"));
                     NIResourceID srcResID = new NIVolumeID(arrayESSID,
                                                 srcID.substring(srcID.indexOf('/')+1));
                     NIResourceID tgtResID = new NIVolumeID(arrayESSID,
                                                 tgtID.substring(tgtID.indexOf('/')+1));
                     NIResourceIDPair resIDPair = new NIResourceIDPair(srcResID, tgtResID);
                     NIFlashCopyEstablishFastReverseRestore frrOption =
                               NIFlashCopyEstablishFastReverseRestore.Option;
                     NIFlashCopyEstablishAllowPPRCPrimary pprcOption =
                               NIFlashCopyEstablishAllowPPRCPrimary.Option;
                     long seqNum = 0;
                     Long seqLong = Long.getLong(tmpStr.substring(tmpStr.indexOf("seqNum")+6,
                                                 tmpStr.lastIndexOf("seqNum")),seqNum);
                     NICopyResult[] frrRes = 
                             niFCSvc.establish(new NIResourceIDPair[]{resIDPair},
                                 new NIFlashCopyEstablish[]{frrOption, pprcOption});
                     if (frrRes[0].isSuccessful()) {
                         log.printDebug("FRR returned ".concat(Integer.
                                        toString(frrRes[0].getCode())), "Info");
                         retVal = 0;
                     } else {
                         log.printDebug("FRR returned ".concat(Integer.
                                              toString(frrRes[0].getCode())), "Error");
                         log.printDebug(frrRes[0].toString(),"Error");
                         log.printDebug("FRR failed for ".concat(srcID).concat(":").concat(tgtID),"Error");
                         // A pair whose FRR failed leaves allGMFCVec, so the polling and restore
                         // below skip it; i-- revisits the slot the next entry moved into.
                         allGMFCVec.remove(i);
                         i--;
                         retVal = frrRes[0].getCode();
                     }
                 }
             } 

             // volIDArr holds each GMFC's stored target and tgtVolIDArr its stored source, both on
             // arrayESSID; they are built whether or not FRR ran.
             NIVolumeID[] volIDArr = new NIVolumeID[allGMFCVec.size()];
             NIVolumeID[] tgtVolIDArr = new NIVolumeID[allGMFCVec.size()];
             boolean isFlashInit;
             for (int i=0; i<allGMFCVec.size(); i++) {
                 String tmpStr = (String) allGMFCVec.get(i);
                 String srcID = tmpStr.substring(tmpStr.indexOf("tgtVol")+6,tmpStr.lastIndexOf("tgtVol"));
                 String tgtID = tmpStr.substring(tmpStr.indexOf("srcVol")+6,tmpStr.lastIndexOf("srcVol"));
                 volIDArr[i] = new NIVolumeID(arrayESSID, srcID.substring(srcID.indexOf('/')+1));
                 tgtVolIDArr[i] = new NIVolumeID(arrayESSID, tgtID.substring(tgtID.indexOf('/')+1));
             }
             // query each FRR source and repeat while any one queried is
             // still flash init; then restore the original GM FCs
             do {
                 // Each pass queries every stored target and sleeps five seconds after each one
                 // that has any relationship, flash-init or not, so four such volumes cost 20
                 // seconds a pass. Only the first relationship returned is checked. The first pass
                 // that finds none in flash-init runs the restore and leaves through break.
                 isFlashInit = false;
                 for (int i=0; i<volIDArr.length; i++) { 
                     NICopyServicesQueryResult niRes = niFCSvc.queryRelationship(volIDArr[i]);
                     Vector fcObjVec = niRes.getRelationshipList(); 
                     if (fcObjVec.size() > 0) {
                         NIRelationship niFCRel = (NIRelationship) fcObjVec.get(0);
                         niFCAttr = (NIFlashCopyAttribute) niFCRel.getAttributes();
                         if (niFCAttr.isFlashInitRelation()) {
                             isFlashInit = true;
                             log.printDebug("Waiting FRR to complete", logLevel);
                         }
                         Thread.currentThread().sleep(5000);
                     }
                 }
                 if (!isFlashInit) {
                     log.printDebug("FRR complete", "Info");
                     //go through the flashcopy array
                     // and update the tgt side with inhibit target writes
                     for (int i=0; i<tgtVolIDArr.length; i++) {
                         // The restore pair runs from the stored source to the stored target, the
                         // GMFC's original direction, with the inhibit target writes, no
                         // background copy, persistent and record changes options.
                         NIResourceID srcResID = tgtVolIDArr[i];
                         NIResourceID tgtResID = volIDArr[i];
                         NIResourceIDPair resIDPair = new NIResourceIDPair(srcResID, tgtResID);
                         NIFlashCopyEstablishInhibitTargetWrites tgtInhibit =
                                  NIFlashCopyEstablishInhibitTargetWrites.Option;
                         NIFlashCopyEstablishNoBackgroundCopy noCopy = 
                                  NIFlashCopyEstablishNoBackgroundCopy.Option;
                         NIFlashCopyEstablishPersistent prstntOption =
                                  NIFlashCopyEstablishPersistent.Option;
                         NIFlashCopyEstablishRecordChanges record = 
                                  NIFlashCopyEstablishRecordChanges.Option;
                         NICopyResult[] backFCRes = 
                                 niFCSvc.establish(new NIResourceIDPair[]{resIDPair},
                                     new NIFlashCopyEstablish[]{tgtInhibit, noCopy, prstntOption, record});
                         // A successful pair leaves an earlier failure, such as a skipped fast
                         // reverse restore, in place.
                         if (backFCRes[0].isSuccessful()) {
                              log.printDebug("Restore GM FC to original state returned ".
                                             concat(Integer.toString(backFCRes[0].getCode())), "Info");
                         } else {
                              log.printDebug("Restore GM FC to original state returned ".
                                             concat(Integer.toString(backFCRes[0].getCode())), "Error");
                              log.printDebug(backFCRes[0].toString(),"Error");
                              log.printDebug("Restore GM FC to original state for ".
                                             concat(String.valueOf(tgtVolIDArr[i].getVolNumber())).
                                             concat(" failed"), "Error");
                              retVal = -1;
                         }
                     }
                     break;
                }
            } while (isFlashInit);
        }
        catch (InterruptedException ie) {
            // This handler and the next delete the lock file early, disconnect niSvcs, close
            // myClient and return -1; the lock check after the handlers then finds no file.
            log.printDebug("NIServer Exception ".concat(String.valueOf(ie.getMessage())), "Error");
            log.printDebug(ie.getLocalizedMessage(), "Error");
            ie.printStackTrace();
            if (validateGMFCLockFile.exists()) {
                boolean delStat = validateGMFCLockFile.delete();
                if (delStat) {
                    log.printDebug("Validate GMFC lock file deleted successfully", "Info");
                } else {
                    log.printDebug("Validate GMFC lock file deletion failed", "Info");
                }
            }
            niSvcs.disconnect();
            myClient.close();
            retVal = -1;
        } catch (NIServerException nse) {
            log.printDebug("NIServer Exception ".concat(String.valueOf(nse.getCompletionStatus())), "Error");
            log.printDebug(nse.getLocalizedMessage(), "Error");
            log.printDebug(nse.getAdditionalInfo(),"Error");
            if (validateGMFCLockFile.exists()) {
                boolean delStat = validateGMFCLockFile.delete();
                if (delStat) {
                    log.printDebug("Validate GMFC lock file deleted successfully", "Info");
                } else {
                    log.printDebug("Validate GMFC lock file deletion failed", "Info");
                }
            }
            niSvcs.disconnect();
            myClient.close();
            retVal = -1;
        } catch (RuntimeException re) {
            // the lock file is deleted below
            log.printDebug("failover::validateGMFC(): ".concat(re.toString()), "Error");
            retVal = -1;
        }
        if ((logLevel.compareToIgnoreCase("trivia") == 0) ||
            (logLevel.compareToIgnoreCase("verbose") == 0)) {
            log.printDebug("End failover::validateGMFC()", logLevel);
        }
        
        // Runs after the try ends normally and after each handler. When a handler already deleted
        // the file, exists() is false and nothing is logged.
        if (validateGMFCLockFile.exists()) {
           boolean delStat = validateGMFCLockFile.delete();
           if (delStat) {
                log.printDebug("Validate GMFC lock file deleted successfully", "Info");
           } else {
                log.printDebug("Validate GMFC lock file deletion failed", "Info");
           }
        }
        
       return retVal;
    }


    //map each volume in volArr into the given volume groups on a free LUN
    //and record the assigned LUN in assignInVec
    public int assignVolumes(String[] volGrpArr, NILogicalConfigurationService
                                niLogicCfg, String[] volArr,Vector assignInVec,
                             NIEventService niEventSvc) {
        if ((logLevel.compareToIgnoreCase("trivia") == 0) ||
            (logLevel.compareToIgnoreCase("verbose") == 0)) {
            log.printDebug("Begin testFailover::assignVolumes()", logLevel);
        }
        // Returns 0, -1 after an NIServerException, 203 after any other exception, or 4 when
        // the last volume group handled reported mapping errors. One "tgtVol<vol>tgtVollunNum<n>lunNum" entry per volume is
        // appended to assignInVec.
        Vector retVec = new Vector();
        Vector scsiVolGrpVec = new Vector();
        Vector dupVolVec = new Vector();
        int retVal = 0;
        //keeps track of the number of errors thrown during mapping
        int errorCount = 0;
        // A run waits here, polling every three seconds, while another holds the lock file in the
        // working directory.
        File lockFile = new File("assignFOLock.d");
        while (lockFile.exists()) {
            try {
                log.printDebug("Waiting to acquire lock on assignVolumes()","Info");
                Thread.currentThread().sleep(3000);
            } catch (InterruptedException e) {
            }
        }
        if (!lockFile.exists()) {
            try {
                lockFile.createNewFile();
            } catch (IOException ie) {
                log.printDebug(ie.getMessage(),"Error");
            }
        }
        String assignStr = null;

         String testStr = null;

         //candidate LUN IDs
         for (int i=0; i<256; i++) {
             // Candidates are the 256 LUN IDs stored as hex strings 0 to ff and parsed back with
             // radix 16; 10 is stored as a.
             retVec.add(Integer.toHexString(i));
         }

         try {
             // The handler is registered with the event service before the volume groups change.
             // Its changeFlag and eventVolGrp fields are read below to decide when a group must be
             // re-read.
             eventHandler foHandler = new eventHandler(niLogicCfg);
             niEventSvc.addListener(foHandler);
             NIConfigQueryResult testRes = niLogicCfg.getVolumeGroups(
                 arrayESSID);
             List niVolGrpVec = testRes.getResourceList();
             NIVolumeGroupSCSI testSCSI = null;
             int mapRetVal = 0;
             int i, j, k, l, m, n;

             for (i=0; i<niVolGrpVec.size(); i++) {
                 NIVolumeGroup volGrp = (NIVolumeGroup) niVolGrpVec.get(i);
                 // The ID text has its last '/' replaced by '-' and the character after it
                 // dropped, so X/V11 becomes X-11. That is compared with the volGrpArr entries
                 // from doFailover.
                 testStr = volGrp.getID().toString();
                 //replace the last forward slash with '-' and drop the
                 //character that follows it
                 testStr = testStr.substring(0, testStr.lastIndexOf('/')).
                           concat("-").
                           concat(testStr.substring(testStr.lastIndexOf('/') +
                        2));
                 //only NIVolumeGroupTypeSCSIMap256 volume groups are used
                 if (volGrp.getType().toString().
                     compareToIgnoreCase("NIVolumeGroupTypeSCSIMap256") == 0) {
                     //verify that the volgrp is in the volGrp passed into this method
                     for (k=0; k <volGrpArr.length; k++) {
                         if (testStr.compareToIgnoreCase(volGrpArr[k]) == 0) {
                             NIVolumeGroupVolumeList testList = volGrp.
                                 getVolumeGroupList();
                             testSCSI = (NIVolumeGroupSCSI) testList;
                             scsiVolGrpVec.add(volGrp);
                             //take the LUN IDs already in use out of the candidates
                             int[] testArr = testSCSI.getLunIDsOfVolsInGroup();
                             // LUN IDs in use in any selected group are removed from one shared
                             // candidate list, so the first remaining candidate is free in all of
                             // them: groups using 0, 1 and 0, 2 leave 3 first. Each removed ID
                             // also records its volume in dupVolVec as vol<E-V>vollunNum<n>lunNum,
                             // with n in decimal, for use when the volume is already mapped.
                             for (j=0; j<testArr.length; j++) {
                                 for (l=0; l<retVec.size(); l++) {
                                     if (testArr[j] == Integer.
                                         parseInt((String) retVec.
                                                  get(l), 16)) {
                                         String dupVolStr = testSCSI.
                                             getVolume(testArr[j]).
                                             toString();
                                         dupVolStr = dupVolStr.substring(0,
                                             dupVolStr.lastIndexOf('/')).
                                             concat(
                                                 "-").
                                                 concat(
                                                     dupVolStr.substring(
                                             dupVolStr
                                             .indexOf('/') +
                                             1));
                                         dupVolStr = "vol".concat(dupVolStr).
                                                     concat("vol");
                                         dupVolStr = dupVolStr.concat(
                                             "lunNum").
                                                     concat(Integer.toString(
                                             testArr[j])).concat("lunNum");
                                         dupVolVec.add(dupVolStr);
                                         retVec.remove(l);
                                         l--;
                                     }
                                 }
                             }
                         }
                     }
                 }
             }
             //perform query in bulk since all volume groups will be used in
             //a for loop.
             NIVolumeGroupID[] volGrpIDArr = new NIVolumeGroupID[scsiVolGrpVec.
                 size()];
             NIVolumeGroupID[] tmpVolGrpIDArr = new NIVolumeGroupID[1];

             for (i=0; i<scsiVolGrpVec.size(); i++) {
                 NIVolumeGroup tmpVolGrp = (NIVolumeGroup) scsiVolGrpVec.get(i);
                 volGrpIDArr[i] = (NIVolumeGroupID) tmpVolGrp.getID();
             }
             log.printDebug("Retriving VG information","Info");
             testRes = niLogicCfg.getVolumeGroups(volGrpIDArr);
             log.printDebug("Rertiving VG inforamtion done","Info");
             niVolGrpVec = testRes.getResourceList();
             testSCSI = null;

             //perform all the VG mods
             int count = 0;
             boolean changeBreak = false;
             for (m=0; m<volArr.length; m++) {
                 String volStr = volArr[m];
                 // The volume number is the text after the last '-', e.g. 00A1 from
                 // ABC.1234-5678901-00A1.
                 NIVolumeID volID = new NIVolumeID(arrayESSID,
                                                   volStr.substring(volStr.
                     lastIndexOf('-') +
                     1));
                 for (n=0; n<scsiVolGrpVec.size(); n++) {
                     // For each group the search restarts at the head candidate and errorCount is
                     // reset, so errors of earlier groups survive only in retVal.
                     count = 0;
                     errorCount = 0;
                     int lunNum = Integer.parseInt((String) retVec.
                                                   get(count), 16);
                     changeBreak = false;
                     NIVolumeGroup tmpGrp = (NIVolumeGroup) scsiVolGrpVec.get(n);
                     //refresh the volGrp if the event handler reported a change to it
                     if (foHandler.changeFlag || changeBreak) {
                         // When the handler has flagged a change to this group, the group is read
                         // again before mapping and the flag is cleared.
                         if (tmpGrp.getID().equals(foHandler.eventVolGrp.getID())) {
                             log.printDebug("Retriving single VG information","Info");
                             tmpVolGrpIDArr[0] = (NIVolumeGroupID) tmpGrp.getID();
                             testRes = niLogicCfg.getVolumeGroups(tmpVolGrpIDArr);
                             log.printDebug("Rertiving VG information done","Info");
                             tmpGrp = (NIVolumeGroup) testRes.getResourceList().get(0);
                             foHandler.changeFlag = false;
                         }             
                     }
                     do {
                         // A change flagged for this group object stops the attempt; changeBreak
                         // is set and no assignInVec entry is written for the group.
                         if (foHandler.changeFlag){
                             if (tmpGrp.equals(foHandler.eventVolGrp)) {
                                 changeBreak = true;
                                 break;
                             }
                         } 
                         // Each attempt re-reads the group by ID and adds the volume at lunNum to
                         // that copy of its map; the result code selects the branch below.
                         tmpVolGrpIDArr[0] = (NIVolumeGroupID) tmpGrp.getID();
                         log.printDebug("Rertiving single VG information II pass","Info");
                         testRes = niLogicCfg.getVolumeGroups(tmpVolGrpIDArr);
                         log.printDebug("Rertiving VG information done","Info");
                         tmpGrp = (NIVolumeGroup) testRes.getResourceList().get(0);
                         NIVolumeGroupVolumeList testList = tmpGrp.getVolumeGroupList();
                         NIVolumeGroupSCSIMap testMap = (NIVolumeGroupSCSIMap) testList;
                         mapRetVal = testMap.add(volID, lunNum);
                         // Results 4 and 5 go to the else branch, which drops the current
                         // candidate and tries the next one. The loop repeats on them while
                         // candidates remain; any other result leaves it after one pass.
                         if ((mapRetVal != 5 && mapRetVal != 4) || mapRetVal == 6) {
                             // On 1 the changed group is written back with modifyVolumeGroup. If
                             // the handler flagged it meanwhile, it is re-read and the add
                             // repeated first. Both outcomes of the modify end the loop through
                             // break, and a failed modify counts as an error.
                             if (mapRetVal == 1) { 
                                 log.printDebug("Volume map successful", "Info");
                                 if ((foHandler.changeFlag) && (tmpGrp.getID().equals(foHandler.eventVolGrp.getID()))) {
                                     tmpVolGrpIDArr[0] = (NIVolumeGroupID) tmpGrp.getID();
                                     log.printDebug("Rertiving single VG information III pass","Info");
                                     testRes = niLogicCfg.getVolumeGroups(tmpVolGrpIDArr);
                                     log.printDebug("Rertiving VG information done","Info");
                                     tmpGrp = (NIVolumeGroup) testRes.getResourceList().get(0);
                                     testList = tmpGrp.getVolumeGroupList();
                                     testMap = (NIVolumeGroupSCSIMap) testList;
                                     log.printDebug("Adding new volume to map again...","Info");
                                     mapRetVal = testMap.add(volID, lunNum);
                                 }
                                 NIConfigResult modRes = niLogicCfg.modifyVolumeGroup(tmpGrp);
                                 if (modRes.isSuccessful()) {
                                     log.printDebug("VG Modification successful", "Info");
                                     break;
                                 } else {
                                     log.printDebug("VG Modify failed", "Error");
                                     log.printDebug("Additional Info: ".concat(Integer.
                                                          toString(modRes.getCode())), "Error");
                                     errorCount++;
                                     break;
                                 }
                             }
                             // On 6 no modify is made. lunNum becomes the number dupVolVec
                             // recorded for this volume, if there is one, and that number is what
                             // gets reported.
                             if (mapRetVal == 6) {
                                 log.printDebug("Volume map returned 6", "Error");
                                 //reuse the LUN the volume already has
                                 for (int p=0; p<dupVolVec.size(); p++) {
                                     String pStr = (String) dupVolVec.get(p);
                                     String pVol = pStr.substring(pStr.indexOf("vol")+3,
                                                                  pStr.lastIndexOf("vol"));
                                     int pLunNum = Integer.parseInt(pStr.substring(pStr.indexOf("lunNum")+6,
                                                                         pStr.lastIndexOf("lunNum")));
                                     if (pVol.compareToIgnoreCase(volStr) == 0) {
                                        lunNum = pLunNum;
                                        break;
                                     }
                                 }
                             }
                             // Codes other than 1, 4, 5 and 6 count as mapping errors and end the
                             // loop.
                             if (mapRetVal != 6 && mapRetVal != 1) {
                                 log.printDebug("Volume map returned ".concat(Integer.
                                                      toString(mapRetVal)), "Error");
                                 errorCount++;
                             }
                             count++;
                         } else {
                             // count is 0 whenever this branch runs, because it only grows on the
                             // path that ends the loop. The head candidate is dropped and the next
                             // one becomes lunNum. After the last candidate goes, retVec.get(0)
                             // throws and the method ends in the generic handler with 203.
                             log.printDebug("lunID ".concat((String) retVec.get(count)).
                                           concat(" in use"), "Info");
                             retVec.remove(count);
                             if (count == 0) {
                                 count = 0;
                             } else {
                                 count--;
                             }
                             lunNum = Integer.parseInt((String) retVec.get(count), 16);
                         }
                     } while(((mapRetVal == 5 || mapRetVal == 4) && mapRetVal != 6) && (count < retVec.size()));
                     if (!changeBreak) {
                         if (errorCount == 0) {
                             log.printDebug("Lun ".concat(volStr).concat(" added at slot ").
                                            concat(Integer.toString(lunNum)), "Info");
                             assignStr = "tgtVol".concat(volStr).concat("tgtVol");
                             assignStr = assignStr.concat("lunNum").
                                         concat(Integer.toString(lunNum)).concat("lunNum");
                             // Only the first group's result is recorded, so assignInVec gets at
                             // most one entry per volume. It gets none when that group hit an
                             // error or a flagged change.
                             if (n == 0) {
                                 assignInVec.add(assignStr); //base the assign vector on the first one
                             }
                         } else if (errorCount > 0) {
                             log.printDebug("One or more mapping errors reported", "Error");
                             retVal = 4;
                         }
                     }
                 }
                 retVec.remove(count);
             }
         }
         catch (NIServerException ue) {
             // Deletes the lock early, disconnects niSvcs, closes myClient and sets -1.
             log.printDebug(ue.getMessage(), "Error");
             log.printDebug(ue.getAdditionalInfo(), "Error");
             if (lockFile.exists()) {
                 if (lockFile.delete()) {
                     log.printDebug("Lock file deleted successfully", "Info");
                 } else { 
                     log.printDebug("Lock file deletion unsuccessful, please delete lock.d in current dir manually", "Error");
                 }
             }
             
             niSvcs.disconnect();
             myClient.close();
             retVal = -1;
         } catch (Exception e ) {
             // Any other exception, including an exhausted candidate list, gives 203 and releases
             // the lock; the sessions stay open.
             log.printDebug("Generic Exception", "Error");
             retVal = 203;
             if (lockFile.exists()) {
                 if (lockFile.delete()) {
                     log.printDebug("Lock file deleted successfully", "Info");
                 } else { 
                     log.printDebug("Lock file deletion unsuccessful, please delete lock.d in current dir manually", "Error");
                 }
             }
         }

         // Reached on every path. When a handler already deleted the file, exists() is false and
         // nothing more is done.
         if (lockFile.exists()) {
             if (lockFile.delete()) {
                 log.printDebug("Lock file deleted successfully", "Info");
             } else { 
                 log.printDebug("Lock file deletion unsuccessful, please delete lock.d in current dir manually", "Error");
             }
         }
         if ((logLevel.compareToIgnoreCase("trivia") == 0) ||
             (logLevel.compareToIgnoreCase("verbose") == 0)) {
             log.printDebug("End failover::assignVolumes()", logLevel);
         }
         // A mapping error reported for any group turns the result into 4; one counted in the last
         // group handled also overrides -1.
         if (errorCount > 0) {
             retVal = 4;
         }
         return retVal;
     }
}
