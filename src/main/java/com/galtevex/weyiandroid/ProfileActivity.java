package com.galtevex.weyiandroid;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.galtevex.weyiandroid.support.CameraOutputHolder;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.utils.ExceptionFormatter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.FileNotFoundException;

/**
 * Registration screen where the user sets a profile name and picture. onActivityResult treats
 * request code 0 as a camera result, 1 as a gallery result and 2 as the cancel confirmation
 * started from onBackPressed.
 */
public class ProfileActivity extends BaseToolbarActivity {
	Context context;
	private SettingsManager sessionHelper;
	private boolean isOnline;
	
	private com.galtevex.weyiandroid.libs.ProviderSession dataStore;

	/*************************************
	 * Objects
	 *************************************/
	com.galtevex.weyiandroid.libs.UserPreferences customerStore;
	com.galtevex.weyiandroid.libs.ProfileApi profileSync;
	com.galtevex.weyiandroid.libs.Utilities preferences;
	com.galtevex.weyiandroid.libs.SessionState customer;

	/*************************************
	 * Views
	 *************************************/
	EditText nameField;
	Uri imageUri;
	CircleImageView avatarView;
	private Button nextButton;

	/*************************************
	 * UI Variables
	 *************************************/
	private int extensionIndex;
	private int buttonColor;

	/*************************************
	 * Flags
	 *************************************/
	boolean loading = false;
	boolean retryPending = false;

	/*************************************
	 * Analytics
	 *************************************/
	private final String screenPrefix = "Activity~";
	/**
	 * Analytics sees this screen as "Activity~ProfileActivity" (screenPrefix + screenName).
	 */
	private String screenName = "ProfileActivity";

	/*************************************
	 * Tracking
	 *************************************/
	private com.google.android.gms.analytics.p tracker;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AnalyticsApplication application = (AnalyticsApplication)getApplication();
		tracker = application.getTracker();
		// The crash reporter is handed the handler installed before it, so that handler stays
		// reachable from the new one. This runs on every onCreate.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext()));

		context = getApplicationContext();
		sessionHelper = new SettingsManager(context, this);

		// isOnline is true only in debug builds and gates the debug logging in onActivityResult.
		if (com.galtevex.weyiandroid.libs.AppConfig.isDebugBuild(context)) {
			isOnline = true;
		} else {
			isOnline = false;
		}

		dataStore = new com.galtevex.weyiandroid.libs.ProviderSession(context, this);
		customerStore = new com.galtevex.weyiandroid.libs.UserPreferences(context);
		// Handles the profile name and image updates
		profileSync = new com.galtevex.weyiandroid.libs.ProfileApi(context, this);
		preferences = new com.galtevex.weyiandroid.libs.Utilities(context);

	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_profile_edit;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Log activity to analytics
		tracker.a(screenPrefix + screenName);
		tracker.a(new com.google.android.gms.analytics.m().a());

		// The language is reloaded before any view is set up, because every label below goes
		// through Localizer.localize.
		if (Localizer.getInstance().needsReload()) {
			Localizer.getInstance().setLanguage(sessionHelper.getSystemLanguageCode());
			Localizer.getInstance().loadLanguageFile(context, sessionHelper.getSystemLanguageCode() + ".json");
		}

		// Setup the views on the screen
		setupButtons();
		// Order matters: setupProfileViews binds nameField and nextButton, which updateNextButton,
		// the listeners and onPause rely on. All of this runs on every resume, not just once.
		setupProfileViews();
		setupActionBarListeners();

		// Add all the intents to a filter
		IntentFilter filter = new IntentFilter();
		// Filter used to monitor when a client's profile was updated
		filter.addAction("com.galtevex.weyiandroid.provider.profileNameUpdateCompleted");
		filter.addAction("com.galtevex.weyiandroid.provider.profileNameUpdateFailed");
		// Filter used to monitor when a client's image was uploaded
		filter.addAction("com.galtevex.weyiandroid.provider.profileImageUpdateCompleted");
		filter.addAction("com.galtevex.weyiandroid.provider.profileImageUpdateFailed");

		// Register the receiver for the profile update results
		LocalBroadcastManager.getInstance(this).registerReceiver(profileReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Hide the software keyboard
		InputMethodManager keyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// nameField is bound in onResume, which always runs before onPause.
		keyboard.hideSoftInputFromWindow(nameField.getWindowToken(), 0);

		// Paired with the registration in onResume, so update results are only delivered while
		// this screen is in the foreground. A result that arrives while paused is not seen here.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(profileReceiver);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Request code 2 is answered in onActivityResult. The message travels under the "1002"
		// extra, and the reply is read back under the same key.
		Intent confirm = new Intent(context, ConfirmationDialogActivity.class);
		confirm.putExtra("1002", Localizer.getInstance().localize(getResources().getString(R.string.profile_register_7)));
		startActivityForResult(confirm, 2);
	}

