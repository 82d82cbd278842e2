/*
 * Shows a password field. On OK it compares the SHA-256 hex of the trimmed entry, ignoring case,
 * with the password of the stored device record. A match opens SettingsActivity; a mismatch or any
 * error shows a wrong-password toast. Cancel only closes the dialog.
 */
package abs.ra.fragment;

import abs.ra.R;
import abs.ra.RaLog;
import abs.ra.activity.SettingsActivity;
import abs.ra.dao.MobileDeviceDataDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.util.ABSCripto;
import abs.ra.util.CustomToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

/**
 * Asks for the password of the stored device record before the settings open.
 */
public class SettingsPasswordDialog extends DialogFragment
{
	private static final String TAG = SettingsPasswordDialog.class.getName();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final EditText editPassword = new EditText(getActivity());
		// Combining the text class with the password variation masks the typed characters.
		editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getString("PARAM_TITLE"))
				.setView(editPassword)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> checkPassword(editPassword.getText().toString().trim()))
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}

	private void checkPassword(String password)
	{
		// Null when no device record is stored; getPassword then throws inside the try below, so
		// the error is logged and the wrong-password toast appears.
		MobileDeviceDataDTO mobileDeviceData = DatabaseHelper.getInstance().getMobileDeviceDataDbManager().getMobileDeviceData();
		try
		{
			// equalsIgnoreCase lets a digest stored in upper-case hex match the lower-case hex
			// that encryptPassword returns.
			if (mobileDeviceData.getPassword().equalsIgnoreCase(ABSCripto.encryptPassword(password)))
			{
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				// Returning here skips the wrong-password toast.
				return;
			}
		}
		catch (Exception ex)
		{
			RaLog.e(TAG, "Failed to encrypt password", ex);
		}
		// Reached on a mismatch and after any exception.
		CustomToast.showLong(getActivity(), R.string.msgWrongSettingsPassword);
	}
}
