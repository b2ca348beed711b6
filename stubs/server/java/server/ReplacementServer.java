// Replacement for the app's REST server (the API of network/RenleZoInterface, see
// /work/shared/API.md), for tests and runs here. It keeps all data in memory and computes every
// answer from what it was sent. Push messages that GCM would deliver go to a public outbox.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Every request, whether over HTTP through serve or in-process through call, goes to dispatch,
 * which holds one lock while it reads or changes the row maps below. Each handler returns a plain
 * object that json turns into the body, or throws Refusal, which dispatch turns into an {"error":
 * ...} reply with that status. Ids come from one counter shared by all row kinds, and updated
 * stamps drive the updated_at filters that the list calls offer.
 */
public class ReplacementServer {

    /** One push message GCM would deliver: data is the "data" extra, message the "message" extra. */
    public static class Push {
        public final String deviceToken, data, message;

        Push(String deviceToken, String data, String message) {
            this.deviceToken = deviceToken;
            this.data = data;
            this.message = message;
        }
    }

    /** An answer: HTTP status, content type and body bytes. */
    public static class Reply {
        public final int status;
        public final String contentType; // null for an empty answer
        public final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /**
     * Thrown by handlers and helpers to end a request with a given status; dispatch catches it, so
     * it never reaches serve.
     */
    private static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    // ---------------------------------------------------------------- rows

    private static class Row {
        /**
         * A row with no owner keeps userId 0, and ids start at 1, so own() never matches such a
         * row to a user; UserRow rows keep 0 here too.
         */
        long id, userId, created, updated; // userId: the owner, where there is one
    }

    private static class UserRow extends Row {
        String email, password, handle, fullname, birthdate, token;
        /**
         * Set at sign-up to a placeholder image row whose imagableType is "User"; saveMoment
         * refuses such images.
         */
        ImageRow profilePic;
        /**
         * Push device tokens, one entry per token; postComment queues one Push for each of them.
         */
        List<String> devices = new ArrayList<>();
    }

    private static class GroupRow extends Row {
        String name;
    }

    /** a asked b; aGroup is the group of a's that b is in, bGroup the group of b's that a is in. */
    private static class FriendshipRow extends Row {
        long a, b;
        Long aGroup, bGroup;
        /**
         * 0 while a request waits, 1 once b has answered through postFriend; no other value is set
         * here.
         */
        long status;
    }

    private static class LocationRow extends Row {
        String label, street, city, zip, state, country;
        Double latitude, longitude;
    }

    private static class ImageRow extends Row {
        /**
         * "User" for a profile picture, "Moment" while a moment lists the image, null for a fresh
         * upload or one a moment let go.
         */
        String imagableType;
        Long imagableId;
        String path;
    }

    private static class MomentRow extends Row {
        long locationId, datetime;
        String text;
        boolean isPublic;
        /**
         * Image ids, group ids and tag spellings as the author last sent them, with duplicates
         * already removed by ids() and the tag loop in saveMoment.
         */
        List<Long> images = new ArrayList<>();
        List<String> tags = new ArrayList<>();
        List<Long> groups = new ArrayList<>();
    }

    private static class TagRow extends Row {
        long usageCount;
        String value;
    }

    private static class ConversationRow extends Row {
        Long momentId;
        long ownerId;
        boolean isPublic;
        /**
         * Current members only: deleteConversation removes the caller here, while withOwner still
         * counts them through ownerId and their comments. Insertion order sets the order of the
         * users list in JSON.
         */
        Set<Long> users = new LinkedHashSet<>();
        List<CommentRow> comments = new ArrayList<>();
    }

    private static class CommentRow extends Row {
        long conversationId;
        String text;
    }

    // ---------------------------------------------------------------- state

