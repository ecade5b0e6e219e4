/*
 * Holds the state of one provider's sign-in and registration flow for a screen and sends its API
 * requests. Each request method builds a JSON body, may show the progress circle, and hands
 * apiClient a callback object from this package. Those callbacks read and write the session's
 * package-private fields, call hideProgress, logError and updateUserFromJson, and open screens
 * through its activity. A typical order is refresh, then, after the registrationStatus broadcast,
 * getRegistrationStatusCode and start to pick the next screen. The constructor also installs
 * CrashReporter as the default uncaught-exception handler.
 */
package com.galtevex.weyiandroid.libs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.CodeVerificationActivity;
import com.galtevex.weyiandroid.LanguageSkillActivity;
import com.galtevex.weyiandroid.MainPageActivityLite;
import com.galtevex.weyiandroid.ProfileActivity;
import com.galtevex.weyiandroid.RegistrationActivity;
import com.galtevex.weyiandroid.ServiceActivity;
import com.galtevex.weyiandroid.StartActivity;
import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.utils.ExceptionFormatter;

import org.json.JSONException;
import org.json.JSONObject;

public class ProviderSession {
	/**
	 * Analytics tracker taken from the application; CrashReporter and logError use it.
	 */
	private Tracker tracker;
	Context context;
	/**
	 * Used to start screens and to find the progress circle; start finishes it.
	 */
	Activity activity;
	SettingsManager apiClient;
	Utilities validator;
	/**
	 * True only when AppConfig reports a debug build; it gates the informational logs here and in
	 * the callbacks.
	 */
	boolean debugMode;
	/**
	 * Found in the activity's layout by id; it is null when the layout has no such view, and
	 * showProgress and hideProgress check for that.
	 */
	private ProgressBar loadMeter;
	int loadCounter;
	/**
	 * attempt and loadCounter both start at 1; attempt appears in the API-URL log lines.
	 */
	int attempt;
	/**
	 * Set by ProviderCallback only for status 999 and compared in start.
	 */
	String providerStatus = "";
	/**
	 * Last RegistrationStatusCodeId seen by ProviderCallback, 0 when it was missing or unreadable;
	 * it is read through getRegistrationStatusCode.
	 */
	int registrationStatusCode;
    /**
     * When non-null and different, ignoring case, from the stored email, updateUserFromJson clears
     * the saved photo.
     */
    String lastEmail = null;

