/*
 * Turns each maintenance request into calls on MaintenanceTransactionService and wraps the outcome
 * in a MaintenanceResponse with a Status. Each method follows one pattern: a PSQLException becomes
 * a 500 status with an operation code (110 read, 111 add, 112 update, 113 delete, 130 name list),
 * any other exception is logged and becomes code 119, and success sets 200 with code 0. Add and
 * update reuse the request's own maintenance list for the response, emptying it and refilling it
 * with the saved objects. Updates with opType 18 also hand each maintenance to processor threads
 * for every configured port before saving.
 */
package com.dorrerio.alert.maintenance.service;

import com.dorrerio.alert.common.CommonThreadUtility;
import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.event.service.HistoryEventTransactionService;
import com.dorrerio.alert.maintenance.dto.Maintenance;
import com.dorrerio.alert.maintenance.dto.MaintenanceRequest;
import com.dorrerio.alert.maintenance.dto.MaintenanceResponse;
import com.dorrerio.common.dto.Status;
import com.dorrerio.common.pool.socket.SocketConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.postgresql.util.PSQLException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MaintenanceServiceImpl {
	private static final Logger log = LogManager.getLogger(MaintenanceServiceImpl.class);
	
	@Autowired
	MaintenanceTransactionService maintenanceService;
	
	@Autowired
	HistoryEventTransactionService hetService;
	
	/**
	 * Uses the id of the first maintenance in the request, so an empty or null list fails before
	 * any status is built.
	 */
	public MaintenanceResponse getMaintenanceById(MaintenanceRequest maintenanceReq) {
		return getMaintenanceById(maintenanceReq.getMaintenances().get(0).getId());
	}
	
	public MaintenanceResponse getMaintenanceById(int maintenanceId) {
		MaintenanceResponse maintenanceRes = new MaintenanceResponse();

		try {
			// If no row has this id, the Optional.get() in the transaction service throws
			// NoSuchElementException, which lands in the general branch with code 119.
			Maintenance maintenance = maintenanceService.getMaintenanceById(maintenanceId);
			ArrayList<Maintenance> MaintenanceList = new ArrayList<Maintenance>();
			MaintenanceList.add(maintenance);
			maintenanceRes.setMaintenances(MaintenanceList);
		} catch (PSQLException e) {
			maintenanceRes.setStatus(new Status(500, 110, "Unable to get maintenance configuration from Database", e.getMessage()));
			return maintenanceRes;
		} catch (Exception e) {
			log.error("Exception has occured in getting maintenance by Id", e);
			maintenanceRes.setStatus(
					new Status(500, 119, "Alert Manager general error", "Exception has occured in getMaintenanceById method" + e.getMessage()));
			return maintenanceRes;
		}
		maintenanceRes.setStatus(new Status(200, 0, "OK", "Successfully Got maintenance from Database"));
		return maintenanceRes;
	}

	public MaintenanceResponse getMaintenances(MaintenanceRequest maintenanceReq) {
		MaintenanceResponse maintenanceRes = new MaintenanceResponse();

		try {
			// The transaction service caches this list in maintenancecache, so repeated calls are
			// served from the cache until an add, update or delete evicts it.
			Collection<Maintenance> maintenances = maintenanceService.getAllMaintenances();

			//Converting the type from collection to the arraylist.
			ArrayList<Maintenance> maintenanceObj = maintenances.stream().collect(Collectors.toCollection(ArrayList::new));

			maintenanceRes.setMaintenances(maintenanceObj);
		} catch (PSQLException e) {
			maintenanceRes.setStatus(new Status(500, 110, "Unable to get maintenance configuration from Database", e.getMessage()));
			return maintenanceRes;
		} catch (Exception e) {
			log.error("Exception has occured in getting maintenance", e);
			maintenanceRes.setStatus(new Status(500, 119, "Alert Manager general error", "Exception has occured in getMaintenance method" + e.getMessage()));
			return maintenanceRes;
		}
		maintenanceRes.setStatus(new Status(200, 0, "OK", "Alert maintenance loaded successfully"));
		return maintenanceRes;
	}

	public MaintenanceResponse addMaintenance(MaintenanceRequest maintenanceReq) {
		MaintenanceResponse maintenanceRes = new MaintenanceResponse();
		Maintenance maintenance;

		try {
			// Only the first maintenance in the request is saved; the transaction service gives it
			// timestamps, creator and a new sequence id.
			maintenance = maintenanceService.addMaintenance(maintenanceReq);
		} catch (PSQLException e) {
			maintenanceRes.setStatus(new Status(500, 111, "Unable to add maintenance configuration", e.getMessage()));
			return maintenanceRes;
		} catch (Exception e) {
			log.error("Exception has occured in addMaintenance method", e);
			maintenanceRes.setStatus(new Status(500, 119, "Alert Manager general error", "Exception has occured in addMaintenance method" + e.getMessage()));
			return maintenanceRes;
		}

		//clearing the incoming payload
		maintenanceReq.getMaintenances().clear();

		//Appending added Maintenance to response as a single object
		maintenanceReq.getMaintenances().add(maintenance);

		// The response list is the request's own ArrayList, now holding only the saved
		// maintenance; for example, a request with two entries returns one.
		maintenanceRes.setMaintenances(maintenanceReq.getMaintenances());
		maintenanceRes.setStatus(new Status(200, 0, "OK", "Maintenance Added Successfully and saved in Database"));
		return maintenanceRes;
	}

	public MaintenanceResponse updateMaintenance(MaintenanceRequest maintenanceReq) {
		MaintenanceResponse maintenanceRes = new MaintenanceResponse();
		// These defaults are what gets returned if no branch assigns them: an empty Maintenance
		// and an empty list.
		Maintenance maintenance = new Maintenance();
		ArrayList<Maintenance> maintenanceList = new ArrayList<Maintenance>();
		try {
			// opType 17 saves the whole request list in one saveAll without notifying any
			// processor thread.
			if(maintenanceReq.getOpType() == 17) {
				maintenanceList = (ArrayList<Maintenance>) maintenanceService.updateAllMaintenance(maintenanceReq);
			}else if(maintenanceReq.getOpType() == 18) {
				
				//OpType sent to the processor threads for each maintenance
				maintenanceReq.setOpType((byte)13);
				
				//Loop to send each maintenance to every configured port
				for(int i = 0; i < maintenanceReq.getMaintenances().size();i++) {
					//creating a payload to delete maintenance
					MaintenanceRequest deleteReqToAE = new MaintenanceRequest();
					// A fresh single-item request per maintenance, sharing the caller's cctx, so
					// each maintenance travels in its own list.
					deleteReqToAE.setMaintenances(new ArrayList<Maintenance>(0));
					deleteReqToAE.setCctx(maintenanceReq.getCctx());
					
					//adding the single object from incoming object
					deleteReqToAE.getMaintenances().add(maintenanceReq.getMaintenances().get(i));
					// Copies the 13 already written into maintenanceReq, so the threads receive
					// opType 13, not 18.
					deleteReqToAE.setOpType(maintenanceReq.getOpType());
					
					// One thread is started per key of the port map, all given the same
					// deleteReqToAE; for example, three maintenances and two ports start six
					// threads.
					for (Map.Entry<String, Integer> trInfo : SocketConfiguration.getPort().entrySet()) {
						CommonThreadUtility.startMaintenanceProcessorThread(deleteReqToAE, trInfo.getKey());
					}
				}					
				// This save follows the thread starts, and maintenanceReq now carries opType 13.
				maintenanceList = (ArrayList<Maintenance>) maintenanceService.updateAllMaintenance(maintenanceReq);
			}else {
				// Any other opType saves only the first maintenance; an id of -1 makes the
				// transaction service assign a new sequence id.
				maintenance = maintenanceService.updateMaintenance(maintenanceReq);
			}
		} catch (PSQLException e) {
			maintenanceRes.setStatus(new Status(500, 112, "Unable to update maintenance configuration", e.getMessage()));
			return maintenanceRes;
		} catch (Exception e) {
			log.error("Exception has occured in updateMaintenance method", e);
			maintenanceRes.setStatus(new Status(500, 119, "Alert Manager general error", "Exception has occured in updateMaintenance method" + e.getMessage()));
			return maintenanceRes;
		}

		// clearing the incoming payload
		maintenanceReq.getMaintenances().clear();

		//Appending updated Maintenance to response as a single object
		if(maintenanceReq.getOpType() == 12)
			maintenanceReq.getMaintenances().add(maintenance);
		else
			maintenanceReq.setMaintenances(maintenanceList);

		// Only opType 12 returns the single saved maintenance; 17 and 18 (rewritten to 13) return
		// the saveAll result, and other values return the empty maintenanceList.
		maintenanceRes.setMaintenances(maintenanceReq.getMaintenances());
		maintenanceRes.setStatus(new Status(200, 0, "OK", "Maintenance Updated Successfully"));
		return maintenanceRes;
	}
	
	public MaintenanceResponse deleteMaintenanceById(MaintenanceRequest maintenanceReq) {
		MaintenanceResponse maintenanceRes = new MaintenanceResponse();

		try {
			// Deletes only by the first maintenance's id; the rest of the list is ignored.
			maintenanceService.deleteMaintenanceById(maintenanceReq.getMaintenances().get(0).getId());
		} catch (PSQLException e) {
			maintenanceRes.setStatus(new Status(500, 113, "Unable to delete maintenance configuration", e.getMessage()));
			return maintenanceRes;
		} catch (Exception e) {
			log.error("Exception has occured in deleteMaintenanceById method", e);
			maintenanceRes.setStatus(new Status(500, 119, "Alert Manager general error", "Exception has occured in deleteMaintenanceById method" + e.getMessage()));
			return maintenanceRes;
		}
		// The history entry is written in its own try, so a failure there is only logged and the
		// response still reports success with code 0.
		try {
			//add entry to history_event_transaction
			maintenanceReq.getMaintenances().get(0).setLastModifiedTs(CommonUtility.currentUTCTimeStamp());
			// The event is built from the request's maintenance, not the deleted row, with
			// lastModifiedTs set to now and the user from cctx.getU() in its message.
			hetService.addEvent(CommonUtility.getEventHistoryfromMaintenance(maintenanceReq.getMaintenances().get(0), "Maintenance deleted successfully by user " + maintenanceReq.getCctx().getU()));
		}catch(Exception e) {
			log.error("Exception has occured adding history",e);
		}
		log.debug("maintenanceRes ==== " + maintenanceRes);
		maintenanceRes.setStatus(new Status(200, 0, "OK", "Successfully all rules are deleted"));
		return maintenanceRes;
	}

	public MaintenanceResponse getMaintenanceNameList(MaintenanceRequest maintenanceReq) {
		MaintenanceResponse maintenanceRes = new MaintenanceResponse();
		
		try {
			// A name-to-id map; if two maintenances share a name, only one id survives.
			Map<String, Integer> maintenanceNameList = maintenanceService.getMiantenanceNameList();
			maintenanceRes.setMaintenanceNameList(maintenanceNameList);
		}catch(PSQLException e) {
			maintenanceRes.setStatus(new Status(500, 130, "Unable to get rules form Database", e.getMessage()));
			return maintenanceRes;
		}catch(Exception e) {
			log.error("Exception has occured in getMaintenanceNameList method", e);
			maintenanceRes.setStatus(new Status(500, 119, "Alert Manager general error", "Exception has occured in getMaintenanceNameList method" + e.getMessage()));
			return maintenanceRes;
		}
		
		maintenanceRes.setStatus(new Status(200, 0, "OK", "Successfully Got maintenance name list of maintenaces from Database"));
		return maintenanceRes;
	}

}
