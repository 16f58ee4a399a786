package com.sysavan.gemorolib.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.sysavan.gemorolib.R;

public class ProgressFragmentDialog extends DialogFragment {

	private final static String EXTRA_THEME = "com.sysavan.gemorolib.extra.THEME";

	private ProgressDialog dialog;

	/** Creates a new instance of the progress dialog using the given theme. */
	public static ProgressFragmentDialog newInstance(final int theme) {
		final ProgressFragmentDialog frag = new ProgressFragmentDialog();
		final Bundle bundle = new Bundle();
		bundle.putInt(EXTRA_THEME, theme);
		frag.setArguments(bundle);
		return frag;
	}

	/** Creates a new instance of the progress dialog using the default theme. */
	public static ProgressFragmentDialog newInstance() {
		// No arguments are set, so onCreateDialog falls back to the default theme.
		return new ProgressFragmentDialog();
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		// Zero, a missing extra, or a negative value all mean the default theme.
		int theme = 0;

		if (getArguments() != null) {
			theme = getArguments().getInt(EXTRA_THEME);
		}

		if (theme > 0) {
			dialog = new ProgressDialog(getActivity(), theme);
		} else {
			dialog = new ProgressDialog(getActivity());
		}

		dialog.setTitle(R.string.pleaseWaitDialogTitle);
		dialog.setMessage(getString(R.string.pleaseWaitDialogTitle));
		dialog.setIndeterminate(true);
		// Neither back nor an outside touch dismisses it, so only code can close it. The fragment's
		// own flag, as DialogFragment sets it on the dialog when it starts.
		setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

	/**
	 * dialog is null until onCreateDialog has run, so calling this earlier throws
	 * NullPointerException.
	 */
	public void setMessage(final String message) {
		dialog.setMessage(message);
	}

}