    private static final DateTimeFormatter DATE = DateTimeFormatter
            .ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    /**
     * Served as the body for every GET under /media/placeholder/, whatever the file name.
     */
    private static final byte[] PLACEHOLDER_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR4nGOYiQMwDC0JANZccsFhdpeBAAAAAElFTkSuQmCC");
    /**
     * Each new user gets one group per name here, owned by them, so the three ids can be used as
     * permission_group_id right after sign-up.
     */
    private static final String[] DEFAULT_GROUPS = {"Family", "Friends", "Work"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * HttpServer runs handlers on a cached pool, so requests can arrive at once; dispatch takes
     * this lock around all routing and state access.
     */
    private final Object lock = new Object();
    private long nextId = 1;
    private final Map<Long, UserRow> users = new LinkedHashMap<>();
    private final Map<Long, GroupRow> groups = new LinkedHashMap<>();
    private final List<FriendshipRow> friendships = new ArrayList<>();
    private final Map<Long, LocationRow> locations = new LinkedHashMap<>();
    private final Map<Long, ImageRow> images = new LinkedHashMap<>();
    private final Map<String, byte[][]> media = new HashMap<>(); // path -> {bytes, mime type}
    private final Map<Long, MomentRow> moments = new LinkedHashMap<>();
    private final List<TagRow> tags = new ArrayList<>();
    private final Map<Long, ConversationRow> conversations = new LinkedHashMap<>();
    private final List<Push> outbox = new ArrayList<>();

    private HttpServer http;
    private ExecutorService pool;
    private int port;

    // ---------------------------------------------------------------- life cycle

    /** Listens on 127.0.0.1:port (0 picks a free port); returns the port. */
    public int start(int port) throws IOException {
        // A backlog of 0 lets the system pick its default queue length; binding to the loopback
        // address keeps the server off other interfaces.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        // One context on "/" sends every path to serve; dispatch does all the routing.
        http.createContext("/", this::serve);
        http.start();
        // Read back from the bound socket so that a request for port 0 reports the port actually
        // chosen; getBaseUrl and image URLs use this value.
        this.port = http.getAddress().getPort();
        return this.port;
    }

    public void stop() {
        if (http != null) {
            // A delay of 0 closes the listener at once without waiting for exchanges in progress;
            // shutdownNow then interrupts the pool threads. Clearing http lets a later start bind
            // again.
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    public int getPort() {
        return port;
    }

    /** scheme://host:port, the value for global_root_api_url. */
    public String getBaseUrl() {
        // imageJson builds every image URL from this, so before start the port is still 0 and URLs
        // from call() carry ":0".
        return "http://127.0.0.1:" + port;
    }

    /** Hands back the pushes queued since the last call and empties the outbox. */
    public List<Push> drainOutbox() {
        // The outbox has its own monitor instead of the main lock, so a test can drain it while
        // dispatch is working.
        synchronized (outbox) {
            List<Push> out = new ArrayList<>(outbox);
            outbox.clear();
            return out;
        }
    }

    public static void main(String[] args) throws IOException {
        ReplacementServer server = new ReplacementServer();
        // Without an argument it listens on 3000; a non-numeric argument fails in parseInt before
        // anything is bound.
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 3000);
        System.out.println("ReplacementServer listening on " + server.getBaseUrl() + " (port " + port + ")");
    }

    /**
     * Runs one JSON call through the same routing as HTTP, for tests that seed data in-process.
     * pathAndQuery e.g. "/api/v1/moments?page=1&per_page=5"; token may be null; json may be null.
     */
    public Reply call(String method, String pathAndQuery, String token, String json) {
        // Splits on the first '?': "/api/v1/moments?page=1&per_page=5" gives path
        // "/api/v1/moments" and query "page=1&per_page=5".
        int q = pathAndQuery.indexOf('?');
        String path = q < 0 ? pathAndQuery : pathAndQuery.substring(0, q);
        String query = q < 0 ? null : pathAndQuery.substring(q + 1);
        // Builds the same "Token token=" header that authenticate looks for. The content type is
        // always application/json, so /media/image_upload through call() is refused with 422,
        // having no boundary. Unlike serve, a RuntimeException other than Refusal is not caught
        // here and reaches the caller.
        return dispatch(method, path, query, token == null ? null : "Token token=" + token,
                "application/json", json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8));
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            // The whole body is read before routing, so a handler sees raw bytes; JSON is parsed
            // only on the routes that need it.
            byte[] body = ex.getRequestBody().readAllBytes();
            reply = dispatch(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders().getFirst("Authorization"),
                    ex.getRequestHeaders().getFirst("Content-Type"), body);
        } catch (RuntimeException e) {
            // Anything a handler throws besides Refusal, such as a failed getAsString on a wrong
            // JSON type, ends up as a 500 carrying the exception text.
            reply = error(500, String.valueOf(e));
        }
        if (reply.contentType != null) {
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
        }
        boolean empty = reply.body.length == 0;
        // For HttpServer a length of -1 means no body at all; a 204 from postDevice or a delete
        // therefore goes out with no Content-Length body.
        ex.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
        // Closing the response stream finishes the exchange, so it is closed even when nothing is
        // written.
        try (OutputStream out = ex.getResponseBody()) {
            if (!empty) {
                out.write(reply.body);
            }
        }
    }

    // ---------------------------------------------------------------- routing

    private Reply dispatch(String method, String path, String rawQuery, String auth, String contentType, byte[] body) {
        try {
            synchronized (lock) {
                // "/api/v1/moments/" and "/api/v1/moments" route alike; the bare "/" is left
                // alone.
                if (path.length() > 1 && path.endsWith("/")) {
                    path = path.substring(0, path.length() - 1);
                }
                Map<String, String> query = parseQuery(rawQuery);
                if ("GET".equals(method) && path.startsWith("/media/")) {
                    return media(path);
                }
                if ("POST".equals(method) && path.equals("/api/v1/tokens")) {
                    return json(200, postToken(parse(body)));
                }
                if ("POST".equals(method) && path.equals("/api/v1/users")) {
                    return json(200, postUser(parse(body)));
                }
                UserRow me = authenticate(auth);
                if ("POST".equals(method) && path.equals("/media/image_upload")) {
                    return json(200, upload(me, contentType, body));
                }
                if (!path.startsWith("/api/v1/")) {
                    throw new Refusal(404, "no such path");
                }
                // For "/api/v1/moments/7" parts is {"moments", "7"} and resource becomes "PUT
                // moments/:id" for a PUT. The limit of 2 keeps deeper paths in the id, so
                // "moments/7/x" gives id "7/x", which longId refuses with 404.
                String[] parts = path.substring("/api/v1/".length()).split("/", 2);
                String resource = method + " " + parts[0] + (parts.length > 1 ? "/:id" : "");
                String id = parts.length > 1 ? parts[1] : null;
                switch (resource) {
                    case "GET user": return json(200, userJson(me, me));
                    case "POST devices": return postDevice(me, parse(body));
                    case "GET friends": return json(200, getFriends(me, query));
                    case "POST friends": return json(200, postFriend(me, null, parse(body)));
                    case "PUT friends/:id": return json(200, postFriend(me, id, parse(body)));
                    case "GET conversations": return json(200, getConversations(me, query));
                    case "POST conversations": return json(200, postConversation(me, parse(body)));
                    case "DELETE conversations/:id": return deleteConversation(me, longId(id));
                    case "POST comments": return json(200, postComment(me, parse(body)));
                    case "GET moments": return json(200, getMoments(me, query));
                    case "POST moments": return json(200, saveMoment(me, null, parse(body)));
                    case "PUT moments/:id": return json(200, saveMoment(me, longId(id), parse(body)));
                    case "DELETE moments/:id": return deleteMoment(me, longId(id));
                    case "GET public": return json(200, getPublic(me, query));
                    case "GET locations": return json(200, own(locations.values(), me, query, this::locationJson));
                    case "POST locations": return json(200, postLocation(me, parse(body)));
                    case "GET permission_group": return json(200, own(groups.values(), me, query, this::groupJson));
                    case "GET tags": return json(200, own(tags, me, query, this::tagJson));
                    default: throw new Refusal(404, "no such path");
                }
            }
        } catch (Refusal r) {
            // Refusals from any depth, including those thrown inside parse, inner or the date
            // helpers, become an error reply here.
            return error(r.status, r.getMessage());
        }
    }

