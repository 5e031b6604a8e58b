/*
 * Runs pay on the channels the config can select instead of 331, each under an Application
 * subclass that rewrites CHANNEL_ID in the loaded config before MyApplication starts. setUp starts
 * from PayFlowTest.fresh and clears the launched, owned and asked lists of each store's client
 * class. tearDown nulls the cached config. Each channel test sends a pay and waits for the store
 * client to record a launch, then checks the mapped store product and the server order. It then
 * plays the store's success callback and waits for the order to be paid and the purchase to be
 * consumed or confirmed.
 */
package com.cybenia.thirdsdk;

import static com.cybenia.user.iap.PayFlowTest.order;
import static com.cybenia.user.iap.PayFlowTest.paid;
import static com.cybenia.user.iap.PayFlowTest.serverOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.cybenia.common.util.Utils;
import com.cybenia.sdk.AldGameManger;
import com.cybenia.sdk.model.AldUserData;
import com.cybenia.user.iap.PayFlowTest;
import com.cybenia.user.view.activity.PayTypeDialogActivity;
import com.cybenia.user.view.activity.WebViewActivity;
import com.ixsanor.gw.MainActivity;
import com.ixsanor.gw.MyApplication;
import com.ixsanor.gw.Play;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;
import com.xiaomi.billingclient.api.BillingClient;
import com.xiaomi.billingclient.api.BillingFlowParams;
import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.Purchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Properties;

import ru.rustore.sdk.billingclient.model.purchase.PaymentResult;
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState;
import ru.rustore.sdk.billingclient.usecase.ProductsUseCase;
import ru.rustore.sdk.billingclient.usecase.PurchasesUseCase;
import stub.StubServer;

