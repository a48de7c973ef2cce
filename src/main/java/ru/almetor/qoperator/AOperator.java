/*
 * Shows the logged-in operator's queue situation and keeps it current while the screen is in
 * front. onResume draws the shared Situation at once and posts refresher on the main-thread
 * Handler for 5000 ms later. Each run asks Situation to refresh through Utilize.inBackground,
 * redraws only when that gives true, and then posts itself again, which keeps the polling going.
 * onPause removes the pending run, and that is the only thing that stops the chain. showSituation
 * reads everything it shows from the Situation singleton.
 */
package ru.almetor.qoperator;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import java.util.concurrent.Callable;

import ru.almetor.qsystem.common.QConfig;
import ru.almetor.qsystem.common.model.QCustomer;

public class AOperator extends AppCompatActivity {

    // период опроса сервера в милисекундах
    private static final long REFRESH_PERIOD = 5000;

    private final Handler handler = new Handler();
    private final Runnable refresher = new Runnable() {
        public void run() {
            if (Utilize.inBackground(new Callable<Boolean>() {
                public Boolean call() {
                    return Situation.get().refreshSituation();
                }
            })) {
                showSituation();
            }
            // Rescheduling happens even when the refresh fails, so a failed poll is tried again 5
            // seconds later.
            handler.postDelayed(this, REFRESH_PERIOD);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operator);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showSituation();
        // The first poll waits a full period because showSituation has just drawn the current
        // state.
        handler.postDelayed(refresher, REFRESH_PERIOD);
    }

    @Override
    protected void onPause() {
        // Removing the pending run before pausing keeps it from firing on a hidden screen;
        // onResume posts a new one, so at most one run is queued at a time.
        handler.removeCallbacks(refresher);
        super.onPause();
    }

    private void showSituation() {
        final Situation situation = Situation.get();
        final Situation.ListDataHolder data = situation.adapter;
        // With no list data the service list keeps its old adapter and only the text views are
        // updated.
        if (data != null) {
            final ExpandableListView list = findViewById(R.id.elvServices);
            list.setAdapter(new SimpleExpandableListAdapter(this, data.groupData, data.groupLayout, data.groupFrom, data.groupTo,
                    data.childData, data.childLayout, data.childFrom, data.childTo));
            // A new adapter shows its groups collapsed, so every service is expanded to keep its
            // waiting visitors visible.
            for (int i = 0; i < data.groupData.size(); i++) {
                list.expandGroup(i);
            }
        }
        ((TextView) findViewById(R.id.tvUser)).setText(situation.getUser().getName() + ", " + QConfig.cfg().getPoint());
        ((TextView) findViewById(R.id.tvCount)).setText(getString(R.string.waiting, situation.visitorsCount));
        final QCustomer customer = situation.getCustomer();
        ((TextView) findViewById(R.id.tvCustomer)).setText(getString(R.string.called, customer == null ? getString(R.string.nobody) : customer.getNumber()));
        // Each number gets a trailing space, so postponed 104 and 203 give "104 203 ".
        final StringBuilder postponed = new StringBuilder();
        for (QCustomer cust : situation.getPostponedList()) {
            postponed.append(cust.getNumber()).append(' ');
        }
        ((TextView) findViewById(R.id.tvPostponed)).setText(getString(R.string.postponed, postponed));
        ((TextView) findViewById(R.id.tvTrial)).setText(Situation.trialShort == null ? "" : Situation.trialShort + ": " + Situation.trialLong);
    }
}
