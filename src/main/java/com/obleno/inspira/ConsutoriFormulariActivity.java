/*
 * Collects a consultation form of five text fields and posts it through AsyncTaskPostSendForm. The
 * send button first checks that no field is empty; if one is, it shows a message dialog and stays
 * on the form. Otherwise the five values go to the task in a fixed order. A non-null result shows
 * a success dialog whose OK button closes the activity. AlertDialogFragment keeps its message and
 * that close flag in its arguments bundle.
 */
package com.obleno.inspira;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cat.vilaweb.fundrogertorne.inspira.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obleno.inspira.task.AsyncTaskPostSendForm;
import com.obleno.inspira.ui.BaseActivity;

public class ConsutoriFormulariActivity extends ActionBarActivity{

	public static final String TAG = ConsutoriFormulariActivity.class.getName();
	
	private EditText nameEditText;
	private EditText emailEditText;
	private EditText countryEditText;
	private EditText dniEditText;
	private EditText textEditText;
	private Button buttonSend;
	
	private Toolbar toolbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consutori_formulari);
		toolbar = (Toolbar) findViewById(R.id.tool_bar);
		toolbar.setTitle(getResources().getString(
				R.string.title_form_consultori));
		toolbar.setBackgroundColor(getResources().getColor(
				R.color.inspira_consultorio));
		setSupportActionBar(toolbar);
		findViews();
		setListeners();
	}
	
	private void setListeners(){
		buttonSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String name = nameEditText.getText().toString();
				String email = emailEditText.getText().toString();
				String country = countryEditText.getText().toString();
				String dni = dniEditText.getText().toString();
				String content = textEditText.getText().toString();				
				// Only exactly empty text fails; a field of spaces passes the check.
				if ( name.equals("") || email.equals("") || country.equals("") || dni.equals("") || content.equals("")){
					// finish is false, so OK only dismisses the dialog and the typed values stay.
					AlertDialogFragment dialog = new AlertDialogFragment(getResources().getString(R.string.form_msg_fail), false);
					dialog.show(getSupportFragmentManager(),TAG);
				} else {
					sendForm(name,email,country,dni,content);
				}
			}
		});
	}
	
	private void findViews(){
		nameEditText = (EditText) findViewById(R.id.edittext_form_name_consultori);
		emailEditText = (EditText) findViewById(R.id.edittext_form_email_consultori);
		countryEditText = (EditText) findViewById(R.id.edittext_form_country_consultori);
		dniEditText = (EditText) findViewById(R.id.edittext_form_dni_consultori);
		textEditText = (EditText) findViewById(R.id.edittext_form_text_consultori);
		buttonSend = (Button) findViewById(R.id.button_form_consultori);
	}
	
	private void sendForm(String name,String email, String country, String dni, String content){
		AsyncTaskPostSendForm atask = new AsyncTaskPostSendForm(){

			@Override
			protected void onPostExecute(String result) {
				if (result != null){
					AlertDialogFragment dialog = new AlertDialogFragment(getResources().getString(R.string.form_msg_send), true);
					dialog.show(getSupportFragmentManager(),TAG);
				}
			}
			
		};
		
		// The task receives the values positionally: name, email, country, dni, content.
		atask.execute(name,email,country,dni,content);
	}
	
	/**
	 * Static with a public no-argument constructor so the framework can rebuild it after
	 * recreation; the message and flag survive because they live in the arguments, not in fields.
	 */
	public static class AlertDialogFragment extends DialogFragment{

		public AlertDialogFragment(){
		}

		public AlertDialogFragment(String title, boolean finish){
			Bundle args = new Bundle();
			args.putString("title", title);
			args.putBoolean("finish", finish);
			setArguments(args);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			String title = getArguments().getString("title");
			// Declared final so the button listener can read it.
			final boolean finish = getArguments().getBoolean("finish");
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(title)
			.setPositiveButton(R.string.form_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					if ( finish ){
						// Closes the hosting form after a successful send.
						getActivity().finish();
					}
				}
			});
			return builder.create();
		}
	}

	private void startAnalytics(){
		Tracker t = ((BaseActivity)getApplication()).getTracker();
		// Sent on every onStart.
		t.setScreenName("Formulari");
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	protected void onStart() {
		super.onStart();
		startAnalytics();
	}
}
