/*
 * Pins the behaviour of the Helper formatters, Helper.dateDiffDays, ParseStringToDate and the
 * DCSUtils time stamps and double arithmetic. The default locale and time zone are changed for the
 * whole JVM, and only the time stamp test restores its zone.
 */
package ie.galrirel.JData;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ie.galrirel.common.DCSUtils;
import ie.torletec.util.ParseStringToDate;

import java.math.BigDecimal;
import java.text.ParseException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class CoreFormatTest {

	@Test
	void formatters() throws Exception {
		Locale.setDefault(Locale.UK);
		// GregorianCalendar months count from zero, so 11 is December and 10 below is November.
		Date xmas = new GregorianCalendar(2020, 11, 25).getTime();
		assertEquals(xmas, Helper.getFormatUKDate().stringToValue("25/12/2020"));
		assertNull(Helper.getFormatUKDate().stringToValue(" "));
		assertEquals(new BigDecimal("1234.57"), Helper.getFormatBigDecimal2().stringToValue("1,234.567"));
		assertEquals("1,234.50", Helper.getFormatBigDecimal2().valueToString(new BigDecimal("1234.5")));
		assertThrows(ParseException.class, () -> Helper.getFormatBigDecimal2().stringToValue("-1"));
		assertEquals(new BigDecimal("-1.50"), Helper.getFormatCurrencyNeg().stringToValue("-1.5"));
		// 0.12345 to four places gives 0.1235, so rounding is half up; half-even would give
		// 0.1234.
		assertEquals(new BigDecimal("0.1235"), Helper.getFormatBigDecimal4().stringToValue("0.12345"));
		assertEquals(42, Helper.getFormatNumber().stringToValue("42"));
		assertEquals("abc", Helper.getFormatString().stringToValue(" abc "));
	}

	@Test
	void dateDiffDaysCountsCalendarDaysAcrossDst() {
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
		// clocks went forward on 28/03/2021 and back on 31/10/2021
		Date from = new GregorianCalendar(2021, 2, 27, 12, 0).getTime();
		Date to = new GregorianCalendar(2021, 2, 29, 0, 30).getTime();
		// Noon on the 27th to 00:30 on the 29th is only 35.5 elapsed hours across the spring gap,
		// yet two calendar days; swapping the arguments flips the sign.
		assertEquals(2, Helper.dateDiffDays(from, to));
		assertEquals(-2, Helper.dateDiffDays(to, from));
		assertEquals(1, Helper.dateDiffDays(new GregorianCalendar(2021, 9, 30, 23, 30).getTime(),
				new GregorianCalendar(2021, 9, 31, 0, 10).getTime()));
	}

	@Test
	void parseStringToDate() throws Exception {
		assertEquals(new GregorianCalendar(2021, 10, 5).getTime(), ParseStringToDate.parse("05/11/2021"));
		assertThrows(ParseException.class, () -> ParseStringToDate.parse("2021-11-05x"));
		assertThrows(ParseException.class, () -> ParseStringToDate.parse(""));
		assertThrows(ParseException.class, () -> ParseStringToDate.parse("31/11/2021"));
		assertThrows(ParseException.class, () -> ParseStringToDate.parse("05/11/2021 10:00"));
	}

	@Test
	void timeStampsShowTheHourAfterMidnightAsZero() {
		TimeZone zone = TimeZone.getDefault();
		// a zone in which it is now the hour after midnight
		TimeZone.setDefault(new SimpleTimeZone(-ZonedDateTime.now(ZoneOffset.UTC).getHour() * 3600000, "AfterMidnight"));
		try {
			assertEquals(" 00:", DCSUtils.getTimeStamp().substring(10, 14));
			assertEquals(" 00:", DCSUtils.getTimeStampYearToMinute().substring(10, 14));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	void doublesRoundHalfUpAtTheirDecimalValue() {
		// The double nearest 0.285 lies just below it, so 0.29 comes only from rounding the
		// decimal value.
		assertEquals(0.29, DCSUtils.add(0.285, 0, 2));
		assertEquals(1.01, DCSUtils.subtract(1.015, 0.005, 2));
	}
}
