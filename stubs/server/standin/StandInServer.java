// Stand-in for the servers the app calls: tracker API (tracker.example:8038), push WebSocket (push.example:8038), update server (www.update-server.example:8038), Baidu geocoder web API (api.map.baidu.com).
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoWSD;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import standin.Store.*;

import static fi.iki.elonen.NanoHTTPD.MIME_PLAINTEXT;
import static fi.iki.elonen.NanoHTTPD.newFixedLengthResponse;

/**
 * Listens on 127.0.0.1:8038 for every host, and on port 80 too when it can bind it (the geocoder URL has no port).
 * Answers are {"code":0,"msg":..,"data":..}; a refused request gets a non-zero code and a message. Paths collapse repeated slashes.
 */
public class StandInServer {
    public static final Store store = new Store();
    public static final List<PushSocket> sockets = new CopyOnWriteArrayList<>();
    /** "METHOD /path" of every request answered since the last reset. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    private static final Gson gson = new Gson();
    private static final Random random = new Random();
    private static final int PAGE = 10;
    private static StandInServer running;
    private static boolean verbose;
    public static boolean port80;

    /** Starts the server once per JVM (loading the seed) and returns the running one. */
    public static synchronized StandInServer start() {
        if (running != null) return running;
        reset();
        try {
            new Listener(8038).start(0, true);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot listen on 8038", e);
        }
        try {
            new Listener(80).start(0, true);
            port80 = true;
        } catch (IOException e) {
            System.err.println("stand-in server: port 80 not bound (" + e.getMessage() + "), the geocoder answers on 8038 only");
        }
        running = new StandInServer();
        return running;
    }

