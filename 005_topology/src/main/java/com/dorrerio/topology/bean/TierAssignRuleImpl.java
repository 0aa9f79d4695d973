/*
 * Keeps tier-assignment rules in a per-topology document collection named
 * "topology_<name>_tier_assignment_rule", through a CrudRepository. getTierAssignRules builds that
 * name, reads every document, and copies the known string fields and the $oid id into
 * TierAssignRuleDTO objects. saveTierAssignRules serializes a DTO's fields with Gson and inserts
 * or updates by id, and deleteTierAssignRule removes documents by rule name. Both write paths
 * catch their exceptions and report the outcome in a JSONObject.
 */
package com.dorrerio.topology.bean;

import com.dorrerio.configdb.crudFactory.CrudRepository;
import com.dorrerio.configdb.dbManagerFactory.DBManagerFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import pac1.Bean.Log;

/**
 * collectionName belongs to the instance. delete acts on whichever topology this instance's
 * getTierAssignRules last named, as does save for a rule with no topoName. Before any such call
 * it is null.
 */
public class TierAssignRuleImpl implements TierAssignRuleServices {
	 /* Class Name */
    private final static String className = "TierAssignRuleController";
    
    /* Collection Name */
    private String collectionName;

    /**
     * Fetched once when the object is built; readFromMongodb asks the factory for a repository
     * again on each call instead of using this field.
     */
    CrudRepository crudRepository = DBManagerFactory.getDBManagerInstance().getRepository();
	
	@Override
	public ArrayList<TierAssignRuleDTO> getTierAssignRules(String  topologyName) {
		
		String methodName   = "getTierAssignRules";
		ArrayList<TierAssignRuleDTO> tierAssignRuleList = new ArrayList<>();
		try {
			
			// This must run before readFromMongodb, which reads collectionName.
			JSONArray jsonArray;
			// The class-wide lock serializes these calls across all instances, so the name set by
			// one call cannot be replaced by another call on the same instance before its own
			// read.
			synchronized (TierAssignRuleImpl.class) {
			getTierAssignCollectionName(topologyName);
		    Log.debugLogAlways(className, methodName, "", "", "getTierAssignRules Method called");
		    jsonArray = readFromMongodb();
			}
		    
			// A null result yields an empty list. An exception during conversion also returns the
			// list, holding only the rules converted before the failure.
			if(jsonArray != null) {
				
				for(int i=0;i <jsonArray.size();i++) {
				  JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				  TierAssignRuleDTO tierAssignRuleDTO = new TierAssignRuleDTO();
				  
			      // getOID gives "-1" when _id or its $oid is missing. saveTierAssignRules treats
			      // that same id as a new rule, so saving such a DTO inserts a document rather
			      // than updating one.
			      tierAssignRuleDTO.setId(getOID(jsonObject));
			      // Each field is copied only when present, leaving the DTO's own value otherwise.
			      // A non-string value throws ClassCastException, which ends the loop through the
			      // outer catch.
			      if((String) jsonObject.get("ruleName") != null) {
			      tierAssignRuleDTO.setRuleName((String) jsonObject.get("ruleName"));
			      }
			      if((String) jsonObject.get("tierName") != null) {
			      tierAssignRuleDTO.setTierName((String) jsonObject.get("tierName"));
			      }
			      if((String) jsonObject.get("serverName") != null) {
			      tierAssignRuleDTO.setServerName((String) jsonObject.get("serverName"));
			      }
			      if((String) jsonObject.get("ruleType") != null) {
			      tierAssignRuleDTO.setRuleType((String) jsonObject.get("ruleType"));
			      }
			      if((String) jsonObject.get("userName") != null) {
			      tierAssignRuleDTO.setUserName((String) jsonObject.get("userName"));
			      }
			      if((String) jsonObject.get("topoName") != null) {
			      tierAssignRuleDTO.setTopoName((String) jsonObject.get("topoName"));
			      }
			      tierAssignRuleList.add(tierAssignRuleDTO);
				}
			    Log.debugLogAlways(className, methodName, "", "", "Method called. Data from tier_assign_rule collection = " +tierAssignRuleList);
			}
			   
		} catch (Exception e) {
			Log.errorLog(className, methodName, "", "", "Exception in getting tier assign rules." +e);
			e.printStackTrace();
		}
		return tierAssignRuleList;
	}

