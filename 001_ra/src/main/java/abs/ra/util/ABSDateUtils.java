package abs.ra.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.util.Date;
import java.util.Locale;

public final class ABSDateUtils
{
	private ABSDateUtils()
	{
	}

	/**
	 * Now, as text for the log.
	 */
	public static String getLocalDateTime()
	{
		return LocalDateTime.now().toString();
	}

	/**
	 * Now, in epoch millis.
	 */
	public static long getLocalDateTimeLong()
	{
		return System.currentTimeMillis();
	}

	/**
	 * Epoch millis to the device's local date.
	 */
	public static LocalDate fromLongToLocalDate(long epochMillis)
	{
		return Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	public static String getDayNameShortOfWeek(LocalDate date)
	{
		return date.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.getDefault());
	}

	/**
	 * The date, and the time when withTime, in the formats the device is set to.
	 */
	public static String formatDateUsingDeviceSettings(Context context, LocalDateTime dateTime, boolean withTime)
	{
		Date date = Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
		String text = DateFormat.getDateFormat(context).format(date);
		return withTime ? text + " " + DateFormat.getTimeFormat(context).format(date) : text;
	}
}
