/*
 * Turns one RuleRequest into a single framed buffer for sending over TCP. The constructor only
 * stores the request and the init flag; createByteBuffer prepares the buffer through SocketUtils,
 * lets writeDataBuffer write the header and body, patches the length from the final position and
 * flips the buffer. writeDataBuffer walks the rules, writeRule walks metrics and severities,
 * writeCondition dispatches on the condition type to one of five block writers, and putString
 * frames every text field. The bb field carries the buffer between these calls, so the writers
 * rely on createByteBuffer having set it first.
 */
package com.dorrerio.alert.rule.processor.handler;

import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.common.RequestHelper;
import com.dorrerio.alert.exception.AlertException;
import com.dorrerio.alert.rule.dto.AnomalyType;
import com.dorrerio.alert.rule.dto.ChangeType;
import com.dorrerio.alert.rule.dto.Condition;
import com.dorrerio.alert.rule.dto.ForcastType;
import com.dorrerio.alert.rule.dto.GraphMeasure;
import com.dorrerio.alert.rule.dto.MetricInfoAlert;
import com.dorrerio.alert.rule.dto.OutliersType;
import com.dorrerio.alert.rule.dto.Rule;
import com.dorrerio.alert.rule.dto.RuleAttributes;
import com.dorrerio.alert.rule.dto.RuleRequest;
import com.dorrerio.alert.rule.dto.Severity;
import com.dorrerio.alert.rule.dto.ThresholdType;
import com.dorrerio.common.pool.socket.SocketUtils;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.mina.common.ByteBuffer;

/**
 * Encodes a rule request for the Alert Engine, in the little-endian layout of the other requests:
 * the 4-byte length, the message header with the op type as opcode (31 add, 32 update, 33 enable,
 * 34 disable, 35 delete), then
 *
 * <pre>
 * byte init (1 when the rules initialise the engine), 3 bytes padding, int rule count, and per rule:
 *   int id                                      (a delete sends the ids only)
 *   string name, byte flags (bit 0 enable, 1 skipSamples, 2 genAlertForNaN, 3 chkStatus, 4 schedule),
 *   byte level, byte conditionType, int applyRuleAfter, long chkStatusTime, string groups,
 *   byte metric count, per metric: string name, string mg, int mgId, string metric, int metricId,
 *     string mgType, int mgTypeId
 *   byte severity count, per severity: byte id, string condition expression, byte condition count,
 *     per condition: int id, string name, string mName, byte type, byte grpAffLevel,
 *     double gAffLevfTh, double gAffLevrTh, byte present, then if present the block of its type
 *     (0 threshold, 1 change, 2 anomaly, 3 outliers, 4 forecast) in its field order.
 * </pre>
 *
 * Strings are a short length that counts the trailing NUL, the UTF-8 bytes and the NUL.
 */
public class RuleRequestHandler implements RequestHelper {
  private static final Logger log = LogManager.getLogger(RuleRequestHandler.class);

  private RuleRequest ruleReq;
  private boolean initFlag;
  private ByteBuffer bb;

  public RuleRequestHandler(RuleRequest ruleReq, boolean initFlag) {
    this.ruleReq = ruleReq;
    this.initFlag = initFlag;
  }

  @Override
  public ByteBuffer createByteBuffer() throws AlertException {
    try {
      log.debug("Rule Request DTO: {}", ruleReq);
      // The result replaces the field; the header written next starts with the 4-byte length slot
      // patched below.
      bb = SocketUtils.init(bb);
      // The position after the last write is taken as the full message size.
      int bufferSize = writeDataBuffer();
      // An absolute put patches the slot without moving the position; the stored length leaves out
      // its own 4 bytes, so a 120-byte message carries 116.
      bb.putInt(0, bufferSize - 4);
      // Sets the limit to the written end and the position back to 0, so the client sends from the
      // first byte.
      bb.flip();
      log.debug("under createByteBuffer: messageSize: {}, msgType: {}", bufferSize, ruleReq.getOpType());
      return bb;
    } catch (Exception e) {
      // Any failure, such as a null request or rule list, surfaces as one AlertException with HTTP
      // 500 and code 114 that keeps the cause.
      throw new AlertException(HttpURLConnection.HTTP_INTERNAL_ERROR, 114, "Request parsing error/validation error",
          "Exception has occured in createByteBuffer method for rules " + e.getMessage(), e);
    }
  }

