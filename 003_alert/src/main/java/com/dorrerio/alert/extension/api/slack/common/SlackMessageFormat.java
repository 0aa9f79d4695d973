/*
 * Holds one attachment's values, which are set one by one through write-only setters and then
 * turned into JSON; nothing in the class reads them back, so only serialization uses them.
 */
package com.dorrerio.alert.extension.api.slack.common;

import java.util.ArrayList;
import java.util.Map;

/**
 * One Slack message attachment. Gson writes it, so the field names are Slack's attachment keys.
 */
public class SlackMessageFormat
{
  private String fallback;
  private String color;
  private String pretext;
  private String text;
  private String footer;
  private String footer_icon;
  /**
   * This is a primitive, so with Gson's default settings it is written as 0 when never set, while
   * unset String and list fields are left out.
   */
  private long ts;
  private ArrayList<Map<String, Object>> fields;

  public void setFallback(String fallback)
  {
    this.fallback = fallback;
  }

  public void setColor(String color)
  {
    this.color = color;
  }

  public void setPretext(String pretext)
  {
    this.pretext = pretext;
  }

  public void setText(String text)
  {
    this.text = text;
  }

  public void setFooter(String footer)
  {
    this.footer = footer;
  }

  public void setFooter_icon(String footer_icon)
  {
    this.footer_icon = footer_icon;
  }

  public void setTs(long ts)
  {
    this.ts = ts;
  }

  public void setFields(ArrayList<Map<String, Object>> fields)
  {
    this.fields = fields;
  }
}
