package abs.ra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import abs.ra.activity.LogInActivity;
import abs.ra.activity.RoutesActivity;
import abs.ra.db.DatabaseHelper;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogInActivityTest extends AppTestSupport
{
    @Test
    public void loginOverSoapStoresTheRoutesAndMarksThemExported()
    {
        saveSettings(false);
        LogInActivity activity = typeLogin("DRIVER1", "pass1");
        activity.findViewById(R.id.btnLogin).performClick();

        Intent next = waitForStartedActivity(activity);
        assertEquals(RoutesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, DatabaseHelper.getInstance().getRouteDbMgr().getAllRoutesForMobileDeviceData(RouteAssistantApp.getCurrentMobileDeviceID()).size());
        assertTrue(server.getExportedRouteIDs().contains(1201L));
    }
}
