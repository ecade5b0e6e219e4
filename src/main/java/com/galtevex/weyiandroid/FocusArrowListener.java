/*
 * Focus listener for the chat text field that collapses the expanded options panel when the field
 * gains focus.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.provider.R;

class FocusArrowListener implements View.OnFocusChangeListener {

    final TextChatFragment owner;

    FocusArrowListener(TextChatFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Losing focus does nothing. Collapsing clears arrowExpanded, resets the arrow to the up
        // icon and hides both the icon button layout and the icon text layout. An already
        // collapsed panel is left untouched.
        if (hasFocus) {
            //Text field has focus

            if (owner.arrowExpanded) {

                owner.arrowExpanded = false;
                owner.optionsArrow.setBackgroundResource(R.drawable.ic_up_chat_arrow);
                owner.iconButtonLayout.setVisibility(View.GONE);
                owner.iconTextLayout.setVisibility(View.GONE);
            }
        }
    }
}
