/*
 * Declares the back office's REST endpoints for Retrofit, each under the path passed as wsPath,
 * which callers take from RouteAssistantApp.getWSPath(). The testConnection call is a GET, and the
 * others POST their request object as a JSON body.
 */
package abs.ra.webservices.rest;

import abs.ra.dao.rest.DeliveryPointImageRequestDTO;
import abs.ra.dao.rest.DownloadRequestDTO;
import abs.ra.dao.rest.MarkRoutesAsExportedRequestDTO;
import abs.ra.dao.rest.MobileDeviceRestDataDTO;
import abs.ra.dao.rest.UploadRequestDTO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The back office's REST calls, under the service path of the host.
 */
public interface ApiRestService
{
	@GET("{wsPath}/rest/testConnection")
	Call<String> testConnection(@Path("wsPath") String wsPath);

	@POST("{wsPath}/rest/downloadAllData")
	Call<MobileDeviceRestDataDTO> downloadAllData(@Path("wsPath") String wsPath, @Body DownloadRequestDTO request);

	@POST("{wsPath}/rest/markRoutesAsExportedToPDA")
	Call<String> markRoutesAsExportedToPDA(@Path("wsPath") String wsPath, @Body MarkRoutesAsExportedRequestDTO request);

	/**
	 * The String reply is read as plain text, because RetrofitClient registers the scalars
	 * converter before Gson.
	 */
	@POST("{wsPath}/rest/uploadTransactions")
	Call<String> uploadTransactions(@Path("wsPath") String wsPath, @Body UploadRequestDTO request);

	@POST("{wsPath}/rest/uploadDeliveryPointImage")
	Call<String> uploadDeliveryPointImage(@Path("wsPath") String wsPath, @Body DeliveryPointImageRequestDTO request);
}
