package pac1.Bean;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Product settings: the work directory ({@code NS_WDIR}) and the values of its
 * {@code webapps/sys/config.ini} ("key value" or "key=value" lines). The file is read on every
 * call, so a changed value takes effect at once.
 */
public class Config {

  public static String getWorkPath() {
    String workPath = System.getenv("NS_WDIR");
    if (workPath == null || workPath.isEmpty()) workPath = System.getProperty("NS_WDIR", "");
    return workPath;
  }

  /** The value of the key, or null when the file or the key is missing. */
  public static String getValue(String key) {
    Properties properties = new Properties();
    try (InputStream in = new FileInputStream(getWorkPath() + "/webapps/sys/config.ini")) {
      properties.load(in);
    } catch (Exception e) {
      return null;
    }
    String value = properties.getProperty(key);
    return value == null ? null : value.trim();
  }

  /** The value of the key, or the default when it is missing or empty. */
  public static String getIntValue(String key, String defaultValue) {
    String value = getValue(key);
    return value == null || value.isEmpty() ? defaultValue : value;
  }
}
