/*
 * Shows the session alert fragment, creating it on first use, unless it is already added.
 */
package com.galtevex.weyiandroid;

import android.support.v4.app.FragmentTransaction;


class ShowAlertFinishRunnable implements Runnable {
    final TextChatDialogFragment owner;

    ShowAlertFinishRunnable(TextChatDialogFragment fragment) {
        owner = fragment;
    }

    @Override
    public void run() {
        if (owner.sessionHelper == null) {
            owner.sessionHelper = new AlertDialogFragment();
        }

        // The condition reduces to sessionHelper.isAdded(), because the second operand alone
        // covers the first; visibility never changes the outcome.
        if (owner.sessionHelper != null &&
                owner.sessionHelper.isAdded() &&
                owner.sessionHelper.isVisible() ||
                owner.sessionHelper != null &&
                        owner.sessionHelper.isAdded()) {
            // Already added; nothing to show.
        } else {
            FragmentTransaction fragmentTransaction = owner.getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Adds the fragment under the tag AlertFinish with an open transition.
            // commitAllowingStateLoss lets the add commit even after state was saved, though it is
            // then left out of that saved state.
            fragmentTransaction.add(owner.sessionHelper, "AlertFinish");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }
}
