package stubs.dashboard;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the DashboardServer servlet /DashboardServer/DashBoardServerServlet, to which the
 * topology store (005 TopologySendRecieve) posts the changes of running topologies: one
 * Java-serialized TopologyChangeDTO in, the same change back with its status.
 *
 * It applies each change to the topologies it holds in memory, keyed
 * "topology/tierId/serverId/instanceId" by the change's level (0 topology to 3 instance): ADD (0)
 * and MODIFY (1) store the entity, DELETE (2) removes the key with everything below it,
 * REMOVE_CHILDREN (3) removes only what is below it. A MODIFY or DELETE of a key it does not
 * hold answers status false with the reason in errMsg. The change's class is read from this
 * process's class path (no compile dependency): run it with the 005_topology jar beside it. An
 * object of an unknown class is answered with a String, which the client reads as an error.
 *
 * Start: java -cp stubs/target/classes:005_topology/target/005_topology-1.0.0.jar
 *        stubs.dashboard.TopologyServletStandIn [port, default 8010]
 */
public class TopologyServletStandIn
{
  public static final String PATH = "/DashboardServer/DashBoardServerServlet";

  private final HttpServer server;
  private final List<Object> received = new CopyOnWriteArrayList<Object>();
  private final Map<String, Object> entities = new ConcurrentHashMap<String, Object>();

  public TopologyServletStandIn(int port) throws IOException
  {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext(PATH, this::handle);
  }

  public void start()
  {
    server.start();
  }

  public void stop()
  {
    server.stop(0);
  }

  public int getPort()
  {
    return server.getAddress().getPort();
  }

  /** Every change received, in order. */
  public List<Object> getReceived()
  {
    return received;
  }

  /** The entities held now, by key. */
  public Map<String, Object> getEntities()
  {
    return entities;
  }

  private void handle(HttpExchange exchange) throws IOException
  {
    Object reply;
    try
    {
      Object change = new ObjectInputStream(exchange.getRequestBody()).readObject();
      received.add(change);
      apply(change);
      reply = change;
    }
    catch (Exception e)
    {
      reply = "DashBoardServerServlet could not apply the request: " + e;
    }
    exchange.sendResponseHeaders(200, 0);
    try (ObjectOutputStream out = new ObjectOutputStream(exchange.getResponseBody()))
    {
      out.writeObject(reply);
    }
  }

  private void apply(Object change) throws Exception
  {
    String key = String.valueOf(get(change, "getTopologyName"));
    String[] ids = {"getTierId", "getServerId", "getInstanceId"};
    byte level = (Byte) get(change, "getOperationLevel");
    for (int i = 0; i < level && i < ids.length; i++)
      key += "/" + get(change, ids[i]);
    byte type = (Byte) get(change, "getOperationType");
    String childPrefix = key + "/";

    if (type == 0 || type == 1)
    {
      if (type == 1 && !entities.containsKey(key))
      {
        fail(change, "No " + key + " to modify");
        return;
      }
      Object entity = get(change, "getTopologyEntityObject");
      entities.put(key, entity == null ? key : entity);
    }
    else
    {
      if (type == 2 && entities.remove(key) == null)
      {
        fail(change, "No " + key + " to delete");
        return;
      }
      entities.keySet().removeIf(k -> k.startsWith(childPrefix));
    }
    System.out.println("DashBoardServerServlet: change type " + type + " applied to " + key);
  }

  private static void fail(Object change, String reason) throws Exception
  {
    change.getClass().getMethod("setStatus", boolean.class).invoke(change, false);
    ((StringBuffer) get(change, "getErrMsg")).append(reason);
  }

  private static Object get(Object target, String getter) throws Exception
  {
    Method method = target.getClass().getMethod(getter);
    return method.invoke(target);
  }

  public static void main(String[] args) throws IOException
  {
    TopologyServletStandIn standIn = new TopologyServletStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8010);
    standIn.start();
    System.out.println("DashBoardServerServlet stand-in on http://127.0.0.1:" + standIn.getPort() + PATH);
  }
}
