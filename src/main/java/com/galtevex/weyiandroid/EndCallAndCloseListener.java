/*
 * On click, rejects the owner's pending invite, then uses DismissRunnable to hide the invitation
 * and dismiss. With no pending invite, the click does nothing.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class EndCallAndCloseListener implements View.OnClickListener {

    final VideoCallFragment owner;

    EndCallAndCloseListener(VideoCallFragment videoCallFragment) {
        this.owner = videoCallFragment;
    }

    @Override
    public void onClick(View v) {

        if (owner.incomingInvite != null) {
            owner.connection.rejectInvite(owner.incomingInvite);
            owner.getActivity().runOnUiThread(new DismissRunnable(this));
        }
    }
}
