/*
 * Formats sizes, durations and percentages as display strings, and narrows long to int with a
 * range check. Both byte formatters take unit labels from the bytesizes string array when a
 * Context supplies at least five, and otherwise use the built-in English labels. They then scan
 * UNIT_SIZES from largest down and format with the first unit the total reaches.
 */
package com.mivorio.dev19570.app143270;

import android.content.Context;
import android.content.res.Resources;

public final class FormatUtils {
      /**
       * Powers of 1024 from 2^40 down to 1, largest first; UNIT_LABELS and the resource array are
       * indexed in parallel with it.
       */
      static final long[] UNIT_SIZES = new long[]{1099511627776L, 1073741824L, 1048576L, 1024L, 1L};
      static final String[] UNIT_LABELS = new String[]{"TB", "GB", "MB", "KB", "bytes"};

   public static int checkedToInt(long value) {
      // A plain cast outside the int range would wrap silently, e.g. 2^31 becomes -2^31, so such
      // values throw instead.
      if(value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
         return (int)value;
      } else {
         throw new IllegalArgumentException(value + " cannot be cast to int without changing its value.");
      }
   }

   public static String formatDuration(int seconds) {
      String result;
      // 3725 s gives "1:02:05" and 125 s gives "2:05"; zero or negative input falls through to
      // "0:00".
      if(seconds >= 3600) {
         result = String.format("%d:%02d:%02d", new Object[]{Integer.valueOf(seconds / 3600), Integer.valueOf(seconds % 3600 / 60), Integer.valueOf(seconds % 60)});
      } else if(seconds > 0) {
         result = String.format("%d:%02d", new Object[]{Integer.valueOf(seconds / 60), Integer.valueOf(seconds % 60)});
      } else {
         result = "0:00";
      }

      return result;
   }

   public static String formatPercent(int part, int total) {
      // %.0f rounds half up, so 2 of 3 gives "67%".
      return String.format("%.0f%%", new Object[]{Double.valueOf((double)part / (double)total * 100.0D)});
   }

   public static String formatBytesProgress(Context context, long current, long total, String format) {
      int index = 0;
      String[] labels;
      if(context != null && context.getResources() != null) {
         try {
            labels = context.getResources().getStringArray(R.array.bytesizes);
            // An array with fewer than five entries would overrun labels[index] below, so the
            // defaults replace it.
            if(labels == null || labels.length < UNIT_SIZES.length) {
               labels = UNIT_LABELS;
            }
         } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            labels = UNIT_LABELS;
         }
      } else {
         labels = UNIT_LABELS;
      }

      if(labels == null || labels.length < UNIT_SIZES.length) {
         labels = UNIT_LABELS;
      }

      double totalBytes = (double)total;
      int unitCount = UNIT_SIZES.length;

      String result;
      while(true) {
         if(index >= unitCount) {
            result = "0 of <unknown> bytes";
            break;
         }

         // For total 1536 and current 512 the loop stops at index 3, passing 0.5, 1.5 and the KB
         // label; current is scaled by the total's unit, not its own.
         double scaled = totalBytes / (double)UNIT_SIZES[index];
         if(scaled >= 1.0D) {
            result = String.format(format, new Object[]{Double.valueOf((double)current / (double)UNIT_SIZES[index]), Double.valueOf(scaled), labels[index]});
            break;
         }

         ++index;
      }

      return result;
   }

   public static String formatBytes(Context context, long bytes, String format) {
      byte index = 0;
      String[] labels;
      if(context != null && context.getResources() != null) {
         try {
            labels = context.getResources().getStringArray(R.array.bytesizes);
            if(labels == null || labels.length < UNIT_SIZES.length) {
               labels = UNIT_LABELS;
            }
         } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            labels = UNIT_LABELS;
         }
      } else {
         labels = UNIT_LABELS;
      }

      if(labels == null || labels.length < UNIT_SIZES.length) {
         labels = UNIT_LABELS;
      }

      double totalBytes = (double)bytes;
      int unitCount = UNIT_SIZES.length;

      while(true) {
         if(index >= unitCount) {
            format = "<unknown> bytes";
            break;
         }

         double scaled = totalBytes / (double)UNIT_SIZES[index];
         if(scaled >= 1.0D) {
            // The format receives the scaled size and the label, e.g. 3145728 gives 3.0 and MB; a
            // total below one byte yields "<unknown> bytes".
            format = String.format(format, new Object[]{Double.valueOf(scaled), labels[index]});
            break;
         }

         ++index;
      }

      return format;
   }

   public static String formatMillis(int millis) {
      // Integer division drops the remainder, so 1999 ms shows as "0:01".
      return formatDuration(millis / 1000);
   }
}
