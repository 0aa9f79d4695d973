/*
 * Part of the Alert Engine stand-in (see AlertEngineStub): reads the Alert Manager's request
 * frames and writes the engine's replies and alert event frames, in the layout the Alert Manager's
 * SocketUtils, BufferUtility and request/response handlers use. All values are little-endian.
 */
package stubs.engine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Frames {
  static final short ASYNC = 20;
  static final short ERROR = 999;
  static final short TSDB_ID = 0;

  private Frames() {
  }

  /** Message header: int size, short opcode, byte version, byte flags, long corelationId, short offLineFileCount, int txNameOffset, int reserved. */
  static ByteBuffer header(short opcode) {
    ByteBuffer bb = ByteBuffer.allocate(1 << 16).order(ByteOrder.LITTLE_ENDIAN);
    bb.putInt(0).putShort(opcode).put((byte) 1).put((byte) 0).putLong(0).putShort((short) 0).putInt(0).putInt(0);
    return bb;
  }

  /** Response-time header: int queryHead, byte node count, per node short id and int time. */
  static void rtHeader(ByteBuffer bb, int rtMs) {
    bb.putInt(0).put((byte) 1).putShort(TSDB_ID).putInt(rtMs);
  }

  static byte[] finish(ByteBuffer bb) {
    bb.putInt(0, bb.position() - 4);
    return Arrays.copyOf(bb.array(), bb.position());
  }

  /** Ack body as BufferUtility.readConfigResponse reads it: int msg length, int detail length, short tsdbId, int rt, msg, detail. */
  static byte[] ack(short opcode, int rtMs, String msg, String detail) {
    ByteBuffer bb = header(opcode);
    rtHeader(bb, rtMs);
    byte[] m = msg.getBytes(StandardCharsets.UTF_8);
    byte[] d = detail.getBytes(StandardCharsets.UTF_8);
    bb.putInt(m.length).putInt(d.length).putShort(TSDB_ID).putInt(rtMs).put(m).put(d);
    return finish(bb);
  }

  /** Error body as SocketUtils.parseTSDBErrorMessage reads it: int code, int length, msg, int length, detail. */
  static byte[] error(int code, String msg, String detail) {
    ByteBuffer bb = header(ERROR);
    rtHeader(bb, 0);
    byte[] m = msg.getBytes(StandardCharsets.UTF_8);
    byte[] d = detail.getBytes(StandardCharsets.UTF_8);
    bb.putInt(code).putInt(m.length).put(m).putInt(d.length).put(d);
    return finish(bb);
  }

  /** One alert, as EventResponseHandler reads it. */
  static final class Alert {
    int tr;
    int ruleId;
    int alertId;
    long st;
    long et;
    byte reason;
    byte severity;
    byte prevSeverity;
    String value;
    String metric;
    final List<String> conditions = new ArrayList<>();
    final List<String[]> tags = new ArrayList<>();
  }

  /** What the stand-in keeps of a rule: its metric names and each severity's condition names. */
  static final class Rule {
    int id;
    final List<String> metrics = new ArrayList<>();
    final Map<Byte, List<String>> conditions = new HashMap<>();
  }

  static byte[] event(Alert a) {
    ByteBuffer bb = header(ASYNC);
    rtHeader(bb, 0);
    bb.putLong(1); // response type: alerts follow
    bb.putShort(TSDB_ID).putInt(0);
    bb.putInt(a.ruleId).putInt(a.tr).putInt(1);
    bb.putInt(a.alertId).putLong(a.st).putLong(a.et).put(a.reason).put(a.severity).put(a.prevSeverity);
    byte[] value = a.value.getBytes(StandardCharsets.UTF_8);
    bb.putShort((short) value.length).put(value);
    if (a.metric == null) {
      bb.putInt(0);
    } else {
      bb.putInt(1);
      putString(bb, a.metric);
      bb.put((byte) a.tags.size()).put((byte) 1); // tags per subject, subjects
      for (String[] tag : a.tags) {
        putString(bb, tag[0]);
        putString(bb, tag[1]);
        bb.put((byte) 0); // mode
      }
      bb.put((byte) 0); // g-tags
      double v;
      try {
        v = Double.parseDouble(a.value);
      } catch (NumberFormatException e) {
        v = Double.NaN;
      }
      bb.putDouble(v);
    }
    bb.put((byte) a.conditions.size());
    for (String condition : a.conditions)
      putString(bb, condition);
    bb.put((byte) 0); // rule info
    return finish(bb);
  }

  private static void putString(ByteBuffer bb, String s) {
    byte[] b = s.getBytes(StandardCharsets.UTF_8);
    bb.put((byte) b.length).put(b);
  }

  /** A string the Alert Manager writes: its length (counting a trailing NUL) as a byte or short, then the bytes. */
  static String string(ByteBuffer bb, int length) {
    byte[] b = new byte[length];
    bb.get(b);
    int end = length > 0 && b[length - 1] == 0 ? length - 1 : length;
    return new String(b, 0, end, StandardCharsets.UTF_8);
  }

  static String string(ByteBuffer bb) {
    return string(bb, bb.get() & 0xff);
  }

  /** ConfigRequestHandler: operation, flag bits, padding, then the global settings. */
  static String config(ByteBuffer bb) {
    byte op = bb.get();
    byte flags = bb.get();
    bb.getShort();
    bb.getInt();
    return String.format("config %s enable=%b maintenance=%b clearEvent=%b reStructureAE=%b minBaselineValue=%s"
        + " numSkipSampleOnSR=%d autoScaleSkipDuration=%d validSamplePct=%s",
        op == 1 ? "update" : "add", (flags & 1) != 0, (flags & 2) != 0, (flags & 4) != 0, (flags & 8) != 0,
        bb.getDouble(), bb.getInt(), bb.getInt(), bb.getDouble());
  }

  /** MaintenanceRequestHandler: operation, recovery mode, count, 2 bytes gap, then the tasks (ids only for delete). */
  static String maintenance(ByteBuffer bb) {
    byte op = bb.get();
    StringBuilder sb = new StringBuilder("maintenance ").append(op == 0 ? "add" : op == 1 ? "update" : "delete");
    sb.append(" recoveryMode=").append(bb.get());
    int count = bb.getInt();
    bb.position(bb.position() + 2);
    sb.append(" tasks=").append(count);
    for (int i = 0; i < count; i++) {
      sb.append(" [id=").append(string(bb));
      if (op != 2) {
        int tags = bb.get();
        sb.append(" subject=");
        for (int t = 0; t < tags; t++)
          sb.append(t == 0 ? "" : ",").append(string(bb)).append('=').append(string(bb)).append("/mode").append(bb.get());
        sb.append(" trigger=").append(bb.getLong()).append(" start=").append(bb.getLong()).append(" end=").append(bb.getLong());
      }
      sb.append(']');
    }
    return sb.toString();
  }

  /** EventClearRequestHandler: operation, 7 bytes padding, rule count, per rule its id and active ids. */
  static String clear(ByteBuffer bb, List<long[]> cleared) {
    bb.get();
    bb.position(bb.position() + 7);
    int rules = bb.getInt();
    StringBuilder sb = new StringBuilder("clear rules=").append(rules);
    for (int r = 0; r < rules; r++) {
      int ruleId = bb.getInt();
      int n = bb.getInt();
      sb.append(" [rule ").append(ruleId).append(" alerts");
      for (int i = 0; i < n; i++) {
        long id = bb.getLong();
        cleared.add(new long[] {ruleId, id});
        sb.append(' ').append(id);
      }
      sb.append(']');
    }
    return sb.toString();
  }

  /** EventInitProcessor: rule count, rules flag, 3 bytes gap, per rule its id, last alert id and active alerts. */
  static String eventInit(ByteBuffer bb, List<Alert> active) {
    int rules = bb.getInt();
    StringBuilder sb = new StringBuilder("event init rules=").append(rules).append(" rulesAvailable=").append(bb.get() == 1);
    bb.position(bb.position() + 3);
    for (int r = 0; r < rules; r++) {
      int ruleId = bb.getInt();
      sb.append(" [rule ").append(ruleId).append(" lastAlertId=").append(bb.getLong());
      int alerts = bb.getInt();
      sb.append(" alerts=").append(alerts);
      for (int i = 0; i < alerts; i++) {
        Alert a = new Alert();
        a.ruleId = ruleId;
        a.alertId = bb.getInt();
        a.st = bb.getLong();
        a.et = bb.getLong();
        a.reason = bb.get();
        a.severity = bb.get();
        a.prevSeverity = bb.get();
        a.value = string(bb, bb.getShort());
        sb.append(" {id=").append(a.alertId).append(" severity=").append(a.severity).append(" value=").append(a.value);
        int metrics = bb.getInt();
        for (int m = 0; m < metrics; m++) {
          sb.append(" metric=").append(string(bb));
          int tags = bb.get();
          int subjects = bb.getShort();
          for (int s = 0; s < subjects; s++) {
            sb.append(s == 0 ? " subject=" : "|");
            for (int t = 0; t < tags; t++)
              sb.append(t == 0 ? "" : ",").append(string(bb)).append('=').append(string(bb)).append("/mode").append(bb.get());
            sb.append(':').append(bb.getDouble());
          }
        }
        int conditions = bb.get();
        for (int c = 0; c < conditions; c++)
          sb.append(" condition=").append(string(bb));
        String ruleInfo = string(bb);
        if (!ruleInfo.isEmpty())
          sb.append(" ruleInfo=").append(ruleInfo);
        sb.append('}');
        active.add(a);
      }
      sb.append(']');
    }
    return sb.toString();
  }

  private static final String[] RULE_OPS = {"add", "update", "enable", "disable", "delete"};
  private static final String[] CONDITION_TYPES = {"threshold", "change", "anomaly", "outliers", "forecast"};
  /** Bytes of each condition type's block after its present byte, in RuleRequestHandler's field order. */
  private static final int[] CONDITION_BLOCK = {47, 51, 24, 23, 52};

  /**
   * A rule delete shares opcode 35 with event init; its body is exactly the 8-byte lead-in and 4
   * bytes per rule id.
   */
  static boolean isRuleDelete(ByteBuffer bb) {
    return bb.remaining() > 8 && bb.remaining() == 8 + 4L * bb.getInt(bb.position() + 4);
  }

  /**
   * RuleRequestHandler: byte init, 3 bytes padding, rule count, per rule its id and, unless
   * deleted, the rule. Strings carry a short length.
   */
  static String rule(short opcode, ByteBuffer bb, List<Rule> rules) {
    boolean init = bb.get() == 1;
    bb.position(bb.position() + 3);
    int count = bb.getInt();
    StringBuilder sb = new StringBuilder("rule ").append(RULE_OPS[opcode - 31]).append(" init=").append(init)
        .append(" rules=").append(count);
    for (int r = 0; r < count; r++) {
      Rule rule = new Rule();
      rule.id = bb.getInt();
      sb.append(" [id=").append(rule.id);
      if (opcode != 35) {
        sb.append(" name=").append(string(bb, bb.getShort()));
        sb.append(" enable=").append((bb.get() & 1) != 0).append(" level=").append(bb.get())
            .append(" conditionType=").append(bb.get());
        bb.getInt(); // applyRuleAfter
        bb.getLong(); // chkStatusTime
        string(bb, bb.getShort()); // groups
        int metrics = bb.get();
        for (int m = 0; m < metrics; m++) {
          rule.metrics.add(string(bb, bb.getShort()));
          sb.append(" metric=").append(rule.metrics.get(m)).append('(').append(string(bb, bb.getShort()));
          bb.getInt();
          sb.append('/').append(string(bb, bb.getShort())).append(')');
          bb.getInt();
          string(bb, bb.getShort());
          bb.getInt();
        }
        int severities = bb.get();
        for (int v = 0; v < severities; v++) {
          byte id = bb.get();
          List<String> names = new ArrayList<>();
          rule.conditions.put(id, names);
          sb.append(" severity").append(id).append("='").append(string(bb, bb.getShort())).append('\'');
          int conditions = bb.get();
          for (int c = 0; c < conditions; c++) {
            bb.getInt();
            names.add(string(bb, bb.getShort()));
            sb.append(' ').append(names.get(c)).append(" on ").append(string(bb, bb.getShort()));
            int type = bb.get();
            bb.get(); // grpAffLevel
            bb.position(bb.position() + 16); // group affect thresholds
            boolean present = bb.get() == 1;
            if (type >= 0 && type < CONDITION_TYPES.length) {
              sb.append(" (").append(CONDITION_TYPES[type]).append(')');
              if (present)
                bb.position(bb.position() + CONDITION_BLOCK[type]);
            }
          }
        }
      }
      sb.append(']');
      rules.add(rule);
    }
    return sb.toString();
  }
}
