package stubs.cmon;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * STAND-IN for the cmon monitoring agent (CavMonAgent) that the nsu_server_admin command of
 * 001_monitor talks to on TCP 7891. It answers that client's line protocol on 127.0.0.1 and does
 * the work on this machine: commands run through bash with <home>/bin as working directory (so a
 * relative cmon home ".." is <home>), files are written and read here, and the SSH/SFTP target
 * host of RUN_CMD_SSH and SFTPFile is taken to be this machine too (no SSH is made). It also
 * accepts the NDC relay's form of the session request, so it can stand for the relay (-H/-N).
 * The cmon status requests (cmon show, version, java_heap, show_monitors) describe this process;
 * the version is the text of <home>/version, which an upgrade package may bring.
 * LoadMBean connects to the JMX remote port (host:port) it is given and lists that JVM's MBeans.
 * DUMP_FILE answers as a Windows agent does: the file's path in Windows form, C:\cmon\<path under
 * home>, which DownloadFile and the delete that follow may name again.
 *
 * Start: java -cp stubs/target/classes stubs.cmon.CmonAgent [port (7891)] [home (./cmon-home)]
 */
public class CmonAgent implements Closeable
{
  private static final String OK = "Command executed successfully\n";
  private static final String FAILED = "Error: Command execution error\n";
  private static final String WINDOWS_HOME = "C:\\cmon\\";

  private final ServerSocket serverSocket;
  private final Path home;
  private final Path bin;
  private final long startTime = System.currentTimeMillis();
  private final Map<String, String> monitorDebugLevels = new TreeMap<String, String>();

  public CmonAgent(int port, Path home) throws IOException
  {
    this.home = home.toAbsolutePath().normalize();
    this.bin = this.home.resolve("bin");
    Files.createDirectories(bin);
    Files.createDirectories(this.home.resolve("tmp"));
    serverSocket = new ServerSocket();
    serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
  }

  public static void main(String[] args) throws IOException
  {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 7891;
    CmonAgent agent = new CmonAgent(port, Paths.get(args.length > 1 ? args[1] : "cmon-home"));
    System.out.println("cmon agent stand-in on 127.0.0.1:" + agent.getPort() + ", home " + agent.home);
    agent.acceptLoop();
  }

  public int getPort()
  {
    return serverSocket.getLocalPort();
  }

  /** Serves in a background thread until closed. */
  public CmonAgent start()
  {
    Thread thread = new Thread(this::acceptLoop, "cmon-agent");
    thread.setDaemon(true);
    thread.start();
    return this;
  }

  @Override
  public void close() throws IOException
  {
    serverSocket.close();
  }

  private void acceptLoop()
  {
    while(!serverSocket.isClosed())
    {
      try
      {
        Socket socket = serverSocket.accept();
        Thread thread = new Thread(() -> serve(socket), "cmon-session");
        thread.setDaemon(true);
        thread.start();
      }
      catch(IOException e)
      {
        // closed
      }
    }
  }

  // One session: requests one per line until CLOSE_SESSION or the client closes.
  private void serve(Socket socket)
  {
    try (Socket s = socket; InputStream in = new BufferedInputStream(s.getInputStream()); OutputStream out = new BufferedOutputStream(s.getOutputStream()))
    {
      String line;
      while((line = readLine(in)) != null && !line.equals("CLOSE_SESSION"))
      {
        if(!line.isEmpty())
          handle(line, in, out);
        out.flush();
      }
    }
    catch(IOException e)
    {
      // the client went away
    }
  }

