/*
 * Translates the byte codes for event severity, state, reason and rule level into display strings,
 * and for most of them back again; it also counts events by severity. The name-to-code methods
 * compare strings exactly and fall back to a default for anything unknown, so a code turned into
 * text and back is not always the same code. Passing null to a name-to-code method throws a
 * NullPointerException, since equals is called on the argument.
 */
package com.dorrerio.alert.common;

import com.dorrerio.alert.event.dto.ActiveEvent;
import com.dorrerio.alert.event.dto.EventCounts;
import com.dorrerio.alert.history.dto.EventHistory;

import java.util.ArrayList;
import java.util.List;

public class EventUtility {

  /**
   * Codes 1 to 5 give Minor, Major, Critical, Info and No_Data; 0 and any other value give Normal.
   */
  public static String getSeverity(byte severity) {
    return severity == 1 ? "Minor"
        : severity == 2
            ? "Major"
            : severity == 3 ? "Critical"
                : severity == 4 ? "Info"
                    : severity == 5 ? "No_Data" : "Normal";
  }

  /**
   * Reverses getSeverity for its six names; any other string, including a different case such as
   * minor, gives 0.
   */
  public static byte getSeverityInByte(String severity) {
    return severity.equals("Minor") ? (byte) 1
        : severity.equals("Major") ? (byte) 2
            : severity.equals("Critical") ? (byte) 3
                : severity.equals("Info") ? (byte) 4
                    : severity.equals("No_Data") ? (byte) 5 : (byte) 0;
  }

  /**
   * Only 1 is Opened; every other value, including 0, reads as Resolved.
   */
  public static String getState(byte state) {
    return state == 1 ? "Opened" : "Resolved";
  }

  /**
   * Any string other than Opened gives 2, so getState(0) maps back to 2, not 0.
   */
  public static byte getStateInByte(String state) {
    return state.equals("Opened") ? (byte) 1 : (byte) 2;
  }

  /**
   * Uses a shorter reason set: 1, 3 and 4 keep their getReason names, and every other code,
   * including 2 (Continuous), reads as Ended.
   */
  public static String getReasonForOverlay(byte status) {
    return status == 1 ? "Started"
        : status == 3 ? "Upgraded" : status == 4 ? "Downgraded"
            : "Ended";
  }

  /**
   * Codes 1 to 17 have names, and any other value gives -. Each name's spelling, including dueto
   * in code 6, must match getReasonInByte exactly for the round trip to hold.
   */
  public static String getReason(byte status) {
    return status == 1 ? "Started"
        : status == 2 ? "Continuous"
            : status == 3
                ? "Upgraded"
                : status == 4
                    ? "Downgraded"
                    : status == 5
                        ? "Ended"
                        : status == 6
                            ? "Clear dueto Delete Rule"
                            : status == 7
                                ? "Clear due to Update Rule"
                                : status == 8
                                    ? "Clear due to Disable Rule"
                                    : status == 9
                                        ? "Force clear alert"
                                        : status == 10
                                            ? "Ended due to maintenance"
                                            : status == 11
                                                ? "Ended due to rule scheduling"
                                                : status == 12
                                                    ? "Ended due to global config change"
                                                    : status == 13
                                                        ? "Downscaling"
                                                        : status == 14
                                                            ? "No Data Available"
                                                            : status == 15
                                                                ? "Action config change"
                                                                : status == 16
                                                                    ? "Maintenance config change"
                                                                    : status == 17
                                                                        ? "Global config change"
                                                                        : "-";
  }

  /**
   * Reverses getReason for codes 1 to 17. Unmatched text, including the - that getReason returns
   * for unknown codes, gives 1 (Started); for example, getReason(20) is -, which maps back to 1.
   */
  public static byte getReasonInByte(String status) {
    return status.equals("Started") ? (byte) 1
        : status.equals("Continuous") ? (byte) 2
            : status.equals("Upgraded") ? (byte) 3
                : status.equals("Downgraded") ? (byte) 4
                    : status.equals("Ended") ? (byte) 5
                        : status.equals("Clear dueto Delete Rule") ? (byte) 6
                            : status.equals("Clear due to Update Rule")
                                ? (byte) 7
                                : status.equals("Clear due to Disable Rule")
                                    ? (byte) 8
                                    : status.equals("Force clear alert") ? (byte) 9
                                        : status.equals("Ended due to maintenance")
                                            ? (byte) 10
                                            : status.equals("Ended due to rule scheduling")
                                                ? (byte) 11
                                                : status.equals("Ended due to global config change")
                                                    ? (byte) 12
                                                    : status.equals("Downscaling") ? (byte) 13
                                                        : status.equals("No Data Available")
                                                            ? (byte) 14
                                                            : status.equals("Action config change")
                                                                ? (byte) 15
                                                                : status
                                                                    .equals("Maintenance config change")
                                                                        ? (byte) 16
                                                                        : status
                                                                            .equals("Global config change")
                                                                                ? (byte) 17
                                                                                : (byte) 1;
  }

