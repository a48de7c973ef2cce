/*
 * Splash screen shown for two seconds. After that, an AsyncTask loads the user list into the
 * Situation singleton off the UI thread and then opens ALogin. The load happens only when the
 * server address, server port and client port are all saved in the default preferences and the
 * address resolves. If not, or if loading fails, login opens anyway with whatever user list
 * Situation already holds.
 */
package ru.almetor.qoperator;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

import ru.almetor.qsystem.common.model.IClientNetProperty;

public class ASplash extends Activity {

    // Длина Splash в милисекундах
    private static final long SPLASH_DISPLAY_LENGTH = 2000;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android throws otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //прячем панель навигации
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(R.layout.activity_splash);
        // The Handler is created on the UI thread, so takeUsers runs there after the delay and
        // only then starts the background task.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                takeUsers();
            }
        }, SPLASH_DISPLAY_LENGTH);

    }

    private void takeUsers() {
        new Starter().execute();
    }


    private class Starter extends AsyncTask {
        @Override
        protected Object doInBackground(final Object[] params) {
            //обновляем данные сервиса из настроек
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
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
                // This call does a host lookup, which is allowed here because doInBackground runs
                // off the UI thread. Errors in refreshUsers are logged inside it and not rethrown,
                // so the splash always moves on.
                if (netProperty.getAddress() != null) {
                    Situation.get().refreshUsers(netProperty);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // После загрузки данных операторов, переходим на экран логина
            final Intent mainIntent = new Intent(ASplash.this, ALogin.class);
            ASplash.this.startActivity(mainIntent);
            // Finishing the splash keeps it out of the back stack, so Back from the login screen
            // does not return to it.
            ASplash.this.finish();
        }
    }
}
