package abs.ra.util;

import android.content.Context;
import android.widget.Toast;

public final class CustomToast
{
	private CustomToast()
	{
	}

	public static void showLong(Context context, int messageId)
	{
		showLong(context, context.getString(messageId));
	}

	public static void showLong(Context context, String message)
	{
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Two long toasts in a row, for messages the driver must not miss.
	 */
	public static void showVeryLong(Context context, String message)
	{
		showLong(context, message);
		showLong(context, message);
	}
}
