/*
 * Stand-in for Twilio Conversations' com.twilio.conversations.VideoTrack (the video SDK is not
 * served). A renderer added to an enabled track is handed frames; the stand-in has no pictures, so
 * it hands on one frame of the track's size.
 */
package com.twilio.conversations;

import java.util.ArrayList;
import java.util.List;

public class VideoTrack extends MediaTrack {
    static final int FRAME_WIDTH = 640;
    static final int FRAME_HEIGHT = 480;

    private final List<VideoRenderer> renderers = new ArrayList<VideoRenderer>();

    public List<VideoRenderer> getRenderers() {
        return new ArrayList<VideoRenderer>(renderers);
    }

    public void addRenderer(final VideoRenderer renderer) {
        renderers.add(renderer);
        if (enabled) {
            TwilioConversationsClient.post(new Runnable() {
                public void run() {
                    if (renderers.contains(renderer)) {
                        renderer.renderFrame(FRAME_WIDTH, FRAME_HEIGHT);
                    }
                }
            });
        }
    }

    public void removeRenderer(VideoRenderer renderer) {
        renderers.remove(renderer);
    }
}
