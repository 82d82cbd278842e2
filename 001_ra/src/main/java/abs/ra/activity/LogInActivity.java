/*
 * Runs the login screen: it checks the typed credentials and device settings, then either opens
 * the routes screen from data already stored on the device or downloads data from the server
 * first. A click on the login button picks between that offline path and a download. The download
 * uses SOAP tasks run by an AsyncTaskManager or Retrofit REST calls, chosen by
 * Utils.isRestWebservice. Each download path tests the connection, downloads all data, checks the
 * response code, marks the downloaded routes as exported and then opens RoutesActivity. Callbacks
 * and the background saving task share state through static fields of RouteAssistantApp,
 * MobileDeviceDataDTO and RouteDTO.
 */
package abs.ra.activity;

import abs.ra.R;
import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.dao.ConfigurationDTO;
import abs.ra.dao.MobileDeviceDataDTO;
import abs.ra.dao.RouteDTO;
import abs.ra.dao.RouteDownloadedDTO;
import abs.ra.dao.rest.DownloadRequestDTO;
import abs.ra.dao.rest.MarkRoutesAsExportedRequestDTO;
import abs.ra.dao.rest.MobileDeviceRestDataDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.fragment.QuestionYesNoDialog;
import abs.ra.fragment.SettingsPasswordDialog;
import abs.ra.util.ABSCripto;
import abs.ra.util.CustomToast;
import abs.ra.util.Utils;
import abs.ra.webservice.AbstractProgressableAsyncTask;
import abs.ra.webservice.AsyncTaskManager;
import abs.ra.webservice.OnAsyncTaskCompleteListener;
import abs.ra.webservices.ErrorCodes;
import abs.ra.webservices.rest.AbsRetrofitCallback;
import abs.ra.webservices.rest.RetrofitClient;
import abs.ra.webservices.soap.DownloadAllDataWebService;
import abs.ra.webservices.soap.ErrorCodesEnum;
import abs.ra.webservices.soap.MarkRoutesAsExportedWebService;
import abs.ra.webservices.soap.TestConnectionWebService;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

import retrofit2.Call;

public class LogInActivity extends Activity implements QuestionYesNoDialog.QuestionYesNoDialogListener
{
	private final static String TAG =  LogInActivity.class.getName();
	private TextView txtAppVersion;
	private EditText editLogin;
	private EditText editPass;
	private Button btnLogin;
	private CheckBox saveLoginCheckBox;
	/**
	 * Both are set only in fillRememberedLoginCredentials, which onStart calls only while the
	 * remember checkbox is visible; saveLoginPreferences writes through the editor, so every
	 * caller checks that same visibility first.
	 */
	private SharedPreferences loginPreferences;
	private SharedPreferences.Editor loginPrefsEditor;
	/**
	 * Static reference to the activity between onStart and onStop, passed to Utils.closeKeyboard
	 * by the click handler and the download methods; it is null while the activity is stopped.
	 */
	private static LogInActivity currentAct;

	/**
	 * Runs the SOAP web service tasks with a progress message; it is created in onResume, before
	 * the user can press login.
	 */
	private AsyncTaskManager taskManager;

	@Override
	protected void onCreate(final Bundle savedInstanceState) 
	{
		// A failure while inflating or binding views is logged and shown as an unexpected-error
		// toast instead of ending the activity, so some view fields may stay null.
		try 
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_login);

			btnLogin = (Button) findViewById(R.id.btnLogin);
			editLogin = (EditText) findViewById(R.id.editUserName);

			Utils.forceCapitalLetters(editLogin);
			
			editPass = (EditText) findViewById(R.id.editPassword);
			saveLoginCheckBox = (CheckBox) findViewById(R.id.saveLoginCheckBox);