  private void handle(String line, InputStream in, OutputStream out) throws IOException
  {
    if(line.startsWith("START_SESSION") || line.startsWith("nsu_server_admin_req;Msg=START_SESSION"))
      write(out, "SESSION_STARTED\n");
    else if(line.startsWith("RUN_CMD:"))
      runCommand(after(line, "RUN_CMD:"), false, out);
    else if(line.startsWith("RUN_CMD_BG:"))
      runCommand(after(line, "RUN_CMD_BG:"), true, out);
    else if(line.startsWith("RUN_CMD_SSH:"))   // ip|port|user|password|keys...|remote tech|command
      reply(out, run(decode(after(line, "RUN_CMD_SSH:").split("\\|", 14)[13])));
    else if(line.startsWith("GET_CMON_INFO"))
      write(out, "CMON_HOME=" + home + "\nJAVA_HOME=" + System.getProperty("java.home") + "\nOS_TYPE=" + System.getProperty("os.name") + "\nCMON_PORT=" + getPort() + "\n" + OK);
    else if(line.startsWith("CHECK_PORT:"))
      checkPort(after(line, "CHECK_PORT:"), out);
    else if(line.startsWith("RUNTIME_DEBUGLEVEL:"))
      setDebugLevel(after(line, "RUNTIME_DEBUGLEVEL:"), out);
    else if(line.startsWith("FTPFile:"))
      receiveFile(after(line, "FTPFile:"), in, out);
    else if(line.startsWith("SFTPFile:"))
      copyFile(after(line, "SFTPFile:"), out);
    else if(line.startsWith("DownloadFile:"))
      sendFile(decode(after(line, "DownloadFile:")).trim(), out);
    else if(line.startsWith("LoadMBean:"))
      loadMBeans(after(line, "LoadMBean:"), out);
    else if(line.startsWith("DUMP_FILE:"))
      dumpProcess(after(line, "DUMP_FILE:"), out);
    else if(line.contains(":"))   // monitor:arguments - run the monitor once (sent as typed)
      reply(out, run(line.replaceFirst(":", " ")));
    else
      write(out, "Error: Unknown request (" + line + ")\n" + FAILED);
  }

  // RUN_CMD:<program>:<arguments>, ':' in them sent as %3A; " -X 1" at the end asks for the output in a file.
  private void runCommand(String request, boolean background, OutputStream out) throws IOException
  {
    boolean toFile = request.endsWith(" -X 1");
    if(toFile)
      request = request.substring(0, request.length() - " -X 1".length());
    if(request.matches("(rm|del) [^ :]+"))   // the client deletes a file it fetched: rm|del <URL-encoded path>
    {
      deleteFile(localPath(URLDecoder.decode(request.substring(request.indexOf(' ') + 1), StandardCharsets.UTF_8).trim()), out);
      return;
    }
    String cmd = decode(request.replaceFirst(":", " ")).trim();
    String program = cmd.split(" ")[0];

    if(Paths.get(program).getFileName().toString().equals("cmon"))
      reply(out, cmonOperation(cmd.substring(program.length()).trim()));
    else if(cmd.equals("show_monitors"))
      reply(out, cmonOperation(cmd));
    else if(background)
    {
      Process process = processBuilder(cmd).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
      write(out, "Command started in background, pid " + process.pid() + "\n" + OK);
    }
    else if(toFile)
    {
      Result result = run(cmd);
      if(!result.ok)
      {
        reply(out, result);
        return;
      }
      Path file = Files.createTempFile(home.resolve("tmp"), "cmd_", ".out");
      Files.write(file, result.output.getBytes(StandardCharsets.UTF_8));
      write(out, "File Created|" + file + "\n" + OK);
    }
    else
      reply(out, run(cmd));
  }

  private Result cmonOperation(String operation)
  {
    switch(operation)
    {
      case "show":
        return new Result(true, "cmon is running. Pid = " + ProcessHandle.current().pid() + ", Port = " + getPort() + ", Home = " + home + ", Up since " + new Date(startTime));
      case "version":
        try
        {
          return new Result(true, "Version: " + new String(Files.readAllBytes(home.resolve("version")), StandardCharsets.UTF_8).trim());
        }
        catch(IOException e)
        {
          return new Result(true, "Version: unknown (no " + home.resolve("version") + ")");
        }
      case "java_heap":
        MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        return new Result(true, "Java heap of cmon (pid " + ProcessHandle.current().pid() + "): used = " + heap.getUsed() / 1024 + " KB, committed = " + heap.getCommitted() / 1024 + " KB, max = " + heap.getMax() / 1024 + " KB");
      case "show_monitors":
        synchronized(monitorDebugLevels)
        {
          if(monitorDebugLevels.isEmpty())
            return new Result(true, "No monitors running.");
          StringBuilder sb = new StringBuilder();
          monitorDebugLevels.forEach((name, level) -> sb.append(name).append(" (debug level ").append(level).append(")\n"));
          return new Result(true, sb.toString());
        }
      default:
        return new Result(false, "Unknown cmon operation (" + operation + ")");
    }
  }

