/*
 * Shows a dialog that cannot be cancelled, built from fragment arguments: a title, a message and
 * one or two buttons tinted yellow. When no button labels are given, it shows a progress indicator
 * with no button instead. onCreate reads the arguments and sets up analytics and crash reporting,
 * and onCreateView inflates the layout and hands it to setupViews. Both buttons share one click
 * handler. reportError writes a failure to the log and also sends it to the same tracker.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Space;
import android.widget.TextView;

import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.utils.ExceptionFormatter;

import java.lang.reflect.Field;

/**
 * Activities containing this fragment MUST implement the {@link VisibilityListener}
 * interface.
 */
public class AlertDialogFragment extends DialogFragment {

    /**
     * Log tag used by every reportError message.
     */
    private static final String WEYI_ALERT_DIALOG_FRAG = "Weyi-AlertDialogFrag";
    private com.google.android.gms.analytics.p tracker;
    /**
     * Joined with screenName in onCreate as "DialogFragment~Alert" and passed to the tracker.
     */
    private String logTag = "DialogFragment~";
    private String screenName = "Alert";
    private String title;
    private String message;
    /**
     * Holds one or two labels; null makes setupViews show the progress layout. Only a length of
     * exactly 2 shows the second button.
     */
    private String[] buttonLabels;
    /**
     * Read from "BUTTON RESPONSE". It is package-visible, unlike the labels, so other classes in
     * this package can read it.
     */
    boolean[] buttonResults;
    private View rootView;
    public AlertActionListener callback;
    /**
     * Set to the host activity in onAttach and cleared in onDetach.
     */
    VisibilityListener listener;


    public AlertDialogFragment() {

        // Required empty public constructor
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature is removed right after the dialog is created, before any content is
        // set, because requestFeature must come before setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Build and send analytics.
        tracker =
                ((AnalyticsApplication) getActivity().getApplication()).getTracker();
        // Installs a CrashReporter as the process-wide default handler. It is given the handler
        // already in place and the tracker, which is why the tracker is fetched first.
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(),
                        getActivity().getApplicationContext()));
        tracker.a(logTag + screenName);
        tracker.a(
                new com.google.android.gms.analytics.m().a());

        // Without arguments all four fields stay null, and setupViews shows a busy dialog with
        // no button (the "AlertFinish" use).
        if (getArguments() != null) {
            // A missing key leaves its field null. For example, a bundle with TITLE and TEXT but
            // no "BUTTON TEXT" still gets the progress layout.
            title = getArguments().getString("TITLE");
            message = getArguments().getString("TEXT");
            buttonLabels = getArguments().getStringArray("BUTTON TEXT");
            buttonResults = getArguments().getBooleanArray("BUTTON RESPONSE");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_alert_dialog, container, false);
        // Back press and outside touches cannot close the dialog, so only code can dismiss it.
        setCancelable(false);
        setupViews();
        return rootView;
    }

    /**
     * Must run after rootView is set. A null title or message shows empty text. With labels {"OK"}
     * one button shows; with {"No","Yes"} the spacer and the second button show too; with three or
     * more labels only the first button shows.
     */
    private void setupViews() {
        TextView titleText = (TextView) rootView.findViewById(R.id.alert_dialog_title);
        TextView messageText = (TextView) rootView.findViewById(R.id.alert_dialog_text);

        titleText.setText(title);
        messageText.setText(message);

        Button firstButton = (Button) rootView.findViewById(R.id.alert_first_button);
        if (buttonLabels == null) {
            firstButton.setVisibility(View.GONE);
            rootView.findViewById(R.id.alert_dialog_progress).setVisibility(View.VISIBLE);
            return;
        }
        // buttonLabels must hold at least one entry, or this index throws.
        firstButton.setText(buttonLabels[0]);
        firstButton.setOnClickListener(clickHandler);
        tintButton(firstButton);

        if (buttonLabels.length == 2) {
            showSecondButton(buttonLabels[1]);
        }
    }

    private void tintButton(Button buttonToTint) {
        // The button background must be a GradientDrawable or this cast throws; its fill is set to
        // dialog_yellow.
        GradientDrawable background = (GradientDrawable) buttonToTint.getBackground();
        background.setColor(getResources().getColor(R.color.dialog_yellow));
    }

    private void showSecondButton(String text) {
        // Makes the spacer and the second button visible and wires the second button to the same
        // handler as the first.
        Space spacer = (Space) rootView.findViewById(R.id.alert_button_space);
        Button secondButton = (Button) rootView.findViewById(R.id.alert_second_button);
        spacer.setVisibility(View.VISIBLE);
        secondButton.setVisibility(View.VISIBLE);
        secondButton.setText(text);
        secondButton.setOnClickListener(clickHandler);
        tintButton(secondButton);
    }

    /**
     * Created along with the instance, so it already exists when onCreateView calls setupViews.
     */
    private View.OnClickListener clickHandler = new AlertButtonListener(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (VisibilityListener) activity;
        } catch (ClassCastException e) {
            // A host that is not a VisibilityListener is reported as fatal. Attach then fails with
            // a new ClassCastException that names the activity.
            reportError(e, null, false, true);
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener leaves the detached fragment with no reference to the activity.
        listener = null;

        try {
            // Reads the field declared two classes up, on the support Fragment that DialogFragment
            // extends, and sets this instance's value to null. If the field is missing or cannot
            // be accessed, detach throws a RuntimeException.
            Field childFragmentManager = AlertDialogFragment.class.getSuperclass()
                    .getSuperclass().getDeclaredField("mChildFragmentManager");

            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);

        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Logs and reports exceptions.
     *
     * @param e         - the exception to report
     * @param toastText - extra text appended to the logged message
     * @param showDebug - whether the exception message is logged along with the extra text
     * @param isFatal   - whether the exception is reported as fatal
     */
    private void reportError(Exception e, String toastText, boolean showDebug, boolean isFatal) {

        // The extra text counts only if it is non-null and neither "" nor a single space. With
        // extra text, showDebug decides whether the exception message is logged as well. Without
        // it, the message alone follows the formatted exception; the call from onAttach, with null
        // text, takes that last branch.
        if (toastText != null && !toastText.equalsIgnoreCase("") &&
                !toastText.equalsIgnoreCase(" ")) {

            if (!showDebug) {
                Logger2.getInstance().log((ExceptionFormatter.format(Thread.currentThread().getName(), e)) + ": "
                        + toastText, 'e', WEYI_ALERT_DIALOG_FRAG, true);
            } else {
                Logger2.getInstance().log((ExceptionFormatter.format(Thread.currentThread().getName(), e)) + ": "
                        + e.getMessage() + "\n(CONT): " + toastText, 'e', WEYI_ALERT_DIALOG_FRAG, true);
            }

        } else {
            Logger2.getInstance().log((ExceptionFormatter.format(Thread.currentThread().getName(), e)) + ": "
                    + e.getMessage(), 'e', WEYI_ALERT_DIALOG_FRAG, true);
        }
        // Whichever branch logged, every call also sends the formatted exception and isFatal to
        // the tracker, which onCreate assigns.
        tracker.a(
                new com.google.android.gms.analytics.k()
                        .a(ExceptionFormatter.format(Thread.currentThread().getName(), e))
                        .a(isFatal)
                        .a());
    }

}
