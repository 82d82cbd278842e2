/*
 * Turns server error-code strings into user-facing toasts and turns failed web-service tasks into
 * connection messages. checkAndShowGenericErrors is the shared check: the upload and download
 * workers compare a response against OK first and pass any other code here, treating true as "stop
 * processing". A code containing OK is also handed to the route database manager, which reports
 * route controls already settled so a warning can be shown. The two showConnectionErrorsOnTaskFail
 * overloads sort a failure exception into a dialog or toast: one shows its dialog on a given
 * Activity and reports HTTP status codes, the other reads the application context itself and uses
 * toasts only.
 */
package abs.ra.webservices;

import abs.ra.R;
import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.db.DatabaseHelper;
import abs.ra.util.CustomToast;
import abs.ra.util.Utils;
import abs.ra.webservices.soap.ErrorCodesEnum;

import android.app.Activity;
import android.content.Context;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.ksoap2.transport.HttpResponseException;

public class ErrorCodes {

    /**
     * Shows the same unexpected-error message as CODE_UNEXPECTED.
     */
    public static final String GENERIC_ERROR = "-999";

    /**
     * Upload responses are compared for equality with this constant, while
     * checkAndShowGenericErrors tests for ErrorCodesEnum.CODE_OK as a substring of the code.
     */
    public static final String CODE_OK = "OK";

    //Exceptions.
    public static final String CODE_DEVICE_CONNECTIVITY = "997";
    /**
     * Shows the incorrect-server-version message, the same one as CODE_INCORRECT_SERVER_VERSION.
     */
    public static final String CODE_APP_VERSION_TOO_OLD = "998";
    public static final String CODE_UNEXPECTED = "999";
    /**
     * Its message is also shown for CODE_LOGIN_REMOTE_EXCEPTION.
     */
    public static final String CODE_SERVICE_UNAVAILABLE = "1000";

    //Login errors.
    public static final String CODE_LOGIN_EMPTY_USER = "ERR_LOGIN_001";
    public static final String CODE_INVALIDPLANT = "ERR_LOGIN_002";
    public static final String CODE_PDACODENOTFOUND = "ERR_LOGIN_003";
    public static final String CODE_PDANOTSETUP = "ERR_LOGIN_004";
    /**
     * checkAndShowGenericErrors has no branch for this code, CODE_DEVICE_CONNECTIVITY,
     * CODE_LOGIN_ALREADY_LOGGEDIN or CODE_LOGIN_CHANGE_PASSWORD_EXCEPTION, so it returns false for
     * them and callers must handle them.
     */
    public static final String CODE_NODATAFOUND = "ERR_LOGIN_005";
    public static final String CODE_LOGIN_INVALID_SYS_USER = "ERR_LOGIN_006";
    public static final String CODE_LOGIN_ALREADY_LOGGEDIN = "ERR_LOGIN_007";
    public static final String CODE_LOGIN_LOCKEDOUT_EXCEPTION = "ERR_LOGIN_008";
    public static final String CODE_LOGIN_CHANGE_PASSWORD_EXCEPTION = "ERR_LOGIN_009";
    public static final String CODE_LOGIN_REMOTE_EXCEPTION = "ERR_LOGIN_010";
    public static final String CODE_RAANDROID_NOTLICENSED = "ERR_LOGIN_011";
    public static final String CODE_LOGIN_INACTIVE_SYS_USER = "ERR_LOGIN_012";

    public static final String CODE_INCORRECT_SERVER_VERSION = "ERR_SRV_VERSION";

    //Route errors.
    public static final String CODE_ROUTE_DELETED = "ERR_ROUTE_001";
    /**
     * The route codes are not matched by checkAndShowGenericErrors either; the download worker
     * checks the no-data case itself after the generic check returns false.
     */
    public static final String CODE_ROUTE_STATUS_NODATAFOUND = "ERR_ROUTE_002";

