package com.twilio.conversations;

/**
 * Defines the callback for `Participant` and `Conversation` statistics.
 */
public interface StatsListener {
  /**
   * Called when a media track provides a media stat.
   *
   * See {@link MediaTrackStatsRecord}
   * @param conversation the Conversation that the stats are being generated for
   * @param participant  the Participant that the stats are being generated for
   * @param statsRecord  a stats record for a media track
   */
  void onMediaTrackStatsRecord(Conversation conversation,
                               Participant participant,
                               MediaTrackStatsRecord statsRecord);
}
