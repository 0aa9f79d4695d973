package com.dorrerio.extension.client.dto;

/**
 * One notification of a rule or an action: the extension that receives the event and the policy
 * whose receivers it goes to. Stored with the rule or action, so the field names are the stored
 * names: {"name":"slack","policy":"Ops"}.
 *
 * name is the extension's folder under CavExtensionsConfig: servicenow, pagerduty, slack,
 * microsoftteams, ciscospark and alertsender are the built-in plug-ins; any other name is a
 * config-driven extension. policy selects the receivers (channels, webhooks, rooms, apps) listed
 * under that policy in the extension's config.json; it may be left out where the config lists none.
 */
public class NotificationConfig
{
  private String name;
  private String policy;

  public NotificationConfig()
  {
  }

  public NotificationConfig(String name, String policy)
  {
    this.name = name;
    this.policy = policy;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getPolicy()
  {
    return policy;
  }

  public void setPolicy(String policy)
  {
    this.policy = policy;
  }

  @Override
  public String toString()
  {
    return "NotificationConfig [name=" + name + ", policy=" + policy + "]";
  }
}
