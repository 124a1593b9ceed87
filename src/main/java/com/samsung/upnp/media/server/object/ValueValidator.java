/*
 * Static checks for attributes and properties. Names containing "date" must parse as an ISO
 * "yyyy-MM-dd" date, and names containing "duration" must parse as an "hh:mm:ss" time of at most
 * 9 characters. The attributes restricted and searchable must be "0" or "1".
 * isValidContentProperty also removes invalid attributes from the given property in place.
 */
package com.samsung.upnp.media.server.object;

import com.samsung.xml.Attribute;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class ValueValidator {

  public static boolean isValidAttribute(Attribute attr) {
    if (attr == null)
      return false;
    if (attr.getName() == null || attr.getName().equals(""))
      return false;
    // validate Date column
    if (attr.getName().contains("date")) {
      if (!isValidDate(attr.getValue()))
        return false;
    }
    // validate Time format
    if (attr.getName().contains("duration")) {
      if (!isValidTime(attr.getValue()))
        return false;
    }
    if (attr.getName().equals("restricted")) {
      if (!isValidBoolean(attr.getValue()))
        return false;
    }
    if (attr.getName().equals("searchable")) {
      if (!isValidBoolean(attr.getValue()))
        return false;
    }
    return true;
  }

  public static boolean isValidContentProperty(ContentProperty cp) {
    if (cp == null)
      return false;
    if (cp.getName().equals(""))
      return false;
    int nAttr = 0;
    nAttr = cp.getNAttributes();
    // A property with neither attributes nor a value is rejected.
    if ((nAttr == 0) && cp.getValue().equals(""))
      return false;

    // validate Date column
    if (cp.getName().contains("date")) {
      if (!isValidDate(cp.getValue()))
        return false;
    }
    // validate Time format
    if (cp.getName().contains("duration")) {
      if (!isValidTime(cp.getValue()))
        return false;
    }
    // Any property whose name contains upnp:storageMedium is always rejected, whatever its value.
    if (cp.getName().contains("upnp:storageMedium")) {
      return false;
    }

    // drop invalid attributes; the count is refreshed after each step, and the index stays on
    // the slot of a removed attribute, where the next one has moved
    for (int i = 0; i < nAttr; nAttr = cp.getNAttributes(), i++) {
      Attribute attribute = cp.getAttribute(i);
      if (!isValidAttribute(attribute) && cp.removeAttribute(attribute))
        i--;

    }

    return true;
  }

  private static boolean isValidDate(String time) {
  	 // ISO year-month-day, as dc:date carries it. DateFormat.parse(String) needs only a parsable
  	 // prefix, so trailing text after a valid date, such as a time, still passes.
  	 DateFormat dtFormatter  = new SimpleDateFormat("yyyy-MM-dd");
 
    boolean result = false;
    try {
      dtFormatter.parse(time);
      result = true;
    } catch (Exception e) {
      result = false;
    }
    return result;
  }

  private static boolean isValidTime(String time) {
    // Example: "01:30:00" (8 characters) passes, while "0:00:05.000" (11 characters) is rejected
    // before parsing. Lenient parsing also accepts hours above 12.
    if (time.length() > 9)
      return false;
    SimpleDateFormat timeFormatter = new SimpleDateFormat("hh:mm:ss");
    boolean result = false;
    try {
      timeFormatter.parse(time);
      result = true;
    } catch (Exception e) {
      result = false;
    }
    return result;
  }
    
  /**
   * Only the exact strings "0" and "1" pass, so "true" and null are rejected.
   */
  private static boolean isValidBoolean(String value) {
      if (value != null 
              && (value.equals("0") || value.equals("1")) )
          return true;
      else
          return false;
  }
}
