/*
 * Receives the DptManager session callbacks for one TextChatDialogFragment and turns them into UI
 * changes. onTextBlockLoaded builds the chat message, with empty audio and photo entries for
 * content not yet delivered, and starts the timer. onImageAttached later swaps those entries for
 * decoded content in the message at adapter position 0. Submitted or deleted results close the
 * dialog and restart searching on the shared connection, while empty, cancelled, failed and retry
 * results show alerts through parentActivity. Each callback does nothing once the fragment has
 * lost its activity.
 */
package com.galtevex.weyiandroid;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.galtevex.weyiandroid.libs.ConnectionState;
import com.galtevex.weyiandroid.libs.ImageItem;
import com.galtevex.weyiandroid.libs.TaskData;
import com.galtevex.weyiandroid.libs.AttachmentHolder;
import com.galtevex.weyiandroid.libs.ProviderSummary;
import com.galtevex.weyiandroid.libs.TextCallback;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.utils.AudioChatFile;
import com.galtevex.weyiandroid.utils.ChatPhotoItem;
import com.galtevex.weyiandroid.utils.ValueHolder;

import java.util.Iterator;

import org.json.JSONException;

class TextChatEventListener implements TextCallback {
    final TextChatDialogFragment fragment;

    TextChatEventListener(TextChatDialogFragment parent){
        this.fragment = parent;
    }

    /**
     * Escalation and denial reasons are requested first; their results arrive through separate
     * callbacks.
     */
    @Override
    public void onTextBlockLoaded(ProviderSummary result) {
        if(this.fragment.getActivity() != null) {
            this.fragment.chatConnection.loadEscalateReasons();
            this.fragment.chatConnection.loadDenyReasons();

            // One AttachmentHolder carries the whole block: the user's photo as preview, the
            // request type and the person name.
            final AttachmentHolder chatItem = new AttachmentHolder("");

            com.galtevex.weyiandroid.libs.UserPreferences userPrefs = new com.galtevex.weyiandroid.libs.UserPreferences(this.fragment.parentActivity.getApplicationContext());
            com.galtevex.weyiandroid.libs.SessionState user = null;

            // A failed user load is logged, and the message is built without a preview.
            try {
                user = userPrefs.loadUser();
            } catch (Exception e) {
                this.fragment.logError(e, null, false, false);
            }

            if (user != null) {
                chatItem.preview = user.photo;
            }

            chatItem.description = result.requestType;
            chatItem.title = result.personName;

            // A non-empty name fills the input and calls hideChatInput. An empty name fills it
            // with "" without that call, and null clears it.
            if(result.personName != null) {
                this.fragment.chatInput.setText(result.personName);
                if(result.personName.length() > 0){
                    this.fragment.hideChatInput();
                }
            }
            else{
                this.fragment.chatInput.setText("");
            }

            if (result.pendingItems != null) {
                Iterator<TaskData> taskIterator = result.pendingItems.iterator();

                while (taskIterator.hasNext()) {
                    TaskData priceInfo = taskIterator.next();
                    // Only non-priority pending items get an empty audio entry, keyed by status.
                    // hasItem with false checks audio entries, so each status is added once.
                    if (!priceInfo.isPriority) {
                        if (!chatItem.hasItem(priceInfo.status, false)) {
                            AudioChatFile codeItem = new AudioChatFile("WeyiproviderDownload" + String.valueOf(priceInfo.status), this.fragment.getActivity(), this.fragment.createConnectionListener());
                            codeItem.index = priceInfo.status;
                            codeItem.played = false;
                            chatItem.addSecondItem(codeItem);
                        }
                    }
                }
            }

            if (result.completedItems != null) {
                Iterator<ImageItem> imageIterator = result.completedItems.iterator();

                while (imageIterator.hasNext()) {
                    ImageItem imageFile = imageIterator.next();
                    // Images not yet fetched get a ChatPhotoItem with no bitmap, keyed by
                    // textImageId. hasItem with true checks photo entries, so duplicates are
                    // skipped.
                    if (!imageFile.fetched) {
                        if (!chatItem.hasItem(imageFile.textImageId, true)) {
                            ChatPhotoItem newItem = new ChatPhotoItem("weyiprovidertempDownload" + String.valueOf(imageFile.textImageId), this.fragment.getActivity(), null, this.fragment);
                            newItem.sequence = imageFile.textImageId;
                            newItem.savePhoto(null);
                            chatItem.addSecondItem(newItem);
                        }
                    }
                }
            }

            // The indicator is hidden and the message added before the timer starts; the timer
            // call is skipped when no DptManager exists.
            this.fragment.hideLoadingIndicator();
            this.fragment.chatAdapter.addMessage(chatItem);
            if (this.fragment.chatConnection != null) {
                this.fragment.chatConnection.startTimer();
            }
        }
    }

