/*
 * Sends a topology change to the dashboard server servlet and logs the status that comes back.
 * setUrlCodeBase must be called before sending, because the servlet client is handed URLCodeBase
 * together with the fixed servlet path; main shows that order with an empty Tier. The round trip
 * goes through sendAndReciveObject, which turns any exception into a null return. The outcome is
 * not returned to the caller, it only reaches the log.
 */
package com.dorrerio.topology.bean;

import com.dorrerio.topology.servlet.TopologyServletClient;

import java.net.MalformedURLException;
import java.net.URL;

import pac1.Bean.Log;

public class TopologySendRecieve 
{

	private final String className = "TopologySendRecieve";

	/**
	 * The constructor overwrites this value; any level above 0 turns on debug logging, while
	 * servlet errors and a missing reply are logged at every level.
	 */
	private int debugLevel = 4;

	/**
	 * Passed to the servlet client together with URLCodeBase on each send.
	 */
	private final String servletName = "/DashboardServer/DashBoardServerServlet";

	// URL Codebase of server
	private URL URLCodeBase;	
	
	public TopologySendRecieve(int debug)
	{
		this.debugLevel = debug;
		if(debugLevel>0){
			Log.debugLogAlways(className, "TopologySendRecieve", "", "", "Constructor started with debugLevel="+debugLevel);
		}
	}
	
	/**
	 * Returns whatever the servlet client hands back, or null when an exception is thrown; an
	 * error text filled in by the client is logged but does not stop the reply from being
	 * returned.
	 */
	private Object sendAndReciveObject(Object obj)
	{
		if(debugLevel>0){
			Log.debugLogAlways(className, "sendandReciveObject", "", "", "Method Starts With Object."+obj);
		}

		try{
			StringBuffer errorMessage = new StringBuffer();
	
			// call server servlet
			// Server connection
			TopologyServletClient servletClient = new TopologyServletClient();
	
			obj = servletClient.runServlet(URLCodeBase, servletName, obj, errorMessage);

			if (errorMessage.length() > 0)
				Log.debugLogAlways(className, "sendandReciveObject", "", "", "Error from server servlet: " + errorMessage);

			if (debugLevel > 0)
      Log.debugLogAlways(className, "sendandReciveObject", "", "", "recieved object from server."+obj);

      return obj;
     }
     catch(Exception e){
				Log.stackTraceLog(className, "sendReqTestNumToServer", "", "", "Exception", e);
        return null;
      }
	}
	
	public void createAndSendTopologyStatus(TopologyChangeDTO topologyChangeDTO)
  {
    if (debugLevel > 0)
      Log.debugLogAlways(className, "createAndSendTopologyStatus", "", "", "Method Started with TopologyChangeDTO ="+topologyChangeDTO);

    Object obj = topologyChangeDTO.getTopologyEntityObject();
    
    // Only the debug logging depends on the entity type; the same DTO is sent for any entity.
    if(obj instanceof Tier)
		{
      if(debugLevel>0)
			  Log.debugLogAlways(className, "createAndSendTopologyStatus", "", "", "server map" + ((Tier)obj).getServerMap());
		} 
		if(obj instanceof Server)
		{
		  if(debugLevel>0)
			  Log.debugLogAlways(className, "createAndSendTopologyStatus", "", "", "server map" + ((Server)obj).getInstanceMap());
		}

    try 
    {
      // The reply replaces the DTO. A reply of another type throws ClassCastException, which the
      // catch below logs.
      topologyChangeDTO = (TopologyChangeDTO)sendAndReciveObject(topologyChangeDTO);

      if (topologyChangeDTO == null)
      {
        Log.debugLogAlways(className, "createAndSendTopologyStatus", "", "", "No status received from server");
        return;
      }

			if (debugLevel > 0)
      Log.debugLogAlways(className, "createAndSendTopologyStatus", "", "", "Status Recieved from server =" + topologyChangeDTO.isStatus() + " Error Message :" + topologyChangeDTO.getErrMsg());
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "createAndSendTopologyStatus", "", "", "Exception in sending topology", e);
    }
  }
  
public static void main(String args[]) throws MalformedURLException
{
  TopologyChangeDTO topologyChangeDTO = new TopologyChangeDTO();
  
  Tier tierObj = new Tier();
  topologyChangeDTO.setTopologyEntityObject(tierObj);
   
  TopologySendRecieve tsr = new TopologySendRecieve(4);
  
  URL serverURL = new URL("http://localhost:8010");
  tsr.setUrlCodeBase(serverURL);
  tsr.createAndSendTopologyStatus(topologyChangeDTO);
  
}

	public URL getUrlCodeBase()
	{
	  if(debugLevel>0)
		  Log.debugLogAlways(className, "createAndSendTopologyStatus", "", "", "Getting urlCodeBase ="+ URLCodeBase);
		return URLCodeBase;
	}

	public void setUrlCodeBase(URL urlCodeBase)
	{
	
	  if(debugLevel>0)
		  Log.debugLogAlways(className, "createAndSendTopologyStatus", "", "", "Setting URLCodeBase ="+ urlCodeBase);
		URLCodeBase = urlCodeBase;
	}
}
