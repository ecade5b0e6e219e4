// Stand-in for the app's backend and notification server, for runs and tests: one client request.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A client's request in the queue and, once a provider takes it, its session: the state that
 * NextAction answers from, the text blocks of a DPT request or of a text chat, and the rating.
 */
class Task {
    /** The request kinds a client can make; the queue lists each in its own list. */
    static final String[] KINDS = {"voice", "video", "DPT", "interview", "candidate"};

    enum State { OPEN, ACCEPTED, CONNECTING, LISTENING, FINISHED, CANCELLED, KILLED, WITHDRAWN, ESCALATED, DONE }

    /** One text block: what the client sent and what the provider wrote back. */
    static class Block {
        final int id;
        final int taskId;
        String clientText = "";
        String clientMode = "Typed";
        final List<Integer> clientImages = new ArrayList<Integer>();
        final List<Integer> clientAudios = new ArrayList<Integer>();
        String providerText = "";
        final List<Integer> providerImages = new ArrayList<Integer>();
        final List<Integer> providerAudios = new ArrayList<Integer>();
        boolean done;

        Block(int id, int taskId) {
            this.id = id;
            this.taskId = taskId;
        }

        boolean hasClientContent() {
            return clientText.length() > 0 || !clientImages.isEmpty() || !clientAudios.isEmpty();
        }

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("TextBlockId", id).put("Done", done)
                    .put("ClientText", clientText).put("ClientImages", new JSONArray(clientImages))
                    .put("ClientAudios", new JSONArray(clientAudios)).put("ProviderText", providerText)
                    .put("ProviderImages", new JSONArray(providerImages)).put("ProviderAudios", new JSONArray(providerAudios));
        }
    }

    final int id;
    final String kind;
    int personId;
    String personName;
    String fromLanguage;
    String toLanguage;
    String info;
    String priceInfo;
    String createTime;
    /** Offered only to this provider's email when set, else to every provider who speaks both languages. */
    String onlyFor;
    final Set<Integer> declinedBy = new HashSet<Integer>();
    State state = State.OPEN;
    /** The queue version (OpenTaskQueryId) at which the task last entered or left the queue. */
    int changedAt;
    int providerId;
    boolean video;
    /** Closed once the provider has finished its side (Session/Finish, or the last DPT block). */
    boolean closed;
    boolean otherPartyOffline;
    /** A NextAction answer given once, ahead of the state's own. */
    String pendingAction;
    String reason;
    int chatId;
    final List<Block> blocks = new ArrayList<Block>();
    /** The text chat's updates from the client in order: {TextBlockRecvdId, TextBlockId}. */
    final List<int[]> chatEvents = new ArrayList<int[]>();
    JSONArray rating;

    Task(int id, String kind) {
        this.id = id;
        this.kind = kind;
        this.video = kind.equals("video");
    }

    boolean isDpt() {
        return kind.equals("DPT");
    }

    boolean isInterview() {
        return kind.equals("interview") || kind.equals("candidate");
    }

    /** The name of the queue list the task goes in, and its id member there. */
    String listName() {
        if (isDpt()) return "DPTList";
        if (kind.equals("interview")) return "InterviewerList";
        if (kind.equals("candidate")) return "CandidateList";
        return "PersonList";
    }

    String idName() {
        if (isDpt()) return "DPTProviderId";
        if (isInterview()) return "InterviewProviderId";
        return "RequestProviderId";
    }

    /** The first block the provider has not finished, or null when all are done. */
    Block openBlock() {
        for (Block b : blocks)
            if (!b.done) return b;
        return null;
    }

    JSONObject toJson() throws JSONException {
        JSONArray list = new JSONArray();
        for (Block b : blocks)
            list.put(b.toJson());
        return new JSONObject().put("Id", id).put("Type", kind).put("State", state.name())
                .put("ProviderId", providerId).put("Video", video).put("Closed", closed)
                .put("PersonId", personId).put("PersonName", personName)
                .put("FromLanguage", fromLanguage).put("ToLanguage", toLanguage).put("Info", info)
                .put("OtherPartyOffline", otherPartyOffline).put("Reason", reason)
                .put("TextSessionId", chatId).put("Blocks", list).put("Rating", rating);
    }
}
