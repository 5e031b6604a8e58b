package stub;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * What tests and the start use of the stand-in server ({@link GameServer}).
 * <p>
 * The server runs once per JVM. Robolectric loads test code anew in every sandbox, so each call
 * here goes to the one GameServer that the JVM's own class loader holds, and only strings, numbers
 * and lists of strings cross over (orders, mails and init data as JSON text).
 */
public final class StubServer {

    /** Brings the server up on 127.0.0.1:443 if it is not up yet. Needs the JVM settings of the pom's server.jvm. */
    public static void start() {
        call("start");
    }

    /** Default settings again, and no users, codes, orders, roles, mails or logs. */
    public static void reset() {
        call("reset");
    }

    /** The version login.example/ver/getnative answers (default 5; 5 and up selects production). */
    public static void setVersion(int version) {
        call("setVersion", version);
    }

    /** The user center's data.isGamePay (default 0, the game is told pay is open; 1 closes it). */
    public static void setGamePay(int isGamePay) {
        call("setGamePay", isGamePay);
    }

    /** This SDK server path (e.g. "pay/make_order") answers with an HTML error page until the next reset. */
    public static void setDown(String path) {
        call("setDown", path);
    }

    /** The platform coins (USD) of an SDK user: pay/make_order pays an order they cover (code 10001). */
    public static void setCoins(String userId, String usd) {
        call("setCoins", userId, usd);
    }

    /**
     * Merges JSON text into the data init/index answers, e.g. {@code {"cfg":{"cut_pay":1}}} or
     * {@code {"notice":{"title":"..","content":".."}}}; objects merge key by key, null removes a key.
     */
    public static void setInit(String json) {
        call("setInit", json);
    }

    /** The mails sent, oldest first: {"email","send_type","code"} each. */
    @SuppressWarnings("unchecked")
    public static List<String> outbox() {
        return (List<String>) call("outbox");
    }

    /** The last code mailed to this address, or null. */
    public static String lastCode(String email) {
        return (String) call("lastCode", email);
    }

    /** What reached report.example and [test]collect.sdk.example, oldest first: "https://host/path body" each. */
    @SuppressWarnings("unchecked")
    public static List<String> log() {
        return (List<String>) call("log");
    }

    /** The SDK server's orders (pay/make_order), oldest first, as JSON with order_id, status (1 = paid) and the request's fields. */
    @SuppressWarnings("unchecked")
    public static List<String> orders() {
        return (List<String>) call("orders");
    }

    /** One SDK server order as JSON, or null. */
    public static String order(String orderId) {
        return (String) call("order", orderId);
    }

    /** The user center's orders (pay/create), oldest first, as JSON with cpOrderId and status. */
    @SuppressWarnings("unchecked")
    public static List<String> centerOrders() {
        return (List<String>) call("centerOrders");
    }

    /** The roles reported to the SDK server (role/add, role/login, role/level), oldest first, as JSON with user_id, server_id, role_id, role_level ... and last_event. */
    @SuppressWarnings("unchecked")
    public static List<String> roles() {
        return (List<String>) call("roles");
    }

    /** What the user center last heard of the device of this open id (issueExt/addDeviceInfo), as JSON, or null. */
    public static String deviceInfo(String openId) {
        return (String) call("deviceInfo", openId);
    }

    private static Object call(String name, Object... args) {
        Class<?> home;
        try {
            home = Class.forName(GameServer.class.getName(), true, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException e) {
            home = GameServer.class;
        }
        try {
            for (Method method : home.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    return method.invoke(null, args);
                }
            }
            throw new NoSuchMethodError(name);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("stand-in server: " + name, e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
