package abs.ra;

import static org.robolectric.Shadows.shadowOf;

import abs.ra.activity.LogInActivity;
import abs.ra.db.DatabaseHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import backoffice.BackOfficeServer;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the stand-in back office on a free loopback port for each test and drives the app as a
 * driver would.
 */
public abstract class AppTestSupport
{
    protected BackOfficeServer server;

    @Before
    public void startServer() throws Exception
    {
        server = BackOfficeServer.start(0, Paths.get("../stubs/backoffice/data.json"));
    }

    @After
    public void stopServer()
    {
        server.stop();
    }

    protected void saveSettings(boolean rest)
    {
        RouteAssistantApp.setDevicePreferences(new DevicePreferences("127.0.0.1:" + server.getPort(), "P01", "PDA01", rest));
    }

    /**
     * Runs the main looper until the condition holds; fails after 20 seconds.
     */
    protected static void waitFor(BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Logs in as the data file's driver and waits for the routes screen.
     */
    protected void login(boolean rest)
    {
        saveSettings(rest);
        LogInActivity activity = typeLogin("DRIVER1", "pass1");
        activity.findViewById(R.id.btnLogin).performClick();
        waitForStartedActivity(activity);
    }

    /**
     * Records a transaction at the stored stop with that original id, as the driver would.
     */
    protected static void addTransaction(long originalStopID) throws Exception
    {
        DatabaseHelper.getInstance().getTransactionDBManager().executeRaw("insert into TransactionDTO (routeID, stopID, transactionType, amount, transactionDate, "
                + "originalStopID, originalRouteID, syncStatus) select s.routeID, s.id, 'DELIVERY', 12.5, 0, s.originalStopID, r.originalRouteID, '0' "
                + "from StopDTO s join RouteDTO r on r.id = s.routeID where s.originalStopID = ?", String.valueOf(originalStopID));
    }

    protected static String text(int stringId, Object... args)
    {
        return RuntimeEnvironment.getApplication().getString(stringId, args);
    }

    protected static void waitForToast(int stringId, Object... args)
    {
        waitFor(() -> text(stringId, args).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    protected static LogInActivity typeLogin(String userName, String password)
    {
        LogInActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editUserName)).setText(userName);
        ((EditText) activity.findViewById(R.id.editPassword)).setText(password);
        return activity;
    }

    /**
     * Waits for the activity to start another one, and returns its intent.
     */
    protected static Intent waitForStartedActivity(Activity activity)
    {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
