package com.obleno.inspira.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import cat.vilaweb.fundrogertorne.inspira.R;

/**
 * Tells that the article of a notification is not stored on the device.
 */
public class DialogArticle extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.article_not_found)
				.setPositiveButton(R.string.form_ok, null);
		return builder.create();
	}
}
