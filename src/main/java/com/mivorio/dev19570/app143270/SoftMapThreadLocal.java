/*
 * Gives each thread its own empty HashMap wrapped in a SoftReference, as DateFormatCache expects.
 */
package com.mivorio.dev19570.app143270;

import java.lang.ref.SoftReference;
import java.util.HashMap;

final class SoftMapThreadLocal
  extends ThreadLocal
{
  @Override
  protected final Object initialValue()
  {
    return new SoftReference(new HashMap());
  }
}