    /**
     * Check and show generic errors. If exist an error from this type will be
     * display and it return <b>true</b> meaning that no more processing it should be done,
     * but if things go well, it return <b>false</b>.
     */
    public static boolean checkAndShowGenericErrors(Context context, String errorcode) {
        // Any exception in the chain, such as a NullPointerException from a null errorcode at the
        // contains call, is logged and the method returns false.
        try {
            boolean hasErrors = false;

            //an errorcode containing OK may also carry the list of route controls already settled
            if (errorcode.contains(ErrorCodesEnum.CODE_OK.getErrorCode())) {
                // The whole code string is passed so the manager can pick out the settled route
                // controls; an empty result means none were settled and no warning is shown.
                String routeControlSettledStr = DatabaseHelper.getInstance().getRouteDbMgr()
                    .retrieveAndDeleteRouteControlAlreadySettled(errorcode);
                // A comma in the result picks the plural message, so "12,15" uses
                // msgRoutesAlreadySettled and "12" uses msgRouteAlreadySettled.
                if (!"".equals(routeControlSettledStr)) {
                    //do the warning message and continue normally with the process
                    String warningMessage = routeControlSettledStr.contains(",") ?
                        context.getResources().getString(R.string.msgRoutesAlreadySettled, routeControlSettledStr) :
                        context.getResources().getString(R.string.msgRouteAlreadySettled, routeControlSettledStr);
                    CustomToast.showLong(context, warningMessage);
                    // The warning only stops further processing when a current route is set; with
                    // the route ID at -1 the OK flow goes on and false is returned.
                    if (RouteAssistantApp.getCurrentRouteID() != -1) {
                        hasErrors = true;
                    }
                }
            } else if (errorcode.equals(CODE_APP_VERSION_TOO_OLD)) {
                CustomToast.showLong(context, R.string.CODE_INCORRECT_SERVER_VERSION);
                hasErrors = true;
            } else if (errorcode.equals(CODE_INCORRECT_SERVER_VERSION)) {
                CustomToast.showLong(context, R.string.CODE_INCORRECT_SERVER_VERSION);
                hasErrors = true;
            } else if (errorcode.equals(GENERIC_ERROR)) {
                CustomToast.showLong(context, R.string.CODE_UNEXPECTED);
                hasErrors = true;
            } else if (errorcode.equals(CODE_LOGIN_EMPTY_USER)) {
                CustomToast.showLong(context, R.string.CODE_LOGIN_EMPTY_USER);
                hasErrors = true;
            } else if (errorcode.equals(CODE_UNEXPECTED)) {
                CustomToast.showLong(context, R.string.CODE_UNEXPECTED);
                hasErrors = true;
            } else if (errorcode.equals(CODE_LOGIN_REMOTE_EXCEPTION)) {
                CustomToast.showLong(context, R.string.CODE_SERVICE_UNAVAILABLE);
                hasErrors = true;
            } else if (errorcode.equals(CODE_SERVICE_UNAVAILABLE)) {
                CustomToast.showLong(context, R.string.CODE_SERVICE_UNAVAILABLE);
                hasErrors = true;
            } else if (errorcode.equals(CODE_LOGIN_INVALID_SYS_USER)) {
                CustomToast.showLong(context, R.string.CODE_LOGIN_INVALID_SYS_USER);
                hasErrors = true;
            } else if (errorcode.equals(CODE_LOGIN_INACTIVE_SYS_USER)) {
                CustomToast.showLong(context, R.string.CODE_LOGIN_INACTIVE_SYS_USER);
                hasErrors = true;
            } else if (errorcode.equals(CODE_LOGIN_LOCKEDOUT_EXCEPTION)) {
                CustomToast.showLong(context, R.string.CODE_LOGIN_LOCKEDOUT_EXCEPTION);
                hasErrors = true;
            } else if (errorcode.equals(CODE_LOGIN_REMOTE_EXCEPTION)) {
                CustomToast.showLong(context, R.string.CODE_SERVICE_UNAVAILABLE);
                hasErrors = true;
            } else if (errorcode.equals(CODE_INVALIDPLANT)) {
                CustomToast.showLong(context, R.string.CODE_INVALIDPLANT);
                hasErrors = true;
            } else if (errorcode.equals(CODE_PDACODENOTFOUND)) {
                CustomToast.showLong(context, R.string.CODE_PDACODENOTFOUND);
                hasErrors = true;
            } else if (errorcode.equals(CODE_PDANOTSETUP)) {
                CustomToast.showLong(context, R.string.CODE_PDANOTSETUP);
                hasErrors= true;
            } else if (errorcode.equals(CODE_RAANDROID_NOTLICENSED)) {
                CustomToast.showLong(context, R.string.CODE_RAANDROID_NOTLICENSED);
                hasErrors= true;
            }

            // A code matched by no branch leaves hasErrors false, so the caller decides: the
            // download worker still treats it as an error, the upload worker as success.
            return hasErrors;
        } catch (Exception e) {
            RaLog.e("", e.getMessage());
        }
        return false;
    }

