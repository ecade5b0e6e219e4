/*
 * Enables the owner's local video frame, the same view the local variant enables, once
 * ParticipantRendererObserver finds both feeds active.
 */
package com.galtevex.weyiandroid;

class EnableParticipantButtonRunnable implements Runnable {

    final ParticipantRendererObserver parent;

    EnableParticipantButtonRunnable(ParticipantRendererObserver participantRendererObserver) {
        this.parent = participantRendererObserver;
    }

    @Override
    public void run() {
        parent.owner.localVideoFrame.setEnabled(true);
    }
}