  private void checkPort(String address, OutputStream out) throws IOException
  {
    int colon = address.lastIndexOf(':');
    try (Socket socket = new Socket())
    {
      socket.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1).trim())), 3000);
      write(out, "Port " + address + " is reachable.\n" + OK);
    }
    catch(Exception e)
    {
      write(out, "Port " + address + " is not reachable: " + e.getMessage() + "\n" + FAILED);
    }
  }

  // RUNTIME_DEBUGLEVEL:<monitor>|<level>
  private void setDebugLevel(String request, OutputStream out) throws IOException
  {
    String[] parts = request.split("\\|");
    if(parts.length != 2 || !parts[1].trim().matches("\\d+"))
    {
      write(out, "Error: Debug level has not been updated, request (" + request + ")\n");
      return;
    }
    synchronized(monitorDebugLevels)
    {
      monitorDebugLevels.put(parts[0], parts[1].trim());
    }
    write(out, "Debug level has been updated to " + parts[1].trim() + " for monitor " + parts[0] + "\n");
  }

  // FTPFile:<path>:<size>[:TAR][;binary=<size>], FTP_FILE_CREATED, the bytes, then the result. TAR: a zip to unpack beside it.
  private void receiveFile(String request, InputStream in, OutputStream out) throws IOException
  {
    if(request.contains(";binary="))
      request = request.substring(0, request.indexOf(";binary="));
    boolean isArchive = request.endsWith(":TAR");
    if(isArchive)
      request = request.substring(0, request.length() - ":TAR".length());
    int colon = request.lastIndexOf(':');
    long size = Long.parseLong(request.substring(colon + 1).trim());
    Path file = bin.resolve(decode(request.substring(0, colon))).normalize();
    try
    {
      Files.createDirectories(file.getParent());
      Files.deleteIfExists(file);
      Files.createFile(file);
    }
    catch(IOException e)
    {
      write(out, "Error: Unable to create file (" + file + "): " + e + "\n");
      return;
    }
    write(out, "FTP_FILE_CREATED\n");
    out.flush();

    try (OutputStream fileOut = Files.newOutputStream(file))
    {
      byte[] buffer = new byte[16 * 1024];
      for(long remaining = size; remaining > 0; )
      {
        int read = in.read(buffer, 0, (int) Math.min(buffer.length, remaining));
        if(read < 0)
          throw new IOException("Connection closed before the whole file was received.");
        fileOut.write(buffer, 0, read);
        remaining -= read;
      }
    }
    if(isArchive)
    {
      try
      {
        unzip(file, file.getParent());
        Files.delete(file);
      }
      catch(IOException e)
      {
        write(out, FAILED);
        return;
      }
    }
    write(out, OK);
  }

  private static void unzip(Path zip, Path dir) throws IOException
  {
    try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(zip)))
    {
      for(ZipEntry entry; (entry = zin.getNextEntry()) != null; )
      {
        Path target = dir.resolve(entry.getName().replace('\\', '/').replaceFirst("^/+", "")).normalize();
        if(!target.startsWith(dir))
          continue;
        if(entry.isDirectory())
          Files.createDirectories(target);
        else
        {
          Files.createDirectories(target.getParent());
          Files.copy(zin, target, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }

  // SFTPFile:ip|port|user|password|private key|public key|passphrase|proxy ip|proxy port|proxy user|proxy password|cipher|tech|local file|remote path|size
  private void copyFile(String request, OutputStream out) throws IOException
  {
    String[] fields = request.split("\\|");
    try
    {
      Path source = Paths.get(fields[13]);
      Path target = bin.resolve(decode(fields[14])).normalize();
      if(Files.isDirectory(target))
        target = target.resolve(source.getFileName());
      Files.createDirectories(target.getParent());
      Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
      write(out, "SFTP_FILE_UPLOADED\n");
    }
    catch(Exception e)
    {
      write(out, "Error: SFTP upload failed: " + e + "\n");
    }
  }

  private void deleteFile(Path file, OutputStream out) throws IOException
  {
    try
    {
      Files.delete(file);
      write(out, OK);
    }
    catch(IOException e)
    {
      write(out, "Unable to delete " + file + ": " + e + "\n" + FAILED);
    }
  }

  // File_Found:<size>, the bytes, then a newline and the success line.
  private void sendFile(String path, OutputStream out) throws IOException
  {
    Path file = localPath(path);
    if(!Files.isRegularFile(file) || !Files.isReadable(file))
    {
      write(out, "Error: File (" + file + ") not found.\n");
      return;
    }
    write(out, "File_Found:" + Files.size(file) + "\n");
    Files.copy(file, out);
    write(out, "\n" + OK);
  }

  // LoadMBean:<host>:<port> of a JMX remote port: writes the MBean names of that JVM to a file and answers its path.
  private void loadMBeans(String address, OutputStream out) throws IOException
  {
    String url = "service:jmx:rmi:///jndi/rmi://" + address.trim() + "/jmxrmi";
    StringBuilder sb = new StringBuilder("# MBeans of " + url + "\n");
    try (JMXConnector connector = JMXConnectorFactory.connect(new JMXServiceURL(url)))
    {
      connector.getMBeanServerConnection().queryNames(null, null).forEach(name -> sb.append(name).append('\n'));
    }
    catch(Exception e)
    {
      write(out, "ERROR: Unable to connect to JMX (" + url + "): " + e.toString().replaceAll("\\s+", " ") + "\n");
      return;
    }
    Path file = Files.createTempFile(home.resolve("tmp"), "mbeans_", ".txt");
    Files.write(file, sb.toString().getBytes(StandardCharsets.UTF_8));
    write(out, file + "\n");
  }

  // DUMP_FILE:procdump -mp|-ma <pid> -accepteula: writes what is known of the process to a file and answers its Windows path.
  private void dumpProcess(String cmd, OutputStream out) throws IOException
  {
    String[] words = cmd.trim().split("\\s+");
    ProcessHandle process = words.length > 2 && words[2].matches("\\d+") ? ProcessHandle.of(Long.parseLong(words[2])).orElse(null) : null;
    if(process == null)
    {
      write(out, FAILED);
      return;
    }
    Path file = home.resolve("tmp").resolve(process.pid() + (words[1].equals("-ma") ? "_full" : "_mini") + ".dmp");
    Files.write(file, ("Dump of process " + process.pid() + " (" + cmd + ")\n" + process.info() + "\n").getBytes(StandardCharsets.UTF_8));
    write(out, WINDOWS_HOME + home.relativize(file).toString().replace('/', '\\') + "\n");
  }

  // A path the client names: the Windows form C:\cmon\... is under <home>, anything else is on this machine.
  private Path localPath(String path)
  {
    if(path.startsWith(WINDOWS_HOME))
      return home.resolve(path.substring(WINDOWS_HOME.length()).replace('\\', '/')).normalize();
    return bin.resolve(path).normalize();
  }

  private ProcessBuilder processBuilder(String cmd)
  {
    ProcessBuilder pb = new ProcessBuilder("bash", "-c", cmd).directory(bin.toFile()).redirectErrorStream(true);
    pb.environment().put("CAV_MON_HOME", home.toString());
    pb.environment().put("PATH", bin + ":" + System.getenv("PATH"));
    return pb;
  }

  private Result run(String cmd)
  {
    try
    {
      Process process = processBuilder(cmd).start();
      process.getOutputStream().close();
      String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      return new Result(process.waitFor() == 0, output);
    }
    catch(Exception e)
    {
      return new Result(false, e.toString());
    }
  }

  // The output, ending with a newline, then the success or error line.
  private static void reply(OutputStream out, Result result) throws IOException
  {
    String output = result.output;
    if(!output.isEmpty() && !output.endsWith("\n"))
      output += "\n";
    write(out, output + (result.ok ? OK : FAILED));
  }

  private static void write(OutputStream out, String text) throws IOException
  {
    out.write(text.getBytes(StandardCharsets.UTF_8));
  }

  private static String after(String line, String prefix)
  {
    return line.substring(prefix.length());
  }

  // The client sends ':' as %3A and encodes nothing else here (only the path of its rm|del is URL-encoded); any other '%' stays.
  private static String decode(String s)
  {
    return s.replace("%3A", ":");
  }

  private static String readLine(InputStream in) throws IOException
  {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    int b;
    while((b = in.read()) != -1 && b != '\n')
      line.write(b);
    if(b == -1 && line.size() == 0)
      return null;
    String text = line.toString(StandardCharsets.UTF_8);
    return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
  }

  private static class Result
  {
    final boolean ok;
    final String output;

    Result(boolean ok, String output)
    {
      this.ok = ok;
      this.output = output;
    }
  }
}
