/*
 * Answers every host the app calls from one process, keeping all state in static in-memory maps
 * that vanish with the JVM. handle reads the request and runs route under the class lock, so
 * handlers never run at once. route picks a handler by the Host header and then by path. Tests and
 * the start steer it through the static setters and read back orders, roles, logs and mailed
 * codes. start calls reset before it listens, so each run begins with no users, the default init
 * data and version 5.
 */
package stub;

import com.cybenia.common.util.encoder.EncoderUtil;
import com.cybenia.common.util.encoder.Encryption;
import com.cybenia.common.util.encoder.StrUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for every server the app calls: the version service (login.example), the game's pages
 * and resources (cdn.example, dev.example), the user center (int-isp[-dev].sdk-center.example), the
 * error and event logs (report.example, [test]collect.sdk.example) and the SDK server
 * (api.sdk.example, config SDK_URL). One HTTPS server on port 443 of the address the hosts file
 * gives those names (127.0.0.1) answers them all by the Host
 * header, with the key in keystore.p12 beside the hosts file; all it knows is kept in memory.
 * Tests and the start reach it through {@link StubServer}.
 */
class GameServer {

    // ---- products and settings ----

    /**
     * The game's products: product id (the game's, sent as productId / cp_product_id), price in
     * USD, store product id (channel_product_id, the SKU on Google Play and the other stores).
     */
    static final String[][] PRODUCTS = {
            {"gw_gems_60", "0.99", "com.ixsanor.gw.gems60"},
            {"gw_gems_330", "4.99", "com.ixsanor.gw.gems330"},
            {"gw_gems_1280", "19.99", "com.ixsanor.gw.gems1280"},
            {"gw_month_card", "4.99", "com.ixsanor.gw.monthcard"},
    };

    /** Units of each currency pay/currency_convert converts to, per USD. */
    static final String[][] RATES = {{"USD", "1"}, {"RUB", "92.5"}};

    static final String SDK_URL = "https://api.sdk.example/";

    /** The remote version login.example hands out: 5 and up selects the production hosts. */
    static int version;
    /** The user center's pay switch (data.isGamePay); 1 makes the app tell the game pay is closed. */
    static int isGamePay;
    /** The decrypted init/index data: share, cfg, pages and the flags the SDK reads. */
    static JSONObject init;

    static JSONObject defaultInit() throws JSONException {
        return new JSONObject()
                .put("share", new JSONObject()
                        .put("share_url", "https://cdn.example/index_dis.html")
                        .put("share_title", "GW")
                        .put("share_image", "")
                        .put("invitation", "Play GW with me")
                        .put("fans_url", "https://cdn.example/index_dis.html"))
                .put("cfg", new JSONObject()
                        .put("show_appraise", 0)
                        .put("float_pay_status", 0)
                        .put("show_float_view", 0)
                        .put("show_kefu", 0)
                        .put("log_debug", 0)
                        .put("sand_box_mode", 0)
                        .put("cut_pay", 0)
                        .put("silent_login", 0)
                        .put("report_type", "0")
                        .put("pay_types", new JSONObject().put("goole", 1))
                        .put("urls", new JSONObject().put("cut_pay", SDK_URL)))
                .put("switch_cipher", "0")
                .put("help_url", "https://cdn.example/sdk/help.html")
                .put("agreement_url", "https://cdn.example/sdk/agreement.html")
                .put("secret_url", "https://cdn.example/sdk/privacy.html")
                .put("phone_login_cfg", 0)
                .put("reg_ui_cfg", 0)
                .put("reg_auto_pwd_cfg", 0);
    }

    // ---- what the servers hold ----

    static class User {
        int id;
        String name;
        String password;
        String email = "";
        long regTime;
        int logins;
        /** Bound third-party accounts: login mode -> that service's account id. */
        Map<Integer, String> binds = new LinkedHashMap<>();
        /** Recent login devices: name -> time, oldest first. */
        LinkedHashMap<String, String> devices = new LinkedHashMap<>();
    }

