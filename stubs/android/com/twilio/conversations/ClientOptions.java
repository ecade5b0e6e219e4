/*
 * Stand-in for Twilio Conversations' com.twilio.conversations.ClientOptions (the video SDK is not
 * served): client options, base of the in-tree ClientOptionsInternal.
 */
package com.twilio.conversations;

public class ClientOptions {
    public ClientOptions() {
    }

    public ClientOptions(IceOptions iceOptions) {
    }
}
