package com.dorrerio.alert.config.dto;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One "appConfig" entry of an extension's config.json: the app (channel) an alert goes to, with
 * its id, key, usage flag and path variables, followed by whatever request settings the extension
 * reads from it (name, header, body, res, ...). The extension sender reads the entries in file
 * order, so the entry keeps every member of the file in its order and is written back whole; id,
 * key, app_used_for and path_variable are accessors over those members.
 */
public class ExtensionAppConfig extends LinkedHashMap<String, Object>
{
  private static final long serialVersionUID = -1620566386212212446L;

  public int getId()
  {
    Object id = get("id");
    if (id instanceof Number)
      return ((Number) id).intValue();
    return id == null ? 0 : Integer.parseInt(id.toString().trim());
  }

  public void setId(int id)
  {
    put("id", id);
  }

  public String getKey()
  {
    Object key = get("key");
    return key == null ? null : key.toString();
  }

  public void setKey(String key)
  {
    put("key", key);
  }

  /**
   * -1 when the entry has none.
   */
  public byte getApp_used_for()
  {
    Object usedFor = get("app_used_for");
    if (usedFor instanceof Number)
      return ((Number) usedFor).byteValue();
    return usedFor == null ? -1 : Byte.parseByte(usedFor.toString().trim());
  }

  public void setApp_used_for(byte app_used_for)
  {
    put("app_used_for", app_used_for);
  }

  /**
   * The path variables by name, or null when the entry has none in the form of an object.
   */
  @SuppressWarnings("unchecked")
  public Map<String, String> getPath_variable()
  {
    Object pathVariable = get("path_variable");
    return pathVariable instanceof Map ? (Map<String, String>) pathVariable : null;
  }

  public void setPath_variable(Map<String, String> path_variable)
  {
    put("path_variable", path_variable == null ? null : new LinkedHashMap<String, String>(path_variable));
  }

  /**
   * A copy that shares no nested object or list with this entry, so the copy's path variables can
   * be changed on their own.
   */
  public ExtensionAppConfig copyExtensionAppConfig()
  {
    ExtensionAppConfig copy = new ExtensionAppConfig();
    for (Map.Entry<String, Object> entry : entrySet())
      copy.put(entry.getKey(), copyValue(entry.getValue()));
    return copy;
  }

  @SuppressWarnings("unchecked")
  private static Object copyValue(Object value)
  {
    if (value instanceof Map)
    {
      Map<Object, Object> copy = new LinkedHashMap<Object, Object>();
      for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) value).entrySet())
        copy.put(entry.getKey(), copyValue(entry.getValue()));
      return copy;
    }
    if (value instanceof List)
    {
      List<Object> copy = new ArrayList<Object>();
      for (Object item : (List<Object>) value)
        copy.add(copyValue(item));
      return copy;
    }
    return value;
  }
}
