/*
 * Shows a settings screen whose values live in the shared preferences file "setting", using each
 * stored value as its preference's summary and updating summaries as values change. onCreate finds
 * six preferences by key, makes this activity their change listener, fills summaries from the
 * stored values and limits the password to 30 characters. TYPE controls PASSWORD: the value "1"
 * disables the password entry and any other value enables it, both on load and on each change.
 */
package com.ralsarex.offload.ui.setting;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.InputFilter;

import com.ralsarex.offload.R;

import java.util.Iterator;
import java.util.Map;

@TargetApi(5)
public class Setting extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    Preference switchover;
    EditTextPreference SSID;
    ListPreference TYPE;
    EditTextPreference PASSWORD;
    EditTextPreference URL;
    EditTextPreference USERNAME;

    



    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before addPreferencesFromResource so preference values load from and save to
        // the "setting" file, the same one read back below with getSharedPreferences.
        getPreferenceManager().setSharedPreferencesName("setting");
        addPreferencesFromResource(R.layout.setting);
        switchover = findPreference("switchover");
        SSID = (EditTextPreference) findPreference("SSID");
        TYPE = (ListPreference) findPreference("TYPE");
        PASSWORD = (EditTextPreference) findPreference("PASSWORD");
        URL = (EditTextPreference) findPreference("URL");
        USERNAME = (EditTextPreference) findPreference("USERNAME");
        switchover.setOnPreferenceChangeListener(this);
        SSID.setOnPreferenceChangeListener(this);
        TYPE.setOnPreferenceChangeListener(this);
        PASSWORD.setOnPreferenceChangeListener(this);
        URL.setOnPreferenceChangeListener(this);
        USERNAME.setOnPreferenceChangeListener(this);
        SharedPreferences setSP = getSharedPreferences("setting", MODE_PRIVATE);
        setSummary(setSP);
        setFilter();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }


    /**
     * Only keys already stored in the file get a summary here; a preference that has never been
     * saved keeps the summary from the resource. For TYPE the summary is the entry label, not the
     * stored value.
     */
    private void setSummary(SharedPreferences sp) {
        Map<String, ?> map = sp.getAll();
        Iterator iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, ?> entry = (Map.Entry<String, ?>) iter.next();
            Preference preference = findPreference(entry.getKey());
            if (preference.getKey().equals("TYPE")) {
                preference.setSummary(TYPE.getEntry());
                if (entry.getValue().toString().equals("1")) {
                    PASSWORD.setEnabled(false);
                }else {
                    PASSWORD.setEnabled(true);
                }
            } else {
            	preference.setSummary(entry.getValue().toString());
            }
        }
    }

    private void setFilter() {
        PASSWORD.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
    }


    private boolean checkContent(SharedPreferences sp) {
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference.getKey().equals("TYPE")) {
            // Stored TYPE values are used as 1-based positions into the entry labels, so a new
            // value "2" shows entries[1]; a non-numeric value or one outside 1..entries.length
            // throws here.
            preference.setSummary(TYPE.getEntries()[Integer.valueOf(newValue.toString())-1]);
            if (newValue.toString().equals("1")) {
                PASSWORD.setEnabled(false);
            }else {
                PASSWORD.setEnabled(true);
            }
        } else {
        	preference.setSummary(newValue.toString());
        }
        // Returning true lets the new value be saved; false would reject it.
        return true;
    }
}
