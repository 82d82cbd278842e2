package abs.ra.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Asks PARAM_MESSAGE under PARAM_TITLE and gives the answer to the activity, which implements
 * QuestionYesNoDialogListener. It can't be cancelled: a paused task waits for the answer.
 */
public class QuestionYesNoDialog extends DialogFragment
{
	public interface QuestionYesNoDialogListener
	{
		void actionYes();

		void actionNo();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		setCancelable(false);
		final QuestionYesNoDialogListener listener = (QuestionYesNoDialogListener) getActivity();
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getString("PARAM_TITLE"))
				.setMessage(getArguments().getString("PARAM_MESSAGE"))
				.setPositiveButton(android.R.string.yes, (dialog, which) -> listener.actionYes())
				.setNegativeButton(android.R.string.no, (dialog, which) -> listener.actionNo())
				.create();
	}
}
