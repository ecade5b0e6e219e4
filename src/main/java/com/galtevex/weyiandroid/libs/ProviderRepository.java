package com.galtevex.weyiandroid.libs;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.model.WorkingScheduleEntry;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.utils.ExceptionFormatter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the results of the provider API calls. Each fetch resets its field to an empty value and
 * starts an async request. The matching callback fills the field and sends a local broadcast.
 * Getters return the field as it stands, so reading it before that broadcast gives the empty
 * value, or null if it was never fetched.
 */
public class ProviderRepository {
    Context context;
    Activity activity;
    private Utilities preferences;
    private com.google.android.gms.analytics.Tracker tracker;
    private ProgressBar progressBar;
    SettingsManager apiClient;
    boolean debugLogging;

    ArrayList todaySchedule;
    ArrayList dailyScheduleOptions;
    ArrayList workingSchedule;
    ArrayList scheduleAvailableCodes;
    String referUrl;
    ArrayList services;
    JSONObject promoCode;
    String promoContent;

    public ProviderRepository(Context context, Activity activity){
        /* ***** Initialize some of the necessary components needed ****

            Firstly - Set the tracker to report to Google Analytics.
            Second - Replace the default UncaughtExceptionHandler with a crash reporting handler.
            Third - Set the context and activity so they can be sent to other components.
        */
        tracker = ((AnalyticsApplication) context.getApplicationContext()).getTracker();
        // The handler that is default at this moment is passed in and wrapped. The wrapper is
        // installed only when the default handler is not already a CrashReporter.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this.tracker, Thread.getDefaultUncaughtExceptionHandler(), context.getApplicationContext()));
        }

