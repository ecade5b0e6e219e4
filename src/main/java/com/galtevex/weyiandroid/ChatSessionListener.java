/*
 * Receives text session callbacks and mirrors them into the chat fragment's list. It stores the
 * session, fills the message matching each block id with text, label and attachments, and keeps
 * the fragment's messageIndex at the block's position in session.blocks. Attachments that are not
 * yet fetched get download placeholders. When onItemUpdated later sees them as fetched, it removes
 * each placeholder and replaces it with one built from the received base64 data. Each position
 * change calls cancelScrollTimer for the previous index and startScrollTimer for the new one, and
 * the list is smooth-scrolled when the soft keyboard is not in use.
 */
package com.galtevex.weyiandroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.galtevex.weyiandroid.libs.AttachmentHolder;
import com.galtevex.weyiandroid.libs.ImageItem;
import com.galtevex.weyiandroid.libs.SessionState;
import com.galtevex.weyiandroid.libs.TaskData;
import com.galtevex.weyiandroid.libs.TextBlock;
import com.galtevex.weyiandroid.libs.TextSession;
import com.galtevex.weyiandroid.libs.TextSessionCallback;
import com.galtevex.weyiandroid.libs.UserPreferences;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.utils.AudioChatFile;
import com.galtevex.weyiandroid.utils.ChatPhotoItem;
import com.galtevex.weyiandroid.utils.ValueHolder;

import org.json.JSONException;

class ChatSessionListener implements TextSessionCallback {

    final TextChatFragment owner;