    static final Map<Integer, User> users = new LinkedHashMap<>();
    /** Guest accounts by device id. */
    static final Map<String, User> guests = new HashMap<>();
    /** Third-party logins ("mode:account id") -> user. */
    static final Map<String, User> thirds = new HashMap<>();
    /** Login signs the SDK server issued -> {user id, timestamp}. */
    static final Map<String, String[]> signs = new HashMap<>();
    /** Email codes sent, by "email|send_type". */
    static final Map<String, String> codes = new HashMap<>();
    static final List<String> outbox = new ArrayList<>();
    static final List<String> log = new ArrayList<>();
    /** SDK server orders (pay/make_order) by order_id. */
    static final Map<String, JSONObject> orders = new LinkedHashMap<>();
    /** User-center orders (pay/create) by cpOrderId. */
    static final Map<String, JSONObject> centerOrders = new LinkedHashMap<>();
    /** Platform coins (in USD) by SDK user id; an order they cover is paid with them (code 10001). */
    static final Map<String, Double> coins = new HashMap<>();
    /** Store purchase tokens -> the order they paid. */
    static final Map<String, String> purchases = new HashMap<>();
    /** Roles by "user id|server id|role id". */
    static final Map<String, JSONObject> roles = new LinkedHashMap<>();
    /** User-center open ids by SDK user id, and the devices reported for them. */
    static final Map<String, String> openIds = new HashMap<>();
    static final Map<String, JSONObject> deviceInfos = new HashMap<>();
    /** Devices that reported log/active. */
    static final Map<String, Long> activations = new HashMap<>();
    /** SDK server paths that answer with a gateway's error page, as an outage does. */
    static final List<String> down = new ArrayList<>();

    static final SecureRandom random = new SecureRandom();
    /**
     * A fresh random value for each JVM, mixed into every sign and md5 check made here, so signs
     * issued before a restart never match again.
     */
    static final String secret = Long.toHexString(random.nextLong());
    static int nextUser, nextOrder;
    static HttpsServer server;

    // ---- the API StubServer calls ----

