/*
 * Drives press-to-record voice messages from touches on the microphone button. A press creates an
 * AudioChatFile numbered by the incremented startIndex and starts recording. A release inside the
 * button's bounds stops recording; if the clip lasted at least one second, it is rendered in the
 * last message row, attached to the last adapter message and queued as base64 on the session's
 * current block. A release outside the bounds cancels the recording, and moves update a hint
 * depending on whether the finger is inside. The recording in progress lives in the fragment's
 * helper field between the down and up events.
 */
package com.galtevex.weyiandroid;

import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galtevex.weyiandroid.libs.AttachmentHolder;
import com.galtevex.weyiandroid.libs.Role;
import com.galtevex.weyiandroid.libs.TaskData;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.utils.AudioChatFile;

import org.json.JSONException;
import org.json.JSONObject;

class MicrophoneTouchListener implements View.OnTouchListener {

    final TextChatFragment owner;

    MicrophoneTouchListener(TextChatFragment owner) {

        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, final MotionEvent event) {

        int action = event.getActionMasked();
        // The rect is in parent coordinates while event coordinates are view-local, so the tests
        // below offset them by the view's left and top. For example, a view at left 100, top 50
        // touched at (10, 5) tests the point (110, 55).
        Rect rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());

        // Only the successful release branch uses this message, as the target for the new
        // recording.
        AttachmentHolder item = owner.chatAdapter.getMessageAt(owner.chatAdapter.getCount() - 1);

        switch (action) {

            case MotionEvent.ACTION_MOVE:

                // Inside the bounds shows the slide_up hint with false as the flag; outside shows
                // the release hint with true.
                if (rect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {

                    Logger2.getInstance().log("TouchMicrophone - INSIDE", 'i', "Acme-TextChatActivit", false);
                    owner.showStatusMessage(Localizer.getInstance().localize(owner.getResources().getString(R.string.slide_up)), false);

                } else {

                    Logger2.getInstance().log("TouchMicrophone - OUTSIDE", 'i', "Acme-TextChatActivit", false);
                    owner.showStatusMessage(Localizer.getInstance().localize(owner.getResources().getString(R.string.release)), true);
                }
                break;

            case MotionEvent.ACTION_DOWN:

                owner.showStatusMessage(Localizer.getInstance().localize(owner.getResources().getString(R.string.slide_up)));

                PackageManager pm = owner.getActivity().getPackageManager();

                // Recording starts only when a last message row exists and the device reports a
                // microphone. Without a microphone the short_message result is reported instead,
                // and with no row nothing more happens.
                if (owner.getLastItemView() != null) {

                    if (pm.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {

                        owner.chatAdapter.getMessageAt(owner.chatAdapter.getCount() - 1);

                        // startIndex is incremented before use, so each recording gets a new name;
                        // from 0, the first recording is named "1".
                        owner.startIndex++;
                        owner.helper = new AudioChatFile(String.valueOf(owner.startIndex), owner.getActivity(), owner.createConnectionListener());

                        // A file that is already recorded or recording is not restarted; the
                        // short_message result is reported instead.
                        if (!owner.helper.isRecorded() && !owner.helper.isRecording()) {
                            owner.helper.startRecording();
                        } else {

                            owner.handleSendResult(Localizer.getInstance().localize(owner.getResources().getString(R.string.short_message)), false);
                        }
                    } else {

                        owner.handleSendResult(Localizer.getInstance().localize(owner.getResources().getString(R.string.short_message)), false);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:

                // A release with no recording in progress, such as after a press that did not
                // start one, is ignored.
                if (owner.helper == null) {
                    break;
                }

                if (rect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {

                    owner.helper.stopRecording();

                    // Clips shorter than 1000 of getDuration's units are reported as too short and
                    // not queued.
                    if (owner.helper.getDuration() < 1000) { //time at least 1 second

                        owner.handleSendResult(Localizer.getInstance().localize(owner.getResources().getString(R.string.short_message)), false);
                    } else {

                        // Local recordings are marked played, rendered into the last row's
                        // files_layout and added as a first-kind attachment. The adapter is
                        // refreshed before the file is encoded.
                        owner.helper.played = true;
                        AudioChatFile localItem = owner.helper;

                        ViewGroup viewGroup = owner.getLastItemView().findViewById(R.id.files_layout);

                        //Render view
                        localItem.render(viewGroup, owner.getActivity());

                        item.addFirstItem(localItem);

                        owner.notifyAdapterChanged();

                        String audioData = localItem.encodeFileToBase64();

                        //Add file data to audio queue

                        TaskData audio = new TaskData();
                        // The queued entry stores the base64 data under AudioData, the key
                        // ChatSessionListener reads when replacing audio. It sets isPriority, the
                        // flag that marks received audio as fetched there.
                        audio.status = 1;
                        audio.isPriority = true;
                        audio.payload = new JSONObject();
                        // A JSON error while filling the payload is logged and the entry is still
                        // queued.
                        try {
                            audio.payload.put("FileName", "1.mp3");
                            audio.payload.put("MimeType", "waf");
                            audio.payload.put("Length", 3);
                            audio.payload.put("AudioData", audioData);
                        } catch (JSONException e) {
                            owner.logError(e, null, false, false);
                        }
                        audio.isDirect = true;
                        audio.taskId = 1;
                        // The entry goes to the session's current block under the Client role.
                        // helper is then cleared, so a later release without a press is ignored.
                        owner.chatService.block.addAudio(Role.Client, audio);

                        owner.helper = null;
                        owner.handleSendResult(Localizer.getInstance().localize(owner.getResources().getString(R.string.short_message)), true);
                    }
                } else {

                    // Releasing outside the bounds reports cancellation first, then stops and
                    // drops the recording.
                    owner.handleSendResult(Localizer.getInstance().localize(owner.getResources().getString(R.string.cancelled)), false);

                    owner.helper.stopRecording();
                    owner.helper = null;
                }
                break;
        }
        // Returning false leaves the event unconsumed by this listener.
        return false;
    }
}
