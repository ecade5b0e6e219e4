// Stand-in for the app's backend and notification server, for runs and tests.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * The app's backend, kept in memory and seeded from /stubserver/seed.json: accounts at every
 * registration status, languages, regions, code lists, schedules, the request queue and the
 * sessions served from it. Start it, point the app's APIurl setting at getApiUrl() and its
 * NOTIFICATIONSERVERIP setting at getNotificationServerAddress() (the login answer also hands
 * that address out), all on 127.0.0.1.
 *
 * API (under /API/; a request other than the public ones needs the "Token" header from the
 * login or register answer, else 403 {"Id":2}; failures are a non-200 status with
 * {"Description"}):
 * public: POST Provider/Login/{lang}, Provider/Register/{lang}, Provider/PasswordResetRequest/{lang},
 * Provider/PasswordReset/{lang}, SystemLanguage/{id}; GET SystemLanguage, Region/{lang}, CodeList/{name},
 * UIElement/Provider/Android/{version}, UIElement/Files/{version}, WEYIServer/DeviceToken.
 * account: GET Provider; POST Provider/Logout, Provider/RegisterCancel, Provider/MobileNumber/Validate;
 * PUT Provider/MobileNumber/Confirm, Provider/Register/Done, Provider/Name, Provider/Password;
 * GET+POST Provider/ProfileImageBase64; GET Provider/ClientProfileImageBase64/{personId};
 * GET+POST Provider/Language; POST Provider/LanguageDelete; GET Provider/LanguageToSelect, Provider/Service;
 * GET+POST Provider/PromoCode; GET Provider/URL/{Payment|TransactionHistory|ReferNewProvider},
 * Provider/Link/{Terms|Privacy}/{lang}, Provider/FAQURL/android/{lang}; POST Provider/Feedback,
 * Provider/Referral/ReferNewProvider, Provider/Device; PUT Provider/AppVersion, Provider/DisplayURLId/{id};
 * GET+POST Provider/WorkingSchedule; GET Provider/WorkingSchedule/Today, Provider/DailyScheduleOption;
 * POST Provider/TodayScheduleChange/{code}; POST Provider/TwilioToken, Provider/TwilioVideoToken.
 * requests: GET Provider/TaskV2/{OpenTaskQueryId}; POST Provider/Recovery; POST Provider/DPT/Accept/{id},
 * GET+POST Provider/DPT/BlockData/{id}, GET Provider/DPT/DenyReason, Provider/DPT/EscalateReason,
 * POST Provider/DPT/Deny, Provider/DPT/Escalate; task host (the APIUrl the queue hands out, this same
 * /API/): POST Provider/Task/AcceptClient/{id}[/true], Provider/Task/AcceptCandidate/{id},
 * Provider/Task/Listening, Provider/Task/VideoListening, Provider/Task/NextAction,
 * Provider/Task/Session/Finish, Provider/Text/BlockData; GET Provider/Text/Image/{id}?Thumb=,
 * Provider/Text/Audio/{id}; GET+POST Provider/Task/EvalQuestion.
 * Registration status: register gives 2 (the signed-in account at 0 or 1 may register its own
 * email), a confirmed mobile number 3, a name 4, a first language 5, the services shown 6,
 * Register/Done 999.
 * A seeded account with an "InService" request (a request body) has taken that request already.
 *
 * Pages the app opens in web views: GET /pages/{name}[/{arg}]?lang={id}.
 *
 * Control requests, not part of the app's API: runs and tests play the client's side with them.
 * POST /Control/Request {Type: voice|video|DPT|interview|candidate, PersonId?, PersonName?, FromLanguage?,
 * ToLanguage?, Info?, PriceInfo?, Email? (offer to that provider only), Content?/ImageData?/AudioData?
 * or Blocks: [...] (DPT)} puts a client's request in the queue and answers {Id};
 * POST /Control/Withdraw/{id} withdraws it; POST /Control/NextAction/{id} {NextAction?, OtherPartyOffline?}
 * sets what the task's next NextAction answers ("Cancelled", "RequestFinished", "Killed" stay);
 * POST /Control/Text/{id} {Content, Mode?, ImageData?, AudioData?, NewBlock?} is the client writing in
 * the task's text chat; GET /Control/Code?to={email or mobile} reads the code last sent there;
 * POST /Control/Push {Email?, Id, Msg, AdditionalInfo} or {Text} pushes to notification clients;
 * GET /Control/Requests (the app's API requests: Method, Path, Body, Status, Email),
 * /Control/Task/{id}, /Control/Account?email=, /Control/Notifications. The public methods below do the
 * same in-process; refuseTokens, setOutage, setMinimumVersion and setNotificationServerUp exist
 * only there.
 */
public class BackendServer {

    /** A failed request: its status and the Description the app shows. */
    static class Fail extends Exception {
        final int status;

        Fail(int status, String description) {
            super(description);
            this.status = status;
        }
    }

    /** One HTTP request, split up for routing. */
    static class Req {
        final String method;
        final String path;
        final String body;
        final String token;
        final String rawQuery;
        final Map<String, String> query = new HashMap<String, String>();
        String[] segs = new String[0];
        final List<String> args = new ArrayList<String>();
        JSONObject account;

        Req(String method, String path, String rawQuery, String body, String token) throws IOException {
            this.method = method;
            this.path = path;
            this.body = body;
            this.token = token;
            this.rawQuery = rawQuery;
            if (rawQuery != null)
                for (String pair : rawQuery.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
        }

        /** Matches method and path, '*' taking one segment into args; segments match ignoring case. */
        boolean is(String m, String pattern) {
            String[] p = pattern.split("/");
            if (!method.equals(m) || p.length != segs.length) return false;
            args.clear();
            for (int i = 0; i < p.length; i++) {
                if (p[i].equals("*")) args.add(segs[i]);
                else if (!p[i].equalsIgnoreCase(segs[i])) return false;
            }
            return true;
        }

        int arg(int i) throws Fail {
            try {
                return Integer.parseInt(args.get(i));
            } catch (NumberFormatException e) {
                throw new Fail(400, "Not a number: " + args.get(i));
            }
        }

        JSONObject json() throws Fail {
            try {
                return body.trim().length() == 0 ? new JSONObject() : new JSONObject(body);
            } catch (JSONException e) {
                throw new Fail(400, "The request body is no JSON object.");
            }
        }

        JSONArray jsonArray() throws Fail {
            try {
                return new JSONArray(body);
            } catch (JSONException e) {
                throw new Fail(400, "The request body is no JSON array.");
            }
        }
    }

    /** An answer: status, body and its content type. */
    static class Res {
        final int status;
        final String body;
        final String type;

        Res(int status, String body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    private static final String JSON = "application/json; charset=utf-8";
    private static final String[] ENDED = {"Cancelled", "RequestFinished", "Killed"};

    private final JSONObject seed;
    private final SecureRandom random = new SecureRandom();
    private final byte[] signingKey = new byte[32];
    private HttpServer http;
    private ExecutorService executor;
    private NotificationServer notifications;

    private final List<JSONObject> accounts = new ArrayList<JSONObject>();
    private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
    private final Set<String> versionChecked = new HashSet<String>();
    private boolean tokensRefused;
    private final Map<Integer, Task> tasks = new LinkedHashMap<Integer, Task>();
    private final Map<Integer, Task.Block> blocks = new HashMap<Integer, Task.Block>();
    private final Map<Integer, JSONObject> media = new HashMap<Integer, JSONObject>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<Integer, JSONObject> resetRequests = new HashMap<Integer, JSONObject>();
    private final Set<String> deviceTokens = new HashSet<String>();
    private final JSONArray requestLog = new JSONArray();
    private int nextId = 1000;
    private int queryVersion = 1;
    private boolean outage;

    public BackendServer() {
        try {
            InputStream in = BackendServer.class.getResourceAsStream("/stubserver/seed.json");
            if (in == null) throw new IllegalStateException("/stubserver/seed.json is not on the class path");
            seed = new JSONObject(new String(readAll(in), "UTF-8"));
            random.nextBytes(signingKey);
            JSONArray list = seed.getJSONArray("Accounts");
            for (int i = 0; i < list.length(); i++) {
                JSONObject a = new JSONObject(list.getJSONObject(i).toString());
                JSONArray languages = a.optJSONArray("Languages");
                a.put("Languages", new JSONArray());
                a.put("Services", new JSONArray());
                for (int j = 0; languages != null && j < languages.length(); j++)
                    addLanguage(a, languages.getJSONObject(j), a.optString("ServiceStatus", "Pending review"));
                accounts.add(a);
            }
            // A seeded provider in service has taken its request already (its "InService" request body).
            for (JSONObject a : accounts) {
                JSONObject serving = a.optJSONObject("InService");
                if (serving == null) continue;
                Task t = tasks.get(addRequest(new JSONObject(serving.toString()).put("Email", a.getString("Email"))));
                t.state = Task.State.ACCEPTED;
                t.providerId = a.getInt("Id");
                serving.put("Id", t.id);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("seed.json: " + e.getMessage(), e);
        }
    }

    /*** LIFE CYCLE */

    /** Starts both servers on 127.0.0.1; port 0 takes a free port for the API. */
    public synchronized void start(int port) throws IOException {
        notifications = new NotificationServer(this);
        notifications.start(0);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stubserver-http");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
        http.start();
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        if (executor != null) executor.shutdownNow();
        if (notifications != null) notifications.stop();
        http = null;
    }

    /** The server's root, e.g. "http://127.0.0.1:8080/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** What the app's APIurl setting points at (SettingsManager.setApiUrl). */
    public String getApiUrl() {
        return getBaseUrl() + "API/";
    }

    /** What the app's NOTIFICATIONSERVERIP setting points at, "127.0.0.1:port". */
    public String getNotificationServerAddress() {
        return "127.0.0.1:" + notifications.getPort();
    }

    /*** CONTROL, IN-PROCESS */

    /** Takes the notification server down (every link drops) or brings it back on its port. */
    public void setNotificationServerUp(boolean up) throws IOException {
        int port = notifications.getPort();
        if (up) notifications.start(port);
        else notifications.stop();
    }

    /** Puts a client's request in the queue (the body of POST /Control/Request) and returns its id. */
    public synchronized int addRequest(JSONObject request) throws JSONException {
        String kind = null;
        for (String k : Task.KINDS)
            if (k.equalsIgnoreCase(request.optString("Type", "voice"))) kind = k;
        if (kind == null) throw new IllegalArgumentException("Unknown request type " + request.optString("Type"));
        Task t = new Task(++nextId, kind);
        JSONObject client = client(request.optInt("PersonId", 0));
        if (client == null) client = seed.getJSONArray("Clients").getJSONObject(0);
        t.personId = client.getInt("PersonId");
        t.personName = request.optString("PersonName", client.getString("PersonName"));
        t.onlyFor = request.optString("Email", null);
        JSONObject target = t.onlyFor != null ? accountByEmail(t.onlyFor) : null;
        JSONArray known = target != null ? target.getJSONArray("Languages") : null;
        t.fromLanguage = request.optString("FromLanguage", known != null && known.length() > 1 ? known.getJSONObject(0).getString("LanguageName") : "English");
        t.toLanguage = request.optString("ToLanguage", known != null && known.length() > 1 ? known.getJSONObject(1).getString("LanguageName") : "Mandarin");
        t.info = request.optString("Info", "");
        t.priceInfo = request.optString("PriceInfo", "$1.00/min");
        t.createTime = LocalDateTime.now().withNano(0).toString();
        if (t.isDpt()) {
            JSONArray parts = request.optJSONArray("Blocks");
            if (parts == null) parts = new JSONArray().put(request);
            for (int i = 0; i < parts.length(); i++)
                clientWrites(t, newBlock(t), parts.getJSONObject(i));
        }
        tasks.put(t.id, t);
        changed(t);
        for (JSONObject a : accounts)
            if (visibleTo(t, a))
                pushTo(a, 1, localize(seed.getJSONObject("TaskTypes").get(t.kind), lang(a)),
                        t.fromLanguage + " - " + t.toLanguage + (t.info.length() > 0 ? ": " + t.info : ""));
        return t.id;
    }

    /** The client withdraws the request: it leaves the queue, or a session in progress is cancelled. */
    public synchronized void withdrawRequest(int taskId) {
        Task t = tasks.get(taskId);
        if (t == null) throw new IllegalArgumentException("No request " + taskId);
        if (t.state == Task.State.OPEN) {
            t.state = Task.State.WITHDRAWN;
            changed(t);
        } else if (!t.closed) {
            t.state = Task.State.CANCELLED;
        }
    }

    /**
     * What the task's next NextAction answers: "Cancelled", "RequestFinished" (the client
     * finished) and "Killed" end the session and stay; any other action ("Call", "Listen",
     * "OpenTask", ...) is answered once.
     */
    public synchronized void setNextAction(int taskId, String action) {
        Task t = task(taskId);
        if (Arrays.asList(ENDED).contains(action))
            t.state = action.equals("Cancelled") ? Task.State.CANCELLED
                    : action.equals("Killed") ? Task.State.KILLED : Task.State.FINISHED;
        else
            t.pendingAction = action;
    }

    /** While set, the Twilio account behind the call tokens is out of service: token requests answer 503. */
    public synchronized void refuseTokens(boolean refused) {
        tokensRefused = refused;
    }

    public synchronized void setOtherPartyOffline(int taskId, boolean offline) {
        task(taskId).otherPartyOffline = offline;
    }

    /** While out of service every API request is answered 503 (maintenance, an overloaded host). */
    public synchronized void setOutage(boolean down) {
        outage = down;
    }

    /** The oldest app version PUT Provider/AppVersion still accepts; older ones must update. */
    public synchronized void setMinimumVersion(String version) throws JSONException {
        seed.getJSONObject("App").put("MinimumVersion", version);
    }

    /**
     * The client writes in the task's text chat (opening it on the first message): Content
     * replaces the client's text of the current block, ImageData / AudioData (base64) add an
     * item; NewBlock, or a block the provider has finished, starts the next block. Returns
     * {TextSessionId, TextBlockId}.
     */
    public synchronized JSONObject clientText(int taskId, JSONObject message) throws JSONException {
        Task t = task(taskId);
        if (t.chatId == 0) t.chatId = ++nextId;
        Task.Block b = t.blocks.isEmpty() ? null : t.blocks.get(t.blocks.size() - 1);
        if (b == null || b.done || message.optBoolean("NewBlock", false)) b = newBlock(t);
        clientWrites(t, b, message);
        t.chatEvents.add(new int[]{t.chatEvents.size() + 1, b.id});
        return new JSONObject().put("TextSessionId", t.chatId).put("TextBlockId", b.id);
    }

    /** The code last texted or mailed to this mobile number or email (validation, password reset). */
    public synchronized String codeSentTo(String address) {
        return codes.get(address.toLowerCase(Locale.ROOT));
    }

    /** Pushes {Id, Msg, AdditionalInfo} to the provider's connected devices; returns how many got it. */
    public synchronized int push(String email, int id, String msg, String additionalInfo) throws JSONException {
        JSONObject a = accountByEmail(email);
        if (a == null) throw new IllegalArgumentException("No account " + email);
        return pushTo(a, id, msg, additionalInfo);
    }

    /** Sends one raw line ("Ping", "Refresh", "DelayRefresh", ...) to every connected device. */
    public int pushText(String line) {
        return notifications.send(null, line);
    }

    /** The app's API requests so far, each {Method, Path, Body, Status, Email}. */
    public synchronized JSONArray getRequestLog() throws JSONException {
        return new JSONArray(requestLog.toString());
    }

    /** A copy of the task's state (queue, session, text blocks, rating). */
    public synchronized JSONObject getTask(int taskId) throws JSONException {
        return task(taskId).toJson();
    }

    /** A copy of the account as the server holds it. */
    public synchronized JSONObject getAccount(String email) throws JSONException {
        JSONObject a = accountByEmail(email);
        return a == null ? null : new JSONObject(a.toString());
    }

    /** What the notification clients wrote ("deviceId: text") and which are connected. */
    public JSONObject getNotifications() throws JSONException {
        return new JSONObject().put("Connected", new JSONArray(notifications.connected()))
                .put("Received", new JSONArray(notifications.received()));
    }

    /*** HTTP */

    private void serve(HttpExchange exchange) throws IOException {
        Res res;
        try {
            String path = exchange.getRequestURI().getPath();
            Req r = new Req(exchange.getRequestMethod(), path.startsWith("/") ? path.substring(1) : path,
                    exchange.getRequestURI().getRawQuery(), new String(readAll(exchange.getRequestBody()), "UTF-8"),
                    exchange.getRequestHeaders().getFirst("Token"));
            List<String> segs = new ArrayList<String>();
            for (String s : r.path.split("/"))
                if (s.length() > 0) segs.add(s);
            if (segs.isEmpty()) {
                res = error(404, "Not found");
            } else {
                String root = segs.remove(0);
                r.segs = segs.toArray(new String[0]);
                synchronized (this) {
                    res = route(root, r);
                    if (root.equalsIgnoreCase("API")) log(r, res);
                }
            }
        } catch (Exception e) {
            res = new Res(500, "{\"Description\":" + JSONObject.quote("Server error: " + e) + "}", JSON);
        }
        byte[] data = res.body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", res.type);
        exchange.sendResponseHeaders(res.status, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private Res route(String root, Req r) throws JSONException {
        try {
            if (root.equalsIgnoreCase("API") && outage) return error(503, "The service is not available at the moment.");
            if (root.equalsIgnoreCase("API")) return api(r);
            if (root.equalsIgnoreCase("Control")) return control(r);
            if (root.equalsIgnoreCase("pages") && r.segs.length > 0) return page(r);
            return error(404, "Not found");
        } catch (Fail f) {
            return error(f.status, f.getMessage());
        } catch (IllegalArgumentException e) {
            return error(404, e.getMessage());
        }
    }

    private void log(Req r, Res res) throws JSONException {
        JSONObject a = r.account != null ? r.account : sessions.get(r.token);
        requestLog.put(new JSONObject().put("Method", r.method).put("Path", r.path.substring(4) + (r.rawQuery != null ? "?" + r.rawQuery : ""))
                .put("Body", r.body).put("Status", res.status).put("Email", a != null ? a.getString("Email") : null));
    }

    private Res control(Req r) throws Fail, JSONException {
        if (r.is("POST", "Request")) return ok(new JSONObject().put("Id", addRequest(r.json())));
        if (r.is("POST", "Withdraw/*")) {
            withdrawRequest(r.arg(0));
            return ok(new JSONObject());
        }
        if (r.is("POST", "NextAction/*")) {
            JSONObject body = r.json();
            if (body.has("NextAction")) setNextAction(r.arg(0), body.getString("NextAction"));
            if (body.has("OtherPartyOffline")) setOtherPartyOffline(r.arg(0), body.getBoolean("OtherPartyOffline"));
            return ok(getTask(r.arg(0)));
        }
        if (r.is("POST", "Text/*")) return ok(clientText(r.arg(0), r.json()));
        if (r.is("GET", "Code")) {
            String code = codeSentTo(String.valueOf(r.query.get("to")));
            if (code == null) throw new Fail(404, "No code was sent to " + r.query.get("to"));
            return ok(new JSONObject().put("Code", code));
        }
        if (r.is("POST", "Push")) {
            JSONObject body = r.json();
            int sent = body.has("Text") ? pushText(body.getString("Text"))
                    : body.has("Email") ? push(body.getString("Email"), body.getInt("Id"), body.getString("Msg"), body.getString("AdditionalInfo"))
                    : notifications.send(null, message(body.getInt("Id"), body.getString("Msg"), body.getString("AdditionalInfo")));
            return ok(new JSONObject().put("Sent", sent));
        }
        if (r.is("GET", "Requests")) return new Res(200, requestLog.toString(), JSON);
        if (r.is("GET", "Task/*")) return ok(getTask(r.arg(0)));
        if (r.is("GET", "Account")) {
            JSONObject a = getAccount(String.valueOf(r.query.get("email")));
            if (a == null) throw new Fail(404, "No account " + r.query.get("email"));
            return ok(a);
        }
        if (r.is("GET", "Notifications")) return ok(getNotifications());
        throw new Fail(404, "No control request " + r.method + " " + r.path);
    }

    /*** API */

    private Res api(Req r) throws Fail, JSONException {
        r.account = r.token != null ? sessions.get(r.token) : null;
        if (r.is("POST", "Provider/Login/*")) return login(r);
        if (r.is("POST", "Provider/Register/*")) return register(r);
        if (r.is("POST", "Provider/PasswordResetRequest/*")) return passwordResetRequest(r);
        if (r.is("POST", "Provider/PasswordReset/*")) return passwordReset(r);
        if (r.is("GET", "SystemLanguage")) return ok(seed.getJSONArray("SystemLanguages"));
        if (r.is("POST", "SystemLanguage/*")) {
            if (systemLanguage(r.arg(0)) == null) throw new Fail(404, "No system language " + r.arg(0));
            if (r.account != null) r.account.put("SystemLanguageId", r.arg(0));
            return ok(new JSONObject());
        }
        if (r.is("GET", "Region/*")) return ok(regions(r.arg(0)));
        if (r.is("GET", "CodeList/*")) return ok(codeList(r.args.get(0), lang(r.account)));
        if (r.is("GET", "UIElement/Provider/Android/*"))
            return ok(new JSONObject().put("Version", seed.getInt("UIElementVersion"))
                    .put("URL", getApiUrl() + "UIElement/Files/" + seed.getInt("UIElementVersion")));
        if (r.is("GET", "UIElement/Files/*")) return ok(seed.getJSONObject("Strings"));
        if (r.is("GET", "WEYIServer/DeviceToken")) {
            String id = randomId(16);
            deviceTokens.add(id);
            return ok(new JSONObject().put("DeviceToken", id));
        }
        if (r.account == null) return new Res(403, "{\"Id\":2}", JSON);
        JSONObject a = r.account;
        if (r.is("GET", "Provider")) return ok(provider(a));
        if (r.is("POST", "Provider/Logout")) {
            sessions.remove(r.token);
            return ok(new JSONObject());
        }
        if (r.is("POST", "Provider/RegisterCancel")) {
            sessions.values().removeAll(Collections.singleton(a));
            if (a.getInt("RegistrationStatusCodeId") != 999) accounts.remove(a);
            return ok(new JSONObject());
        }
        if (r.is("POST", "Provider/MobileNumber/Validate")) {
            sendCode(a.getString("MobilePhone"), a.getString("MobilePhone"), 4);
            return ok(new JSONObject().put("ValidationCode", "Sent"));
        }
        if (r.is("PUT", "Provider/MobileNumber/Confirm")) {
            String code = codes.get(a.getString("MobilePhone").toLowerCase(Locale.ROOT));
            if (code == null || !code.equals(r.json().optString("ValidationCode").trim()))
                throw new Fail(400, "The verification code is not correct.");
            advance(a, 2, 3);
            return ok(new JSONObject());
        }
        if (r.is("PUT", "Provider/Register/Done")) {
            if (a.getInt("RegistrationStatusCodeId") < 3) throw new Fail(409, "The mobile number is not confirmed yet.");
            a.put("RegistrationStatusCodeId", 999).put("Status", "Active");
            return ok(new JSONObject());
        }
        if (r.is("PUT", "Provider/Name")) {
            String name = r.json().optString("Name").trim();
            if (name.length() == 0) throw new Fail(400, "Please enter your name.");
            a.put("Name", name);
            advance(a, 3, 4);
            return ok(new JSONObject());
        }
        if (r.is("PUT", "Provider/Password")) {
            String password = r.json().optString("Content");
            if (password.length() < 6) throw new Fail(400, "The password must have at least 6 characters.");
            a.put("Password", password);
            return ok(new JSONObject());
        }
        if (r.is("GET", "Provider/ProfileImageBase64")) {
            if (!a.has("ProfileImage")) throw new Fail(404, "No profile image.");
            return ok(new JSONObject().put("ImageData", "Y".equalsIgnoreCase(r.query.get("Thumb")) ? thumbnail(a.getString("ProfileImage")) : a.getString("ProfileImage")));
        }
        if (r.is("POST", "Provider/ProfileImageBase64")) {
            a.put("ProfileImage", base64(r.json(), "ImageData"));
            return ok(new JSONObject());
        }
        if (r.is("GET", "Provider/ClientProfileImageBase64/*")) {
            JSONObject client = client(r.arg(0));
            if (client == null) throw new Fail(404, "No client " + r.arg(0));
            return ok(new JSONObject().put("ImageData", avatar(client.getString("Color"), "Y".equalsIgnoreCase(r.query.get("Thumb")) ? 64 : 256)));
        }
        if (r.is("GET", "Provider/Language")) return ok(providerLanguages(a));
        if (r.is("POST", "Provider/Language")) return addProviderLanguage(r);
        if (r.is("POST", "Provider/LanguageDelete")) return deleteLanguage(r);
        if (r.is("GET", "Provider/LanguageToSelect")) return ok(languagesToSelect(a));
        if (r.is("GET", "Provider/Service")) {
            advance(a, 5, 6);
            return ok(services(a));
        }
        if (r.is("GET", "Provider/PromoCode")) {
            JSONObject promo = a.optJSONObject("Promo");
            return ok(promo != null ? promo : new JSONObject().put("Required", false).put("PromoCode", ""));
        }
        if (r.is("POST", "Provider/PromoCode")) return promoCode(r);
        if (r.is("GET", "Provider/URL/Payment")) return ok(new JSONObject().put("URL", page("Payment/" + a.getInt("Id"), lang(a))));
        if (r.is("GET", "Provider/URL/TransactionHistory")) return ok(new JSONObject().put("URL", page("TransactionHistory/" + a.getInt("Id"), lang(a))));
        if (r.is("GET", "Provider/URL/ReferNewProvider")) return ok(new JSONObject().put("URL", page("Refer/" + referralCode(a), lang(a))));
        if (r.is("GET", "Provider/Link/*/*") && r.args.get(0).matches("(?i)Terms|Privacy"))
            return ok(new JSONObject().put("Content", page(capitalized(r.args.get(0)), r.arg(1))));
        if (r.is("GET", "Provider/FAQURL/android/*")) return ok(new JSONObject().put("Content", page("FAQ", r.arg(0))));
        if (r.is("POST", "Provider/Feedback")) {
            String text = r.json().optString("Content").trim();
            if (text.length() == 0) throw new Fail(400, "Please write your feedback.");
            list(a, "Feedback").put(new JSONObject().put("Content", text).put("Time", LocalDateTime.now().withNano(0).toString()));
            return ok(new JSONObject());
        }
        if (r.is("POST", "Provider/Referral/ReferNewProvider")) {
            JSONObject body = r.json();
            if (body.optString("Email").trim().length() == 0 && body.optString("MobilePhone").trim().length() == 0)
                throw new Fail(400, "Please enter an email address or a mobile number.");
            if (body.has("Email") && !body.optString("Email").trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                throw new Fail(400, "Please enter a valid email address.");
            for (JSONObject known : accounts)
                if (known.getString("Email").equalsIgnoreCase(body.optString("Email").trim())
                        || known.getString("MobilePhone").equals(body.optString("MobilePhone").replaceAll("[^0-9]", "")))
                    throw new Fail(400, "This interpreter is already registered.");
            list(a, "Referrals").put(body);
            return ok(new JSONObject());
        }
        if (r.is("POST", "Provider/Device")) {
            JSONObject device = r.json().optJSONObject("WEYIDevice");
            String id = device != null ? device.optString("WEYIDeviceToken") : "";
            if (id.length() == 0) throw new Fail(400, "No device token.");
            JSONArray ids = list(a, "DeviceTokens");
            for (int i = 0; i < ids.length(); i++)
                if (ids.getString(i).equals(id)) return ok(new JSONObject());
            ids.put(id);
            return ok(new JSONObject());
        }
        if (r.is("PUT", "Provider/AppVersion")) return appVersion(r.json().optString("AppVersion", "0"));
        if (r.is("PUT", "Provider/DisplayURLId/*")) {
            a.put("DisplayURLId", r.arg(0));
            return ok(new JSONObject());
        }
        if (r.is("GET", "Provider/WorkingSchedule")) return ok(new JSONObject().put("ScheduleList", schedule(a, 14, false)));
        if (r.is("GET", "Provider/WorkingSchedule/Today")) return ok(new JSONObject().put("ScheduleList", schedule(a, 1, true)));
        if (r.is("POST", "Provider/WorkingSchedule")) return postSchedule(r);
        if (r.is("GET", "Provider/DailyScheduleOption")) return ok(codeList("DailyScheduleOption", lang(a)));
        if (r.is("POST", "Provider/TodayScheduleChange/*")) {
            if (code("DailyScheduleOption", r.arg(0)) == null) throw new Fail(400, "Unknown schedule option " + r.arg(0));
            list(a, "ScheduleChanges").put(new JSONObject().put("Date", LocalDate.now().toString()).put("Option", r.arg(0)));
            return ok(new JSONObject());
        }
        if (tokensRefused && (r.is("POST", "Provider/TwilioToken") || r.is("POST", "Provider/TwilioVideoToken")))
            throw new Fail(503, "The call service is not available.");
        if (r.is("POST", "Provider/TwilioToken")) return ok(new JSONObject().put("Token", capabilityToken(a, r.json().optInt("iValue", 3600))));
        if (r.is("POST", "Provider/TwilioVideoToken")) return ok(new JSONObject().put("Token", videoToken(a, r.json().optInt("iValue", 3600))));
        return sessionApi(r, a);
    }

    /** The request queue and the sessions served from it. */
    private Res sessionApi(Req r, JSONObject a) throws Fail, JSONException {
        if (r.is("GET", "Provider/TaskV2/*")) return queue(r, a);
        if (r.is("POST", "Provider/Task/AcceptClient/*")) return accept(a, r.arg(0), false, "voice", "video");
        if (r.is("POST", "Provider/Task/AcceptClient/*/*")) return accept(a, r.arg(0), "true".equalsIgnoreCase(r.args.get(1)), "voice", "video");
        if (r.is("POST", "Provider/Task/AcceptCandidate/*")) return accept(a, r.arg(0), false, "interview", "candidate");
        if (r.is("POST", "Provider/DPT/Accept/*")) return accept(a, r.arg(0), false, "DPT");
        if (r.is("POST", "Provider/Recovery")) {
            Task t = current(a);
            if (t == null || !t.isDpt()) return ok(new JSONObject());
            return ok(new JSONObject().put("DPTProviderId", t.id).put("DPTFromLanguage", t.fromLanguage)
                    .put("DPTToLanguage", t.toLanguage).put("PersonId", t.personId).put("APIUrl", getApiUrl()));
        }
        if (r.is("POST", "Provider/Task/NextAction")) return nextAction(running(a));
        if (r.is("POST", "Provider/Task/Listening") || r.is("POST", "Provider/Task/VideoListening")) {
            Task t = running(a);
            if (r.path.toLowerCase(Locale.ROOT).contains("video")) t.video = true;
            if (t.state == Task.State.ACCEPTED || t.state == Task.State.CONNECTING) t.state = Task.State.LISTENING;
            return ok(new JSONObject());
        }
        if (r.is("POST", "Provider/Task/Session/Finish")) {
            Task t = running(a);
            close(a, t, t.state == Task.State.ACCEPTED || t.state == Task.State.CONNECTING || t.state == Task.State.LISTENING ? Task.State.FINISHED : t.state);
            return ok(new JSONObject());
        }
        if (r.is("POST", "Provider/Text/BlockData")) return textBlock(r, a);
        if (r.is("GET", "Provider/Text/Image/*")) {
            JSONObject image = mediaItem(r.arg(0), "ImageData");
            if ("Y".equalsIgnoreCase(r.query.get("Thumb")))
                image = new JSONObject(image.toString()).put("ImageData", thumbnail(image.getString("ImageData")));
            return ok(new JSONObject().put("TextImageId", r.arg(0)).put("ImageObject", image));
        }
        if (r.is("GET", "Provider/Text/Audio/*"))
            return ok(new JSONObject().put("TextAudioId", r.arg(0)).put("AudioObject", mediaItem(r.arg(0), "AudioData")));
        if (r.is("GET", "Provider/DPT/BlockData/*")) return dptBlock(a, r.arg(0));
        if (r.is("POST", "Provider/DPT/BlockData/*")) return dptWrite(r, a);
        if (r.is("GET", "Provider/DPT/DenyReason")) return ok(codeList("DPTDenyReason", lang(a)));
        if (r.is("GET", "Provider/DPT/EscalateReason")) return ok(codeList("DPTEscalateReason", lang(a)));
        if (r.is("POST", "Provider/DPT/Deny") || r.is("POST", "Provider/DPT/Escalate")) return dptAction(r, a);
        if (r.is("GET", "Provider/Task/EvalQuestion")) {
            // Questions only while the provider's last finished session is not rated yet.
            JSONArray questions = new JSONArray();
            JSONArray list = seed.getJSONArray("EvalQuestions");
            Task last = tasks.get(a.optInt("LastTaskId", 0));
            for (int i = 0; last != null && last.rating == null && i < list.length(); i++)
                questions.put(new JSONObject().put("EvalQuestionId", list.getJSONObject(i).getInt("EvalQuestionId"))
                        .put("Question", localize(list.getJSONObject(i).get("Question"), lang(a))).put("Score", 0));
            return ok(questions);
        }
        if (r.is("POST", "Provider/Task/EvalQuestion")) {
            JSONArray answers = r.jsonArray();
            for (int i = 0; i < answers.length(); i++) {
                int score = answers.getJSONObject(i).optInt("Score", -1);
                if (score < 0 || score > 5) throw new Fail(400, "A score is from 0 to 5.");
            }
            Task t = tasks.get(a.optInt("LastTaskId", 0));
            if (t == null) throw new Fail(409, "There is no session to rate.");
            t.rating = answers;
            return ok(new JSONObject().put("Content", page("Rating/" + t.id, lang(a))));
        }
        throw new Fail(404, "No such request: " + r.method + " " + r.path.substring(4));
    }

    /*** ACCOUNTS */

    private Res login(Req r) throws Fail, JSONException {
        JSONObject body = r.json();
        JSONObject a = accountByEmail(body.optString("Email").trim());
        if (a == null || !a.getString("Password").equals(body.optString("Password")))
            // 400, not 401: the JVM's HttpURLConnection drops the body of a 401 to a streamed POST.
            throw new Fail(400, "The email or password is not correct.");
        if (systemLanguage(r.arg(0)) != null) a.put("SystemLanguageId", r.arg(0));
        return ok(signIn(a));
    }

    private Res register(Req r) throws Fail, JSONException {
        JSONObject body = r.json();
        String email = body.optString("Email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "Please enter a valid email address.");
        JSONObject a = accountByEmail(email);
        // The signed-in account itself, while it has not got past the form (status 0 or 1), fills it in.
        if (a != null && (a != r.account || a.getInt("RegistrationStatusCodeId") > 1))
            throw new Fail(409, "This email address is already registered.");
        if (body.optString("Password").length() < 6) throw new Fail(400, "The password must have at least 6 characters.");
        String mobile = body.optString("MobilePhone").replaceAll("[^0-9]", "");
        if (mobile.length() < 6) throw new Fail(400, "Please enter a valid mobile number.");
        if (region(body.optInt("RegionId", 0)) == null) throw new Fail(400, "Please select your region.");
        if (a == null) {
            a = new JSONObject().put("Id", ++nextId).put("Email", email).put("Name", "")
                    .put("Languages", new JSONArray()).put("Services", new JSONArray());
            accounts.add(a);
        }
        a.put("Password", body.getString("Password")).put("MobilePhone", mobile).put("RegionId", body.getInt("RegionId"))
                .put("RegistrationStatusCodeId", 2);
        if (systemLanguage(r.arg(0)) != null) a.put("SystemLanguageId", r.arg(0));
        return ok(signIn(a));
    }

    private JSONObject signIn(JSONObject a) throws JSONException {
        String token = randomId(24);
        sessions.put(token, a);
        return new JSONObject().put("Token", token).put("NotificationServerIP", getNotificationServerAddress());
    }

    private Res passwordResetRequest(Req r) throws Fail, JSONException {
        JSONObject body = r.json();
        JSONObject a = accountByEmail(body.optString("Email").trim());
        if (a == null) throw new Fail(404, "No account has this email address.");
        int id = ++nextId;
        String to = body.optInt("NotificationOptionCodeId", 1) == 2 ? a.getString("MobilePhone") : a.getString("Email");
        resetRequests.put(id, new JSONObject().put("Email", a.getString("Email")).put("Code", sendCode(to, a.getString("Email"), 6)));
        return ok(new JSONObject().put("PwdResetRequestId", id));
    }

    private Res passwordReset(Req r) throws Fail, JSONException {
        JSONObject body = r.json();
        JSONObject request = resetRequests.get(body.optInt("PwdResetRequestId", 0));
        if (request == null || !request.getString("Code").equals(body.optString("VerificationCode").trim()))
            throw new Fail(400, "The verification code is not correct.");
        if (body.optString("Pwd").length() < 6) throw new Fail(400, "The password must have at least 6 characters.");
        accountByEmail(request.getString("Email")).put("Password", body.getString("Pwd"));
        resetRequests.remove(body.getInt("PwdResetRequestId"));
        return ok(new JSONObject());
    }

    private JSONObject provider(JSONObject a) throws JSONException {
        JSONObject region = region(a.optInt("RegionId", 0));
        return new JSONObject().put("Id", a.getInt("Id")).put("Name", a.optString("Name"))
                .put("Email", a.getString("Email")).put("RegionId", a.optInt("RegionId"))
                .put("RegionShortCode", region != null ? region.getString("Abbreviation") : null)
                .put("MobilePhone", a.getString("MobilePhone"))
                .put("Status", a.optString("Status", "Registering"))
                .put("RegistrationStatusCodeId", a.getInt("RegistrationStatusCodeId"));
    }

    /** Moves the registration status on when the account stands at from. */
    private static void advance(JSONObject a, int from, int to) throws JSONException {
        if (a.getInt("RegistrationStatusCodeId") == from) a.put("RegistrationStatusCodeId", to);
    }

    private String sendCode(String to, String email, int digits) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++)
            code.append(random.nextInt(10));
        codes.put(to.toLowerCase(Locale.ROOT), code.toString());
        codes.put(email.toLowerCase(Locale.ROOT), code.toString());
        return code.toString();
    }

    private JSONObject accountByEmail(String email) throws JSONException {
        for (JSONObject a : accounts)
            if (a.getString("Email").equalsIgnoreCase(email)) return a;
        return null;
    }

    private static int lang(JSONObject account) {
        return account != null ? account.optInt("SystemLanguageId", 1) : 1;
    }

    private static JSONArray list(JSONObject a, String name) throws JSONException {
        if (!a.has(name)) a.put(name, new JSONArray());
        return a.getJSONArray(name);
    }

    private String referralCode(JSONObject a) throws JSONException {
        if (!a.has("ReferralCode")) a.put("ReferralCode", randomId(6).toUpperCase(Locale.ROOT));
        return a.getString("ReferralCode");
    }

    private Res promoCode(Req r) throws Fail, JSONException {
        String code = r.json().optString("Content").trim();
        JSONObject codes = seed.getJSONObject("PromoCodes");
        for (Iterator<String> it = codes.keys(); it.hasNext(); ) {
            String known = it.next();
            if (known.equalsIgnoreCase(code)) {
                r.account.put("PromoCodeUsed", known);
                return ok(new JSONObject().put("Content", localize(codes.get(known), lang(r.account))));
            }
        }
        throw new Fail(400, "This promo code is not valid.");
    }

    private Res appVersion(String version) throws JSONException {
        JSONObject app = seed.getJSONObject("App");
        if (compareVersions(version, app.getString("MinimumVersion")) >= 0) return new Res(200, "OK", "text/plain; charset=utf-8");
        return ok(new JSONObject().put("ForceUpdate", true).put("AppVersion", app.getString("LatestVersion"))
                .put("AppDownloadLink", page(app.getString("DownloadPage"), 1)));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].length() > 0 ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].length() > 0 ? Integer.parseInt(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    /*** LANGUAGES, REGIONS, CODES */

    private static String localize(Object text, int lang) {
        if (!(text instanceof JSONObject)) return String.valueOf(text);
        JSONObject names = (JSONObject) text;
        return names.optString(String.valueOf(lang), names.optString("1"));
    }

    private JSONObject systemLanguage(int id) throws JSONException {
        return find(seed.getJSONArray("SystemLanguages"), "SystemLanguageId", id);
    }

    private JSONObject region(int id) throws JSONException {
        return find(seed.getJSONArray("Regions"), "RegionId", id);
    }

    private JSONObject language(int id) throws JSONException {
        return find(seed.getJSONArray("Languages"), "LanguageId", id);
    }

    private JSONObject client(int personId) throws JSONException {
        return find(seed.getJSONArray("Clients"), "PersonId", personId);
    }

    private JSONObject code(String list, int codeId) throws JSONException {
        JSONArray codes = seed.getJSONObject("CodeLists").optJSONArray(list);
        return codes != null ? find(codes, "CodeId", codeId) : null;
    }

    private static JSONObject find(JSONArray list, String key, int id) throws JSONException {
        for (int i = 0; i < list.length(); i++)
            if (list.getJSONObject(i).optInt(key, -1) == id) return list.getJSONObject(i);
        return null;
    }

    private JSONArray regions(int lang) throws Fail, JSONException {
        JSONObject system = systemLanguage(lang);
        if (system == null) throw new Fail(404, "No system language " + lang);
        JSONArray out = new JSONArray();
        JSONArray list = seed.getJSONArray("Regions");
        for (int i = 0; i < list.length(); i++) {
            JSONObject r = list.getJSONObject(i);
            out.put(new JSONObject().put("RegionId", r.getInt("RegionId")).put("RegionCode", r.getString("RegionCode"))
                    .put("RegionName", localize(r.get("RegionName"), lang)).put("Abbreviation", r.getString("Abbreviation"))
                    .put("SystemLanguageId", lang).put("SystemLanguageCode", system.getString("LanguageCode"))
                    .put("Available", true).put("Sort", r.getString("Sort")));
        }
        return out;
    }

    private JSONArray codeList(String name, int lang) throws Fail, JSONException {
        JSONArray codes = seed.getJSONObject("CodeLists").optJSONArray(name);
        if (codes == null) throw new Fail(404, "No code list " + name);
        JSONArray out = new JSONArray();
        for (int i = 0; i < codes.length(); i++) {
            JSONObject c = codes.getJSONObject(i);
            out.put(new JSONObject().put("CodeId", c.getInt("CodeId")).put("CodeShort", c.getString("CodeShort"))
                    .put("CodeLong", localize(c.get("CodeLong"), lang)).put("SortOrder", String.valueOf(i + 1))
                    .put("SystemLanguageId", lang).put("Available", true).put("Category", c.optString("Category", name)));
        }
        return out;
    }

    /** Adds (or re-rates) a language, pairing a new one with each language held into a service. */
    private void addLanguage(JSONObject a, JSONObject entry, String serviceStatus) throws JSONException {
        JSONArray held = a.getJSONArray("Languages");
        int languageId = entry.getInt("LanguageId");
        JSONObject known = find(held, "LanguageId", languageId);
        if (known != null) {
            known.put("ProficiencyCodeId", entry.getInt("ProficiencyCodeId")).put("UserName", entry.optString("UserName"));
            return;
        }
        for (int i = 0; i < held.length(); i++)
            a.getJSONArray("Services").put(new JSONObject().put("ProviderServiceId", ++nextId)
                    .put("LanguageId1", held.getJSONObject(i).getInt("LanguageId")).put("LanguageId2", languageId)
                    .put("Status", serviceStatus));
        held.put(new JSONObject().put("ProviderLanguageId", ++nextId).put("LanguageId", languageId)
                .put("ProficiencyCodeId", entry.getInt("ProficiencyCodeId")).put("UserName", entry.optString("UserName"))
                .put("LanguageName", localize(language(languageId).get("LanguageName"), 1)));
    }

    private Res addProviderLanguage(Req r) throws Fail, JSONException {
        JSONObject body = r.json();
        if (language(body.optInt("LanguageId", 0)) == null) throw new Fail(400, "Unknown language.");
        if (code("LanguageProficiency", body.optInt("ProficiencyCodeId", 0)) == null) throw new Fail(400, "Please select your proficiency.");
        addLanguage(r.account, body, "Pending review");
        advance(r.account, 4, 5);
        return ok(new JSONObject());
    }

    private Res deleteLanguage(Req r) throws Fail, JSONException {
        int languageId = r.json().optInt("LanguageId", 0);
        JSONArray held = r.account.getJSONArray("Languages"), kept = new JSONArray();
        for (int i = 0; i < held.length(); i++)
            if (held.getJSONObject(i).getInt("LanguageId") != languageId) kept.put(held.get(i));
        if (kept.length() == held.length()) throw new Fail(404, "This language is not in your list.");
        JSONArray services = r.account.getJSONArray("Services"), keptServices = new JSONArray();
        for (int i = 0; i < services.length(); i++) {
            JSONObject s = services.getJSONObject(i);
            if (s.getInt("LanguageId1") != languageId && s.getInt("LanguageId2") != languageId) keptServices.put(s);
        }
        r.account.put("Languages", kept).put("Services", keptServices);
        return ok(new JSONObject());
    }

    private JSONArray providerLanguages(JSONObject a) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray held = a.getJSONArray("Languages");
        for (int i = 0; i < held.length(); i++) {
            JSONObject l = held.getJSONObject(i);
            out.put(new JSONObject().put("ProviderLanguageId", l.getInt("ProviderLanguageId")).put("LanguageId", l.getInt("LanguageId"))
                    .put("LanguageName", localize(language(l.getInt("LanguageId")).get("LanguageName"), lang(a)))
                    .put("ProficiencyCodeId", l.getInt("ProficiencyCodeId"))
                    .put("Proficiency", localize(code("LanguageProficiency", l.getInt("ProficiencyCodeId")).get("CodeLong"), lang(a)))
                    .put("UserName", l.optString("UserName")));
        }
        return out;
    }

    private JSONArray languagesToSelect(JSONObject a) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray all = seed.getJSONArray("Languages");
        for (int i = 0; i < all.length(); i++) {
            JSONObject l = all.getJSONObject(i);
            if (find(a.getJSONArray("Languages"), "LanguageId", l.getInt("LanguageId")) == null)
                out.put(new JSONObject().put("LanguageId", l.getInt("LanguageId")).put("LanguageName", localize(l.get("LanguageName"), lang(a))));
        }
        return out;
    }

    private JSONArray services(JSONObject a) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray held = a.getJSONArray("Services");
        for (int i = 0; i < held.length(); i++) {
            JSONObject s = held.getJSONObject(i);
            out.put(new JSONObject(s.toString())
                    .put("LanguageName1", localize(language(s.getInt("LanguageId1")).get("LanguageName"), lang(a)))
                    .put("LanguageName2", localize(language(s.getInt("LanguageId2")).get("LanguageName"), lang(a))));
        }
        return out;
    }

    /** True when the provider speaks the language, named in any system language. */
    private boolean speaks(JSONObject a, String name) throws JSONException {
        JSONArray held = a.getJSONArray("Languages");
        for (int i = 0; i < held.length(); i++) {
            JSONObject names = (JSONObject) language(held.getJSONObject(i).getInt("LanguageId")).get("LanguageName");
            for (Iterator<String> it = names.keys(); it.hasNext(); )
                if (names.getString(it.next()).equalsIgnoreCase(name)) return true;
        }
        return false;
    }

    /*** WORKING SCHEDULE */

    /** The schedule of the days from today on, each {TheDate_Local, ..., ScheduleList}. */
    private JSONArray schedule(JSONObject a, int days, boolean availableOnly) throws JSONException {
        JSONArray out = new JSONArray();
        Locale locale = lang(a) == 2 ? Locale.SIMPLIFIED_CHINESE : Locale.US;
        for (int d = 0; d < days; d++) {
            LocalDate date = LocalDate.now().plusDays(d);
            JSONArray slots = new JSONArray();
            for (int[] slot : daySlots(a, date)) {
                if (availableOnly && slot[2] != 1) continue;
                JSONObject status = code("ProviderScheduleAvailable", slot[2]);
                slots.put(new JSONObject().put("TimeFrom_Local", date + "T" + clock(slot[0]) + ":00")
                        .put("TimeTo_Local", date + "T" + clock(slot[1]) + ":00")
                        .put("TimeFrom_LocalStr", clock12(slot[0])).put("TimeTo_LocalStr", clock12(slot[1]))
                        .put("HourRange", clock12(slot[0]) + " - " + clock12(slot[1])).put("AvailableCodeId", slot[2])
                        .put("AvailableStatus", status != null ? localize(status.get("CodeLong"), lang(a)) : ""));
            }
            String description = d == 0 ? (lang(a) == 2 ? "今天" : "Today") : d == 1 ? (lang(a) == 2 ? "明天" : "Tomorrow")
                    : date.format(DateTimeFormatter.ofPattern("MMM d", locale));
            out.put(new JSONObject().put("TheDate_Local", date + "T00:00:00").put("DateDescription", description)
                    .put("WeekDayDescription", date.getDayOfWeek().getDisplayName(TextStyle.FULL, locale))
                    .put("ScheduleList", slots));
        }
        return out;
    }

    /**
     * A day's slots {from minute, to minute, AvailableCodeId}: the weekly schedule, then the day's
     * changes in order. A posted range replaces what it overlaps (everything else too with
     * NotAvailableForTheRest); a daily option replaces the whole day.
     */
    private List<int[]> daySlots(JSONObject a, LocalDate date) throws JSONException {
        List<int[]> slots = weekly(a, date);
        JSONArray changes = a.optJSONArray("ScheduleChanges");
        for (int i = 0; changes != null && i < changes.length(); i++) {
            JSONObject c = changes.getJSONObject(i);
            if (!c.getString("Date").equals(date.toString())) continue;
            if (c.has("Option")) {
                JSONObject option = code("DailyScheduleOption", c.getInt("Option"));
                slots = c.getInt("Option") == 1 ? weekly(a, date) : new ArrayList<int[]>();
                if (option.has("From")) slots.add(new int[]{minutes(option.getString("From")), minutes(option.getString("To")), 1});
                continue;
            }
            int from = c.getInt("From"), to = c.getInt("To");
            for (Iterator<int[]> it = slots.iterator(); it.hasNext(); ) {
                int[] s = it.next();
                if (c.getBoolean("Rest") || (s[0] < to && s[1] > from)) it.remove();
            }
            slots.add(new int[]{from, to, c.getInt("AvailableCodeId")});
        }
        Collections.sort(slots, new Comparator<int[]>() {
            public int compare(int[] x, int[] y) {
                return x[0] - y[0];
            }
        });
        return slots;
    }

    private static List<int[]> weekly(JSONObject a, LocalDate date) throws JSONException {
        List<int[]> slots = new ArrayList<int[]>();
        JSONArray rules = a.optJSONArray("Schedule");
        for (int i = 0; rules != null && i < rules.length(); i++) {
            JSONObject rule = rules.getJSONObject(i);
            if (rule.getJSONArray("Days").toString().matches(".*\\b" + date.getDayOfWeek().getValue() + "\\b.*"))
                slots.add(new int[]{minutes(rule.getString("From")), minutes(rule.getString("To")), rule.getInt("AvailableCodeId")});
        }
        return slots;
    }

    private Res postSchedule(Req r) throws Fail, JSONException {
        JSONObject body = r.json();
        LocalDate from = date(body.optString("FromDate_Local")), to = date(body.optString("ToDate_Local"));
        int start = time(body.optString("FromTime_Local")), end = time(body.optString("ToTime_Local"));
        if (code("ProviderScheduleAvailable", body.optInt("AvailableCodeId", 0)) == null) throw new Fail(400, "Please select your availability.");
        if (to.isBefore(from) || to.isAfter(from.plusDays(366))) throw new Fail(400, "The end date must follow the start date within a year.");
        // An end time not after the start time runs overnight (the app asks first): to midnight,
        // then on the next day up to the end time.
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            change(r, body, d, start, end > start ? end : 1440, body.optBoolean("NotAvailableForTheRest", false));
            if (end <= start && end > 0) change(r, body, d.plusDays(1), 0, end, false);
        }
        return ok(new JSONObject());
    }

    private void change(Req r, JSONObject body, LocalDate d, int start, int end, boolean rest) throws JSONException {
        list(r.account, "ScheduleChanges").put(new JSONObject().put("Date", d.toString()).put("From", start).put("To", end)
                .put("AvailableCodeId", body.getInt("AvailableCodeId")).put("Rest", rest));
    }

    /** "M/d/yyyy" as the app writes it (months below 10 with a leading zero). */
    private static LocalDate date(String text) throws Fail {
        String[] p = text.trim().split("/");
        try {
            return LocalDate.of(Integer.parseInt(p[2]), Integer.parseInt(p[0]), Integer.parseInt(p[1]));
        } catch (RuntimeException e) {
            throw new Fail(400, "Not a date: " + text);
        }
    }

    /** "h:mm AM" or "HH:mm" as minutes of the day. */
    private static int time(String text) throws Fail {
        Matcher m = Pattern.compile("\\s*(\\d{1,2}):(\\d{1,2})\\s*([AaPp][Mm])?\\s*").matcher(text);
        if (!m.matches()) throw new Fail(400, "Not a time: " + text);
        int hour = Integer.parseInt(m.group(1)) % (m.group(3) != null ? 12 : 24);
        if (m.group(3) != null && m.group(3).equalsIgnoreCase("PM")) hour += 12;
        return hour * 60 + Integer.parseInt(m.group(2));
    }

    private static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
    }

    private static String clock(int minutes) {
        return String.format(Locale.ROOT, "%02d:%02d", minutes / 60, minutes % 60);
    }

    private static String clock12(int minutes) {
        int hour = minutes / 60 % 12 == 0 ? 12 : minutes / 60 % 12;
        return String.format(Locale.ROOT, "%02d:%02d %s", hour, minutes % 60, minutes % 1440 < 720 ? "AM" : "PM");
    }

    /*** REQUEST QUEUE AND SESSIONS */

    private Task task(int taskId) {
        Task t = tasks.get(taskId);
        if (t == null) throw new IllegalArgumentException("No request " + taskId);
        return t;
    }

    /** The task entered or left the queue: the queue gets a new OpenTaskQueryId. */
    private void changed(Task t) {
        t.changedAt = ++queryVersion;
    }

    private boolean visibleTo(Task t, JSONObject a) throws JSONException {
        return t.state == Task.State.OPEN && a.getInt("RegistrationStatusCodeId") == 999
                && !t.declinedBy.contains(a.getInt("Id")) && (t.onlyFor == null || t.onlyFor.equalsIgnoreCase(a.getString("Email")))
                && speaks(a, t.fromLanguage) && speaks(a, t.toLanguage);
    }

    /**
     * GET Provider/TaskV2/{n}: the open requests the provider may take. With n the
     * OpenTaskQueryId of an earlier answer only what changed since comes (ToDelete for the
     * requests that left); with 0 or an unknown n the whole queue (FullRefresh).
     */
    private Res queue(Req r, JSONObject a) throws Fail, JSONException {
        int since = r.arg(0);
        JSONObject out = new JSONObject();
        if (since != queryVersion) {
            boolean full = since <= 0 || since > queryVersion;
            if (full) out.put("FullRefresh", "Y");
            out.put("OpenTaskQueryId", queryVersion);
            for (Task t : tasks.values()) {
                boolean visible = visibleTo(t, a);
                if (visible && (full || t.changedAt > since))
                    list(out, t.listName()).put(queueEntry(t, lang(a)));
                else if (!visible && !full && t.changedAt > since)
                    list(out, t.listName()).put(new JSONObject().put(t.idName(), t.id).put("ToDelete", "Y"));
            }
        }
        JSONObject display = seed.getJSONObject("DisplayURLs");
        if (a.optInt("DisplayURLId", 0) != display.getInt("Id")) {
            JSONArray urls = new JSONArray();
            for (int i = 0; i < display.getJSONArray("Pages").length(); i++)
                urls.put(page(display.getJSONArray("Pages").getString(i), lang(a)));
            out.put("DisplayURLId", display.getInt("Id")).put("DisplayURLs", new JSONObject().put("URLs", urls));
        }
        if (versionChecked.add(r.token)) out.put("CheckVersion", "Y");
        if (out.length() == 0) out.put("OpenTaskQueryId", since);
        return ok(out);
    }

    private JSONObject queueEntry(Task t, int lang) throws JSONException {
        JSONObject e = new JSONObject().put(t.idName(), t.id).put("Type", localize(seed.getJSONObject("TaskTypes").get(t.kind), lang))
                .put("Info", t.info).put("PriceInfo", t.priceInfo).put("PersonId", t.personId).put("APIUrl", getApiUrl())
                .put("ActionDisplay", localize(seed.get("ActionDisplay"), lang)).put("AllowAction", "Y").put("CreateTime", t.createTime);
        if (t.isInterview())
            return e.put("InterviewerName", t.personName).put("LanguageFrom", t.fromLanguage).put("LanguageTo", t.toLanguage).put("ProviderId", 0);
        return e.put("PersonName", t.personName).put("FromLanguage", t.fromLanguage).put("ToLanguage", t.toLanguage);
    }

    private Res accept(JSONObject a, int taskId, boolean video, String... kinds) throws Fail, JSONException {
        Task t = tasks.get(taskId);
        if (t == null || !Arrays.asList(kinds).contains(t.kind)) throw new Fail(404, "There is no such request.");
        if (!visibleTo(t, a)) throw new Fail(409, "The request is no longer available.");
        t.state = Task.State.ACCEPTED;
        t.providerId = a.getInt("Id");
        t.video |= video;
        changed(t);
        return ok(new JSONObject());
    }

    /** The provider's latest taken task whose session has not been finished on its side. */
    private Task current(JSONObject a) throws JSONException {
        Task found = null;
        for (Task t : tasks.values())
            if (t.providerId == a.getInt("Id") && !t.closed && t.state != Task.State.OPEN && t.state != Task.State.WITHDRAWN)
                found = t;
        return found;
    }

    private Task running(JSONObject a) throws Fail, JSONException {
        Task t = current(a);
        if (t == null) throw new Fail(404, "There is no request in progress.");
        return t;
    }

    private void close(JSONObject a, Task t, Task.State state) throws JSONException {
        t.state = state;
        t.closed = true;
        a.put("LastTaskId", t.id);
    }

    /** POST Provider/Task/NextAction: the step the provider's app takes next, from the task's state. */
    private Res nextAction(Task t) throws JSONException {
        String action = t.pendingAction;
        t.pendingAction = null;
        if (action == null) {
            switch (t.state) {
                case ACCEPTED:
                    action = t.video ? "VideoListen" : "Listen";
                    t.state = Task.State.CONNECTING;
                    break;
                case LISTENING:
                    action = "Confirmed";
                    break;
                case FINISHED:
                    action = "RequestFinished";
                    break;
                case CANCELLED:
                    action = "Cancelled";
                    break;
                case KILLED:
                    action = "Killed";
                    break;
                default:
                    action = "P";
            }
        }
        JSONObject out = new JSONObject().put("NextAction", action).put("OtherPartyOffline", t.otherPartyOffline);
        JSONObject account = new JSONObject().put("Listener", new JSONObject().put("AccountNumber", clientName(accountById(t.providerId))));
        if (action.equals("Call") || action.equals("Listen")) out.put("CallEngineAccounts", account);
        if (action.equals("VideoListen")) out.put("VideoEngineAccounts", account);
        if (t.chatId > 0) {
            Task.Block b = t.openBlock() != null ? t.openBlock() : t.blocks.get(t.blocks.size() - 1);
            out.put("TextSession", "Y").put("TextSessionId", t.chatId).put("TextBlockId", b.id);
        }
        return ok(out);
    }

    private JSONObject accountById(int id) throws JSONException {
        for (JSONObject a : accounts)
            if (a.getInt("Id") == id) return a;
        return null;
    }

    /** The name the provider's Twilio client listens under: its name, else "provider<Id>". */
    private static String clientName(JSONObject a) throws JSONException {
        String name = a != null ? a.optString("Name").trim() : "";
        return name.length() > 0 ? name : "provider" + (a != null ? a.getInt("Id") : 0);
    }

    /*** TEXT BLOCKS (text chat and DPT) */

    private Task.Block newBlock(Task t) {
        Task.Block b = new Task.Block(++nextId, t.id);
        t.blocks.add(b);
        blocks.put(b.id, b);
        return b;
    }

    private void clientWrites(Task t, Task.Block b, JSONObject message) throws JSONException {
        if (message.has("Content")) b.clientText = message.getString("Content");
        b.clientMode = message.optString("Mode", b.clientMode);
        if (message.has("ImageData"))
            b.clientImages.add(storeMedia(new JSONObject().put("FileName", "client.png").put("MimeType", "png")
                    .put("ImageData", message.getString("ImageData"))));
        if (message.has("AudioData"))
            b.clientAudios.add(storeMedia(new JSONObject().put("FileName", "client.mp3").put("MimeType", "mp3")
                    .put("Length", message.optInt("Length", 1)).put("AudioData", message.getString("AudioData"))));
    }

    private int storeMedia(JSONObject item) {
        int id = ++nextId;
        media.put(id, item);
        return id;
    }

    private JSONObject mediaItem(int id, String kind) throws Fail {
        JSONObject item = media.get(id);
        if (item == null || !item.has(kind)) throw new Fail(404, "No such item " + id);
        return item;
    }

    private static JSONArray items(List<Integer> ids, String idName, String sendIdName) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < ids.size(); i++) {
            JSONObject item = new JSONObject().put(idName, ids.get(i));
            out.put(sendIdName != null ? item.put(sendIdName, i + 1) : item);
        }
        return out;
    }

    /**
     * POST Provider/Text/BlockData: the provider's side of a text chat block goes in (text,
     * images, audio; Done finishes the block and the answer names the next), and the client's
     * next update comes back in order (RecvdData), held while it is for a block the provider
     * has not reached (NewerBlockCount).
     */
    private Res textBlock(Req r, JSONObject a) throws Fail, JSONException {
        JSONObject body = r.json();
        Task.Block b = blocks.get(body.optInt("TextBlockId", 0));
        Task t = b != null ? tasks.get(b.taskId) : null;
        if (t == null || t.chatId != body.optInt("TextSessionId", -1) || t.providerId != a.getInt("Id"))
            throw new Fail(404, "There is no such text block.");
        providerWrites(b, body);
        if (body.optBoolean("Done", false)) {
            b.done = true;
            int next = t.blocks.indexOf(b) + 1;
            return ok(new JSONObject().put("TextBlockId", next < t.blocks.size() ? t.blocks.get(next).id : newBlock(t).id));
        }
        JSONObject out = new JSONObject().put("TextBlockId", b.id);
        int seen = body.optInt("TextBlockRecvdId", 0), newer = 0;
        for (int i = t.blocks.indexOf(b) + 1; i < t.blocks.size(); i++)
            if (t.blocks.get(i).hasClientContent()) newer++;
        JSONObject info = new JSONObject();
        if (newer > 0) info.put("NewerBlockCount", newer);
        for (int[] event : t.chatEvents) {
            if (event[0] <= seen) continue;
            Task.Block changed = blocks.get(event[1]);
            if (body.optBoolean("RetrieveTextBlockRecvd", true) && t.blocks.indexOf(changed) <= t.blocks.indexOf(b))
                info.put("NewerBlockCount", newer).put("RecvdData", new JSONObject().put("TextBlockRecvdId", event[0])
                        .put("TextBlockId", changed.id)
                        .put("TypedContent", new JSONObject().put("Content", changed.clientText).put("Mode", changed.clientMode))
                        .put("ImageList", items(changed.clientImages, "TextImageId", null))
                        .put("AudioList", items(changed.clientAudios, "TextAudioId", null)));
            break;
        }
        if (info.length() > 0) out.put("RecvdInfo", info);
        return ok(out);
    }

    private void providerWrites(Task.Block b, JSONObject body) throws JSONException {
        JSONObject typed = body.optJSONObject("TypedContent");
        if (typed != null && typed.has("Content")) b.providerText = typed.getString("Content");
        String[][] kinds = {{"ImageList", "ImageObject"}, {"AudioList", "AudioObject"}};
        for (String[] kind : kinds) {
            JSONArray list = body.optJSONArray(kind[0]);
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i).optJSONObject(kind[1]);
                if (item != null) (kind[0].equals("ImageList") ? b.providerImages : b.providerAudios).add(storeMedia(item));
            }
        }
    }

    private Task dptTask(JSONObject a, int taskId, boolean orClosed) throws Fail, JSONException {
        Task t = tasks.get(taskId);
        if (t == null || !t.isDpt() || t.providerId != a.getInt("Id") || (t.closed && !orClosed))
            throw new Fail(404, "You have no such document request.");
        if (t.state == Task.State.CANCELLED) throw new Fail(409, "The client withdrew this request.");
        return t;
    }

    /** GET Provider/DPT/BlockData/{id}: the first block not yet done, or {} when all are. */
    private Res dptBlock(JSONObject a, int taskId) throws Fail, JSONException {
        Task.Block b = dptTask(a, taskId, true).openBlock();
        if (b == null) return ok(new JSONObject());
        JSONObject out = new JSONObject().put("TextBlockId", b.id).put("FromClient", new JSONObject()
                .put("TypedContent", new JSONObject().put("Content", b.clientText))
                .put("ImageList", items(b.clientImages, "TextImageId", "DeviceImageSendId"))
                .put("AudioList", items(b.clientAudios, "TextAudioId", "DeviceAudioSendId")));
        if (b.providerText.length() > 0)
            out.put("FromProvider", new JSONObject().put("TypedContent", new JSONObject().put("Content", b.providerText)));
        return ok(out);
    }

    /** POST Provider/DPT/BlockData/{TextBlockId}: the provider's translation; Done submits it. */
    private Res dptWrite(Req r, JSONObject a) throws Fail, JSONException {
        Task.Block b = blocks.get(r.arg(0));
        if (b == null) throw new Fail(404, "There is no such text block.");
        Task t = dptTask(a, b.taskId, false);
        JSONObject body = r.json();
        providerWrites(b, body);
        if (body.optBoolean("Done", false)) {
            b.done = true;
            if (t.openBlock() == null) close(a, t, Task.State.DONE);
        }
        return ok(new JSONObject());
    }

    /** POST Provider/DPT/Deny puts the request back in the queue for the others; Escalate takes it out. */
    private Res dptAction(Req r, JSONObject a) throws Fail, JSONException {
        JSONObject body = r.json();
        boolean deny = r.path.toLowerCase(Locale.ROOT).endsWith("deny");
        Task t = dptTask(a, body.optInt("DPTProviderId", 0), false);
        JSONObject reason = code(deny ? "DPTDenyReason" : "DPTEscalateReason", body.optInt("DPTActionReasonCodeId", 0));
        if (reason == null) throw new Fail(400, "Please select a reason.");
        t.reason = reason.getString("CodeShort") + (body.optString("Note").length() > 0 ? ": " + body.optString("Note") : "");
        if (deny) {
            t.declinedBy.add(a.getInt("Id"));
            t.state = Task.State.OPEN;
            t.providerId = 0;
            changed(t);
        } else {
            close(a, t, Task.State.ESCALATED);
        }
        return ok(new JSONObject());
    }

    /*** NOTIFICATIONS */

    boolean isDeviceToken(String id) {
        synchronized (this) {
            return deviceTokens.contains(id);
        }
    }

    private int pushTo(JSONObject a, int id, String msg, String additionalInfo) throws JSONException {
        JSONArray ids = a.optJSONArray("DeviceTokens");
        if (ids == null) return 0;
        List<String> targets = new ArrayList<String>();
        for (int i = 0; i < ids.length(); i++)
            targets.add(ids.getString(i));
        return notifications.send(targets, message(id, msg, additionalInfo));
    }

    private static String message(int id, String msg, String additionalInfo) throws JSONException {
        return new JSONObject().put("Id", id).put("Msg", msg).put("AdditionalInfo", additionalInfo).toString();
    }

    /*** TOKENS */

    /** A Twilio Client capability token: a signed JWT whose scope lets the provider's client take calls. */
    private String capabilityToken(JSONObject a, int seconds) throws JSONException {
        String scope;
        try {
            scope = "scope:client:incoming?clientName=" + URLEncoder.encode(clientName(a), "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return jwt(new JSONObject().put("alg", "HS256").put("typ", "JWT"), new JSONObject()
                .put("iss", seed.getString("TwilioAccountSid")).put("exp", expiry(seconds)).put("scope", scope));
    }

    /** A Twilio access token for video, its identity the provider's client name. */
    private String videoToken(JSONObject a, int seconds) throws JSONException {
        String key = seed.getString("TwilioApiKey");
        return jwt(new JSONObject().put("alg", "HS256").put("typ", "JWT").put("cty", "twilio-fpa;v=1"), new JSONObject()
                .put("jti", key + "-" + System.currentTimeMillis() / 1000).put("iss", key)
                .put("sub", seed.getString("TwilioAccountSid")).put("exp", expiry(seconds))
                .put("grants", new JSONObject().put("identity", clientName(a)).put("rtc", new JSONObject())));
    }

    private static long expiry(int seconds) {
        return System.currentTimeMillis() / 1000 + Math.max(60, seconds);
    }

    /**
     * The signature is HMAC-SHA256 under signingKey, random bytes drawn when this server is built.
     * Twilio accepts a capability token only when it is signed with the account's auth token, and
     * an access token only when it is signed with the API key's secret. Tokens made here therefore
     * verify against this server's key alone, and Twilio's own services would reject them.
     */
    private String jwt(JSONObject header, JSONObject payload) {
        try {
            Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
            String signed = b64.encodeToString(header.toString().getBytes("UTF-8")) + "."
                    + b64.encodeToString(payload.toString().getBytes("UTF-8"));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            return signed + "." + b64.encodeToString(mac.doFinal(signed.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomId(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    /*** IMAGES AND PAGES */

    private static String base64(JSONObject body, String name) throws Fail {
        try {
            String data = body.getString(name);
            Base64.getMimeDecoder().decode(data);
            return data;
        } catch (Exception e) {
            throw new Fail(400, "No base64 " + name + ".");
        }
    }

    /** The image scaled to at most 96 pixels, as base64 PNG; what can't be read stays as it is. */
    private static String thumbnail(String data) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(data)));
            if (image == null) return data;
            double scale = Math.min(1.0, 96.0 / Math.max(image.getWidth(), image.getHeight()));
            int w = Math.max(1, (int) (image.getWidth() * scale)), h = Math.max(1, (int) (image.getHeight() * scale));
            BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = small.createGraphics();
            g.drawImage(image, 0, 0, w, h, null);
            g.dispose();
            return png(small);
        } catch (IOException e) {
            return data;
        }
    }

    /** A client's picture: a square of the client's colour. */
    private static String avatar(String color, int size) {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, size, size);
        g.dispose();
        try {
            return png(image);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private String page(String name, int lang) {
        return getBaseUrl() + "pages/" + name + "?lang=" + lang;
    }

    private static String capitalized(String s) {
        return s.substring(0, 1).toUpperCase(Locale.ROOT) + s.substring(1).toLowerCase(Locale.ROOT);
    }

    /** GET /pages/{name}[/{arg}]: the seed's text pages, and those computed from the data. */
    private Res page(Req r) throws Fail, JSONException {
        int lang = r.query.containsKey("lang") ? Integer.parseInt(r.query.get("lang")) : 1;
        String name = r.segs[0], arg = r.segs.length > 1 ? r.segs[1] : "";
        StringBuilder text = new StringBuilder();
        JSONObject pages = seed.getJSONObject("Pages");
        if (name.equals("TransactionHistory") || name.equals("Payment")) {
            JSONObject a = accountById(Integer.parseInt(arg));
            if (a == null) throw new Fail(404, "No account " + arg);
            if (name.equals("Payment")) text.append(localize(pages.get("Payment"), lang)).append("<br>");
            for (Task t : tasks.values())
                if (t.providerId == a.getInt("Id") && t.closed)
                    text.append(t.createTime).append(" ").append(t.kind).append(" ").append(esc(t.fromLanguage)).append(" - ")
                            .append(esc(t.toLanguage)).append(" ").append(t.state).append(" ").append(esc(t.priceInfo)).append("<br>");
        } else if (name.equals("Rating")) {
            Task t = task(Integer.parseInt(arg));
            JSONArray rating = t.rating != null ? t.rating : new JSONArray();
            for (int i = 0; i < rating.length(); i++)
                text.append(esc(rating.getJSONObject(i).optString("Question"))).append(": ")
                        .append(rating.getJSONObject(i).optInt("Score")).append("<br>");
        } else if (name.equals("Refer")) {
            text.append("Referral code ").append(esc(arg));
        } else if (pages.has(name)) {
            text.append(esc(localize(pages.get(name), lang)));
        } else {
            throw new Fail(404, "No page " + name);
        }
        return new Res(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(name) + "</title></head><body><h1>"
                + esc(name) + "</h1><p>" + text + "</p></body></html>", "text/html; charset=utf-8");
    }

    private static String esc(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /*** PLUMBING */

    private static Res ok(Object json) {
        return new Res(200, json.toString(), JSON);
    }

    /**
     * {"Description"} with the status. No AdditionalInfo: the sign-in, registration and reset
     * callbacks take one for another API URL to retry at, and the others show it under the text.
     */
    private static Res error(int status, String description) throws JSONException {
        return new Res(status, new JSONObject().put("Description", description).toString(), JSON);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }
}
