package com.galtevex.weyiandroid;

import android.view.View;

/**
 * Hides the invitation layout after an invite has been accepted.
 */
class HideEndCallRunnable implements Runnable {

    final EndCallClickListener parent;

    HideEndCallRunnable(EndCallClickListener endCallClickListener) {
        this.parent = endCallClickListener;
    }

    @Override
    public void run() {
        parent.owner.invitationLayout.setVisibility(View.GONE);
    }
}
