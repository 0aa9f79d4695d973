package pac1.Bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date and time conversions between epoch milliseconds and formatted text. A null time zone
 * means the system's default.
 */
public class ExecutionDateTime
{
  public static String convertDateTimeStampToFormattedString(long timeStamp, String format, TimeZone timeZone)
  {
    SimpleDateFormat sdf = new SimpleDateFormat(format);
    sdf.setTimeZone(timeZone == null ? TimeZone.getDefault() : timeZone);
    return sdf.format(new Date(timeStamp));
  }

  /** Returns the epoch milliseconds of the text, or -1 when it does not match the format. */
  public static long convertFormattedDateToMilliscond(String date, String format, TimeZone timeZone)
  {
    SimpleDateFormat sdf = new SimpleDateFormat(format);
    sdf.setTimeZone(timeZone == null ? TimeZone.getDefault() : timeZone);
    try
    {
      return sdf.parse(date).getTime();
    }
    catch (ParseException e)
    {
      Log.errorLog("ExecutionDateTime", "convertFormattedDateToMilliscond", "", "", "Date '" + date + "' does not match format " + format);
      return -1;
    }
  }

  /** Formats epoch milliseconds in the system's time zone. */
  public static String convertTimeToFormattedString(long time, String format)
  {
    return convertDateTimeStampToFormattedString(time, format, null);
  }

  /** The system's time zone id, for example "Asia/Kolkata". */
  public static String getSystemTimeZoneInStr()
  {
    return TimeZone.getDefault().getID();
  }
}