  private int writeDataBuffer() {
    // The op type is narrowed to a byte before getOpcode maps it; the other header arguments are
    // the same for every rule request.
    SocketUtils.writeMsgHeader(bb, 0, (short) CommonUtility.getOpcode((byte) ruleReq.getOpType()), (byte) 1, (byte) 0,
        (short) 0, 10);
    // The init flag is followed by a zero byte and a zero short, so the rule count starts 4 bytes
    // after the flag.
    bb.put(initFlag ? (byte) 1 : (byte) 0);
    bb.put((byte) 0);
    bb.putShort((short) 0);
    List<Rule> rules = ruleReq.getRules();
    // An empty list writes count 0 and no rule entries.
    bb.putInt(rules.size());
    for (Rule rule : rules) {
      bb.putInt(rule.getId());
      // Only delete (35) drops the body; enable and disable still send the full rule.
      if (ruleReq.getOpType() != 35)
        writeRule(rule);
    }
    return bb.position();
  }

  private void writeRule(Rule rule) {
    // A rule without attributes is encoded from the values of a new RuleAttributes instead of
    // failing.
    RuleAttributes attributes = rule.getAttributes() == null ? new RuleAttributes() : rule.getAttributes();
    putString(rule.getName());
    // Example: enable and chkStatus set, all else clear, gives bits 0 and 3, i.e. 1 | 8 = 9.
    int flags = CommonUtility.setBinaryBit(0, attributes.isEnable() ? 1 : 0)
        | CommonUtility.setBinaryBit(1, attributes.isSkipSamples() ? 1 : 0)
        | CommonUtility.setBinaryBit(2, attributes.isGenAlertForNaN() ? 1 : 0)
        | CommonUtility.setBinaryBit(3, attributes.isChkStatus() ? 1 : 0)
        | CommonUtility.setBinaryBit(4, attributes.isSchedule() ? 1 : 0);
    bb.put((byte) flags);
    bb.put(attributes.getLevel());
    bb.put(attributes.getConditionType());
    bb.putInt(attributes.getApplyRuleAfter());
    bb.putLong(attributes.getChkStatusTime());
    putString(attributes.getGroups());

    List<MetricInfoAlert> metrics = attributes.getMetric();
    // The count is one byte; a null list sends 0 and no entries.
    bb.put((byte) (metrics == null ? 0 : metrics.size()));
    if (metrics != null) {
      for (MetricInfoAlert metric : metrics) {
        // A metric without a measure is sent with the values of a new GraphMeasure.
        GraphMeasure measure = metric.getMeasure() == null ? new GraphMeasure() : metric.getMeasure();
        putString(metric.getName());
        putString(measure.getMg());
        bb.putInt(measure.getMgId());
        putString(measure.getMetric());
        bb.putInt(measure.getMetricId());
        putString(measure.getMgType());
        bb.putInt(measure.getMgTypeId());
      }
    }

    List<Severity> severities = attributes.getSeverity();
    bb.put((byte) (severities == null ? 0 : severities.size()));
    if (severities != null) {
      for (Severity severity : severities) {
        bb.put(severity.getId());
        putString(severity.getCondition());
        List<Condition> conditions = severity.getConditionList();
        // A null condition list sends count 0, matching an empty one.
        bb.put((byte) (conditions == null ? 0 : conditions.size()));
        if (conditions != null) {
          for (Condition condition : conditions)
            writeCondition(condition);
        }
      }
    }
  }

  private void writeCondition(Condition condition) {
    bb.putInt(condition.getId());
    putString(condition.getName());
    putString(condition.getmName());
    bb.put(condition.getType());
    bb.put(condition.getGrpAffLevel());
    bb.putDouble(condition.getgAffLevfTh());
    bb.putDouble(condition.getgAffLevrTh());
    // The type byte just written tells the engine which block follows; each writer begins with a
    // presence byte.
    switch (condition.getType()) {
    case 0:
      writeThreshold(condition.getThresholdType());
      break;
    case 1:
      writeChange(condition.getChangeType());
      break;
    case 2:
      writeAnomaly(condition.getAnomalyType());
      break;
    case 3:
      writeOutliers(condition.getOutliersType());
      break;
    case 4:
      writeForecast(condition.getForcastType());
      break;
    default:
      // An unknown type writes only a zero presence byte, the same bytes as a known type whose
      // settings object is null.
      bb.put((byte) 0);
    }
  }

