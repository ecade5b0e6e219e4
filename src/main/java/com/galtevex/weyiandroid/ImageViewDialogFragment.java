/*
 * Shows a bitmap full screen in a black, untitled dialog and lets the user save it to the gallery.
 * onCreateDialog builds the window and installs crash reporting. onCreateView inflates the image
 * layout, shows the bitmap and attaches listener classes that each take this fragment as owner. A
 * tap dismisses the dialog, and a long press reveals a confirmation row whose buttons cancel or
 * save.
 */
package com.galtevex.weyiandroid;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.utils.MyImageView;

import java.lang.reflect.Field;

public class ImageViewDialogFragment extends DialogFragment {
    /**
     * This bitmap is displayed and saved as-is, so it must be assigned before onCreateView runs.
     */
    public Bitmap bitmap;
    private MyImageView imageView;
    /**
     * Package-private so that the cancel, save and long-press listeners can toggle its visibility.
     */
    LinearLayout confirmationLayout;

    private Button cancelButton;
    private Button saveButton;

    private com.google.android.gms.analytics.p analyticsTracker;
    private String screenPrefix = "DialogFragment~";
    private String screenName = "ImageView";

    public ImageViewDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_image_view, container, false);
        imageView = (MyImageView) view.findViewById(R.id.fragmentImageView);

        confirmationLayout = (LinearLayout) view.findViewById(R.id.imagecapture_confirmation_layout);
        cancelButton = (Button)view.findViewById(R.id.imagecapture_cancel_btn);
        // Both button labels come from string resources passed through the Localizer.
        cancelButton.setText(Localizer.getInstance().localize(getResources().getString(R.string.cancel_button)));
        saveButton = (Button)view.findViewById(R.id.imagecapture_save_btn);
        saveButton.setText(Localizer.getInstance().localize(getResources().getString(R.string.save_button)));

        imageView.setImageBitmap(bitmap);

        imageView.setOnClickListener(new DismissClickListener(this));

        imageView.setOnLongClickListener(new ShowConfirmationLongClickListener(this));

        cancelButton.setOnClickListener(new CancelImageClickListener(this));

        saveButton.setOnClickListener(new SaveImageClickListener(this));
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AnalyticsApplication app = (AnalyticsApplication) getActivity().getApplication();
        analyticsTracker = app.getTracker();
        // The reporter is given whatever default handler is current and then installed in its
        // place, so each dialog creation wraps the handler that came before it.
        CrashReporter handler = new CrashReporter(analyticsTracker,
                Thread.getDefaultUncaughtExceptionHandler(), getActivity().getApplicationContext());
        Thread.setDefaultUncaughtExceptionHandler(handler);
        analyticsTracker.a(screenPrefix + screenName);
        analyticsTracker.a(new com.google.android.gms.analytics.m().a());

        // This empty layout is only a placeholder; DialogFragment later sets the view returned by
        // onCreateView as the dialog content.
        RelativeLayout layout = new RelativeLayout(getActivity());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // A black background and a MATCH_PARENT window in both directions make the image fill the
        // screen.
        dialog.getWindow().setBackgroundDrawable(new
                ColorDrawable(android.graphics.Color.BLACK));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Looks up the field two classes up, on the Fragment above DialogFragment, and sets it
            // to null; a missing field or denied access is rethrown from onDetach as an unchecked
            // RuntimeException.
            Field childFragmentManager = ImageViewDialogFragment.class.getSuperclass()
                    .getSuperclass().getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
