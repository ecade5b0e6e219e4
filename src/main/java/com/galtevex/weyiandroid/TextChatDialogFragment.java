/*
 * Presents a full-screen chat dialog for the current task of the shared static connection.
 * onCreateView inflates the chat layout. onResume binds the views and, when a connection exists,
 * creates a DptManager for the task, starts loading its block data and attaches a new
 * TextChatEventListener as its session. That listener fills chatAdapter and calls back into this
 * fragment. UI helpers post runnables to the activity's UI thread and are skipped once the
 * fragment has no activity.
 */
package com.galtevex.weyiandroid;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtevex.weyiandroid.adapters.ChatBubbleAdapter;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.WeyiConnection;
import com.galtevex.weyiandroid.libs.ItemHolder;
import com.galtevex.weyiandroid.libs.DptManager;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.utils.AudioChatFile;
import com.galtevex.weyiandroid.utils.ExceptionFormatter;

import java.lang.reflect.Field;

public class TextChatDialogFragment extends DialogFragment {
	//Connection
	public static WeyiConnection connection;
	/**
	 * Created once per fragment instance in onResume and reused on later resumes, so its block
	 * data and timer survive a pause.
	 */
	public DptManager chatConnection;
	public MainPageActivityLite parentActivity;
	
	//Dialog boxes
	private TextDialogFragment textDialog;
	private ImageViewDialogFragment imageDialog;
	AlertDialogFragment sessionHelper;
	
	//Layout Definitions
	ChatBubbleAdapter chatAdapter;
	ListView chatListView;
	ListView optionListView;
	RelativeLayout optionView;
	RelativeLayout statusView;	
	
	EditText chatInput;	
	
	Button cancelButton;
	Button enterButton;
	Button internetIssueButton;
	
	ImageButton optionsArrow;
	ImageButton backButton;
	
	TextView fromLanguageView;
	TextView toLanguageView;
	/**
	 * Audio file currently held through TextChatConnectionListener. downloadActive says whether it
	 * is active, and onPause toggles its playback only in that case.
	 */
	AudioChatFile activeDownload;
	boolean downloadActive;

	private View rootView;
	
	private com.google.android.gms.analytics.p analyticsTracker;
	
	//Logging
	private int counter = 0;
	private long lastResumeTime;
	private String logTagPrefix = "DialogFragment" + "~";
	private String logTagName = "DPTTextChatActivity"; 