    /**
     * Show error connectivity issue (for instance when it cannot connect to the
     * server).
     *
     * @param e exception reported when task fail
     */
    public static void showConnectionErrorsOnTaskFail(Activity activity, Exception e) {
        // Only a refused connection gets a modal dialog on the passed activity; every other case
        // toasts on the application context.
        if (e instanceof ConnectException) {
            Utils.showSimpleMessageDialog(activity, R.string.CODE_DEVICE_CONNECTIVITY);
        } else if (e instanceof SocketTimeoutException) {
            CustomToast.showVeryLong(RouteAssistantApp.getContext(), RouteAssistantApp.getContext().getString(R.string.CODE_TEST_CONN_TIMEOUT));

        } else if (e instanceof HttpResponseException) {
            // The text is the service-unavailable message, a dot, the httpError text and the
            // status code appended directly, so a 503 response ends in "503".
            CustomToast.showVeryLong(RouteAssistantApp.getContext(), RouteAssistantApp.getContext().getString(R.string.CODE_SERVICE_UNAVAILABLE) + "." + RouteAssistantApp.getContext()
                .getResources().getString(R.string.httpError) + ((HttpResponseException) e).getStatusCode());
        } else {
            // With a null exception the same service-unavailable toast is shown, logged as
            // "GENERAL ERROR".
            if (e != null) {
                RaLog.e(ErrorCodes.class.getName(), e.getMessage(), e);
                CustomToast.showVeryLong(RouteAssistantApp.getContext(), RouteAssistantApp.getContext().getString(R.string.CODE_SERVICE_UNAVAILABLE));
            } else {
                RaLog.e(ErrorCodes.class.getName(), "GENERAL ERROR", null);
                CustomToast.showVeryLong(RouteAssistantApp.getContext(), RouteAssistantApp.getContext().getString(R.string.CODE_SERVICE_UNAVAILABLE));
            }
        }
    }

    /**
     * Show error connectivity issue during REST Worker process (for instance when it cannot connect to the
     * server).
     *
     * @param exception exception reported when task fail
     */
    public static void showConnectionErrorsOnTaskFail(Throwable exception) {
        // The application context is used instead of one from the caller, so REST and SOAP
        // callbacks can report failures without holding an activity.
        Context context = RouteAssistantApp.getContext();

        // Unlike the Activity overload, there is no dialog and HttpResponseException has no branch
        // of its own, so it gets the generic service-unavailable toast.
        if (exception instanceof ConnectException) {
            CustomToast.showLong(context, context.getString(R.string.CODE_DEVICE_CONNECTIVITY));
        } else if (exception instanceof SocketTimeoutException) {
            CustomToast.showLong(context, context.getString(R.string.CODE_TEST_CONN_TIMEOUT));
        } else {
            if (exception != null) {
                RaLog.e(ErrorCodes.class.getName(), exception.getMessage(), exception);
                CustomToast.showLong(context, context.getString(R.string.CODE_SERVICE_UNAVAILABLE));
            } else {
                // A null exception is logged with the service-unavailable text itself as the
                // message.
                RaLog.e(ErrorCodes.class.getName(), context.getString(R.string.CODE_SERVICE_UNAVAILABLE), null);
                CustomToast.showLong(context, context.getString(R.string.CODE_SERVICE_UNAVAILABLE));
            }
        }
    }
}
