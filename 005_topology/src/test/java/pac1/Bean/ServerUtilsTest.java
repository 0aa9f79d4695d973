/*
 * Writes two scripts into bin of the work directory. nsi_show_config prints ND, and
 * nsu_server_admin echoes its arguments and exits non-zero when its second argument is down.
 * CmdExec must then use the work-directory copy for PRODUCT_CMD and the PATH copy, which prints
 * NS, for SYSTEM_CMD. With -x the result must be null. runNsuServerCommand runs for hostA and
 * down: it returns false, writes hostA's echoed arguments to temp/serverhostA.info, and fills only
 * the second error buffer.
 */
package pac1.Bean;

import static com.dorrerio.topology.TestWork.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** Product commands come from $NS_WDIR/bin before the PATH; ServerUtils runs nsu_server_admin per server. */
class ServerUtilsTest
{
  @Test
  void runsProductCommandsAndServerCommands() throws Exception
  {
    reset();
    // A product command in the work directory wins over the one on the PATH (stubs/bin).
    write("bin/nsi_show_config", "#!/bin/sh\necho ND\n");
    write("bin/nsu_server_admin", "#!/bin/sh\necho \"$@\"\n[ \"$2\" != down ]\n");
    new File(WORK, "bin/nsi_show_config").setExecutable(true);
    new File(WORK, "bin/nsu_server_admin").setExecutable(true);
    CmdExec cmdExec = new CmdExec();
    assertEquals("[ND]", cmdExec.getResultByCommand("nsi_show_config", "-t", CmdExec.PRODUCT_CMD, "netstorm", "root").toString());
    assertEquals("[NS]", cmdExec.getResultByCommand("nsi_show_config", "-t", CmdExec.SYSTEM_CMD, "netstorm", "root").toString());
    assertNull(cmdExec.getResultByCommand("nsi_show_config", "-x", CmdExec.SYSTEM_CMD, "netstorm", "root"));

    Vector<String> servers = new Vector<>();
    servers.add("hostA");
    servers.add("down");
    Vector<StringBuffer> errors = new Vector<>();
    errors.add(new StringBuffer());
    errors.add(new StringBuffer());
    File outDir = new File(WORK, "temp");
    assertFalse(ServerUtils.getInstance().runNsuServerCommand(servers, errors, new ServerCMD(outDir.getPath(), "df -m /tmp", 30000, 0)));
    assertEquals("-s hostA -g -T 30000 -c df -m /tmp", Files.readString(new File(outDir, "serverhostA.info").toPath()).trim());
    assertEquals(0, errors.get(0).length());
    assertTrue(errors.get(1).toString().startsWith("Command failed on server down"));
  }
}
