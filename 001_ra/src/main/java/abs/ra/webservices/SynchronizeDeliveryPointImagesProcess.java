/*
 * Lists the images folder under the app's files directory and, when a route is given, keeps only
 * files whose name is one of its stops' original ids. It sends each picture base64-encoded, either
 * as a REST DeliveryPointImageRequestDTO enqueued through Retrofit or as an
 * UploadDeliveryPointImageWebService run by AsyncTaskManager. Each send is asynchronous and this
 * method does not wait. Both paths finish in onImageSent, which decides whether the file is
 * deleted.
 */
package abs.ra.webservices;

import abs.ra.R;
import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.RouteDTO;
import abs.ra.dao.StopDTO;
import abs.ra.dao.rest.DeliveryPointImageRequestDTO;
import abs.ra.util.CustomToast;
import abs.ra.util.Utils;
import abs.ra.webservice.AsyncTaskManager;
import abs.ra.webservice.OnAsyncTaskCompleteListener;
import abs.ra.webservices.rest.AbsRetrofitCallback;
import abs.ra.webservices.rest.RetrofitClient;
import abs.ra.webservices.soap.UploadDeliveryPointImageWebService;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

/**
 * Sends the delivery point pictures waiting in the app's images folder, one file per stop named by
 * the stop's original id, over REST or SOAP as the settings choose. Each picture that the server
 * accepts is deleted.
 */
public class SynchronizeDeliveryPointImagesProcess
{
	private static final String TAG = SynchronizeDeliveryPointImagesProcess.class.getName();
	/**
	 * Subfolder of Context.getFilesDir() that holds the pictures waiting to be sent.
	 */
	public static final String IMAGES_FOLDER = "images";

	private SynchronizeDeliveryPointImagesProcess()
	{
	}

	/**
	 * With a route, only the pictures of its stops are sent.
	 */
	public static void callSynchronizeDeliveryPointImages(Context context, boolean showToast, RouteDTO route, AsyncTaskManager asyncTaskManager)
	{
		// listFiles returns null when the folder is missing or is not a directory, so nothing is
		// sent; an empty folder also sends nothing.
		File[] images = new File(context.getFilesDir(), IMAGES_FOLDER).listFiles();
		if (images == null)
		{
			return;
		}
		// Null means no filter: every file in the folder is sent.
		Set<Long> routeStopIDs = null;
		if (route != null)
		{
			routeStopIDs = new HashSet<Long>();
			for (StopDTO stop : route.getStops())
			{
				// Holds original stop ids, the same values the file names carry.
				routeStopIDs.add(stop.getOriginalStopID());
			}
		}
		for (File image : images)
		{
			// Drops everything from the first dot to the end of the name, so "1201.jpg" and
			// "1201.jpg.bak" both give 1201.
			long originalStopID = Long.parseLong(image.getName().replaceFirst("\\..*$", ""));
			if (routeStopIDs == null || routeStopIDs.contains(originalStopID))
			{
				// A failure reading or sending one file is logged, and the loop goes on to the
				// next file.
				try
				{
					sendImage(context, showToast, image, originalStopID, asyncTaskManager);
				}
				catch (Exception e)
				{
					RaLog.e(TAG, e);
				}
			}
		}
	}

	private static void sendImage(final Context context, final boolean showToast, final File image, long originalStopID, AsyncTaskManager asyncTaskManager) throws Exception
	{
		// The whole file is read into memory and encoded with the basic Base64 encoder, which adds
		// no line breaks.
		String base64Image = Base64.getEncoder().encodeToString(Files.readAllBytes(image.toPath()));
		String message = context.getString(R.string.msgSendingDeliveryPointImages);
		// The REST or SOAP choice is read from the settings again for each picture.
		if (Utils.isRestWebservice())
		{
			DeliveryPointImageRequestDTO requestDTO = new DeliveryPointImageRequestDTO();
			requestDTO.setAppVersion(RouteAssistantApp.retrieveApplicationVersion(context));
			requestDTO.setPlantCode(RouteAssistantApp.getDevicePreferences().getPlantCode());
			requestDTO.setMobileDeviceCode(RouteAssistantApp.getDevicePreferences().getPdaCode());
			requestDTO.setOriginalStopID(originalStopID);
			requestDTO.setImage(base64Image);
			// enqueue returns at once; the result arrives later in onSuccessResponse.
			RetrofitClient.getApiRestService().uploadDeliveryPointImage(RouteAssistantApp.getWSPath(), requestDTO).enqueue(new AbsRetrofitCallback<String>(context, message)
			{
				@Override
				public void onSuccessResponse(String result)
				{
					onImageSent(context, showToast, image, result);
				}
			});
		}
		else
		{
			UploadDeliveryPointImageWebService webService = new UploadDeliveryPointImageWebService(context);
			// The SOAP request carries the current user name and password in its body, together
			// with the same plant and device codes.
			asyncTaskManager.executeTask(webService, webService.createRequest(RouteAssistantApp.retrieveApplicationVersion(context), RouteAssistantApp.getCurrentUserName(),
					RouteAssistantApp.getCurrentPassword(), RouteAssistantApp.getDevicePreferences().getPlantCode(), RouteAssistantApp.getDevicePreferences().getPdaCode(),
					originalStopID, base64Image), message, new OnAsyncTaskCompleteListener<String>()
			{
				public void onTaskCompleteSuccess(String result)
				{
					onImageSent(context, showToast, image, result);
				}

				public void onTaskFailed(Exception e)
				{
					// On failure the file stays in the folder, so a later call sends it again.
					// This path needs the context to be an Activity for the cast.
					ErrorCodes.showConnectionErrorsOnTaskFail((Activity) context, e);
				}
			});
		}
	}

	private static void onImageSent(Context context, boolean showToast, File image, String result)
	{
		// The && order means the file is deleted only when the result equals CODE_OK exactly, and
		// the toast shows only if the delete succeeded and showToast is set. Any other result
		// keeps the file for the next run.
		if (ErrorCodes.CODE_OK.equals(result) && image.delete() && showToast)
		{
			CustomToast.showLong(context, R.string.msgDeliveryPointImageSent);
		}
	}
}
