/*
 * Exercises the static helpers of CommonUtility on small hand-built rules, metrics and events,
 * with no server or database. The helpers subject and metric build plain data objects, and cpuRule
 * builds a one-condition rule whose attributes are fed to the label, subject, condition-text and
 * history helpers. Each test checks exact strings and numbers, so a change in separators, wording
 * or reason codes shows up here.
 */
package com.dorrerio.alert.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorrerio.alert.common.processor.Metric;
import com.dorrerio.alert.event.dto.ActiveEvent;
import com.dorrerio.alert.event.dto.EventConditions;
import com.dorrerio.alert.history.dto.EventHistory;
import com.dorrerio.alert.rule.dto.Condition;
import com.dorrerio.alert.rule.dto.GraphMeasure;
import com.dorrerio.alert.rule.dto.HierarchyInfo;
import com.dorrerio.alert.rule.dto.MetricInfoAlert;
import com.dorrerio.alert.rule.dto.Rule;
import com.dorrerio.alert.rule.dto.Severity;
import com.dorrerio.alert.rule.dto.Subject;
import com.dorrerio.alert.rule.dto.ThresholdType;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CommonUtilityTest {

  /**
   * Reads the arguments as key, value pairs, so an odd count throws
   * ArrayIndexOutOfBoundsException; the tags keep the order given.
   */
  private static Subject subject(String... keyValues) {
    ArrayList<HierarchyInfo> tags = new ArrayList<>();
    for (int i = 0; i < keyValues.length; i += 2) {
      HierarchyInfo tag = new HierarchyInfo();
      tag.setKey(keyValues[i]);
      tag.setValue(keyValues[i + 1]);
      tags.add(tag);
    }
    Subject subject = new Subject();
    subject.setTags(tags);
    return subject;
  }

  /**
   * Each subject passed becomes one entry of the metric's subject list, in the same order.
   */
  private static Metric metric(String name, double value, Subject... subjects) {
    Metric metric = new Metric();
    metric.setName(name);
    metric.setValue(value);
    metric.setSubject(new ArrayList<>(List.of(subjects)));
    return metric;
  }

  /** A rule on graph A (CPU Utilization of System Stats) whose critical severity is A > 80. */
  private static Rule cpuRule(byte level) {
    Rule rule = new Rule();
    rule.setId(7);
    rule.setName("CPU High");
    // The level chooses how many leading tags of the first subject the common subject keeps (see
    // alertSubjectAndTexts).
    rule.getAttributes().setLevel(level);
    GraphMeasure measure = new GraphMeasure();
    measure.setMetric("CPU Utilization");
    measure.setMg("System Stats");
    MetricInfoAlert metric = new MetricInfoAlert();
    metric.setName("A");
    metric.setMeasure(measure);
    rule.getAttributes().setMetric(new ArrayList<>(List.of(metric)));
    Condition condition = new Condition();
    condition.setName("C1");
    condition.setmName("A");
    ThresholdType threshold = new ThresholdType();
    // Operator 1 is the one the condition text renders as "Greater Than".
    threshold.setOperator((byte) 1);
    threshold.setfThreshold(80);
    condition.setThresholdType(threshold);
    Severity critical = new Severity();
    // Severity id 3 is the only severity of this rule, so only that id finds the condition C1 and
    // its graph A.
    critical.setId((byte) 3);
    critical.setCondition("C1");
    critical.setConditionList(new ArrayList<>(List.of(condition)));
    rule.getAttributes().setSeverity(new ArrayList<>(List.of(critical)));
    return rule;
  }

  @Test
  void engineOpcodesAndConfigFlags() {
    // Every listed engine op type comes back unchanged from getOpcode.
    for (byte opType : new byte[] {1, 2, 11, 12, 13, 31, 32, 33, 34, 35, 36})
      assertEquals(opType, CommonUtility.getOpcode(opType));
    // enable (bit 0) and clear event (bit 2), as ConfigRequestHandler adds them
    assertEquals(5, CommonUtility.setBinaryBit(0, 1) + CommonUtility.setBinaryBit(2, 1));
    // A bit value of 0 adds nothing, whatever the position, so a disabled flag leaves the sum
    // alone.
    assertEquals(0, CommonUtility.setBinaryBit(3, 0));
  }

  @Test
  void currentValueIsLabelledWithTheGraphOfItsMetric() {
    Rule rule = cpuRule((byte) 0);
    // For severity 3 the prefix "A" is the graph name of condition C1, so it is replaced by that
    // graph's metric name.
    assertEquals("CPU Utilization:95.5", CommonUtility.updateMetricNameBasedOnCondition((byte) 3, rule.getAttributes(), "A:95.5"));
    // a bare value takes the metric of the severity's first condition
    assertEquals("CPU Utilization:95.5", CommonUtility.updateMetricNameBasedOnCondition((byte) 3, rule.getAttributes(), "95.5"));
    // The rule has no severity 2, so the value stays as it is.
    assertEquals("95.5", CommonUtility.updateMetricNameBasedOnCondition((byte) 2, rule.getAttributes(), "95.5"));
    // "B" names no graph of the rule, so the prefix stays as it is.
    assertEquals("B:1", CommonUtility.updateMetricNameBasedOnCondition((byte) 3, rule.getAttributes(), "B:1"));
  }

  @Test
  void alertSubjectAndTexts() {
    // Both subjects share Tier App and differ only in Server, S1 against S2.
    Metric a = metric("A", 95.5, subject("Tier", "App", "Server", "S1"), subject("Tier", "App", "Server", "S2"));
    ArrayList<Metric> metrics = new ArrayList<>(List.of(a));
    // At level 0 the tags of the first subject are joined with '>', giving App>S1; at level 1 only
    // the first tag, App, is kept.
    assertEquals("App>S1", CommonUtility.getTagInfo(CommonUtility.getCommonLevelSubject(metrics, cpuRule((byte) 0)).getTags()));
    assertEquals("App", CommonUtility.getTagInfo(CommonUtility.getCommonLevelSubject(metrics, cpuRule((byte) 1)).getTags()));
    // With no metrics and no rule the common subject is a single Default tag.
    assertEquals("Default", CommonUtility.getTagInfo(CommonUtility.getCommonLevelSubject(null, null).getTags()));

    // The condition text needs the metric's measure to print the metric name and its group in
    // parentheses.
    a.setMeasure(cpuRule((byte) 0).getAttributes().getMetric().get(0).getMeasure());
    EventConditions conditions = new EventConditions();
    conditions.setConditionList(cpuRule((byte) 0).getAttributes().getSeverity().get(0).getConditionList());
    // The text is built as condition name, metric (group), operator words, threshold and the
    // metric's current value in brackets.
    assertEquals("C1: CPU Utilization (System Stats) Greater Than 80 [value 95.5]",
        new CommonUtility().getSatisfiedConditionInformation(conditions, metrics));
    // Null conditions yield a lone dash instead of a text.
    assertEquals("-", new CommonUtility().getSatisfiedConditionInformation(null, metrics));
  }

  @Test
  void historyRowsOfRulesAndCustomEvents() {
    Rule rule = cpuRule((byte) 0);
    rule.setLastModifiedTs(1000);
    rule.setLastOperation((short) 35);
    // The reason code follows the rule's last operation: op 35 gives 6, op 32 gives 7 and op 31
    // gives 5.
    EventHistory deleted = CommonUtility.getEventHistoryfromRule(rule, "Rule deleted");
    assertEquals(6, deleted.getReason());
    assertEquals(7, deleted.getRuleId());
    // A rule history row has tr -1 and severity 4, and takes its event time from the rule's
    // last-modified timestamp.
    assertEquals(-1, deleted.getTr());
    assertEquals(4, deleted.getSeverity());
    assertEquals(1000, deleted.getEt());
    rule.setLastOperation((short) 32);
    assertEquals(7, CommonUtility.getEventHistoryfromRule(rule, "Rule updated").getReason());
    rule.setLastOperation((short) 31);
    assertEquals(5, CommonUtility.getEventHistoryfromRule(rule, "Rule added").getReason());

    ActiveEvent event = new ActiveEvent();
    event.setSeverity((byte) 2);
    event.setCommonSubject(subject("Tier", "App"));
    // A custom event gets rule id -2, the event type "Custom Event" and a tag text from its common
    // subject, here the single tag App.
    CommonUtility.setDefaultValueForCustomEvent(event);
    CommonUtility.setAlertIdForInfoEvent(event);
    assertEquals(-2, event.getRuleId());
    assertEquals("App", event.getTagInfo());
    assertEquals("Custom Event", event.getEventType());
    // The history row copies the active id and tag text of the event.
    EventHistory row = CommonUtility.getEventHistoryfromEvents(event);
    assertEquals(event.getActiveId(), row.getActiveId());
    assertEquals("App", row.getTagInfo());
  }
}
