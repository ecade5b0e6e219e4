/*
 * Removes the invitation layout with GONE after AcceptInviteClickListener has accepted the invite,
 * running on the UI thread.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class HideInvitationRunnable implements Runnable {

    final AcceptInviteClickListener parent;

    HideInvitationRunnable(AcceptInviteClickListener acceptInviteClickListener) {
        this.parent = acceptInviteClickListener;
    }

    @Override
    public void run() {
        parent.owner.invitationLayout.setVisibility(View.GONE);
    }
}
