/*
 * Service layer over ActionHistoryTransactionService for reading, saving, deleting and
 * time-filtering action history records. Read and delete calls catch any exception and turn it
 * into an ActionHistoryResponse with a 500 Status, while success sets a 200 Status; save calls
 * only log failures and return nothing. No state is held beyond the injected transaction service,
 * so the methods can be called in any order.
 */
package com.dorrerio.alert.action.service;

import com.dorrerio.alert.action.dto.ActionHistory;
import com.dorrerio.alert.action.dto.ActionHistoryRequest;
import com.dorrerio.alert.action.dto.ActionHistoryResponse;
import com.dorrerio.common.dto.Status;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActionHistoryServiceImpl {
	private static final Logger log = LogManager.getLogger(ActionHistoryServiceImpl.class);

	@Autowired
	private ActionHistoryTransactionService actionHistoryTransactionService;
	

	/**
	 * Looks up actions for request.getTr(); on success the list is set and a 200 Status with code
	 * 0 follows, while any exception returns early with only a 500/160 Status and no list.
	 */
	public ActionHistoryResponse getActions(ActionHistoryRequest request) {

		log.debug("actions request parameters are - {}", request);

		ActionHistoryResponse historyResponse = new ActionHistoryResponse();

		try {
			List<ActionHistory> actions = actionHistoryTransactionService.getAllActions(request.getTr());
			historyResponse.setActionsHistory(actions);
		} catch (Exception e) {
			log.error("Unable to get action history from Database", e);
			historyResponse.setStatus(new Status(500, 160,
					"Unable to get action history from Database", e.getMessage()));
			return historyResponse;
		}

		historyResponse.setStatus(new Status(200, 0, "OK", "Successfully got actions from database"));
		return historyResponse;
	}

	/**
	 * Exceptions from the save are logged and swallowed, so callers never learn of a failure; the
	 * trace line then shows null.
	 */
	public void saveAction(ActionHistory action) {

		ActionHistory actionRes = null;

		try {
			actionRes = actionHistoryTransactionService.addActions(action);
		}catch(Exception e){
			log.error("Exception has occured while logging action in action history", e);
		}
		
		log.trace("action logged into history - {}", actionRes);
	}
	
	/**
	 * Deletes one id at a time and stops at the first exception, so ids before it have already
	 * been passed on for deletion; a null actionsHistory list throws inside the try and also
	 * yields the 500 Status.
	 */
	public ActionHistoryResponse deleteActions(ActionHistoryRequest req) {

		ActionHistoryResponse res = new ActionHistoryResponse();
		
		try {
			for (ActionHistory history : req.getActionsHistory()) {
				actionHistoryTransactionService.deleteActionById(history.getId());
			}
		} catch (Exception e) {
			log.error("Exception has occured while logging action in action history", e);
			res.setStatus(new Status(500, 160, "Unable to delete actions from action history", e.getMessage()));
			return res;
		}
		
		res.setStatus(new Status(200, 49, "Actions deleted", "Action deleted successfully"));

		return res;
	}
	
	/**
	 * Same log-and-swallow handling as saveAction, but for a whole list in one addAllActions call.
	 */
	public void saveAllAction(List<ActionHistory> actions) {

		List<ActionHistory> actionRes = null;

		try {
			actionRes = actionHistoryTransactionService.addAllActions(actions);
		}catch(Exception e){
			log.error("Exception has occured while logging action in action history", e);
		}
		
		log.trace("action logged into history - {}", actionRes);
	}
	
	public ActionHistoryResponse getFilteredActions(ActionHistoryRequest req) {
		
		ActionHistoryResponse res = new ActionHistoryResponse();
		
		List<ActionHistory> actionHistory = null;

		try {
			actionHistory = actionHistoryTransactionService.filterByTime(req);
		} catch (Exception e) {
			log.error("No actions available", e);
			res.setStatus(new Status(500, 150, "Filtered Actions", "No actions available."));
			return res;
		}

		// Replaces a null result with an empty list so a 200 response always carries a list.
		if (actionHistory == null) {
			actionHistory = new ArrayList<>();
		}

		res.setActionsHistory(actionHistory);
		res.setStatus(new Status(200, 48, "Filtered Actions",
				"Filtered actions are successfully loaded."));
		
		log.trace("getFilteredActions from history - {}", res);

		return res;
	}
}
