/*
 * Stand-in for Twilio Conversations' com.twilio.conversations.VideoRenderer (the video SDK is not
 * served): takes the frames of a VideoTrack; its Observer hears of the first frame and of size
 * changes.
 */
package com.twilio.conversations;

public interface VideoRenderer {

    interface Observer {
        void onFirstFrame();

        void onFrameDimensionsChanged(int width, int height, int rotation);
    }

    void renderFrame(int width, int height);
}
