package abs.ra.webservices.rest;

import abs.ra.RouteAssistantApp;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The REST client of the back office on the host of the device settings. The current user name
 * and password go as HTTP Basic authorization; the callbacks run on the main thread.
 */
public final class RetrofitClient
{
	private static final int TIMEOUT_SECONDS = 30;

	private RetrofitClient()
	{
	}

	public static Call<String> testConnection()
	{
		return getApiRestService().testConnection(RouteAssistantApp.getWSPath());
	}

	public static ApiRestService getApiRestService()
	{
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		OkHttpClient httpClient = new OkHttpClient.Builder()
				.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
				.readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
				.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
						.header("Authorization", Credentials.basic(String.valueOf(RouteAssistantApp.getCurrentUserName()), String.valueOf(RouteAssistantApp.getCurrentPassword())))
						.build()))
				.build();
		return new Retrofit.Builder()
				.baseUrl("http://" + RouteAssistantApp.getDevicePreferences().getHostIP() + "/")
				.client(httpClient)
				.callbackExecutor(mainHandler::post)
				.addConverterFactory(ScalarsConverterFactory.create())
				.addConverterFactory(GsonConverterFactory.create())
				.build()
				.create(ApiRestService.class);
	}
}
