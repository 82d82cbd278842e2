package abs.ra.util;

import abs.ra.RouteAssistantApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.function.Function;

import org.ksoap2.serialization.SoapObject;

public final class Utils
{
	private Utils()
	{
	}

	public static void forceCapitalLetters(EditText editText)
	{
		editText.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
	}

	/**
	 * Hides the soft keyboard of the activity, which may be null.
	 */
	public static void closeKeyboard(Activity activity)
	{
		if (activity == null)
		{
			return;
		}
		View view = activity.getCurrentFocus();
		if (view != null)
		{
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * True when the device settings choose REST over SOAP.
	 */
	public static boolean isRestWebservice()
	{
		return RouteAssistantApp.getDevicePreferences() != null && RouteAssistantApp.getDevicePreferences().isRestWebservice();
	}

	public static int safelyParseIntAttr(SoapObject soapObject, String name)
	{
		return safelyParseAttr(soapObject, name, Integer::valueOf, 0);
	}

	public static long safelyParseLongAttr(SoapObject soapObject, String name)
	{
		return safelyParseAttr(soapObject, name, Long::valueOf, 0L);
	}

	public static double safelyParseDoubleAttr(SoapObject soapObject, String name)
	{
		return safelyParseAttr(soapObject, name, Double::valueOf, 0d);
	}

	/**
	 * The attribute as a number, or zero when the SOAP object lacks it or it is not a number.
	 */
	private static <T> T safelyParseAttr(SoapObject soapObject, String name, Function<String, T> parser, T zero)
	{
		try
		{
			return parser.apply(safelyParseStringAttr(soapObject, name));
		}
		catch (NumberFormatException e)
		{
			return zero;
		}
	}

	/**
	 * The attribute's text, or "" when the SOAP object lacks it.
	 */
	public static String safelyParseStringAttr(SoapObject soapObject, String name)
	{
		return soapObject.hasAttribute(name) ? soapObject.getAttributeAsString(name) : "";
	}

	/**
	 * Null becomes "", so that non-null columns take the value.
	 */
	public static String safelyParseRestStringAttr(String value)
	{
		return value == null ? "" : value;
	}

	public static void showSimpleMessageDialog(Activity activity, int messageId)
	{
		new AlertDialog.Builder(activity).setMessage(messageId).setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * "9.4.3" and "9.4.3.17" both give 90403: major, minor and release, two digits each after the
	 * major.
	 */
	public static int getAbssoluteServerVersionNoReleaseOrPatch(String version)
	{
		String[] parts = version.trim().split("\\.");
		int absolute = 0;
		for (int i = 0; i < 3; i++)
		{
			absolute = absolute * 100 + (i < parts.length ? Integer.parseInt(parts[i]) : 0);
		}
		return absolute;
	}
}
