/*
 * Renders chat messages (AttachmentHolder objects) as list rows, each with a user bubble and a
 * provider bubble. Messages are kept in a private list alongside the ArrayAdapter's own storage,
 * and getCount, getItem and getView read only the private list. getView fills a row's texts,
 * avatars and attachment areas and attaches gesture detectors. Their listeners copy selectedText
 * on a long press and pass it to showTextDialog on a double tap. The constructor used decides
 * which owner is set: one sets chatCallback and the other sets optionsAdapter.
 */
package com.galtevex.weyiandroid.adapters;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtevex.weyiandroid.TextChatDialogFragment;
import com.galtevex.weyiandroid.TextChatFragment;
import com.galtevex.weyiandroid.libs.AttachmentHolder;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.utils.FlowLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ChatBubbleAdapter extends ArrayAdapter implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

    private CircleImageView userImage;
    private CircleImageView providerImage;
    private TextView userText;
    private TextView providerText;
    private LinearLayout userBubbleLayout;
    private boolean selected;
    final private int userViewType = 53;
    final private int timeViewType = 15;
    final private int fileViewType = 23;
    final private int photoViewType = 38;
    final private int textViewType = 0;
    final private int userBubbleType = 53;
    final private int providerBubbleType = 69;
    /**
     * Private list of every message added through addMessage. Its positions drive getCount and
     * getMessageAt.
     */
    private List messages = new ArrayList();
    Context context;
    /**
     * Set only by the TextChatDialogFragment constructor. The double-tap listeners call
     * showTextDialog on it when it is non-null.
     */
    TextChatDialogFragment optionsAdapter;
    /**
     * Set only by the TextChatFragment constructor. It also decides whether getView sets the
     * localized hints.
     */
    TextChatFragment chatCallback;
    /**
     * The text that the gesture listeners copy to the clipboard or pass to showTextDialog.
     */
    String selectedText = "";


    public ChatBubbleAdapter(Context context, int textViewResourceId, TextChatDialogFragment textChatDialogFragment) {
        super(context, textViewResourceId);
        this.context = context;
        this.optionsAdapter = textChatDialogFragment;


    }
    public ChatBubbleAdapter(Context context, int textViewResourceId, TextChatFragment textChatFragment) {
        super(context, textViewResourceId);
        this.context = context;
        this.chatCallback = textChatFragment;


    }

    /**
     * Routes the base add through addMessage so that both lists stay in step. Any object that is
     * not an AttachmentHolder throws ClassCastException.
     */
    @Override
    public void add(Object object) {
        addMessage((AttachmentHolder) object);
    }


    public void addMessage(AttachmentHolder message) {
        messages.add(message);
        // super.add keeps ArrayAdapter's own storage in step and, by ArrayAdapter's default,
        // notifies observers of the change.
        super.add(message);
    }

    @Override
    public int getCount() {
        return this.messages.size();
    }

    public AttachmentHolder getMessageAt(int position) {
        return (AttachmentHolder) this.messages.get(position);
    }
    /**
     * Scans the list in order and returns the first message whose owner's blockId equals id, or
     * null when none matches. Later duplicates are never returned.
     */
    public AttachmentHolder findMessageById(int id) {
        for(Object messageObj:this.messages)
        {
            AttachmentHolder message = (AttachmentHolder) messageObj;
            if (message.owner.blockId==id)
            {
                return message;
            }
        }
        return null;
    }


    @Override
    public Object getItem(int index) {
        return getMessageAt(index);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        View row = convertView;
        // Recycled rows are reused as they are, so every view below is reset on each call to avoid
        // showing data from the row's previous message.
        if (row == null) {

            LayoutInflater inflater = (LayoutInflater) this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.chat_bubble_layout, parent, false);
        }

        // These fields are overwritten on every call, so they hold the views of whichever row was
        // bound last.
        userBubbleLayout = (LinearLayout) row.findViewById(R.id.user_bubble_layout);
        AttachmentHolder message = getMessageAt(i);
        userText = (TextView) row.findViewById(R.id.user_bubble_text);
        userText.setText(message.title);
        // The hints appear only in the TextChatFragment variant, and only while a bubble's text is
        // empty.
        if(chatCallback!=null)
        {
            userText.setHint(Localizer.getInstance().localize("Chat_2"));

        }
        providerText = (TextView) row.findViewById(R.id.provider_bubble_text);
        providerText.setText(message.description);
        if(chatCallback!=null) {
            providerText.setHint(Localizer.getInstance().localize("Chat_1"));
        }

        // New detectors are built on each bind. A double tap on either bubble forwards
        // selectedText, and a long press copies it to the clipboard.
        GestureDetectorCompat userGestureDetector = new GestureDetectorCompat(context, new UserBubbleGestureListener(this));
        userGestureDetector.setOnDoubleTapListener(new UserDoubleTapListener(this));
        GestureDetectorCompat providerGestureDetector = new GestureDetectorCompat(context, new ProviderBubbleGestureListener(this));
        providerGestureDetector.setOnDoubleTapListener(new ProviderDoubleTapListener(this));
        providerText.setOnTouchListener(new PrimaryTouchListener(this,message,userGestureDetector));
        userText.setOnTouchListener(new SecondaryTouchListener(this,message,providerGestureDetector));

        TextView time = (TextView) row.findViewById(R.id.time_bubble_text);
        time.setText(message.label);

        providerImage = (CircleImageView) row.findViewById(R.id.provider_img);
        userImage = (CircleImageView) row.findViewById(R.id.userPicture);

        // preview fills the user avatar and thumbnail fills the provider avatar. A null bitmap
        // falls back to the default avatar drawable.
        if (message.preview != null) {
            userImage.setImageBitmap(message.preview);
        } else {
            userImage.setImageResource(R.drawable.avatar);
        }

        if (message.thumbnail != null) {
            providerImage.setImageBitmap(message.thumbnail);
        } else {
            providerImage.setImageResource(R.drawable.avatar);
        }


        // Both flow layouts are emptied before renderItems because a recycled row still holds the
        // previous message's attachment views.
        FlowLayout userLayout = ((FlowLayout) row.findViewById(R.id.files_layout));
        userLayout.removeAllViews();
        FlowLayout providerLayout = ((FlowLayout) row.findViewById(R.id.provider_files_layout));
        providerLayout.removeAllViews();
        message.renderItems(userLayout, providerLayout, getContext());
        // Every bind sets the flag to true, and nothing in getView clears it.
        setSelected(true);
        return row;
    }


    public void setSelected(boolean val) {
        this.selected = val;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getProviderViewType() {
        return this.providerBubbleType;
    }
    public int getUserViewType() {
        return this.userBubbleType;
    }
    /**
     * Returning false here and from isEnabled disables every row, so the list delivers no item
     * clicks. Interaction goes through the touch listeners on the bubble texts.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        return false;
    }

    /**
     * Passes selectedText to chatCallback's showTextDialog and reports the event as not consumed.
     */
    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        chatCallback.showTextDialog(this.selectedText);
        return false;
    }

    /**
     * The remaining gesture callbacks do nothing, and those that return a value return false, so
     * they consume no event.
     */
    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
        return false;
    }
}