    /** Reloads the store from the seed (system property standin.seed) and closes every push connection. */
    public static void reset() {
        synchronized (store) {
            store.load(System.getProperty("standin.seed", "stubs/server/seed.json"));
            for (PushSocket socket : sockets) socket.closeQuietly();
            sockets.clear();
            requests.clear();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        verbose = true;
        start();
        System.out.println("stand-in server listening on 127.0.0.1:8038" + (port80 ? " and :80" : ""));
        Thread.currentThread().join();
    }

    /** Listens where the app finds its servers (the hosts file may map them to another loopback address). */
    private static String address() {
        try {
            return InetAddress.getByName("tracker.example").getHostAddress();
        } catch (IOException unmapped) {
            return "127.0.0.1";
        }
    }

    private static class Listener extends NanoWSD {
        Listener(int port) {
            super(address(), port);
        }

        @Override
        public Response serve(IHTTPSession request) {
            if (isWebsocketRequested(request) && fleet(request) < 0) {
                return newFixedLengthResponse(Response.Status.UNAUTHORIZED, MIME_PLAINTEXT, "unknown token");
            }
            return super.serve(request);
        }

        @Override
        protected WebSocket openWebSocket(IHTTPSession handshake) {
            return new PushSocket(handshake, fleet(handshake));
        }

        @Override
        protected Response serveHttp(IHTTPSession request) {
            return answer(request);
        }
    }

    private static int fleet(IHTTPSession request) {
        String path = request.getUri().replaceAll("/+", "/");
        int[] session = path.startsWith("/websocket/") ? store.session(path.substring(11)) : null;
        return session == null ? -1 : session[1];
    }

    private static Response answer(IHTTPSession request) {
        String path = request.getUri().replaceAll("/+", "/").replaceAll("(.)/$", "$1");
        requests.add(request.getMethod() + " " + path);
        Object answer;
        try {
            JsonObject in = input(request);
            Object data;
            synchronized (store) {
                data = route(request.getMethod(), path.split("/"), in, request.getHeaders().get("token"));
            }
            answer = data instanceof Response ? data : envelope(0, "success", data);
        } catch (Refused e) {
            answer = envelope(e.code, e.getMessage(), null);
        } catch (Exception e) {
            answer = envelope(1, "参数错误: " + e, null);
        }
        if (verbose) System.out.println(request.getMethod() + " " + path + " -> " + (answer instanceof Response ? ((Response) answer).getStatus() : ((JsonObject) answer).get("code")));
        return answer instanceof Response ? (Response) answer : json((JsonObject) answer);
    }

    private static Object route(Method method, String[] p, JsonObject in, String token) throws Exception {
        StringBuilder route = new StringBuilder(method.name());
        int number = 0;
        for (int i = 1; i < p.length; i++) {
            boolean isNumber = p[i].matches("\\d{1,9}");
            if (isNumber) number = Integer.parseInt(p[i]);
            route.append('/').append(isNumber ? "#" : p[i]);
        }
        final String key = route.toString();
        final int id = number;
        switch (key) {
            case "POST/users/login": {
                User user = store.user(str(in, "phone"));
                check(user != null && user.password.equals(str(in, "password")), "账号或密码错误");
                if (user.token == null) user.token = UUID.randomUUID().toString().replace("-", "");
                JsonObject data = userJson(user);
                data.addProperty("token", user.token);
                return data;
            }
            case "POST/users/register": {
                String phone = str(in, "phone");
                check(phone != null && store.user(phone) == null, "该手机号已注册");
                User user = new User();
                user.password = password(in);
                checkCode("0", phone, in);
                user.id = store.nextId++;
                user.account = user.phone = phone;
                user.operatorId = store.operators.isEmpty() ? 0 : store.operators.get(0).id;
                store.users.add(user);
                return userJson(user);
            }
            case "PUT/users/resetpwd": {
                User user = store.user(str(in, "phone"));
                check(user != null, "该手机号未注册");
                String password = password(in);
                checkCode("1", str(in, "phone"), in);
                user.password = password;
                user.token = null;
                return null;
            }
            case "POST/api/sendcode": {
                String mobile = str(in, "mobile");
                check(mobile != null && mobile.matches("\\d{11}"), "手机号格式不对");
                boolean known = store.user(mobile) != null;
                check("0".equals(str(in, "type")) ? !known : known, known ? "该手机号已注册" : "该手机号未注册");
                String code = String.valueOf(100000 + random.nextInt(900000));
                store.codes.put(str(in, "type") + ":" + mobile, code);
                // No SMS is sent: the code only goes to standard output, even when verbose is off.
                System.out.println("stand-in server: SMS code for " + mobile + ": " + code);
                return obj("mobile", mobile);
            }
            case "GET/api/version": {
                Release newest = null;
                for (Release release : store.releases) {
                    if (release.type == num(in, "type", 0) && (newest == null || compareVersions(release.version, newest.version) > 0)) newest = release;
                }
                check(newest != null, "暂无版本");
                return obj("version", newest.version, "updateDes", newest.updateDes, "url", "http://www.update-server.example:8038/apk/client-" + newest.version + ".apk");
            }
            case "GET/geocoder/v2":
                return geocode(in);
            case "POST/report":
                return report(in);
        }
        if (key.startsWith("GET/apk/")) return apk(p[2]);
        if (key.startsWith("GET/logo/")) return logo(p[2]);
        int[] session = store.session(token);
        if (session == null) throw new Refused(401, "登录已失效，请重新登录");
        final User person = store.user(session[0]);
        final int fleet = session[1];
        if (key.startsWith("POST/usershares/")) {
            User to = store.user(p[2]);
            check(to != null, "账号不存在");
            check(to.id != person.id, "不能共享给自己");
            check(Store.find(store.shares, s -> s.ownerId == person.id && s.userId == to.id) == null, "已共享给该用户");
            Share share = new Share();
            share.id = store.nextId++;
            share.ownerId = person.id;
            share.userId = to.id;
            share.token = UUID.randomUUID().toString().replace("-", "");
            store.shares.add(share);
            return shareJson(share, to, false);
        }
        switch (key) {
            case "PUT/users/updatepass":
                person.password = password(in);
                person.token = null;
                return null;
            case "GET/users":
                return obj("user", userJson(person), "messages", obj("unReadEventCount", events(fleet).stream().filter(e -> !e.read).count()));
            case "GET/usershares": {
                JsonArray out = new JsonArray();
                for (Share share : store.shares) if (share.ownerId == person.id) out.add(shareJson(share, store.user(share.userId), false));
                return out;
            }
            case "GET/usershares/users": {
                JsonArray out = new JsonArray();
                for (Share share : store.shares) if (share.userId == person.id) out.add(shareJson(share, store.user(share.ownerId), true));
                return out;
            }
            case "DELETE/usershares/#": {
                Share share = Store.find(store.shares, s -> s.id == id && (s.ownerId == person.id || s.userId == person.id));
                check(share != null, "共享不存在");
                store.shares.remove(share);
                return id;
            }
            case "GET/devices":
                return fleetDevices(fleet).stream().map(StandInServer::deviceJson).collect(Collectors.toList());
            case "GET/devices/tree": {
                JsonArray out = new JsonArray();
                for (Group group : store.groups) if (group.userId == fleet) out.add(obj("id", group.id, "parentId", 0, "type", "group", "name", group.name));
                for (Device device : fleetDevices(fleet)) out.add(obj("id", device.id, "parentId", device.groupId, "type", "device", "name", device.name));
                return out;
            }
            case "GET/positions":
                return fleetDevices(fleet).stream().map(d -> store.latest(d.id)).filter(x -> x != null).map(StandInServer::positionJson).collect(Collectors.toList());
            case "GET/positions/history": {
                Device device = own(fleet, num(in, "id", 0));
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long start = format.parse(str(in, "start")).getTime(), end = format.parse(str(in, "end")).getTime();
                return store.positions.stream().filter(x -> x.deviceId == device.id && x.time >= start && x.time <= end)
                        .sorted(Comparator.comparingLong(x -> x.time)).map(StandInServer::positionJson).collect(Collectors.toList());
            }
            case "GET/devices/#":
                return deviceJson(own(fleet, id));
            case "PUT/devices/#": {
                Device device = own(fleet, id);
                String value;
                if ((value = str(in, "name")) != null) device.name = value;
                if ((value = str(in, "sim")) != null) device.sim = value;
                if ((value = str(in, "remarks")) != null) device.remarks = value;
                if ((value = str(in, "uniqueId")) != null || (value = str(in, "imei")) != null) device.imei = unusedImei(value, device);
                device.speedLimit = num(in, "speedLimit", device.speedLimit);
                device.typeId = type(num(in, "type", num(in, "typeId", device.typeId)));
                device.groupId = group(fleet, num(in, "groupId", device.groupId));
                return deviceJson(device);
            }
            case "POST/devices/#": {
                Device device = new Device();
                device.imei = unusedImei(str(in, "imei"), device);
                device.typeId = type(num(in, "typeId", 0));
                device.groupId = group(fleet, num(in, "groupId", 0));
                device.id = store.nextId++;
                device.userId = fleet;
                device.name = str(in, "name") != null ? str(in, "name") : device.imei;
                device.sim = str(in, "sim");
                device.remarks = str(in, "remarks");
                store.devices.add(device);
                return device.id;
            }
            case "DELETE/devices/#":
                store.devices.remove(own(fleet, id));
                store.positions.removeIf(x -> x.deviceId == id);
                store.events.removeIf(x -> x.deviceId == id);
                store.commandRecords.removeIf(x -> x.deviceId == id);
                store.maintains.removeIf(x -> x.deviceId == id);
                for (Fence fence : store.fences) fence.deviceIds.remove(id);
                return id;
            case "PUT/devices/transfer/#": {
                Device device = own(fleet, id);
                User to = store.user(str(in, "account") != null ? str(in, "account") : str(in, "phone"));
                check(to != null && to.password.equals(str(in, "password")), "账号或密码错误");
                check(to.id != device.userId, "设备已属于该账号");
                device.userId = to.id;
                device.groupId = 0;
                for (Fence fence : store.fences) fence.deviceIds.remove(id);
                return id;
            }
            case "GET/devices/geofenceids/#":
                own(fleet, id);
                return store.fences.stream().filter(f -> f.deviceIds.contains(id)).map(f -> f.id).collect(Collectors.toList());
            case "GET/devicetypes":
                return store.deviceTypes;
            case "GET/operators/typealias/#": {
                Operator operator = Store.find(store.operators, o -> o.id == id);
                check(operator != null, "运营商不存在");
                return operator.typeAlias;
            }
            case "GET/groups":
                return store.groups.stream().filter(g -> g.userId == fleet).map(g -> obj("id", g.id, "name", g.name)).collect(Collectors.toList());
            case "PUT/groups/move": {
                Device device = own(fleet, num(in, "id", 0));
                device.groupId = group(fleet, num(in, "groupId", 0));
                return deviceJson(device);
            }
            case "GET/geofences":
                return store.fences.stream().filter(f -> f.userId == fleet).collect(Collectors.toList());
            case "POST/geofences": {
                Fence fence = fence(new Fence(), in);
                fence.id = store.nextId++;
                fence.userId = fleet;
                store.fences.add(fence);
                return fence.id;
            }
            case "PUT/geofences/#":
                return fence(ownFence(fleet, id), in).id;
            case "DELETE/geofences/#":
                store.fences.remove(ownFence(fleet, id));
                return id;
            case "GET/geofences/deviceids/#":
                return ownFence(fleet, id).deviceIds;
            case "POST/geofences/bind":
            case "POST/geofences/unbind": {
                Set<Integer> deviceIds = ids(in, "deviceId", "deviceIds");
                List<Fence> fences = ids(in, "geofenceId", "geofenceIds").stream().map(f -> ownFence(fleet, f)).collect(Collectors.toList());
                check(!deviceIds.isEmpty() && !fences.isEmpty(), "参数错误");
                for (int deviceId : deviceIds) own(fleet, deviceId);
                for (Fence fence : fences) {
                    if (key.endsWith("/bind")) fence.deviceIds.addAll(deviceIds);
                    else fence.deviceIds.removeAll(deviceIds);
                }
                return null;
            }
            case "GET/command/views": {
                JsonArray views = new JsonArray(), types = new JsonArray();
                for (CommandView view : store.commandViews) {
                    views.add(obj("id", view.id, "name", view.name, "description", view.description, "view", view.view.toString()));
                }
                store.commandIdsByType.forEach((type, ids) -> types.add(obj("typeId", type, "commandIds", ids)));
                return obj("views", views, "commandIdsByType", types);
            }
            case "GET/command/records": {
                Device device = own(fleet, num(in, "deviceId", 0));
                return page(store.commandRecords.stream().filter(r -> r.deviceId == device.id)
                        .sorted(Comparator.comparingLong(r -> -r.reqTime)).collect(Collectors.toList()), in, "list", gson::toJsonTree);
            }
            case "POST/command/send": {
                Device device = own(fleet, num(in, "deviceId", 0));
                int viewId = num(in, "id", 0);
                CommandView view = Store.find(store.commandViews, v -> v.id == viewId);
                check(view != null && Arrays.asList(store.commandIdsByType.getOrDefault("" + device.typeId, "").split(",")).contains("" + viewId), "该设备不支持此命令");
                check(person.password.equals(str(in, "password")), "密码错误");
                StringBuilder sent = new StringBuilder("OK");
                for (JsonElement field : view.view) {
                    String name = field.getAsJsonObject().get("name").getAsString();
                    if (in.has(name)) sent.append(' ').append(name).append('=').append(str(in, name));
                }
                CommandRecord record = new CommandRecord();
                record.id = store.nextId++;
                record.deviceId = device.id;
                record.commandId = viewId;
                record.name = view.name;
                record.reqTime = System.currentTimeMillis();
                record.status = device.status == 1 ? 0 : 1;
                record.res = device.status == 1 ? sent.toString() : "设备离线";
                record.time = device.status == 1 ? 1 : 0;
                store.commandRecords.add(record);
                return record;
            }
            case "GET/events": {
                List<Integer> types = EVENT_CATEGORIES.get(num(in, "type", 0));
                return page(events(fleet).stream().filter(e -> types == null || types.contains(e.type)).collect(Collectors.toList()), in, "events", StandInServer::eventJson);
            }
            case "GET/events/#": {
                Event event = ownEvent(fleet, id);
                event.read = true;
                return eventJson(event);
            }
            case "DELETE/events/#":
                store.events.remove(ownEvent(fleet, id));
                return id;
            case "POST/maintains": {
                Device device = own(fleet, num(in, "deviceId", 0));
                check(device.maintainId == -1, "设备已在维护中");
                Maintain maintain = new Maintain();
                maintain.mobile = str(in, "mobile");
                maintain.description = str(in, "description");
                check(maintain.mobile != null && maintain.description != null, "电话和问题描述不能为空");
                maintain.id = store.nextId++;
                maintain.deviceId = device.id;
                store.maintains.add(maintain);
                device.maintainId = maintain.id;
                return maintain.id;
            }
            case "PUT/maintains/#": {
                Device device = own(fleet, id);
                check(device.maintainId != -1, "设备不在维护中");
                store.maintains.removeIf(m -> m.deviceId == id);
                device.maintainId = -1;
                return id;
            }
        }
        throw new Refused(404, "no such endpoint: " + method + " " + String.join("/", p));
    }

    /**
     * The tracker's own input (POST /report; form, JSON or query): deviceId or imei, and optionally lat, lon, speed, course,
     * accuracy, mode, time (ms), status, attributes (a JSON object). Stores the fix, raises fence, speed, alarm and
     * online/offline events, and pushes positions, devices and hearts messages to the device owner's connections.
     */
    public static JsonElement report(JsonObject in) {
        synchronized (store) {
            String imei = str(in, "imei");
            Device device = imei != null ? Store.find(store.devices, d -> imei.equals(d.imei)) : store.device(num(in, "deviceId", 0));
            check(device != null, "设备不存在");
            long now = System.currentTimeMillis();
            Position position = null;
            if (in.has("lat") && in.has("lon")) {
                Position previous = store.latest(device.id);
                position = new Position();
                position.deviceId = device.id;
                position.latitude = dbl(in, "lat");
                position.longitude = dbl(in, "lon");
                position.speed = (float) dbl(in, "speed");
                position.course = (float) dbl(in, "course");
                position.accuracy = (float) dbl(in, "accuracy");
                position.mode = num(in, "mode", 0);
                position.time = in.has("time") ? in.get("time").getAsLong() : now;
                JsonElement given = in.get("attributes");
                if (given == null) {
                    position.attributes = previous != null && previous.attributes != null ? previous.attributes.deepCopy() : new JsonObject();
                    position.attributes.remove("alarm");
                } else {
                    position.attributes = given.isJsonObject() ? given.getAsJsonObject() : JsonParser.parseString(given.getAsString()).getAsJsonObject();
                }
                store.positions.add(position);
                for (Fence fence : store.fences) {
                    boolean inside = inside(fence, position);
                    if (fence.deviceIds.contains(device.id) && inside != (previous != null && inside(fence, previous))) {
                        event(device, inside ? 2 : 3, fence.name, null);
                    }
                }
                if (device.speedLimit > 0 && position.speed > device.speedLimit) event(device, 4, null, null);
                if (position.attributes.has("alarm")) event(device, 9, null, position.attributes);
                push(device.userId, "positions", positionJson(position));
            }
            int status = num(in, "status", position != null ? 1 : device.status);
            if (status != device.status) {
                device.status = status;
                if (status == 0 || status == 1) event(device, status, null, null);
                push(device.userId, "devices", obj("id", device.id, "deviceId", device.id, "status", status));
            }
            device.heartTime = now;
            push(device.userId, "hearts", obj("deviceId", device.id, "heartTime", now));
            return position != null ? positionJson(position) : deviceJson(device);
        }
    }

    private static void push(int fleet, String key, JsonElement item) {
        JsonArray list = new JsonArray();
        list.add(item);
        String text = obj(key, list).toString();
        for (PushSocket socket : sockets) if (socket.fleet == fleet) socket.sendQuietly(text);
    }

    private static void event(Device device, int type, String geoName, JsonObject attributes) {
        Event event = new Event();
        event.id = store.nextId++;
        event.deviceId = device.id;
        event.type = type;
        event.time = System.currentTimeMillis();
        event.geoName = geoName;
        event.attributes = attributes;
        store.events.add(event);
    }

    /** Baidu reverse geocoding of a BD-09 "lat,lng": the nearest seed place and the distance to it. */
    private static Response geocode(JsonObject in) {
        String location = str(in, "location");
        // Any non-empty ak passes; the real service also refuses keys it does not recognise.
        if (str(in, "ak") == null || str(in, "ak").isEmpty()) return json(obj("status", 101, "message", "AK参数不存在"));
        // Only a BD-09 "lat,lng" is read: the coordtype parameter, with which the real service
        // accepts GPS or GCJ-02 input, is ignored.
        if (location == null || !location.matches("-?[\\d.]+,-?[\\d.]+")) return json(obj("status", 2, "message", "Request Parameter Error:location"));
        String[] latLng = location.split(",");
        double[] gps = baiduToGps(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
        Place nearest = null;
        double best = Double.MAX_VALUE;
        for (Place place : store.places) {
            double distance = distance(gps[0], gps[1], place.latitude, place.longitude);
            if (distance < best) {
                best = distance;
                nearest = place;
            }
        }
        // The result lacks the addressComponent and cityCode fields of the real answer, and with
        // no seed places both texts are empty strings.
        JsonObject result = obj("location", obj("lat", Double.parseDouble(latLng[0]), "lng", Double.parseDouble(latLng[1])),
                "formatted_address", nearest == null ? "" : nearest.address,
                "sematic_description", nearest == null ? "" : nearest.name + "附近" + Math.round(best) + "米");
        return json(obj("status", 0, "result", result));
    }

    /** The update package of a seed release: a small zip built in memory. */
    private static Response apk(String file) throws IOException {
        Release release = Store.find(store.releases, r -> file.equals("client-" + r.version + ".apk"));
        if (release == null) return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no such file");
        // The zip has no AndroidManifest.xml, code or signature, so Android cannot install it as
        // an app.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(("Manifest-Version: 1.0\nImplementation-Version: " + release.version + "\n").getBytes(StandardCharsets.UTF_8));
        }
        return newFixedLengthResponse(Response.Status.OK, "application/vnd.android.package-archive", new ByteArrayInputStream(bytes.toByteArray()), bytes.size());
    }

    /** An operator's logo ("<operator id>.png"): a plain placeholder, one filled circle in a colour of its own. */
    private static Response logo(String file) throws IOException {
        Operator operator = Store.find(store.operators, o -> file.equals(o.id + ".png"));
        if (operator == null) return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no such file");
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor(operator.id * 0.37f, 0.7f, 0.8f));
        graphics.fillOval(0, 0, 96, 96);
        graphics.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(bytes.toByteArray()), bytes.size());
    }

    private static JsonObject input(IHTTPSession request) throws IOException {
        JsonObject in = new JsonObject();
        for (Map.Entry<String, List<String>> parameter : request.getParameters().entrySet()) in.addProperty(parameter.getKey(), parameter.getValue().get(0));
        String length = request.getHeaders().get("content-length");
        if (length == null || Integer.parseInt(length) == 0) return in;
        byte[] bytes = new byte[Integer.parseInt(length)];
        new DataInputStream(request.getInputStream()).readFully(bytes);
        String body = new String(bytes, StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> field : JsonParser.parseString(body).getAsJsonObject().entrySet()) in.add(field.getKey(), field.getValue());
        } else {
            for (String pair : body.split("&")) {
                String[] nameValue = pair.split("=", 2);
                if (nameValue.length == 2) in.addProperty(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
            }
        }
        return in;
    }

    private static String str(JsonObject in, String key) {
        JsonElement value = in.get(key);
        return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static int num(JsonObject in, String key, int fallback) {
        String value = str(in, key);
        return value == null || value.isEmpty() ? fallback : (int) Double.parseDouble(value);
    }

    private static double dbl(JsonObject in, String key) {
        String value = str(in, key);
        return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    private static Set<Integer> ids(JsonObject in, String one, String many) {
        Set<Integer> ids = new TreeSet<>();
        if (in.has(one)) ids.add(num(in, one, 0));
        if (in.has(many)) for (JsonElement element : in.getAsJsonArray(many)) ids.add(element.getAsInt());
        return ids;
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) object.add((String) keysAndValues[i], gson.toJsonTree(keysAndValues[i + 1]));
        return object;
    }

    private static JsonObject envelope(int code, String message, Object data) {
        return obj("code", code, "msg", message, "data", data);
    }

    private static Response json(JsonObject answer) {
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", answer.toString());
    }

    private static <T> JsonObject page(List<T> all, JsonObject in, String key, Function<T, JsonElement> json) {
        int page = Math.max(1, num(in, "page", 1));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++) out.add(json.apply(all.get(i)));
        return obj(key, out, "total", all.size());
    }

    private static void check(boolean ok, String message) {
        if (!ok) throw new Refused(1, message);
    }

    private static String password(JsonObject in) {
        String password = str(in, "password");
        check(password != null && password.length() >= 6, "密码长度不小于6位");
        check(!in.has("password2") || password.equals(str(in, "password2")), "两次输入的密码不一致");
        return password;
    }

    private static void checkCode(String type, String mobile, JsonObject in) {
        String code = str(in, "code");
        check(code != null && code.equals(store.codes.get(type + ":" + mobile)), "验证码错误");
        store.codes.remove(type + ":" + mobile);
    }

    private static String unusedImei(String imei, Device device) {
        check(imei != null && !imei.isEmpty(), "设备串号不能为空");
        check(Store.find(store.devices, d -> imei.equals(d.imei) && d != device) == null, "设备串号已存在");
        return imei;
    }

    private static int type(int typeId) {
        check(Store.find(store.deviceTypes, t -> t.id == typeId) != null, "设备类型不存在");
        return typeId;
    }

    private static int group(int fleet, int groupId) {
        check(groupId == 0 || Store.find(store.groups, g -> g.id == groupId && g.userId == fleet) != null, "分组不存在");
        return groupId;
    }

    private static Device own(int fleet, int deviceId) {
        Device device = store.device(deviceId);
        check(device != null && device.userId == fleet, "设备不存在");
        return device;
    }

    private static Fence ownFence(int fleet, int fenceId) {
        Fence fence = store.fence(fenceId);
        check(fence != null && fence.userId == fleet, "围栏不存在");
        return fence;
    }

    private static Event ownEvent(int fleet, int eventId) {
        Event event = Store.find(store.events, e -> e.id == eventId);
        check(event != null && store.device(event.deviceId) != null && store.device(event.deviceId).userId == fleet, "消息不存在");
        return event;
    }

    private static List<Device> fleetDevices(int fleet) {
        return store.devices.stream().filter(d -> d.userId == fleet).collect(Collectors.toList());
    }

    /** The app's event categories (0 all, 1 alarm, 2 fence, 3 online status, 4 ignition, 5 speeding) as this server's event types. */
    private static final List<List<Integer>> EVENT_CATEGORIES = Arrays.asList(null, Arrays.asList(9), Arrays.asList(2, 3),
            Arrays.asList(0, 1), Arrays.asList(), Arrays.asList(4));

    private static List<Event> events(int fleet) {
        return store.events.stream().filter(e -> store.device(e.deviceId) != null && store.device(e.deviceId).userId == fleet)
                .sorted(Comparator.comparingLong(e -> -e.time)).collect(Collectors.toList());
    }

    private static Fence fence(Fence fence, JsonObject in) {
        String name = str(in, "name"), type = str(in, "type"), area = str(in, "area");
        check(name != null && !name.trim().isEmpty(), "围栏名称不能为空");
        check(area(type, area) != null, "围栏区域错误");
        fence.name = name;
        fence.type = type;
        fence.area = area;
        return fence;
    }

    /** A fence area as the app writes it (WGS-84, latitude first): "lat lon, radius" or "lat lon, lat lon, ..." (3 points or more); null if malformed. */
    private static double[][] area(String type, String area) {
        try {
            String[] parts = area.replace(", ", ",").split(",");
            double[][] points = new double[parts.length][];
            boolean valid = "circle".equals(type) ? parts.length == 2 : "polygon".equals(type) && parts.length >= 3;
            for (int i = 0; i < parts.length; i++) {
                points[i] = Arrays.stream(parts[i].trim().split(" ")).mapToDouble(Double::parseDouble).toArray();
                valid &= points[i].length == ("circle".equals(type) && i == 1 ? 1 : 2);
            }
            return valid ? points : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean inside(Fence fence, Position position) {
        double[][] points = area(fence.type, fence.area);
        if (points == null) return false;
        if ("circle".equals(fence.type)) return distance(position.latitude, position.longitude, points[0][0], points[0][1]) <= points[1][0];
        boolean inside = false;
        for (int i = 0, j = points.length - 1; i < points.length; j = i++) {
            double[] a = points[i], b = points[j];
            if ((a[0] > position.latitude) != (b[0] > position.latitude)
                    && position.longitude < (b[1] - a[1]) * (position.latitude - a[0]) / (b[0] - a[0]) + a[1]) inside = !inside;
        }
        return inside;
    }

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6378137 * Math.asin(Math.sqrt(h));
    }

    /** WGS-84 to BD-09 by the public GCJ-02 and BD-09 formulas. */
    static double[] gpsToBaidu(double lat, double lon) {
        double x = lon - 105, y = lat - 35, pi = Math.PI, a = 6378245.0, ee = 0.00669342162296594323;
        double dLat = -100 + 2 * x + 3 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20 * Math.sin(6 * x * pi) + 20 * Math.sin(2 * x * pi)) * 2 / 3
                + (20 * Math.sin(y * pi) + 40 * Math.sin(y / 3 * pi)) * 2 / 3
                + (160 * Math.sin(y / 12 * pi) + 320 * Math.sin(y * pi / 30)) * 2 / 3;
        double dLon = 300 + x + 2 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20 * Math.sin(6 * x * pi) + 20 * Math.sin(2 * x * pi)) * 2 / 3
                + (20 * Math.sin(x * pi) + 40 * Math.sin(x / 3 * pi)) * 2 / 3
                + (150 * Math.sin(x / 12 * pi) + 300 * Math.sin(x / 30 * pi)) * 2 / 3;
        double radLat = lat / 180 * pi, magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat), sqrtMagic = Math.sqrt(magic);
        double gcjLat = lat + dLat * 180 / (a * (1 - ee) / (magic * sqrtMagic) * pi), gcjLon = lon + dLon * 180 / (a / sqrtMagic * Math.cos(radLat) * pi);
        double z = Math.sqrt(gcjLon * gcjLon + gcjLat * gcjLat) + 0.00002 * Math.sin(gcjLat * pi * 3000 / 180);
        double theta = Math.atan2(gcjLat, gcjLon) + 0.000003 * Math.cos(gcjLon * pi * 3000 / 180);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    static double[] baiduToGps(double lat, double lon) {
        double[] gps = {lat, lon};
        for (int i = 0; i < 8; i++) {
            double[] baidu = gpsToBaidu(gps[0], gps[1]);
            gps[0] += lat - baidu[0];
            gps[1] += lon - baidu[1];
        }
        return gps;
    }

    private static int compareVersions(String left, String right) {
        String[] a = left.split("\\."), b = right.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int difference = Integer.compare(i < a.length ? Integer.parseInt(a[i]) : 0, i < b.length ? Integer.parseInt(b[i]) : 0);
            if (difference != 0) return difference;
        }
        return 0;
    }

    private static JsonObject userJson(User user) {
        return obj("id", user.id, "account", user.account, "phone", user.phone, "operatorId", user.operatorId);
    }

    private static JsonObject shareJson(Share share, User user, boolean withToken) {
        JsonObject json = obj("id", share.id, "userId", user.id, "account", user.account, "phone", user.phone);
        if (withToken) json.addProperty("token", share.token);
        return json;
    }

    private static JsonObject deviceJson(Device device) {
        JsonObject json = gson.toJsonTree(device).getAsJsonObject();
        Position latest = store.latest(device.id);
        json.addProperty("lastUpdate", latest == null ? 0 : latest.time);
        User owner = store.user(device.userId);
        Operator operator = owner == null ? null : Store.find(store.operators, o -> o.id == owner.operatorId);
        if (operator != null) {
            JsonObject company = gson.toJsonTree(operator).getAsJsonObject();
            company.remove("typeAlias");
            company.entrySet().forEach(field -> json.add(field.getKey(), field.getValue()));
            json.addProperty("id", device.id);
            json.addProperty("operatorId", operator.id);
        }
        return json;
    }

    private static JsonObject positionJson(Position position) {
        JsonObject json = gson.toJsonTree(position).getAsJsonObject();
        json.addProperty("attributes", position.attributes == null ? "{}" : position.attributes.toString());
        return json;
    }

    private static JsonObject eventJson(Event event) {
        JsonObject json = gson.toJsonTree(event).getAsJsonObject();
        json.addProperty("attributes", event.attributes == null ? "{}" : event.attributes.toString());
        return json;
    }

    static class Refused extends RuntimeException {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
