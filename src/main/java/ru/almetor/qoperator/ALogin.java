/*
 * Login screen for an operator. onResume fills a spinner with users from the shared Situation
 * singleton. It keeps only users who serve at least one service, and it preselects the last user
 * stored in private preferences. After the settings menu has been used, the next onResume rereads
 * the server address and ports from the default preferences and reloads users on a background
 * thread. onLogin checks the typed password against the chosen user and stores that user in
 * Situation. It then loads the user's queue state and opens AOperator only if that load succeeds.
 */
package ru.almetor.qoperator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.concurrent.Callable;

import ru.almetor.qsystem.common.QConfig;
import ru.almetor.qsystem.common.model.IClientNetProperty;
import ru.almetor.qsystem.server.model.QUser;

import static ru.almetor.qoperator.Utilize.APP_LAST_QUSER;
import static ru.almetor.qoperator.Utilize.APP_PREFERENCES;

public class ALogin extends AppCompatActivity {

    private Spinner spinner;
    private EditText etPassword;
    private SharedPreferences mSettings;

    /**
     * Set when the settings screen is opened, so that the next onResume rereads the network
     * preferences. It starts false because the splash screen has already tried to load users.
     */
    private boolean needRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        spinner = findViewById(R.id.spinner);
        etPassword = findViewById(R.id.etPassword);

        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.config_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean result = true;
        switch (menuItem.getItemId()) {
            case R.id.menuitem_preferences:
                needRefresh = true;
                final Intent settingsActivity = new Intent(getBaseContext(), ASettings.class);
                startActivity(settingsActivity);
                break;
            case R.id.menuitem_about:
                String ver = "";
                try {
                    final PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
                    // With versionName 1.0 and versionCode 3 this gives the version label followed
                    // by "1.0-3". If the package lookup fails, ver stays empty and the dialog
                    // shows no message.
                    ver = getString(R.string.version) + " " + pInfo.versionName + "-" + pInfo.versionCode;
                } catch (final PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                new AlertDialog.Builder(this)
                        .setTitle("QSystem: QOperator")
                        .setMessage(ver)
                        .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
            default:
                result = super.onOptionsItemSelected(menuItem);
        }
        return result;
    }


    public void onLogin(View view) {

        if (spinner.getSelectedItem() == null) {
            Toast.makeText(this, R.string.user_not_selected, Toast.LENGTH_SHORT).show();
        } else {
            // The chosen user id is saved before the password check, so a failed attempt still
            // becomes the preselected user next time.
            final SharedPreferences.Editor editor = mSettings.edit();
            editor.putString(APP_LAST_QUSER, ((QUser) spinner.getSelectedItem()).getId().toString());
            editor.apply();
            // This is a plain string comparison of the typed text with the password held in the
            // QUser loaded from the server.
            if (((QUser) spinner.getSelectedItem()).getPassword().equals(etPassword.getText().toString())) {
                Situation.get().setUser((QUser) spinner.getSelectedItem());
                // The user must be set before this call because refreshSituation reads its id. The
                // UI thread waits for the network result. Any failure inside refreshSituation
                // comes back as false, which leads to the no-data toast.
                if (Utilize.inBackground(new Callable<Boolean>() {
                    public Boolean call() {
                        return Situation.get().refreshSituation(true);
                    }
                })) {
                    final Intent operatorActivity = new Intent(getBaseContext(), AOperator.class);
                    startActivity(operatorActivity);
                } else {
                    Toast.makeText(this, R.string.no_data_qms, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.access_denied, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (needRefresh) {
            needRefresh = false;
            //обновляем данные сервиса из настроек
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // The point value is applied even when the server keys below are missing.
            QConfig.cfg().setPoint(prefs.getString("point", ""));
            // All three keys must exist, otherwise the old network settings and user list stay in
            // use. Each getter reads the preferences on every call, and a non-numeric port makes
            // parseInt throw.
            if (prefs.contains("serverAddress") && prefs.contains("serverPort") && prefs.contains("clientPort")) {
                final IClientNetProperty netProperty = new IClientNetProperty() {
                    @Override
                    public Integer getClientPort() {
                        return Integer.parseInt(prefs.getString("clientPort", "3129"));
                    }

                    @Override
                    public Integer getPort() {
                        return Integer.parseInt(prefs.getString("serverPort", "3128"));
                    }

                    @Override
                    public InetAddress getAddress() {
                        InetAddress address = null;
                        try {
                            address = InetAddress.getByName(prefs.getString("serverAddress", "localhost"));
                        } catch (UnknownHostException e) {
                            Log.e("ERROR", e.getMessage());
                        }
                        return address;
                    }
                };
                // Host lookup is network work, so it also runs through inBackground. A null result
                // means the name did not resolve, and users are not reloaded.
                if (Utilize.inBackground(new Callable<InetAddress>() {
                    public InetAddress call() {
                        return netProperty.getAddress();
                    }
                }) != null) {
                    // The returned list is ignored because refreshUsers stores it in Situation,
                    // which is read just below. On failure, refreshUsers leaves the previous list
                    // in place.
                    Utilize.inBackground(new Callable<LinkedList<QUser>>() {
                        public LinkedList<QUser> call() {
                            return Situation.get().refreshUsers(netProperty);
                        }
                    });
                } else {
                    Toast.makeText(this, R.string.invalid_swever_address, Toast.LENGTH_SHORT).show();
                }
            }
        }
        // This part runs on every resume, so the spinner is rebuilt each time the screen returns.
        if (Situation.get().getUsers() == null || Situation.get().getUsers().isEmpty()) {
            Toast.makeText(this, R.string.no_data_qms, Toast.LENGTH_SHORT).show();
        } else {
            final LinkedList<QUser> us = new LinkedList<>();
            // только пользователи, оказывающие услуги
            for (QUser u : Situation.get().getUsers()) {
                if (u.getServicesCnt() > 0) {
                    us.add(u);
                }
            }
            if (!us.isEmpty()) {
                final ArrayAdapter<QUser> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, us);
                spinner.setAdapter(adapter);
                // выбираем последнего логинившегося
                final long lastId = Long.parseLong(mSettings.getString(APP_LAST_QUSER, "-1"));
                if (lastId > 0) {
                    int i = 0;
                    // i counts positions in us, which is the adapter's own list, so it matches
                    // spinner positions.
                    for (QUser u : us) {
                        if (u.getId().equals(lastId)) {
                            spinner.setSelection(i);
                        }
                        i++;
                    }
                }
            }
        }
    }
}
