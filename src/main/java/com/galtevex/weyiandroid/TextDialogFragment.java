/*
 * Shows a text string in a full-screen, title-less white dialog whose text view scrolls, and
 * closes on a short tap through TextTouchListener. The caller sets the public text field before
 * the view is created, since onCreateView copies it into the view only once. Creating the dialog
 * also installs a CrashReporter and reports the screen to the analytics tracker. Detaching clears
 * the support Fragment's child fragment manager by reflection.
 */
package com.galtevex.weyiandroid;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.provider.R;

import java.lang.reflect.Field;

public class TextDialogFragment extends DialogFragment {
	/**
	 * Package-private so TextTouchListener can set its movement method.
	 */
	TextView textView;
	public String text;
	private Context activity;
	
	private com.google.android.gms.analytics.Tracker tracker;
	private String screenPrefix = "DialogFragment~";
	private String screenName = "TextFragmentView";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		RelativeLayout view = (RelativeLayout) inflater.inflate(
				R.layout.fragment_text_view, container, false);

		textView = (TextView) view.findViewById(R.id.fragmentTextView);
		textView.setText(this.text);

		TextTouchListener textTouchListener = new TextTouchListener(this);
		textView.setOnTouchListener(textTouchListener);

		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// The host activity's application must be an AnalyticsApplication, or this cast throws
		// ClassCastException.
		AnalyticsApplication application = (AnalyticsApplication) this.getActivity().getApplication();

		tracker = application.getTracker();
		
		// A dialog creation wraps the current default handler only if it is not already a
		// CrashReporter, so repeated creations do not stack CrashReporter instances in a chain.
		final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
		if (!(oldHandler instanceof CrashReporter)) {
			final Thread.UncaughtExceptionHandler myHandler = new CrashReporter(tracker, oldHandler, this.getActivity().getApplicationContext());
		
			Thread.setDefaultUncaughtExceptionHandler(myHandler);
		}

		
		// The joined screen name is "DialogFragment~TextFragmentView".
		tracker.a(this.screenPrefix + this.screenName);

		tracker.a(new com.google.android.gms.analytics.m().a());
		
		// This empty layout is only a placeholder; DialogFragment later sets the view returned by
		// onCreateView as the dialog content.
		RelativeLayout view = new RelativeLayout(getActivity());

		view.setLayoutParams(new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));

		Dialog dialog = new Dialog(getActivity());

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(view);

		// makes dialog of 100% opacity. 
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		return dialog;
	}
	
	@Override
    public void onDetach() {
        super.onDetach();

        // Resets the private child fragment manager of the support Fragment.
        try {
            // The class two superclasses above TextDialogFragment is the support Fragment. A
            // missing or inaccessible field becomes a RuntimeException thrown during detach.
            Field childFragmentManager = TextDialogFragment.class.getSuperclass().getSuperclass().getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
