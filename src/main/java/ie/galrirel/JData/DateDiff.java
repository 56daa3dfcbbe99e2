package ie.galrirel.JData;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Differences between dates in whole calendar days.
 */
public class DateDiff {
	private static final long DAY = 24L * 60 * 60 * 1000;

	private DateDiff() {
	}

	/**
	 * The signed number of calendar days from <code>from</code> to <code>to</code>;
	 * the time of day and daylight saving do not count.
	 */
	public static int daysUntil(GregorianCalendar from, GregorianCalendar to) {
		return (int) (dayNumber(to) - dayNumber(from));
	}

	private static long dayNumber(GregorianCalendar c) {
		GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(c.get(GregorianCalendar.YEAR), c.get(GregorianCalendar.MONTH), c.get(GregorianCalendar.DAY_OF_MONTH));
		return Math.floorDiv(utc.getTimeInMillis(), DAY);
	}
}