    @Override
    public void onEmpty() {
        if(this.fragment.getActivity() != null) {
            this.fragment.hideLoadingIndicator();
            if(this.fragment.parentActivity != null){
                // ConfirmDialogListener lets the user reload the block or end this chat and search
                // again.
                this.fragment.parentActivity.showAlertDialog(Localizer.getInstance().localize(this.fragment.getResources().getString(R.string.warning_title)), Localizer.getInstance().localize(this.fragment.getResources().getString(R.string.termsCon_1)), new ConfirmDialogListener(this));
            }
        }
    }

    @Override
    public void onItemSubmitted(ProviderSummary result) {
        if(this.fragment.getActivity() != null) {
            this.fragment.hideLoadingIndicator();
            this.fragment.chatConnection.stopTimer();
            // The timer is stopped before the dialog is dismissed, and the shared state is set to
            // NotStarted before startSearching is called. dismissAllowingStateLoss lets the
            // dismissal go through even after the activity has saved its state. onItemDeleted
            // repeats the same steps.
            this.fragment.dismissAllowingStateLoss();
            TextChatDialogFragment.connection.state = ConnectionState.NotStarted;
            TextChatDialogFragment.connection.startSearching();
        }
    }

    /**
     * Cancelled, failed and retry results show the same localized warning text, each with its own
     * callback for the answer.
     */
    @Override
    public void onItemCancelled(ProviderSummary result) {
        if(this.fragment.getActivity() != null) {
            this.fragment.hideLoadingIndicator();
            if(this.fragment.parentActivity != null){
                this.fragment.parentActivity.showDismissableDialog(Localizer.getInstance().localize(this.fragment.getResources().getString(R.string.warning_title)), Localizer.getInstance().localize(this.fragment.getResources().getString(R.string.termsCon_1)), new NoopConfirmCallback(this));
            }
        }
    }

    @Override
    public void onItemDeleted(ProviderSummary result) {
        if(this.fragment.getActivity() != null) {
            this.fragment.hideLoadingIndicator();
            this.fragment.chatConnection.stopTimer();
            this.fragment.dismissAllowingStateLoss();
            TextChatDialogFragment.connection.state = ConnectionState.NotStarted;
            TextChatDialogFragment.connection.startSearching();
        }
    }

    @Override
    public void onItemFailed(ProviderSummary result) {
        if(this.fragment.getActivity() != null) {
            this.fragment.hideLoadingIndicator();
            if(this.fragment.parentActivity != null){
                this.fragment.parentActivity.showDismissableDialog(Localizer.getInstance().localize(this.fragment.getResources().getString(R.string.warning_title)), Localizer.getInstance().localize(this.fragment.getResources().getString(R.string.termsCon_1)), new NoopDismissCallback(this));
            }
        }
    }

    /**
     * Unlike the other alert handlers, this one leaves the loading indicator as it is.
     */
    @Override
    public void onItemRetry(ProviderSummary result) {
        if(this.fragment.getActivity() != null) {
            if(this.fragment.parentActivity != null){
                this.fragment.parentActivity.showDismissableDialog(Localizer.getInstance().localize(this.fragment.getResources().getString(R.string.warning_title)), Localizer.getInstance().localize(this.fragment.getResources().getString(R.string.termsCon_1)), new DismissSearchCallback(this));
            }
        }
    }

