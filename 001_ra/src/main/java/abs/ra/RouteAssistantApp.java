/*
 * Keeps process-wide static state: the application context, the device settings loaded at
 * start-up, the logged-in user's session values and a flag the route screens check before starting
 * an upload. onCreate must run before any static getter is used, because it fills the context and
 * settings and initializes the database helper that getConfigurationObject and the activities
 * query. The route and device ids start at -1; RoutesActivity restores the route id to -1 each
 * time it resumes.
 */
package abs.ra;

import abs.ra.dao.ConfigurationDTO;
import abs.ra.db.DatabaseHelper;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

/**
 * Holds the session of the logged in driver and the device settings.
 */
public class RouteAssistantApp extends Application
{
	private static final String TAG = RouteAssistantApp.class.getName();
	private static final String WS_PATH = "RAService";

	private static Context context;
	private static DevicePreferences devicePreferences;
	private static String currentUserName;
	private static String currentPassword;
	private static long currentSystemUserID;
	private static long currentMobileDeviceID = -1;
	private static long currentRouteID = -1;
	private static boolean uploadWithAutosyncInProgress;

	@Override
	public void onCreate()
	{
		super.onCreate();
		context = getApplicationContext();
		// Null until the settings screen has saved once, so readers such as SettingsActivity test
		// for null.
		devicePreferences = DevicePreferences.load(getSharedPreferences("devicePreferences", MODE_PRIVATE));
		// Runs after context is set; getConfigurationObject and the activities reach the database
		// through DatabaseHelper.getInstance after this.
		DatabaseHelper.init(context);
	}

	public static Context getContext()
	{
		return context;
	}

	public static DevicePreferences getDevicePreferences()
	{
		return devicePreferences;
	}

	public static void setDevicePreferences(DevicePreferences preferences)
	{
		// Written to storage first, so the in-memory copy changes only once save has returned;
		// save uses commit, which writes synchronously.
		preferences.save(context.getSharedPreferences("devicePreferences", MODE_PRIVATE));
		devicePreferences = preferences;
	}

	/**
	 * The stored configuration property of that name, or null.
	 */
	public static ConfigurationDTO getConfigurationObject(String propertyName)
	{
		RuntimeExceptionDao<ConfigurationDTO, Long> configurationDao = DatabaseHelper.getInstance().getRuntimeExceptionDao(ConfigurationDTO.class);
		List<ConfigurationDTO> configurations = configurationDao.queryForEq(ConfigurationDTO.COLUMN_PROPERTY_NAME, propertyName);
		// When several rows share the name, the first one returned wins. storeAsCurrentDevice
		// deletes every configuration row before inserting, so duplicates can only come from a
		// single reply.
		return configurations.isEmpty() ? null : configurations.get(0);
	}

	/**
	 * The version shown on the login screen.
	 */
	public static String retreiveInternalApplicationVersion(Context ctx)
	{
		PackageInfo info = getPackageInfo(ctx);
		// Example: versionName 2.1 and versionCode 15 give "2.1 (15)". The result is an empty
		// string when the package lookup fails.
		return info == null ? "" : info.versionName + " (" + info.versionCode + ")";
	}

	/**
	 * The version sent to the server.
	 */
	public static String retrieveApplicationVersion(Context ctx)
	{
		PackageInfo info = getPackageInfo(ctx);
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context ctx)
	{
		try
		{
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// Logged and swallowed; both version getters turn the null into an empty string.
			RaLog.e(TAG, e);
			return null;
		}
	}

	/**
	 * The service path on the host that the REST and SOAP URLs use.
	 */
	public static String getWSPath()
	{
		return WS_PATH;
	}

	public static String getCurrentUserName()
	{
		return currentUserName;
	}

	public static void setCurrentUserName(String userName)
	{
		currentUserName = userName;
	}

	public static String getCurrentPassword()
	{
		return currentPassword;
	}

	public static void setCurrentPassword(String password)
	{
		currentPassword = password;
	}

	public static void setCurrentSystemUserID(long systemUserID)
	{
		currentSystemUserID = systemUserID;
	}

	public static long getCurrentMobileDeviceID()
	{
		return currentMobileDeviceID;
	}

	public static void setCurrentMobileDeviceID(long mobileDeviceID)
	{
		currentMobileDeviceID = mobileDeviceID;
	}

	public static long getCurrentRouteID()
	{
		return currentRouteID;
	}

	public static void setCurrentRouteID(long routeID)
	{
		currentRouteID = routeID;
	}

	public static boolean isUploadWithAutosyncInProgress()
	{
		return uploadWithAutosyncInProgress;
	}

	public static void setUploadWithAutosyncInProgress(boolean inProgress)
	{
		uploadWithAutosyncInProgress = inProgress;
	}
}
