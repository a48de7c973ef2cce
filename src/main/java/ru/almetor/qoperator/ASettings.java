/*
 * Settings screen built from R.xml.preferences: server address and port, client port and point.
 */
package ru.almetor.qoperator;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class ASettings extends PreferenceActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