	/*******************************************
	 * PRIVATE METHODS
	 *******************************************/

	private void setupButtons() {

		buttonColor = getToolbarHeight();

		showLeftTextButton(Localizer.getInstance().localize(getResources().getString(R.string.cancel_button)), buttonColor);
		showTitle(Localizer.getInstance().localize(getResources().getString(R.string.profile_register_1)), buttonColor);
	}

	/**
	 * Loads the customer object from the store and sets up the profile views.
	 */
	private void setupProfileViews() {

		// Setup the customer object so we can make modifications to it
		try {
			// If loading fails the error is only logged and customer keeps its previous value, so
			// the name and avatar checks below run against that.
			customer = customerStore.loadUser();
		} catch (Exception e) {
			logError(e, null, false, false);
		}

		// Setup the view IDs
		avatarView = (CircleImageView)findViewById(R.id.profile_avatar_btn);
		nameField = (EditText)findViewById(R.id.profile_name_tf);
		nextButton = (Button) findViewById(R.id.profile_next_btn);

		nextButton.setText(Localizer.getInstance().localize(getResources().getString(R.string.next_button_2)));

		// Setup the Input Method manager so we can show the keyboard
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Bring up the keyboard
		inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);

		// Setup the touch listener for the client's profile pic
		setupAvatarTouch();

		// The user's name is not saved
		if (customer.name.equalsIgnoreCase("")) {
			// With no saved name only the hint is set. The next buttons keep their current state
			// until the text watcher reacts to typing.
			nameField.setHint(Localizer.getInstance().localize(getResources().getString(R.string.profile_register_2)));
		}
		// The user's name is saved
		else {
			// Put the name into the EditText and bring the cursor to the end of the text
			nameField.setText(customer.name);
			// Puts the cursor after the last character, e.g. at index 5 for a 5-character name.
			nameField.setSelection(nameField.getText().length());

			// A non-empty saved name enables the next buttons right away, before any typing.
			updateNextButton();
		}

		// Add a text watcher so we can update the buttons on the screen
		nameField.addTextChangedListener(nameWatcher);

