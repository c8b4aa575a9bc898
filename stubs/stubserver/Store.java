// Stand-in for the app's own server: the in-memory state and the rules behind each call.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Users, events, stored files, blocks, feedback and reports of the server stand-in, and the rule of
 * each call. Users start from /stubdata/users.json; everything else starts empty.
 */
final class Store {
    static final Gson GSON = new Gson();
    static final int SAPS_PUBLIC_EVENT = 10, SAPS_ANSWER = 5;
    /** Free and Match slots lie within the day's hours, 08:00 to 22:00. */
    static final int DAY_START = 8 * 60, DAY_END = 22 * 60;
    /** Month summary: a day shows the most pressing status of its events, in this order. */
    private static final List<Integer> PRIORITY = List.of(1, 5, 2, 4);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("H:mm");

    /** A 4xx answer with {"description": message}. */
    static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String description) {
            super(description);
            this.status = status;
        }
    }

    /** Serialized as the profile's user object; transient fields stay on the server. */
    static final class User {
        String username, firstName = "", lastName = "", avatar = "", city = "", country = "", phone = "", gender = "", dob = "";
        transient String password, token;
        transient int saps;
        transient Set<String> blocked = new HashSet<>();
    }

    static final class GuestStatus {
        String guest, status;

        GuestStatus(String guest, String status) {
            this.guest = guest;
            this.status = status;
        }
    }

    static final class Comment {
        String username, comment, timestatmp;
    }

    /** Serialized as the event object of the event lists. */
    static final class Event {
        String _id, owner, date, startTime, endTime, eventTitle, description, eventType, calendarType, groupId;
        List<GuestStatus> guestStatus = new ArrayList<>();
        List<String> images = new ArrayList<>();
        transient List<Comment> comments = new ArrayList<>();

        GuestStatus guest(String name) {
            for (GuestStatus g : guestStatus) if (g.guest.equals(name)) return g;
            return null;
        }

        String statusOf(String name) {
            GuestStatus g = guest(name);
            return g == null ? null : g.status;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Event> events = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final List<JsonObject> reports = new ArrayList<>();

    Store() {
        InputStream in = Store.class.getResourceAsStream("/stubdata/users.json");
        if (in == null) throw new IllegalStateException("/stubdata/users.json is not on the class path");
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement el : seed.getAsJsonArray("users")) {
            User u = GSON.fromJson(el, User.class);
            u.password = el.getAsJsonObject().get("password").getAsString();
            users.put(u.username, u);
        }
    }

    // ---- helpers ----

    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        return o;
    }

    static String need(JsonObject in, String key) {
        JsonElement v = in.get(key);
        if (v == null || v.isJsonNull()) throw new ApiError(400, "missing field: " + key);
        return v.getAsString();
    }

    static String opt(JsonObject in, String key) {
        JsonElement v = in.get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private String newId(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private User user(String name) {
        User u = users.get(name);
        if (u == null) throw new ApiError(404, "no such user: " + name);
        return u;
    }

    private Event event(String id) {
        Event e = events.get(id);
        if (e == null) throw new ApiError(404, "no such event");
        return e;
    }

    private static LocalDate date(String s) {
        try {
            return LocalDate.parse(s);
        } catch (DateTimeParseException e) {
            throw new ApiError(400, "bad date: " + s);
        }
    }

    /** "HH:mm" or "" (untimed) in, the same normalized out. */
    private static String time(String s) {
        if (s.isEmpty()) return s;
        try {
            return LocalTime.parse(s, TIME).toString();
        } catch (DateTimeParseException e) {
            throw new ApiError(400, "bad time: " + s);
        }
    }

    private static int minutes(String hhmm) {
        LocalTime t = LocalTime.parse(hhmm);
        return t.getHour() * 60 + t.getMinute();
    }

    private static String calendarType(String s) {
        if (!s.equals("public") && !s.equals("private")) throw new ApiError(400, "bad calendarType: " + s);
        return s;
    }

    private int addSaps(String username, int points) {
        user(username).saps += points;
        return points;
    }

    // ---- login ----

    synchronized JsonObject login(JsonObject in) {
        String name = need(in, "username"), password = need(in, "password");
        if (name.isEmpty() || password.isEmpty()) throw new ApiError(400, "username and password required");
        User u = users.get(name);
        if (u == null) {
            u = new User();
            u.username = name;
            u.password = password;
            users.put(name, u);
        } else if (!u.password.equals(password)) {
            throw new ApiError(400, "wrong password");
        }
        if (u.token == null) {
            u.token = newId(32);
            tokens.put(u.token, name);
        }
        return obj("token", u.token);
    }

    /** The user the token belongs to if it is the one named, else null. */
    synchronized String signedIn(String token, String username) {
        return token != null && username != null && username.equals(tokens.get(token)) ? username : null;
    }

    // ---- events ----

    synchronized JsonObject getEvent(JsonObject in) {
        if (in.has("eventId")) return eventDetail(need(in, "eventId"));
        if (in.has("groupId")) {
            String groupId = need(in, "groupId");
            return obj("events", events.values().stream().filter(e -> groupId.equals(e.groupId))
                    .sorted(Comparator.comparing((Event e) -> e.date).thenComparing(e -> e.startTime))
                    .collect(Collectors.toList()));
        }
        String guest = need(in, "guest");
        if (in.has("yearMonth")) return monthSummary(need(in, "yearMonth"), guest);
        String date = date(need(in, "date")).toString(), type = calendarType(need(in, "calendarType")), status = opt(in, "status");
        return obj("events", events.values().stream()
                .filter(e -> e.date.equals(date) && e.calendarType.equals(type) && e.statusOf(guest) != null
                        && (status.isEmpty() || status.equals(e.statusOf(guest))))
                .sorted(Comparator.comparing(e -> e.startTime))
                .collect(Collectors.toList()));
    }

    /** Status codes: 1 unread invitation, 2 own event, 4 refused, 5 accepted. */
    private JsonObject monthSummary(String yearMonth, String user) {
        String prefix;
        try {
            prefix = YearMonth.parse(yearMonth) + "-";
        } catch (DateTimeParseException ex) {
            throw new ApiError(400, "bad yearMonth: " + yearMonth);
        }
        Map<String, Integer> days = new TreeMap<>();
        for (Event e : events.values()) {
            String status = e.statusOf(user);
            if (!e.date.startsWith(prefix) || status == null) continue;
            int code = e.owner.equals(user) ? 2 : status.equals("unread") ? 1 : status.equals("going") ? 5 : 4;
            days.merge(e.date, code, (a, b) -> PRIORITY.indexOf(a) <= PRIORITY.indexOf(b) ? a : b);
        }
        JsonArray list = new JsonArray();
        days.forEach((date, status) -> list.add(obj("date", date, "status", status)));
        return obj("events", list);
    }

    private JsonObject eventDetail(String id) {
        Event e = events.get(id);
        if (e == null) return new JsonObject();
        JsonObject o = GSON.toJsonTree(e).getAsJsonObject();
        for (String status : new String[]{"going", "notgoing", "unread"}) {
            o.add(status, GSON.toJsonTree(e.guestStatus.stream().filter(g -> g.status.equals(status))
                    .map(g -> g.guest).collect(Collectors.toList())));
        }
        o.add("comments", GSON.toJsonTree(e.comments));
        o.addProperty("timeSensibility", timeSensibility(e.date));
        return obj("events", o);
    }

    /** How far the date lies from today: "today", "tomorrow", "in 3 days", "yesterday", "2 days ago". */
    static String timeSensibility(String date) {
        long d = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(date));
        return d == 0 ? "today" : d == 1 ? "tomorrow" : d == -1 ? "yesterday" : d > 0 ? "in " + d + " days" : -d + " days ago";
    }

    /** Creates an event, or deletes one (only its owner may) when "delete" is "true". */
    synchronized JsonObject postEvent(JsonObject in, String signedIn) {
        if (opt(in, "delete").equals("true")) {
            Event e = event(need(in, "eventId"));
            if (!e.owner.equals(signedIn)) throw new ApiError(403, "only the owner can delete the event");
            events.remove(e._id);
            return new JsonObject();
        }
        Event e = new Event();
        e.owner = user(need(in, "owner")).username;
        e.date = date(need(in, "date")).toString();
        e.startTime = time(need(in, "startTime"));
        e.endTime = time(need(in, "endTime"));
        if (e.startTime.isEmpty() != e.endTime.isEmpty()) throw new ApiError(400, "startTime and endTime go together");
        e.eventTitle = need(in, "eventTitle");
        e.description = need(in, "description");
        e.eventType = need(in, "eventType");
        e.calendarType = calendarType(need(in, "calendarType"));
        e.groupId = opt(in, "groupId");
        e.guestStatus.add(new GuestStatus(e.owner, "going"));
        for (String g : need(in, "guests").trim().split("\\s+")) {
            if (!g.isEmpty() && e.guest(g) == null) e.guestStatus.add(new GuestStatus(g, "unread"));
        }
        e._id = newId(12);
        events.put(e._id, e);
        int saps = e.calendarType.equals("public") ? addSaps(e.owner, SAPS_PUBLIC_EVENT) : 0;
        return obj("eventId", e._id, "saps", saps);
    }

    /** A guest's first answer earns points; changing it later earns none. */
    synchronized JsonObject eventStatus(JsonObject in) {
        Event e = event(need(in, "eventId"));
        String guest = need(in, "guest"), status = need(in, "status");
        if (!status.equals("going") && !status.equals("notgoing")) throw new ApiError(400, "bad status: " + status);
        GuestStatus g = e.guest(guest);
        if (g == null) throw new ApiError(400, guest + " is not invited");
        int saps = g.status.equals("unread") ? addSaps(guest, SAPS_ANSWER) : 0;
        g.status = status;
        return obj("saps", saps);
    }

    synchronized JsonObject eventComment(JsonObject in) {
        Event e = event(need(in, "eventId"));
        Comment c = new Comment();
        c.username = need(in, "username");
        c.comment = need(in, "comment");
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS'000'"); // microseconds
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        c.timestatmp = utc.format(new Date());
        e.comments.add(c);
        return new JsonObject();
    }

    /**
     * The gaps within the day's hours between the timed events the users go to that day (Match: both
     * users; Free: the partner's, named by user2 when it is given, else by user1).
     */
    synchronized JsonObject slots(JsonObject in) {
        String type = need(in, "slotType"), date = date(need(in, "date")).toString();
        List<int[]> busy;
        if (type.equals("Match")) {
            busy = busy(need(in, "user1"), date);
            busy.addAll(busy(need(in, "user2"), date));
        } else if (type.equals("Free")) {
            String partner = opt(in, "user2");
            busy = busy(partner.isEmpty() ? need(in, "user1") : partner, date);
        } else throw new ApiError(400, "bad slotType: " + type);
        busy.sort(Comparator.comparingInt(b -> b[0]));
        List<List<String>> slots = new ArrayList<>();
        int from = DAY_START;
        for (int[] b : busy) {
            if (b[0] > from && from < DAY_END) slots.add(List.of(clock(from), clock(Math.min(b[0], DAY_END))));
            from = Math.max(from, b[1]);
        }
        if (from < DAY_END) slots.add(List.of(clock(from), clock(DAY_END)));
        return obj("slots", slots);
    }

    private List<int[]> busy(String user, String date) {
        List<int[]> busy = new ArrayList<>();
        for (Event e : events.values()) {
            if (!e.date.equals(date) || e.startTime.isEmpty() || !"going".equals(e.statusOf(user))) continue;
            int start = minutes(e.startTime), end = minutes(e.endTime);
            busy.add(new int[]{start, end <= start ? 24 * 60 : end}); // an end past midnight ends the day
        }
        return busy;
    }

    private static String clock(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    // ---- users ----

    synchronized JsonObject profile(JsonObject in) {
        return obj("user", user(need(in, "username")));
    }

    synchronized JsonObject updateProfile(JsonObject in) {
        User u = user(need(in, "username"));
        u.firstName = need(in, "firstName");
        u.lastName = need(in, "lastName");
        u.dob = need(in, "dob");
        u.gender = need(in, "gender");
        u.city = need(in, "city");
        u.country = need(in, "country");
        return new JsonObject();
    }

    synchronized JsonObject saps(JsonObject in) {
        return obj("saps", user(need(in, "username")).saps);
    }

    /** GET: has username blocked blockUsername? */
    synchronized JsonObject isBlocked(JsonObject in) {
        boolean blocked = user(need(in, "username")).blocked.contains(need(in, "blockUsername"));
        return obj("status", String.valueOf(blocked));
    }

    /** POST: block "1" blocks, anything else unblocks. */
    synchronized JsonObject block(JsonObject in) {
        User u = user(need(in, "username"));
        String other = need(in, "blockUsername");
        if (need(in, "block").equals("1")) u.blocked.add(other);
        else u.blocked.remove(other);
        return new JsonObject();
    }

    /** The registered users whose phone number has the same digits as one of the given numbers. */
    synchronized JsonObject contacts(JsonObject in) {
        JsonElement phones = in.get("phones");
        if (phones == null || !phones.isJsonArray()) throw new ApiError(400, "missing field: phones");
        Set<String> wanted = new HashSet<>();
        for (JsonElement p : phones.getAsJsonArray()) wanted.add(p.getAsString().replaceAll("\\D+", ""));
        return obj("users", users.values().stream()
                .filter(u -> !u.phone.isEmpty() && wanted.contains(u.phone.replaceAll("\\D+", "")))
                .collect(Collectors.toList()));
    }

    // ---- files, feedback, reports ----

    private String saveFile(Multipart.Part p) {
        String name = p.filename(), ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
        String file = newId(8) + ext;
        files.put(file, p.data());
        return file;
    }

    private static Multipart.Part needFile(Map<String, Multipart.Part> parts, String key) {
        Multipart.Part p = parts.get(key);
        if (p == null) throw new ApiError(400, "missing file: " + key);
        return p;
    }

    /** Returns the new image's path; the user's avatar becomes its file name. */
    synchronized String profileImage(JsonObject in, Map<String, Multipart.Part> parts) {
        User u = user(need(in, "username"));
        u.avatar = saveFile(needFile(parts, "image"));
        return "/images/" + u.avatar;
    }

    /** Returns the new image's path, appended to the event's images. */
    synchronized String eventImage(JsonObject in, Map<String, Multipart.Part> parts) {
        Event e = event(need(in, "eventId"));
        String path = "/images/" + saveFile(needFile(parts, "image"));
        e.images.add(path);
        return path;
    }

    synchronized byte[] file(String name) {
        byte[] data = files.get(name);
        if (data == null) throw new ApiError(404, "no such image");
        return data;
    }

    synchronized JsonObject feedback(JsonObject in, Map<String, Multipart.Part> parts, String from) {
        JsonObject f = obj("username", from, "message", need(in, "name"), "type", need(in, "type"));
        for (String key : new String[]{"file", "video", "audio"}) {
            if (parts.containsKey(key)) f.addProperty(key, "/images/" + saveFile(parts.get(key)));
        }
        feedback.add(f);
        return new JsonObject();
    }

    synchronized JsonObject report(JsonObject in) {
        reports.add(obj("username", need(in, "username"), "eventId", opt(in, "eventId"), "content", need(in, "content")));
        return new JsonObject();
    }
}
