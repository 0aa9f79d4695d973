package com.dorrerio.topology.servlet;

import com.dorrerio.topology.bean.TopologyDTO;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import pac1.Bean.Log;

public class TopologyServlet extends HttpServlet { //extends HttpServlet

  private String className = "TopologyServlet";

  /**
   * Contructor
   */
  public TopologyServlet ()
  {	  
    Log.debugLog(className, "TopologyServlet", "", "", "Method called");
  }

  /**
   * Called automatically by the servlet container when the servlet is initialized.
   */
  public void init ()
  {
    Log.debugLog(className, "init", "", "", "Method called");
  }

  /**
   * Called by the servlet container when the servlet is taken out of service.
   */
  public void destroy ()
  {
    Log.debugLog(className, "destroy", "", "", "Method called");

    super.destroy();
  }

  /**
   * handles doGet request
   * 
   * @param  req 	A reference to HttpServletRequest
   * @param  resp        A reference to HttpServletResponse
   */
  public void doGet (HttpServletRequest req, HttpServletResponse resp)
  throws ServletException, IOException
  {
    ObjectOutputStream oos = null;
    ObjectInputStream ois = null;
    String operation = "doGet";

    Log.debugLog(className, operation, "", "", "Method Started");

    try
    {
      oos = new ObjectOutputStream(resp.getOutputStream());
      ois = new ObjectInputStream(req.getInputStream());
      // Only a topology request and the types it holds are read from the body
      ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("com.dorrerio.topology.bean.*;java.lang.*;java.util.*;!*"));

      //the stream is null
      if (ois == null)
      {
        Log.errorLog(className, operation, "", "", "The Stream is null");
        return;
      }

      Object recvObj = ois.readObject();
      String requestType = "";
      long currentTime = System.currentTimeMillis();

      if (recvObj instanceof TopologyDTO)
      {
        oos.reset();
    	System.out.println("get_topology_dto");
        TopologyDTO topologyDTO = (TopologyDTO)recvObj;
        oos.writeObject(topologyDTO.getTopologyObject());
        Log.debugLog(className, operation, "", "", "Request type = GET_TOPOLOGY_DTO");
        oos.flush();
      }
      
      double totalIncludingProcessingTime = (double)(System.currentTimeMillis() - currentTime)/1000.0;
      Log.debugLogProfile(className, operation, "", "", "Total time including procssing time to send the response for request type " + requestType + " = " + totalIncludingProcessingTime + " seconds.");

        if (oos != null){
           oos.close();
           oos = null;
        }
           
        if (ois != null){
            ois.close();
            ois = null;
        }
    }
    catch (Exception ex)
    {
      Log.stackTraceLog(className, operation, "", "", "Exception in the doGet -", ex);
      // TopologyServletClient reads a String reply as the error message.
      if (oos != null)
      {
        oos.writeObject("Error in processing topology request. Please see - '$NS_WDIR/webapps/netstorm/logs/guiError.log' for more detail.");
        oos.flush();
      }
    }
  }

  /**
   * handles doPost request
   * 
   * @param  req 	A reference to HttpServletRequest
   * @param  resp        A reference to HttpServletResponse
   */
  public void doPost (HttpServletRequest req, HttpServletResponse resp)
  throws ServletException, IOException
  {
    Log.debugLog(className, "doPost", "", "", "Method Started");

    doGet(req, resp);
  }
}