	@Override
	public JSONObject saveTierAssignRules(TierAssignRuleDTO tierAssignRuleDTO) {
		
	    String methodName  = "saveTierAssignRules";
		JSONObject retMessage = new JSONObject();
		try {
			// disableHtmlEscaping keeps characters such as <, > and = literal instead of escaping
			// them as unicode sequences; pretty printing only adds whitespace.
			Gson gson = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();

	    	String recordId = tierAssignRuleDTO.getId();
	    	// A non-empty topoName picks its own collection; for "demo" that is
	    	// "topology_demo_tier_assignment_rule".
	    	String ruleCollection = tierAssignRuleDTO.getTopoName() != null && !tierAssignRuleDTO.getTopoName().equals("") ? "topology_" + tierAssignRuleDTO.getTopoName() + "_tier_assignment_rule" : collectionName;
			JSONObject toSaveTierAssign = new JSONObject();
			
			toSaveTierAssign.put("ruleName", tierAssignRuleDTO.getRuleName());
			toSaveTierAssign.put("tierName", tierAssignRuleDTO.getTierName());
			toSaveTierAssign.put("serverName", tierAssignRuleDTO.getServerName());
			toSaveTierAssign.put("ruleType", tierAssignRuleDTO.getRuleType());
			toSaveTierAssign.put("userName", tierAssignRuleDTO.getUserName());
			toSaveTierAssign.put("topoName", tierAssignRuleDTO.getTopoName());
			
	    	// "-1" marks a new rule, which is inserted; any other id updates that document. A null
	    	// id throws, and a JSONObject with status false is returned.
	    	if (recordId.equals("-1")) {
	    		retMessage = crudRepository.insert(ruleCollection, gson.toJson(toSaveTierAssign), null);
	    	} 
	    	else {
	    		retMessage = crudRepository.update(ruleCollection, recordId, gson.toJson(toSaveTierAssign), null);
	    	}
	        Log.debugLogAlways(className, methodName, "", "", "Method called. Saved data in tier_assign_rule collection = " + retMessage);
		}
		catch(Exception e) {
			Log.errorLog(className, methodName, "", "", "Exception in saving tier-assign-rule" + e);
			// The exception text goes only to the log; the caller sees status false with a fixed
			// message.
			retMessage.put("status", false);
			retMessage.put("msg","Error in save.");
		}
        return retMessage;
	}

	@Override
	public JSONObject deleteTierAssignRule(String ruleName) {
		
		JSONObject retObj = new JSONObject();
		try {
			Gson gson = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
			JSONObject toDeleteObj = new JSONObject();
			toDeleteObj.put("ruleName", ruleName);
			// The filter matches every document with this ruleName. The repository's result is not
			// checked, so status true is returned whenever no exception is thrown.
			crudRepository.deleteByFilter(collectionName,gson.toJson(toDeleteObj), null);
			retObj.put("status", true);
			retObj.put("msg","Deleted Successfully");
		}
		catch(Exception e){
			Log.errorLog(className, "deleteTierAssignRule", "", "", "Exception in deleteTierAssignRule Method" +e);
			retObj.put("status", false);
			retObj.put("msg","Error in delete.");
		}
		return retObj;
	}
	
	/*
     * To get OID of particular document 
     * @param jsonObject
     * @return OID
     */
    public static String getOID(JSONObject jsonObject) {
    	
        // Expects extended JSON in which _id is an object holding "$oid". A missing or non-object
        // _id throws inside the try, so "-1" is returned.
        String oid = "-1";
        try{
            JSONObject objOID = (JSONObject) jsonObject.get("_id");

            if(objOID.get("$oid") != null) {
              oid = objOID.get("$oid").toString();   
            } 
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
        return oid;
    }
    
    private String getTierAssignCollectionName(String topologyName) {
    	
    	String methodName   = "getTierAssignCollectionName";
    	try {
    		Log.debugLogAlways(className, methodName, "", "", "Method called.topologyName = " +topologyName);
    		// String concatenation turns a null topologyName into the text "null", giving
    		// "topology_null_tier_assignment_rule". The field is set as a side effect, and the
    		// caller does not use the return value.
    		collectionName = "topology_" +topologyName +"_tier_assignment_rule";
    	}
    	catch(Exception e) {
    		Log.errorLog(className, methodName, "", "", "Error in creating collection name." +e);
		    e.printStackTrace();
    	}	   			  
		return collectionName;
    }
    
    private JSONArray readFromMongodb() {
	  return DBManagerFactory.getDBManagerInstance().getRepository().find(collectionName, null);
    }

}