  private void writeThreshold(ThresholdType t) {
    // Presence byte 1 followed by the fields; for null, byte 0 and nothing more.
    bb.put(t == null ? (byte) 0 : (byte) 1);
    if (t == null)
      return;
    bb.put(t.getDataType());
    bb.put(t.getOperator());
    bb.putDouble(t.getfThreshold());
    bb.putDouble(t.getsThreshold());
    bb.putDouble(t.getFrThreshold());
    bb.putDouble(t.getSrThreshold());
    bb.put(t.getWindowType());
    bb.putShort(t.getTimeWindow());
    bb.put(t.getTwUnit());
    bb.put(t.getPctType());
    bb.putDouble(t.getPct());
  }

  /**
   * The order differs from the threshold block: change follows operator, pctType and pct come
   * before the time window, and the past window and its unit come last.
   */
  private void writeChange(ChangeType t) {
    bb.put(t == null ? (byte) 0 : (byte) 1);
    if (t == null)
      return;
    bb.put(t.getDataType());
    bb.put(t.getOperator());
    bb.put(t.getChange());
    bb.putDouble(t.getfThreshold());
    bb.putDouble(t.getsThreshold());
    bb.putDouble(t.getFrThreshold());
    bb.putDouble(t.getSrThreshold());
    bb.put(t.getWindowType());
    bb.put(t.getPctType());
    bb.putDouble(t.getPct());
    bb.putShort(t.getTimeWindow());
    bb.put(t.getTwUnit());
    bb.putShort(t.getPastWindow());
    bb.put(t.getPwUnit());
  }

  /**
   * Carries no thresholds; the algorithm type and the deviation follow the window and percentage
   * fields.
   */
  private void writeAnomaly(AnomalyType t) {
    bb.put(t == null ? (byte) 0 : (byte) 1);
    if (t == null)
      return;
    bb.put(t.getDataType());
    bb.put(t.getOperator());
    bb.put(t.getWindowType());
    bb.putShort(t.getTimeWindow());
    bb.put(t.getTwUnit());
    bb.put(t.getPctType());
    bb.putDouble(t.getPct());
    bb.put(t.getAlgoType());
    bb.putDouble(t.getDeviation());
  }

  /**
   * Has no operator; the percentage fields come first, then window, algorithm type and tolerance.
   */
  private void writeOutliers(OutliersType t) {
    bb.put(t == null ? (byte) 0 : (byte) 1);
    if (t == null)
      return;
    bb.put(t.getDataType());
    bb.put(t.getPctType());
    bb.putDouble(t.getPct());
    bb.putShort(t.getTimeWindow());
    bb.put(t.getTwUnit());
    bb.put(t.getWindowType());
    bb.put(t.getAlgoType());
    bb.putDouble(t.getTolerance());
  }

  /**
   * The longest block: window and trend window, percentage, model and type bytes, with the four
   * thresholds at the end.
   */
  private void writeForecast(ForcastType t) {
    bb.put(t == null ? (byte) 0 : (byte) 1);
    if (t == null)
      return;
    bb.put(t.getDataType());
    bb.put(t.getOperator());
    bb.putShort(t.getTimeWindow());
    bb.put(t.getTwUnit());
    bb.put(t.getWindowType());
    bb.putShort(t.getTrendWindow());
    bb.put(t.getTrendWindowUnit());
    bb.put(t.getPctType());
    bb.putDouble(t.getPct());
    bb.put(t.getForecastModel());
    bb.put(t.getForecastType());
    bb.putDouble(t.getfThreshold());
    bb.putDouble(t.getsThreshold());
    bb.putDouble(t.getFrThreshold());
    bb.putDouble(t.getSrThreshold());
  }

  private void putString(String value) {
    // Null is sent as an empty string, so its length is 1 and it carries just the NUL. The length
    // counts UTF-8 bytes, not chars: "é" is 2 bytes plus the NUL, giving 3.
    byte[] bytes = ((value == null ? "" : value) + "\0").getBytes(StandardCharsets.UTF_8);
    bb.putShort((short) bytes.length);
    bb.put(bytes);
  }
}
