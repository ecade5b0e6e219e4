/*
 * Runs one text chat session with a provider inside a full-screen dialog fragment. onCreateDialog
 * builds a black, untitled dialog that swallows Back, and onCreateView inflates the chat layout.
 * Each onResume looks up every view again, attaches fresh listeners and keeps a single adapter
 * alive across resumes; when the shared static connection exists, it also starts media stats for
 * serviceId and sessionId. Calls that arrive off the UI thread go through small helpers that post
 * runnables to the activity's UI thread and do nothing once getActivity() is null. Camera and
 * gallery results become photo items on the newest message and are sent as base64 PNG JSON through
 * chatService.block, while sendMessage shows a finish alert and ends the session with
 * chatService.finish().
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextWatcher;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.CameraOutputHolder;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.WeyiConnection;
import com.galtevex.weyiandroid.libs.ItemHolder;
import com.galtevex.weyiandroid.libs.AttachmentHolder;
import com.galtevex.weyiandroid.libs.ImageItem;
import com.galtevex.weyiandroid.libs.ImageUtility;
import com.galtevex.weyiandroid.libs.Role;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.utils.AudioChatFile;
import com.galtevex.weyiandroid.utils.ChatPhotoItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class TextChatFragment extends DialogFragment {
    public MainPageActivityLite mainPageActivity;
    com.galtevex.weyiandroid.adapters.ChatBubbleAdapter chatAdapter;

    com.galtevex.weyiandroid.libs.TextSession chatService;
    /**
     * Static, so every instance shares one connection; onResume starts media stats only while it
     * is non-null.
     */
    public static WeyiConnection connection;
    public int serviceId;
    public int sessionId;
    /**
     * Header data for bindProviderViews; when null, the picture, name and service line keep their
     * layout defaults.
     */
    public com.galtevex.weyiandroid.libs.ContactInfo provider;
    private CircleImageView providerPicture;
    private TextView providerName;
    private TextView cameraLabel;
    private TextView galleryLabel;
    private TextView microphoneLabel;

    ImageButton optionsArrow;
    LinearLayout iconButtonLayout;
    LinearLayout iconTextLayout;
    EditText chatText;
    /**
     * Held so onResume can remove the watcher it attached last time before adding a new one;
     * rootView is kept, so the same EditText survives across resumes and would otherwise collect
     * another watcher on every resume.
     */
    private TextWatcher chatTextWatcher;
    ListView chatListView;
    ImageButton enterButton;
    TextView badgePhoneButton;

    TextChatFragment instance;
    private TextDialogFragment textDialog;
    private ImageViewDialogFragment imageDialog;

    private Button modeTopButton;
    RelativeLayout audioRecordView;
    TextView audioRecordText;
    /**
     * Adapter position of the message whose provider image startScrollTimer animates; the timer
     * starts only if a message exists at this position.
     */
    int messageIndex;
    int startIndex;
    int endIndex;
    /**
     * Non-null exactly while the pulse task is scheduled; startScrollTimer refuses to start a
     * second one and cancelScrollTimer sets it back to null.
     */
    Timer scrollTimer = null;
    /**
     * Recording countdown timer, following the same null-means-idle rule in startRecordTimer and
     * stopRecordTimer.
     */
    private Timer countdownTimer;

    private ImageButton cameraButton;
    private ImageButton galleryButton;
    ImageButton microphoneButton;
    private Button phoneButton;

    Button internetIssueButton;
    Button providerStatusButton;
    Button callingButton;
    RelativeLayout applicationStatusView;
    AlertDialogFragment alertFinishDialog;

    /**
     * Both requests are started through the hosting activity, so results return to the activity
     * under these plain codes and reach onActivityResult here only if the activity passes them on;
     * the two values must stay distinct.
     */
    private final int cameraRequestCode = 2;
    private final int galleryRequestCode = 3;
    private Uri imageUri;
    private Bitmap pendingBitmap;

    private TextView serviceTextView;

    private View rootView;
    boolean arrowExpanded = false;
    /**
     * notifyAdapterChanged posts nothing while this is zero.
     */
    int activeCount = 0;
    private long resumeTime;
    private boolean resumed = false;
    /**
     * Set in onCreate; logError reports through it, so it must be assigned before any error is
     * logged.
     */
    private com.google.android.gms.analytics.p tracker;
    private String logPrefix = "DialogFragment~";
    private String screenName = "TextChatActivity";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Placeholder content only; DialogFragment replaces it with the view returned from
        // onCreateView once the fragment's activity is created.
        RelativeLayout rLayout = new RelativeLayout(getActivity());
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT for both width and height.
        ViewGroup.LayoutParams ll = new ViewGroup.LayoutParams(-1,-1);
        rLayout.setLayoutParams(ll);

        Dialog dialog = new Dialog(getActivity());
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of the next line.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rLayout);

        // Opaque black window background; together with the -1, -1 window layout below, the dialog
        // covers the whole screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xFF000000));
        dialog.getWindow().setLayout(-1, -1);
        // Back is consumed here, so the user cannot dismiss the chat with the Back key.
        dialog.setOnKeyListener(new ChatBackKeyListener(this));

        return dialog;
    }

    /**
     * Returns a new ChatCallbackHandler bound to this fragment on every call; nothing here keeps a
     * reference to it.
     */
    final ItemHolder createConnectionListener() {
        return new ChatCallbackHandler(this);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The application must be an AnalyticsApplication, or this cast throws ClassCastException
        // during onCreate.
        tracker = ((AnalyticsApplication)(getActivity().getApplication())).getTracker();
        // Wraps whatever default handler is current, so each onCreate adds another CrashReporter
        // layer around one installed by an earlier instance.
        Thread.setDefaultUncaughtExceptionHandler(new com.galtevex.weyiandroid.support.CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getActivity().getApplicationContext()));
        tracker.a(logPrefix+ screenName);
        tracker.a(new com.google.android.gms.analytics.m().a());

        instance = this;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching to the container, because the fragment framework attaches it;
        // kept in rootView so onResume can bind views later.
        rootView = inflater.inflate(R.layout.activity_text_chat, container, false);
        return rootView;
    }

    public void onResume()
    {
        super.onResume();
        // All view binding depends on the inflated layout; with no view, only the log line below
        // runs.
        if (rootView != null) {
            // Uptime of the last resume that had a view, taken from SystemClock.uptimeMillis,
            // which does not advance during deep sleep.
            resumeTime = SystemClock.uptimeMillis();
            optionsArrow = (ImageButton) rootView.findViewById(R.id.options_arrow);
            iconButtonLayout = (LinearLayout) rootView.findViewById(R.id.icon_button_layout);
            iconTextLayout = (LinearLayout) rootView.findViewById(R.id.icon_text_layout);
            optionsArrow.setOnClickListener(new ChatArrowClickListener(this));

            enterButton = (ImageButton) rootView.findViewById(R.id.enter_button);
            enterButton.setOnClickListener(new ContentClickListener(this));
            // Send starts disabled at half opacity on every resume; bindProviderViews sets the
            // same state again.
            enterButton.setEnabled(false);
            enterButton.setAlpha(0.5f);

            cameraButton = (ImageButton) rootView.findViewById(R.id.cameraButton);
            galleryButton = (ImageButton) rootView.findViewById(R.id.galleryButton);
            microphoneButton = (ImageButton) rootView.findViewById(R.id.microphoneButton);
            badgePhoneButton = (TextView) rootView.findViewById(R.id.badge_phone_button);
            badgePhoneButton.setText("");
            badgePhoneButton.setVisibility(View.INVISIBLE);
            cameraButton.setOnClickListener(new OptionClickListener(this));
            galleryButton.setOnClickListener(new SecondaryClickListener(this));

            audioRecordView = (RelativeLayout) rootView.findViewById(R.id.AudioRecordView);
            audioRecordText = (TextView) rootView.findViewById(R.id.audioRecordText);
            modeTopButton = (Button) rootView.findViewById(R.id.ModeTopButton);
            phoneButton = (Button) rootView.findViewById(R.id.PhoneButton);
            phoneButton.setOnClickListener(new CloseDialogListener(this));
            applicationStatusView = (RelativeLayout) rootView.findViewById(R.id.applicationStatusView);
            callingButton = (Button) rootView.findViewById(R.id.callingButton);
            providerStatusButton = (Button) rootView.findViewById(R.id.providerStatusButton);
            internetIssueButton = (Button) rootView.findViewById(R.id.InternetIssueButton);
            applicationStatusView.setVisibility(View.GONE);
            providerStatusButton.setVisibility(View.GONE);
            internetIssueButton.setVisibility(View.GONE);
            callingButton.setOnClickListener(new CancelDialogListener(this));
            startIndex = 0;
            endIndex = 0;
            // Must come after enterButton is found above, because bindProviderViews dereferences
            // it.
            bindProviderViews();
            microphoneButton.setOnTouchListener(new MicrophoneTouchListener(this));

            iconButtonLayout.setVisibility(LinearLayout.GONE);
            iconTextLayout.setVisibility(LinearLayout.GONE);

            // The adapter is created once and kept across resumes, so messages survive pause and
            // resume and this code registers only one ScrollToBottomObserver.
            if (chatAdapter == null) {
                chatAdapter = new com.galtevex.weyiandroid.adapters.ChatBubbleAdapter(getActivity().getApplicationContext(), R.layout.activity_text_chat, this);
                chatAdapter.registerDataSetObserver(new ScrollToBottomObserver(this));
            }
            chatListView = (ListView) rootView.findViewById(R.id.chat_listview);
            // ALWAYS_SCROLL makes the list jump to its bottom whenever the adapter's data changes,
            // alongside the observer registered above.
            chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            chatListView.setDivider(null);
            chatListView.setAdapter(chatAdapter);

            chatText = (EditText) rootView.findViewById(R.id.chat_text);
            chatText.setOnFocusChangeListener(new FocusArrowListener(this));
            // Removing the watcher from the previous resume first keeps exactly one
            // UserTextWatcher on the field.
            chatText.removeTextChangedListener(chatTextWatcher);
            chatTextWatcher = new UserTextWatcher(this);
            chatText.addTextChangedListener(chatTextWatcher);

            if (this.connection != null) {
                // Starts stats for the current serviceId and sessionId, with a new
                // ChatSessionListener on each resume.
                this.connection.startMediaStats(this.serviceId, this.sessionId, new ChatSessionListener(this));
            }
        }
        com.galtevex.weyiandroid.support.Logger2.getInstance().log("**\n****\n******\n********\nThe text chat activity has been resumed!********\n******\n****\n**", 'd', "Weyi-TextChatActivit", false);
    }

    public void onPause()
    {
        super.onPause();
        com.galtevex.weyiandroid.support.Logger2.getInstance().log("**\n****\n******\n********\nThe text chat activity has been paused!********\n******\n****\n**", 'd', "Weyi-TextChatActivit", false);

        // Stops an active recording when the fragment leaves the foreground, and clears the flag
        // so a second pause does not stop it again.
        if ((audioRecorder != null) && (recorderActive == true)) {
            audioRecorder.stopRecording();
            recorderActive = false;
        }
    }

    /**
     * Posts a ListRefreshRunnable to the UI thread; like the other posting helpers below, it does
     * nothing once getActivity() returns null after detach.
     */
    final void hideRecordingView() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new ListRefreshRunnable(this));
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        com.galtevex.weyiandroid.support.Logger2.getInstance().log("**\n****\n******\n********\nThe text chat activity has called on Destroy View!********\n******\n****\n**", 'd', "Weyi-TextChatActivit", false);
    }

    public void onDestroy()
    {
        super.onDestroy();
        com.galtevex.weyiandroid.support.Logger2.getInstance().log("**\n****\n******\n********\nThe text chat activity has been destroyed!********\n******\n****\n**", 'd', "Weyi-TextChatActivit", false);
    }

    public void onDetach()
    {
        super.onDetach();

        // Reset the Fragment's private child fragment manager through reflection
        try {
            // Walks two levels up, from TextChatFragment to DialogFragment to Fragment, where the
            // private field is declared; setting it to null makes the next getChildFragmentManager
            // call build a new manager instead of reusing the one bound to the old activity. If
            // the field is absent, detaching ends in a RuntimeException.
            Field childFragmentManager = TextChatFragment.class.getSuperclass().getSuperclass().getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        com.galtevex.weyiandroid.support.Logger2.getInstance().log("**\n****\n******\n********\nThe text chat activity has been Detached!********\n******\n****\n**", 'd', "Weyi-TextChatActivit", false);
    }

    /**
     * Recorder used during voice capture; onPause stops it only when recorderActive is also true.
     */
    AudioChatFile audioRecorder;
    boolean recorderActive;

    /**
     * A public no-argument constructor lets the framework recreate the fragment; it only sets
     * defaults for the fields declared after it.
     */
    public TextChatFragment()
    {
        loading = false;
        helper = null;
        recordDuration = 0;
    }

    /**
     * Posts a DisableSendRunnable to the UI thread while attached.
     */
    final void showRecordingView() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new DisableSendRunnable(this));
        }
    }

    final void notifyAdapterChanged()
    {
        // Both conditions must hold: when activeCount is 0, or when there is no activity, no
        // EnableSendRunnable is posted.
        if ((getActivity() != null) && (activeCount != 0)) {
            getActivity().runOnUiThread(new EnableSendRunnable(this));
        }
    }

    /**
     * Needs rootView inflated and enterButton already bound, which is why onResume calls it after
     * finding the send button.
     */
    private void bindProviderViews()
    {
        providerPicture = ((CircleImageView) rootView.findViewById(R.id.provider_picture));
        providerName = ((TextView) rootView.findViewById(R.id.provider_name));
        serviceTextView = (TextView) rootView.findViewById(R.id.ServiceTextView);
        if (provider != null)
        {
            providerPicture.setImageBitmap(provider.profileImage);
            providerName.setText(provider.name);
            String serviceStr = Localizer.getInstance().localize(getResources().getString(R.string.chat_8));
            // With fromLanguage en and toLanguage fr, this reads "<localized label> : en --- fr".
            String serviceName = serviceStr + " : " + provider.fromLanguage + " --- " + provider.toLanguage;
            serviceTextView.setText(serviceName);
        }
        cameraLabel = ((TextView) rootView.findViewById(R.id.CameraLabel));
        galleryLabel = ((TextView)rootView.findViewById(R.id.GalleryLabel));
        microphoneLabel = ((TextView) rootView.findViewById(R.id.MicroLabel));
        cameraLabel.setText(Localizer.getInstance().localize(getResources().getString(R.string.camera)));
        galleryLabel.setText(Localizer.getInstance().localize(getResources().getString(R.string.gallery)));
        microphoneLabel.setText(Localizer.getInstance().localize(getResources().getString(R.string.microphone)));

        enterButton.setEnabled(false);
        enterButton.setAlpha(0.5F);

        // Same view as modeTopButton, looked up again to set its localized label.
        Button chatTopButton = (Button)rootView.findViewById(R.id.ModeTopButton);
        chatTopButton.setText(Localizer.getInstance().localize(getResources().getString(R.string.service_vc_nav_2)));
    }

    /**
     * Shows a new text dialog unless the last one is still visible; a call made while it is
     * showing drops the new text instead of updating the open dialog.
     */
    public void showTextDialog(String text) {
        if (textDialog == null) {
            textDialog = new TextDialogFragment();
            textDialog.text = text;
            // Shown through getFragmentManager, the manager that holds this fragment, not through
            // its child manager.
            textDialog.show(getFragmentManager(), "textView");
        }
        else {
            if (!(textDialog.isVisible())) {
                textDialog = new TextDialogFragment();
                textDialog.text = text;
                textDialog.show(getFragmentManager(), "textView");
            }
        }
    }

    /**
     * Same rule as showTextDialog: a visible image dialog blocks a new one, so a bitmap passed
     * while it is open is not shown.
     */
    public void showImageDialog(Bitmap bitmap) {
        if (imageDialog == null) {
            imageDialog = new ImageViewDialogFragment();
            imageDialog.bitmap = bitmap;
            imageDialog.show(getFragmentManager(), "imageView");
        }
        else {
            if (!(imageDialog.isVisible())) {
                imageDialog = new ImageViewDialogFragment();
                imageDialog.bitmap = bitmap;
                imageDialog.show(getFragmentManager(), "imageView");
            }
        }
    }

    void showStatusMessage(String msg) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new ShowStatusRunnable(this, msg));
        }
    }

    /**
     * Posts a ShowColoredStatusRunnable carrying the message and the error flag; the one-argument
     * overload posts a ShowStatusRunnable instead.
     */
    void showStatusMessage(String message, boolean error) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new ShowColoredStatusRunnable(this, message, error));
        }
    }

    /**
     * On success, posts HideStatusRunnable; on failure, posts ShowErrorStatusRunnable and queues
     * ClearStatusRunnable to run 1000 ms later.
     */
    final void handleSendResult(String message, boolean successful) {
        if (getActivity() != null) {
            if (successful) {
                getActivity().runOnUiThread(new HideStatusRunnable(this));
            } else {
                getActivity().runOnUiThread(new ShowErrorStatusRunnable(this, message));
                // new Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one, and ClearStatusRunnable then runs on that thread rather than
                // through runOnUiThread.
                new Handler().postDelayed(new ClearStatusRunnable(this), 1000);
            }
        }
    }

    final View getLastItemView()
    {
        // Converts the adapter's last position to a child index: with 10 items and first visible
        // position 6, it asks for child 3. When the last row is not laid out, the index falls
        // outside the children and getChildAt returns null, which callers check.
        return this.chatListView.getChildAt(this.chatAdapter.getCount() - this.chatListView.getFirstVisiblePosition() - 1);
    }

    /**
     * Returns the on-screen row for itemPos, or a freshly built, detached view from the adapter
     * when that row is scrolled out of view.
     */
    public View getItemView(int itemPos, ListView list)
    {
        int first = list.getFirstVisiblePosition();
        int last = first + list.getChildCount() - 1;
        // With first visible position 4 and 5 children, last is 8; position 6 maps to child 2,
        // while position 10 falls through to the adapter.
        if ((itemPos >= first) && (itemPos <= last)) {
            return list.getChildAt(itemPos - first);
        }

        // A null convertView forces a new view, and changes made to that view do not appear in the
        // list.
        return list.getAdapter().getView(itemPos, null, list);
    }

    /**
     * Starts the provider pulse only when none is running and messageIndex has a message.
     */
    final void startScrollTimer() {
        if (scrollTimer == null) {
            AttachmentHolder message = this.chatAdapter.getMessageAt(this.messageIndex);
            if (message != null)
            {
                // Captured only the first time, so later calls keep the params taken before any
                // pulse ran.
                if (message.thumbnailParams == null) {
                    message.thumbnailParams = ((CircleImageView) getItemView(this.messageIndex, chatListView).findViewById(R.id.provider_img)).getLayoutParams();
                }
                scrollTimer = new Timer();
                this.chatAdapter.setSelected(true);
                // Runs ProviderPulseTimerTask immediately and then every 50 ms on the Timer's own
                // background thread.
                this.scrollTimer.scheduleAtFixedRate(new ProviderPulseTimerTask(this), 0L, 50L);
            }
        }
    }

    /**
     * Cancels the pulse only when attached and running; nulling the field lets startScrollTimer
     * start again, and RestoreLayoutParamsRunnable receives finalWidth on the UI thread. With no
     * activity, the timer is left as it is.
     */
    void cancelScrollTimer(int finalWidth) {
        if (getActivity() != null) {
            if (scrollTimer != null) {
                this.scrollTimer.cancel();
                this.scrollTimer = null;
                getActivity().runOnUiThread(new RestoreLayoutParamsRunnable(this, finalWidth));
            }
        }
    }

    /**
     * Returns false and does nothing when there is no chat service; otherwise it shows the finish
     * alert, stores the input, ends the session and returns true.
     */
    final boolean sendMessage() {
        if (this.chatService != null) {
            this.alertFinishDialog = new AlertDialogFragment();
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.add(this.alertFinishDialog, "AlertFinish");
            // commitAllowingStateLoss lets the alert be added even after the activity has saved
            // its state, where a plain commit would throw IllegalStateException.
            ft.commitAllowingStateLoss();

            // The trimmed input goes to the last message's block, which finish() sends.
            this.chatAdapter.getMessageAt(this.chatAdapter.getCount() - 1).owner.text = this.chatText.getText().toString().trim();
            this.chatService.finish();
            return true;
        }

        return false;
    }

    public void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager)  activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard for the window that holds rootView.
        inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    public void onArrowClick(View v) {
        if (arrowExpanded) {
            arrowExpanded = false;
            optionsArrow.setBackgroundResource(R.drawable.ic_up_chat_arrow);
            iconButtonLayout.setVisibility(LinearLayout.GONE);
            iconTextLayout.setVisibility(LinearLayout.GONE);
        }
        else {
            // Expanding first hides the keyboard and removes focus from the input, so the keyboard
            // and the icon rows are not open together; collapsing leaves the keyboard alone.
            hideKeyboard(getActivity());
            chatText.clearFocus();
            arrowExpanded = true;
            optionsArrow.setBackgroundResource(R.drawable.ic_down_chat_arrow);
            iconButtonLayout.setVisibility(LinearLayout.VISIBLE);
            iconTextLayout.setVisibility(LinearLayout.VISIBLE);
        }
    }

    public void openCamera(View v) {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // Inserts an empty MediaStore image row to get a content URI for the camera to write into.
        imageUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        // The URI is parked in CameraOutputHolder and read back from there, both for the intent
        // extra and in onActivityResult, rather than from the imageUri field.
        CameraOutputHolder.getInstance().setOutputUri(imageUri);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, CameraOutputHolder.getInstance().outputUri);
        getActivity().startActivityForResult(intent, cameraRequestCode);
    }

    public void openGallery(View v) {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        getActivity().startActivityForResult(intent, galleryRequestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ImageUtility img = new ImageUtility(rootView.getContext());
        // Only RESULT_OK for one of the two known request codes does anything; cancelled results
        // and other codes fall through untouched.
        if (requestCode == cameraRequestCode) {
            if (resultCode == getActivity().RESULT_OK) {
                pendingBitmap = null;

                try {
                    imageUri = CameraOutputHolder.getInstance().getOutputUri();
                    pendingBitmap = img.loadBitmap(imageUri, true);
                }
                catch (FileNotFoundException e) {
                    logError(e, null, false, false);
                    return;
                }

                // When the newest row is not on screen, the photo is neither attached nor sent.
                if (getLastItemView() == null) {
                    return;
                }

                AttachmentHolder message = this.chatAdapter.getMessageAt(this.chatAdapter.getCount() - 1);
                // The item id is the message's item count before adding, so a message already
                // holding 2 items gives id "2".
                ChatPhotoItem newItem = new ChatPhotoItem(String.valueOf(message.itemCount()), getActivity(), this, null);
                newItem.savePhoto(pendingBitmap);
                newItem.addToView((ViewGroup)getLastItemView().findViewById(R.id.files_layout), getActivity());
                message.addFirstItem(newItem);
                notifyAdapterChanged();

                ImageItem item = new ImageItem();
                item.textImageId = 1;
                item.fetched = true;
                item.imageObject = new JSONObject();
                // Re-reads the saved file rather than using pendingBitmap, so the sent image
                // matches what savePhoto stored.
                Bitmap bitmap = newItem.loadBitmapFromFile();

                String base64Bitmap = encodeBitmapToBase64(bitmap);
                try {
                    // A JSONException here is only logged; the item is still sent.
                    item.imageObject.put("FileName", "1.png");
                    item.imageObject.put("MimeType", "png");
                    item.imageObject.put("ImageData", base64Bitmap);
                } catch (JSONException e) {
                    logError(e, null, false, false);
                }
                item.available = true;
                // textImageId and deviceSendId are fixed at 1 and the name is always "1.png", in
                // both the camera and gallery paths.
                item.deviceSendId = 1;
                // Sent as the client role through the session's block; chatService must be set by
                // this point.
                this.chatService.block.send(Role.Client, item);
                return;
            }
        }

        if (requestCode == galleryRequestCode) {
            if (resultCode == getActivity().RESULT_OK) {
                // The picked image is decoded at reduced size by decodeSampledBitmap before
                // anything else happens.
                Uri selectedImageUri = data.getData();
                Bitmap bitmap;
                try {
                    bitmap = decodeSampledBitmap(selectedImageUri);

                    if (getLastItemView() == null) {
                        return;
                    }

                    // Bitmap memory in bytes: a 500x375 ARGB_8888 bitmap has 2000 row bytes,
                    // giving 750000.
                    int bufferSize = bitmap.getRowBytes() * bitmap.getHeight();
                    com.galtevex.weyiandroid.support.Logger2.getInstance().log("ImageTest: " + String.valueOf(bufferSize), 'i', "Weyi-TextChatActivit", false);
                    com.galtevex.weyiandroid.support.Logger2.getInstance().log("ImageTest: " + String.valueOf(bitmap.getHeight()) + "*" + String.valueOf(bitmap.getWidth()), 'i', "Weyi-TextChatActivit", false);

                    AttachmentHolder message = this.chatAdapter.getMessageAt(this.chatAdapter.getCount() - 1);
                    ChatPhotoItem newItem = new ChatPhotoItem(String.valueOf(message.itemCount()), getActivity(), this, null);
                    newItem.savePhoto(bitmap);
                    newItem.addToView((ViewGroup)getLastItemView().findViewById(R.id.files_layout), getActivity());
                    message.addFirstItem(newItem);
                    notifyAdapterChanged();

                    ImageItem item = new ImageItem();
                    item.textImageId = 1;
                    item.fetched = true;
                    item.imageObject = new JSONObject();
                    Bitmap myBitmap = newItem.loadBitmapFromFile();

                    String base64Bitmap = encodeBitmapToBase64(myBitmap);
                    try {
                        item.imageObject.put("FileName", "1.png");
                        item.imageObject.put("MimeType", "png");
                        item.imageObject.put("ImageData", base64Bitmap);
                    } catch (JSONException e) {
                        logError(e, null, false, false);
                    }
                    item.available = true;
                    item.deviceSendId = 1;
                    this.chatService.block.send(Role.Client, item);
                } catch (FileNotFoundException e) {
                    logError(e, null, false, false);
                }
            }
        }
    }

    /**
     * Closes the stream if present and logs, rather than throws, any IOException from close.
     */
    private void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                logError(e, null, false, false);
            }
        }
    }

    private Bitmap decodeSampledBitmap(Uri selectedImage) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the image size into options and allocates no bitmap memory; a
        // content stream cannot be rewound, so a second stream is opened for the real decode.
        options.inJustDecodeBounds = true;
        InputStream boundsStream = getActivity().getContentResolver().openInputStream(selectedImage);
        try {
            BitmapFactory.decodeStream(boundsStream, null, options);
        } finally {
            closeQuietly(boundsStream);
        }
        int reqWidth = 300;
        int reqHeight = 300;
        // Both targets are 300, so scaleValue is 300.
        int scaleValue = Math.min(reqWidth, reqHeight);

        com.galtevex.weyiandroid.support.Logger2.getInstance().log("ImageTest: " + String.valueOf(reqWidth) + "---" + String.valueOf(reqHeight), 'i', "Weyi-TextChatActivit", false);

        int width = options.outWidth;
        int height = options.outHeight;
        // For a 4000x3000 image, the loop runs three times (2000x1500, 1000x750, 500x375) and
        // stops before 250x187, leaving inSampleSize at 8. If the size could not be read, outWidth
        // and outHeight are -1 and the sample size stays 1.
        int inSampleSize = 1;

        // Largest power-of-two sample size that keeps both sides at or above the minimum
        while ((width / 2 >= scaleValue) && (height / 2 >= scaleValue)) {
            width /= 2;
            height /= 2;
            inSampleSize *= 2;
        }

        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inSampleSize = inSampleSize;

        InputStream imageStream = getActivity().getContentResolver().openInputStream(selectedImage);
        try {
            // Decodes at 1/inSampleSize of each side; the result is null if the stream cannot be
            // decoded, and the stream is closed either way.
            return BitmapFactory.decodeStream(imageStream, null, options2);
        } finally {
            closeQuietly(imageStream);
        }
    }

    /**
     * Returns an empty string for a null bitmap; otherwise it PNG-encodes the bitmap and
     * base64-encodes the bytes.
     */
    private String encodeBitmapToBase64(Bitmap image) {
        String imageEncoded;
        if (image == null) {
            imageEncoded = "";
        }
        else {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 is ignored.
            image.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            byte[] byteArray = outputStream.toByteArray();
            // Base64.DEFAULT wraps the output with line breaks; decodeBase64Bitmap decodes with
            // the same flag.
            imageEncoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
        }
        return imageEncoded;
    }

    /**
     * Returns null if the text is not valid base64 or not a decodable image: a null bitmap from
     * decodeByteArray fails at getWidth and lands in the catch.
     */
    final Bitmap decodeBase64Bitmap(String encodedBitmap) {
        Bitmap decodedBitmap = null;
        Bitmap scaledBitmap = null;

        try {
            byte[] decodedString = Base64.decode(encodedBitmap, Base64.DEFAULT);
            decodedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            int width = decodedBitmap.getWidth();
            int height = decodedBitmap.getHeight();

            // Halves both sides together until neither exceeds 600, keeping the aspect ratio up to
            // rounding: 1200x800 becomes 600x400, while 1920x1080 needs two halvings to reach
            // 480x270.
            while (width > 600 || height > 600) {
                width /= 2;
                height /= 2;
            }

            scaledBitmap = Bitmap.createScaledBitmap(decodedBitmap, width, height, true);

            // createScaledBitmap can return the source itself when the size is unchanged, so the
            // original is recycled only when a distinct scaled copy exists.
            if (scaledBitmap != null && scaledBitmap != decodedBitmap) {
                decodedBitmap.recycle();
                return scaledBitmap;
            }
            return decodedBitmap;
        } catch (Exception e) {
            logError(e, null, false, false);
        }
        return null;
    }

    boolean loading;
    AudioChatFile helper;

    public void showLoading()
    {
        if (getActivity() != null) {
            // Posts ShowInternetIssueButtonRunnable while attached; hideLoading posts its Hide
            // counterpart.
            getActivity().runOnUiThread(new ShowInternetIssueButtonRunnable(this));
        }
    }

    public void hideLoading() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new HideInternetIssueButtonRunnable(this));
        }
    }

    /**
     * Posts ShowProviderStatusButtonRunnable, and disableSend posts
     * HideProviderStatusButtonRunnable, each only while attached.
     */
    public void enableSend() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new ShowProviderStatusButtonRunnable(this));
        }
    }

    public void disableSend() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new HideProviderStatusButtonRunnable(this));
        }
    }

    /**
     * Set from startRecordTimer's totalTime and reset to 0 when the countdown stops.
     */
    long recordDuration;

    public void startRecordTimer(long totalTime)
    {
        // A running countdown is not restarted, so a second call keeps the first totalTime.
        if (countdownTimer == null) {
            this.countdownTimer = new Timer();
            this.recordDuration = totalTime;
            RecordingTimerTask timerTask = new RecordingTimerTask(this);
            // Ticks immediately and then every 1000 ms on the Timer's background thread.
            this.countdownTimer.scheduleAtFixedRate(timerTask, 0L, 1000L);
        }
    }

    public void stopRecordTimer() {
        // Cancelling and nulling make the timer startable again; the UI reset below is posted even
        // when no timer was running.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
            recordDuration = 0;
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(new ResetRecordingRunnable(this));
        }
        // Re-enables the microphone only once onResume has bound it.
        if (microphoneButton != null) {
            microphoneButton.setEnabled(true);
        }
    }

    /**
     * Builds one error line from the formatted exception, then reports the exception through the
     * tracker with isNFE passed along.
     */
    final void logError(Exception e, String message, boolean includeTrailer, boolean isNFE)
    {
        // Only null, "" or a single space counts as blank; in those cases the exception's own
        // message is used.
        if(message == null || message.equalsIgnoreCase("") || message.equalsIgnoreCase(" "))
        {
            com.galtevex.weyiandroid.support.Logger2.getInstance().log(com.galtevex.weyiandroid.utils.ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage(), 'e', "Weyi-TextChatActivit", true);
        }
        else if(!includeTrailer) {
            // With a real message and no trailer, the caller's message replaces e.getMessage().
            com.galtevex.weyiandroid.support.Logger2.getInstance().log(com.galtevex.weyiandroid.utils.ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": " + message, 'e', "Weyi-TextChatActivit", true);
        }
        else {
            // With the trailer, the exception's message comes first and the caller's message
            // follows on a new line after "(CONT): ".
            com.galtevex.weyiandroid.support.Logger2.getInstance().log(com.galtevex.weyiandroid.utils.ExceptionFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage() + "\n(CONT): " + message, 'e', "Weyi-TextChatActivit", true);
        }
        tracker.a(new com.google.android.gms.analytics.k().a(com.galtevex.weyiandroid.utils.ExceptionFormatter.format(Thread.currentThread().getName(), e)).a(isNFE).a());
    }
}
