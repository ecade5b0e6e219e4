/*
 * Stand-in for Twilio Conversations' com.twilio.conversations.MediaTrackStatsRecord (the video SDK
 * is not served): only the type the in-tree StatsListener names; the stand-in produces no stats.
 */
package com.twilio.conversations;

public class MediaTrackStatsRecord {
}
