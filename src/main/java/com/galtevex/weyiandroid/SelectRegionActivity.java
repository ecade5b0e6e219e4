/*
 * Lets the user pick a region from a list requested through dataHelper.fetchRegions on every
 * resume. Replies arrive on the regionInfo local broadcast, which is registered in onResume and
 * removed in onPause. A broadcast without ResultCode takes the regions dataHelper already holds,
 * while one with a ResultCode either parses a 'regions' JSON array into Region objects or shows an
 * error. setupRegionList binds the regions list to the list view and click listener, and
 * quickScroll jumps within it by first letter. The IsReferral extra decides whether errors also
 * close the screen.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.galtevex.weyiandroid.adapters.RegionAdapter;
import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.models.Region;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.libs.ProfileApi;
import com.galtevex.weyiandroid.provider.R;

import org.json.JSONArray;

import java.util.ArrayList;

public class SelectRegionActivity extends BaseToolbarActivity {

    /**
     * From the IsReferral extra; when true, alerts, region errors and parse failures also call
     * onBackPressed after the toast.
     */
    boolean isReferral = false;
    /**
     * Region objects shown by the adapter and searched by quickScroll; the same list object goes
     * to the click listener.
     */
    ArrayList regions;
    ProfileApi dataHelper;
    private Context context;
    private boolean connected;
    private ListView listView;
    /**
     * Holds getToolbarHeight(), passed as the second argument of showTitle.
     */
    private int selectedIndex;
    private com.google.android.gms.analytics.p tracker;
    private String activityPrefix = "Activity~";
    private String screenName = "SelectRegion";
    /**
     * Only supplies the system language code for reloading the Localizer.
     */
    SettingsManager regionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup analytics
        final AnalyticsApplication application = (AnalyticsApplication)getApplication();
        // Assigned before the crash reporter is built, since the reporter receives it.
        tracker = application.getTracker();

        // Setup handler for uncaught exception
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.UncaughtExceptionHandler myHandler = new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext());
            // Wraps the current default handler once; later creations keep the existing reporter.
            Thread.setDefaultUncaughtExceptionHandler(myHandler);
        }

        // Show close button
        showHomeUpIndicator(R.drawable.ic_action_close);

        // Get application context
        context = getApplicationContext();

        // Show close button
        showHomeUpIndicator(R.drawable.ic_action_close);

        // Prepare settings manager
        regionHelper = new SettingsManager(context, this);

        // Check debug mode
        if (AppConfig.isDebugBuild(context)) {
            connected = true;
        }

        // Prepare data helper
        dataHelper = new ProfileApi(context, this);

        // Initialise regions arraylist
        regions = new ArrayList();

        // Get data sent by previous activity
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Defaults to false when the extra is absent.
            isReferral = extras.getBoolean("IsReferral", false);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_select_region;
    }

    /**
     * On every resume: passes the screen label to the tracker, reloads the Localizer when needed,
     * sets up the toolbar, requests the regions again and registers the receiver.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Log screen view to analytics
        tracker.a(activityPrefix + screenName);
        tracker.a(new com.google.android.gms.analytics.m().a());

        // Reinitialise Localizer if required
        if (Localizer.getInstance().needsReload()) {
            // The stored system language code selects both the Localizer language and its file,
            // e.g. code 'de' loads 'de.json'.
            Localizer.getInstance().setLanguage(regionHelper.getSystemLanguageCode());
            Localizer.getInstance().loadLanguageFile(context, regionHelper.getSystemLanguageCode() + ".json");
        }

        // Setup action bar
        setupActionBar();

        // Load regions
        loadRegions();

        // Register receivers
        IntentFilter regionFilter = new IntentFilter();
        // Must equal the action the region sender broadcasts, or the list never fills.
        regionFilter.addAction("com.galtevex.weyiandroid.provider.regionInfo");
        LocalBroadcastManager.getInstance(this).registerReceiver(regionInfoReceiver, regionFilter);
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Unregister receivers
        LocalBroadcastManager.getInstance(this).unregisterReceiver(regionInfoReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void setupActionBar() {

        // Show back button and title
        selectedIndex = getToolbarHeight();

        showHomeUpIndicator(R.drawable.ic_action_back_small);
        showTitle(Localizer.getInstance().localize(getResources().getString(R.string.register_20)), selectedIndex);
        setTitlePadding(0, 90);
    }

    private void loadRegions() {

        // Load regions through dataHelper
        dataHelper.fetchRegions();
    }

    /**
     * Builds a new adapter over regionItems and installs it with a listener holding the same list,
     * so a clicked position indexes the list the row came from.
     */
    private void setupRegionList(ArrayList regionItems) {

        RegionAdapter regionAdapter = new RegionAdapter(this, regionItems);
        // The list view is looked up here, so listView stays null until the first list arrives,
        // and quickScroll returns early before then.
        listView = (ListView) findViewById(R.id.select_region_listview);
        listView.setAdapter(regionAdapter);
        listView.setOnItemClickListener(new SelectRegionItemClickListener(this, regionItems));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;
        switch (item.getItemId()) {
            // Home reports result code 2 with the launching intent as data and finishes; the back
            // key goes through onBackPressed instead.
            case android.R.id.home:
                setResult(2, getIntent());
                finish();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Scrolls to the first region, in list order, whose upper-cased name starts with the view's
     * tag. With tag 'B' and regions Austria, Belgium, Brazil, row 1 (Belgium) moves to the top. No
     * match, or an empty list, scrolls to row 0.
     */
    public void quickScroll(View v) {

        if (listView == null) {
            return;
        }

        String letter = (String) v.getTag();
        int i = 0;

        // Jump to the first region starting with the letter, otherwise to the top
        if (!regions.isEmpty()) {
            for (i = 0; i < regions.size(); i++) {
                // Only the name is upper-cased, so a lower-case tag never matches and falls
                // through to the top.
                if (((Region) regions.get(i)).getRegionName().toUpperCase().startsWith(letter)) {
                    listView.setSelectionFromTop(i, 0);
                    return;
                }
            }
        }

        listView.setSelectionFromTop(0, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }

    private BroadcastReceiver regionInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // RegionsListener sends the action alone and keeps the parsed regions in dataHelper.
            if (!intent.hasExtra("ResultCode")) {
                // Replaces the whole list with the one dataHelper holds, then rebinds.
                regions = dataHelper.getRegions();
                setupRegionList(regions);
                return;
            }

            try {
                // Codes other than 11, 12, 13 and 15 are ignored.
                switch (intent.getIntExtra("ResultCode", 0)) {
                    case 11: // Data received successfully

                        // Bind data
                        final JSONArray regionsJSON = new JSONArray(intent.getStringExtra("regions"));

                        // Add the regions to an arraylist
                        Region regionItem;
                        // Parsed entries are appended to regions, so anything already in the list
                        // stays ahead of them.
                        for (int i = 0; i < regionsJSON.length(); i ++) {

                            // Assign json values to region object
                            regionItem = new Region();
                            // Each entry needs RegionCode, RegionName, RegionId and
                            // SystemLanguageCode strings; a missing key throws JSONException,
                            // which the catch below handles.
                            regionItem.setRegionCode(regionsJSON.getJSONObject(i).getString("RegionCode"));
                            regionItem.setRegionName(regionsJSON.getJSONObject(i).getString("RegionName"));
                            regionItem.setRegionId(regionsJSON.getJSONObject(i).getString("RegionId"));
                            regionItem.setSystemLanguageCode(regionsJSON.getJSONObject(i).getString("SystemLanguageCode"));

                            // Add object to list of regions
                            regions.add(regionItem);
                        }

                        // Setup the listview with contents of regions
                        setupRegionList(regions);
                        break;

                    case 12: // Http error

                        final String errorMessage = intent.getStringExtra("Result");

                        // Show a user friendly description for the response code
                        int errorCode = 0;
                        // Result is read as a status code followed by whitespace: '500 Internal
                        // Server Error' gives 500 and the server-error toast. A null Result, or a
                        // first word that is not a number, throws into the catch below.
                        String[] errorCodes = errorMessage.split("\\s+");

                        errorCode = Integer.parseInt(errorCodes[0]);

                        // Only 400, 413 and 500 give feedback and leave the screen; any other
                        // status shows nothing and the screen stays.
                        switch(errorCode) {
                            case 400:
                                Toast.makeText(context, Localizer.getInstance().localize(getResources().getString(R.string.toast_bad_request_2)), Toast.LENGTH_LONG).show();
                                onBackPressed();
                                break;

                            case 413:
                                Toast.makeText(context, Localizer.getInstance().localize(getResources().getString(R.string.toast_regions_not_found_1)), Toast.LENGTH_LONG).show();
                                onBackPressed();
                                break;

                            case 500:
                                Toast.makeText(context, Localizer.getInstance().localize(getResources().getString(R.string.toast_server_error_4)), Toast.LENGTH_LONG).show();
                                onBackPressed();
                                break;
                        }
                        break;

                    // The sender's Message is shown as is; only referral flows then leave the
                    // screen.
                    case 13: // Alert
                        if (isReferral) {
                            Toast.makeText(context, intent.getStringExtra("Message"), Toast.LENGTH_LONG).show();
                            onBackPressed();
                        }
                        else
                            Toast.makeText(context, intent.getStringExtra("Message"), Toast.LENGTH_LONG).show();

                        break;

                    // Same toast for both flows; only referral flows also leave.
                    case 15: // Error in getting regions

                        if (isReferral) {
                            Toast.makeText(context, Localizer.getInstance().localize(getResources().getString(R.string.toast_unexpected_error_6)), Toast.LENGTH_LONG).show();
                            onBackPressed();
                        }
                        else
                            Toast.makeText(context, Localizer.getInstance().localize(getResources().getString(R.string.toast_unexpected_error_6)), Toast.LENGTH_LONG).show();

                        break;
                }
            } catch (Exception ex) {
                // Any failure above, such as malformed JSON, ends here with the unexpected-error
                // toast and, for referral flows, a return through onBackPressed.
                if (isReferral) {
                    Toast.makeText(context, Localizer.getInstance().localize(getResources().getString(R.string.toast_unexpected_error_6)), Toast.LENGTH_LONG).show();
                    onBackPressed();
                }
                else
                    Toast.makeText(context, Localizer.getInstance().localize(getResources().getString(R.string.toast_unexpected_error_6)), Toast.LENGTH_LONG).show();
            }
        }
    };
}