    static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        reset();
        File dir = dir();
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "keystore.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Binds to the single address that this host name resolves to, so every other name the app
        // calls has to resolve to that same address for its requests to land here.
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.sdk.example"), 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        https.createContext("/", GameServer::handle);
        // The dispatcher thread takes the daemon flag of the thread that starts it, so the server
        // never keeps the JVM alive.
        Exception[] failure = new Exception[1];
        Thread starter = new Thread(() -> {
            try {
                https.start();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
        if (failure[0] != null) {
            throw failure[0];
        }
        server = https;
    }

    /** Back to the default settings, with no users, codes, orders, roles or logs. */
    static synchronized void reset() throws JSONException {
        version = 5;
        isGamePay = 0;
        init = defaultInit();
        for (Map<?, ?> map : new Map<?, ?>[]{users, guests, thirds, signs, codes, orders, centerOrders,
                purchases, roles, openIds, deviceInfos, activations, coins}) {
            map.clear();
        }
        outbox.clear();
        log.clear();
        down.clear();
        nextUser = 100000;
        nextOrder = 100000;
    }

    static synchronized void setVersion(int value) {
        version = value;
    }

    static synchronized void setGamePay(int value) {
        isGamePay = value;
    }

    static synchronized void setDown(String path) {
        down.add(path);
    }

    static synchronized void setCoins(String userId, String usd) {
        coins.put(userId, Double.parseDouble(usd));
    }

    /** Merges the JSON text into the init data (objects key by key; a null value removes a key). */
    static synchronized void setInit(String json) throws JSONException {
        merge(init, new JSONObject(json));
    }

    static synchronized List<String> outbox() {
        return new ArrayList<>(outbox);
    }

    /** The last code mailed to this address, or null. */
    static synchronized String lastCode(String email) throws JSONException {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            JSONObject mail = new JSONObject(outbox.get(i));
            if (mail.optString("email").equals(email)) {
                return mail.optString("code");
            }
        }
        return null;
    }

    static synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    static synchronized List<String> orders() {
        return texts(orders);
    }

    static synchronized String order(String orderId) {
        JSONObject order = orders.get(orderId);
        return order == null ? null : order.toString();
    }

    static synchronized List<String> centerOrders() {
        return texts(centerOrders);
    }

    static synchronized List<String> roles() {
        return texts(roles);
    }

    static synchronized String deviceInfo(String openId) {
        JSONObject info = deviceInfos.get(openId);
        return info == null ? null : info.toString();
    }

    // ---- HTTP ----

    static class Answer {
        int status;
        String type;
        byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Answer json(Object json) {
            return new Answer(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    static final Answer NOT_FOUND = new Answer(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));

    static void handle(HttpExchange exchange) {
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Answer answer;
            synchronized (GameServer.class) {
                answer = route(host, path, query, body);
            }
            exchange.getResponseHeaders().set("Content-Type", answer.type);
            exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    static Answer route(String host, String path, String query, String body) throws Exception {
        switch (host) {
            case "login.example":
                String snKey = form(query).get("snkey");
                if (!path.equals("/ver/getnative") || snKey == null) {
                    return NOT_FOUND;
                }
                System.out.println("[Server] version for " + snKey + ": " + version);
                return Answer.json(new JSONObject().put(snKey, version));
            case "cdn.example":
            case "dev.example":
                return file(path);
            case "report.example":
            case "collect.sdk.example":
            case "testcollect.sdk.example":
                if (host.equals("report.example") && !path.equals("/client/report")) {
                    return NOT_FOUND;
                }
                log.add("https://" + host + path + " " + body);
                return Answer.json(new JSONObject().put("code", 0).put("msg", "success"));
            case "int-isp.sdk-center.example":
            case "int-isp-dev.sdk-center.example":
                return center(path, body.isEmpty() ? new JSONObject() : new JSONObject(body));
            case "api.sdk.example":
                // A path registered with setDown answers 502 with an HTML body before anything is
                // decrypted, so the app sees an outage rather than a JSON error.
                if (down.contains(path.substring(1))) {
                    return new Answer(502, "text/html", "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8));
                }
                return sdk(path.substring(1), query, body);
            default:
                return NOT_FOUND;
        }
    }

    /** A game file from game/ by its path. */
    static Answer file(String path) throws Exception {
        File root = new File(dir(), "game").getCanonicalFile();
        File file = new File(root, URLDecoder.decode(path, "UTF-8")).getCanonicalFile();
        // After both paths are made canonical, one that resolves outside game/, or to something
        // other than a plain file, answers 404.
        if (!file.toPath().startsWith(root.toPath()) || !file.isFile()) {
            return NOT_FOUND;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        if (file.getName().endsWith(".json")) {
            type = "application/json";
        }
        return new Answer(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }

    // ---- the user center (JSON in, JSON out, no cipher) ----

    static Answer center(String path, JSONObject in) throws JSONException {
        if (path.startsWith("/login/index")) {
            // The SDK login the game hands on: uid, sign and timestamp as the SDK server issued them.
            String uid = in.optString("uid");
            if (!issued(uid, in) || user(uid) == null) {
                return centerAnswer(1, "Login check failed", null);
            }
            String openId = openIds.get(uid);
            if (openId == null) {
                // Open ids are 500001 plus the number already handed out, so the first user to log
                // in gets 500001 and the second 500002.
                openId = String.valueOf(500001 + openIds.size());
                openIds.put(uid, openId);
            }
            long timestamp = now();
            return centerAnswer(0, "success", new JSONObject()
                    .put("openId", openId)
                    .put("snOpenId", uid)
                    .put("timestamp", timestamp)
                    .put("sign", md5(openId + "|" + timestamp + "|" + secret)));
        } else if (path.startsWith("/pay/create")) {
            String snOpenId = in.optString("snOpenId");
            if (!in.optString("openId").equals(openIds.get(snOpenId))) {
                return centerAnswer(1, "Not logged in", null);
            }
            String[] product = product(in.optString("productId"));
            if (product == null) {
                return centerAnswer(1, "Unknown product", null);
            }
            String id = "CP" + (++nextOrder);
            String desc = in.optString("productDescribe").isEmpty() ? in.optString("productName") : in.optString("productDescribe");
            JSONObject order = new JSONObject()
                    .put("cpOrderId", id)
                    .put("producId", product[0])
                    .put("amount", Double.parseDouble(product[1]))
                    .put("serverId", in.optString("areaId"))
                    .put("serverName", in.optString("areaName"))
                    .put("uid", snOpenId)
                    .put("roleId", in.optString("roleId"))
                    .put("roleName", in.optString("roleName"))
                    .put("roleLevel", in.optString("roleLevel"))
                    .put("productDesc", desc)
                    .put("callbackInfo", in.optString("gameOrderNo"));
            centerOrders.put(id, new JSONObject(order.toString()).put("openId", in.optString("openId"))
                    .put("gameOrderNo", in.optString("gameOrderNo")).put("status", 0));
            return centerAnswer(0, "success", order);
        } else if (path.startsWith("/ext/getIsGamePay")) {
            return centerAnswer(0, "success", new JSONObject().put("isGamePay", isGamePay));
        } else if (path.equals("/login/params")) {
            return centerAnswer(0, "success", new JSONObject().put("gameId", in.opt("gameId"))
                    .put("zoneKey", in.opt("zoneKey")).put("snKey", in.opt("snKey")).put("tsKey", in.opt("tsKey")));
        } else if (path.startsWith("/issueExt/addDeviceInfo")) {
            deviceInfos.put(in.optString("openId"), in);
            return centerAnswer(0, "success", null);
        } else if (path.startsWith("/innerExt/getRoleInfo")) {
            JSONObject role = roles.get(in.optString("snOpenId") + "|" + in.optString("serverId") + "|" + in.optString("roleId"));
            if (role == null) {
                return centerAnswer(1, "No such role", null);
            }
            return centerAnswer(0, "success", new JSONObject().put("roleId", role.opt("role_id"))
                    .put("roleName", role.opt("role_name")).put("roleLevel", role.opt("role_level"))
                    .put("serverId", role.opt("server_id")).put("serverName", role.opt("server_name")));
        } else if (path.startsWith("/toSn/json/createOrder")) {
            String id = "CP" + (++nextOrder);
            centerOrders.put(id, new JSONObject(in.toString()).put("cpOrderId", id).put("status", 0));
            return centerAnswer(0, "success", new JSONObject().put("cpOrderId", id));
        }
        return NOT_FOUND;
    }

    static Answer centerAnswer(int code, String msg, JSONObject data) throws JSONException {
        return Answer.json(new JSONObject().put("code", code).put("msg", msg).put("data", data));
    }

    // ---- the SDK server (ts and p in; {code, msg, data: {d, ts}} out) ----

    static Answer sdk(String path, String query, String body) throws Exception {
        Map<String, String> params = form(query);
        if (!params.containsKey("p")) {
            params = form(body);
        }
        String ts = params.get("ts");
        String p = params.get("p");
        String plain = ts == null || p == null ? null : Encryption.decrypt(p, key(ts));
        if (plain == null) {
            return fail(1, "Bad request");
        }
        JSONObject in = new JSONObject(plain);
        User user = user(in.optString("user_id"));
        switch (path) {
            case "init/index":
                return ok(init);
            case "log/active":
                String device = deviceId(in);
                boolean first = !activations.containsKey(device);
                if (first) {
                    activations.put(device, now());
                }
                return ok(new JSONObject().put("first_active", first ? 1 : 0));
            case "user/login":
                return accountLogin(in);
            case "user/oauth":
                // Mode 9 is the guest login; every other mode is treated as a third-party login
                // keyed by mode and account id.
                return in.optInt("mode") == 9 ? guestLogin(in) : thirdLogin(in);
            case "user/get_binds":
                if (user == null) {
                    return fail(1, "Unknown user");
                }
                return ok(new JSONObject().put("bind_arr", bindModes(user)));
            case "user/bind_oauth":
                return bindThird(user, in);
            case "email/send":
                return sendEmail(user, in);
            case "user/forgot_check":
                if (!codeMatches(in, "forgot_pwd")) {
                    return fail(1, "Wrong verification code");
                }
                return ok(new JSONObject().put("email", in.optString("email")));
            case "index/user/forgot_pwd":
                return forgotPassword(in);
            case "user/del_login_account":
                return deleteAccount(in);
            case "user/delete_check":
                return deleteByEmail(in);
            case "user/login_device":
                if (user == null) {
                    return fail(1, "Unknown user");
                }
                JSONArray devices = new JSONArray();
                for (Map.Entry<String, String> entry : user.devices.entrySet()) {
                    devices.put(new JSONObject().put("name", entry.getKey()).put("time", entry.getValue()));
                }
                return ok(devices);
            case "user/bind_mail":
                return bindMail(user, in);
            case "pay/make_order":
                return makeOrder(user, in);
            case "pay/get_order":
                JSONObject order = orders.get(in.optString("order_id"));
                if (order == null) {
                    return fail(1, "Unknown order");
                }
                return ok(new JSONObject().put("order_id", order.get("order_id")).put("status", order.getInt("status"))
                        .put("amount_usd", order.get("amount_pay")).put("amount_real", order.get("amount_pay"))
                        .put("currency", "USD"));
            case "pay/unified_order":
                return unifiedOrder(in);
            case "pay/currency_convert":
                return convert(in);
            case "pay/channel_product":
                JSONArray products = new JSONArray();
                for (String[] product : PRODUCTS) {
                    products.put(new JSONObject().put("product_id", product[2]).put("cp_product_id", product[0])
                            .put("price", product[1]));
                }
                return ok(products);
            case "role/add":
            case "role/login":
            case "role/level":
                return role(path.substring(5), in);
            default:
                if (path.toLowerCase(Locale.ROOT).startsWith("notify/")) {
                    return storeNotify(path.substring(7).toLowerCase(Locale.ROOT), in);
                }
                return NOT_FOUND;
        }
    }

    static Answer accountLogin(JSONObject in) throws JSONException {
        String name = in.optString("user_name").trim();
        String password = in.optString("password");
        if (name.isEmpty() || password.isEmpty()) {
            return fail(1, "Enter the account and the password");
        }
        User user;
        if (in.optInt("is_register") == 1) {
            if (userByName(name) != null) {
                return fail(1, "This account already exists");
            }
            user = newUser(name, password);
        } else {
            // Mode 2 logs in by a bound email; an account named like an email is found too.
            user = in.optInt("mode") == 2 && userByEmail(name) != null ? userByEmail(name) : userByName(name);
            if (user == null) {
                return fail(1, "This account does not exist");
            }
            if (!user.password.equals(password)) {
                return fail(1, "Wrong password");
            }
        }
        return ok(login(user, "", in));
    }

    /** One guest account per device; a returning guest with nothing bound is asked to bind. */
    static Answer guestLogin(JSONObject in) throws JSONException {
        String device = deviceId(in);
        if (device.isEmpty()) {
            return fail(1, "No device id");
        }
        User user = guests.get(device);
        boolean returning = user != null;
        if (user == null) {
            user = newUser(null, newPassword());
            user.name = "guest" + user.id;
            guests.put(device, user);
        }
        JSONObject payload = login(user, "", in);
        return ok(payload.put("popup_bind", returning && bindModes(user).length() == 0 ? 1 : 0));
    }

    /** Google (3) and the other services: their account id finds or makes the user it is bound to. */
    static Answer thirdLogin(JSONObject in) throws JSONException {
        int mode = in.optInt("mode");
        String account = thirdId(in);
        if (account.isEmpty()) {
            return fail(1, "No third-party account");
        }
        User user = thirds.get(mode + ":" + account);
        if (user == null) {
            user = newUser(null, newPassword());
            user.name = "user" + user.id;
            user.binds.put(mode, account);
            thirds.put(mode + ":" + account, user);
        }
        return ok(login(user, account, in));
    }

    static String thirdId(JSONObject in) {
        if (!in.optString("openid").isEmpty()) {
            return in.optString("openid");
        }
        JSONObject data = in.optJSONObject("data");
        if (data == null) {
            return "";
        }
        for (String key : new String[]{"user_id", "tokenkey", "id_token", "data"}) {
            if (!data.optString(key).isEmpty()) {
                return data.optString(key);
            }
        }
        return "";
    }

    static Answer bindThird(User user, JSONObject in) throws JSONException {
        int mode = in.optInt("mode");
        String account = in.optString("openid");
        if (user == null) {
            return fail(1, "Unknown user");
        }
        if (account.isEmpty()) {
            return fail(1, "No third-party account");
        }
        User owner = thirds.get(mode + ":" + account);
        if (owner == user) {
            return ok(new JSONObject().put("bind_arr", bindModes(user)), "Already bound");
        }
        if (owner != null) {
            return fail(1, "This account is bound to another user");
        }
        if (user.binds.containsKey(mode)) {
            return fail(1, "An account of this kind is already bound");
        }
        user.binds.put(mode, account);
        thirds.put(mode + ":" + account, user);
        return ok(new JSONObject().put("bind_arr", bindModes(user)), "Bound");
    }

    static Answer sendEmail(User user, JSONObject in) throws JSONException {
        String email = in.optString("email").trim();
        String type = in.optString("send_type");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail(1, "Enter a valid email");
        }
        User owner = userByEmail(email);
        if (type.equals("forgot_pwd") || type.equals("delete_account")) {
            if (owner == null) {
                return fail(1, "No account uses this email");
            }
        } else if (type.equals("bind_mail")) {
            if (user == null) {
                return fail(1, "Unknown user");
            }
            if (owner != null) {
                return fail(1, "This email is already bound");
            }
        } else {
            return fail(1, "Unknown send_type");
        }
        // Codes are six zero-padded digits, one per email and send_type, and a new send replaces
        // the older code.
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(email + "|" + type, code);
        // No mail is sent here; the code only goes to outbox, where lastCode and the tests read it
        // back.
        outbox.add(new JSONObject().put("email", email).put("send_type", type).put("code", code).toString());
        return ok(new JSONObject().put("email", email), "The code has been sent");
    }

    static boolean codeMatches(JSONObject in, String type) {
        String code = codes.get(in.optString("email").trim() + "|" + type);
        return code != null && code.equals(in.optString("code").trim());
    }

    static Answer forgotPassword(JSONObject in) throws JSONException {
        String email = in.optString("email").trim();
        String password = in.optString("new_pwd");
        User user = userByEmail(email);
        if (user == null || !codeMatches(in, "forgot_pwd")) {
            return fail(1, "Wrong verification code");
        }
        if (password.isEmpty() || !password.equals(in.optString("confirm_pwd"))) {
            return fail(1, "The passwords do not match");
        }
        user.password = password;
        codes.remove(email + "|forgot_pwd");
        return ok(new JSONObject().put("email", email), "The password has been changed");
    }

    /** Deletes the account of a login the SDK server issued (user id, timestamp and sign). */
    static Answer deleteAccount(JSONObject in) throws JSONException {
        String uid = in.optString("user_id");
        User user = user(uid);
        if (user == null || !issued(uid, in)) {
            return fail(1, "Please log in again");
        }
        remove(user);
        return ok(new JSONObject().put("user_id", uid), "The account has been deleted");
    }

    /**
     * Both steps of the delete screen post the mailed delete_account code: the first checks it,
     * the second (the code already checked) deletes the account that holds the email.
     */
    static Answer deleteByEmail(JSONObject in) throws JSONException {
        String email = in.optString("email").trim();
        User user = userByEmail(email);
        // The second step is recognised by the delete_checked key, which the first step filled, so
        // a second post with the same code deletes the account.
        if (user != null && codeMatches(in, "delete_checked")) {
            codes.remove(email + "|delete_checked");
            remove(user);
            return ok(new JSONObject().put("email", email), "The account has been deleted");
        }
        if (user == null || !codeMatches(in, "delete_account")) {
            return fail(1, "Wrong verification code");
        }
        // The code moves from the delete_account key to the delete_checked key, so it cannot pass
        // the first check a second time.
        codes.put(email + "|delete_checked", codes.remove(email + "|delete_account"));
        return ok(new JSONObject().put("email", email));
    }

    /** Removes an account with its logins (name, guest device, third-party accounts, signs). */
    static void remove(User user) {
        String uid = String.valueOf(user.id);
        users.remove(user.id);
        guests.values().remove(user);
        thirds.values().removeIf(u -> u == user);
        signs.values().removeIf(s -> s[0].equals(uid));
    }

    static Answer bindMail(User user, JSONObject in) throws JSONException {
        String email = in.optString("email").trim();
        if (user == null) {
            return fail(1, "Unknown user");
        }
        if (!codeMatches(in, "bind_mail")) {
            return fail(1, "Wrong verification code");
        }
        if (userByEmail(email) != null) {
            return fail(1, "This email is already bound");
        }
        if (in.optString("password").isEmpty()) {
            return fail(1, "Enter a password");
        }
        // The email and this password log in to the account from now on.
        user.email = email;
        user.password = in.optString("password");
        codes.remove(email + "|bind_mail");
        return ok(new JSONObject().put("email", email), "The email has been bound");
    }

    static Answer makeOrder(User user, JSONObject in) throws JSONException {
        if (user == null) {
            return fail(1, "Please log in again");
        }
        String[] product = product(in.optString("cp_product_id"));
        if (product == null) {
            return fail(1, "Unknown product");
        }
        if (in.optString("cp_order_id").isEmpty()) {
            return fail(1, "No cp_order_id");
        }
        String id = "GW" + (++nextOrder);
        JSONObject order = new JSONObject()
                .put("order_id", id)
                .put("channel_product_id", product[2])
                .put("amount_pay", product[1])
                .put("cut_pay", init.getJSONObject("cfg").optInt("cut_pay"))
                .put("user_id", String.valueOf(user.id))
                .put("userId", String.valueOf(user.id))
                .put("ext", md5(id + "|" + product[1] + "|" + secret));
        JSONObject stored = new JSONObject(order.toString())
                .put("status", 0)
                .put("created", now());
        for (String key : new String[]{"server_id", "server_name", "role_id", "role_name", "role_level", "notify_url",
                "callback_info", "cp_order_id", "cp_product_id", "body", "pay_type"}) {
            stored.put(key, in.optString(key));
        }
        orders.put(id, stored);
        double price = Double.parseDouble(product[1]);
        double balance = coins.getOrDefault(String.valueOf(user.id), 0.0);
        // Coins pay only when the balance covers the whole price. For example, 5.00 in coins
        // against gw_gems_330 at 4.99 leaves about 0.01, marks the order paid at once and answers
        // code 10001. At 4.00 the balance is left as it is and the order stays unpaid.
        if (balance >= price) {
            coins.put(String.valueOf(user.id), balance - price);
            paid(stored, "coins");
            return answer(10001, order, "Paid with platform coins");
        }
        return ok(order);
    }

    /** The wallet and web payment of an order (pay_type chinag_ewm, my_card, razer, payer_max, mis, paypal). */
    static Answer unifiedOrder(JSONObject in) throws JSONException {
        JSONObject order = orders.get(in.optString("order_id"));
        if (order == null || !order.getString("user_id").equals(in.optString("user_id"))) {
            return fail(1, "Unknown order");
        }
        if (!order.getString("channel_product_id").equals(in.optString("channel_product_id"))
                || Double.parseDouble(order.getString("amount_pay")) != in.optDouble("amount_pay")) {
            return fail(1, "The product does not match the order");
        }
        String id = order.getString("order_id");
        String type = in.optString("pay_type");
        order.put("pay_type", type);
        // No payment provider is contacted: the URL, transNo and signature are made here, and the
        // order stays at status 0 until a notify for it arrives.
        String url = init.getJSONObject("cfg").getJSONObject("urls").optString("cut_pay")
                + "Wap/index?order_id=" + id + "&pay_type=" + type;
        long time = now();
        return ok(new JSONObject()
                .put("order_id", id)
                .put("orderId", id)
                .put("amount", order.getString("amount_pay"))
                .put("currency", "USD")
                .put("payment_url", url)
                .put("redirectUrl", url)
                .put("qrCode", url)
                .put("resultCode", "00")
                .put("resultMessage", "Success")
                .put("merchantId", in.optString("app_id"))
                .put("orderTime", String.valueOf(time))
                .put("transNo", type + "-" + id)
                .put("algorithm", "MD5")
                .put("signature", md5(id + "|" + order.getString("amount_pay") + "|" + time + "|" + secret)));
    }

    static Answer convert(JSONObject in) throws JSONException {
        String[] product = product(in.optString("cp_product_id"));
        if (product == null) {
            return fail(1, "Unknown product");
        }
        String currency = in.optString("currency", "USD");
        for (String[] rate : RATES) {
            if (rate[0].equals(currency)) {
                // Rates come from the fixed RATES table, not from live rates; a currency missing
                // from that table fails.
                double amount = Double.parseDouble(product[1]) * Double.parseDouble(rate[1]);
                return ok(new JSONObject().put("convert_amount", String.format(Locale.ROOT, "%.2f", amount))
                        .put("currency_code", currency));
            }
        }
        return fail(1, "Unknown currency");
    }

    /**
     * A store's word that an order is paid (Google, Huawei, MyCard, RuStore, PayPal, Samsung, Xiaomi,
     * ...): the order it names is marked paid with the store's purchase. Replays are accepted; a
     * purchase that paid another order is not.
     */
    static Answer storeNotify(String store, JSONObject in) throws JSONException {
        String orderId = first(in, "order_id", "orderId", "rustore_order_id");
        String purchase = first(in, "tokens", "purchase_data", "auth_code", "rustore_token", "paypal_order_id",
                "purchaseID", "purchaseToken", "payload");
        JSONObject order = orders.get(orderId);
        if (order == null) {
            return fail(1, "Unknown order");
        }
        if (purchase.isEmpty()) {
            return fail(1, "No purchase");
        }
        // The purchase value is not verified with any store; any non-empty value that has not
        // already paid a different order is accepted.
        String paid = purchases.get(purchase);
        if (paid != null && !paid.equals(orderId)) {
            return fail(1, "This purchase paid another order");
        }
        if (!in.optString("product_id").isEmpty() && !in.optString("product_id").equals(order.getString("channel_product_id"))) {
            return fail(1, "The product does not match the order");
        }
        // Only an order still at status 0 changes, so a replay of the same purchase answers status
        // 1 without marking the order a second time.
        if (order.getInt("status") == 0) {
            purchases.put(purchase, orderId);
            paid(order, store);
        }
        return ok(new JSONObject().put("order_id", orderId).put("status", 1));
    }

    /** Marks an SDK server order paid, by a store or with coins, and the user-center order it was made for. */
    static void paid(JSONObject order, String by) throws JSONException {
        order.put("status", 1).put("paid_by", by).put("paid_time", now());
        // The user-center order is found by the cp_order_id the game sent to make_order; when no
        // user-center order has that id, only the SDK server order changes.
        JSONObject centerOrder = centerOrders.get(order.getString("cp_order_id"));
        if (centerOrder != null) {
            centerOrder.put("status", 1);
        }
    }

    /** role/add, role/login and role/level all keep the role as reported. */
    static Answer role(String event, JSONObject in) throws JSONException {
        String uid = in.optString("user_id");
        if (user(uid) == null || in.optString("role_id").isEmpty()) {
            return fail(1, "Unknown user or role");
        }
        String key = uid + "|" + in.optString("server_id") + "|" + in.optString("role_id");
        JSONObject role = roles.get(key);
        if (role == null) {
            role = new JSONObject().put("user_id", uid).put("created", now());
            roles.put(key, role);
        }
        for (String field : new String[]{"server_id", "server_name", "role_id", "role_name", "role_level", "vip_level", "balance"}) {
            role.put(field, in.optString(field));
        }
        role.put("last_event", event);
        return ok(new JSONObject().put("role_id", role.get("role_id")).put("role_level", role.get("role_level")));
    }

    // ---- users and logins ----

    static User newUser(String name, String password) {
        User user = new User();
        user.id = ++nextUser;
        user.name = name;
        user.password = password;
        user.regTime = now();
        users.put(user.id, user);
        return user;
    }

    static User user(String id) {
        try {
            return users.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static User userByName(String name) {
        for (User user : users.values()) {
            if (user.name.equals(name)) {
                return user;
            }
        }
        return null;
    }

    static User userByEmail(String email) {
        for (User user : users.values()) {
            if (!user.email.isEmpty() && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    static JSONArray bindModes(User user) {
        JSONArray modes = new JSONArray();
        if (!user.email.isEmpty()) {
            modes.put(2);
        }
        for (int mode : user.binds.keySet()) {
            modes.put(mode);
        }
        return modes;
    }

    /** Issues a sign for this login and answers the login payload. */
    static JSONObject login(User user, String openId, JSONObject in) throws JSONException {
        String timestamp = String.valueOf(now());
        String sign = md5(user.id + "|" + timestamp + "|" + secret);
        // Each login adds a sign and never removes older ones, so earlier logins of the user stay
        // valid until remove or reset.
        signs.put(sign, new String[]{String.valueOf(user.id), timestamp});
        user.logins++;
        String device = (in.optString("brand") + " " + in.optString("model")).trim();
        device = device.isEmpty() ? "Android" : device;
        user.devices.remove(device);
        user.devices.put(device, new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date()));
        // Keeps the five devices used last: a device that logs in again is first removed, which
        // moves it to the end, and a sixth device pushes out the oldest.
        if (user.devices.size() > 5) {
            user.devices.remove(user.devices.keySet().iterator().next());
        }
        return new JSONObject()
                .put("user_id", String.valueOf(user.id))
                .put("user_name", user.name)
                .put("password", user.password)
                .put("phone", "")
                .put("email", user.email)
                .put("reg_time", user.regTime)
                .put("cp_user_id", "gw" + user.id)
                .put("open_id", openId)
                .put("timestamp", timestamp)
                .put("sign", sign);
    }

    /** Whether the sign and timestamp in the request are a login the SDK server issued to this user id. */
    static boolean issued(String uid, JSONObject in) {
        String[] issued = signs.get(in.optString("sign"));
        return issued != null && issued[0].equals(uid) && issued[1].equals(in.optString("timestamp"));
    }

    static String newPassword() {
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
        }
        return password.toString();
    }

    static String deviceId(JSONObject in) {
        return first(in, "android_id", "imei", "gaid");
    }

    // ---- helpers ----

    static Answer ok(Object data) throws JSONException {
        return ok(data, "success");
    }

    static Answer ok(Object data, String msg) throws JSONException {
        return answer(0, data, msg);
    }

    static Answer answer(int code, Object data, String msg) throws JSONException {
        String ts = String.valueOf(now());
        return Answer.json(new JSONObject().put("code", code).put("msg", msg)
                .put("data", new JSONObject().put("d", Encryption.encrypt(data.toString(), key(ts))).put("ts", ts)));
    }

    static Answer fail(int code, String msg) throws JSONException {
        return Answer.json(new JSONObject().put("code", code).put("msg", msg));
    }

    /** The protocol key of a timestamp: even characters of md5(ts) twice over. */
    static String key(String ts) {
        String md5 = EncoderUtil.encodeByMD5(ts);
        return StrUtil.getEvenStr(md5 + md5);
    }

    static String md5(String text) {
        return EncoderUtil.encodeByMD5(text);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String[] product(String id) {
        for (String[] product : PRODUCTS) {
            if (product[0].equals(id)) {
                return product;
            }
        }
        return null;
    }

    static String first(JSONObject in, String... keys) {
        for (String key : keys) {
            if (!in.optString(key).trim().isEmpty()) {
                return in.optString(key).trim();
            }
        }
        return "";
    }

    static Map<String, String> form(String text) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (text == null) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    static void merge(JSONObject into, JSONObject from) throws JSONException {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = from.get(key);
            if (value == JSONObject.NULL) {
                into.remove(key);
            } else if (value instanceof JSONObject && into.optJSONObject(key) != null) {
                merge(into.getJSONObject(key), (JSONObject) value);
            } else {
                into.put(key, value);
            }
        }
    }

    static List<String> texts(Map<String, JSONObject> map) {
        List<String> list = new ArrayList<>();
        for (JSONObject json : map.values()) {
            list.add(json.toString());
        }
        return list;
    }

    /** stubs/server: the folder of the trust store the JVM is given (it holds the server's key too). */
    static File dir() {
        String store = System.getProperty("javax.net.ssl.trustStore");
        return store == null ? new File("stubs/server") : new File(store).getAbsoluteFile().getParentFile();
    }
}
