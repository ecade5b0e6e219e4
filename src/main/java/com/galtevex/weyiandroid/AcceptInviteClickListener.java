/*
 * Accepts the owner's pending invite on click, then hides the invitation through runOnUiThread,
 * which runs at once because clicks arrive on the UI thread. With no pending invite, the click
 * does nothing.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class AcceptInviteClickListener implements View.OnClickListener {

    final VideoCallFragment owner;

    AcceptInviteClickListener(VideoCallFragment videoCallFragment) {
        this.owner = videoCallFragment;
    }

    @Override
    public void onClick(View v) {

        if (owner.incomingInvite != null) {
            owner.connection.acceptInvite(owner.incomingInvite);
            owner.getActivity().runOnUiThread(new HideInvitationRunnable(this));
        }
    }
}