        this.context = context;
        this.activity = activity;
        // Context and activity are assigned first because SettingsManager and Utilities are built
        // from them.
        this.apiClient = new SettingsManager(this.context, this.activity);
        this.preferences = new Utilities(this.context);
        // debugLogging stays false unless debug is enabled. The callbacks check it before writing
        // verbose info logs.
        if(AppConfig.isDebugBuild(this.context)){
            debugLogging = true;
        }
        // findViewById returns null when the activity's layout has no such view. showProgress and
        // hideProgress both allow for that.
        progressBar = (ProgressBar) this.activity.findViewById(R.id.custom_progress_circle);
    }

    /* ************************** DEVICE TOKEN *************************** */
    /**
     * Submits the device token to the server. If the response is successful the token
     * is stored as the current registration id.
     */
    public void postDeviceToken(){
        // The body sent is {"DeviceTypeCodeId":4,"WEYIDevice":{"WEYIDeviceToken":<registration
        // id>}}.
        final JSONObject entity = new JSONObject();

        try {
            JSONObject device = new JSONObject();
            entity.put("DeviceTypeCodeId", 4);
            // device.put returns device itself. accumulate on a key that is not yet present stores
            // the value as put would.
            entity.accumulate("WEYIDevice", device.put("WEYIDeviceToken", this.apiClient.getRegistrationId()));

        } catch (JSONException ex) {
            // On a JSON error the request is still sent, carrying whatever keys were added before
            // the failure.
            reportError(ex, null, false, false);
        }

        apiClient.requestPost(new DeviceTokenCallback(this), "Provider/Device", entity);
    }

    /* ********************* BEGIN TODAY's SCHEDULE ************************ */
    /** Retrieves Today's Schedule from the server **/
    public void fetchTodaySchedule(){
        // A fresh list is made so that a reader sees an empty schedule, not the old one, until the
        // callback fills it. No progress bar is shown for this request.
        todaySchedule = new ArrayList();
        apiClient.requestGet(new TodaysScheduleCallback(this), "Provider/WorkingSchedule/Today");
    }

    public ArrayList getTodaySchedule(){
        return todaySchedule;
    }
    /* ********************* END TODAY's SCHEDULE ************************ */

    /* ************* BEGIN DAILY SCHEDULE CHANGE ******************* */
        /** Retrieves the daily schedule options */
        public void fetchDailyScheduleOptions(){
            showProgress();
            dailyScheduleOptions = new ArrayList();
            apiClient.requestGet(new DailyScheduleOptionListener(this), "Provider/DailyScheduleOption");
        }

        public ArrayList getTodaysScheduleOptions(){
            return dailyScheduleOptions;
        }

        /** Sends to the server the selected sub-schedule option to change today's schedule */
        public void changeTodaySchedule(int subscheduleID){
            showProgress();
            // The option id travels in the path, for example 12 gives
            // "Provider/TodayScheduleChange/12". The body is empty.
            String url = "Provider/TodayScheduleChange/"+subscheduleID;

            JSONObject entity = new JSONObject();

            apiClient.requestPost(new DailyScheduleOptionUpdateListener(this, url), url, entity);

        }
    /* ************* END DAILY SCHEDULE CHANGE ********************* */

    /* ****************************** BEGIN WORKING SCHEDULE LISTENERS **************************** */
    public void fetchWorkingSchedule(){
        showProgress();
        workingSchedule = new ArrayList();
        apiClient.requestGet(new WorkingScheduleListener(this), "Provider/WorkingSchedule");
    }

    public ArrayList getWeekSchedule() {
        return workingSchedule;
    }

    public void postWorkingSchedule(WorkingScheduleEntry ws){
        showProgress();

        JSONObject entity = new JSONObject();
        try{
            entity.put("FromDate_Local", ws.getFromDate());
            entity.put("ToDate_Local", ws.getToDate());
            entity.put("AvailableCodeId", ws.getAvailableCodeId());
            // DaysCodeId and HoursCodeId are always sent as 1 and 4, whatever ws holds.
            entity.put("DaysCodeId", 1);
            entity.put("HoursCodeId", 4);
            entity.put("FromTime_Local", ws.getFromTime());
            entity.put("ToTime_Local", ws.getToTime());
            entity.put("NotAvailableForTheRest", ws.isNotAvailableForTheRest());

        }catch(JSONException ex){
            // The post below still goes out with the keys added before the exception.
            reportError(ex, null, false, false);
        }
        apiClient.requestPost(new WorkingSchedulePostListener(this), "Provider/WorkingSchedule", entity);
    }
    /* ****************************** END WORKING SCHEDULE LISTENERS **************************** */

    /* ****************************** BEGIN SCHEDULE AVAILABLE LISTENERS ************************* */
    public void fetchScheduleAvailableCodes(){
        showProgress();
        scheduleAvailableCodes= new ArrayList();
        apiClient.requestGet(new ScheduleAvailableListener(this), "CodeList/ProviderScheduleAvailable");
    }

    public ArrayList getScheduleAvailableCodes() {
        return scheduleAvailableCodes;
    }

    /* ****************************** END SCHEDULE AVAILABLE LISTENERS ************************* */

    /* ****************************** BEGIN REFER URL LISTENERS ************************* */
    public void fetchReferUrl(){
        showProgress();
        // Reset to "" rather than null, so getReferUrl returns an empty string while the request
        // is pending.
        referUrl = "";
        apiClient.requestGet(new ReferNewProviderListener(this), "Provider/URL/ReferNewProvider");
    }

    public String getReferUrl() {
        return referUrl;
    }
    /* ****************************** END REFER URL LISTENERS ************************* */

    /* ****************************** BEGIN POST REFERRAL LISTENERS ************************* */
    public void postReferralEmail(String emailToSend){
        showProgress();
        JSONObject entity = new JSONObject();
        try{
            entity.put("Email", emailToSend);
        }catch(JSONException ex){
            reportError(ex, null, false, false);
        }
        apiClient.requestPost(new ReferralPostListener(this), "Provider/Referral/ReferNewProvider", entity);
    }

    /**
     * Posts to the same endpoint as postReferralEmail but is handled by ReferralCallback, which
     * broadcasts referralComplete or referralFailed.
     */
    public void postReferralByPhone(String regionalCode, String phoneNumber){
        showProgress();
        JSONObject entity = new JSONObject();
        try{
            entity.put("RegionAbbreviation", regionalCode);
            entity.put("MobilePhone", phoneNumber);
        }catch(JSONException ex){
            reportError(ex, null, false, false);
        }
        apiClient.requestPost(new ReferralCallback(this), "Provider/Referral/ReferNewProvider", entity);
    }
    /* ****************************** END POST REFERRAL LISTENERS ************************* */

    /* ****************************** BEGIN SERVICES LISTENERS ************************* */
    public void fetchServices(){
        showProgress();
        services = new ArrayList();
        apiClient.requestGet(new ServicesCallback(this), "Provider/Service");
    }

    public ArrayList getServices() {
        return services;
    }
    /* ****************************** END SERVICES LISTENERS ************************* */

    /* ****************************** PROMO CODE LISTENERS ************************* */
    public JSONObject getPromo(){ return promoCode; }

    public void reload(){
        showProgress();
        // Reset to an empty object. PromoGetCallback replaces it only when the response parses as
        // a JSON object.
        promoCode = new JSONObject();
        apiClient.requestGet(new PromoGetCallback(this), "Provider/PromoCode");
    }

    public String getPromoContent(){ return promoContent; }
    public void postPromoCode(JSONObject params){
        showProgress();
        // Preset to the localized network error. PromoPostCallback overwrites it with "Content" on
        // success or "Description" on failure, and otherwise this message is what getPromoContent
        // returns.
        promoContent = Localizer.getInstance().localize(activity.getResources().getString(R.string.network_error));
        apiClient.requestPost(new PromoPostCallback(this), "Provider/PromoCode", params);
    }
    /* **************************** END PROMO CODE ****************************** */


    /* Request details are not recorded */
    void recordRequest(int responseCode, String response, String endpoint, HttpMethod httpMethodUsed){

    }

    /* **** Show the progress bar by allowing it to show and animate ***** */
    private void showProgress(){
        if(progressBar != null){
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            progressBar.animate();
        }
    }

    /* **** This stops the Progressbar from animate and hides it ********** */
    final void hideProgress(){
        if(progressBar != null){
            progressBar.clearAnimation();
            // INVISIBLE keeps the bar's layout space; the views around it do not shift.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Logs the details of the exception and reports it to Google Analytics.
     *
     * @param exception Exception : The exception that was caught by a try/catch block
     * @param customMessage String : A string containing a custom message or detailed description
     *                               of the exception that occurred.
     * @param isContinued : whether the exception message is logged before the custom message
     * @param isFatal Boolean : Is the error considered fatal or not
     */
    void reportError(Exception exception, String customMessage, boolean isContinued, boolean isFatal){

        // null, "" and a single space all count as no custom message. Two spaces do not, and would
        // be logged as the custom text.
        if(customMessage == null || customMessage.equalsIgnoreCase("") || customMessage.equalsIgnoreCase(" ")){
            Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), exception) + ": " + exception.getMessage(), 'e', "Sample-SampleApp...", true);
        }else{
            // When isContinued is false, the custom message replaces the exception message. When
            // it is true, both are logged, with the custom one after "\n(CONT): ".
            if(!isContinued){
                Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), exception) + ": " + customMessage, 'e', "Sample-SampleApp...", true);
            }else{
                Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), exception) + ": " + exception.getMessage() + "\n(CONT): " + customMessage, 'e', "Sample-SampleApp...", true);
            }

        }
        // Sent in every case. The hit's description holds only the formatted exception, never the
        // custom message.
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder()
                .setDescription(ExceptionFormatter.format(Thread.currentThread().getName(), exception))
                .setFatal(isFatal)
                .build());
    }
}
