package com.dorbevel.net.http;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An HTTP cookie as a client keeps it: parsed from a server's Set-Cookie header and sent back
 * as name=value in the Cookie header of later requests.
 */
public class Cookie
{
  private String m_name;
  private String m_value;

  private Cookie(String name, String value)
  {
    m_name = name;
    m_value = value;
  }

  /**
   * Adds the cookies of one Set-Cookie header value to the given ones; a cookie with the name of
   * one already there replaces it. A header that is not a cookie adds nothing.
   */
  public static Cookie[] parse(Cookie[] cookies, String header)
  {
    List parsed;
    try
    {
      // A header that breaks cookie syntax throws here, and the given array is returned unchanged.
      parsed = HttpCookie.parse(header);
    }
    catch (IllegalArgumentException e)
    {
      return cookies;
    }
    // Copied, so the caller's array is never changed.
    List result = new ArrayList(Arrays.asList(cookies));
    for (int j = 0; j < parsed.size(); j++)
    {
      HttpCookie httpCookie = (HttpCookie) parsed.get(j);
      // Only name and value are kept. Path, domain, expiry and the other attributes are dropped.
      Cookie cookie = new Cookie(httpCookie.getName(), httpCookie.getValue());
      // Walks backwards so that a removal does not shift an index still to be checked. Every
      // earlier cookie of the same name goes, even one from this same header.
      for (int i = result.size() - 1; i >= 0; i--)
      {
        if (((Cookie) result.get(i)).getName().equals(cookie.getName()))
          result.remove(i);
      }
      // Appended, so the latest cookie of a name always ends up last.
      result.add(cookie);
    }
    return (Cookie[]) result.toArray(new Cookie[result.size()]);
  }

  public String getName()
  {
    return m_name;
  }

  /** The form sent in a Cookie request header: name=value. */
  public String toExternalForm()
  {
    return m_name + "=" + m_value;
  }
}
