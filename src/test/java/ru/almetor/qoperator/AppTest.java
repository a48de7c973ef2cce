/*
 * Robolectric tests that drive the whole app against the server started by ServerTest: splash,
 * then login, then the operator screen or the settings. startApp may store server settings, builds
 * ASplash and follows its started intent to ALogin. logIn types a password, calls onLogin and
 * follows the result to AOperator. next advances the main looper's clock one simulated second at a
 * time until an activity start appears, so delayed posts fire without real waiting. The expected
 * names and numbers come from the data file that ServerTest copies.
 */
package ru.almetor.qoperator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;

import ru.almetor.qsystem.common.QConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest extends ServerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    // runs the main looper, as time goes by, until the activity starts another one
    private Intent next(Activity activity) throws InterruptedException {
        // Up to 1000 simulated seconds; the 10 ms real sleep lets work on other threads, such as
        // the server's, move on before the next check.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            final Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no activity started");
    }

    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // buildActivity would create type whatever the intent names, so without this check a wrong
        // navigation would pass unnoticed.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private ActivityController<ALogin> startApp(boolean pointed) throws InterruptedException {
        // commit writes at once, so the splash built next already sees the test server's random
        // port.
        if (pointed) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("serverAddress", "localhost")
                    .putString("serverPort", "" + server.getLocalPort()).putString("clientPort", "3129").commit();
        }
        final ASplash splash = Robolectric.buildActivity(ASplash.class).setup().get();
        final ActivityController<ALogin> login = start(ALogin.class, next(splash));
        // Splash must finish itself once it has started the login.
        assertTrue(splash.isFinishing());
        return login;
    }

    private String operators(ALogin login) {
        final Spinner spinner = login.findViewById(R.id.spinner);
        // Gives every entry and then the selected one, e.g. "Anna Petrova;Boris Ivanov;Boris
        // Ivanov" means two operators with the second selected.
        String names = "";
        for (int i = 0; i < spinner.getCount(); i++) {
            names += spinner.getItemAtPosition(i) + ";";
        }
        return names + spinner.getSelectedItem();
    }

    private AOperator logIn(String password) throws InterruptedException {
        final ALogin login = startApp(true).get();
        ((TextView) login.findViewById(R.id.etPassword)).setText(password);
        // onLogin is called directly with a null view rather than through a click.
        login.onLogin(null);
        return start(AOperator.class, next(login)).get();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void startWithoutSettingsLeavesLoginEmpty() throws Exception {
        final ALogin login = startApp(false).get();
        // Without settings no operators are loaded, so the login shows the no-data toast and then
        // reports that no user is selected.
        assertEquals(context.getString(R.string.no_data_qms), ShadowToast.getTextOfLatestToast());
        login.onLogin(null);
        assertEquals(context.getString(R.string.user_not_selected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginListsOperatorsWithServicesAndPreselectsTheLast() throws Exception {
        // The stored last user id "2" preselects Boris Ivanov, the second entry.
        context.getSharedPreferences(Utilize.APP_PREFERENCES, 0).edit().putString(Utilize.APP_LAST_QUSER, "2").commit();
        assertEquals("Anna Petrova;Boris Ivanov;Boris Ivanov", operators(startApp(true).get()));
    }

    @Test
    public void loginChecksThePassword() throws Exception {
        final ALogin login = startApp(true).get();
        ((Spinner) login.findViewById(R.id.spinner)).setSelection(0);
        ((TextView) login.findViewById(R.id.etPassword)).setText("2222");
        login.onLogin(null);
        assertEquals(context.getString(R.string.access_denied), ShadowToast.getTextOfLatestToast());
        // A wrong password still stores the chosen operator, id 1, as the last user.
        assertEquals("1", context.getSharedPreferences(Utilize.APP_PREFERENCES, 0).getString(Utilize.APP_LAST_QUSER, null));
        // The new app preselects the stored user 1, so "1111" logs in Anna Petrova.
        logIn("1111");
        assertEquals("Anna Petrova", Situation.get().getUser().getName());

        ((TextView) login.findViewById(R.id.etPassword)).setText("1111");
        // With the server closed the same password can't be checked, so the no-data toast appears,
        // not access denied.
        server.close();
        login.onLogin(null);
        assertEquals(context.getString(R.string.no_data_qms), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsPointTheAppAtAServer() throws Exception {
        final ActivityController<ALogin> login = startApp(false);
        shadowOf(login.get()).clickMenuItem(R.id.menuitem_preferences);
        final ASettings settings = start(ASettings.class, next(login.get())).get();
        // With nothing stored the fields show localhost, 3128 and 3129.
        assertEquals("localhost", ((EditTextPreference) settings.findPreference("serverAddress")).getText());
        assertEquals("3128", ((EditTextPreference) settings.findPreference("serverPort")).getText());
        assertEquals("3129", ((EditTextPreference) settings.findPreference("clientPort")).getText());
        ((EditTextPreference) settings.findPreference("serverPort")).setText("" + server.getLocalPort());
        ((EditTextPreference) settings.findPreference("point")).setText("Window 5");
        // Pausing and resuming makes the login read the settings again: the point reaches QConfig
        // and the operators come from the real port, with the first one selected because no last
        // user is stored.
        login.pause().resume();
        assertEquals("Window 5", QConfig.cfg().getPoint());
        assertEquals("Anna Petrova;Boris Ivanov;Anna Petrova", operators(login.get()));

        // The earlier settings object is edited below; it writes to the same shared preferences
        // that the login reads.
        shadowOf(login.get()).clickMenuItem(R.id.menuitem_preferences);
        ((EditTextPreference) settings.findPreference("serverAddress")).setText("[bad host");
        // A host that can't be parsed gives the invalid-address toast on the next resume.
        login.pause().resume();
        assertEquals(context.getString(R.string.invalid_swever_address), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheVersion() {
        final ALogin login = Robolectric.buildActivity(ALogin.class).setup().get();
        shadowOf(login).clickMenuItem(R.id.menuitem_about);
        // The message carries the app version, "1.0-1".
        assertEquals("version 1.0-1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void operatorScreenShowsAndFollowsTheSituation() throws Exception {
        // Set before logging in, so the user line reads "Anna Petrova, Window 2".
        QConfig.cfg().setPoint("Window 2");
        final View screen = logIn("1111").getWindow().getDecorView();
        assertEquals("Anna Petrova, Window 2", text(screen, R.id.tvUser));
        assertEquals("Waiting: 3", text(screen, R.id.tvCount));
        assertEquals("Called: 103", text(screen, R.id.tvCustomer));
        assertEquals("Postponed: 104 203 ", text(screen, R.id.tvPostponed));
        final ExpandableListAdapter services = ((ExpandableListView) screen.findViewById(R.id.elvServices)).getExpandableListAdapter();
        // Group 0 is Payments with 2 waiting; its first child is visitor 101, whose input is shown
        // after a space in quotes.
        final View payments = services.getGroupView(0, true, null, null);
        assertEquals("Payments", text(payments, R.id.tvServiceName));
        assertEquals("visitors: 2", text(payments, R.id.tvCustomersCount));
        final View visitor = services.getChildView(0, 0, false, null, null);
        assertEquals("101", text(visitor, R.id.tvCustsNum));
        assertEquals(" \"Utility bills\"", text(visitor, R.id.tvCustsInput));

        // The server reads the file again for every request, so removing visitor 102's waiting row
        // leaves 2 waiting; 5 simulated seconds let refresher poll once and redraw.
        Files.write(data.toPath(), new String(Files.readAllBytes(data.toPath())).replace("visitor;102;2;;wait", "").getBytes());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Waiting: 2", text(screen, R.id.tvCount));
    }
}
