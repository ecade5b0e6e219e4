package com.galtevex.weyiandroid.libs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.utils.ExceptionFormatter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for initiating all the interactions over backend
 * REST API for updating client's profile. Following actions can
 * be performed by this class
 *
 *
 *   PASSWORD HANDLING:
 *   |--calling updatePassword(SessionState)
 *
 *           NAME HANDLING:
 *   |--calling updateProfileName(SessionState)
 *
 *   PROFILE IMAGE HANDLING:
 *   |--calling uploadProfileImage(SessionState)
 *   |--calling fetchProfileImage(boolean)
 *
 *   LANGUAGE SKILL HANDLING:
 *   |-- calling addLanguage(int, int, String)
 *   |-- calling setLanguageActive(int, boolean)
 *   |-- calling loadSystemLanguages()
 *   |-- calling getSystemLanguages()
 *   |-- calling getSystemLanguageNames()
 *   |-- calling fetchLanguages()
 *   |-- calling getLanguages()
 *   |-- calling fetchLanguagesToSelect()
 *   |-- calling getLanguagesToSelect()
 *   |-- calling fetchProficiencyCodes()
 *   |-- calling getProficiencyCodes()
 *   |-- calling getProficiencyList()
 *   |--calling deleteLanguage(int)
 *
 *   REFERENCE DATA HANDLING:
 *   |-- calling fetchRegions()
 *   |-- calling getRegions()
 *
 *   URL HANDLING:
 *   |-- calling fetchFaqUrl()
 *   |-- calling fetchTermsUrl()
 *   |-- calling fetchPrivacyUrl()
 *   |-- calling fetchTransactionHistoryUrl()
 *   |-- calling fetchPaymentUrl()
 *   |-- calling getUrl()
 *
 * The desired output can be fetched back in
 * an async callback registered by the calling method and broadcast back using
 * LocalBroadcastManager; the specific intents being sent are named differently for
 * different scenarios.
 *
 */
public class ProfileApi {
    /**
     * These fields are package-private because the listener classes in this package read them and
     * write the parsed results into them directly.
     */
    Context context;
    Activity activity;

    // Here we declare Tracker globally to make it accessible
    private Tracker tracker;

    // API client used for the requests and encoder for the profile image
    private SettingsManager apiClient;
    private Utilities imageEncoder;

    private ProgressBar progressBar;

    String url;
    /**
     * loadSystemLanguages and fetchLanguagesToSelect both reset systemLanguages, so whichever runs
     * last overwrites the other's array.
     */
    JSONArray systemLanguages;
    JSONArray proficiencyCodes;
    JSONArray regionData;
    String[] systemLanguageNames;
    String[] languagesToSelect;

    /**
     * RegionsListener adds Region objects to regionList and ProficiencyCodesListener adds CodeItem
     * objects to proficiencyList.
     */
    ArrayList languageList;
    ArrayList proficiencyList;
    ArrayList regionList;

    /**
     * Only the constructor sets this, and only to true. It stays false otherwise, and it gates the
     * informational log lines here and in the listeners.
     */
    boolean debugMode;

