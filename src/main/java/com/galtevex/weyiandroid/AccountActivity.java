/*
 * Shows the account loaded from UserPreferences (photo, name, email, phone and region flag) and
 * replaces the profile photo when a camera or gallery result comes back. onCreate sets up
 * analytics, crash reporting and the helpers, then starts a profile image fetch. Each onResume
 * finds the views again, localizes the labels, reloads the account and reattaches listeners, and
 * registers a local receiver for three profile image actions that onPause unregisters. A photo
 * result is stored on the account, saved, shown and handed to ProfileApi for upload. Row taps and
 * the toolbar back button open other activities through onClick.
 */
package com.galtevex.weyiandroid;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.support.CameraOutputHolder;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.ImageUtility;
import com.galtevex.weyiandroid.libs.ProfileApi;
import com.galtevex.weyiandroid.libs.SessionState;
import com.galtevex.weyiandroid.libs.UserPreferences;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.utils.ExceptionFormatter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.FileNotFoundException;
import java.util.Locale;

public class AccountActivity  extends BaseToolbarActivity
        implements View.OnClickListener  {

    //Analytics
    private String screenPrefix = "Activity~";
    /**
     * Joined with screenPrefix to give the screen name "Activity~Account", which is sent on every
     * resume.
     */
    private String screenName = "Account";
    /**
     * Application-wide tracker, set first in onCreate; onResume and logError both send through it.
     */
    private Tracker analytics;

    //Globals
    private int actionBarTitleId;
    private Context appContext;
    private SettingsManager session;
    private UserPreferences accountLoader;
    /**
     * Filled by loadUser in loadAccount or, when still null, in onActivityResult; the steps after
     * each load read its fields directly.
     */
    private SessionState account;
    private ProfileApi profileSync;

    /**
     * Package-private, unlike the other views, so classes in this package can reach it; it stays
     * null until initViews runs in the first onResume.
     */
    CircleImageView profileImage;
    private RelativeLayout profileLayout, nameLayout, regionLayout, phoneLayout;
    private RelativeLayout emailLayout, languageLayout, serviceLayout, resetPasswordLayout;
    private TextView profileImageText, nameText, phoneText, emailText;
    private TextView nameTitle, phoneTitle, emailTitle, regionTitle, languageTitle, serviceTitle, resetPasswordTitle;
    private ImageView regionFlag;

    //Profile Image
    Uri imageUri;
    /**
     * Start of the extension in the last picked image path, one past its last dot: for "a.png" it
     * is 2, and substring(2) gives "png".
     */
    private int extensionIndex;

    //Receiver
    private BroadcastReceiver profileReceiver = new ProfileImageReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = ((AnalyticsApplication) getApplication()).getTracker();
        // Replaces the process-wide default handler with a CrashReporter that is given the tracker
        // and the handler that was in place before it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(analytics,
                Thread.getDefaultUncaughtExceptionHandler(),getApplicationContext()));
        this.appContext = getApplicationContext();
        this.session = new SettingsManager(appContext, this);
        this.accountLoader = new UserPreferences(appContext);
        this.profileSync = new ProfileApi(appContext, this);
        // Asks for the profile image once per creation; the receiver for the profile image actions
        // is only registered later, in onResume.
        profileSync.fetchProfileImage(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        analytics.setScreenName(screenPrefix + screenName);
        analytics.send(new HitBuilders.ScreenViewBuilder().build());
        // The language file is reloaded only when Localizer reports it needs a reload; a system
        // code of "en" would load "en.json".
        if(Localizer.getInstance().needsReload()){
            Localizer.getInstance().setLanguage(session.getSystemLanguageCode());
            Localizer.getInstance().loadLanguageFile(appContext, session.getSystemLanguageCode()+".json");
        }

        // One receiver handles three actions: the provider profile image action plus the
        // update-completed and update-failed actions. Because it is registered here and
        // unregistered in onPause, local broadcasts sent while the screen is paused are not
        // delivered to it.
        IntentFilter profileFilter = new IntentFilter("com.galtevex.weyiandroid.provider.providerProfileImage");
        profileFilter.addAction("com.galtevex.weyiandroid.provider.profileImageUpdateCompleted");
        profileFilter.addAction("com.galtevex.weyiandroid.provider.profileImageUpdateFailed");
        LocalBroadcastManager.getInstance(this).registerReceiver(profileReceiver, profileFilter);

        // Order matters: initViews must run before setTexts, loadAccount and setListeners, which
        // use the views it finds. All of this reruns on every resume, so the account is read again
        // each time the screen returns to the front.
        this.initActionBar();
        this.initViews();
        this.setTexts();
        this.loadAccount();
        this.setListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(profileReceiver);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_account;
    }

    private void initActionBar(){
        // The toolbar height from the base class is stored and passed to showTitle as its second
        // argument.
        actionBarTitleId = getToolbarHeight();
        showLeftImageButton(R.drawable.ic_action_back_small);
        showTitle(Localizer.getInstance().localize(getResources().getString(R.string.account_1)), actionBarTitleId);
    }



    private void initViews(){
        profileLayout = (RelativeLayout) findViewById(R.id.rel_account_profile);
        nameLayout = (RelativeLayout) findViewById(R.id.rel_account_name);
        regionLayout = (RelativeLayout) findViewById(R.id.rel_account_region);
        phoneLayout = (RelativeLayout) findViewById(R.id.rel_account_phone);
        emailLayout = (RelativeLayout) findViewById(R.id.rel_account_email);
        languageLayout = (RelativeLayout) findViewById(R.id.rel_account_language_skill);
        serviceLayout = (RelativeLayout) findViewById(R.id.rel_account_service);
        resetPasswordLayout = (RelativeLayout) findViewById(R.id.rel_account_reset_password);
        profileImage = (CircleImageView) findViewById(R.id.account_profile_image);
        nameText = (TextView) findViewById(R.id.account_name_tv);
        phoneText = (TextView) findViewById(R.id.account_phone_tv);
        regionFlag = (ImageView) findViewById(R.id.account_region_flag_iv);
        emailText = (TextView) findViewById(R.id.account_email_tv);
        profileImageText = (TextView) findViewById(R.id.account_profile_image_tv);
        nameTitle = (TextView) findViewById(R.id.account_name_title_tv);
        regionTitle = (TextView) findViewById(R.id.account_region_title_tv);
        phoneTitle = (TextView) findViewById(R.id.account_phone_title_tv);
        emailTitle = (TextView) findViewById(R.id.account_email_title_tv);
        languageTitle = (TextView) findViewById(R.id.account_language_title);
        serviceTitle = (TextView) findViewById(R.id.account_service_title);
        resetPasswordTitle = (TextView) findViewById(R.id.account_reset_password_title);
    }
    private void setTexts(){
        // Each label is its resource string run through Localizer.localize, so the text follows
        // the language loaded in onResume.
        profileImageText.setText(Localizer.getInstance().localize(getResources().getString(R.string.account_2)));
        nameTitle.setText(Localizer.getInstance().localize(getResources().getString(R.string.account_3)));
        regionTitle.setText(Localizer.getInstance().localize(getResources().getString(R.string.account_4)));
        phoneTitle.setText(Localizer.getInstance().localize(getResources().getString(R.string.account_5)));
        emailTitle.setText(Localizer.getInstance().localize(getResources().getString(R.string.register_16)));
        languageTitle.setText(Localizer.getInstance().localize(getResources().getString(R.string.account_6)));
        serviceTitle.setText(Localizer.getInstance().localize(getResources().getString(R.string.account_7)));
        resetPasswordTitle.setText(Localizer.getInstance().localize(getResources().getString(R.string.pw_reset_8)));
    }
    final void loadAccount(){

        try {
            // If loadUser throws, the error is only logged and account keeps the value it held
            // before.
            account = accountLoader.loadUser();
        } catch (Exception e) {
            logError(e,null,false,false);
        }

        // A null photo leaves the image view as the layout set it; in the same way, an empty name
        // leaves the name text unchanged.
        if(account.photo !=null){
            profileImage.setImageBitmap(account.photo);
        }
        if (!account.name.equalsIgnoreCase("")) {
            nameText.setText(account.name);
        }
        // Email is written without the empty check that name and phone get.
        emailText.setText(account.email);
        if (!account.phone.equalsIgnoreCase("")) {
            // Only region id 222 gets the bracketed format from formatPhone; every other region
            // shows the phone as stored.
            if(session.getRegionId()==222){
                phoneText.setText(formatPhone(account.phone));
            }
            else {
                phoneText.setText(account.phone);
            }

        }

        //Flag
        if (account.country != null) {
            // getDrawableId returns 0 only when neither the country drawable nor the "zzzz"
            // fallback exists, and the flag is then left unchanged.
            int resource_id = getDrawableId(account.country);
            if (resource_id != 0) {
                regionFlag.setImageResource(resource_id);
            }
        }
    }
    // The "do" flag drawable is named "doalt"; unknown regions fall back to "zzzz".
    private int getDrawableId(String region) {
        // Lower-casing with Locale.ROOT makes the result independent of the device language, so
        // "IN" becomes "in" and never a dotless-i form under a Turkish locale.
        String regionNew = region.toLowerCase(Locale.ROOT);
        if(regionNew.equalsIgnoreCase("do")){
            regionNew="doalt";
        }
        // getIdentifier returns 0 when no drawable has that name.
        int resID = getResources().getIdentifier(regionNew, "drawable", getPackageName());
        if (resID == 0) {
            resID = getResources().getIdentifier("zzzz", "drawable", getPackageName());
        }
        return resID;
    }

    /**
     * Splits the phone into its first three characters, the next three and the rest, so
     * "1234567890" becomes "(123) 456-7890". The phone must have at least six characters, or
     * substring throws StringIndexOutOfBoundsException.
     */
    private  String formatPhone(String phone){
        String phoneFormat="";
        String area = phone.substring(0, 3);
        String pre = phone.substring(3, 6);
        String post = phone.substring(6);
        phoneFormat = "(" + area + ") " + pre + "-" + post;
        return phoneFormat;
    }
    private void setListeners(){
        // The photo gets a touch listener rather than this activity's onClick; the rows and the
        // toolbar back button below go to onClick, which chooses by view id.
        profileImage.setOnTouchListener(new AccountPhotoTouchListener(this));
        nameLayout.setOnClickListener(this);
        regionLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        resetPasswordLayout.setOnClickListener(this);

        View leftButton = findViewById(R.id.actionbar_lft_image_btn);
        leftButton.setOnClickListener(this);
    }

    public void onProfilePhotoClick(View v){
        // Two localized choices, certificate_5 then certificate_4; what each index does is decided
        // by AccountPhotoDialogListener. The cancel button has no listener, so it only dismisses
        // the dialog.
        CharSequence[] items = {Localizer.getInstance().localize(getResources().getString(R.string.certificate_5)),Localizer.getInstance().localize(getResources().getString(R.string.certificate_4))};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Localizer.getInstance().localize(getResources().getString(R.string.profile_register_5)));
        builder.setItems(items, new AccountPhotoDialogListener(this));
        builder.setNegativeButton(Localizer.getInstance().localize(getResources().getString(R.string.cancel_button)), null);
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        ImageUtility imageUtility =  new ImageUtility(appContext);
        Bitmap bm =null;
        // Request code 0 is handled as a camera result and 1 as a gallery result; any other code,
        // and any result that is not RESULT_OK, changes nothing.
        if (requestCode == 0//takePicture
                ) {
            if (resultCode == RESULT_OK) {
                // The camera result intent is not read here; the output URI comes from the
                // CameraOutputHolder singleton, which must already hold the capture URI.
                imageUri = CameraOutputHolder.getInstance().getOutputUri();
                String filePath = imageUtility.getPathFromUri(imageUri);
                // The +1 drops the dot, as for the gallery: "img.jpg" gives "jpg".
                extensionIndex = filePath.lastIndexOf(".")+1;
                // onActivityResult runs before onResume, so after a recreation loadAccount may not
                // have run yet and the account is loaded here instead.
                if(account==null){
                    try {
                        account = accountLoader.loadUser();
                    } catch (Exception e) {
                        logError(e,null,false,false);
                    }
                }
                // The extension is set on the in-memory account before the bitmap loads; if
                // loading fails, the return below skips saving, so the stored user keeps its old
                // extension.
                account.setPhotoExt(filePath.substring(extensionIndex));

                try {
                    // If loading fails, bm stays null and nothing is stored, shown or
                    // uploaded.
                    bm = imageUtility.loadBitmap(imageUri, true);
                } catch (FileNotFoundException e) {
                    logError(e,null,false,false);
                }
                if (bm == null) {
                    return;
                }
                // Saved locally before it is shown and uploaded; a failed save is only logged, and
                // the upload still runs.
                account.setPhoto(bm);
                try {
                    accountLoader.saveUser(account);
                } catch (Exception e) {
                    logError(e,null,false,false);
                }
                // A result delivered before onResume, as after a recreation, finds no views yet;
                // onResume then shows the saved photo.
                if (this.profileImage != null) {
                    this.profileImage.setImageBitmap(bm);  //display the image
                }
                // The whole account, with the new photo and extension, is handed to ProfileApi.
                profileSync.uploadProfileImage(account);
            }
        } else if (requestCode == 1//Gallery
                ) {
            if (resultCode == RESULT_OK) {
                // For a gallery pick the image URI comes from the result intent, so data must be
                // non-null here.
                String filePath = imageUtility.getPathFromUri(data.getData());
                Uri uri = data.getData();
                // With no dot in the path, lastIndexOf gives -1 and the index becomes 0, so the
                // whole path is stored as the extension.
                extensionIndex = filePath.lastIndexOf(".")+1;
                if(account==null){
                    try {
                        account = accountLoader.loadUser();
                    } catch (Exception e) {
                        logError(e,null,false,false);
                    }
                }
                account.setPhotoExt(filePath.substring(extensionIndex));
                try {
                    // Same steps as the camera branch, except that loadBitmap gets false as its
                    // second argument.
                    bm = imageUtility.loadBitmap(uri, false);
                } catch (FileNotFoundException e) {
                    logError(e,null,false,false);
                }
                if (bm == null) {
                    return;
                }
                account.setPhoto(bm);
                try {
                    accountLoader.saveUser(account);
                } catch (Exception e) {
                    logError(e,null,false,false);
                }
                if (this.profileImage != null) {
                    this.profileImage.setImageBitmap(bm);  //display the image
                }
                profileSync.uploadProfileImage(account);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; an id with no case here does nothing.
        switch(view.getId()){
            case R.id.rel_account_name:{
                startActivity(new Intent(this, ResetNameActivity.class));
                break;
            }
            case R.id.rel_account_language_skill:{
                Intent intent = new Intent(appContext, LanguageSkillActivity.class);
                // The language skill screen is opened with the boolean extra "Setting" set to
                // true.
                intent.putExtra("Setting", true);
                startActivity(intent);
                break;
            }
            case R.id.rel_account_service:{
                startActivity(new Intent(getApplicationContext(), ServiceSettingActivity.class));
                break;
            }
            case R.id.rel_account_reset_password:{
                startActivity(new Intent(getApplicationContext(), ResetPasswordActivity.class));
                break;
            }
            case R.id.actionbar_lft_image_btn:{
                // Back opens MainPageActivityLite and finishes this activity, so the activity
                // leaves the back stack instead of being resumed later.
                startActivity(new Intent(getApplicationContext(), MainPageActivityLite.class));
                finish();
                break;
            }
        }

    }


    /**
     * Builds one of three log messages. A non-blank additionalMessage ("" and a single space count
     * as blank) follows the formatted exception; when continuing is true, e.getMessage() and a
     * "(CONT)" line are added before it. Otherwise the message is the formatted exception plus
     * e.getMessage(). Every call in this class passes null, false, false, so the last form is the
     * one used.
     */
    private void logError(Exception e, String additionalMessage, boolean continuing, boolean isFatal){
        if(additionalMessage!=null && !additionalMessage.equalsIgnoreCase("") && !additionalMessage.equalsIgnoreCase(" ")){
            if(!continuing){
                Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e)+": "+additionalMessage, 'e', "Weyi-"+"AccountActivity", true);
            }
            else{
                Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e)+": "+e.getMessage() + "\n(CONT): "+additionalMessage, 'e', "Weyi-"+"AccountActivity", true);
            }

        }
        else{
            Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e)+": "+e.getMessage(), 'e', "Weyi-"+"AccountActivity", true);

        }


        // Each error is also sent to analytics as an exception hit, marked fatal only when isFatal
        // is true.
        analytics.send(new HitBuilders.ExceptionBuilder()
                .setDescription(ExceptionFormatter.format(Thread.currentThread().getName(), e))
                .setFatal(isFatal)
                .build());
    }
}
