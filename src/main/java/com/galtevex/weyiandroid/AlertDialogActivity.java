/*
 * Shows a dialog-style screen with no title bar, whose message comes from the string extra "1001"
 * of the starting intent. The boolean extras "1013" and "1015" choose among three cases. The
 * disconnect notice hides the OK button and posts AlertDialogFinishRunnable after two seconds. The
 * login warning's OK opens StartActivity before finishing, and the generic warning's OK just
 * finishes. The intent is reread and the text set on every resume, onPause cancels the pending
 * runnable, and the back key does nothing.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.settings.SettingsManager;

/**
 * Displays a generic alert dialog.
 */
public class AlertDialogActivity extends Activity {

    private Button okButton;
    private TextView titleText;
    private TextView messageText;
    private String message;
    /**
     * Both default to false and are set again from the intent extras on each showMessage call.
     */
    private boolean isDisconnected=false, isLoginWarning=false;
    private Context context;
    private SettingsManager session;

    private String screenPrefix = "Activity~";
    private String screenName = "AlertDialog";
    private Tracker analytics;
    /**
     * Created on the first scheduleExit call and reused after that; it is null until then, which
     * is why onPause checks it.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = ((AnalyticsApplication) getApplication()).getTracker();
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(analytics,
                Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext()));

        // Must come before setContentView, since Android throws if a window feature is requested
        // after the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_alert_dialog);

        this.context = getApplicationContext();
        this.session = new SettingsManager(context, this);

        titleText = (TextView) findViewById(R.id.alert_dialog_title_tv);
        messageText= (TextView) findViewById(R.id.alert_dialog_msg_tv);
        okButton = (Button) findViewById(R.id.alert_dialog_ok_btn);

        // The cast requires the OK button's background to be a GradientDrawable; its fill is then
        // set to dialog_yellow.
        GradientDrawable drawable = (GradientDrawable) okButton.getBackground();
        drawable.setColor(getResources().getColor(R.color.dialog_yellow));
    }

    @Override
    protected void onResume() {
        super.onResume();
        analytics.setScreenName(screenPrefix + screenName);
        analytics.send(new HitBuilders.ScreenViewBuilder().build());
        if(Localizer.getInstance().needsReload()){
            Localizer.getInstance().setLanguage(session.getSystemLanguageCode());
            Localizer.getInstance().loadLanguageFile(context, session.getSystemLanguageCode()+".json");
        }
        // Runs on every resume, so for a disconnect notice the two-second timer starts again each
        // time the screen comes back.
        showMessage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the pending finish runnable so it never fires while the screen is paused; onResume
        // posts a new one.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        //ignore
    }

    private void showMessage(){
        Intent i =getIntent();
        // Without an intent, the message and flags keep their previous values.
        if(i!=null){
            message = i.getStringExtra("1001");
            isDisconnected = i.getBooleanExtra("1013", false);
            isLoginWarning = i.getBooleanExtra("1015", false);
        }

        // The disconnect flag is checked first, so when both "1013" and "1015" are true the screen
        // shows the disconnect notice with no OK button.
        if(isDisconnected){
            titleText.setText(Localizer.getInstance().localize(getResources().getString(R.string.first_disconnect_1)));
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            okButton.setVisibility(View.INVISIBLE);
            scheduleExit();
        }
        else if(isLoginWarning){
            titleText.setText(Localizer.getInstance().localize(getResources().getString(R.string.login_warning_title)));
            okButton.setText(Localizer.getInstance().localize(getResources().getString(R.string.warning_ok)));
        }
        else{
            titleText.setText(Localizer.getInstance().localize(getResources().getString(R.string.warning_title)));
            okButton.setText(Localizer.getInstance().localize(getResources().getString(R.string.warning_ok)));
        }
        messageText.setText(message);
    }

    public void onAlertOkBtnClick(View view){
        switch(view.getId()){
            case R.id.alert_dialog_ok_btn:{
                // Only the login warning starts another activity before finishing.
                if(isLoginWarning){
                    startActivity(new Intent(this, StartActivity.class));
                    finish();
                }
                else {
                    finish();
                }
                break;
            }
        }
    }

    final void scheduleExit(){


        if (handler == null) {
            // new Handler() binds to the looper of the calling thread; when called from onResume,
            // that is the main thread.
            handler = new Handler();
        }
        // The runnable, built with this activity, is posted with a delay of 2000 ms.
        handler.postDelayed(new AlertDialogFinishRunnable(this), 2000);
    }

    /**
     * Returns true whenever mobile is connected or connecting. Otherwise it returns the Wi-Fi
     * state. A missing NetworkInfo counts as not connected.
     */
    final boolean isNetworkAvailable() {
        // Starts true and is replaced by the Wi-Fi result only when mobile is down. For example,
        // Wi-Fi off with mobile connecting gives true, Wi-Fi on with mobile off gives true, and
        // both off gives false.
        boolean networkPresent = true;
        boolean wifiPresent;
        // Uses the application context stored in onCreate, so onCreate must have run first.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifiInfo != null && wifiInfo.isConnectedOrConnecting()) {
            Logger2.getInstance().log("Wifi Present." ,'i',"Weyi-AlertDialogActi",false);
            wifiPresent = true;
        } else {
            Logger2.getInstance().log("Wifi not connected.", 'i', "Weyi-AlertDialogActi", false);
            wifiPresent = false;
        }

        if (mobileInfo != null && mobileInfo.isConnectedOrConnecting()) {
            Logger2.getInstance().log("Mobile Present." ,'i',"Weyi-AlertDialogActi",false);
        } else {
            Logger2.getInstance().log("Mobile not connected." ,'i',"Weyi-AlertDialogActi",false);
            networkPresent = wifiPresent;
        }
        return networkPresent;
    }


}
