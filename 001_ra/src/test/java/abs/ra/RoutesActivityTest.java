package abs.ra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import abs.ra.activity.RouteDetailsActivity;
import abs.ra.activity.RoutesActivity;
import abs.ra.dao.RouteDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.db.RouteDBManager;
import abs.ra.webservices.SynchronizeDeliveryPointImagesProcess;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import backoffice.BackOfficeServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RoutesActivityTest extends AppTestSupport
{
    private static RouteDBManager routes()
    {
        return DatabaseHelper.getInstance().getRouteDbMgr();
    }

    @Test
    public void syncUploadsEveryPendingTransactionThenDownloads() throws Exception
    {
        login(false);
        addTransaction(120101);
        addTransaction(120201);
        RoutesActivity activity = Robolectric.buildActivity(RoutesActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listRoutes);
        assertEquals(2, list.getAdapter().getCount());
        // Both added transactions count as pending before the sync.
        assertEquals(text(R.string.txtPendingTransactions, 2), ((TextView) activity.findViewById(R.id.txtSyncStatus)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_sync);
        waitFor(() -> ShadowToast.showedToast(text(R.string.msgRouteAlreadySettled, "1202")));
        // By this point both routes are exported, so downloadAllData answers ERR_ROUTE_002.
        waitForToast(R.string.CODE_ROUTE_STATUS_NODATAFOUND);
        assertEquals(2, server.getUploadedTransactions().size());
        assertEquals(null, routes().getRouteControlInDBWithOriginalID(1202));
        assertTrue(DatabaseHelper.getInstance().getTransactionDBManager().getNotExportedTransactions(null).isEmpty());
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(String.valueOf(list.getAdapter().getItem(0)).endsWith(text(R.string.syncStatusExported)));
    }

    @Test
    public void overwriteQuestionYesReplacesTheStoredRouteAndNoKeepsIt() throws Exception
    {
        login(true);
        long storedRoute1201 = routes().getRouteControlInDBWithOriginalID(1201).getId();
        long storedRoute1202 = routes().getRouteControlInDBWithOriginalID(1202).getId();
        // A new instance starts with an empty exported set, so both routes are offered again and
        // each stored one raises an overwrite question. Port 0 lets the OS pick a free port, and
        // the settings are saved again for it.
        server.stop();
        server = BackOfficeServer.start(0, Paths.get("../stubs/backoffice/data.json"));
        saveSettings(true);

        RoutesActivity activity = Robolectric.buildActivity(RoutesActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_sync);
        for (int button : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE })
        {
            // The wait also needs a showing dialog with the overwrite text, since the answered
            // dialog stays the latest until the next one appears.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                    && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(text(R.string.msgOverWriteRoute)));
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor(() -> server.getExportedRouteIDs().contains(1201L));
        // Yes went to 1201, which is stored again under a new local ID, while No kept 1202's row
        // and never confirmed it to the server.
        assertNotEquals(storedRoute1201, routes().getRouteControlInDBWithOriginalID(1201).getId());
        assertEquals(storedRoute1202, routes().getRouteControlInDBWithOriginalID(1202).getId());
        assertFalse(server.getExportedRouteIDs().contains(1202L));
    }

    @Test
    public void uploadFromTheRouteDetailsStoresTheUploadTime() throws Exception
    {
        login(true);
        addTransaction(120101);
        RouteDetailsActivity activity = openRouteDetails(1201);
        shadowOf(activity).clickMenuItem(R.id.action_upload);
        waitForToast(R.string.msgUploadOk);
        // -1 is taken as the never-uploaded value.
        assertNotEquals(-1, routes().getRouteControlInDBWithOriginalID(1201).getLastUploadTimeStamp());
        assertEquals(RouteDTO.SYNCSTATUS_EXPORTED, routes().getRouteControlInDBWithOriginalID(1201).getSyncStatus());
        assertEquals(1, server.getUploadedTransactions().size());
    }

    @Test
    public void deliveryPointPicturesOfTheRouteAreSentAfterAnUpload() throws Exception
    {
        login(false);
        File images = new File(RuntimeEnvironment.getApplication().getFilesDir(), SynchronizeDeliveryPointImagesProcess.IMAGES_FOLDER);
        images.mkdirs();
        Files.write(new File(images, "120101.jpg").toPath(), new byte[] { 1, 2, 3 });
        Files.write(new File(images, "120201.jpg").toPath(), new byte[] { 4, 5, 6 });
        RouteDetailsActivity activity = openRouteDetails(1201);
        shadowOf(activity).clickMenuItem(R.id.action_upload);
        waitForToast(R.string.msgDeliveryPointImageSent);
        assertFalse(new File(images, "120101.jpg").exists());
        assertTrue(new File(images, "120201.jpg").exists());
        assertEquals(1, server.getUploadedImageCount());
    }

    private static RouteDetailsActivity openRouteDetails(long originalRouteID)
    {
        // The details screen takes the local database ID, so it is looked up from the original ID.
        // An unknown original ID gives null, and getId then throws NullPointerException.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteDetailsActivity.class)
                .putExtra(RouteDetailsActivity.PARAM_ROUTE_ID, routes().getRouteControlInDBWithOriginalID(originalRouteID).getId());
        return Robolectric.buildActivity(RouteDetailsActivity.class, intent).setup().get();
    }
}
