/*
 * Stand-in for Twilio Conversations' com.twilio.conversations.InviteStatus (the video SDK is not
 * served): the states of an IncomingInvite.
 */
package com.twilio.conversations;

public enum InviteStatus {
    PENDING, ACCEPTED, REJECTED
}
