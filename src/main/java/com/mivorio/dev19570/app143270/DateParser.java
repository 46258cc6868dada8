/*
 * Normalises the text, then tries each pattern through DateFormatCache and keeps the first that
 * consumes the whole string; formatting delegates to DateUtils relative to the given now.
 */
package com.mivorio.dev19570.app143270;

import android.text.format.DateUtils;

import java.text.ParsePosition;
import java.util.Date;

/**
 * Parses feed and podcast dates (RFC 822, ISO 8601, yyyy-MM-dd, yyyy) and formats them relative to
 * now.
 */
final class DateParser {
	/** Tried in order; a pattern counts only when it consumes the whole (normalised) string. */
	private static final String[] PATTERNS = {
		"d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss z", "d MMM yyyy HH:mm Z", "d MMM yyyy HH:mm z",
		"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ", "yyyy-MM-dd", "yyyy"
	};

	private DateParser() {
	}

	/** Returns the date, or null when the text matches none of the formats. */
	static Date parse(String text) {
		if (text == null) {
			return null;
		}
		// Drops an RFC 822 weekday, and writes an ISO 8601 "Z" or "+hh:mm" zone as "+0000"/"+hhmm".
		String s = text.trim().replaceFirst("^[A-Za-z]+,\\s*", "").replaceFirst("(\\d)Z$", "$1+0000")
				.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
		for (String pattern : PATTERNS) {
			ParsePosition position = new ParsePosition(0);
			Date date = DateFormatCache.getFormat(pattern, false).parse(s, position);
			// A shorter pattern can parse just a prefix: a timestamp with a T but no zone fails
			// every T pattern, and yyyy-MM-dd then stops after ten characters, so this index check
			// rejects it and parse returns null.
			if (date != null && position.getIndex() == s.length()) {
				return date;
			}
		}
		return null;
	}

	/** Relative text such as "5 min. ago" or "Jan 3". */
	static String formatDate(Date date, Date now) {
		// Both dates must be non-null; spans under a minute are reported at minute resolution, and
		// month names are abbreviated.
		return DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
				DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
	}
}
