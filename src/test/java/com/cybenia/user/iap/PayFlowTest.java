/*
 * Runs channel 331's Google Play pay flow end to end against StubServer and the recording
 * BillingClient. It also covers web pay, platform coins, refused orders, a notify kept through an
 * outage, a purchase left from an earlier process, and the product list. The static helpers are
 * shared with ChannelPayTest: fresh resets state, pay and order build the two ways a game asks to
 * pay, and payResults taps the host callback. buy and report play the store, and serverOrder and
 * paid read the server's order.
 */
package com.cybenia.user.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.cybenia.sdk.AldGameManger;
import com.cybenia.sdk.ApiSpace;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.sdk.model.AldUserData;
import com.cybenia.sdk.model.OrderInfo;
import com.cybenia.sdk.model.ProductDetails;
import com.cybenia.thirdsdk.Ald331SDK;
import com.cybenia.thirdsdk.GooglePay;
import com.ixsanor.gw.MainActivity;
import com.ixsanor.gw.Play;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.StubServer;

/** The pay jobs of the shipped channel (331, Google Play), as the game and a user run them. */
@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {

    @Before
    public void setUp() throws Exception {
        fresh();
    }

    /**
     * A fresh start: the server emptied, the stores' lists cleared, and what a new process would not
     * carry over from an earlier test (billing connection, Xiaomi pay guard, events) gone; Play's
     * launch clears the rest.
     */
    public static void fresh() throws Exception {
        Play.server();
        BillingClient.launched.clear();
        BillingClient.owned.clear();
        AppsFlyerLib.getInstance().events.clear();
        // Reset last, after the lists are cleared, as a restart would leave them.
        newProcess();
    }

    /** The Google billing connection and the Xiaomi pay guard as a new process has them: not made, not set. */
    static void newProcess() throws Exception {
        set(GooglePay.class, null, "billingClient", null);
        set(Ald331SDK.class, Ald331SDK.getInstance(), "isMethodCalled", false);
    }

    /**
     * Writes a possibly private field by reflection; target is null for a static field such as
     * GooglePay's billingClient.
     */
    static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** The game's pay message for one of its products. */
    public static String pay(String product) {
        // Everything but the product is fixed; googlePlay reads back gameOrderNo G1 from the
        // center order.
        return "{\"areaId\":\"1\",\"areaName\":\"S1\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":3,\"vipGrade\":\"0\","
                + "\"productId\":\"" + product + "\",\"productName\":\"Gems\",\"productDescribe\":\"Gems\",\"gameOrderNo\":\"G1\","
                + "\"amount\":1,\"extension\":\"x\",\"timestamp\":1700000000,\"sign\":\"s\"}";
    }

    /** An order as a game hands it to AldGameManger.pay. */
    public static OrderInfo order(String product) {
        // The uid is read when the order is built, so the order belongs to whoever is logged in at
        // that moment.
        OrderInfo order = new OrderInfo();
        order.setUid(AldUserData.getInstance().getUserId());
        order.setServerId("1");
        order.setServerName("S1");
        order.setRoleId("r1");
        order.setRoleName("Hero");
        order.setRoleLevel("3");
        order.setProducId(product);
        order.setProductDesc("Gems");
        // The CP order id is built from the product, for example CP-gw_gems_60.
        order.setCpOrderId("CP-" + product);
        return order;
    }

    /** Records each onPayFinished(isSuccess, order) the SDK reports to its host, which still hears it. */
    public static List<Object[]> payResults() {
        // A copy-on-write list, so results added while the test reads the list cannot break its
        // iteration.
        List<Object[]> results = new CopyOnWriteArrayList<>();
        AldGameManger.SDKCallback host = GameSdkImpl.getInstance().mSdkCallback;
        // Wraps whatever callback is set at call time, so call it after login. The proxy records
        // each onPayFinished's arguments and then forwards every call to the old host.
        GameSdkImpl.getInstance().mSdkCallback = (AldGameManger.SDKCallback) Proxy.newProxyInstance(
                AldGameManger.SDKCallback.class.getClassLoader(), new Class<?>[]{AldGameManger.SDKCallback.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onPayFinished")) {
                        results.add(args);
                    }
                    return method.invoke(host, args);
                });
        return results;
    }

    /** The user buys what the Google flow offers; the store reports the purchase to the app. */
    public static Purchase buy(BillingFlowParams flow, String token) throws Exception {
        // The SKU and profile id are copied from the flow, so the purchase carries the same
        // product and order id the SDK launched.
        Purchase purchase = new Purchase("{\"productId\":\"" + flow.getSkuDetails().getSku() + "\",\"purchaseToken\":\"" + token
                + "\",\"packageName\":\"com.ixsanor.gw\",\"purchaseState\":1,\"obfuscatedProfileId\":\"" + flow.getObfuscatedProfileId() + "\"}", "sig");
        // The purchase stays in owned until it is consumed; tests detect consumption as the owned
        // list becoming empty.
        BillingClient.owned.add(purchase);
        return purchase;
    }

    public static void report(Purchase purchase) {
        // Delivers the purchase to the listener the app registered, with response OK.
        BillingClient.appListener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), List.of(purchase));
    }

    public static JSONObject serverOrder(String orderId) throws Exception {
        return new JSONObject(StubServer.order(orderId));
    }

    public static boolean paid(String orderId) {
        // Paid means the stored order text contains "status":1.
        return StubServer.order(orderId).contains("\"status\":1");
    }

    @Test
    public void googlePlay() throws Exception {
        MainActivity game = Play.guest();
        List<Object[]> results = payResults();
        Play.send("pay", pay("gw_gems_60"));
        Play.until("the billing flow", () -> !BillingClient.launched.isEmpty());
        // Runs the main looper's pending work before the orders are read.
        shadowMainLooper().idle();
        JSONObject center = new JSONObject(StubServer.centerOrders().get(0));
        JSONObject sdk = new JSONObject(StubServer.orders().get(0));
        assertEquals("G1", center.getString("gameOrderNo"));
        // The center order keeps the game's G1, and its cpOrderId must equal the SDK order's
        // cp_order_id, which links the two orders.
        assertEquals(center.getString("cpOrderId"), sdk.getString("cp_order_id"));
        assertEquals("gw_gems_60", sdk.getString("cp_product_id"));
        BillingFlowParams flow = BillingClient.launched.get(0);
        // The flow's profile id is the SDK order id.
        String orderId = flow.getObfuscatedProfileId();
        assertEquals(sdk.getString("order_id"), orderId);
        assertEquals("com.ixsanor.gw.gems60", flow.getSkuDetails().getSku());
        assertEquals("the flow closed unpaid credits nothing", 0, serverOrder(orderId).getInt("status"));
        assertTrue(results.isEmpty());

        // After the purchase is reported, the pay answer has resCode 1 and the host hears true
        // with this order id.
        report(buy(flow, "t1"));
        assertEquals(1, Play.answer("pay").getJSONObject("data").getInt("resCode"));
        assertEquals(true, results.get(0)[0]);
        assertEquals(orderId, ((OrderInfo) results.get(0)[1]).getAldOrderId());
        assertEquals("goole", serverOrder(orderId).getString("paid_by"));
        Play.until("the purchase to be consumed", BillingClient.owned::isEmpty);
        // A notify that went through leaves nothing in the kept-order store.
        assertTrue(OrderSharePreferencesUtil.getAllString(game).isEmpty());
    }

    @Test
    public void webPay() throws Exception {
        // cut_pay with a page URL sends the pay to the browser: the URL plus Wap/index, with lang,
        // order id and version_code in the query.
        StubServer.setInit("{\"cfg\":{\"cut_pay\":1,\"urls\":{\"cut_pay\":\"https://cdn.example/pay/\"}}}");
        MainActivity game = Play.guest();
        Play.send("pay", pay("gw_gems_60"));
        Play.until("the pay page", () -> shadowOf(game).peekNextStartedActivity() != null);
        String orderId = new JSONObject(StubServer.orders().get(0)).getString("order_id");
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://cdn.example/pay/Wap/index?lang=en&order_id=" + orderId + "&version_code=1", page.getDataString());

        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Have you finished paying?", ((TextView) asked.findViewById(android.R.id.message)).getText().toString());
        // Answering yes keeps the unpaid order id in the checkPay preferences.
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Play.until("the unpaid order to be kept for checking",
                () -> orderId.equals(game.getSharedPreferences("checkPay", 0).getString("order_id", null)));
    }

    @Test
    public void platformCoins() throws Exception {
        MainActivity game = Play.guest();
        // With 10 coins set for the user, gw_gems_330 is paid in coins, with an af_purchase event
        // and no store launch.
        StubServer.setCoins(AldUserData.getInstance().getUserId(), "10");
        List<Boolean> paid = new CopyOnWriteArrayList<>();
        AldGameManger.getInstance().pay(game, order("gw_gems_330"), paid::add);
        Play.until("the pay result", () -> !paid.isEmpty());
        assertEquals(List.of(true), paid);
        String orderId = new JSONObject(StubServer.orders().get(0)).getString("order_id");
        assertEquals("coins", serverOrder(orderId).getString("paid_by"));
        Play.until("the checked order's purchase event", () -> AppsFlyerLib.getInstance().events.stream()
                .anyMatch(e -> e.name.equals("af_purchase") && orderId.equals(e.values.get("ald_orderid"))));
        assertTrue(BillingClient.launched.isEmpty());
    }

    @Test
    public void refusedOrders() throws Exception {
        MainActivity game = Play.guest();
        List<Boolean> paid = new CopyOnWriteArrayList<>();
        // An empty product id is refused with only a toast and no result, so paid stays empty.
        AldGameManger.getInstance().pay(game, order(""), paid::add);
        shadowMainLooper().idle();
        assertEquals("product id is null", ShadowToast.getTextOfLatestToast());

        AldGameManger.getInstance().pay(game, order("gw_unknown"), paid::add);
        Play.until("the pay result", () -> !paid.isEmpty());
        shadowMainLooper().idle();
        assertEquals(List.of(false), paid);
        // An unknown product gives false and a toast, and neither a server order nor a store
        // launch.
        assertEquals("Unknown product", ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.orders().isEmpty());
        assertTrue(BillingClient.launched.isEmpty());

        // A failure of make_order on the server also gives false.
        StubServer.setDown("pay/make_order");
        paid.clear();
        AldGameManger.getInstance().pay(game, order("gw_gems_60"), paid::add);
        Play.until("the pay result of an order the server could not make", () -> !paid.isEmpty());
        assertEquals(List.of(false), paid);
    }

    @Test
    public void notifyKeptOfflineIsResentAtNextPay() throws Exception {
        MainActivity game = Play.guest();
        AldGameManger.getInstance().pay(game, order("gw_gems_60"));
        Play.until("the billing flow", () -> !BillingClient.launched.isEmpty());
        String orderId = BillingClient.launched.get(0).getObfuscatedProfileId();
        // Swaps the API base for an unreachable host so that the notify fails; finally restores it
        // even if a wait throws.
        String sdkUrl = ApiSpace.apiUrl;
        try {
            ApiSpace.apiUrl = "https://offline.example/";
            report(buy(BillingClient.launched.get(0), "t1"));
            Play.until("the notify to fail", () -> StubServer.log().stream().anyMatch(l -> l.contains("no_received_request")));
            shadowMainLooper().idle();
        } finally {
            ApiSpace.apiUrl = sdkUrl;
        }
        // The purchase is consumed anyway, the order stays at status 0, and the notify is kept
        // under the order id.
        assertTrue("consumed all the same", BillingClient.owned.isEmpty());
        assertEquals(0, serverOrder(orderId).getInt("status"));
        assertTrue(OrderSharePreferencesUtil.getAllString(game).containsKey(orderId));

        // The next pay resends the kept notify, which pays the order and then removes it from the
        // store.
        AldGameManger.getInstance().pay(game, order("gw_gems_330"));
        Play.until("the kept notify to be resent", () -> paid(orderId));
        Play.until("the kept notify to be dropped", () -> OrderSharePreferencesUtil.getAllString(game).isEmpty());
    }

    @Test
    public void leftoverPurchaseSettledAtInit() throws Exception {
        Play.guest();
        Play.send("pay", pay("gw_gems_60"));
        Play.until("the billing flow", () -> !BillingClient.launched.isEmpty());
        String orderId = BillingClient.launched.get(0).getObfuscatedProfileId();
        // Bought but never reported to the app.
        buy(BillingClient.launched.get(0), "t1");

        // newProcess drops the billing connection as a restart would; the next launch must find
        // the leftover purchase, notify it and consume it.
        newProcess();
        Play.launch();
        Play.until("the leftover purchase to be notified", () -> paid(orderId));
        Play.until("the leftover purchase to be consumed", BillingClient.owned::isEmpty);
    }

    @Test
    public void productDetails() {
        Play.launch();
        List<String> found = new ArrayList<>();
        AldGameManger.getInstance().productDetails(new AldGameManger.ProductDetailsCallback() {
            @Override
            public void success(List<ProductDetails> productDetails) {
                productDetails.forEach(p -> found.add(p.getProductId()));
            }

            @Override
            public void failure(int billingResultResponseCode, String billingResultDebugMessage) {
                found.add("failure " + billingResultResponseCode);
            }
        });
        Play.until("the product details", () -> !found.isEmpty());
        // All four store ids come back in order; a failure would add "failure" with its code and
        // break the equality.
        assertEquals(List.of("com.ixsanor.gw.gems60", "com.ixsanor.gw.gems330", "com.ixsanor.gw.gems1280", "com.ixsanor.gw.monthcard"), found);
    }
}
