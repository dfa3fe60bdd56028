package com.dorbevel.server.jms;

import static org.junit.Assert.*;

import javax.jms.DeliveryMode;
import javax.jms.InvalidSelectorException;

import org.junit.Before;
import org.junit.Test;

/**
 * The selector engine on its own: MessageSelector matches headers and properties as the JMS 1.1
 * selector grammar says, with unknown (null) values neither selecting nor rejecting by themselves.
 */
public class MessageSelectorTest
{
  private DorbevelMessage msg;

  @Before
  public void makeMessage() throws Exception
  {
    msg = new DorbevelTextMessage("body");
    msg.setStringProperty("color", "red");
    msg.setIntProperty("weight", 3);
    msg.setByteProperty("b", (byte) 5);
    msg.setShortProperty("s", (short) 7);
    msg.setDoubleProperty("d", 2.5);
    msg.setBooleanProperty("flag", true);
    msg.setStringProperty("name", "abc_def");
    msg.setJMSPriority(4);
    msg.setJMSType("T1");
    msg.setJMSCorrelationID("c1");
    msg.setJMSDeliveryMode(DeliveryMode.PERSISTENT);
    msg.setJMSTimestamp(1000L);
  }

  /**
   * Parses the selector anew on each call; an InvalidSelectorException fails the test instead of
   * counting as not selected.
   */
  private boolean selects(String selector) throws InvalidSelectorException
  {
    return MessageSelector.getSelector(selector).isSelected(msg);
  }

  @Test
  public void grammarOfJms11() throws Exception
  {
    // "missing = 1 OR flag" selects because unknown OR true is true; "weight = 3.0" compares an
    // int with a double numerically.
    String[] yes = {
      "color = 'red' AND weight > 2",
      "JMSPriority = 4 AND JMSType = 'T1' AND JMSCorrelationID = 'c1' AND JMSTimestamp > 500",
      "JMSDeliveryMode = 'PERSISTENT'",
      "name LIKE 'abc\\_%' ESCAPE '\\'", "name LIKE 'a_c%'",
      "color IN ('green', 'red')", "weight BETWEEN 1 AND 3",
      "missing IS NULL", "color IS NOT NULL",
      "2 + 3 * 4 = 14", "d * 2 = 5", "weight = 3.0", "weight = JMSPriority - 1",
      "missing = 1 OR flag",
    };
    // "NOT (missing = 1)" and "missing > 1 AND flag" stay unknown, and unknown does not select;
    // "weight = 'red'" compares a number with a string.
    String[] no = {
      "color NOT IN ('red')", "weight NOT BETWEEN 1 AND 3", "name NOT LIKE 'abc%'",
      "NOT (missing = 1)", "missing > 1 AND flag", "weight = 'red'", "color <> 'red'",
    };
    for (String s : yes)
      assertTrue(s, selects(s));
    for (String s : no)
      assertFalse(s, selects(s));
  }

  @Test
  public void notBindsLooserThanComparison() throws Exception
  {
    // Read as NOT (weight = 3), and weight is 3.
    assertFalse(selects("NOT weight = 3"));
    // Each NOT applies to its own comparison: NOT false AND NOT false is true.
    assertTrue(selects("NOT weight = 4 AND NOT color = 'blue'"));
  }

  @Test
  public void numbersOfEveryKind() throws Exception
  {
    // unary minus on a header, byte and short properties, literals with leading zeros or a sign,
    // and a literal past the int range inside the selector
    String[] yes = {
      "-JMSPriority = -4", "b = 5", "s = 7", "b + s = 12",
      "weight > 00", "weight < 007", "weight > -0",
      "JMSTimestamp < 1700000000000 AND weight = 3",
    };
    // "b + s = 12" adds the byte 5 and the short 7; 1700000000000 is past the int range, so it has
    // to be taken as a long.
    for (String s : yes)
      assertTrue(s, selects(s));
  }
}