			txtAppVersion = (TextView) findViewById(R.id.txtAppVersion);
			txtAppVersion.setText(getString(R.string.txtAppVersion) + " " + RouteAssistantApp.retreiveInternalApplicationVersion(LogInActivity.this));				

		} 
		catch (Exception ex)
		{
			CustomToast.showLong(getApplicationContext(), getString(R.string.CODE_UNEXPECTED));
			RaLog.e(TAG,"Failed to initialize LogInActivity ",ex);
		}	
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Created only once, so returning to the screen keeps the same manager.
		if(taskManager == null)
		{
			taskManager = new AsyncTaskManager();
		}

	}

	@Override
	protected void onStart()
	{
		super.onStart();
		currentAct = this;

		// The database helper is initialised here, before the click handler or the settings menu
		// call DatabaseHelper.getInstance().
		DatabaseHelper.init(RouteAssistantApp.getContext());

		// The checkbox stays hidden unless the SHOWREMEMBERMECREDENTIALS configuration holds a
		// non-zero number. With no device preferences or no value, the default 0 hides it; a value
		// of "1" keeps it visible.
		int isRememberMeCheckboxShown = 0;

		if(RouteAssistantApp.getDevicePreferences() != null)
		{
			ConfigurationDTO configuration = RouteAssistantApp.getConfigurationObject("SHOWREMEMBERMECREDENTIALS");

			if((configuration != null)&&(configuration.getPropertyValue() != null))
			{
				isRememberMeCheckboxShown = Integer.parseInt(configuration.getPropertyValue());
			}
		}

		if(isRememberMeCheckboxShown == 0)
		{
			saveLoginCheckBox.setVisibility(View.GONE);
		}

		// Remembered credentials are loaded only while the checkbox is shown, and this is also the
		// only place the preferences editor is created.
		if(saveLoginCheckBox.getVisibility() == View.VISIBLE)
		{
			fillRememberedLoginCredentials();
		}

		btnLogin.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v)
			{
				final String userName = editLogin.getText().toString().trim();
				final String password = editPass.getText().toString().trim();

				if (performValidation(userName, password))
				{
					if(saveLoginCheckBox.getVisibility() == View.VISIBLE)
					{
						saveLoginPreferences();
					}

					// The credentials are stored in RouteAssistantApp before any branch, so both
					// the offline path and every download request read them from there.
					RouteAssistantApp.setCurrentUserName(userName);
					RouteAssistantApp.setCurrentPassword(password);

					MobileDeviceDataDTO currentMobileDeviceData = DatabaseHelper.getInstance().getMobileDeviceDataDbManager().getMobileDeviceData();
					
					// -1 means no device data is stored yet. The value becomes the current mobile
					// device ID, which hasResponseErrors later uses to look up stored routes.
					long lastMobileDeviceId = -1;
					
					if(currentMobileDeviceData != null)
					{
						lastMobileDeviceId = currentMobileDeviceData.getId();
					}
					
					RouteAssistantApp.setCurrentMobileDeviceID(lastMobileDeviceId);
					
					// Offline login needs the typed user to match the stored one, ignoring case,
					// and the encrypted typed password to equal the stored password. If routes are
					// then stored for that device data, RoutesActivity opens without contacting
					// the server. Any mismatch, or no stored routes, leads to a download instead.
					if(currentMobileDeviceData !=null && currentMobileDeviceData.getUserName().equalsIgnoreCase(userName))
					{
						String encryptedPassword = "";
						
						try
						{
							encryptedPassword = ABSCripto.encryptPassword(password);
						} 
						catch (Exception ex)
						{
							// A failed encryption is reported and logged, and execution still goes
							// on to the comparison below.
							CustomToast.showLong(getApplicationContext(), getString(R.string.CODE_UNEXPECTED));
							RaLog.e(TAG,"Failed to encrypt password",ex);
						}
						
						if(currentMobileDeviceData.getPassword().equalsIgnoreCase(encryptedPassword))
						{
							RouteAssistantApp.setCurrentSystemUserID(currentMobileDeviceData.getSystemUserID());
							final List<RouteDTO> activeRoutes = DatabaseHelper.getInstance().getRouteDbMgr().getAllRoutesForMobileDeviceData(currentMobileDeviceData.getId());
	
							if( (activeRoutes != null) && (activeRoutes.size() > 0) )
							{
								Utils.closeKeyboard(currentAct);
	
								final Intent intent = new Intent(getApplicationContext(), RoutesActivity.class);
								// CLEAR_TASK together with NEW_TASK starts RoutesActivity in a
								// fresh task, so Back does not return to the login screen;
								// CLEAR_TASK has no effect without NEW_TASK.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
	
							}
							else
							{
								callDownloadWebservice();
							}
						}
						else
						{
							callDownloadWebservice();
						}
					}
					else
					{
						callDownloadWebservice();
					}

				}

			}
		});

	}

	@Override
	protected void onStop()
	{
		currentAct = null;
		super.onStop();
	}

	@Override
	protected void onPause()
	{
		// Saving on pause keeps the remembered credentials in step with the fields even when the
		// user leaves without logging in.
		if(saveLoginCheckBox.getVisibility() == View.VISIBLE)
		{
			saveLoginPreferences();
		}

		super.onPause();
	}
	
	/**
	 * Sends the app version, the current credentials and the plant and device codes from device
	 * preferences as a SOAP download. On success with no response error, it marks as exported the
	 * routes in the static MobileDeviceDataDTO.getLatestRoutesDownloaded, not in the returned
	 * object. With a null or empty list nothing more happens here. Exceptions while building or
	 * starting the request are only logged.
	 */
	private void callDownloadAllDataSoapWebService()
	{
		Utils.closeKeyboard(currentAct);
		RaLog.d(TAG, "callDownloadAllDataWebService");

		final DownloadAllDataWebService dadWebService = new DownloadAllDataWebService(LogInActivity.this);

		try
		{
			SoapObject request = dadWebService.createRequest(
					RouteAssistantApp.retrieveApplicationVersion(LogInActivity.this),
					RouteAssistantApp.getCurrentUserName(),
					RouteAssistantApp.getCurrentPassword(),
					RouteAssistantApp.getDevicePreferences().getPlantCode(),
					RouteAssistantApp.getDevicePreferences().getPdaCode()
					);

			this.taskManager.executeTask( dadWebService, request, getResources().getString(R.string.loading), 
					new  OnAsyncTaskCompleteListener<MobileDeviceDataDTO>()
			{
				public void onTaskCompleteSuccess(MobileDeviceDataDTO mbd)
				{

					if(hasResponseErrors(mbd) == false)
					{
						RaLog.d(TAG, "callDownloadAllDataWebService - onTaskCompleteSuccess");
						if( (MobileDeviceDataDTO.getLatestRoutesDownloaded()!=null) &&
								(MobileDeviceDataDTO.getLatestRoutesDownloaded().size() > 0)  )
						{
							callMarkRoutesAsExportedDataWebService(MobileDeviceDataDTO.getLatestRoutesDownloaded());
						}
					}
				}

				public void onTaskFailed(Exception e)
				{
					RaLog.e(TAG, e.getMessage(),e);
					ErrorCodes.showConnectionErrorsOnTaskFail(e);
				}
			});
		}
		catch (Exception e)
		{
			RaLog.e(TAG, e.getMessage(),e);
		}


	}
	
	/**
	 * Checks in a fixed order and stops at the first problem with one toast: empty user, empty
	 * password, missing device preferences, then empty host, plant code and device code. An empty
	 * password shows the same message as an empty user name. It returns true only when every check
	 * passes.
	 */
	private boolean performValidation(String username, String password) 
	{
		final Context context = getApplicationContext();

		if(username.equals("")) 
		{
			CustomToast.showLong(context, R.string.CODE_LOGIN_EMPTY_USER);
			return false;
		}

		if (password.equals(""))
		{
			CustomToast.showLong(context, R.string.CODE_LOGIN_EMPTY_USER);
			return false;
		}
		else
		{
			if(RouteAssistantApp.getDevicePreferences() == null)
			{
				CustomToast.showLong(context, R.string.CODE_LOGIN_EMPTY_DEVICE_PREFERENCES);
				return false;
			}
			else if((RouteAssistantApp.getDevicePreferences().getHostIP() == null)||(RouteAssistantApp.getDevicePreferences().getHostIP().equals("")))
			{
				CustomToast.showLong(context, R.string.CODE_LOGIN_EMPTY_HOST);
				return false;
			}
			else if((RouteAssistantApp.getDevicePreferences().getPlantCode() == null)||(RouteAssistantApp.getDevicePreferences().getPlantCode().equals("")))
			{
				CustomToast.showLong(context, R.string.CODE_LOGIN_EMPTY_PLANT);
				return false;
			}
			else if((RouteAssistantApp.getDevicePreferences().getPdaCode() == null)||(RouteAssistantApp.getDevicePreferences().getPdaCode().equals("")))
			{
				CustomToast.showLong(context, R.string.CODE_LOGIN_EMPTY_PDA);
				return false;
			}
			
		}
		
		return true;
	}

	/**
	 * Returns true when the caller must stop. A null response and "OK" both return false, and
	 * codes known to ErrorCodes.checkAndShowGenericErrors show their own message and return true.
	 * "ERR_ROUTE_002" returns false only when routes are already stored for the current device
	 * data; otherwise it shows a no-data message and returns true. "ERR_SRV_VERSION" and any other
	 * code return true. The REST path passes its MobileDeviceRestDataDTO here as a
	 * MobileDeviceDataDTO.
	 */
	private boolean hasResponseErrors(MobileDeviceDataDTO mdd)
	{
		final Context context = getApplicationContext();

		if(mdd != null)
		{
			final String responseCode = mdd.getErrorCode();
			RaLog.d(TAG, "callDownloadAllDataWebService - hasResponseErrors" + responseCode);
			
			if ("OK".equals(responseCode))
			{
				return false;
			}
			else if(ErrorCodes.checkAndShowGenericErrors(context,responseCode))
			{
				return true;
			}
			else
			{
				// Stored routes decide how "ERR_ROUTE_002" is handled. With routes present, the
				// stored record takes the typed user name and password, so the next offline login
				// accepts them, and the caller carries on with the existing data.
				List<RouteDTO> activeRoutes = DatabaseHelper.getInstance().getRouteDbMgr().getAllRoutesForMobileDeviceData(RouteAssistantApp.getCurrentMobileDeviceID());

				if("ERR_ROUTE_002".equals(responseCode) && (activeRoutes != null) && (activeRoutes.size() > 0)  )
				{
					MobileDeviceDataDTO currentMobileDeviceData = DatabaseHelper.getInstance().getMobileDeviceDataDbManager().queryForId(RouteAssistantApp.getCurrentMobileDeviceID());
					currentMobileDeviceData.setUserName(RouteAssistantApp.getCurrentUserName());
					try
					{
						// A failure here is shown and logged, and the record is still updated with
						// the new user name.
						currentMobileDeviceData.setPassword(RouteAssistantApp.getCurrentPassword());
					} 
					catch (Exception ex) 
					{
						CustomToast.showLong(getApplicationContext(), getString(R.string.CODE_UNEXPECTED));
						RaLog.e(TAG,"Failed to encrypt password",ex);
					}
					DatabaseHelper.getInstance().getMobileDeviceDataDbManager().update(currentMobileDeviceData);

					CustomToast.showLong(context, R.string.msgNoNewInformationDownloaded);
					return false;
				}
				else if("ERR_ROUTE_002".equals(responseCode) && ((activeRoutes == null) || (activeRoutes.size() < 1))  )
				{
					CustomToast.showLong(context, R.string.CODE_ROUTE_STATUS_NODATAFOUND);
					return true;
				}
				else if("ERR_SRV_VERSION".equals(responseCode))
				{
					CustomToast.showLong(context, R.string.CODE_INCORRECT_SERVER_VERSION);
				}
				return true;
			}

		}
		return false;
	}

	/**
	 * When the box is checked, the flag, user name and password are written to loginPrefs. When it
	 * is unchecked, every entry of that file is cleared. commit writes synchronously before
	 * returning.
	 */
	private void saveLoginPreferences()
	{
		final String username = this.editLogin.getText().toString().trim();
		final String password = this.editPass.getText().toString().trim();

		if (saveLoginCheckBox.isChecked())
		{
			this.loginPrefsEditor.putBoolean("saveLogin", true);
			this.loginPrefsEditor.putString("username", username);
			this.loginPrefsEditor.putString("password", password);
			this.loginPrefsEditor.commit();
		}
		else
		{
			this.loginPrefsEditor.clear();
			this.loginPrefsEditor.commit();
		}
	}

	private void fillRememberedLoginCredentials()
	{
		loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
		loginPrefsEditor = loginPreferences.edit();

		final boolean saveLogin = loginPreferences.getBoolean("saveLogin", false);

		if (saveLogin)
		{
			this.editLogin.setText(loginPreferences.getString("username", ""));
			this.editPass.setText(loginPreferences.getString("password", ""));
			this.saveLoginCheckBox.setChecked(true);
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_login_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The settings item opens a SettingsPasswordDialog only when device preferences and stored
	 * device data both exist. Otherwise SettingsActivity opens directly with PARAM_ACCESS_MODE 2,
	 * without the password dialog.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();
		if (id == R.id.action_settings) 
		{

			if(RouteAssistantApp.getDevicePreferences() != null)
			{
				if(DatabaseHelper.getInstance().getMobileDeviceDataDbManager().getMobileDeviceData() != null)
				{
					FragmentManager fragmentManager = getFragmentManager();
					SettingsPasswordDialog dialog = new SettingsPasswordDialog();
					Bundle args = new Bundle();
					String title =  LogInActivity.this.getString(R.string.txtSettingsMode);
					args.putString("PARAM_TITLE", title);
					dialog.setArguments(args);
					dialog.show(fragmentManager,"");
				}
				else
				{
					final Intent intent = new Intent(this, SettingsActivity.class);
					intent.putExtra("PARAM_ACCESS_MODE", 2);
					startActivity(intent);
				}
			}
			else
			{
				final Intent intent = new Intent(this, SettingsActivity.class);
				intent.putExtra("PARAM_ACCESS_MODE", 2);
				startActivity(intent);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Answer from QuestionYesNoDialog. With no saving task registered, Yes deletes the route whose
	 * ID is RouteAssistantApp.getCurrentRouteID(). With a registered task, the answer goes into
	 * RouteDTO.isUserAgreedOverwriteExistingRoute before the task resumes, so the task reads the
	 * choice after resuming.
	 */
	@Override
	public void actionYes() 
	{
		if(RouteDTO.sourceTask == null)
		{
			final RouteDTO routeToDelete = DatabaseHelper.getInstance().getRouteDbMgr().queryForId(RouteAssistantApp.getCurrentRouteID());
			DatabaseHelper.getInstance().getRouteDbMgr().delete(routeToDelete);
		}

		if(RouteDTO.sourceTask != null)
		{
			RouteDTO.isUserAgreedOverwriteExistingRoute = true;
			RouteDTO.sourceTask.resume();
		}
	}
	
	@Override
	public void actionNo() 
	{
		// No acts only when a saving task is registered: it records the refusal and resumes that
		// task. Otherwise nothing happens.
		if(RouteDTO.sourceTask != null)
		{
			RouteDTO.isUserAgreedOverwriteExistingRoute = false;
			RouteDTO.sourceTask.resume();
		}
	}
	
	/*
	 * Web Service operations
	 */
	
	private void callTestAndDownloadSoapWebService()
	{
		// Tests the SOAP connection first. Only the exact result "OK" continues to the full
		// download; any other result shows a not-OK message, and a task failure shows the
		// connection errors.
		RaLog.d(TAG, "callTestAndDownloadWebService");
		Utils.closeKeyboard(currentAct);

		final TestConnectionWebService tcWebService = new TestConnectionWebService(LogInActivity.this);

		try
		{
			SoapObject request = tcWebService.createRequest();

			this.taskManager.executeTask( tcWebService, request, getResources().getString(R.string.loading), 
					new  OnAsyncTaskCompleteListener<String>()
			{
				public void onTaskCompleteSuccess(String result)
				{
					RaLog.d(TAG, result);

					if (result.equals("OK"))
					{
						callDownloadAllDataSoapWebService();
					}
					else
					{
						CustomToast.showLong(getApplicationContext(), getString(R.string.CODE_TEST_CONNECTION_NOT_OK));					
					}
				}
				public void onTaskFailed(Exception e)
				{
					ErrorCodes.showConnectionErrorsOnTaskFail(e);
				}
			});
		}
		catch (Exception e)
		{
			RaLog.e(TAG, e.getMessage(),e);
		}
	}
	
	/**
	 * Sends the downloaded route list with the same version, credentials and codes as the
	 * download. When the reply passes hasMarkRoutesAsExportedResponseErrors, RoutesActivity opens
	 * in a new, cleared task.
	 */
	private void callMarkRoutesAsExportedDataWebService(List<RouteDownloadedDTO> routesDowloaded)
	{
		RaLog.d(TAG, "callMarkRoutesAsExportedDataWebService");
		final MarkRoutesAsExportedWebService markRoutesAsExportedWebService = new MarkRoutesAsExportedWebService(LogInActivity.this);

		try
		{
			SoapObject request = markRoutesAsExportedWebService.createRequest(
					RouteAssistantApp.retrieveApplicationVersion(LogInActivity.this),
					RouteAssistantApp.getCurrentUserName(),
					RouteAssistantApp.getCurrentPassword(),
					RouteAssistantApp.getDevicePreferences().getPlantCode(),
					RouteAssistantApp.getDevicePreferences().getPdaCode(),
					routesDowloaded);

			this.taskManager.executeTask( markRoutesAsExportedWebService, request, getResources().getString(R.string.msgMarkAsExported), new OnAsyncTaskCompleteListener<String>()
			{
				public void onTaskCompleteSuccess(String result) 
				{
						if(hasMarkRoutesAsExportedResponseErrors(result) == false)
						{
							final Intent intent = new Intent(getApplicationContext(), RoutesActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);	
						}

				}

				public void onTaskFailed(Exception e)
				{
					ErrorCodes.showConnectionErrorsOnTaskFail(e);
				}
			});

		}
		catch (Exception e)
		{
			RaLog.e(TAG, e.getMessage(),e);
		}
	}

	/**
	 * Only codes known as generic errors stop navigation. Null, empty, "OK" and any other reply
	 * return false, so RoutesActivity still opens.
	 */
	private boolean hasMarkRoutesAsExportedResponseErrors(String strResponse)
	{
		final Context context = getApplicationContext();

		if( (strResponse == null) || (strResponse.equals(""))  )
			return false;//TODO - Do we need to show thi error to the user
		
		if(strResponse.equals("OK"))
			return false;
		else if(ErrorCodes.checkAndShowGenericErrors(context,strResponse))
			return true;

		return false;
	}
	
	private void callDownloadWebservice()
	{
	 // The transport is chosen on each login, and both branches start with a connection test
	 // before downloading.
	 if(Utils.isRestWebservice())
	 {
		 callTestAndDownloadRestWebService();
	 }
	 else
	 {
		 callTestAndDownloadSoapWebService();
	 }
	}
	
	/**
	 * REST version of the connection test: the result must equal the code of
	 * ErrorCodesEnum.CODE_OK before the download starts.
	 */
	private void callTestAndDownloadRestWebService()
	{
		Utils.closeKeyboard(currentAct);
		Call<String> callback = RetrofitClient.testConnection();
		callback.enqueue(new AbsRetrofitCallback<String>(LogInActivity.this, getString(R.string.loading)){

			@Override
			public void onSuccessResponse(String result) {
				RaLog.d(TAG, result);
				if (result.equals(ErrorCodesEnum.CODE_OK.getErrorCode()))
				{
					callRestDownloadWebService();
				}
				else
				{
					CustomToast.showLong(getApplicationContext(), getString(R.string.CODE_TEST_CONNECTION_NOT_OK));
				}
			}
		});
	}
	
	/**
	 * Builds the REST download request from the app version, plant code and device code and posts
	 * it to RouteAssistantApp.getWSPath(). A response that hasResponseErrors lets through is saved
	 * by SavingDownloadedData off the main thread. Exceptions while checking or starting the save
	 * are only logged.
	 */
	private void callRestDownloadWebService() {

		DownloadRequestDTO requestDTO = new DownloadRequestDTO();
		requestDTO.setAppVersion(RouteAssistantApp.retrieveApplicationVersion(LogInActivity.this));
		requestDTO.setPlantCode(RouteAssistantApp.getDevicePreferences().getPlantCode());
		requestDTO.setMobileDeviceCode(RouteAssistantApp.getDevicePreferences().getPdaCode());
		Call<MobileDeviceRestDataDTO> callback =
				RetrofitClient.getApiRestService().downloadAllData(RouteAssistantApp.getWSPath(), requestDTO);
		callback.enqueue(new AbsRetrofitCallback<MobileDeviceRestDataDTO>(LogInActivity.this, getString(R.string.msgDownloadingData)) {

			@Override
			public void onSuccessResponse(MobileDeviceRestDataDTO mbd) {
				try {
					if (!hasResponseErrors(mbd)) {
						new SavingDownloadedData().execute(mbd);
					}
				} catch (Exception e) {
					RaLog.e(TAG, e);
				}

			}
		});
	}	
	
	/**
	 * Runs storeDownloadInfo and, only when it reports the OK code, the inventory link
	 * post-processing inside one ORMLite transaction, so a thrown exception rolls both back. An
	 * SQLException is logged and null is returned, which
	 * checkForSavingErrorsAndCallMarkRoutesAsExported reports as an unexpected error.
	 */
	private MobileDeviceRestDataDTO saveRestMobileDeviceData(MobileDeviceRestDataDTO mobileDeviceRestDataDTO) {
		MobileDeviceRestDataDTO dto = null;
		try
		{
			dto = TransactionManager.callInTransaction(
					DatabaseHelper.getInstance().getConnectionSource(),
					() -> {
						MobileDeviceRestDataDTO responseSavingDownload = getAndSaveMobileDeviceRestData(mobileDeviceRestDataDTO);
						if (ErrorCodesEnum.CODE_OK.getErrorCode().equals(responseSavingDownload.getErrorCode())) {
							DatabaseHelper.getInstance().getWearerInventoryDBMgr().postProcessUpdateLinkWearerInvAndInvLines();
						}
						return responseSavingDownload;
					});
		}
		catch (SQLException e)
		{
			RaLog.e(TAG, e);
		}
		return dto;
	}


	private MobileDeviceRestDataDTO getAndSaveMobileDeviceRestData(MobileDeviceRestDataDTO restDataDTO) throws SQLException {
		
		return MobileDeviceRestDataDTO.storeDownloadInfo(restDataDTO, this);
	}
	
	/**
	 * Runs on the main thread after saving. A null result shows an unexpected-error toast and
	 * stops. A result with errors stops after hasResponseErrors has shown its message. Otherwise
	 * the routes in MobileDeviceDataDTO.getLatestRoutesDownloaded are marked as exported, and when
	 * that list is null or empty nothing more happens.
	 */
	private void checkForSavingErrorsAndCallMarkRoutesAsExported(MobileDeviceRestDataDTO restDataDTO)
	{
		if (restDataDTO == null) {
			CustomToast.showLong(getApplicationContext(), R.string.CODE_UNEXPECTED);
		}
		if (restDataDTO == null || hasResponseErrors(restDataDTO)) {
			return;
		}
		
			RaLog.d(TAG, "loginWebService - onSuccessResponse");
			if (MobileDeviceDataDTO.getLatestRoutesDownloaded() != null &&
					!MobileDeviceDataDTO.getLatestRoutesDownloaded().isEmpty()) {
				callMarkRoutesAsExportedRestService();
			}
		
		
	}
	
	/**
	 * REST version of callMarkRoutesAsExportedDataWebService. It reads the route list from the
	 * static MobileDeviceDataDTO field rather than a parameter, so it sends whatever that field
	 * holds when the request is built.
	 */
	private void callMarkRoutesAsExportedRestService()
	{
		MarkRoutesAsExportedRequestDTO markRoutesAsExportedRequestDTO = new MarkRoutesAsExportedRequestDTO();
		markRoutesAsExportedRequestDTO.setAppVersion(RouteAssistantApp.retrieveApplicationVersion(LogInActivity.this));
		markRoutesAsExportedRequestDTO.setPlantCode(RouteAssistantApp.getDevicePreferences().getPlantCode());
		markRoutesAsExportedRequestDTO.setMobileDeviceCode(RouteAssistantApp.getDevicePreferences().getPdaCode());
		markRoutesAsExportedRequestDTO.setRoutesList(MobileDeviceDataDTO.getLatestRoutesDownloaded());
		Call<String> callback =
				RetrofitClient.getApiRestService().markRoutesAsExportedToPDA(RouteAssistantApp.getWSPath(), markRoutesAsExportedRequestDTO);
		callback.enqueue(new AbsRetrofitCallback<String>(LogInActivity.this, getString(R.string.msgMarkAsExported)) {

			@Override
			public void onSuccessResponse(String response) {
				if (!hasMarkRoutesAsExportedResponseErrors(response)) {
					Intent intent = new Intent(getApplicationContext(), RoutesActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Saves a REST download in the background behind a progress dialog. The result is kept in a
	 * field, and onPostExecute, on the main thread, dismisses the dialog and hands that result to
	 * checkForSavingErrorsAndCallMarkRoutesAsExported.
	 */
	private class SavingDownloadedData extends AbstractProgressableAsyncTask<MobileDeviceRestDataDTO, Void> {

		private ProgressDialog progressDialog;

		/**
		 * Written by doInBackground and read in onPostExecute; it is null when the transaction
		 * failed.
		 */
		private MobileDeviceRestDataDTO mobileDeviceRestDataDTO;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(LogInActivity.this, "", getResources().getString(R.string.msgSavingData));
		}

		@Override
		protected Void doInBackground(MobileDeviceRestDataDTO... mbd) {
			// Registered on the background thread before storeDownloadInfo runs, so actionYes and
			// actionNo find this task and can resume it.
			RouteDTO.sourceTask = this;
			mobileDeviceRestDataDTO = saveRestMobileDeviceData(mbd[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			checkForSavingErrorsAndCallMarkRoutesAsExported(mobileDeviceRestDataDTO);
		}
	}
}