    @Override
    public void onImageAttached(ProviderSummary result) {
        if(this.fragment.getActivity() != null){
            // Applies only when the result's providerId matches the loaded block's; every update
            // goes to the message at adapter position 0.
            if(result.providerId == this.fragment.chatConnection.blockData.providerId) {
                AttachmentHolder chatItem = this.fragment.chatAdapter.getMessageAt(0);
                if (result.completedItems != null) {
                    Iterator<ImageItem> imageIterator = result.completedItems.iterator();

                    while (imageIterator.hasNext()) {
                        ImageItem imageFile = imageIterator.next();
                        // A fetched image replaces its empty entry only if one exists. The entry
                        // is removed, the ImageData field is decoded from Base64, and the new item
                        // is drawn into provider_files_layout of the last chat row before being
                        // stored.
                        if (imageFile.fetched) {
                            if (chatItem.hasItem(imageFile.textImageId, true)) {
                                chatItem.removeItem(imageFile.textImageId, true);
                                ChatPhotoItem newItem = new ChatPhotoItem("weyitemp" + String.valueOf(imageFile.textImageId), this.fragment.getActivity(), null, this.fragment);

                                try {
                                    Bitmap imageBitmap = this.fragment.decodeBase64Image(imageFile.imageObject.getString("ImageData"));
                                    newItem.sequence = imageFile.textImageId;
                                    newItem.savePhoto(imageBitmap);
                                    newItem.addToView((ViewGroup) this.fragment.getLastChatView().findViewById(R.id.provider_files_layout), this.fragment.getActivity());
                                    chatItem.addSecondItem(newItem);
                                } catch (JSONException e) {
                                }
                            }
                        }
                    }
                }
                if (result.pendingItems != null) {
                    Iterator<TaskData> taskIterator = result.pendingItems.iterator();

                    while (taskIterator.hasNext()) {
                        TaskData priceInfo = taskIterator.next();
                        // Priority items replace an existing empty audio entry of the same status
                        // with a file built from the AudioData field, keeping the old entry's
                        // played flag so that state carries over.
                        if (priceInfo.isPriority) {
                            if (chatItem.hasItem(priceInfo.status, false)) {
                                ValueHolder chatFile = chatItem.takeItem(priceInfo.status, false);
                                if(chatFile != null) {
                                    AudioChatFile codeItem = (AudioChatFile) chatFile;
                                    chatItem.removeItem(priceInfo.status, false);
                                    try {
                                        String audioData = priceInfo.payload.getString("AudioData");
                                        AudioChatFile newCodeItem = new AudioChatFile(String.valueOf(priceInfo.status), this.fragment.getActivity(), audioData, this.fragment.createConnectionListener());
                                        newCodeItem.index = priceInfo.status;
                                        newCodeItem.played = codeItem.played;
                                        newCodeItem.render((ViewGroup) this.fragment.getLastChatView().findViewById(R.id.provider_files_layout), this.fragment.getActivity());
                                        chatItem.addSecondItem(newCodeItem);
                                    } catch (JSONException e) {
                                        this.fragment.logError(e, null, false, false);
                                    }
                                }
                            }
                        }
                    }
                }
                // A single notifyDataSetChanged after both loops refreshes the list for every
                // replacement.
                this.fragment.chatAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onListLoaded() {
        if(this.fragment.getActivity() != null) {
            this.fragment.getActivity().runOnUiThread(new HideProgressPanelRunnable(this));
        }
    }

    @Override
    public void onEscalateReasonsLoaded() {
        if(this.fragment.getActivity() != null) {
            this.fragment.getActivity().runOnUiThread(new HideOverlayRunnable(this));
        }
    }

    /**
     * Each failure shows the progress panel and requests the reasons again; no count is kept, so
     * every failure leads to another request.
     */
    @Override
    public void onEscalateReasonsFailed() {
        if(this.fragment.getActivity() != null) {
            this.fragment.getActivity().runOnUiThread(new ShowProgressPanelRunnable(this));
            if(this.fragment.chatConnection != null){
                this.fragment.chatConnection.loadEscalateReasons();
            }
        }
    }

    /**
     * Network state shows through the status views: failure posts ShowInternetIssueRunnable and
     * success posts HideStatusViewsRunnable, both on the UI thread.
     */
    @Override
    public void onRequestFailed() {
        if(this.fragment.getActivity() != null) {
            this.fragment.getActivity().runOnUiThread(new ShowInternetIssueRunnable(this));
        }
    }

    @Override
    public void onRequestSucceeded() {
        if(this.fragment.getActivity() != null) {
            this.fragment.getActivity().runOnUiThread(new HideStatusViewsRunnable(this));
        }
    }
}