    public ProviderSession(Context providerContext, Activity activityContext){
		// The application context must be an AnalyticsApplication, or this cast throws
		// ClassCastException.
		AnalyticsApplication application = (AnalyticsApplication) providerContext.getApplicationContext();
        tracker = application.getTracker();
        // Wraps the current default handler, unless it is already a CrashReporter, so uncaught
        // exceptions reach CrashReporter, which is also given the earlier handler.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.UncaughtExceptionHandler myHandler = new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(),
                    providerContext.getApplicationContext());
            Thread.setDefaultUncaughtExceptionHandler(myHandler);
        }

		this.context = providerContext;
		this.activity = activityContext;
		apiClient = new SettingsManager(context, activity);
		validator = new Utilities(context);
		if (AppConfig.isDebugBuild(context)){
			debugMode = true;
		}
		
		loadMeter = (ProgressBar)activity.findViewById(R.id.custom_progress_circle);
		attempt = 1;
		loadCounter=attempt;
	}
	
    public void refresh() {
        // The answer arrives in ProviderCallback, which updates registrationStatusCode and
        // broadcasts registrationStatus.
        apiClient.requestGet(new ProviderCallback(this), "Provider");
    }

    public void fetchUiElement() {
        int versionID = apiClient.getUiElementVersion();
        // no stored version yet: use the default one for this build type
        if(versionID == 0){
            if (debugMode) {
                versionID = 8257;
                apiClient.setUiElementVersion(8257);
            } else {
                versionID = 8245;
                apiClient.setUiElementVersion(8245);
            }
        }
        // For example, version 8245 gives "UIElement/Provider/Android/8245", and the same path is
        // handed to GetCallback.
        String apiController = "UIElement/Provider/Android/" + versionID;
        apiClient.requestGet(new GetCallback(this, apiController), apiController);
    }

    /**
     * Answer to fetchUiElement. A newer UI-element version ("Version", its files at "URL", a path
     * under the API URL or a full URL) is stored and fetched, and UiUpdateCallback reports it once
     * the files are kept; with no answer, or nothing newer, the files at hand stay and the update
     * is reported at once.
     */
    void handleGetResponse(String response) {
        UiUpdateCallback done = new UiUpdateCallback(this);
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                // A missing Version reads as 0. For example, with 8245 stored, Version 8250 plus a
                // URL stores 8250 and fetches the files, while Version 8245 reports done at once.
                int version = json.optInt("Version", 0);
                if (version > apiClient.getUiElementVersion() && !json.isNull("URL")) {
                    apiClient.setUiElementVersion(version);
                    apiClient.requestWithHandler(done, json.getString("URL"));
                    // Returning skips the onDone below; the handler given to requestWithHandler
                    // reports completion instead.
                    return;
                }
            } catch (JSONException e) {
                // Unreadable JSON falls through to onDone and keeps the current files.
                logError(e, null, false, false);
            }
        }
        done.onDone();
    }

    void fetchResource(String apiController) {
        // ResourceCallback handles the answer.
        apiClient.requestGet(new ResourceCallback(this), apiController);
    }

    public boolean login(String email, String password) {
        showProgress();
        // loginSuccess is reset before the request is handed to apiClient; the method returns
        // whatever the field holds once requestPost returns.
        this.loginSuccess = false;

        String apiController = "Provider/Login/" + apiClient.getSystemLanguageId();
        JSONObject json = new JSONObject();
        try {
            json.put("Email", email);
            json.put("Password", password);
            // SupportNewUrl is sent as true with both the login and the password-reset-request
            // bodies.
            json.put("SupportNewUrl", true);
        } catch (JSONException e) {
            logError(e, null, false, false);
        }
        // PostLoginCallback receives the path and the credentials along with the session.
        apiClient.requestPost(new PostLoginCallback(this, apiController, email, password), apiController, json);

        return this.loginSuccess;
    }
    /**
     * Boxed Boolean that stays null until login first sets it.
     */
    Boolean loginSuccess;

    public void logout() {
        String apiController = "Provider/Logout/";
        Boolean success = true;
        JSONObject json = new JSONObject();
        // Logout posts an empty JSON body and does not show the progress circle.
        apiClient.requestPost(new LogoutCallback(this), apiController, json);
    }
	
	public void send(String email, int notificationOptionCodeId){
		showProgress();
		Boolean success = true;
		// The system language id is appended to the path, as it is for login, password reset and
		// register.
		String apiController = "Provider/PasswordResetRequest/" + apiClient.getSystemLanguageId();
		JSONObject json = new JSONObject();
		try {
			json.put("Email", email);
			json.put("NotificationOptionCodeId", notificationOptionCodeId);
			json.put("SupportNewUrl", true);
		} catch (JSONException e) {
            logError(e, null, false, false);
		}
        // PasswordResetRequestCallback gets the email and notification option together with the
        // path.
        apiClient.requestPost(new PasswordResetRequestCallback(this, apiController, email, notificationOptionCodeId), apiController, json);
	}
	public void resetPassword(int pwdResetRequestId, String verificationCode, String password){
		showProgress();
		Boolean success = true;
		String apiController = "Provider/PasswordReset/" + apiClient.getSystemLanguageId();
		JSONObject json = new JSONObject();
		try {
			json.put("PwdResetRequestId", pwdResetRequestId);
			json.put("VerificationCode", verificationCode);
			json.put("Pwd", password);
		} catch (JSONException e) {
            logError(e, null, false, false);
		}
        apiClient.requestPost(new PasswordResetCallback(this, apiController), apiController, json);
	}
	
	public int getRegistrationStatusCode() {
		return registrationStatusCode;
	}
	
	public void start(int screenSelected){
		UserPreferences preferences = new UserPreferences(context);
        SessionState user = new SessionState();
        try {
            // If loading the saved user throws, the fresh SessionState is kept, so screen 2 gets
            // its default phone value.
            user = preferences.loadUser();
        } catch (Exception e) {
            logError(e, null, false, false);
        }
		Intent intent;
		
		// Every branch starts one screen and finishes the current activity. Codes 4 and 5 both
		// open LanguageSkillActivity, and code 0 or any unlisted code opens StartActivity.
		switch (screenSelected) {
		case 0:
			intent = new Intent(this.context, StartActivity.class);
			this.activity.startActivity(intent);
			this.activity.finish();
			break;
		case 1:
			intent = new Intent(this.context, RegistrationActivity.class);
			this.activity.startActivity(intent);
			this.activity.finish();
			break;
		case 2:
			intent = new Intent(this.context, CodeVerificationActivity.class);
            intent.putExtra("1004", user.phone);
            this.activity.startActivity(intent);
			this.activity.finish();
			break;
		case 3:
			intent = new Intent(this.context, ProfileActivity.class);
			this.activity.startActivity(intent);
			this.activity.finish();
			break;
		case 4:
			intent = new Intent(this.context, LanguageSkillActivity.class);
			this.activity.startActivity(intent);
			this.activity.finish();
			break;
		case 5:
			intent = new Intent(this.context, LanguageSkillActivity.class);
			this.activity.startActivity(intent);
			this.activity.finish();
			break;
		case 6:
			intent = new Intent(this.context, ServiceActivity.class);
			this.activity.startActivity(intent);
			this.activity.finish();
			break;
		case 999:
			intent = new Intent(this.context, MainPageActivityLite.class);
			// Only status text equal, ignoring case, to "TIS: DPT In Service" adds the
			// ProviderInService extra and marks the provider active in settings.
			if(providerStatus.equalsIgnoreCase("TIS: DPT In Service")) {
				intent.putExtra("ProviderInService", "DPT");
				apiClient.setActive(true);
			}
			this.activity.startActivity(intent);
			this.activity.finish();
			break;
		default:
			intent = new Intent(this.context, StartActivity.class);
			this.activity.startActivity(intent);
			this.activity.finish();
		}
	}
	
	final boolean setApiUrl(String additionalInfo){
		// The last two characters are dropped before the compare, so the input must be the fixed
		// host string plus exactly two characters, e.g. host followed by "/1". A string shorter
		// than two characters makes substring throw StringIndexOutOfBoundsException.
		String prefix = additionalInfo.substring(0, additionalInfo.length() - 2);
		String url;
		if (debugMode) {
            Logger2.getInstance().log("AdditionalInfo is: "+additionalInfo+" Prefix is: "+prefix, 'i', "App-AppLogin......", false);
		}
		if (!prefix.equalsIgnoreCase("https://www.service-host.example")) {
			return false;
		}
		// Only after the match is the whole value trimmed and stored as the API URL; returning
		// true tells the caller it was applied.
		url = additionalInfo.trim();
		if (debugMode) {
            Logger2.getInstance().log("Prefix matched 'https://www.service-host.example', setting new API Url to: " + url + " Attempt: " + attempt, 'i', "App-AppLogin......", false);
		}
		apiClient.setApiUrl(url);
		return true;
	}
	
	boolean updateApiUrlFromJson(JSONObject clientJson) {
		String url, prefix;
		try {
			// Same rule as setApiUrl, applied to the AdditionalInfo field. A missing field throws
			// JSONException, which is logged and gives false.
			String additionalInfo = clientJson.get("AdditionalInfo").toString();
			prefix = additionalInfo.substring(0, additionalInfo.length() - 2);
			
			if (debugMode) {
                Logger2.getInstance().log("AdditionalInfo is: "+additionalInfo+" Prefix is: "+prefix, 'i', "App-AppLogin......", false);
			}
			
			if (!prefix.equalsIgnoreCase("https://www.service-host.example")) {
				return false;
			}
			url = additionalInfo.trim();
			if (debugMode) {
                Logger2.getInstance().log("Prefix matched 'https://www.service-host.example', setting new API Url to: " + url + " Attempt: " + attempt, 'i', "App-AppLogin......", false);
			}
			apiClient.setApiUrl(url);
			return true;
		} catch (JSONException e) {
            logError(e, null, false, false);
		}
		return false;
	}
	
    void updateUserFromJson(JSONObject clientJson) {
        SessionState user = new SessionState();
        UserPreferences preferences = new UserPreferences(context);

        try {
            // If loading fails, a fresh SessionState is filled from the JSON and saved over the
            // stored user.
            user = preferences.loadUser();
        } catch (Exception e) {
            logError(e, null, false, false);
        }

        try {
            // The compare ignores case, and a null lastEmail never clears the photo.
            if (lastEmail != null && !lastEmail.equalsIgnoreCase(user.email)){
                user.setPhoto(null);
            }
            // Each key that is present and non-null overwrites the stored value; absent or
            // JSON-null keys keep what was stored.
            if (!clientJson.isNull("Id")) user.setId(clientJson.getInt("Id"));
            if (!clientJson.isNull("Name")) user.setName(clientJson.getString("Name"));
            if (!clientJson.isNull("Email")) user.setEmail(clientJson.getString("Email"));
            if (!clientJson.isNull("RegionId")) ;
            if (!clientJson.isNull("RegionShortCode")) user.setCountry(clientJson.getString("RegionShortCode"));
            if (!clientJson.isNull("MobilePhone")) user.setPhone(clientJson.getString("MobilePhone"));
            if (!clientJson.isNull("Password")) user.setPassword(clientJson.getString("Password"));
            if (!clientJson.isNull("FacebookEmail")) ;
            if (!clientJson.isNull("StatusCodeId")) ;
            if (!clientJson.isNull("Status")) ;
            if (!clientJson.isNull("RegistrationStatusCodeId")) ;

            // Saved even when no key matched, which writes the loaded user back unchanged.
            preferences.saveUser(user);
        } catch (JSONException e) {
            // Any failure, including one from loadUser's result being saved, is logged as a
            // non-fatal exception.
            logError(e, null, false, false);
        } catch (Exception e) {
            logError(e, null, false, false);
        }
    }
	
	public boolean register(
			String email, 
			String fullName, 
			String mobile, 
			String password, 
			int regionId){
		showProgress();
		Boolean success=true;
		
		String countryCode = context.getResources().getConfiguration().locale.getCountry();
		TelephonyManager telephonyManager = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        String carrierCountryCode = telephonyManager.getNetworkCountryIso();
        if(carrierCountryCode != null){
        }

		String apiController = "Provider/Register/" + apiClient.getSystemLanguageId();
		JSONObject json = new JSONObject();
		try {
			json.put("Email", email);
			json.put("RegionId", regionId);
			json.put("MobilePhone", mobile);
			json.put("Password", password);
			// CountryCode is always sent as the fixed "CN". fullName is not in the body but is
			// passed to RegisterCallback.
			json.put("CountryCode", "CN");
		} catch (JSONException e) {
            logError(e, null, false, false);
		}
        apiClient.requestPost(new RegisterCallback(this, apiController, email, password, mobile, regionId, fullName), apiController, json);
		// Returns true at once; the outcome arrives later in RegisterCallback.
		return success;
	}
	
	public boolean cancelRegistration(){
		Boolean success=true;
		JSONObject json = new JSONObject();

        // RegisterCancelCallback clears the saved token whether the request is answered or fails.
        apiClient.requestPost(new RegisterCancelCallback(this), "Provider/RegisterCancel", json);
		return success;
	}
	
	public void validateMobileNumber(String mobile, boolean exit){
		String apiController = "Provider/MobileNumber/Validate";
		JSONObject json = new JSONObject();
        // The body is empty; MobileValidateCallback keeps the number to forward to the
        // verification screen.
        apiClient.requestPost(new MobileValidateCallback(this, mobile), apiController, json);
		
        // With exit false the verification screen opens right away, without waiting for the
        // answer. MobileValidateCallback can open it again when the answer carries a
        // ValidationCode.
        if(!exit){
			Intent intent = new Intent(this.context, CodeVerificationActivity.class);
			intent.putExtra("1004", mobile);
			this.activity.startActivity(intent);
		}
	}
	
	public void confirmMobileNumber(String code){
		showProgress();
		// A blank code is rejected locally with the localized code_verification_7 message. The
		// circle is hidden again here because no request, and so no callback, will hide it.
		if(Utilities.isBlank(code)) {
			Intent intent = new Intent(context, AlertDialogActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("1001", Localizer.getInstance().localize(activity.getResources().getString(R.string.code_verification_7)));
			activity.startActivity(intent);
			hideProgress();
			return;
        } else {
			String apiController = "Provider/MobileNumber/Confirm";
			JSONObject json = new JSONObject();
			try {
				json.put("ValidationCode", code);
			} catch (JSONException e) {
                logError(e, null, false, false);
			}
            // MobileConfirmCallback hides the circle once progress reaches 100 and opens the
            // profile on a 200.
            apiClient.requestPut(new MobileConfirmCallback(this), apiController, json);
		}
	}
	
	public void completeRegistration(){
		showProgress();
		JSONObject json = new JSONObject();
		
		String apiController = "Provider/Register/Done";
        // RegisterDoneCallback broadcasts registerComplete on a 200 and registerCompleteFailed
        // otherwise, and hides the circle at 100.
        apiClient.requestPut(new RegisterDoneCallback(this), apiController, json);
	}
	
	final String formatPhoneNumber(String mobile){
		// Needs at least six characters, or substring throws; e.g. "1234567890" becomes "(123)
		// 456-7890".
		return "(" + mobile.substring(0, 3) + ") " + mobile.substring(3, 6) + "-" + mobile.substring(6);
	}

    /*
    * Called by the callbacks with every response; does nothing.
    */
    void onResponse(int statusCode, String httpResp, String apiController, HttpMethod httpMethod){
    }

    private void showProgress() {
        // Indeterminate mode, because no progress value is ever set on the bar.
        if (loadMeter != null) {
            loadMeter.setVisibility(ProgressBar.VISIBLE);
            loadMeter.setIndeterminate(true);
            loadMeter.animate();
        }
    }

    final void hideProgress() {
        if (loadMeter != null) {
            loadMeter.clearAnimation();
            // INVISIBLE rather than GONE keeps the circle's layout space.
            loadMeter.setVisibility(ProgressBar.INVISIBLE);
        }
    }

    /**
     * Logs the exception, with the subject if one is given, and reports it to analytics.
     */
    void logError(Exception error, String errSubject, boolean hasMoreInfo, boolean isFatal){
        // A null, empty or single-space subject counts as no subject, so only the exception and
        // its message are logged. With hasMoreInfo the subject follows the message on a "(CONT)"
        // line; otherwise the subject replaces the message.
        if((errSubject == null) || (errSubject.equalsIgnoreCase("")) || (errSubject.equalsIgnoreCase(" ")) ){
            Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), error) + ": " + error.getMessage(), 'e', "App-AppLogin......", true);
        } else {
            if(hasMoreInfo){
              Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), error) + ": " + error.getMessage() + "\n(CONT): " + errSubject, 'e', "App-AppLogin......", true);
            } else {
              Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), error) + ": " + errSubject, 'e', "App-AppLogin......", true);
            }
        }
        // Every call also sends an analytics exception hit with the formatted exception, marked
        // fatal only when isFatal is true.
        tracker.send(new HitBuilders.ExceptionBuilder()
                .setDescription(ExceptionFormatter.format(Thread.currentThread().getName(), error))
                .setFatal(isFatal)
                .build());
    }
	
}