    private UserRow authenticate(String auth) {
        String prefix = "Token token=";
        if (auth != null && auth.startsWith(prefix)) {
            // Compares the rest of the header after trimming against each user's token by linear
            // search; a missing header, another scheme or an unknown token all give 403.
            String token = auth.substring(prefix.length()).trim();
            for (UserRow u : users.values()) {
                if (token.equals(u.token)) {
                    return u;
                }
            }
        }
        throw new Refusal(403, "missing or unknown token");
    }

    // ---------------------------------------------------------------- users and tokens

    private Object postToken(JsonObject body) {
        // The email matches case-insensitively through userByEmail; the password must match
        // exactly.
        UserRow u = userByEmail(str(body, "email"));
        if (u == null || !u.password.equals(str(body, "password"))) {
            throw new Refusal(401, "wrong email or password");
        }
        return tokenJson(u);
    }

    private Object postUser(JsonObject body) {
        String email = str(body, "email"), password = str(body, "password"), handle = str(body, "handle");
        // Checks run in this order, each with its own 422 message: required fields, confirmation,
        // terms, then a case-insensitive clash of email or handle with any user.
        if (blank(email) || blank(password) || blank(handle)) {
            throw new Refusal(422, "email, password and handle are required");
        }
        if (!password.equals(str(body, "password_confirmation"))) {
            throw new Refusal(422, "password confirmation does not match");
        }
        // str() uses getAsString, so both the JSON boolean true and the string "true" pass;
        // anything else, including a missing field, is refused.
        if (!"true".equals(str(body, "terms"))) {
            throw new Refusal(422, "terms must be accepted");
        }
        if (userByEmail(email) != null || userByHandle(handle) != null) {
            throw new Refusal(422, "email or handle taken");
        }
        UserRow u = stamp(new UserRow());
        u.email = email;
        u.password = password;
        u.handle = handle;
        u.fullname = str(body, "fullname");
        u.birthdate = str(body, "birthdate");
        // 32 hexadecimal characters from a random UUID with the dashes removed; this is the value
        // clients send back after "Token token=".
        u.token = UUID.randomUUID().toString().replace("-", "");
        users.put(u.id, u);
        // The profile picture is a real image row with its own id, pointing at the placeholder
        // path that media() answers for any name.
        ImageRow pic = stamp(new ImageRow());
        pic.userId = u.id;
        pic.imagableType = "User";
        pic.imagableId = u.id;
        pic.path = "/media/placeholder/profile.png";
        images.put(pic.id, pic);
        u.profilePic = pic;
        for (String name : DEFAULT_GROUPS) {
            GroupRow g = stamp(new GroupRow());
            g.userId = u.id;
            g.name = name;
            groups.put(g.id, g);
        }
        return tokenJson(u);
    }

    private Object tokenJson(UserRow u) {
        return obj("authentication_token", u.token, "user", userJson(u, u));
    }

    private Reply postDevice(UserRow me, JsonObject body) {
        // The body must be {"device": {"token": ...}}; inner refuses a missing "device" object
        // with 422 before the token is checked.
        String token = str(inner(body, "device"), "token");
        if (blank(token)) {
            throw new Refusal(422, "device token missing");
        }
        // Registering the same token twice keeps one entry, so a device gets one push per comment.
        if (!me.devices.contains(token)) {
            me.devices.add(token);
        }
        return new Reply(204, null, new byte[0]);
    }

    private UserRow userByEmail(String email) {
        for (UserRow u : users.values()) {
            // String.valueOf makes a null email compare as the text "null" instead of throwing.
            if (u.email.equalsIgnoreCase(String.valueOf(email))) {
                return u;
            }
        }
        return null;
    }

