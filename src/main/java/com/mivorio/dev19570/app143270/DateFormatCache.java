/*
 * Hands out SimpleDateFormat instances set to UTC. They are cached per thread in a softly
 * referenced map, so each thread reuses its own formatters and the collector may drop them under
 * memory pressure.
 */
package com.mivorio.dev19570.app143270;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class DateFormatCache
{
  private static final ThreadLocal cache = new SoftMapThreadLocal();

  public static SimpleDateFormat getFormat(final String format, final boolean useLocaleDefault)
  {
    Map map = (Map)((SoftReference)cache.get()).get();
    // The soft reference may have been cleared, so a fresh map is created and stored back for this
    // thread.
    if (map == null)
    {
      map = new HashMap();
      cache.set(new SoftReference(map));
    }
    // Keyed by locale choice and pattern, so each choice gets its own formatter.
    String key = useLocaleDefault + format;
    SimpleDateFormat formatInstance = (SimpleDateFormat)map.get(key);
    if (formatInstance == null)
    {
      if (useLocaleDefault) formatInstance = new SimpleDateFormat(format, Locale.getDefault());
      else formatInstance = new SimpleDateFormat(format, Locale.US);
      formatInstance.setTimeZone(TimeZone.getTimeZone("UTC"));
      map.put(key, formatInstance);
    }
    return formatInstance;
  }
}
