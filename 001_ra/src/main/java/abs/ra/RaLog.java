/*
 * Static wrappers over android.util.Log; each passes its message or throwable through
 * String.valueOf, so a null message reaches Log as the text "null".
 */
package abs.ra;

import android.util.Log;

/**
 * The app's log, over android.util.Log.
 */
public final class RaLog
{
	private RaLog()
	{
	}

	public static void d(String tag, String msg)
	{
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg)
	{
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, Throwable throwable)
	{
		Log.e(tag, String.valueOf(throwable), throwable);
	}

	public static void e(String tag, String msg, Throwable throwable)
	{
		Log.e(tag, String.valueOf(msg), throwable);
	}
}
