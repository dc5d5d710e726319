/*
 * Builds the notification settings screen from the flags stored in UserPreferences. It wires each
 * checkbox to store its new state and then re-send the device registration through the hosting
 * MainActivity. The loop index is a Constants.Notificaciones value. It picks the checkbox id, the
 * stored flag and the category that the listener saves.
 */
package com.obleno.inspira.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cat.vilaweb.fundrogertorne.inspira.R;

import com.obleno.inspira.ui.MainActivity;
import com.obleno.inspira.utils.Constants;
import com.obleno.inspira.utils.UserPreferences;

/**
 * The App section: one switch per notification category. A change is kept in UserPreferences and
 * sent to the server with the device registration.
 */
public class SettingsFragment extends Fragment {

	public static final String TAG = SettingsFragment.class.getName();

	/**
	 * Checkbox ids in the order of Constants.Notificaciones.
	 */
	private static final int[] CHECKBOXES = {R.id.checkbox_noticias, R.id.checkbox_consultas,
			R.id.checkbox_consejos, R.id.checkbox_actividades};

	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_settings, container, false);
		boolean[] active = UserPreferences.getInstance().retrieveAllNotificationsActive(getActivity());
		// CHECKBOXES has four entries and is indexed by type. NOTICIAS to ACTIVIDADES must
		// therefore be consecutive values within 0 to 3.
		for (int type = Constants.Notificaciones.NOTICIAS; type <= Constants.Notificaciones.ACTIVIDADES; type++) {
			// A final copy lets the anonymous listener capture this iteration's category.
			final int category = type;
			CheckBox checkBox = (CheckBox) v.findViewById(CHECKBOXES[type]);
			// The box is checked before its listener is attached, so the initial state neither
			// saves nor re-registers.
			checkBox.setChecked(active[type]);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					UserPreferences.getInstance().setNotificationActive(getActivity(), category, isChecked);
					sendRegister();
				}
			});
		}
		return v;
	}

	private void sendRegister() {
		String regId = UserPreferences.getInstance().retrieveGcmId(getActivity());
		// An empty id means the device has no stored registration yet, so nothing is sent.
		if (regId.equals("")) {
			return;
		}
		((MainActivity) getActivity()).registerDeviceService(regId);
	}
}
