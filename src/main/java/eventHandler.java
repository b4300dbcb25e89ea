import com.ibm.storage.ess.ni.application.event.NIEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeGroupChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeGroupChangedEventListener;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupVolumeList;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import java.util.List;
import java.util.Vector;

/**
 * Listens for volume group changes on ESSNI and logs the changed group and the volumes it now
 * holds.
 */
public class eventHandler implements NIVolumeGroupChangedEventListener{

	//ESSNI service related objects
	public NILogicalConfigurationService tNILogicalConfigSvc = null;
	public NIVolumeGroup eventVolGrp = null;
	static logger log = null;	
	public boolean changeFlag;
	public static int eventCount = 0;
	public static boolean turnOn = false;
	
	//constructor
	public eventHandler(NILogicalConfigurationService tNILCS){
		changeFlag = false;
		//instantiate NILogicalConfigService
		tNILogicalConfigSvc = tNILCS;	
		//setting logging level for debugging
		log = new logger("trivia");//trivia
	}//end of constructor


	/* 
	* the method receives events from the ESSNI instance connected to the array
	* NIVolumeGroupChangedEventListener is a event listener to monitor the various aspects of VG changes
	* @see com.ibm.storage.ess.ni.application.event.NIEventListener#process(com.ibm.storage.ess.ni.application.event.NIEvent)
	*/
	public void process(NIEvent evt)
	{
		NIVolumeGroupChangedEvent vgChgEvent = null;

		try{
				// This is set before anything can throw, so it stays true after the NI exceptions
				// below. Only other exceptions reset it to false.
				changeFlag = true;
				//checking if the event received is a vgChangeEvent
				vgChgEvent = (NIVolumeGroupChangedEvent)evt;
				// get the new vol group from the event intsance
				eventVolGrp = vgChgEvent.getNewResource();
				// The volume list comes from a fresh getVolumeGroups query for this ID, not from
				// the resource carried by the event.
				NIVolumeGroupID volGrpID = (NIVolumeGroupID)eventVolGrp.getID();
				NIConfigQueryResult volGrpRes = tNILogicalConfigSvc.getVolumeGroups(new NIVolumeGroupID[] {volGrpID});
				List volGrpList = volGrpRes.getResourceList();
				// An empty result throws here, which lands in the generic handler and clears
				// changeFlag.
				NIVolumeGroup newVolGrp = (NIVolumeGroup)volGrpList.get(0);
				NIVolumeGroupVolumeList volList = newVolGrp.getVolumeGroupList();
				Vector volVec = volList.getVolumesInVolumeGroup();
				log.printDebug("VG Change notification received from ESSNI for " + ((NIVolumeGroupID)eventVolGrp.getID()).toString(),"Info");
				for ( int i=0; i< volVec.size(); i++){
					NIVolumeID volID = (NIVolumeID)volVec.get(i);
					log.printDebug(volID.toString(), "Info");				
				}                           
				return;

			}
			catch(NIUnsupportedException e){
				log.printDebug("VG Change notification could not be queried: " + e.getMessage(), "Error");
			}
			catch(NIUnavailableServerException e){
				log.printDebug("VG Change notification could not be queried: " + e.getMessage(), "Error");
			}
			catch(NIUnauthorizedServerException e){
				log.printDebug("VG Change notification could not be queried: " + e.getMessage(), "Error");
			}
			catch(NIServerException e){
				log.printDebug("VG Change notification could not be queried: " + e.getMessage(), "Error");
			}        
			catch(Exception e){
				log.printDebug("VG Change notification not processed: " + e, "Error");
				changeFlag = false;
			}
	

	}/* end of processEvent method */

}/* end of eventHandler class */
