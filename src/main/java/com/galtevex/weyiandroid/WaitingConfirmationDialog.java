/*
 * Full-screen black dialog fragment shown while a call is awaited and while it runs. onCreateView
 * inflates the layout and caches its views. onResume then fills in the service details from
 * serviceInfo once, and only at that point are the status area and its two buttons looked up.
 * Callers change the screen through public methods that post small Runnable tasks to the UI
 * thread, and each method does nothing when the fragment has no activity. updateCallTime keeps a
 * running total of call seconds across calls.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.ContactInfo;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;

import java.lang.reflect.Field;

public class WaitingConfirmationDialog extends DialogFragment{
	/**
	 * Stays null until onCreateView runs; onResume checks it before binding.
	 */
	private LinearLayout rootView;
	/**
	 * Never assigned in this class; MenuClickListener reads it to forward menu clicks.
	 */
	public MainPageActivityLite mainPage;
	
	/**
	 * These views are package-private so the posted tasks in this package can update them
	 * directly.
	 */
	TextView titleLabel;
	TextView messageLabel;
	/**
	 * This button, the next one and the status view are assigned only in bindServiceInfo, so they
	 * stay null until serviceInfo has been bound.
	 */
	Button internetIssueButton;
	Button providerStatusButton;
	RelativeLayout applicationStatusView;
	LinearLayout callTimeLayout;
	TextView currentCallTimeLabel;
	TextView totalCallTimeLabel;
	
	/**
	 * Length of the latest call segment and the running sum of all segments, in seconds;
	 * onCreateView resets both to 0.
	 */
	public long currentCallSeconds;
	public long totalCallSeconds;
	private Button menuButton;
	public TextView badgeView;
	/**
	 * Spinner shown while waiting; the main page hides it once the call is connected.
	 */
	public View progressView;
	
	private Activity activity;
	
	/**
	 * Prefix and screen name are joined into the screen name sent to the tracker,
	 * "DialogFragment~WaitingConfirmation".
	 */
	private String trackerPrefix = "DialogFragment~";
	private String screenName = "WaitingConfirmation";
	/**
	 * Obtained from the application in onCreateDialog and also given to the CrashReporter.
	 */
	private com.google.android.gms.analytics.p tracker;
	
	/**
	 * Ensures the details are bound only once per fragment instance, however many times onResume
	 * runs.
	 */
	private boolean serviceInfoBound = false;
	/**
	 * Must be set before onResume, or neither the service details nor the status views are bound.
	 */
	public ContactInfo serviceInfo;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		activity = super.getActivity();
		
		// attachToRoot is false because the framework attaches the returned view itself.
		rootView = (LinearLayout)inflater.inflate(R.layout.waiting_confirmation, container, false);
		
		messageLabel = (TextView)rootView.findViewById(R.id.tv_confirmattion_msg);
		titleLabel = (TextView)rootView.findViewById(R.id.title_label);
		
		// The counters restart whenever the view is recreated, so the total covers only this
		// view's lifetime.
		currentCallSeconds = 0;
		totalCallSeconds = 0;
		
		currentCallTimeLabel = (TextView)rootView.findViewById(R.id.current_call_time_label);
		totalCallTimeLabel = (TextView)rootView.findViewById(R.id.total_call_time_label);
		
		callTimeLayout = (LinearLayout)rootView.findViewById(R.id.llayout4);
		// Row stays hidden but keeps its space until UpdateCallTimeTask shows it.
		callTimeLayout.setVisibility(View.INVISIBLE);

		menuButton = (Button)rootView.findViewById(R.id.menuButton);
		menuButton.setOnClickListener(new MenuClickListener(this));
		
		badgeView = (TextView)rootView.findViewById(R.id.badge_menu_button);
		progressView = rootView.findViewById(R.id.waiting_progress);
		
		return rootView;
	}
	
	public void onResume(){	
		
		super.onResume();
		
		// onResume can run before any view exists, and binding needs rootView.
		if(rootView != null){
			bindServiceInfo();
		}		
	}
	
	/**
	 * Takes secondDiff as the current segment, adds it to the total and formats both as mm:ss. For
	 * example, with a total of 200 and secondDiff 65, the current time is 01:05 and the total
	 * becomes 265, shown as 04:25. Minutes never roll over into hours, so 3725 seconds shows as
	 * 62:05.
	 */
	public void updateCallTime(long secondDiff){
		currentCallSeconds = secondDiff;
		totalCallSeconds += currentCallSeconds;
		
		int currCallTmInSec = (int)currentCallSeconds;
		int currMins = currCallTmInSec / 60;
		int currSecs = currCallTmInSec % 60;
		String currTm = String.format("%02d:%02d", currMins, currSecs);
		
		int totalCallTmInSec = (int)totalCallSeconds;
		int totalMins = totalCallTmInSec / 60;
		int totalSecs = totalCallTmInSec % 60;
		String totalCallTm = String.format("%02d:%02d", totalMins, totalSecs);
		
		// When detached the display is skipped, but both counters have already been updated.
		if(getActivity() != null){
			getActivity().runOnUiThread(new UpdateCallTimeTask(this, currTm, totalCallTm));
		}	
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		tracker = ((AnalyticsApplication)this.getActivity().getApplication()).getTracker();
		
		// Wraps whatever default handler is current, unless a CrashReporter is already installed,
		// so later dialog creations add no further layer.
		if(!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)){
			Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), this.getActivity().getApplicationContext()));
		}
		
    	tracker.a(trackerPrefix + screenName);
    	tracker.a(new com.google.android.gms.analytics.m().a());

		RelativeLayout layout = new RelativeLayout(getActivity());  
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		Dialog dialog = new Dialog(getActivity());   
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);  
		// The back key is swallowed, so the dialog cannot be dismissed with back.
		dialog.setOnKeyListener(new WaitingDialogBackKeyListener(this));
		return dialog; 
	}	
	
	
	/**
	 * Fills the service panel from serviceInfo. The profile image, if any, is stretched to fit;
	 * then each label/value pair (type, name, language pair, situation, additional info) is
	 * written, every label localized and followed by " : ".
	 */
	private void bindServiceInfo(){
		if(serviceInfo != null && !serviceInfoBound){
			ImageView profileImage = (ImageView)rootView.findViewById(R.id.imageView1);
			// Without a bitmap, the image the layout defines is kept.
			if(serviceInfo.profileImage != null){
				profileImage.setImageBitmap(serviceInfo.profileImage);
				profileImage.setScaleType(ImageView.ScaleType.FIT_XY);
			}
				
			
			TextView typeLabel1 = (TextView)rootView.findViewById(R.id.typeLabel1);
			TextView typeLabel2 = (TextView)rootView.findViewById(R.id.typeLabel2);
			TextView nameLabel1 = (TextView)rootView.findViewById(R.id.nameLabel1);
			TextView nameLabel2 = (TextView)rootView.findViewById(R.id.nameLabel2);
			TextView serviceLabel1 = (TextView)rootView.findViewById(R.id.serviceLabel1);
			TextView serviceLabel2 = (TextView)rootView.findViewById(R.id.serviceLabel2);
			TextView situationLabel1 = (TextView)rootView.findViewById(R.id.situationLabel1);
			TextView situationLabel2 = (TextView)rootView.findViewById(R.id.situationLabel2);
			TextView additionalInfoLabel1 = (TextView)rootView.findViewById(R.id.additionalInfoLabel1);
			TextView additionalInfoLabel2 = (TextView)rootView.findViewById(R.id.additionalInfoLabel2);
			
			typeLabel1.setText(Localizer.getInstance().localize(getResources().getString(R.string.service_cell_1)) + " : ");
			typeLabel2.setText(Localizer.getInstance().localize(getResources().getString(R.string.service_type_3)));
			nameLabel1.setText(Localizer.getInstance().localize(getResources().getString(R.string.service_cell_2)) + " : ");
			nameLabel2.setText(serviceInfo.name);
			serviceLabel1.setText(Localizer.getInstance().localize(getResources().getString(R.string.service_cell_3)) + " : ");
			// Language pair is shown as from---to, for example "en---fr".
			serviceLabel2.setText(serviceInfo.fromLanguage + "---" + serviceInfo.toLanguage);
			situationLabel1.setText(Localizer.getInstance().localize(getResources().getString(R.string.situation_title)) + " : ");
			situationLabel2.setText(serviceInfo.type);
			additionalInfoLabel1.setText(Localizer.getInstance().localize(getResources().getString(R.string.register_21)) + " : ");
			additionalInfoLabel2.setText(serviceInfo.info);
			
			messageLabel.setText(Localizer.getInstance().localize(getResources().getString(R.string.service_vc_nav_1)));
			// Message and title both read service_vc_nav_1 until a call-state task replaces them.
			titleLabel.setText(Localizer.getInstance().localize(getResources().getString(R.string.service_vc_nav_1)));
			
			serviceInfoBound = true;
			
			// The status views are found only here, so the show and hide button methods must not
			// be called before serviceInfo is bound.
			applicationStatusView = (RelativeLayout)rootView.findViewById(R.id.applicationStatusView);
			internetIssueButton = (Button)rootView.findViewById(R.id.InternetIssueButton);
			providerStatusButton = (Button)rootView.findViewById(R.id.providerStatusButton_1);
			
			internetIssueButton.setText(Localizer.getInstance().localize(getResources().getString(R.string.network_issue_alert_1)));
			providerStatusButton.setText(Localizer.getInstance().localize(getResources().getString(R.string.other_party_offline)));
		}
	}
	
	/**
	 * Safe to call from any thread, like the methods below: the change is posted with
	 * runOnUiThread and dropped while the fragment is detached.
	 */
	public void setBadgeVisible(boolean visible){
		if(getActivity() != null){
			getActivity().runOnUiThread(new SetBadgeVisibilityTask(this, visible));
		}		
	}
	
	/**
	 * The message argument is not used; the text always comes from call_received.
	 */
	public void showCallReceived(String message){
		if(getActivity() != null){
			getActivity().runOnUiThread(new SetCallReceivedTask(this));
		}
	}
	
	public void showCallFinished(){
		if(getActivity() != null){
			getActivity().runOnUiThread(new SetCallFinishedTask(this));
		}
	}
	
	public void showCallEnded(){
		if(getActivity() != null){
			getActivity().runOnUiThread(new SetCallEndedTask(this));
		}
	}
	
	public void showListening(){
		if(getActivity() != null){
			getActivity().runOnUiThread(new SetListeningTask(this));
		}
	}
	
	/**
	 * The first button is the internet-issue button and the second is the provider-status button.
	 */
	public void showFirstButton(){
		if(getActivity() != null){
			getActivity().runOnUiThread(new ShowInternetIssueButtonTask(this));
		}
	}
	
	public void hideFirstButton(){
		if(getActivity() != null){
			getActivity().runOnUiThread(new HideInternetIssueButtonTask(this));
		}
	}
	
	public void showSecondButton(){
		if(getActivity() != null){
			getActivity().runOnUiThread(new ShowProviderStatusButtonTask(this));
		}
	}
	
	public void hideSecondButton(){
		if(getActivity() != null){
			getActivity().runOnUiThread(new HideProviderStatusButtonTask(this));
		}
	}
	
	
	//Clears the support library's child fragment manager reference after detaching
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Two superclasses up from this class is the support Fragment, which declares
			// mChildFragmentManager. A missing field or refused access is rethrown unchecked.
			Field childFragmentManager = WaitingConfirmationDialog.class.getSuperclass().getSuperclass().getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
