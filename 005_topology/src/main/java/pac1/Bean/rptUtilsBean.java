package pac1.Bean;

import java.util.ArrayList;

import com.dorrerio.topology.bean.TopologyFileInfo;

/**
 * Small helpers of the report and topology beans: file permissions, durations, plain splitting
 * and names made safe for file names.
 */
public class rptUtilsBean
{
  /** Changes owner, group and mode of a file or directory through nsi_change_perm. */
  public static boolean changeFilePerm(String fileName, String userName, String group, String permission)
  {
    return TopologyFileInfo.changeFilePerm(fileName, userName, group, permission);
  }

  /** Milliseconds as seconds with three decimals, for example 1500 gives "1.500". */
  public static String convertMilliSecToSecs(long milliSeconds)
  {
    return String.format("%d.%03d", milliSeconds / 1000, Math.abs(milliSeconds % 1000));
  }

  /**
   * Splits on the literal delimiter (not a regular expression) and keeps empty fields, so
   * "a||b|" gives "a", "", "b", "".
   */
  public static String[] split(String data, String delimiter)
  {
    ArrayList<String> fields = new ArrayList<String>();
    int start = 0, index;
    while ((index = data.indexOf(delimiter, start)) != -1)
    {
      fields.add(data.substring(start, index));
      start = index + delimiter.length();
    }
    fields.add(data.substring(start));
    return fields.toArray(new String[0]);
  }

  /** Replaces every character that is not a letter, digit, '.', '-' or '_' with '_'. */
  public static String doReplaceName(String name)
  {
    if (name == null)
      return null;
    return name.replaceAll("[^A-Za-z0-9._-]", "_");
  }
}