    /**
     * Creates the profile API helper and installs the crash reporter.
     *
     * @param context  context of the calling Activity
     * @param activity  current activity context
     */
    public ProfileApi(Context context, Activity activity) {
        // Here we obtain the default Tracker from the application class to capture crashes
        tracker = ((AnalyticsApplication) context.getApplicationContext()).getTracker();
        //cast current uncaughtException Thread object as Custom  crash reports
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker,Thread.getDefaultUncaughtExceptionHandler(),context.getApplicationContext()));
        }

        // The Tracker cast above requires the application object to be an AnalyticsApplication, or
        // it throws ClassCastException. A CrashReporter is installed only when the current default
        // handler is not already one, so repeated constructions do not add further layers.
        this.context = context;
        this.activity = activity;

        // Each request method passes a listener holding this instance, and those listeners call
        // back into logRequest, handleInvalidToken, hideProgress and reportError.
        this.apiClient = (new SettingsManager(this.context, this.activity));
        this.imageEncoder = new Utilities(this.context);

        if (AppConfig.isDebugBuild(this.context)) this.debugMode = true;

        // findViewById returns null if the activity's layout is not set yet or lacks this view.
        // showProgress and hideProgress then do nothing.
        this.progressBar = (ProgressBar) this.activity
                .findViewById(R.id.custom_progress_circle);
    }

    /**
     * This method communicate with backend JSON API service for Renaming the user's profile.
     * Only the state variable sessionState.name will be encapsulated in the JSONObject
     * Here the <code>sessionState.name</code> holds the name that has
     * been set currently.
     *
     * @param sessionState no need to allow NULL here
     */
    public void updateProfileName(SessionState sessionState) {

        // No progress is shown here, and UpdateNameListener never hides it, so the two stay
        // consistent.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("Name", sessionState.name);
        } catch (JSONException e) {
            // If building the body fails, the error is reported and the request is still sent with
            // whatever keys were already set.
            reportError(e,null,false,false);
        }
        this.apiClient.requestPut(new UpdateNameListener(this), "Provider/Name", jsonParams);
    }


    /**
     * This method will take new password and send that to
     * backend system via REST API to update the password with the new password
     * provided as <code>sessionState.password</code>
     *
     * @param sessionState shouldn't allowed <code>NULL</code>
     */
    public void updatePassword(SessionState sessionState) {
        showProgress();
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("Content", sessionState.password);
        } catch (JSONException e) {
            reportError(e,null,false,false);
        }
        this.apiClient.requestPut(new PasswordUpdateResponseHandler(this), "Provider/Password/", jsonParams);
    }

    /**
     * Uploads the profile image held in <code>sessionState.photo</code> as Base64 data,
     * using <code>sessionState.photoExt</code> for the file name and mime type.
     */
    public void uploadProfileImage(SessionState sessionState) {
        showProgress();
        JSONObject jsonParams = new JSONObject();
        try {
            // Both values come from the extension. For example, "png" gives FileName "1.png" and
            // MimeType ".png".
            jsonParams.put("FileName", "1." + sessionState.photoExt);
            jsonParams.put("MimeType", "." + sessionState.photoExt);
            jsonParams.put("ImageData", this.imageEncoder.encodeBitmap(sessionState.photo));
        } catch (JSONException e) {
            // A failure here still posts the body, possibly without ImageData.
            reportError(e,null,false,false);
        }

        this.apiClient.requestPost(new ProfileImageUpdateResponseHandler(this), "Provider/ProfileImageBase64/", jsonParams);
    }

    /**
     * This method is responsible for initiating the post request to REST API via
     * <code>SettingsManager</code> and <code>ProviderLanguagePostListener</code>
     * instances to add a new language skill. The parameters supplied
     * to this method for this operation are,
     * <p>
     * 1. languageId <code>int</code> representing the languageId that user has
     *                 choose to be added as his language skill
     * 2. profLevelId <code>int</code> representing the level of proficiency
     *                  user has set for this skill
     * 3. providerId <code>String</code> sent as the user name of the provider
     *
     * @param languageId     this identifies the language user wants to
     *                       select as his skill to provide for his service
     * @param profLevelId  this set the level of the languageId he's willing
     *                       to add as his language skill
     * @param providerId  user name sent with the request
     */
    public void addLanguage(int languageId, int profLevelId,String providerId) {

        // Like updateProfileName, this shows no progress bar.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("LanguageId", languageId);
            jsonParams.put("ProficiencyCodeId", profLevelId);
            jsonParams.put("UserName", providerId);
        } catch (JSONException e) {
            reportError(e,null,false,false);
        }
        String relativeUrl = "Provider/Language/";
        this.apiClient.requestPost(new ProviderLanguagePostListener(this), relativeUrl, jsonParams);
    }

    /**
     * This method interact with JSON API server and fetches information
     * about the given SystemLanguageId.
     *
     * @param sysLangId identifies the <code>systemLanguageId</code> to request
     */
    public void setLanguageActive(int sysLangId, boolean setId) {
        // The id goes both into the path and into the body. For example, 5 posts
        // {"SystemLanguageId":5} to "SystemLanguage/5".
        String relativeUrl = "SystemLanguage/" + sysLangId;
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("SystemLanguageId", sysLangId);
        } catch (JSONException e) {
            reportError(e,null,false,false);
        }
        // The same relative URL and setId are handed to the listener so the response can be
        // matched to this call.
        this.apiClient.requestPost(new CustomPathPostListener(this, relativeUrl, setId), relativeUrl, jsonParams);
    }

    /**
     * This method sends out request to server side over JSON protocol via
     * REST API and asynchronously handle the response.
     * The <code>systemLanguages</code> array is reset and
     * <code>systemLanguageNames</code> cleared before the request.
     *
     */
    public void loadSystemLanguages() {
        showProgress();
        // Both are reset before the request. Until a response fills them, getSystemLanguages
        // returns an empty array and getSystemLanguageNames returns null.
        systemLanguages = new JSONArray();
        systemLanguageNames = null;
        this.apiClient.requestGet(new SystemLanguageGetListener(this), "SystemLanguage");
    }

    /**
     * Getter method that returns the <code>JSONArray</code> of system languages.
     *
     * @return JSONArray representing available languages
     */
    public JSONArray getSystemLanguages() {
        return systemLanguages;
    }

    /**
     * This will return the <code>systemLanguageNames</code> array; it is
     * <code>NULL</code> until it has been filled.
     *
     * @return String[] containing Names of the languages
     */
    public String[] getSystemLanguageNames() {
        return systemLanguageNames;
    }

    /**
     * This method interact with JSON API server and fetches provider's profile image.
     *
     * @param thumbnail if it's true then the thumbnail format will be
     *                  fetched from server otherwise the full image
     */
    public void fetchProfileImage(boolean thumbnail) {
        showProgress();
        // For example, true requests "Provider/ProfileImageBase64?Thumb=Y" and false requests
        // "...?Thumb=N".
        String relativeUrl = "Provider/ProfileImageBase64?Thumb=" + ((!thumbnail) ? "N" : "Y");
        this.apiClient.requestGet(new ProfileImageGetListener(this,relativeUrl), relativeUrl);
    }

    /**
     * This method initiate the request to fetch currently logged in Provider's languages.
     *
     */
    public void fetchLanguages() {
        showProgress();
        // A fresh list replaces the previous one, so results from an earlier fetch are dropped as
        // soon as a new one starts.
        languageList = new ArrayList<>();
        String whichPage = "Provider/Language";
        this.apiClient.requestGet(new ProviderLanguageGetListener(this), whichPage);
    }

    /**
     * This getter methods put backs the <code>languageList</code>
     * which is reset by the call to #fetchLanguages() method.
     *
     * @return ArrayList containing languages of a provider
     */
    public ArrayList getLanguages() {
        return languageList;
    }

    /**
     * This method is responsible for initiating the GET request to server
     * over REST API to fetch the languages that can currently be selected
     * by the provider. <code>systemLanguages</code> is reset and
     * <code>languagesToSelect</code> cleared before the request.
     *
     */
    public void fetchLanguagesToSelect() {
        showProgress();
        // This also clears systemLanguages, the same array loadSystemLanguages fills.
        systemLanguages = new JSONArray();
        languagesToSelect = null;
        this.apiClient.requestGet(new LanguageToSelectGetListener(this), "Provider/LanguageToSelect");
    }

    /**
     * Getter methods to get the languagesToSelect
     * as strings
     *
     * @return Array of languageText from server
     */
    public String[] getLanguagesToSelect() {
        return languagesToSelect;
    }

    /**
     * This method is responsible for sending a GET request to REST API and
     * finally initiate the population of <code>proficiencyCodes</code> Jsonarray.
     *
     */
    public void fetchProficiencyCodes() {
        showProgress();
        // ProficiencyCodesListener replaces proficiencyCodes with the parsed array. It appends to
        // proficiencyList without a null check, so the list must exist before the request is sent.
        proficiencyCodes = new JSONArray();
        proficiencyList = new ArrayList<>();
        String proficiencyUrl = "CodeList/LanguageProficiency";
        this.apiClient.requestGet(new ProficiencyCodesListener(this), proficiencyUrl);
    }

    /**
     * getter method for the set of possible
     * proficiency codes as JSONarray
     *
     * @return JSONArray containing Proficiency code objects
     */
    public JSONArray getProficiencyCodes() {
        return this.proficiencyCodes;
    }

    /**
     * this is the getter method for returning the list of proficiency levels
     *
     * @return Proficiency List
     */
    public ArrayList getProficiencyList(){
        return this.proficiencyList;
    }

    /**
     * The method prepares the URL with the system language id and requests
     * the region details from REST API server
     *
     */
    public void fetchRegions(){
        showProgress();
        // RegionsListener appends to regionList without a null check, so it must be created before
        // the request. For example, system language id 2 requests "Region/2".
        regionList = new ArrayList<>();
        String relativeUrl = "Region/" + this.apiClient.getSystemLanguageId();
        this.apiClient.requestGet(new RegionsListener(this, relativeUrl), relativeUrl);
    }

    /**
     * This is the getter method that would give back the
     * ArrayList of region details
     *
     * @return Region ArrayList
     *
     */
    public ArrayList getRegions(){return  this.regionList;}

    /**
     * This method will post the language Id to be deleted from the provider's
     * language skill list.
     * @param chosenLanguage contains the <code>languageId</code> of the
     *                       language that's chosen by provider to be deleted from
     *                       its skillset.
     */
    public void deleteLanguage(int chosenLanguage) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("LanguageId", chosenLanguage);
        } catch (JSONException e) {
            reportError(e,null,false,false);
        }
        String relativeUrl = "Provider/LanguageDelete";
        this.apiClient.requestPost(new DeleteLanguageListener(this), relativeUrl, jsonParams);
    }

    /**
     * Requests online to fetch the Url for FAQ
     *
     */
    public void fetchFaqUrl() {
        Boolean faqMobileUrl = true;
        showProgress();
        // The path fixes the platform as "android" and appends the current system language id.
        String relativeUrl = "Provider/FAQURL/android/" + this.apiClient.getSystemLanguageId();
        JSONObject jsonParams = new JSONObject();
        this.apiClient.requestGet(new FaqUrlListener(this, relativeUrl), relativeUrl);
    }

    /**
     * This method fetches the URL required for terms and conditions page
     *
     */
    public void fetchTermsUrl() {
        Boolean termUrl = true;
        showProgress();
        String relativeUrl = "Provider/Link/Terms/" + this.apiClient.getSystemLanguageId();
        JSONObject jsonParams = new JSONObject();
        this.apiClient.requestGet(new ContentUrlResponseHandler(this, relativeUrl), relativeUrl);
    }

    /**
     * This method fetches the URL required for displaying transaction history information
     * from server
     */
     public void fetchTransactionHistoryUrl() {
        Boolean paymentUrl = true;
        showProgress();
        // Unlike the FAQ, terms and privacy URLs, this path and the payment path carry no system
        // language id.
        String relativeUrl = "Provider/URL/TransactionHistory";
        JSONObject jsonParams = new JSONObject();
        this.apiClient.requestGet(new TransactionHistoryResponseHandler(this), relativeUrl);
    }

    /**
     * This builds the GET request to backend HTTP server over REST API
     * to fetch the payment URL.
     */
    public void fetchPaymentUrl() {
        Boolean paymentUrl = true;
        showProgress();
        String relativeUrl = "Provider/URL/Payment";
        JSONObject jsonParams = new JSONObject();
        this.apiClient.requestGet(new PaymentUrlResponseHandler(this), relativeUrl);
    }

    /**
     * This method fetches the URL required for privacy policy page
     *
     */
    public void fetchPrivacyUrl() {
        Boolean privacyUrl = true;
        showProgress();
        String relativeUrl = "Provider/Link/Privacy/" + this.apiClient.getSystemLanguageId();
        JSONObject jsonParams = new JSONObject();
        this.apiClient.requestGet(new PrivacyContentResponseHandler(this, relativeUrl), relativeUrl);
    }

    /**
     * Return the url that was stored for respective pages,
     * otherwise this will return a null.
     *
     * @return String containing the full urlString for loading into WebView
     */
    public String getUrl() {
        return url;
    }

    /**
     * Called by the callbacks with the outcome of each request; it performs no action.
     *
     * @param respCode represents the Http response code returned from server
     * @param response response string in raw format as returned from server
     */
    void logRequest(int respCode, String response, String reqUrl, HttpMethod reqMethod) {
    }

    /**
     * This shows the custom progressBar icon and it
     * would be stopped using respective call to #{hideProgress()} method.
     */
    private void showProgress() {
        // The listeners shown hide the bar from onPositionChanged once percent reaches 100.
        // Callers whose listener never does that leave it visible.
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.VISIBLE);
            this.progressBar.setIndeterminate(true);
            this.progressBar.animate();
        }
    }

    /**
     * This stops the custom progress icon as well as set the visibility to invisible
     */
    final void hideProgress() {
        if (this.progressBar != null) {
            this.progressBar.clearAnimation();
            this.progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * This do the job of extracting the Id element from raw response and checking
     * whether it reports an invalid token
     * @param respCode this contains the responseCode associated with response
     * @param response this contains the raw response output
     * @param onLauncher the response is only checked when this is true
     * @return true if the response indicates a failure due to invalid token, false
     *         otherwise
     */
    boolean handleInvalidToken(int respCode, String response, boolean onLauncher) {
        boolean expiredTokenReported = false;
        // The body is inspected only for a 403 with onLauncher set. Every other response returns
        // false, and the caller then handles it normally.
        if (respCode == 403 && onLauncher) {
            // This is where we differentiate that's the received response regards an invalid Token or not
            JSONObject resp = (JSONObject) new JsonBuilder(this.context).buildJson(response);
            // The cast above expects the 403 body to be a JSON object. A missing or JSON-null Id
            // returns false.
            if (!resp.isNull("Id")) {
                try {
                    // Only Id 2 counts. A non-numeric Id makes getInt throw; that is reported and
                    // the method returns false.
                    if (resp.getInt("Id") == 2) {
                        expiredTokenReported = true;
                        if (debugMode) Logger2.getInstance().log("Received Id 2 for invalid Token... Requesting client to login again...", 'i', "Weyi-WeyiProfile....", false);
                        // Show an alert asking the user to log in again
                        Intent buildAlert = new Intent(this.context, AlertDialogActivity.class);
                        buildAlert.putExtra("1015", true);
                        buildAlert.putExtra("1001", Localizer.getInstance().localize(this.context.getResources().getString(R.string.login_warning)));
                        // NEW_TASK is required because this.context need not be an Activity, and
                        // Android rejects startActivity from a non-Activity context without it.
                        buildAlert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.context.startActivity(buildAlert);
                    } else {
                        expiredTokenReported = false;
                    }
                } catch (JSONException e) {
                    reportError(e,null,false,false);
                }
            }
        }
        return expiredTokenReported;
    }

    /**
     * Logs the exception and always sends it to the analytics tracker. fatalOne marks the hit as
     * fatal.
     */
    void reportError(Exception e, String additionalInfo, boolean logInfoOnly, boolean fatalOne) {

        // Null, "" and " " are treated as no extra info, but "  " with two spaces is not.
        if (additionalInfo == null || additionalInfo.equalsIgnoreCase("") || additionalInfo.equalsIgnoreCase(" "))
            Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage(), 'e', "Weyi-WeyiProfile....", true);
        else {
            // With logInfoOnly false, additionalInfo replaces the exception message in the log
            // line. With true, both are logged, joined by "(CONT)".
            if (!logInfoOnly) {
                Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": " + additionalInfo, 'e', "Weyi-WeyiProfile....", true);
            } else {
                Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage() + "\n(CONT): " + additionalInfo, 'e', "Weyi-WeyiProfile....", true);
            }
        }

        // This is sent on every path, whether or not additionalInfo was given.
        this.tracker.send((new HitBuilders.ExceptionBuilder()
                .setDescription(ExceptionFormatter.format(Thread.currentThread().getName(), e))
                .setFatal(fatalOne)
                .build()));
    }
}
