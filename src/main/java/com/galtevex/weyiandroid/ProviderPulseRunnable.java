/*
 * Animates the provider avatar in the row at messageIndex, growing or shrinking it 2 pixels per
 * run while the adapter's selected flag chooses the direction.
 */
package com.galtevex.weyiandroid;

import android.view.ViewGroup;

import com.galtevex.weyiandroid.provider.R;

import de.hdodenhof.circleimageview.CircleImageView;

class ProviderPulseRunnable implements Runnable {

    final ProviderPulseTimerTask task;

    ProviderPulseRunnable(ProviderPulseTimerTask task) {

        this.task = task;
    }

    @Override
    public void run() {

        CircleImageView provider = task.owner.getItemView(task.owner.messageIndex, task.owner.chatListView)
                .findViewById(R.id.provider_img);

        ViewGroup.LayoutParams params = provider.getLayoutParams();

        if (task.owner.chatAdapter.isSelected()) {
            // Size and margins change in opposite directions, so height plus top and bottom
            // margins stays constant and the avatar pulses around a fixed centre.
            params.height += 2;
            params.width += 2;

            ((ViewGroup.MarginLayoutParams) params).leftMargin -= 1;
            ((ViewGroup.MarginLayoutParams) params).rightMargin -= 1;
            ((ViewGroup.MarginLayoutParams) params).topMargin -= 1;
            ((ViewGroup.MarginLayoutParams) params).bottomMargin -= 1;
        } else {
            params.height -= 2;
            params.width -= 2;

            ((ViewGroup.MarginLayoutParams) params).leftMargin += 1;
            ((ViewGroup.MarginLayoutParams) params).rightMargin += 1;
            ((ViewGroup.MarginLayoutParams) params).topMargin += 1;
            ((ViewGroup.MarginLayoutParams) params).bottomMargin += 1;
        }

        // The direction flips at the bounds: a height at or below getUserViewType sets selected so
        // it grows, and a height at or above getProviderViewType clears it. For example, with
        // bounds 40 and 60, reaching 60 switches to shrinking until 40.
        if (params.height <= task.owner.chatAdapter.getUserViewType()) {
            task.owner.chatAdapter.setSelected(true);
        }

        if (params.height >= task.owner.chatAdapter.getProviderViewType()) {
            task.owner.chatAdapter.setSelected(false);
        }

        // The params object is mutated in place, so it has to be set again for the change to take
        // effect.
        provider.setLayoutParams(params);
    }
}
