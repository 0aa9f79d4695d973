/*
 * Service layer for action records: reads pass straight through to ActionTransactionService, while
 * add, update and delete wrap the write in an ActionResponse that carries an opType and a Status,
 * then record a history event through hetService. Each write method uses only the first element of
 * the request's action list. Add and update first copy email settings onto the action's first
 * entry. Update also rewrites the action's name and type inside rules that reference its id. A
 * failed write returns at once with a 500 status; a failed history event after a successful write
 * returns 500 with code 146.
 */
package com.dorrerio.alert.action.service;

import com.dorrerio.alert.action.dto.Action;
import com.dorrerio.alert.action.dto.ActionRequest;
import com.dorrerio.alert.action.dto.ActionResponse;
import com.dorrerio.alert.action.dto.ActionType;
import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.event.service.HistoryEventTransactionService;
import com.dorrerio.alert.repository.RuleInfoRepository;
import com.dorrerio.alert.rule.dto.CommonEventInfo;
import com.dorrerio.alert.rule.dto.Rule;
import com.dorrerio.alert.rule.service.RuleServiceImpl;
import com.dorrerio.common.dto.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class ActionServiceImpl {

	private static final Logger log = LogManager.getLogger(ActionServiceImpl.class);

	@Autowired
	private ActionTransactionService actionTransactionService;

	@Autowired
	private RuleInfoRepository ruleInfoRepository;
	
	@Autowired
	private RuleServiceImpl ruleServiceImpl;

	@Autowired
	HistoryEventTransactionService hetService;

	/**
	 * Returns the stored action, or null when the lookup throws; updateAction uses this method to
	 * fetch the previous state before comparing.
	 */
	public Action getActionById(int actionId) {

		Action action = new Action();
		try {
			log.debug("Going to get action from Database for action id - {}", actionId);
			action = actionTransactionService.getActionById(actionId);
			return action;
		} catch (Exception e) {
			log.error("Error while getting action by Id - {}", e);
			return null;
		}
	}

	/**
	 * Unlike getActionById, exceptions from the lookup are not caught here and reach the caller.
	 */
	public Action getActionByName(String actionName) {

		log.debug("Going to get action from Database for action name - {}", actionName);
		Action action = actionTransactionService.getActionByName(actionName);
		return action;
	}

	/**
	 * On success the status is 200 with code 40; on failure the actions list stays unset and the
	 * status carries 500, code 140 and the exception message.
	 */
	public ActionResponse getAllActions() {
		log.debug("Going to get all action from Database - {}");
		ActionResponse actionResponse = new ActionResponse();
		try {
			List<Action> actions = actionTransactionService.getAllActions();
			actionResponse.setActions(actions);
		} catch (Exception e) {
			log.error("Unable to get actions from Database", e);
			actionResponse
					.setStatus(new Status(500, 140, "Unable to get actions from Database", e.getMessage()));
			return actionResponse;
		}
		actionResponse.setStatus(new Status(200, 40, "Action got successfully", "Action got successfully"));
		return actionResponse;
	}

	/**
	 * opType 41 is set first, so both success and failure responses carry it. The element at index
	 * 0 is read before the try, so an empty action list throws IndexOutOfBoundsException instead
	 * of becoming a status.
	 */
	public ActionResponse addAction(ActionRequest req) {

		log.debug("Going to add action in Database - {}");
		ActionResponse actionResponse = new ActionResponse();
		actionResponse.setOpType(41);
		Action action = req.getActions().get(0);
		try {
			log.debug("Going to add action in Database BEFORE UPDATion - {}", action.getActions().get(0));
			// The email block holds the dashboard link as a string, and only the exact value
			// "true" turns the boolean flag on. A null email block or link throws inside the try
			// and is reported with code 141.
			if(action.getActions().get(0).getEmail().getDashboardLink().equals("true")) {
				action.getActions().get(0).setDashboardLink(true);
			}
			// A graph time of 0 or less leaves dashboardGT as it was sent; for example, 15 is
			// copied across as 15.
			if(action.getActions().get(0).getEmail().getDashboardGraphTime()>0) {
				action.getActions().get(0).setDashboardGT(action.getActions().get(0).getEmail().getDashboardGraphTime());
			}
			if(action.getActions().get(0).getEmail().isSingleWidget()) {
				action.getActions().get(0).setSingleWidget(true);
			}

			log.debug("Going to add action in Database UPDATED - {}", action);
			// The returned entity replaces the local reference, so the history event and the
			// response use the saved copy with its generated id and timestamps.
			action = actionTransactionService.addAction(action,req.getCctx().getU());
			List<Action> actions = new ArrayList<>();
			actions.add(action);
			actionResponse.setActions(actions);
		} catch (Exception e) {
			log.error("Unable to add actions in Database", e);
			actionResponse.setStatus(new Status(500, 141, "Unable to add actions in Database", e.getMessage()));
			return actionResponse;
		}
		// This runs only after the save succeeded, so if it fails the action stays saved but the
		// status becomes 500 with code 146.
		try {
			hetService.addEvent(CommonUtility.getEventHistoryfromAction(action,
					"Action added successfully by user " + req.getCctx().getU()));
		} catch (Exception e) {
			log.error("Unable to update alert history from action in Database", e);
			actionResponse.setStatus(new Status(500, 146,
					"Unable to update alert history from action in Database", e.getMessage()));
			return actionResponse;
		}
		actionResponse.setStatus(new Status(200, 41, "Action added successfully", "Action added successfully"));
		return actionResponse;
	}

	/**
	 * Follows the same flow as addAction with opType 42 and error code 142, plus a rule-sync step
	 * that runs before the action itself is saved.
	 */
	public ActionResponse updateAction(ActionRequest req) {

		log.debug("Going to add action in Database - {}");
		ActionResponse actionResponse = new ActionResponse();
		actionResponse.setOpType(42);
		Action action = req.getActions().get(0);
		try {
			
			// Fetches the previous state from storage; if none is found this is null, the
			// comparison below throws, and the request ends with the 142 error status.
			Action actionOld = getActionById(action.getId());
				
			// Rule sync runs only when the name or the string form of the action list changed, so
			// resending identical data skips the rule search.
			if (!action.getName().equals(actionOld.getName()) || !action.getActions().toString().equals(actionOld.getActions().toString()))
			{
				// Rules are matched by the old name as a case-insensitive substring, so rules
				// using other actions whose names contain it are also returned. The id check below
				// limits edits and saves to rules that hold this action's entries.
				List<Rule> rules = ruleServiceImpl.findByAttributesActions_nameContainingIgnoreCase(actionOld.getName());
				log.debug("Action {} is used in - {}", actionOld.getName(), rules);
	
				for (Rule rule : rules)
				{
					// A rule is saved once even if several of its action entries carry this id,
					// and rules with no matching id are left untouched. Each matching entry takes
					// the new name and the type of the action's first entry.
					boolean matched = false;
					for (CommonEventInfo ruleAction : rule.getAttributes().getActions())
					{
						if (action.getId() == ruleAction.getId())
						{
							matched = true;
							ruleAction.setName(action.getName());
							ruleAction.setType(action.getActions().get(0).getType());
						}
	
					}
					if (matched)
					{
						log.debug("Rule used is updated- {}", rule);
						// The rule is stamped with lastOperation 32 and saved directly through the
						// repository, not through the rule service.
						rule.setLastOperation((short) 32);
						ruleInfoRepository.save(rule);
					}
				}
			}
			
			log.debug("Going to add action in Database BEFORE UPDATion - {}", action.getActions().get(0));
			// Applies the same email-to-action copying as addAction.
			if (action.getActions().get(0).getEmail().getDashboardLink().equals("true"))
			{
				action.getActions().get(0).setDashboardLink(true);
			}

			if (action.getActions().get(0).getEmail().getDashboardGraphTime() > 0)
			{
				action.getActions().get(0).setDashboardGT(action.getActions().get(0).getEmail().getDashboardGraphTime());
			}

			if (action.getActions().get(0).getEmail().isSingleWidget())
			{
				action.getActions().get(0).setSingleWidget(true);
			}

			log.debug("Going to add action in Database UPDATED - {}", action);
			action = actionTransactionService.updateAction(action,req.getCctx().getU());
			List<Action> actions = new ArrayList<>();
			actions.add(action);
			actionResponse.setActions(actions);
		} catch (Exception e) {
			log.error("Unable to update actions in Database", e);
			actionResponse
					.setStatus(new Status(500, 142, "Unable to update actions in Database", e.getMessage()));
			return actionResponse;
		}
		// As in addAction, a history failure leaves the update saved but reports 500 with code
		// 146.
		try {
			hetService.addEvent(CommonUtility.getEventHistoryfromAction(action,
					"Action updated successfully by user " + req.getCctx().getU()));
		} catch (Exception e) {
			log.error("Unable to update alert history from action in Database", e);
			actionResponse.setStatus(new Status(500, 146,
					"Unable to update alert history from action in Database", e.getMessage()));
			return actionResponse;
		}
		actionResponse.setStatus(new Status(200, 42, "Action updated successfully", "Action updated successfully"));
		return actionResponse;
	}

	/**
	 * Deletion uses only the request action's id. The success status 200/43 is set inside the try
	 * and is kept unless the history step fails.
	 */
	public ActionResponse deleteAction(ActionRequest req) {

		ActionResponse actionRes = new ActionResponse();
		actionRes.setOpType(43);
		Action action = req.getActions().get(0);
		try {
			log.debug("Going to delete action from Database for action id - {}", action.getId());
			// The timestamp is set only on the request object, which is then passed to the history
			// event builder; deleteActionById receives just the id.
			action.setLastModifiedTs((CommonUtility.currentUTCTimeStamp()));
			actionTransactionService.deleteActionById(action.getId());
			actionRes.setStatus(new Status(200, 43, "Action deleted successfully", "Action deleted successfully"));
		} catch (Exception e) {
			log.error("Unable to delete actions in Database", e.getMessage());
			actionRes.setStatus(
					new Status(500, 143, "Unable to delete actions in Database", e.getMessage()));
			return actionRes;
		}
		try {
			hetService.addEvent(CommonUtility.getEventHistoryfromAction(action,
					"Action deleted successfully by user " + req.getCctx().getU()));
		} catch (Exception e) {
			log.error("Unable to update alert history from action in Database", e);
			actionRes.setStatus(new Status(500, 146,
					"Unable to update alert history from action in Database", e.getMessage()));
			return actionRes;
		}
		return actionRes;
	}

	/**
	 * The request argument is not read. Success gives 200 with code 0; failure gives 500 with code
	 * 119 and the exception message appended.
	 */
	public ActionResponse getActionNameList(ActionRequest ruleReq) {

		ActionResponse actionRes = new ActionResponse();
		try 
		{
			Map<String, Integer> actionNameList = actionTransactionService.getActionNameList();
			actionRes.setActionNameList(actionNameList);
		} catch (Exception e) {
			log.error("Exception has occured in getactionNameList method", e);
			actionRes.setStatus(new Status(500, 119, "Alert Manager general error", "Exception has occured in getactionNameList method"+e.getMessage()));
			return actionRes;
		}
		actionRes.setStatus(new Status(200, 0, "OK", "Successfully Got action name list of actions from Database"));
		return actionRes;
	}

}
