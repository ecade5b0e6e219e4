/*
 * Reads and writes app settings in SharedPreferences files and starts network requests for
 * callers. The "Weyi" file holds the server, language, region, token and registration values, and
 * the "WeyiService" file holds the in-service flag. Both are opened with MODE_MULTI_PROCESS so
 * another process can read them. Getters return a default until a setter has written the key. The
 * request helpers hand the stored context and activity to ApiRequestTask or UpdateTask, so after
 * the one-argument constructor the activity passed along is null.
 */
package com.galtevex.weyiandroid.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.galtevex.weyiandroid.libs.AppConfig;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.listeners.UpdateListener;
import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.network.ApiRequestTask;
import com.galtevex.weyiandroid.tasks.UpdateTask;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsManager {
    private Context context;
    private Activity activity;
    SharedPreferences defaultPrefs;
    SharedPreferences appPrefs;
    SharedPreferences.Editor appEditor;
    SharedPreferences servicePrefs;
    SharedPreferences.Editor serviceEditor;
    private boolean checkPassed = false;


    public SettingsManager(Context context, Activity activity) {
        this.activity = activity;
        init(context);
    }

    public SettingsManager(Context context) {
        init(context);
    }

    private void init(Context context){
        this.context = context;
        // checkPassed becomes true only when AppConfig reports a debug build.
        if(AppConfig.isDebugBuild(this.context)){
            checkPassed = true;
        }
        appPrefs = this.context.getSharedPreferences("Weyi", Context.MODE_MULTI_PROCESS);
        defaultPrefs = this.context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Each editor is taken once here and reused by every setter, so puts build up on the same
        // editor until the next commit.
        appEditor = appPrefs.edit();
        servicePrefs = this.context.getSharedPreferences("WeyiService", Context.MODE_MULTI_PROCESS);
        serviceEditor = servicePrefs.edit();
    }

    public boolean isInService(){
        // Logs the stored flag and then reads it again for the result; the flag defaults to false.
        Log.i("WEYIDCTRL","Get " + String.valueOf(servicePrefs.getBoolean("WEYIINSERVICE", false)));
        return servicePrefs.getBoolean("WEYIINSERVICE", false);
    }
    public void setActive(boolean state){
        // Writes only when the value changes, so repeated calls with the same state do nothing.
        if(servicePrefs.getBoolean("WEYIINSERVICE", false) != state){
            serviceEditor.putBoolean("WEYIINSERVICE", state);
            Log.i("WEYIDCTRL","Set " + String.valueOf(state));
            serviceEditor.commit();
            serviceEditor.apply();
            // Retry later if the value has not been persisted yet
            if(servicePrefs.getBoolean("WEYIINSERVICE", false) != state){
                // new Handler() binds to the calling thread's Looper, so this needs a thread that
                // has one. After 200 ms DelayedServiceState calls setActive again, which repeats
                // this check.
                new Handler().postDelayed(new DelayedServiceState(this, state), 200);
            }
        }
    }

    /**
     * Falls back to utils.AppConfig.serverHost until an address is saved.
     */
    public String getNotificationServerIp() {
        return appPrefs.getString("NOTIFICATIONSERVERIP",  com.galtevex.weyiandroid.utils.AppConfig.serverHost);
    }

    public void setNotificationServer(String ip) {
        appEditor.putString("NOTIFICATIONSERVERIP", ip);
        appEditor.commit();
        appEditor.apply();
    }

    public String getRegistrationId() {
        // Returns an empty string when the key is missing.
        return appPrefs.getString("weyi_registration_id", "");
    }

    public void setRegistrationId(String id) {
        appEditor.putString("weyi_registration_id", id);
        appEditor.commit();
    }

    public String getCurrentRegistrationId() {
        return appPrefs.getString("weyi_current_registration_id", "");
    }

    public void setCurrentRegistrationId(String id) {
        appEditor.putString("weyi_current_registration_id", id);
        appEditor.commit();
    }

    public void setUiElementVersion(int version){
        appEditor.putInt("UIElementVersion", version);
        appEditor.commit();
    }

    public int getUiElementVersion(){
        // Defaults to 0 when no version is stored.
        return appPrefs.getInt("UIElementVersion", 0);
    }

    public void setApiUrl(String apiUrl){
        appEditor.putString("APIurl", apiUrl);
        appEditor.commit();
    }

    public String getApiUrl(){
        return appPrefs.getString("APIurl", "https://us.service-api.example/API/");
    }

    public void saveSystemLanguage(int id, String name, String code, boolean forced){
        appEditor.putInt("SystemLanguageId", id);
        appEditor.putString("SystemLanguageName", name);
        appEditor.putString("SystemLanguageCode", code);
        // The forced argument is stored under SystemLanguageAvailable.
        appEditor.putBoolean("SystemLanguageAvailable", forced);
        appEditor.commit();
    }

    /**
     * The default depends on the device locale. Exactly zh_CN (Locale.CHINA) or plain zh
     * (Locale.CHINESE) gives 2, and any other locale, including zh_TW, gives 1. The name and code
     * getters below follow the same rule.
     */
    public int getSystemLanguageId(){
        Locale current = Locale.getDefault();
        int locId = 1;

        if(current.equals(Locale.CHINA) || current.equals(Locale.CHINESE)){
            locId = 2;
        }
        return appPrefs.getInt("SystemLanguageId", locId);
    }

    public String getSystemLanguageName(){
        Locale current = Locale.getDefault();
        String locName = "English";

        if(current.equals(Locale.CHINA) || current.equals(Locale.CHINESE)){
            locName = "简体中文";
        }

        return appPrefs.getString("SystemLanguageName", locName);
    }

    public String getSystemLanguageCode() {
        Locale current = Locale.getDefault();
        String locCode = "en";

        if(current.equals(Locale.CHINA) || current.equals(Locale.CHINESE)){
            locCode = "zh-CN";
        }

        return appPrefs.getString("SystemLanguageCode", locCode);
    }

    public void saveRegion(int phoneCodeId, String regionCode, String countryName, String countryAbbrv) {
        // phoneCodeId is stored as RegionId; getRegionId, getPhonePrefix and getCountryCode read
        // these keys back.
        appEditor.putInt("RegionId", phoneCodeId);
        appEditor.putString("RegionCode", regionCode);
        appEditor.putString("RegionName", countryName);
        appEditor.putString("RegionAbbreviation", countryAbbrv);
        appEditor.commit();
    }

    /**
     * With nothing saved, the result is 222 for every locale; getPhonePrefix and
     * getCountryCode likewise give "+1" and "US".
     */
    public int getRegionId() {
        int regionId = 222;

        if (Locale.getDefault().getCountry().equalsIgnoreCase("CN")){
        }
        return appPrefs.getInt("RegionId", regionId);
    }

    public String getPhonePrefix() {
        String regionCode = "+1";
        if (Locale.getDefault().getCountry().equalsIgnoreCase("CN")){
        }
        return appPrefs.getString("RegionCode", regionCode);
    }

    public String getCountryCode() {
        String regionAbbreviation = "US";
        if (Locale.getDefault().getCountry().equalsIgnoreCase("CN")){
        }
        return appPrefs.getString("RegionAbbreviation", regionAbbreviation);
    }

    public void saveToken(String token) {
        long now = System.currentTimeMillis();
        appEditor.putString("Token", token);
        // The save time is stored with the token so isTokenValid can measure its age.
        appEditor.putLong("TokenTime", now);
        appEditor.commit();
    }

    public String getToken() {
        return appPrefs.getString("Token", "");
    }

    public boolean isNewRegistration() {
        return appPrefs.getBoolean("NewRegistration", true);
    }

    public void setNewRegistration(boolean isNew){
        appEditor.putBoolean("NewRegistration", isNew);
        appEditor.commit();
    }

    /**
     * A token counts as valid for 30000 ms after saveToken: one saved 20 s ago gives true, one
     * saved 31 s ago gives false. With nothing saved TokenTime is 0, so the age equals the current
     * epoch time and the result is false.
     */
    public boolean isTokenValid(){
        final long tokenTime = appPrefs.getLong("TokenTime", 0);
        final long now = System.currentTimeMillis();
        final long tokenAge = now - tokenTime;
        final long timeMax = 30000;
        return tokenAge <= timeMax;
    }

    public void setHeadSetState(boolean state) {
        appEditor.putBoolean("HeadSetState", state);
        appEditor.commit();
    }

    public String getEmptyString(){
        return "";
    }

    public void requestGet(final ApiCallback onSuccess, String request) {
        // Each helper builds a task from the stored context and activity and starts it with
        // execute; every helper here passes the same final false.
        new ApiRequestTask(context, activity, onSuccess, HttpMethod.GET, request, false).execute();
    }

    public void requestPost(final ApiCallback onSuccess, String request, JSONObject data) {
        ApiRequestTask task = new ApiRequestTask(context, activity, onSuccess, HttpMethod.POST, request, false);
        // The body is set before execute so it is in place when the task starts.
        task.setBody(data);
        task.execute();
    }

    /**
     * Same as requestPost but with a JSON array body.
     */
    public void requestPostArray(final ApiCallback onSuccess, String request, JSONArray data) {
        ApiRequestTask task = new ApiRequestTask(context, activity, onSuccess, HttpMethod.POST, request, false);
        task.setBody(data);
        task.execute();
    }

    public void requestPut(final ApiCallback onSuccess, String request, JSONObject data) {
        ApiRequestTask task = new ApiRequestTask(context, activity, onSuccess, HttpMethod.PUT, request, false);
        task.setBody(data);
        task.execute();
    }

    public void requestWithHandler(final UpdateListener onSuccess, String request){
        // UpdateTask takes an UpdateListener instead of an ApiCallback, and no HTTP method or
        // body.
        new UpdateTask(context, activity, onSuccess, request).execute();
    }
}