    private UserRow userByHandle(String handle) {
        for (UserRow u : users.values()) {
            if (u.handle.equalsIgnoreCase(String.valueOf(handle))) {
                return u;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- friends

    private FriendshipRow friendship(long x, long y) {
        // The pair is matched in either direction, so one row stands for both people whoever asked
        // first; the first row found wins.
        for (FriendshipRow f : friendships) {
            if ((f.a == x && f.b == y) || (f.a == y && f.b == x)) {
                return f;
            }
        }
        return null;
    }

    /** The group owner put other in, or null. */
    private Long placed(long owner, long other) {
        FriendshipRow f = friendship(owner, other);
        // An example: if user 4 asked user 9 (a=4, b=9), placed(4, 9) is aGroup, the group of 4's
        // holding 9, and placed(9, 4) is bGroup.
        return f == null ? null : (f.a == owner ? f.aGroup : f.bGroup);
    }

    private boolean friends(long x, long y) {
        FriendshipRow f = friendship(x, y);
        // A pending request (status 0) does not count, so moments shared to groups stay hidden
        // until the other side accepts.
        return f != null && f.status == 1;
    }

    private Object getFriends(UserRow me, Map<String, String> query) {
        // Only "status=0" switches to pending requests; any other value, or none, lists accepted
        // friendships.
        boolean accepted = !"0".equals(query.getOrDefault("status", "1"));
        Long after = date(query.get("updated_at"));
        List<Object> out = new ArrayList<>();
        for (FriendshipRow f : friendships) {
            // Filters on the friendship row's updated stamp, not on the friend's user row, so a
            // profile change alone does not bring a friend back into a sync.
            if (after != null && f.updated < after) {
                continue;
            }
            // Accepted friendships are listed from either side; pending ones only to the person
            // asked (b), so a requester does not see their own open requests here.
            if (accepted ? f.status == 1 && (f.a == me.id || f.b == me.id) : f.status == 0 && f.b == me.id) {
                UserRow friend = users.get(f.a == me.id ? f.b : f.a);
                // For pending rows there is no group on the receiver's side yet, so friendship is
                // left out of the JSON and friendship_id is -1.
                GroupRow g = accepted ? groups.get(placed(me.id, friend.id)) : null;
                // The birthdate is passed on only when it parses in the wire format; lenient
                // parsing turns other text into null, which Gson then leaves out.
                out.add(obj("id", friend.id, "handle", friend.handle, "fullname", friend.fullname,
                        "email", friend.email, "birthdate", friend.birthdate != null && date(friend.birthdate, true) != null ? friend.birthdate : null,
                        "friendship", g == null ? null : g.name, "friendship_id", g == null ? -1L : g.id,
                        "profile_pic", imageJson(friend.profilePic), "created_at", fmt(f.created), "updated_at", fmt(f.updated)));
            }
        }
        return out;
    }

    /** POST (handle null: from the body) asks or accepts; PUT accepts or moves the friend to a group. */
    private Object postFriend(UserRow me, String pathHandle, JsonObject body) {
        JsonObject friend = inner(body, "friend");
        // A PUT takes the handle from the path (friends/:handle); a POST takes it from
        // friend.handle in the body. Handles match case-insensitively.
        UserRow other = userByHandle(pathHandle != null ? pathHandle : str(friend, "handle"));
        if (other == null) {
            throw new Refusal(404, "no such user");
        }
        if (other.id == me.id) {
            throw new Refusal(422, "cannot befriend yourself");
        }
        // Both POST and PUT need a permission_group_id naming one of the caller's own groups, even
        // when only asking.
        Long groupId = lng(friend, "permission_group_id");
        GroupRow g = groupId == null ? null : groups.get(groupId);
        if (g == null || g.userId != me.id) {
            throw new Refusal(422, "permission_group_id must name one of your groups");
        }
        FriendshipRow f = friendship(me.id, other.id);
        // Only a POST may create the row, with the caller as a and status 0; a PUT on a pair with
        // no row is a 404.
        if (f == null) {
            if (pathHandle != null) {
                throw new Refusal(404, "no friendship with " + other.handle);
            }
            f = stamp(new FriendshipRow());
            f.a = me.id;
            f.b = other.id;
            friendships.add(f);
        }
        // The caller's side is chosen by role: as a they only move the other person to a new
        // group. As b their call also accepts, so a POST back to the asker accepts just as a PUT
        // does.
        if (f.a == me.id) {
            f.aGroup = g.id;
        } else {
            f.bGroup = g.id;
            f.status = 1;
        }
        f.updated = now();
        return friendshipJson(f);
    }

    private Object friendshipJson(FriendshipRow f) {
        // Fields are crossed on purpose by the row's meaning: friend1_p_group_id is bGroup, the
        // group of friend2's that friend1 sits in, and friend2_p_group_id is aGroup.
        return obj("id", f.id, "status", f.status, "friend1_id", f.a, "friend1_p_group_id", f.bGroup,
                "friend2_id", f.b, "friend2_p_group_id", f.aGroup,
                "created_at", fmt(f.created), "updated_at", fmt(f.updated));
    }

    // ---------------------------------------------------------------- groups, locations, tags

    /** The rows me owns, changed at or after the updated_at parameter when there is one. */
    private <T extends Row> List<Object> own(Collection<T> rows, UserRow me, Map<String, String> query, Function<T, Object> toJson) {
        Long after = date(query.get("updated_at"));
        List<Object> out = new ArrayList<>();
        for (T row : rows) {
            // A row counts when it is at or after the updated_at value, which matches now()
            // truncating to whole seconds.
            if (row.userId == me.id && (after == null || row.updated >= after)) {
                out.add(toJson.apply(row));
            }
        }
        return out;
    }

    private Object groupJson(GroupRow g) {
        return g == null ? null : obj("id", g.id, "group", g.name, "user_id", g.userId,
                "created_at", fmt(g.created), "updated_at", fmt(g.updated));
    }

    private Object postLocation(UserRow me, JsonObject body) {
        JsonObject in = inner(body, "location");
        LocationRow l = new LocationRow();
        l.latitude = dbl(in, "latitude");
        l.longitude = dbl(in, "longitude");
        if (l.latitude == null || l.longitude == null) {
            throw new Refusal(422, "latitude and longitude are required");
        }
        stamp(l);
        l.userId = me.id;
        l.label = str(in, "label");
        l.street = str(in, "street");
        l.city = str(in, "city");
        l.zip = str(in, "zip");
        l.state = str(in, "state");
        l.country = str(in, "country");
        locations.put(l.id, l);
        return locationJson(l);
    }

    private Object locationJson(LocationRow l) {
        // A missing label is sent as an empty string, while other missing address fields are null
        // and so left out of the JSON.
        return obj("id", l.id, "user_id", l.userId, "label", l.label == null ? "" : l.label,
                "latitude", l.latitude, "longitude", l.longitude, "street", l.street, "city", l.city,
                "zip", l.zip, "state", l.state, "country", l.country,
                "created_at", fmt(l.created), "updated_at", fmt(l.updated));
    }

    private Object tagJson(TagRow t) {
        // stemmed is only the lowercased value, e.g. "Beach" gives "beach".
        return obj("id", t.id, "value", t.value, "stemmed", t.value.toLowerCase(), "user_id", t.userId,
                "usage_count", t.usageCount, "created_at", fmt(t.created), "updated_at", fmt(t.updated));
    }

    /** Adds delta to the usage count of the author's tag with this value, creating the row. */
    private void countTag(long userId, String value, int delta) {
        TagRow tag = null;
        for (TagRow t : tags) {
            // Matching ignores case and the last matching row wins, so "Sea" and "sea" count on
            // one row that keeps the spelling first stored.
            if (t.userId == userId && t.value.equalsIgnoreCase(value)) {
                tag = t;
            }
        }
        if (tag == null) {
            tag = stamp(new TagRow());
            tag.userId = userId;
            tag.value = value;
            tags.add(tag);
        }
        // Clamped at 0. When a -1 finds no row, a row is still created, with count 0.
        tag.usageCount = Math.max(0, tag.usageCount + delta);
        tag.updated = now();
    }

    // ---------------------------------------------------------------- images

    private Object upload(UserRow me, String contentType, byte[] body) {
        // param() reads boundary from a header such as multipart/form-data; boundary=xyz; without
        // one, the body is not treated as multipart.
        String boundary = contentType == null ? null : param(contentType, "boundary");
        if (boundary == null) {
            throw new Refusal(422, "multipart body expected");
        }
        // ISO-8859-1 maps bytes 1:1 to chars, so the part can be cut out as text and turned back.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String part : all.split(java.util.regex.Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String disposition = headerValue(headers, "Content-Disposition");
            // Only the part whose Content-Disposition name is exactly image[file] is stored; the
            // first such part ends the loop.
            if (disposition == null || !"image[file]".equals(param(disposition, "name"))) {
                continue;
            }
            String content = part.substring(headerEnd + 4);
            // The CRLF that comes before the next delimiter belongs to the framing, not the file,
            // so one trailing CRLF is removed.
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String fileName = param(disposition, "filename");
            String mime = headerValue(headers, "Content-Type");
            ImageRow img = stamp(new ImageRow());
            img.userId = me.id;
            // The id in the path keeps uploads with the same name apart, and characters outside
            // letters, digits, dot, underscore and dash become '_': "my pic (1).jpg" gives
            // "my_pic__1_.jpg".
            img.path = "/media/images/" + img.id + "/" + (blank(fileName) ? "upload" : fileName.replaceAll("[^A-Za-z0-9._-]", "_"));
            images.put(img.id, img);
            // The bytes go back through ISO-8859-1 so they equal the uploaded ones; the part's own
            // Content-Type, or application/octet-stream, becomes the type media() answers with.
            media.put(img.path, new byte[][] {content.getBytes(StandardCharsets.ISO_8859_1),
                    (mime == null ? "application/octet-stream" : mime).getBytes(StandardCharsets.UTF_8)});
            return imageJson(img);
        }
        throw new Refusal(422, "no image[file] part");
    }

    private Reply media(String path) {
        if (path.startsWith("/media/placeholder/")) {
            // Checked first, so every placeholder name answers without a lookup in media.
            return new Reply(200, "image/png", PLACEHOLDER_PNG);
        }
        byte[][] stored = media.get(path);
        if (stored == null) {
            throw new Refusal(404, "no such file");
        }
        return new Reply(200, new String(stored[1], StandardCharsets.UTF_8), stored[0]);
    }

    private Object imageJson(ImageRow img) {
        if (img == null) {
            return null;
        }
        Map<String, Object> file = obj("url", getBaseUrl() + img.path);
        for (String rendition : new String[] {"bounded", "timeline", "iphone_pic", "profile", "thumb",
                "conversation", "friends", "moment_poster", "iphone_profile_pic"}) {
            file.put(rendition, obj("url", getBaseUrl() + img.path));
        }
        return obj("id", img.id, "imagable_type", img.imagableType, "imagable_id", img.imagableId,
                "user_id", img.userId, "file", file, "created_at", fmt(img.created), "updated_at", fmt(img.updated));
    }

    // ---------------------------------------------------------------- moments

    private boolean canSee(UserRow viewer, MomentRow m) {
        // The author and anyone, for public moments, always see them; otherwise the viewer must be
        // an accepted friend whom the author placed in one of the moment's groups.
        if (m.userId == viewer.id || m.isPublic) {
            return true;
        }
        // placed() gives null when there is no friendship, and the groups list never holds null,
        // so contains is false.
        return friends(m.userId, viewer.id) && m.groups.contains(placed(m.userId, viewer.id));
    }

    private MomentRow visibleMoment(UserRow me, Long id) {
        MomentRow m = id == null ? null : moments.get(id);
        // A moment that exists but is hidden answers exactly like a missing one.
        if (m == null || !canSee(me, m)) {
            throw new Refusal(404, "no such moment");
        }
        return m;
    }

    private List<MomentRow> newestFirst(Collection<MomentRow> rows) {
        List<MomentRow> list = new ArrayList<>(rows);
        // Compares datetime then id ascending and reverses the whole order, so the latest datetime
        // comes first and, at equal datetime, the higher id first.
        list.sort(Comparator.comparingLong((MomentRow m) -> m.datetime).thenComparingLong(m -> m.id).reversed());
        return list;
    }

    private Object getMoments(UserRow me, Map<String, String> query) {
        Long after = date(query.get("updated_at"));
        Long before = date(query.get("before_datetime"));
        List<Object> out = new ArrayList<>();
        for (MomentRow m : newestFirst(moments.values())) {
            // updated_at filters on when the row last changed, before_datetime on the moment's own
            // time, so the two can be combined for paging back in time.
            if (canSee(me, m) && (after == null || m.updated >= after) && (before == null || m.datetime < before)) {
                out.add(momentJson(m, me));
            }
        }
        // Without a page parameter the answer is a bare array; with one it is an object holding
        // the slice under "data".
        if (!query.containsKey("page")) {
            return out;
        }
        int page = Math.max(1, intParam(query, "page"));
        int perPage = query.containsKey("per_page") ? Math.max(1, intParam(query, "per_page")) : 25;
        // With 12 matches, page=2 and per_page=5, from is 5 and the slice holds items 5 to 9;
        // page=4 gives from = min(12, 15) = 12 and an empty list. Values below 1 count as 1, and
        // per_page defaults to 25.
        int from = Math.min(out.size(), (page - 1) * perPage);
        return obj("data", new ArrayList<>(out.subList(from, Math.min(out.size(), from + perPage))));
    }

    private Object getPublic(UserRow me, Map<String, String> query) {
        // Both corners are required: a missing ne or sw makes corner() fail on null, which comes
        // back as a 422.
        double[] ne = corner(query.get("ne")), sw = corner(query.get("sw"));
        List<Object> out = new ArrayList<>();
        for (MomentRow m : newestFirst(moments.values())) {
            LocationRow l = locations.get(m.locationId);
            boolean inLat = l.latitude >= sw[0] && l.latitude <= ne[0];
            // Latitude never wraps. For longitude, sw 170 with ne -170 makes sw the larger, so
            // points at 175 or -175 fall in the box and 0 does not.
            boolean inLng = sw[1] <= ne[1] ? l.longitude >= sw[1] && l.longitude <= ne[1]
                    : l.longitude >= sw[1] || l.longitude <= ne[1]; // box across the 180th meridian
            // Only the public flag is checked, so the caller's own public moments appear as well
            // as others'.
            if (m.isPublic && inLat && inLng) {
                // Without groups: the map (MapManager.addMarker) tells others' public moments by that.
                @SuppressWarnings("unchecked")
                Map<String, Object> json = (Map<String, Object>) momentJson(m, me);
                json.remove("permission_groups");
                out.add(json);
            }
        }
        return out;
    }

    /** POST when id is null, else PUT: fields left out of the body keep their value. */
    private Object saveMoment(UserRow me, Long id, JsonObject body) {
        JsonObject in = inner(body, "moment");
        MomentRow m;
        // A new moment takes the current time unless the body gives a datetime; an edit keeps its
        // time unless one is sent.
        if (id == null) {
            m = new MomentRow();
            m.datetime = now();
        } else {
            // Someone who can see another user's moment still cannot change it: visible but not
            // owned also answers 404.
            m = visibleMoment(me, id);
            if (m.userId != me.id) {
                throw new Refusal(404, "not your moment");
            }
        }
        // The location is needed on POST and optional on PUT; when given it must be one of the
        // caller's own locations.
        Long locationId = lng(in, "location_id");
        if (locationId != null) {
            LocationRow l = locations.get(locationId);
            if (l == null || l.userId != me.id) {
                throw new Refusal(422, "location_id must name one of your locations");
            }
        } else if (id == null) {
            throw new Refusal(422, "location_id is required");
        }
        List<Long> imageIds = null, groupIds = null;
        if (has(in, "images")) {
            imageIds = ids(in.getAsJsonArray("images"));
            for (Long imageId : imageIds) {
                ImageRow img = images.get(imageId);
                // Profile pictures (type "User") and other users' images are refused; an upload
                // not yet attached has a null type and passes.
                if (img == null || img.userId != me.id || "User".equals(img.imagableType)) {
                    throw new Refusal(422, "unknown image " + imageId);
                }
            }
        }
        if (has(in, "permission_groups")) {
            groupIds = ids(in.getAsJsonArray("permission_groups"));
            for (Long groupId : groupIds) {
                GroupRow g = groups.get(groupId);
                if (g == null || g.userId != me.id) {
                    throw new Refusal(422, "unknown permission group " + groupId);
                }
            }
        }
        Long datetime = has(in, "datetime") ? date(str(in, "datetime")) : null;
        if (datetime != null) {
            m.datetime = datetime;
        }
        if (locationId != null) {
            m.locationId = locationId;
        }
        if (has(in, "text")) {
            m.text = str(in, "text");
        }
        if (has(in, "is_public")) {
            m.isPublic = in.get("is_public").getAsBoolean();
        }
        // The id is given only now, after validation, because images attached below need m.id.
        if (id == null) {
            stamp(m);
            m.userId = me.id;
            moments.put(m.id, m);
        }
        m.updated = now();
        // Old images are freed before the new list is attached, so an image kept across an edit
        // ends up attached again rather than cleared.
        if (imageIds != null) {
            for (Long imageId : m.images) {
                images.get(imageId).imagableId = null;
                images.get(imageId).imagableType = null;
            }
            m.images = imageIds;
            for (Long imageId : imageIds) {
                ImageRow img = images.get(imageId);
                img.imagableType = "Moment";
                img.imagableId = m.id;
                img.updated = now();
            }
        }
        if (groupIds != null) {
            m.groups = groupIds;
        }
        // A tags array replaces the whole list; leaving tags out keeps both the list and the
        // counts.
        if (has(in, "tags")) {
            List<String> newTags = new ArrayList<>();
            for (JsonElement e : in.getAsJsonArray("tags")) {
                // Values are trimmed, empty and null entries are dropped, and case-insensitive
                // repeats keep only their first spelling.
                String value = e.isJsonNull() ? "" : e.getAsString().trim();
                if (!value.isEmpty() && newTags.stream().noneMatch(value::equalsIgnoreCase)) {
                    newTags.add(value);
                }
            }
            // Counts change only for real differences: old ["Beach", "sun"] and new ["beach",
            // "Sea"] take 1 from "sun" and add 1 to "Sea", while "beach" keeps its count and only
            // the stored spelling changes.
            for (String old : m.tags) {
                if (newTags.stream().noneMatch(old::equalsIgnoreCase)) {
                    countTag(me.id, old, -1);
                }
            }
            for (String value : newTags) {
                if (m.tags.stream().noneMatch(value::equalsIgnoreCase)) {
                    countTag(me.id, value, 1);
                }
            }
            m.tags = newTags;
        }
        return momentJson(m, me);
    }

    private Reply deleteMoment(UserRow me, long id) {
        MomentRow m = visibleMoment(me, id);
        if (m.userId != me.id) {
            throw new Refusal(404, "not your moment");
        }
        // Each tag of the moment gives back one use before the row goes, which keeps usage_count
        // equal to the number of moments using it.
        for (String value : m.tags) {
            countTag(me.id, value, -1);
        }
        moments.remove(id);
        // Conversations tied to the moment, public and private, are removed with it.
        conversations.values().removeIf(c -> c.momentId != null && c.momentId == id);
        return new Reply(204, null, new byte[0]);
    }

    private Object momentJson(MomentRow m, UserRow viewer) {
        UserRow author = users.get(m.userId);
        boolean mine = author.id == viewer.id;
        // Strangers get only the author's id and picture; the author and accepted friends see the
        // full user JSON.
        Object user = mine || friends(author.id, viewer.id) ? userJson(author, viewer)
                : obj("id", author.id, "profile_pic", imageJson(author.profilePic));
        List<Object> imageList = new ArrayList<>();
        for (Long imageId : m.images) {
            imageList.add(imageJson(images.get(imageId)));
        }
        // The groups are the author's own; others get an empty list so they do not store them.
        List<Object> groupList = new ArrayList<>();
        // For anyone but the author the list is empty, and getPublic then removes the key
        // altogether.
        for (Long groupId : mine ? m.groups : List.<Long>of()) {
            groupList.add(groupJson(groups.get(groupId)));
        }
        ConversationRow thread = null;
        // Only a private conversation is embedded; the loop keeps the last one found, and
        // postConversation reuses a private one for the same moment rather than making a second.
        for (ConversationRow c : conversations.values()) {
            if (c.momentId != null && c.momentId == m.id && !c.isPublic) {
                thread = c;
            }
        }
        return obj("id", m.id, "datetime", fmt(m.datetime), "text", m.text, "perma_link", "/moments/" + m.id,
                "tags", m.tags, "is_public", m.isPublic, "user", user, "location", locationJson(locations.get(m.locationId)),
                "conversation", thread == null ? null : conversationJson(thread, viewer), "images", imageList,
                "permission_groups", groupList, "created_at", fmt(m.created), "updated_at", fmt(m.updated));
    }

    // ---------------------------------------------------------------- conversations and comments

    private Object getConversations(UserRow me, Map<String, String> query) {
        Long after = date(query.get("updated_at"));
        List<Object> out = new ArrayList<>();
        for (ConversationRow c : conversations.values()) {
            if (c.users.contains(me.id) && (after == null || c.updated >= after)) {
                out.add(conversationJson(c, me));
            }
        }
        return out;
    }

    private Object postConversation(UserRow me, JsonObject body) {
        JsonObject in = inner(body, "conversation");
        Long momentId = lng(in, "moment_id");
        // A missing or null is_public means private.
        boolean isPublic = has(in, "is_public") && in.get("is_public").getAsBoolean();
        Set<Long> people = new LinkedHashSet<>();
        people.add(me.id);
        // A moment conversation always has the caller and the author as its people; the moment
        // must be visible to the caller.
        if (momentId != null) {
            MomentRow m = visibleMoment(me, momentId);
            people.add(m.userId);
        } else {
            String handles = str(in, "handles");
            // Handles may be separated by commas, semicolons or whitespace, and a leading @ is
            // dropped, so "@ann, bob" names ann and bob.
            for (String handle : (handles == null ? "" : handles).split("[,;\\s]+")) {
                if (handle.isEmpty()) {
                    continue;
                }
                UserRow u = userByHandle(handle.startsWith("@") ? handle.substring(1) : handle);
                if (u == null) {
                    throw new Refusal(404, "no user " + handle);
                }
                people.add(u.id);
            }
            // The caller is always in the set, so at least one other known handle is needed;
            // naming oneself only adds nothing.
            if (people.size() < 2) {
                throw new Refusal(422, "handles or moment_id required");
            }
        }
        for (ConversationRow c : conversations.values()) {
            // A moment conversation is reused when moment and privacy match; a free one when its
            // full set of past and present people equals the requested set, in any order.
            boolean same = momentId != null ? momentId.equals(c.momentId) && c.isPublic == isPublic
                    : c.momentId == null && withOwner(c).equals(people);
            if (same) {
                // Reuse adds only the caller back; others who left stay out until they comment
                // again.
                c.users.add(me.id);
                return conversationJson(c, me);
            }
        }
        ConversationRow c = stamp(new ConversationRow());
        c.momentId = momentId;
        c.ownerId = me.id;
        c.isPublic = isPublic;
        c.users.addAll(people);
        conversations.put(c.id, c);
        // getMoments filters on the moment's updated stamp, so without this bump a client syncing
        // with updated_at would not see the new embedded conversation.
        if (momentId != null && !isPublic) {
            moments.get(momentId).updated = now(); // its conversation field changed
        }
        return conversationJson(c, me);
    }

    /** The people of a conversation, counting those who deleted it for themselves. */
    private Set<Long> withOwner(ConversationRow c) {
        Set<Long> all = new LinkedHashSet<>(c.users);
        all.add(c.ownerId);
        for (CommentRow comment : c.comments) {
            all.add(comment.userId);
        }
        return all;
    }

    private Reply deleteConversation(UserRow me, long id) {
        ConversationRow c = conversations.get(id);
        // Leaving only removes the caller from users; the conversation and its comments stay for
        // everyone else. A second delete by the same user is a 404.
        if (c == null || !c.users.remove(me.id)) {
            throw new Refusal(404, "no such conversation");
        }
        return new Reply(204, null, new byte[0]);
    }

    private Object postComment(UserRow me, JsonObject body) {
        JsonObject in = inner(body, "comment");
        String text = str(in, "text");
        Long conversationId = lng(in, "conversation_id");
        ConversationRow c = conversationId == null ? null : conversations.get(conversationId);
        if (c == null) {
            throw new Refusal(404, "no such conversation");
        }
        // A former member may come back by commenting: on a moment thread when they can still see
        // the moment, otherwise when withOwner still counts them.
        if (!c.users.contains(me.id)) {
            boolean rejoin = c.momentId != null ? canSee(me, moments.get(c.momentId)) : withOwner(c).contains(me.id);
            if (!rejoin) {
                throw new Refusal(404, "no such conversation");
            }
            c.users.add(me.id);
        }
        // Membership is settled first, so a stranger gets 404 even with empty text; a rejoin made
        // above stays even when this check then refuses.
        if (blank(text)) {
            throw new Refusal(422, "text is required");
        }
        CommentRow comment = stamp(new CommentRow());
        comment.conversationId = c.id;
        comment.userId = me.id;
        comment.text = text;
        c.comments.add(comment);
        c.updated = now();
        // The data extra is {"context":{"conversations":<id>}}; it is the same for every
        // recipient, so it is built once.
        String data = gson.toJson(obj("context", obj("conversations", c.id)));
        synchronized (outbox) {
            // One Push per device of every current member except the author; a member who left
            // gets nothing until they rejoin.
            for (Long userId : c.users) {
                if (userId != me.id) {
                    for (String device : users.get(userId).devices) {
                        outbox.add(new Push(device, data, text));
                    }
                }
            }
        }
        return commentJson(comment, me);
    }

    private Object conversationJson(ConversationRow c, UserRow viewer) {
        List<Object> commentList = new ArrayList<>();
        for (CommentRow comment : c.comments) {
            commentList.add(commentJson(comment, viewer));
        }
        List<Object> userList = new ArrayList<>();
        // Lists current members only, each seen through the viewer, so permission_group in each
        // entry is the viewer's group for that person.
        for (Long userId : c.users) {
            userList.add(userJson(users.get(userId), viewer));
        }
        return obj("id", c.id, "moment_id", c.momentId, "owner_id", c.ownerId, "is_public", c.isPublic,
                "created_at", fmt(c.created), "updated_at", fmt(c.updated), "comments", commentList, "users", userList);
    }

    private Object commentJson(CommentRow comment, UserRow viewer) {
        return obj("id", comment.id, "conversation_id", comment.conversationId, "user_id", comment.userId,
                "text", comment.text, "created_at", fmt(comment.created), "updated_at", fmt(comment.updated),
                "user", userJson(users.get(comment.userId), viewer));
    }

    private Object userJson(UserRow u, UserRow viewer) {
        // permission_group is the group the viewer put u in; it is left out for the viewer's own
        // user and for people without a friendship.
        Long groupId = u.id == viewer.id ? null : placed(viewer.id, u.id);
        return obj("id", u.id, "handle", u.handle, "email", u.email, "fullname", u.fullname, "birthdate", u.birthdate,
                "profile_pic", imageJson(u.profilePic), "permission_group", groupId == null ? null : groupJson(groups.get(groupId)));
    }

    // ---------------------------------------------------------------- helpers

    private <T extends Row> T stamp(T row) {
        // One counter for all row kinds, so no two rows of any kind share an id; created and
        // updated start equal.
        row.id = nextId++;
        row.created = now();
        row.updated = row.created;
        return row;
    }

    /** Whole seconds, the resolution of the wire format; updated_at filters keep rows at or after it. */
    private static long now() {
        // 12345 ms becomes 12000 ms. Matching the wire resolution means a row stamped just now
        // also passes an updated_at filter equal to its formatted time.
        return System.currentTimeMillis() / 1000 * 1000;
    }

    private static String fmt(long millis) {
        return DATE.format(Instant.ofEpochMilli(millis));
    }

    private static Long date(String s) {
        return date(s, false);
    }
    /** Parses the wire format; null stays null, anything else unparsable is a 422 (or null if lenient). */
    private static Long date(String s, boolean lenient) {
        if (s == null) {
            return null;
        }
        try {
            // The formatter has a fixed UTC zone, so the parsed fields convert to an Instant
            // without an offset in the text.
            return Instant.from(DATE.parse(s)).toEpochMilli();
        } catch (RuntimeException e) {
            if (lenient) {
                return null;
            }
            throw new Refusal(422, "bad date " + s);
        }
    }

    private static double[] corner(String s) {
        try {
            // Brackets and whitespace are stripped before splitting, so "[40.7, -74.0]" gives
            // {40.7, -74.0}; a missing second value fails with the index error caught below.
            String[] xy = s.replaceAll("[\\[\\]\\s]", "").split(",");
            return new double[] {Double.parseDouble(xy[0]), Double.parseDouble(xy[1])};
        } catch (RuntimeException e) {
            throw new Refusal(422, "corner must look like [lat,lng]: " + s);
        }
    }

    private static int intParam(Map<String, String> query, String key) {
        try {
            return Integer.parseInt(query.get(key));
        } catch (NumberFormatException e) {
            throw new Refusal(422, "bad " + key);
        }
    }

    private static long longId(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            // A bad id is treated as a missing resource, not a bad request.
            throw new Refusal(404, "bad id " + s);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                // Pairs without '=' or with an empty name are skipped; a repeated name keeps its
                // last value, and URL decoding turns '+' into a space.
                if (eq > 0) {
                    out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return out;
    }

    /** A parameter of a header value such as boundary=... or name="..."; null when absent. */
    private static String param(String header, String name) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            // The name plus '=' must start the trimmed piece, ignoring case, so asking for name
            // does not match filename="...".
            if (p.regionMatches(true, 0, name + "=", 0, name.length() + 1)) {
                String v = p.substring(name.length() + 1);
                // Exactly one pair of surrounding quotes is removed; a lone quote character is
                // returned as it is.
                return v.length() > 1 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static String headerValue(String headers, String name) {
        for (String line : headers.split("\r\n")) {
            int colon = line.indexOf(':');
            // The first matching header line wins; names match without regard to case.
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    private JsonObject parse(byte[] body) {
        String s = new String(body, StandardCharsets.UTF_8).trim();
        try {
            // An empty body, or the JSON literal null, gives an empty object, so inner() then
            // reports the missing key; arrays and malformed text become a 422.
            JsonObject o = s.isEmpty() ? null : gson.fromJson(s, JsonObject.class);
            return o == null ? new JsonObject() : o;
        } catch (RuntimeException e) {
            throw new Refusal(422, "body is not a JSON object");
        }
    }

    private static JsonObject inner(JsonObject body, String key) {
        // Requests wrap their fields, as in {"moment": {...}}; a missing key or a non-object value
        // is a 422.
        if (!body.has(key) || !body.get(key).isJsonObject()) {
            throw new Refusal(422, "body needs a \"" + key + "\" object");
        }
        return body.getAsJsonObject(key);
    }

    private static boolean has(JsonObject o, String key) {
        // A JSON null counts as absent, so on a PUT sending null leaves a field as it was rather
        // than clearing it.
        return o.has(key) && !o.get(key).isJsonNull();
    }

    private static String str(JsonObject o, String key) {
        return has(o, key) ? o.get(key).getAsString() : null;
    }

    private static Long lng(JsonObject o, String key) {
        try {
            return has(o, key) ? o.get(key).getAsLong() : null;
        } catch (RuntimeException e) {
            throw new Refusal(422, "bad " + key);
        }
    }

    private static Double dbl(JsonObject o, String key) {
        try {
            return has(o, key) ? o.get(key).getAsDouble() : null;
        } catch (RuntimeException e) {
            throw new Refusal(422, "bad " + key);
        }
    }

    private static List<Long> ids(JsonArray array) {
        List<Long> out = new ArrayList<>();
        for (JsonElement e : array) {
            try {
                // Order is kept and repeats are dropped: [3, 3, 5] gives [3, 5]. String ids such
                // as "7" also parse through getAsLong.
                if (!out.contains(e.getAsLong())) {
                    out.add(e.getAsLong());
                }
            } catch (RuntimeException ex) {
                throw new Refusal(422, "bad id " + e);
            }
        }
        return out;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Arguments alternate name and value; the LinkedHashMap keeps them in that order,
            // which is the field order in the JSON.
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private Reply json(int status, Object value) {
        // Every JSON reply, errors included, is UTF-8 with the charset named in the content type.
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private Reply error(int status, String message) {
        return json(status, obj("error", message));
    }
}
