package abs.ra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import abs.ra.activity.LogInActivity;
import abs.ra.activity.RoutesActivity;
import abs.ra.activity.SettingsActivity;
import abs.ra.dao.ConfigurationDTO;
import abs.ra.dao.WearerAccountabilityDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.db.WearerInventoryDBMgr;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogInActivityTest extends AppTestSupport
{
    @Test
    public void opensWithTheVersionText()
    {
        LogInActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        assertEquals(text(R.string.txtAppVersion) + " 10.37 (1037)", ((TextView) activity.findViewById(R.id.txtAppVersion)).getText().toString());
    }

    @Test
    public void validatesTheFieldsAndTheSettings()
    {
        // No device preferences exist yet, but the empty user name is expected to be reported
        // first.
        typeLogin("", "pass1").findViewById(R.id.btnLogin).performClick();
        waitForToast(R.string.CODE_LOGIN_EMPTY_USER);
        typeLogin("DRIVER1", "pass1").findViewById(R.id.btnLogin).performClick();
        waitForToast(R.string.CODE_LOGIN_EMPTY_DEVICE_PREFERENCES);
        // Host and PDA code are filled and the second argument is left empty, so the next click is
        // expected to stop on the missing plant.
        RouteAssistantApp.setDevicePreferences(new DevicePreferences("127.0.0.1:1", "", "PDA01", false));
        typeLogin("DRIVER1", "pass1").findViewById(R.id.btnLogin).performClick();
        waitForToast(R.string.CODE_LOGIN_EMPTY_PLANT);
    }

    @Test
    public void remembersTheCredentialsWhenTheConfigurationShowsTheCheckBox()
    {
        saveSettings(false);
        assertEquals(View.GONE, typeLogin("DRIVER1", "pass1").findViewById(R.id.saveLoginCheckBox).getVisibility());
        // The row is written with raw SQL into the ConfigurationDTO table, and the activity below
        // is built only afterwards, so the check box is expected to be visible from creation.
        DatabaseHelper.getInstance().getRuntimeExceptionDao(ConfigurationDTO.class).executeRaw(
                "insert into ConfigurationDTO (propertyName, propertyValue) values ('SHOWREMEMBERMECREDENTIALS', '1')");
        ActivityController<LogInActivity> controller = Robolectric.buildActivity(LogInActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.editUserName)).setText("DRIVER1");
        ((EditText) controller.get().findViewById(R.id.editPassword)).setText("pass1");
        ((CheckBox) controller.get().findViewById(R.id.saveLoginCheckBox)).setChecked(true);
        // Pausing and stopping runs the first instance's lifecycle callbacks, and a fresh instance
        // is then expected to show the typed name and password.
        controller.pause().stop();

        LogInActivity again = Robolectric.buildActivity(LogInActivity.class).setup().get();
        assertEquals("DRIVER1", ((EditText) again.findViewById(R.id.editUserName)).getText().toString());
        assertEquals("pass1", ((EditText) again.findViewById(R.id.editPassword)).getText().toString());
    }

    @Test
    public void logsInOfflineOnceTheRoutesAreStored()
    {
        login(false);
        // The server is stopped after a first login, so the second login gets no replies.
        server.stop();
        LogInActivity activity = typeLogin("DRIVER1", "pass1");
        activity.findViewById(R.id.btnLogin).performClick();
        // This is read right after the click with no wait, so RoutesActivity is expected to start
        // without any server reply.
        assertEquals(RoutesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginOverSoapStoresTheRoutesAndMarksThemExported()
    {
        saveSettings(false);
        LogInActivity activity = typeLogin("DRIVER1", "pass1");
        activity.findViewById(R.id.btnLogin).performClick();

        Intent next = waitForStartedActivity(activity);
        assertEquals(RoutesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, DatabaseHelper.getInstance().getRouteDbMgr().getAllRoutesForMobileDeviceData(RouteAssistantApp.getCurrentMobileDeviceID()).size());
        // markRoutesAsExportedToPDA adds each received ORID to this set, so 1201 here shows the
        // app confirmed the download.
        assertTrue(server.getExportedRouteIDs().contains(1201L));
    }

    @Test
    public void loginOverRestStoresTheRoutesWithTheWearerRowsLinked() throws Exception
    {
        login(true);
        assertEquals(2, DatabaseHelper.getInstance().getRouteDbMgr().getAllRoutesForMobileDeviceData(RouteAssistantApp.getCurrentMobileDeviceID()).size());
        assertEquals(2, server.getExportedRouteIDs().size());
        WearerInventoryDBMgr wearers = DatabaseHelper.getInstance().getWearerInventoryDBMgr();
        assertEquals(4, wearers.countOf());
        // This counts wearer rows that still lack an inventory line ID, so zero means all four
        // were linked.
        assertEquals(0, wearers.queryBuilder().where().isNull(WearerAccountabilityDTO.COLUMN_INVENTORY_LINE_ID).countOf());
    }

    @Test
    public void wrongPasswordAndStoppedServerGetTheirMessages()
    {
        saveSettings(true);
        typeLogin("DRIVER1", "wrong").findViewById(R.id.btnLogin).performClick();
        waitForToast(R.string.CODE_LOGIN_INVALID_SYS_USER);
        saveSettings(false);
        typeLogin("DRIVER1", "wrong").findViewById(R.id.btnLogin).performClick();
        waitForToast(R.string.CODE_LOGIN_INVALID_SYS_USER);
        server.stop();
        typeLogin("DRIVER1", "pass1").findViewById(R.id.btnLogin).performClick();
        waitForToast(R.string.CODE_DEVICE_CONNECTIVITY);
    }

    @Test
    public void settingsMenuOpensTheSettingsOrAsksForThePasswordFirst()
    {
        LogInActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        // Before any login the menu item opens SettingsActivity at once, with no password dialog.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.editHostIP)).setText("127.0.0.1:" + server.getPort());
        ((EditText) settings.findViewById(R.id.editPlantCode)).setText("P01");
        ((EditText) settings.findViewById(R.id.editPdaCode)).setText("PDA01");
        ((CheckBox) settings.findViewById(R.id.checkRestWebservice)).setChecked(true);
        settings.findViewById(R.id.btnSave).performClick();
        assertTrue(RouteAssistantApp.getDevicePreferences().isRestWebservice());
        assertEquals("PDA01", RouteAssistantApp.getDevicePreferences().getPdaCode());

        activity = typeLogin("DRIVER1", "pass1");
        activity.findViewById(R.id.btnLogin).performClick();
        waitForStartedActivity(activity);
        // After a login the same item asks for a password, and the test gives a wrong one first,
        // then the right one.
        for (String password : new String[] { "wrong", "pass1" })
        {
            shadowOf(activity).clickMenuItem(R.id.action_settings);
            // Idling lets the dialog show before it is fetched, and after the click it lets the
            // posted work run.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(password);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The latest toast is still the one from the wrong try, so the right password is expected
        // to open the settings without a toast of its own.
        assertEquals(text(R.string.msgWrongSettingsPassword), ShadowToast.getTextOfLatestToast());
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
