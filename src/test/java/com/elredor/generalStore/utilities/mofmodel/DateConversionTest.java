/*
 * Tests the date conversions of MDFObjectUtil: to and from its own string format, legacy string
 * formats, ISO 8601 strings and a five-byte encoding, and removing milliseconds. The field date
 * carries milliseconds, and seconds is the same instant without them, so every conversion that
 * keeps whole seconds only is checked against seconds.
 */
package com.elredor.generalStore.utilities.mofmodel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import aquintos.utilities.caching.TempCacheRegistry;
import aquintos.utilities.collections.Ref;

import java.time.Instant;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.HostExtension;

/** Date strings (own, legacy and ISO 8601 formats), five-byte dates and dates without milliseconds. */
@ExtendWith(HostExtension.class)
class DateConversionTest {
	private final Date date = Date.from(Instant.parse("2017-07-26T13:21:09.542Z"));
	private final Date seconds = Date.from(Instant.parse("2017-07-26T13:21:09Z"));

	@Test
	void datesToStringsAndBack() {
		// The own format writes milliseconds after a comma, followed by the offset. Reading that
		// string back gives the same Date.
		assertEquals("2017/07/26 13:21:09,542 +0000", MDFObjectUtil.convertToString(date));
		assertEquals(date, MDFObjectUtil.convertToDate(MDFObjectUtil.convertToString(date)));
		assertNull(MDFObjectUtil.convertToString(null));
	}

	@Test
	void datesFromOwnAndLegacyFormats() {
		assertEquals(date, MDFObjectUtil.convertToDate("2017-07-26 13:21:09.542 +0000"));
		// A time written two hours later with a +0200 offset names the same instant.
		assertEquals(date, MDFObjectUtil.convertToDate("2017/07/26 15:21:09,542 +0200"));
		// Day-first forms with a time or without one are read in the default time zone, like the
		// GregorianCalendar they are compared with.
		assertEquals(new GregorianCalendar(2017, Calendar.JULY, 26, 13, 21).getTime(), MDFObjectUtil.convertToDate("26.07.2017 13:21"));
		assertEquals(new GregorianCalendar(2017, Calendar.JULY, 26).getTime(), MDFObjectUtil.convertToDate("26.07.2017"));
		// Text that cannot be parsed gives new Date(0), not null. Only an empty string or null
		// gives null.
		assertEquals(new Date(0), MDFObjectUtil.convertToDate("no date"));
		assertNull(MDFObjectUtil.convertToDate(""));
		assertNull(MDFObjectUtil.convertToDate(null));
		// The calendar cache is registered only inside this try-with-resources block, so parsing
		// is checked with the cache as well. A .0 millisecond part yields the whole-second date.
		try (TempCacheRegistry.RunState cache = TempCacheRegistry.execWithRegisteredCache(MDFObjectUtil.CALENDAR_CACHE, Ref.class)) {
			assertEquals(date, MDFObjectUtil.convertToDate("2017-07-26 13:21:09.542 +0000"));
			assertEquals(seconds, MDFObjectUtil.convertToDate("2017-07-26 13:21:09.0 +0000"));
		}
	}

	@Test
	void iso8601Strings() {
		// The ISO 8601 output has no milliseconds, so the round trip yields seconds.
		assertEquals(seconds, MDFObjectUtil.convertFromISO8601String(MDFObjectUtil.convertToISO8601String(date)));
		assertEquals(seconds, MDFObjectUtil.convertFromISO8601String("2017-07-26T15:21:09+02:00"));
		assertEquals(seconds, MDFObjectUtil.convertFromISO8601String("2017-07-26T13:21:09Z"));
		// A space instead of T is not ISO 8601 and gives null.
		assertNull(MDFObjectUtil.convertFromISO8601String("2017-07-26 13:21:09"));
		assertNull(MDFObjectUtil.convertFromISO8601String(""));
		assertNull(MDFObjectUtil.convertToISO8601String(null));
	}

	@Test
	void fiveByteDatesAndStrippedMillis() {
		byte[] bytes = MDFObjectUtil.getByteFromDate(date);
		assertArrayEquals(new byte[] { 0, 89, 120, (byte) 151, 69 }, bytes);
		// The five bytes keep only whole seconds, so decoding them gives seconds.
		assertEquals(seconds, MDFObjectUtil.getDateFromByte(bytes[0], bytes[1], bytes[2], bytes[3], bytes[4]));
		assertEquals(seconds, MDFObjectUtil.stripMillisFromDate(date));
		// null is encoded as five zero bytes, and those decode to null.
		assertArrayEquals(new byte[5], MDFObjectUtil.getByteFromDate(null));
		assertNull(MDFObjectUtil.getDateFromByte((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
		// A time 2 to the 40th seconds after the epoch needs more than 40 bits, so it does not fit
		// five bytes and throws.
		assertThrows(RuntimeException.class, () -> MDFObjectUtil.getByteFromDate(new Date(0x10000000000L * 1000)));
	}
}
