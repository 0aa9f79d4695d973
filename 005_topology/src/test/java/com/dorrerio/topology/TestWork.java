/*
 * Shared fixture for the topology tests: a work directory taken from the NS_WDIR environment
 * variable and one in-memory MongoDB server, started by the first reset and kept for the rest of
 * the JVM. Each reset wipes and rebuilds the directory, writes config.ini pointing at that server
 * and drops the database, so every test starts empty. run then drives one operation through
 * TopologyDTO.getTopologyObject, the tier, server, instance and dbInstance builders supply its
 * pipe-separated data lines, and lines reads a topology's conf file back.
 */
package com.dorrerio.topology;

import com.dorrerio.configdb.dbManagerFactory.DBManagerFactory;
import com.dorrerio.topology.bean.DBInstance;
import com.dorrerio.topology.bean.Instance;
import com.dorrerio.topology.bean.Server;
import com.dorrerio.topology.bean.Tier;
import com.dorrerio.topology.bean.TopologyDTO;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

/**
 * The tests' work directory ($NS_WDIR, set by surefire) and an in-memory MongoDB, which the
 * work directory's config.ini points at. reset() empties both.
 */
public final class TestWork
{
  /**
   * NS_WDIR must be set: with it missing this is null and reset fails on new File(WORK).
   */
  public static final String WORK = System.getenv("NS_WDIR");
  private static String mongoUri;

  /**
   * Each extra setting becomes its own config.ini line after the configdb.uri line, so
   * reset("product.type ND") writes two lines.
   */
  public static synchronized void reset(String... settings) throws IOException
  {
    if (mongoUri == null)
    {
      MongoServer server = new MongoServer(new MemoryBackend());
      // Port 0 lets the system pick a free port; getLocalAddress then reports the one chosen,
      // which goes into the URI.
      server.bind("127.0.0.1", 0);
      InetSocketAddress address = server.getLocalAddress();
      mongoUri = "mongodb://127.0.0.1:" + address.getPort();
    }
    // Removes the work directory itself, not only its contents; the mkdirs calls below rebuild it.
    delete(new File(WORK));
    new File(WORK, "topology").mkdirs();
    new File(WORK, "webapps/sys").mkdirs();
    StringBuilder config = new StringBuilder("configdb.uri=" + mongoUri + "\n");
    for (String setting : settings)
      config.append(setting).append('\n');
    write("webapps/sys/config.ini", config.toString());
    // Dropping the database keeps Mongo collections of an earlier test from reaching the next one.
    DBManagerFactory.getDBManagerInstance().getDatabase().drop();
  }

  public static void write(String path, String text) throws IOException
  {
    File file = new File(WORK, path);
    file.getParentFile().mkdirs();
    // Files.writeString creates or truncates the file, so a second write to the same path replaces
    // its text.
    Files.writeString(file.toPath(), text);
  }

  /** The data lines of a topology's conf file. */
  public static List<String> lines(String topology, String fileName) throws IOException
  {
    List<String> lines = Files.readAllLines(new File(WORK, "topology/" + topology + "/" + fileName).toPath());
    // Only lines starting with '#' and fully empty lines go; a line of spaces stays.
    lines.removeIf(line -> line.startsWith("#") || line.isEmpty());
    return lines;
  }

  /** Runs one operation as the servlet does: getTopologyObject on a request DTO. */
  public static TopologyDTO run(String operation, String topology, Consumer<TopologyDTO> setUp) throws Exception
  {
    TopologyDTO request = new TopologyDTO();
    request.setOperationName(operation);
    request.setTopologyName(topology);
    // setUp may be null when the operation needs nothing beyond its name and topology.
    if (setUp != null)
      setUp.accept(request);
    return request.getTopologyObject();
  }

  /** Adds tiers Web (1) and App (2), servers web1 (1, in Web) and app1 (2, in App), instances
   * i1 and i2 on web1 and DB instances d1 and d2 on app1, each through its ADD operation. */
  public static void addSampleTopology(String topology) throws Exception
  {
    // Parents are added before children, since an instance whose server or tier is missing is
    // refused.
    expectOk(run("ADD_TOPOLOGY", topology, null));
    expectOk(run("ADD_TIER", topology, r -> r.setTier(tier("Web", 1))));
    expectOk(run("ADD_TIER", topology, r -> r.setTier(tier("App", 2))));
    expectOk(run("ADD_SERVER", topology, r -> r.setServer(server("web1", 1, 1))));
    expectOk(run("ADD_SERVER", topology, r -> r.setServer(server("app1", 2, 2))));
    expectOk(run("ADD_INSTANCE", topology, r -> r.setInstance(instance("i1", 1, 1, 1))));
    expectOk(run("ADD_INSTANCE", topology, r -> r.setInstance(instance("i2", 2, 1, 1))));
    expectOk(run("ADD_DBINSTANCE", topology, r -> r.setDBInstance(dbInstance("d1", 1, 2, 2))));
    expectOk(run("ADD_DBINSTANCE", topology, r -> r.setDBInstance(dbInstance("d2", 2, 2, 2))));
  }

  public static TopologyDTO expectOk(TopologyDTO result)
  {
    // Any text in errMsg counts as failure; the result is returned so a caller can chain on it.
    if (result.getErrMsg().length() != 0)
      throw new AssertionError("Operation " + result.getOperationName() + " failed: " + result.getErrMsg());
    return result;
  }

  public static Tier tier(String name, int id)
  {
    Tier tier = new Tier();
    // tier("Web", 1) gives "Web|1|Web tier|0|NA", the exact line expected back in Tier.conf.
    tier.setData(name + "|" + id + "|" + name + " tier|0|NA");
    return tier;
  }

  public static Server server(String name, int id, int tierId)
  {
    Server server = new Server(false);
    server.setData(name + "|" + name + "|" + id + "|" + tierId + "|1|Y|root|pw|/jdk|/cmon|N|LinuxEx|2|0|0|0|1");
    return server;
  }

  public static Instance instance(String name, int id, int serverId, int tierId)
  {
    Instance instance = new Instance(false);
    instance.setData(name + "|" + name + "|desc|2|" + id + "|" + serverId + "|" + tierId + "|NA|NA|app|-1|-1|NA|NA|NA|NA|NA|0|0|1|NA");
    return instance;
  }

  public static DBInstance dbInstance(String name, int id, int serverId, int tierId)
  {
    DBInstance dbInstance = new DBInstance(false);
    dbInstance.setDBInstanceData(name + "|" + name + "|desc|postgres|" + id + "|" + serverId + "|" + tierId + "|NA|NA|app|-1|-1|NA|NA|NA|NA|NA|0|0|1|NA");
    return dbInstance;
  }

  private static void delete(File file)
  {
    File[] children = file.listFiles();
    if (children != null)
      for (File child : children)
        delete(child);
    // Runs after the children are gone, because a directory must be empty to delete; failures are
    // ignored.
    file.delete();
  }
}
