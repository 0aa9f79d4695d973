/*
 * Sends one serialized request object to a servlet over HTTP and reads back one serialized reply.
 * runServlet drives the steps in a fixed order: makeConnection sets up the HttpURLConnection,
 * openOos and sendRequest write the request, then openOis and rcvResponse read the reply. The
 * connection and all streams live in shared fields, and closeConnection disconnects and nulls them
 * after any failure and at the end of every runServlet call. Output must come before input because
 * HttpURLConnection refuses to write once its input stream has been requested.
 */
package com.dorrerio.topology.servlet;

import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pac1.Bean.Log;

public class TopologyServletClient
{
  private String className = "ServletCom";
  /**
   * makeConnection reuses this when it is non-null; closeConnection sets it back to null so the
   * next call builds a new one.
   */
  HttpURLConnection con = null;

  ObjectInputStream ois = null;
  ObjectOutputStream oos = null;
  OutputStream os = null;
  URL url = null;

  /**
   * Constructor
   */
  public TopologyServletClient ()
  {
    Log.debugLog (className, "ServletCom", "", "", "Method Starts.");
  }

  /**
   * Use to create ObjectInputStream
   */
  private boolean openOis (StringBuffer error)
  {
    Log.debugLog (className, "openOis", "", "", "Method Starts.");

    try
    {
      // getInputStream completes the request and waits for the reply, and the ObjectInputStream
      // constructor then reads the serialization header the server wrote.
      ois = new ObjectInputStream(con.getInputStream());

      if (ois != null)
        return true;

      closeConnection();

      error.append("ObjectInputStream can not be created");

      return false;

    }
    catch(Exception ex)
    {
      Log.errorLog (className, "openOis", "", "", "Exception" + ex);
      closeConnection();
      error.append("Error in making connection to server. Connection may be close.");
      return false;
    }
  }

  /**
   * Use to create ObjectOutputStream
   */
  private boolean openOos (StringBuffer error)
  {
    Log.debugLog (className, "openOos", "", "", "Method Starts.");

    try
    {
      // The ObjectOutputStream constructor writes its stream header into the request body at once.
      oos = new ObjectOutputStream(con.getOutputStream());

      if (oos == null)
      {
        closeConnection();
        error.append("ObjectOutputStream can not be created");
        return false;

      }

      // Kept so that closeStreams also closes the raw connection output stream.
      os = con.getOutputStream();

      if (os != null)
       return true;

      closeConnection();
      error.append("ObjectStream can not be created");
      return false;
    }
    catch(Exception ex)
    {
      Log.errorLog (className, "openOos", "", "", "Exception - " + ex);
      closeConnection();
      error.append("Error in making connection to server. Connection may be close.");
      return false;
    }
  }


  /**
   * Make Connnection with server
   */ 
  private boolean makeConnection (URL codebase, String servletName, StringBuffer error)
  {

    Log.debugLog(className, "makeConnection", "", "", "Method Starts. URLCodeBase = " + codebase);

    try
    {
      // An existing connection is returned as is, and codebase and servletName are then ignored.
      if (con != null)
      {
        Log.debugLog(className, "makeConnection", "", "", "connection already created");
        return true;
      }

      URL tempURL =  new URL(codebase + servletName);
      url = new URL(tempURL.toExternalForm() + "");
      con = (HttpURLConnection)url.openConnection();

      // With doOutput set, HttpURLConnection sends a POST, which the servlet passes on to the same
      // handling as GET.
      con.setDoOutput(true); //Indicate using of object output stream
      con.setDoInput(true);  //Indicate using of object input stream
      con.setUseCaches(false);
      con.setDefaultUseCaches(false);
      return true;
    }
    catch(Exception ex)
    {
      Log.errorLog(className, "makeConnection", "", "", "Exception in making connection to server - " + ex);
      closeConnection();
      error.append("Error in making connection to server. Connection may be close.");
      return false;
    }

  }

