/*
 * Checks ErrorCodes against the app's string resources under Robolectric. It covers which reply
 * codes return true, how an OK reply listing settled routes deletes them, and how connection
 * failures show with and without an activity. It also pins the number Utils derives from a server
 * version string.
 */
package abs.ra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import abs.ra.activity.RoutesActivity;
import abs.ra.dao.StopDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.util.Utils;
import abs.ra.webservices.ErrorCodes;

import android.content.Context;

import java.net.ConnectException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.transport.HttpResponseException;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ErrorCodesTest extends AppTestSupport
{
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void genericErrorCodeShowsItsMessageAndStops()
    {
        // A known code returns true and toasts its message, while an unknown code returns false.
        assertTrue(ErrorCodes.checkAndShowGenericErrors(context, ErrorCodes.CODE_PDACODENOTFOUND));
        assertEquals(text(R.string.CODE_PDACODENOTFOUND), ShadowToast.getTextOfLatestToast());
        assertTrue(ErrorCodes.checkAndShowGenericErrors(context, ErrorCodes.CODE_APP_VERSION_TOO_OLD));
        assertFalse(ErrorCodes.checkAndShowGenericErrors(context, "ERR_UNKNOWN"));
    }

    @Test
    public void okWithSettledRoutesDeletesThemWithTheirRowsAndWarns() throws Exception
    {
        // The transaction count must reach zero below, so the transaction added here has to go
        // with the settled route.
        login(false);
        addTransaction(120201);
        // With no current route (-1), a settled route is deleted with its stops and transactions
        // and a toast names it, yet the call returns false.
        RouteAssistantApp.setCurrentRouteID(-1);
        assertFalse(ErrorCodes.checkAndShowGenericErrors(context, "OK"));
        assertFalse(ErrorCodes.checkAndShowGenericErrors(context, "OK:1202"));
        assertEquals(text(R.string.msgRouteAlreadySettled, "1202"), ShadowToast.getTextOfLatestToast());
        assertNull(DatabaseHelper.getInstance().getRouteDbMgr().getRouteControlInDBWithOriginalID(1202));
        assertEquals(2, DatabaseHelper.getInstance().getRuntimeExceptionDao(StopDTO.class).countOf());
        assertEquals(0, DatabaseHelper.getInstance().getTransactionDBManager().countOf());

        // When the settled route is the current one, the call returns true and the toast names it
        // as before.
        RouteAssistantApp.setCurrentRouteID(DatabaseHelper.getInstance().getRouteDbMgr().getRouteControlInDBWithOriginalID(1201).getId());
        assertTrue(ErrorCodes.checkAndShowGenericErrors(context, "OK:1201"));
        assertEquals(text(R.string.msgRouteAlreadySettled, "1201"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectionFailuresShowTheirMessages()
    {
        // Without an activity a connectivity failure is toasted, but with one it opens an alert
        // dialog. An HTTP error still toasts a message ending in its status code.
        ErrorCodes.showConnectionErrorsOnTaskFail(new ConnectException());
        assertEquals(text(R.string.CODE_DEVICE_CONNECTIVITY), ShadowToast.getTextOfLatestToast());

        RoutesActivity activity = Robolectric.buildActivity(RoutesActivity.class).setup().get();
        ErrorCodes.showConnectionErrorsOnTaskFail(activity, new ConnectException());
        assertEquals(text(R.string.CODE_DEVICE_CONNECTIVITY), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ErrorCodes.showConnectionErrorsOnTaskFail(activity, new HttpResponseException("failed", 503));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" 503"));
    }

    @Test
    public void serverVersionIgnoresThePatchForThePictureSync()
    {
        // Version 9.4.3 gives 90403, and a fourth part leaves the number unchanged. A higher major
        // version with fewer parts still gives a larger number.
        assertEquals(90403, Utils.getAbssoluteServerVersionNoReleaseOrPatch("9.4.3"));
        assertEquals(90403, Utils.getAbssoluteServerVersionNoReleaseOrPatch("9.4.3.17"));
        assertTrue(Utils.getAbssoluteServerVersionNoReleaseOrPatch("10.1") > 90403);
    }
}
