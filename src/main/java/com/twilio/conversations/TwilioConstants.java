/*
 * Collects a fixed limit on conversations per session and the string keys that name client options
 * such as server URLs, domain, logging, credentials and SIP transport settings.
 */
package com.twilio.conversations;

final class TwilioConstants {
    /*
     * Maximum number of conversation allowed from a twilio session
     */
    public static final int MAX_CONVERSATIONS = 1;

    /**
     * Option keys are lowercase hyphenated strings such as "stun-url", so any lookup must match
     * them exactly.
     */
    public static final String ConversationsClientOptionStunURLKey = "stun-url";

    public static final String ConversationsClientOptionTurnURLKey = "turn-url";

    public static final String ConversationsClientOptionDomainKey = "domain";

    public static final String ConversationsClientOptionLogFilePathKey = "log-file";

    /**
     * Together with the log file path key, this names the logging verbosity option.
     */
    public static final String ConversationsClientOptionLogLevelKey = "log-level";

    public static final String ConversationsClientOptionRegistrarKey = "registrar";

    public static final String ConversationsClientOptionAccountSidKey = "account-sid";

    public static final String ConversationsClientOptionUserNameKey = "user-name";

    public static final String ConversationsClientOptionPasswordKey = "password";

    public static final String ConversationsClientOptionAliasNameKey = "alias-name";

    public static final String ConversationsClientOptionCapabilityTokenKey = "capability-token";

    /**
     * The transport type and port keys name separate options for the SIP connection.
     */
    public static final String ConversationsClientOptionSIPTransportTypeKey = "sip-transport-type";

    public static final String ConversationsClientOptionSIPTransportPortKey = "sip-transport-port";

    public static final String ConversationsClientOptionSIPClientVersionKey = "sip-client-version";
}
