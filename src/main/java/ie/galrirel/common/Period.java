package ie.galrirel.common;

import java.text.SimpleDateFormat;

/**
 * An accounting period (a month), built from a date and shown as "yyyy-MM".
 */
public final class Period implements Comparable {

	private final java.sql.Date date;

	/**
	 * @param date any day of the period; may be null (an empty period)
	 */
	public Period(java.sql.Date date) {
		this.date = date;
	}

	/**
	 * @return the date the period was built from, for writing back to the database
	 */
	public java.sql.Date getSQLDate() {
		return date;
	}

	@Override
	public String toString() {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat("yyyy-MM").format(date);
	}

	@Override
	public int compareTo(Object o) {
		return toString().compareTo(((Period) o).toString());
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof Period) && toString().equals(o.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
}
