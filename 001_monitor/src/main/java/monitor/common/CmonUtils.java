package monitor.common;

/**
 * Small helpers shared by the monitor library.
 */
public class CmonUtils
{
  /**
   * Turns a duration in milliseconds into text such as "2 days 03:04:05" (the days part only when
   * there is at least one day) or "00:00:07".
   */
  public static String convTimeToStr(long ms)
  {
    long secs = ms / 1000;
    long days = secs / 86400;
    String hms = String.format("%02d:%02d:%02d", (secs % 86400) / 3600, (secs % 3600) / 60, secs % 60);
    return days > 0 ? days + " days " + hms : hms;
  }
}