/**
 * The pay jobs of the channels the config file chooses instead of 331: 344 (Xiaomi), 348 (Samsung)
 * and 341 (RuStore), each on the app as built with that CHANNEL_ID.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelPayTest {

    public static class Xiaomi extends MyApplication {
        @Override
        public void onCreate() {
            // The id is set before super.onCreate, so whatever MyApplication starts already reads
            // channel 344.
            channel(this, "344");
            super.onCreate();
        }
    }

    public static class Samsung extends MyApplication {
        @Override
        public void onCreate() {
            // Same as Xiaomi, with channel 348.
            channel(this, "348");
            super.onCreate();
        }
    }

    public static class RuStore extends MyApplication {
        @Override
        public void onCreate() {
            // Same as Xiaomi, with channel 341.
            channel(this, "341");
            super.onCreate();
        }
    }

    /** The config file as read, with another CHANNEL_ID in it. */
    static void channel(Context context, String channelId) {
        try {
            // Reading the channel id first makes ConfigUtil load and cache the file in its static
            // field; the property set afterwards then changes what later reads return.
            Utils.ConfigUtil.getChannelId(context);
            ((Properties) config().get(null)).setProperty("CHANNEL_ID", channelId);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test as an assertion error.
            throw new AssertionError(e);
        }
    }

    static Field config() throws NoSuchFieldException {
        // The field is static, so callers pass null as the target to both get and set.
        Field config = Utils.ConfigUtil.class.getDeclaredField("config");
        config.setAccessible(true);
        return config;
    }

    @Before
    public void setUp() throws Exception {
        PayFlowTest.fresh();
        BillingClient.launched.clear();
        BillingClient.owned.clear();
        IapHelper.launched.clear();
        IapHelper.owned.clear();
        PurchasesUseCase.launched.clear();
        PurchasesUseCase.purchases.clear();
        ProductsUseCase.asked.clear();
    }

    @After
    public void tearDown() throws Exception {
        // Nulling the cached config keeps the changed CHANNEL_ID from carrying into the next test.
        config().set(null, null);
    }

    @Test
    @Config(application = Xiaomi.class)
    public void xiaomi() throws Exception {
        MainActivity game = Play.guest();
        Play.send("pay", PayFlowTest.pay("gw_gems_330"));
        Play.until("the cashier", () -> !BillingClient.launched.isEmpty());
        BillingFlowParams flow = BillingClient.launched.get(0);
        // The Xiaomi flow carries the server order id in its profile id and the user id in its
        // account id.
        String orderId = flow.getObfuscatedProfileId();
        assertEquals(AldUserData.getInstance().getUserId(), flow.getObfuscatedAccountId());
        // The game's gw_gems_330 is mapped to the store product com.ixsanor.gw.gems330 on the
        // server order.
        assertEquals("com.ixsanor.gw.gems330", serverOrder(orderId).getString("channel_product_id"));

        // A second pay right after the first still makes a second server order, but it must not
        // launch the cashier again.
        AldGameManger.getInstance().pay(game, order("gw_gems_60"));
        Play.until("the second order", () -> StubServer.orders().size() == 2);
        // Runs the main looper's pending work before the launches are counted.
        shadowMainLooper().idle();
        assertEquals("a second pay within 3 s is dropped", 1, BillingClient.launched.size());

        // The purchase goes into owned so it can be consumed, and the listener receives response
        // code 0 together with it.
        Purchase purchase = new Purchase("{\"orderId\":\"X1\",\"purchaseToken\":\"t\"}", "");
        BillingClient.owned.add(purchase);
        BillingClient.appListener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), List.of(purchase));
        Play.until("the order to be paid", () -> paid(orderId));
        assertEquals("xiaomi", serverOrder(orderId).getString("paid_by"));
        // Consumption is visible as the owned list becoming empty.
        Play.until("the purchase to be consumed", BillingClient.owned::isEmpty);

        // Advancing the main looper by 3 s lifts the guard, so the next pay reaches the cashier
        // and the launch count becomes 2.
        shadowMainLooper().idleFor(Duration.ofSeconds(3));
        AldGameManger.getInstance().pay(game, order("gw_gems_60"));
        Play.until("a pay 3 s later", () -> BillingClient.launched.size() == 2);
    }

    @Test
    @Config(application = Samsung.class)
    public void samsung() throws Exception {
        Play.guest();
        Play.send("pay", PayFlowTest.pay("gw_gems_330"));
        Play.until("the payment sheet", () -> !IapHelper.launched.isEmpty());
        // The Samsung sheet is launched with the store product id only.
        assertEquals(List.of("com.ixsanor.gw.gems330"), IapHelper.launched);
        // The server order id is read from the first order the server stored.
        String orderId = new JSONObject(StubServer.orders().get(0)).getString("order_id");
        // The owned product and the payment result share purchaseId P1, and consumable is true, so
        // settling the payment empties owned.
        IapHelper.owned.add(new OwnedProductVo("{\"itemId\":\"com.ixsanor.gw.gems330\",\"purchaseId\":\"P1\",\"consumable\":true}"));
        IapHelper.appListener.onPayment(new ErrorVo(), new PurchaseVo("{\"purchaseId\":\"P1\",\"consumable\":true}"));
        Play.until("the order to be paid", () -> paid(orderId));
        assertEquals("samsung", serverOrder(orderId).getString("paid_by"));
        Play.until("the purchase to be consumed", IapHelper.owned::isEmpty);
    }

    @Test
    @Config(application = RuStore.class)
    public void rustore() throws Exception {
        MainActivity game = Play.guest();
        Play.send("pay", PayFlowTest.pay("gw_gems_330"));
        // RuStore pays through its own activity, which the test opens from the intent the game
        // started.
        Play.until("the pay screen", () -> shadowOf(game).peekNextStartedActivity() != null);
        Play.open(game, PayRustoreActivity.class);
        Play.until("the payment sheet", () -> !PurchasesUseCase.launched.isEmpty());
        // Products are asked for in a single batch holding all four store ids.
        assertEquals(List.of(List.of("com.ixsanor.gw.gems60", "com.ixsanor.gw.gems330", "com.ixsanor.gw.gems1280",
                "com.ixsanor.gw.monthcard")), ProductsUseCase.asked);
        // The server order id travels as the developer payload, and the order is still at status 0
        // before any payment.
        String orderId = PurchasesUseCase.launched.get(0).getDeveloperPayload();
        assertEquals("com.ixsanor.gw.gems330", PurchasesUseCase.launched.get(0).getProductId());
        assertEquals(0, serverOrder(orderId).getInt("status"));

        // Purchase R1 is PAID, carries the order id as payload and the token tok, and leaves the
        // purchases list once it is confirmed.
        PurchasesUseCase.purchases.add(new ru.rustore.sdk.billingclient.model.purchase.Purchase("R1", "com.ixsanor.gw.gems330",
                PurchaseState.PAID, orderId, "tok"));
        PurchasesUseCase.appListener.onSuccess(new PaymentResult.Success("R1", "com.ixsanor.gw.gems330", "tok"));
        Play.until("the order to be paid", () -> paid(orderId));
        assertEquals("rustore", serverOrder(orderId).getString("paid_by"));
        // Finished when the purchases list is empty and an AppsFlyer event carries this order id
        // under ald_orderid.
        Play.until("the purchase to be confirmed and the order checked", () -> PurchasesUseCase.purchases.isEmpty()
                && AppsFlyerLib.getInstance().events.stream().anyMatch(e -> orderId.equals(e.values.get("ald_orderid"))));
    }

    @Test
    @Config(application = Xiaomi.class)
    public void payTypeScreen() throws Exception {
        // An init answer with cut_pay 1 and only razer and xiaomi among the pay types, so the
        // Samsung row must stay hidden.
        StubServer.setInit("{\"cfg\":{\"cut_pay\":1,\"pay_types\":{\"razer\":1,\"xiaomi\":1}}}");
        Play.guest();
        List<Object[]> results = PayFlowTest.payResults();
        PayTypeDialogActivity sheet = sheet();
        TextView price = sheet.findViewById(Play.id("ald_pay_money"));
        // Waits until the sheet shows 0.99 USD for gw_gems_60.
        Play.until("the price", () -> price.getText().toString().equals("0.99 USD"));
        assertEquals(View.GONE, sheet.findViewById(Play.id("ald_samsung")).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(Play.id("ald_xiaomi")).getVisibility());
        sheet.findViewById(Play.id("ald_union_pay_razer")).performClick();
        Play.until("the pay page", () -> shadowOf(sheet).peekNextStartedActivity() != null);
        WebViewActivity page = Play.open(sheet, WebViewActivity.class);
        String orderId = new JSONObject(StubServer.orders().get(0)).getString("order_id");
        // Choosing razer opens the web page with the order id and pay_type=razer in its query.
        assertEquals("https://api.sdk.example/Wap/index?order_id=" + orderId + "&pay_type=razer", page.getIntent().getStringExtra("url"));
        // A success reported by the page reaches the host exactly once, as onPayFinished with
        // true.
        page.onPaySuccess("1");
        assertEquals(1, results.size());
        assertEquals(true, results.get(0)[0]);

        // A second sheet makes a second server order; choosing Xiaomi launches the cashier with
        // that order's id and the user id.
        PayTypeDialogActivity again = sheet();
        again.findViewById(Play.id("ald_xiaomi")).performClick();
        Play.until("the cashier", () -> !BillingClient.launched.isEmpty());
        assertEquals(AldUserData.getInstance().getUserId(), BillingClient.launched.get(0).getObfuscatedAccountId());
        assertEquals(new JSONObject(StubServer.orders().get(1)).getString("order_id"), BillingClient.launched.get(0).getObfuscatedProfileId());
    }

    static PayTypeDialogActivity sheet() {
        // The sheet is started the same way a caller would start it, with the gw_gems_60 order
        // under the OrderInfo extra.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PayTypeDialogActivity.class)
                .putExtra("OrderInfo", order("gw_gems_60"));
        return Robolectric.buildActivity(PayTypeDialogActivity.class, start).setup().get();
    }
}