    ChatSessionListener(TextChatFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onSessionReady(TextSession session) {

        //Initialise chat service

        Logger2.getInstance().log("Session Started", 'i', "Acme-TextChatActivit", false);

        owner.chatService = session;
        // Starting at -1 means the first block delivered, at any position, differs from
        // messageIndex and so starts the scroll timer.
        owner.messageIndex = -1;
    }

    @Override
    public void onItemReady(final TextSession session, TextBlock item) {

        owner.mainPageActivity.setChatActive(true);

        int itemId = item.blockId;
        // The lookup result is dereferenced without a check, so a message with this block id must
        // already be in the adapter.
        AttachmentHolder result = owner.chatAdapter.findMessageById(itemId);

        result.description = item.content;
        result.label = item.mode;

        // The block's index in session.blocks is also used as the list row position for every view
        // lookup below, so adapter rows must follow the session's block order.
        int position = session.blocks.indexOf(item);

        for (ImageItem photo : (java.util.List<ImageItem>) item.receivedImages) {

            // Unfetched images get a placeholder. The hasItem check with true, the image kind,
            // stops a block delivered twice from adding the same placeholder again.
            if (!photo.fetched) {

                if (!result.hasItem(photo.textImageId, true)) {

                    ChatPhotoItem image = new ChatPhotoItem("acmeprovidertempDownload"
                            + String.valueOf(photo.textImageId), owner.getActivity(), owner.instance, null);
                    image.sequence = photo.textImageId;
                    // The placeholder is saved with a null bitmap and attached to the row's
                    // provider_files_layout container.
                    image.savePhoto(null);

                    ViewGroup viewGroup = owner.getItemView(position, owner.chatListView).findViewById(R.id.provider_files_layout);
                    image.addToView(viewGroup, owner.getActivity());

                    result.addSecondItem(image);
                }
            }
        }

        for (TaskData audio : (java.util.List<TaskData>) item.receivedAudios) {

            // Audio follows the same rule, with isPriority acting as the fetched flag and status
            // used as the attachment id. The check uses false, the audio kind, and unfetched audio
            // gets a download placeholder marked unplayed.
            if (!audio.isPriority) {
                if (!result.hasItem(audio.status, false)) {

                    AudioChatFile recording = new AudioChatFile("AcmeproviderDownload"
                            + String.valueOf(audio.status), owner.getActivity(), owner.createConnectionListener());
                    recording.index = audio.status;
                    recording.played = false;

                    ViewGroup audioGroup = owner.getItemView(position, owner.chatListView).findViewById(R.id.provider_files_layout);
                    recording.render(audioGroup, owner.getActivity());

                    result.addSecondItem(recording);
                }
            }
        }

        TextView itemText = owner.getItemView(position, owner.chatListView).findViewById(R.id.provider_bubble_text);
        itemText.setText(result.description);

        // When the block sits at a new position, the previous index's timer is cancelled and a new
        // one started. For example, with messageIndex 3 and position 4, cancelScrollTimer(2) runs
        // and messageIndex becomes 4. Because of the > 0 test, a messageIndex of 0 cancels
        // nothing.
        if (owner.messageIndex != position) {

            if (owner.messageIndex > 0) {
                owner.cancelScrollTimer(owner.messageIndex - 1);
            }

            owner.messageIndex = position;
            owner.startScrollTimer();
        }

        TextView timeText = owner.getItemView(position, owner.chatListView).findViewById(R.id.time_bubble_text);
        timeText.setText(result.label);

        // Both branches set messageIndex to position. Only a block that is not the last row
        // scrolls to the final row, and only while the input method is not accepting text.
        if (position == owner.chatAdapter.getCount() - 1) {
            owner.messageIndex = position;
        } else {

            InputMethodManager imm = (InputMethodManager) owner.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (!imm.isAcceptingText()) {
                owner.chatListView.smoothScrollToPosition(owner.chatAdapter.getCount() - 1);
            }

            owner.messageIndex = position;
        }
    }

    @Override
    public void onBlockReady(final TextSession session, int itemCount) {

        // Reads the last adapter message, the one UserTextWatcher writes typed text into. The
        // count is kept in activeCount.
        AttachmentHolder item = owner.chatAdapter.getMessageAt(owner.chatAdapter.getCount() - 1);
        owner.activeCount = itemCount;

        // Zero hides the badge and shows the recording view. A positive count shows the count on
        // the badge and refreshes the adapter if the last message has text or first-kind
        // attachments, twice when it has both.
        if (itemCount == 0) {

            owner.badgePhoneButton.setVisibility(View.INVISIBLE);
            owner.showRecordingView();

        } else {

            owner.badgePhoneButton.setText(String.valueOf(itemCount));
            owner.badgePhoneButton.setVisibility(View.VISIBLE);

            if (item.title != null) {
                if (item.title.length() > 0) {

                    owner.notifyAdapterChanged();
                }
            }

            if (item.firstItems != null) {
                if (item.firstItems.size() > 0) {

                    owner.notifyAdapterChanged();
                }
            }
        }
    }

    @Override
    public void onItemUpdated(final TextSession session, final TextBlock item) {

        // Swaps download placeholders for real content once the session reports an attachment as
        // fetched. Ids with no placeholder present are ignored.
        int itemId = item.blockId;
        AttachmentHolder result = owner.chatAdapter.findMessageById(itemId);

        for (ImageItem photo : (java.util.List<ImageItem>) item.receivedImages) {

            if (photo.fetched) {

                if (result.hasItem(photo.textImageId, true)) {

                    // The placeholder is removed before decoding, so a JSON error is logged and
                    // leaves nothing in its place.
                    result.removeItem(photo.textImageId, true);

                    ChatPhotoItem image = new ChatPhotoItem("acmetemp"
                            + String.valueOf(photo.textImageId), owner.getActivity(), owner.instance, null);

                    try {

                        // The bitmap comes from the base64 ImageData field of the image's JSON
                        // object.
                        Bitmap bitmap = owner.decodeBase64Bitmap(photo.imageObject.getString("ImageData"));
                        image.sequence = photo.textImageId;
                        image.savePhoto(bitmap);

                        int position = session.blocks.indexOf(item);
                        ViewGroup viewGroup =
                                owner.getItemView(position, owner.chatListView).findViewById(R.id.provider_files_layout);
                        image.addToView(viewGroup, owner.getActivity());

                        result.addSecondItem(image);

                    } catch (JSONException e) {
                        owner.logError(e, null, false, false);
                    }
                }
            }
        }

        for (TaskData audio : (java.util.List<TaskData>) item.receivedAudios) {

            if (audio.isPriority) {
                if (result.hasItem(audio.status, false)) {

                    // takeItem fetches the placeholder before removeItem drops it, so its played
                    // flag can be copied onto the new recording. endIndex goes up once per
                    // replaced audio item.
                    ValueHolder resultItem = result.takeItem(audio.status, false);

                    if (resultItem != null) {

                        AudioChatFile tempRecording = (AudioChatFile) resultItem;
                        result.removeItem(audio.status, false);
                        owner.endIndex++;

                        try {

                            // The new recording is built from the base64 AudioData field and named
                            // by the status value alone, without the placeholder's prefix.
                            String audioData = audio.payload.getString("AudioData");

                            AudioChatFile recording = new AudioChatFile(String.valueOf(audio.status),
                                    owner.getActivity(), audioData, owner.createConnectionListener());
                            recording.index = audio.status;
                            int position = session.blocks.indexOf(item);

                            recording.played = tempRecording.played;

                            ViewGroup audioGroup =
                                    owner.getItemView(position, owner.chatListView).findViewById(R.id.provider_files_layout);
                            recording.render(audioGroup, owner.getActivity());

                            result.addSecondItem(recording);

                        } catch (JSONException e) {
                            owner.logError(e, null, false, false);
                        }
                    }
                }
            }
        }

        // Unlike onItemReady, this scrolls to this block's own row and tests
        // InputMethodManager.isActive rather than isAcceptingText.
        int position = session.blocks.indexOf(item);
        if (owner.messageIndex != position) {

            if (owner.messageIndex > 0) {
                owner.cancelScrollTimer(owner.messageIndex - 1);
            }

            owner.messageIndex = position;
            owner.startScrollTimer();
        }

        owner.messageIndex = position;

        if (position != owner.chatAdapter.getCount() - 1) {
            InputMethodManager imm = (InputMethodManager) owner.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (!imm.isActive()) {
                owner.chatListView.smoothScrollToPosition(owner.messageIndex);
            }
        }

        // The recording view is hidden after every update, whether or not any attachment was
        // replaced.
        owner.hideRecordingView();
    }

    @Override
    public void onItemSelected(final TextSession session, TextBlock item) {

        // A newly selected block closes any open finish dialog and shows the recording view. It
        // then appends a fresh message bound to the block, with the provider's profile image as
        // thumbnail and the stored user's photo as preview, and clears the input field.
        if (owner.alertFinishDialog != null) {
            owner.alertFinishDialog.dismiss();
        }

        owner.showRecordingView();

        AttachmentHolder messageItem = new AttachmentHolder("");
        messageItem.thumbnail = owner.provider.profileImage;

        UserPreferences prefs = new UserPreferences(owner.mainPageActivity.getApplicationContext());

        SessionState user = null;
        try{
            // Exceptions from loadUser are logged rather than rethrown.
            user = prefs.loadUser();
        } catch (Exception e) {
            owner.logError(e, null, false, false);
        }
        messageItem.preview = user.photo;
        messageItem.owner = item;
        messageItem.label = item.mode;

        owner.chatAdapter.addMessage(messageItem);
        owner.chatText.setText("");
    }

    @Override
    public void onBlockFailed() {

        // Dismissing the finish dialog is the only reaction to a failed block.
        owner.alertFinishDialog.dismiss();
    }
}