  /**
   * This method is used to get summary of active events.
   * 
   * @param activeEvents
   * @return
   */
  public static List<EventCounts> getEventCounts(List<ActiveEvent> activeEvents) {
    // Builds six entries in the fixed order Critical, Major, Minor, No_Data, Info, Normal,
    // streaming the whole list once per entry. An empty list yields six zero counts, and
    // severities outside 0 to 5 are counted in no entry. For example, severities 3, 3 and 0 give
    // Critical 2, Normal 1 and zero for the rest.
    List<EventCounts> countList = new ArrayList<>();
    EventCounts ec = new EventCounts();

    ec.setName("Critical");
    ec.setCount(activeEvents.stream().filter(e -> e.getSeverity() == 3)
        .count());
    countList.add(ec);

    ec = new EventCounts();
    ec.setName("Major");
    ec.setCount(activeEvents.stream().filter(e -> e.getSeverity() == 2)
        .count());
    countList.add(ec);

    ec = new EventCounts();
    ec.setName("Minor");
    ec.setCount(activeEvents.stream().filter(e -> e.getSeverity() == 1)
        .count());
    countList.add(ec);

    ec = new EventCounts();
    ec.setName("No_Data");
    ec.setCount(activeEvents.stream().filter(e -> e.getSeverity() == 5)
        .count());
    countList.add(ec);

    ec = new EventCounts();
    ec.setName("Info");
    ec.setCount(activeEvents.stream().filter(e -> e.getSeverity() == 4)
        .count());
    countList.add(ec);

    ec = new EventCounts();
    ec.setName("Normal");
    ec.setCount(activeEvents.stream().filter(e -> e.getSeverity() == 0)
        .count());
    countList.add(ec);

    return countList;
  }

  /**
   * This method is used to get summary of history events.
   * 
   * @param activeEvents
   * @return
   */
  public static List<EventCounts> getHistoryEventCounts(List<EventHistory> activeEvents) {
    // Counts history events the same way but lists Info before No_Data, so the two methods return
    // entries in different orders.
    List<EventCounts> countList = new ArrayList<>();
    EventCounts ec = new EventCounts();

    ec.setName("Critical");
    ec.setCount(activeEvents.stream().filter(e -> e.getSeverity() == 3)
        .count());
    countList.add(ec);

    ec = new EventCounts();
    ec.setName("Major");
    ec.setCount(activeEvents.stream().filter(e -> e.getSeverity() == 2)
        .count());
    countList.add(ec);

    ec = new EventCounts();
    ec.setName("Minor");
    ec.setCount(activeEvents.stream().filter(e -> e.getSeverity() == 1)
        .count());
    countList.add(ec);

    ec = new EventCounts();
    ec.setName("Info");
    ec.setCount(activeEvents.stream().filter(e -> e.getSeverity() == 4)
        .count());
    countList.add(ec);
    ec = new EventCounts();
    ec.setName("No_Data");
    ec.setCount(activeEvents.stream().filter(e -> e.getSeverity() == 5)
        .count());
    countList.add(ec);

    ec = new EventCounts();
    ec.setName("Normal");
    ec.setCount(activeEvents.stream().filter(e -> e.getSeverity() == 0)
        .count());
    countList.add(ec);

    return countList;
  }

  /**
   * Uses a separate scale: 1 is LOW, 2 MEDIUM, 3 HIGH and 5 NAN, while 0, 4 and any other value
   * stay INFO.
   */
  public static String getSummerySeverity(byte severity) {
    String sev = "INFO";
    if (severity == 1)
      sev = "LOW";
    else if (severity == 2)
      sev = "MEDIUM";
    else if (severity == 3)
      sev = "HIGH";
    else if (severity == 5)
      sev = "NAN";

    return sev;
  }

  /**
   * Only level 1 is Group; every other value is Individual.
   */
  public static String getRuleLevel(byte level) {
    if (1 == level)
      return "Group";
    else
      return "Individual";
  }
}
