/*
 * Fills the form from the saved device settings, if any exist. On Save it builds a new
 * DevicePreferences from the trimmed fields and hands it to RouteAssistantApp, which persists it
 * and replaces the in-memory copy; then the screen closes.
 */
package abs.ra.activity;

import abs.ra.DevicePreferences;
import abs.ra.R;
import abs.ra.RouteAssistantApp;
import abs.ra.util.CustomToast;
import abs.ra.util.Utils;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Edits the device settings: the back office's host, the plant and PDA codes and the transport.
 */
public class SettingsActivity extends Activity
{
	private EditText editHostIP;
	private EditText editPlantCode;
	private EditText editPdaCode;
	private CheckBox checkRestWebservice;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		editHostIP = (EditText) findViewById(R.id.editHostIP);
		editPlantCode = (EditText) findViewById(R.id.editPlantCode);
		editPdaCode = (EditText) findViewById(R.id.editPdaCode);
		checkRestWebservice = (CheckBox) findViewById(R.id.checkRestWebservice);
		// Both code fields go through Utils.forceCapitalLetters; the host field does not.
		Utils.forceCapitalLetters(editPlantCode);
		Utils.forceCapitalLetters(editPdaCode);

		DevicePreferences preferences = RouteAssistantApp.getDevicePreferences();
		// Before the first save there is nothing to load, so the fields keep their layout
		// defaults.
		if (preferences != null)
		{
			editHostIP.setText(preferences.getHostIP());
			editPlantCode.setText(preferences.getPlantCode());
			editPdaCode.setText(preferences.getPdaCode());
			checkRestWebservice.setChecked(preferences.isRestWebservice());
		}

		findViewById(R.id.btnSave).setOnClickListener(v -> {
			// Values are trimmed; an empty field is saved as an empty string, which is also the
			// default DevicePreferences.load reads back for a missing key.
			RouteAssistantApp.setDevicePreferences(new DevicePreferences(editHostIP.getText().toString().trim(),
					editPlantCode.getText().toString().trim(), editPdaCode.getText().toString().trim(), checkRestWebservice.isChecked()));
			CustomToast.showLong(this, R.string.msgSettingsSaved);
			finish();
		});
	}
}
