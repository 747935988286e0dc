package torrenex.iitb.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import torrenex.iitb.R;

/**
 * The home screen: one container for the pages and a row of four tabs under it. It opens on the
 * upcoming events page.
 */
public class HomeActivity extends AppCompatActivity {

    // The pages switch through static methods, so they need the screen that is showing.
    private static HomeActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        activity = this;

        View.OnClickListener tabs = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tab_events:
                        switchToUpcoming();
                        break;
                    case R.id.tab_rankings:
                        showPage(new RankingsFragment());
                        break;
                    case R.id.tab_info:
                        showPage(new InfoFragment());
                        break;
                    case R.id.tab_profile:
                        updateProfileFragment();
                        break;
                }
            }
        };
        findViewById(R.id.tab_events).setOnClickListener(tabs);
        findViewById(R.id.tab_rankings).setOnClickListener(tabs);
        findViewById(R.id.tab_info).setOnClickListener(tabs);
        findViewById(R.id.tab_profile).setOnClickListener(tabs);

        // A recreated screen gets its page back from the saved state.
        if (savedInstanceState == null)
            switchToUpcoming();
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public static void switchToUpcoming() {
        showPage(new EventsFragment());
    }

    public static void switchToOnline() {
        showPage(new EventsOnlineFragment());
    }

    public static void switchToPast() {
        showPage(new EventsPastFragment());
    }

    /**
     * A fresh ProfileFragment renders again from the cache.
     */
    public static void updateProfileFragment() {
        showPage(new ProfileFragment());
    }

    private static void showPage(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.home_container, fragment).commit();
    }
}