	/**
	 * Each call returns a new listener, but every one of them reads and writes the same two
	 * download fields of this fragment.
	 */
	final ItemHolder createConnectionListener(){
		return new TextChatConnectionListener(this);
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		RelativeLayout outerView = new RelativeLayout(getActivity());
		outerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		Dialog newDialog = new Dialog(getActivity());
		newDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); /** Removing title bar */
		newDialog.setContentView(outerView);
		// An opaque black window background sized to match the parent makes the dialog cover the
		// whole screen; back key presses go to BackKeyListener.
		newDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xFF000000));
		newDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		newDialog.setOnKeyListener(new BackKeyListener(this));
		
		return newDialog;
    }
	
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
			// The tracker is fetched first because the CrashReporter installed next takes it.
			// Unlike BaseToolbarActivity, a reporter is installed only when the default handler is
			// not already one, so recreating this fragment does not stack reporters.
			this.analyticsTracker = ((AnalyticsApplication)this.getActivity().getApplication()).getTracker();
			//set uncaught exception handler for this class
			if(!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter))
	        	Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this.analyticsTracker, Thread.getDefaultUncaughtExceptionHandler(), this.getActivity().getApplicationContext()));
			this.analyticsTracker.a(this.logTagPrefix + this.logTagName);
			this.analyticsTracker.a(new com.google.android.gms.analytics.m().a());
	    }
	    
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	        // Inflate the layout for this fragment
	        this.rootView = inflater.inflate(R.layout.dpt_text_chat_layout, container, false);
	        return rootView;
	    }
	    
	    @Override
	    public void onResume(){
	    	super.onResume();	    		
	    	// Views are looked up and listeners attached on every resume, so they always refer to
	    	// the current rootView; nothing happens before onCreateView has run.
	    	if(this.rootView != null){
		    	this.lastResumeTime = SystemClock.uptimeMillis();
	    		optionsArrow = (ImageButton)(this.rootView.findViewById(R.id.options_arrow));
		        optionsArrow.setOnClickListener(new ArrowClickListener(this));
		        
		        optionView = (RelativeLayout)(this.rootView.findViewById(R.id.option_view));
		        optionView.setVisibility(View.GONE);	        
		        	      
		    	enterButton = (Button)(this.rootView.findViewById(R.id.enter_button));
		    	enterButton.setOnClickListener(new EnterClickListener(this));
		    	enterButton.setEnabled(false);
				enterButton.setAlpha(0.5f);
				
				cancelButton = (Button)(this.rootView.findViewById(R.id.cancel_button));
				cancelButton.setOnClickListener(new ShowProgressClickListener(this));
		    	
		    	backButton = (ImageButton)(this.rootView.findViewById(R.id.back_button));
		    	backButton.setOnClickListener(new BackButtonClickListener(this));		   
		    	
		    	// The adapter is created only once, so chat messages survive a pause; later
		    	// resumes attach the same adapter to the newly found list view.
		    	if(this.chatAdapter == null) {
		    		this.chatAdapter = new ChatBubbleAdapter(this.getActivity().getApplicationContext(), R.layout.dpt_text_chat_layout, this);
		    		this.chatAdapter.registerDataSetObserver(new AdapterSelectionObserver(this));
		    	}
		    		   	
		    	this.chatListView = (ListView)(this.rootView.findViewById(R.id.chat_listview));
		    	// ALWAYS_SCROLL keeps the list pinned to its newest item whenever the data
		    	// changes.
		    	this.chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);   
		    	this.chatListView.setDivider(null); 
		    	this.chatListView.setAdapter(this.chatAdapter);	    
		    	this.optionListView = (ListView)(this.rootView.findViewById(R.id.option_list));
		    			
		    		
	        	// setOnFocusChangeListener replaces the old listener, but addTextChangedListener
	        	// adds another each time. Remembering the previous EditText means the watcher is
	        	// added only when the view instance changed, not twice to the same field.
	        	EditText previousInput = this.chatInput;
	        	this.chatInput = (EditText)(this.rootView.findViewById(R.id.chat_text));
	        	this.chatInput.setOnFocusChangeListener(new NoopFocusListener(this));
	        	if(this.chatInput != previousInput)
	        		this.chatInput.addTextChangedListener(new SearchTextWatcher(this));

				// Without a connection there is no current task, so the language labels, status
				// view and DptManager are left unset.
				if(TextChatDialogFragment.connection != null) {
					this.fromLanguageView = (TextView) (this.rootView.findViewById(R.id.from_language_tv));
					this.toLanguageView = (TextView) (this.rootView.findViewById(R.id.to_language_tv));

					this.statusView = (RelativeLayout) (this.rootView.findViewById(R.id.applicationStatusView));

					this.internetIssueButton = (Button) (this.rootView.findViewById(R.id.InternetIssueButton));
					this.internetIssueButton.setText(Localizer.getInstance().localize(this.getResources().getString(R.string.network_issue_alert_1)));

					this.fromLanguageView.setText(TextChatDialogFragment.connection.currentTask.fromLanguage);
					this.toLanguageView.setText(TextChatDialogFragment.connection.currentTask.toLanguage);

					if (this.chatConnection == null) {
						this.chatConnection = new DptManager(this.getActivity().getApplicationContext(), this.getActivity(), TextChatDialogFragment.connection.currentTask.id);
					}

					// Block data is requested only when not yet loaded, so resuming after a load
					// does not reload it; the loading indicator stays until a session callback
					// hides it.
					if (this.chatConnection.blockData == null) {
						this.showLoadingIndicator();
						this.chatConnection.loadBlockData(TextChatDialogFragment.connection.currentTask.id);
					}

					// A new listener replaces the previous session on each resume, so callbacks
					// always reach a listener bound to this fragment.
					this.chatConnection.session = new TextChatEventListener(this);
				}
	    	}
	    }
	    
	    /**
	     * Maps the last adapter position to a child index by subtracting the first visible
	     * position. getChildAt counts only children currently on screen, so the result is null
	     * when the last item is not in view.
	     */
	    final View getLastChatView(){
	    	int index = this.chatAdapter.getCount() - 1 - this.chatListView.getFirstVisiblePosition();
	    	return this.chatListView.getChildAt(index);
	    }


		/**
		 * Posting through runOnUiThread means callers need not be on the UI thread; a detached
		 * fragment ignores the call.
		 */
		public void showLoadingIndicator(){			
			if(getActivity() != null){
				getActivity().runOnUiThread(new ShowAlertFinishRunnable(this));
			}		
		}

		public void hideLoadingIndicator(){			
			if(getActivity() != null){
				getActivity().runOnUiThread(new DismissAlertFinishRunnable(this));
			}
		}
		
		   @Override
		    public void onPause() {
		        super.onPause();
		        Logger2.getInstance().log("**\n****\n******\n********\nThe text chat activity has been paused!" +
			        	"********\n******\n****\n**", 'd', "Weyi-TextChatActivit", false);
		        
		        // Only an active download is toggled, and the flag is cleared so a second pause
		        // does not toggle it back.
		        if(this.activeDownload != null && this.downloadActive){
		        	this.activeDownload.togglePlayback();
		        	this.downloadActive = false;
		        }
		   }
		   
		   @Override
		    public void onDestroyView(){
				super.onDestroyView();
				Logger2.getInstance().log("**\n****\n******\n********\nThe text chat activity has called on Destroy View!" +
		        	"********\n******\n****\n**", 'd', "Weyi-TextChatActivit", false);
		    }
		    
		    @Override
		    public void onDestroy() {
		        super.onDestroy();
		        Logger2.getInstance().log("**\n****\n******\n********\nThe text chat activity has been destroyed!" +
			        	"********\n******\n****\n**", 'd', "Weyi-TextChatActivit", false);
		    }
		    
		    @Override
		    public void onDetach() {
			    super.onDetach();
			    
			    // Clears the private mChildFragmentManager of the support Fragment class, found
			    // two superclasses up, so the next attach creates a fresh child manager instead of
			    // reusing one bound to the old activity. A missing or inaccessible field is
			    // rethrown as RuntimeException.
			    try {
			        Field childFragmentManager = TextChatDialogFragment.class.getSuperclass().getSuperclass().getDeclaredField("mChildFragmentManager");
			        childFragmentManager.setAccessible(true);
			        childFragmentManager.set(this, null);

			    } catch (NoSuchFieldException e) {
			        throw new RuntimeException(e);
			    } catch (IllegalAccessException e) {
			        throw new RuntimeException(e);
			    }
			    
			    Logger2.getInstance().log("**\n****\n******\n********\nThe text chat activity has been Detached!" +
			        	"********\n******\n****\n**", 'd', "Weyi-TextChatActivit", false);
			}	
		    
		    final void showChatInput(){
		    	if(getActivity() != null){
		    		getActivity().runOnUiThread(new DisableSearchButtonRunnable(this));
		    	}
		    }
		    
		    final void hideChatInput(){
		    	if(getActivity() != null){
		    		getActivity().runOnUiThread(new EnableSearchButtonRunnable(this));
		    	}
		    }
		    
		    /**
		     * A new text dialog is shown when none exists or the last one is no longer visible;
		     * while one is visible, the new text is ignored.
		     */
		    public void showTextDialog(String text){
		    	if(this.textDialog == null){
		    		this.textDialog = new TextDialogFragment();
		    		this.textDialog.text = text;
		    		this.textDialog.show(this.getFragmentManager(), "textView");
		    	}
		    	else{
		    		if(!this.textDialog.isVisible()){
		    			this.textDialog = new TextDialogFragment();
		    			this.textDialog.text = text;
			    		this.textDialog.show(this.getFragmentManager(), "textView");
		    		}
		    	}
		    }

		    /**
		     * Same rule as showTextDialog, applied to bitmaps.
		     */
		    public void showImageDialog(Bitmap bitmap){
		    	if(this.imageDialog == null){
		    		this.imageDialog = new ImageViewDialogFragment();
		    		this.imageDialog.bitmap = bitmap;
		    		this.imageDialog.show(this.getFragmentManager(), "imageView");
		    	}
		    	else{
		    		if(!this.imageDialog.isVisible()){
		    			this.imageDialog = new ImageViewDialogFragment();
		    			this.imageDialog.bitmap = bitmap;
			    		this.imageDialog.show(this.getFragmentManager(), "imageView");
		    		}
		    	}
		    }
			
			/**
			 * Shown only when parentActivity has been set; ConfirmSearchCallback handles the
			 * answer.
			 */
			final void showFinishDialog(){
				if(this.parentActivity != null)
					this.parentActivity.showAlertDialog(Localizer.getInstance().localize(this.getResources().getString(R.string.warning_title)), Localizer.getInstance().localize(this.getResources().getString(R.string.dpt_finish_body)), new ConfirmSearchCallback(this));
			}

			public void showCodeList(View view){
				if(getActivity() != null){
					getActivity().runOnUiThread(new PopulateCodeLongListRunnable(this));
				}
			}

			public void onArrowClick(View view){
				if(getActivity() != null){
					getActivity().runOnUiThread(new PopulateSecondaryCodeListRunnable(this));
				}
			}
	   
	   /**
	    * Decodes with flag 0, Base64.DEFAULT. Returns null when the string is null or malformed,
	    * since the exception is caught, or when the bytes are not an image BitmapFactory can read.
	    */
	   final Bitmap decodeBase64Image(String encodedImage){
		   Bitmap bitmap = null;
		   try{
		    	byte[] decodedBytes = Base64.decode(encodedImage, 0);
		    	bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
		   }
			catch(Exception e){
				e.getMessage();
			} 
		   
		   return bitmap;
	   }
	   
	   /**
	    * Blank info (null, empty or a single space) logs the exception message. Otherwise the info
	    * replaces the message, or, with isContinuation, follows it after a "(CONT):" line. isFatal
	    * is passed only to the analytics tracker, not to the local log.
	    */
	   final void logError(Exception exception, String additionalInfo, boolean isContinuation, boolean isFatal){
	    	if(additionalInfo == null || 
	    			additionalInfo.equalsIgnoreCase("") ||
	    				additionalInfo.equalsIgnoreCase(" ")){
	    		Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), exception) + ": " + exception.getMessage(), 'e', "Weyi-TextChatActivit", true);
	    	}
	    	else{
	    		if(!isContinuation)
					Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), exception) + ": " + additionalInfo, 'e', "Weyi-TextChatActivit", true);
	    		else
					Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), exception) + ": " + exception.getMessage() + "\n(CONT): " + additionalInfo, 'e', "Weyi-TextChatActivit", true);
	    	}
	    	this.analyticsTracker.a(new com.google.android.gms.analytics.k().a(ExceptionFormatter.format(Thread.currentThread().getName(), exception)).a(isFatal).a());
	   }
}
