/*
 * Checks two rules: how getReplacement fills $ placeholders from an alert, and that stored key
 * names survive percent-encoding followed by decoding.
 */
package com.dorrerio.alert.extension.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorrerio.alert.extension.dto.MultiConditionAlert;

import org.junit.jupiter.api.Test;

/** Rules the plug-ins' messages and stored keys rest on. */
class CavExtensionsUtilityTest
{
  @Test
  void placeholdersAreReplacedLongestFirstAndTheAlertIdIsBare()
  {
    MultiConditionAlert alert = new MultiConditionAlert();
    alert.setAlertID(42);
    alert.setServer("web1");
    alert.setServerIP("10.0.0.9");
    alert.setSeverity((byte) 3);
    alert.setRuleDesc(null);
    assertEquals("42&&id", CavExtensionsUtility.getReplacement("$a_id&&id", alert));
    assertEquals("web1 at 10.0.0.9 is Critical, desc=, $unknown",
        CavExtensionsUtility.getReplacement("$server at $server_ip is $severity, desc=$r_desc, $unknown", alert));
  }

  @Test
  void storedKeyNamesEncodeAndDecodeBackWhileTextOutsideEscapesStays()
  {
    String name = "((response.data.id)) a+b%/é";
    String encoded = CavExtensionsUtility.getInCodedFormOfChars(name);
    assertEquals("%28%28response.data.id%29%29%20a%2Bb%25%2F%C3%A9", encoded);
    assertEquals(name, CavExtensionsUtility.getCharsFromIncoded(encoded));
    assertEquals("sys_id", CavExtensionsUtility.getInCodedFormOfChars("sys_id"));
    // In %%22 the first % lacks two hex digits after it and stays, and only %22 becomes a quote; +
    // is not turned into a space.
    assertEquals("\"a+b 100%\"", CavExtensionsUtility.getCharsFromIncoded("%22a+b 100%%22"));
  }
}
