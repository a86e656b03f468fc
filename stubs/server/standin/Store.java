// Stand-in for the tracker platform's database: the stand-in server's in-memory store, seeded from seed.json.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

/** Times in the seed that are 0 or negative are seconds relative to the moment it is loaded. */
public class Store {
    public static class Operator { public int id; public String company, phone, address, introduction, logo; public Map<String, String> typeAlias = new HashMap<>(); }
    public static class User { public int id, operatorId; public String account, phone, password, token; }
    public static class Group { public int id, userId; public String name; }
    public static class DeviceType { public int id; public String name; }
    public static class Device { public int id, userId, typeId, groupId, speedLimit, status = -1, maintainId = -1; public String name, imei, sim, remarks; public long heartTime; }
    public static class Position { public int deviceId, mode; public double latitude, longitude; public long time; public float speed, course, accuracy; public JsonObject attributes; }
    public static class Fence { public int id, userId; public String name, type, area; public Set<Integer> deviceIds = new TreeSet<>(); }
    public static class CommandView { public int id; public String name, description; public JsonArray view; }
    public static class CommandRecord { public int id, deviceId, commandId, time, status; public String name, res; public long reqTime; }
    public static class Event { public int id, deviceId, type; public long time; public boolean read; public String geoName; public JsonObject attributes; }
    public static class Share { public int id, ownerId, userId; public String token; }
    public static class Maintain { public int id, deviceId; public String mobile, description; }
    public static class Release { public int type; public String version, updateDes; }
    public static class Place { public String name, address; public double latitude, longitude; }

    public List<Operator> operators = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Group> groups = new ArrayList<>();
    public List<DeviceType> deviceTypes = new ArrayList<>();
    public List<Device> devices = new ArrayList<>();
    /** Every fix of every device; a device's current position is its latest fix. */
    public List<Position> positions = new ArrayList<>();
    public List<Fence> fences = new ArrayList<>();
    public List<CommandView> commandViews = new ArrayList<>();
    /** Device type id to its comma-separated command view ids. */
    public Map<String, String> commandIdsByType = new LinkedHashMap<>();
    public List<CommandRecord> commandRecords = new ArrayList<>();
    public List<Event> events = new ArrayList<>();
    public List<Share> shares = new ArrayList<>();
    public List<Maintain> maintains = new ArrayList<>();
    public List<Release> releases = new ArrayList<>();
    public List<Place> places = new ArrayList<>();
    /** SMS codes issued by /api/sendcode, keyed "type:mobile". */
    public Map<String, String> codes = new HashMap<>();
    public int nextId = 1000;

    public synchronized void load(String path) {
        try {
            Store seed = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8), Store.class);
            for (Field field : Store.class.getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) field.set(this, field.get(seed));
            }
        } catch (IOException | IllegalAccessException e) {
            throw new IllegalStateException("cannot load seed " + path, e);
        }
        long now = System.currentTimeMillis();
        for (Position position : positions) position.time = at(position.time, now);
        for (Event event : events) event.time = at(event.time, now);
        for (CommandRecord record : commandRecords) record.reqTime = at(record.reqTime, now);
        for (Device device : devices) device.heartTime = at(device.heartTime, now);
    }

    private static long at(long time, long now) {
        return time <= 0 ? now + time * 1000 : time;
    }

    public static <T> T find(List<T> list, Predicate<T> test) {
        for (T item : list) if (test.test(item)) return item;
        return null;
    }

    public synchronized User user(String accountOrPhone) {
        return find(users, u -> accountOrPhone != null && (accountOrPhone.equals(u.account) || accountOrPhone.equals(u.phone)));
    }

    public synchronized User user(int id) {
        return find(users, u -> u.id == id);
    }

    public synchronized Device device(int id) {
        return find(devices, d -> d.id == id);
    }

    public synchronized Fence fence(int id) {
        return find(fences, f -> f.id == id);
    }

    public synchronized Position latest(int deviceId) {
        Position latest = null;
        for (Position p : positions) if (p.deviceId == deviceId && (latest == null || p.time >= latest.time)) latest = p;
        return latest;
    }

    /** {acting user id, user id whose fleet is shown} for a login token or a share token; null if unknown. */
    public synchronized int[] session(String token) {
        if (token == null || token.isEmpty()) return null;
        User user = find(users, u -> token.equals(u.token));
        if (user != null) return new int[]{user.id, user.id};
        Share share = find(shares, s -> token.equals(s.token));
        return share == null ? null : new int[]{share.userId, share.ownerId};
    }
}