		// The user has a profile pic saved. Set the avatar with the save pic
		if (customer.photo != preferences.decodeBitmap("")) {
			// Compared by reference, not by content, with the decodeBitmap result.
			// onProfileDoneClick uses the same comparison to detect a missing picture.
			avatarView.setImageBitmap(customer.photo);
		}
	}

	private void setupActionBarListeners() {

		// The left toolbar button (labelled cancel) and the right toolbar button get separate
		// listeners. The right one only appears once the name is non-empty.
		findViewById(R.id.actionbar_lft_text_btn).setOnClickListener(new ProfileConfirmClickListener(this));
		findViewById(R.id.actionbar_rt_text_btn).setOnClickListener(new ProfileSaveClickListener(this));
	}

	private void setupAvatarTouch() {
		avatarView.setOnTouchListener(new AvatarTouchListener(this));
	}

	/*******************************************
	 * EVENT LISTENERS
	 *******************************************/
	
	/**
	 * Runs when the avatar has been clicked.
	 * 
	 */
	public void onAvatarClick(View v) {
		// Option order is fixed: index 0 is take photo, index 1 is gallery.
		CharSequence[] options = new CharSequence[] { Localizer.getInstance().localize(getResources().getString(R.string.take_photo)),
				Localizer.getInstance().localize(getResources().getString(R.string.gallery)) };

		AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);

		builder.setTitle(Localizer.getInstance().localize(getResources().getString(R.string.profile_register_5)));

		builder.setItems(options, new AvatarSourceDialogListener(this));
		// A null listener means the cancel button only dismisses the dialog.
		builder.setNegativeButton(Localizer.getInstance().localize(getResources().getString(R.string.cancel_button)), null);

		builder.show();
	}
	
	/**
	 * Checks run in order: empty name first, then missing picture, and only then is anything saved
	 * or sent. A name made only of spaces passes the length check.
	 */
	public void onProfileDoneClick(View v) {
		// Check if the fields were filled out before advancing to the next screen
		if(nameField.getText().toString().length() == 0) {
			//No Name Entered
			Intent fillOutProfile = new Intent(context, AlertDialogActivity.class);
			fillOutProfile.putExtra("1001", Localizer.getInstance().localize(getResources().getString(R.string.profile_register_3)));
			startActivity(fillOutProfile);
		} 
		//Missing Profile Pic
		else if(customer.photo == preferences.decodeBitmap("")) {
			Intent fillOutProfile = new Intent(context, AlertDialogActivity.class);
			fillOutProfile.putExtra("1001", Localizer.getInstance().localize(getResources().getString(R.string.profile_register_8)));
			startActivity(fillOutProfile);
		} 
		else {
			// Save the user info into the customer store
			customer.setName(nameField.getText().toString());
			// A failed save is only logged, and both uploads still start with the in-memory
			// customer. Results come back through profileReceiver on the four actions registered
			// in onResume.
			try {
				customerStore.saveUser(customer);
			} catch (Exception e) {
				// Log an error to the logger
				logError(e, null, false, false);
			}
		
			// Upload the profile image
			profileSync.uploadProfileImage(customer);
			
			// Start the update to the provider profile
			profileSync.updateProfileName(customer);
		}
			
	}

	/*******************************************
	 * TEXT LISTENERS
	 *******************************************/

	private TextWatcher nameWatcher = new ProfileNameTextWatcher(this);

	/**
	 * Always returns true. A non-empty name shows the toolbar next button and enables the bottom
	 * one, and an empty name hides both. INVISIBLE keeps the bottom button's space in the layout.
	 */
	public boolean updateNextButton() {
		// Check name field for text
		if (nameField.getText().toString().isEmpty() == false) {

			// Change the done button to next
			showRightTextButton(Localizer.getInstance().localize(getResources().getString(R.string.next_button_2)), buttonColor);

			nextButton.setEnabled(true);
			nextButton.setVisibility(View.VISIBLE);
			setButtonColor(nextButton, getResources().getColor(R.color.theme_lightblue));
		} else {
			hideRightTextButton();
			nextButton.setEnabled(false);
			nextButton.setVisibility(View.INVISIBLE);
		}

		return true;
	}

	private void setButtonColor(Button st, int color) {
		// The button background must be a GradientDrawable, otherwise this cast throws
		// ClassCastException.
		GradientDrawable sd = (GradientDrawable) st.getBackground();
		sd.setColor(color);
	}

	/*******************************************
	 * RECIEVERS
	 *******************************************/

	/**
	 * Receives the results of the profile name and image updates
	 */
	private BroadcastReceiver profileReceiver = new ProfileUpdateReceiver(this);

	/*******************************************
	 * ACTIVITY HANDLING
	 *******************************************/

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		// image stays null if loading the bitmap throws. That null is then stored as the avatar,
		// saved and shown.
		Bitmap image = null;
		com.galtevex.weyiandroid.libs.ImageUtility imageUtility = new com.galtevex.weyiandroid.libs.ImageUtility(context);

		// Camera request
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				// The camera branch takes its URI from CameraOutputHolder into the field imageUri
				// and does not read data.
				imageUri = CameraOutputHolder.getInstance().getOutputUri();

				if (isOnline) Logger2.getInstance().log("Profile URI Path: " + imageUri, 'd', "Weyi-ProfileActivity", false);

				if (isOnline) Logger2.getInstance().log("Profile URI Last Path Segment: " + imageUri.getLastPathSegment(), 'd', "Weyi-ProfileActivity", false);

				String imageFileName = imageUtility.getPathFromUri(imageUri);

				// The +1 drops the dot, as for the gallery: "img.jpg" gives "jpg", which the upload
				// turns into "1.jpg".
				if (isOnline) Logger2.getInstance().log("Profile Image File Name: " + imageFileName, 'd', "Weyi-ProfileActivity", false);

				// This will be used to get the extension from the file name
				extensionIndex = imageFileName.lastIndexOf(".") + 1;

				// Check if the customer object was nulled!!
				if (customer == null) {
					// When customer is null on return from the camera, it is reloaded from the
					// store before the extension and avatar are set on it.
					if (isOnline) Logger2.getInstance().log("Customer object was nulled upon camera return!!!!!", 'd', "Weyi-ProfileActivity", false);

					// Restore the customer object from the store
					try {
						customer = customerStore.loadUser();
					} catch (Exception e) {
						// Log an error to the logger
						logError(e, null, false, false);
					}
				}

				// Save the file extension
				customer.setPhotoExt(imageFileName.substring(extensionIndex));

				// Get the extension for the image file
				if (isOnline) Logger2.getInstance().log("Profile Image File Name: " + imageFileName.substring(extensionIndex), 'd', "Weyi-ProfileActivity", false);

				// Get the bitmap to display on the profile
				try {
					image = imageUtility.loadBitmap(imageUri, true);
				} catch (FileNotFoundException e) {
					// Log an error to the logger
					logError(e, null, false, false);
				}

				// Store the bitmap
				customer.setPhoto(image);

				// Save update the customer object in the store
				try {
					// continuing is true, so the log line holds the exception's message followed
					// by this context text.
					customerStore.saveUser(customer);
				} catch (Exception e) {
					// Log an error to the logger
					logError(e, "Exception occurred while attempting to save client to preferences(photo capture)", true, false);
				}

				// Setup the avatar. A result delivered before onResume, as after a recreation,
				// finds no views yet; onResume then shows the saved photo.
				if (avatarView != null) {
					avatarView.setImageBitmap(image);
				}
			}
		}
		// Gallery request
		else if (requestCode == 1) {

			if (resultCode == RESULT_OK) {

				// The gallery branch reads the picture from data.getData() into a local imageUri
				// that hides the field.
				String imageFileName = imageUtility.getPathFromUri(data.getData());
				Uri imageUri = data.getData();

				// Get the extension for the image file
				extensionIndex = imageFileName.lastIndexOf(".") + 1;

				// Restore the customer object from the store if it was nulled
				if (customer == null) {
					try {
						customer = customerStore.loadUser();
					} catch (Exception e) {
						// Log an error to the logger
						logError(e, null, false, false);
					}
				}
				// Here the dot is skipped: for "pic.png" the index is 3 + 1 = 4 and the stored
				// extension is "png". A name without a dot gives 0 and the whole name.
				customer.setPhotoExt(imageFileName.substring(extensionIndex));

				// Get the bitmap to display on the profile
				try {
					image = imageUtility.loadBitmap(imageUri, false);
				} catch (FileNotFoundException e) {
					// Log an error to the logger
					logError(e, null, false, false);
				}

				// Store the bitmap
				customer.setPhoto(image);

				// Save update the customer object in the store
				try {
					customerStore.saveUser(customer);
				} catch (Exception e) {
					// Log an error to the logger
					logError(e, "Exception occurred while attempting to save client to preferences(photo gallary)", true, false);
				}

				// Setup the avatar
				if (avatarView != null) {
					avatarView.setImageBitmap(image);
				}
			}
		} 
		//Confirm Dialog: Did the user really want to cancel the registration process
		else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				
				// The reply is compared with the untranslated yes string from resources, not with
				// a Localizer translation.
				String clickedResponse = data.getStringExtra("1002");
				
				//Check if the user said yes to cancelling
				if(clickedResponse.equals(getResources().getString(R.string.confirm_dialog_yes_text))) {
					
					//Cancel the registration attempt
					dataStore.cancelRegistration();
					
					//Show the start activity so the user can have a fresh start
					Intent startApp = new Intent(context, StartActivity.class);
					// finish() removes this screen so back does not return to the cancelled
					// registration.
					startActivity(startApp);
					finish();
				}
			}
		}

	}

	/*******************************************
	 * ERROR LOGGING
	 *******************************************/

	/**
	 * Logs an error to the logger and reports it to Google Analytics.
	 * 
	 * @param exception
	 *            Exception that was thrown
	 * @param contextMessage
	 *            Message to attached to the exception. <b>Note:</b> Null, empty or a single space only logs the exception's message
	 * @param continuing
	 *            When true the exception's message is logged along with the context message
	 * @param exitApp
	 *            Flag passed on to the analytics exception report
	 */
	final void logError(final Exception exception, final String contextMessage, final boolean continuing, final boolean exitApp) {

		// "" and " " count as no message, while any other text, even two spaces, is logged. The
		// analytics report only gets the formatted exception, never the context message.
		if ((contextMessage != null) && (contextMessage.equalsIgnoreCase("") == false) && (contextMessage.equalsIgnoreCase(" ") == false)) {
			// Show the exception and our custom message
			if (continuing == false) Logger2.getInstance().log(
					ExceptionFormatter.format(Thread.currentThread().getName(), exception) + ": " + contextMessage, 'e', "Weyi-ProfileActivity", true);
			// Show the exception, its message and our custom message
			else Logger2.getInstance().log(
					ExceptionFormatter.format(Thread.currentThread().getName(), exception) + ": " + exception.getMessage() + "\n(CONT): "
							+ contextMessage, 'e', "Weyi-ProfileActivity", true);
		} else
			// Show ONLY the exception
			Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), exception) + ": " + exception.getMessage(), 'e',
					"Weyi-ProfileActivity", true);

		// Create the message to be send to Google Analytics
		tracker.a(new com.google.android.gms.analytics.k().a(ExceptionFormatter.format(Thread.currentThread().getName(), exception)).a(exitApp).a());

	}
}