  /**
   * Use to send Request to server
   */ 
  private boolean sendRequest (Object obj, StringBuffer error)
  {
    Log.debugLog (className, "sendRequest", "", "", "Method Starts.");

    try
    {
      // reset clears the table of already written objects, so obj is sent in full and not as a
      // back-reference.
      oos.reset();
      oos.writeObject(obj);
      oos.flush();
      return true;
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "sendRequest", "", "", "Exception in sending Request - ", ex);
      closeConnection();
      error.append("Error in sending Request.Please see - '$NS_WDIR/webapps/netstorm/logs/guiError.log' for more detail.");
      return false;
    }
  }

  /**
   * Use to receive Response from server
   */ 
  private Object rcvResponse (StringBuffer error)
  {
    Log.debugLog (className, "rcvResponse", "", "", "Method Starts.");

    try
    {
      Object messageObj = ois.readObject();

      //If messageObj is instance of String then server sends some error
      if (messageObj instanceof String)
      {
        // The message goes into the caller's buffer, and the null return tells runServlet the
        // reply carried no data.
        error.append((String)messageObj);
        return null;
      }

     return messageObj;
    }
    catch(InvalidClassException ix) //if there is change in class version
    {
      Log.stackTraceLog (className, "rcvResponse", "", "", "Exception in receving Response - ", ix);
      closeConnection();
      // Earlier text in the buffer is dropped so that only the version message remains; the other
      // failure paths append instead.
      error.setLength(0);
      error.append("InvalidClassException: Class version is not matching.");
      return null;
    }
    catch(Exception ex)
    {
      Log.stackTraceLog (className, "rcvResponse", "", "", "Exception in receving Response - ", ex);
      closeConnection();
      error.append("Error in receving Response.Please see - '$NS_WDIR/webapps/netstorm/logs/guiError.log' for more detail.");
      return null;
    }
  }


  /**
   * This method is used servlet to make connection with server and get data from server 
   * @param obj request object to send
   * @return Object
   */
  public Object runServlet (URL codeBase, String servletName, Object obj, StringBuffer error)
  {
    // obj.toString() runs before the try block, so a null request throws NullPointerException to
    // the caller instead of returning null.
    Log.debugLog (className, "getDataFromServlet", "", "", "Method Starts. Request type = " + obj.toString());

    Object messageObj = null;

    try
    {
      // Each step closes the connection and fills the error buffer itself when it fails, so here
      // only null is returned.
      if (!makeConnection (codeBase, servletName, error)) return null;
      if (!openOos(error)) return null;
      if (!sendRequest(obj, error)) return null;
      if (!openOis(error)) return null;

      messageObj = rcvResponse(error);

      // Closing after every call means each runServlet opens a fresh connection and fresh streams.
      closeConnection();
      return messageObj;
    }
    catch(Exception ex)
    {
       Log.stackTraceLog (className, "getDataFromServlet", "", "", "Exception in the connectToServlet -", ex);
       closeConnection();
    }
    // Reached only after an unexpected exception, in which case nothing is added to the error
    // buffer.
    return null;
}

  /**
   * close streams
   */
  public void closeStreams ()
  {
    Log.debugLog(className, "closeStreams", "", "", "Method called");

    try
    {
      if (oos != null)
      {
        oos.close();
        oos = null;
      }

      if (ois != null)
      {
        ois.close();
        ois = null;
      }

      if (os != null)
      {
        os.close();
        os = null;
      }
    }
    catch (Exception ex)
    {
      Log.stackTraceLog (className, "closeStreams", "", "", "Exception in the connectToServlet -", ex);
      ex.printStackTrace();
    }
  }

  /**
   * close connection
   */
  public void closeConnection ()
  {
    Log.debugLog(className, "closeConnection", "", "", "Method called");

    try
    {
      // If disconnect throws, the catch below skips closeStreams, and the stream fields keep their
      // values.
      url = null;
      if (con != null)
      {
        con.disconnect();
        con = null;
      }

      closeStreams();
    }
    catch (Exception ex)
    {
      Log.stackTraceLog (className, "closeConnection", "", "", "Exception in the connectToServlet -", ex);
      ex.printStackTrace();
    }
  }
}
