/*
 * Hides the invitation, resets the owner's call state, then dismisses with state loss allowed, so
 * the dismissal still commits after state is saved.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class DismissRunnable implements Runnable {

    final EndCallAndCloseListener parent;

    DismissRunnable(EndCallAndCloseListener endCallAndCloseListener) {
        this.parent = endCallAndCloseListener;
    }

    @Override
    public void run() {
        parent.owner.invitationLayout.setVisibility(View.GONE);
        parent.owner.resetCallState();
        parent.owner.dismissAllowingStateLoss();
    }
}
