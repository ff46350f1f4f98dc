/*
 * Robolectric tests for paying from the game. Each test signs in through quick login, then sends
 * toJava_chongzhi orders and checks the requests recorded by received(endpoint), the loading
 * dialog, the pay web page, and the pay result logged under tag "TAG". stub() switches server
 * behaviour through query flags. Some flags are set before signIn so that every reply from the
 * start uses them. pay() clears the log, so payResult() reads only the result of the latest order.
 * Prices are sent in units where 650 becomes money "6" and purchase_money 600, and 99 is refused.
 */
package com.renvador.mubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.fenledor.mobile.activity.ZwWebPayActivity;
import com.fenledor.mobile.activity.login.ZwSelectLoginActivity;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.platform.ZwControlCenter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

/** Pay, and the loading spinner. */
public class PayTest extends AppTestBase {

    /**
     * Order template whose only placeholder is the price; the other values are checked field by
     * field against the order/create request.
     */
    private static final String PAY = "{\"price\":%d,\"roleId\":\"r7\",\"roleName\":\"剑仙\",\"roleLevel\":\"12\","
            + "\"serverId\":\"s1\",\"serverName\":\"一服\",\"productId\":\"p60\",\"productName\":\"60元宝\","
            + "\"productDesc\":\"60个元宝\",\"orderId\":\"cp-1\",\"extraInfo\":\"ext-1\"}";

    private void signIn() throws Exception {
        startGame();
        js("Js2Java_loaded", "{\"appName\":\"mubao\",\"appId\":\"5001\",\"rewardVideo_CodeId\":\"9001\"}");
        ZwSelectLoginActivity chooser = startNext(ZwSelectLoginActivity.class);
        click(view(chooser, "fenledor_bt_quick_login"));
        // The sign-in reply comes after the click, so this polls until Java2Js_EnterGameOk has
        // been sent.
        waitUntil("the game signed in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lastToJs("Java2Js_EnterGameOk") != null;
            }
        });
    }

    private static void pay(int price) {
        // Without this, payResult() could return the result logged for an earlier order in the
        // same test.
        ShadowLog.clear();
        js("toJava_chongzhi", String.format(PAY, price));
    }

    /** What the game's onPayResult logged: "success msg: ..." (10) or "fail msg: ..." (11), or null. */
    private static String payResult() {
        // Returns the first matching entry, which after the clear in pay() belongs to the current
        // order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAG")) {
            if (item.msg.startsWith("success msg") || item.msg.startsWith("fail msg")) {
                return item.msg;
            }
        }
        return null;
    }

    private static void waitForPayResult() throws Exception {
        waitUntil("the pay result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return payResult() != null;
            }
        });
    }

    /** Opens the pay page the app asks for, checks it shows the order, closes it; the game's pay result. */
    private String closePayPage(boolean markPaid) throws Exception {
        ZwWebPayActivity page = startNext(ZwWebPayActivity.class);
        // The page URL must carry the id of the order the control center holds now.
        String orderid = ZwControlCenter.getInstance().getOrder().getOrderid();
        WebView web = view(page, "fenledor_wv_common");
        assertEquals("https://sdk.game.example/v3/pay/page?orderid=" + orderid, shadowOf(web).getLastLoadedUrl());
        if (markPaid) {
            // Marks the order paid on the stub before closing, so the check made on close finds it
            // paid.
            stub("/stub/pay?orderid=" + orderid);
        }
        click(view(page, "fenledor_iv_close"));
        waitForPayResult();
        assertTrue(page.isFinishing());
        // The loading dialog is the latest one shown and must be hidden once the page closes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        JSONArray checks = received("order/check");
        // Tests that pay twice see earlier checks too, so only the last check is compared with
        // this order.
        assertEquals(orderid, checks.getJSONObject(checks.length() - 1).getString("orderid"));
        return payResult();
    }

    @Test
    public void ownChannelOrderPageCheckUnpaidThenPaid() throws Exception {
        signIn();
        // Counting the dialogs first lets the index below pick out the one this payment shows.
        int dialogs = ShadowDialog.getShownDialogs().size();
        pay(650);
        waitUntil("the order", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return received("order/create").length() == 1;
            }
        });
        // Waits for order/create first, because the loading dialog should already be up by then.
        Dialog loading = ShadowDialog.getShownDialogs().get(dialogs);
        assertEquals("[加载中...]", texts(loading.getWindow().getDecorView()).toString());
        view(loading.getWindow().getDecorView(), "fenledor_iv_loading");
        JSONObject order = received("order/create").getJSONObject(0);
        // A price of 650 is sent to the server as money "6".
        assertEquals("6", order.getString("money"));
        assertEquals(ZwBaseInfo.gUser.getUser_id(), order.getString("user_id"));
        assertEquals(ZwBaseInfo.gUser.getUsername(), order.getString("username"));
        String[][] fields = {{"product_id", "p60"}, {"product_name", "60元宝"}, {"productdesc", "60个元宝"}, {"roleid", "r7"},
                {"rolename", "剑仙"}, {"rolelevel", "12"}, {"server_id", "s1"}, {"server_name", "一服"},
                {"cp_order_id", "cp-1"}, {"extension", "ext-1"}};
        for (String[] field : fields) {
            // The field name serves as the failure message, so a mismatch shows which field
            // differs.
            assertEquals(field[0], field[1], order.getString(field[0]));
        }
        String unpaid = closePayPage(false);
        assertFalse(loading.isShowing());
        assertTrue(unpaid, unpaid.startsWith("fail msg: 未支付"));
        // An unpaid order must not send an amount report.
        assertEquals(0, received("message/sendPay").length());

        pay(650);
        String paid = closePayPage(true);
        assertTrue(paid, paid.startsWith("success msg"));
        waitUntil("the amount report", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return received("message/sendPay").length() == 1;
            }
        });
        assertEquals("6", received("message/sendPay").getJSONObject(0).getString("amount"));
        String baidu = ShadowLog.getLogsForTag("BaiduAction").toString();
        // The purchase is logged as 600, which is money 6 times 100, not the 650 sent.
        assertTrue(baidu, baidu.contains("logAction: PURCHASE params={\"purchase_money\":600}"));
    }

    @Test
    public void repliesOfPlainJsonInBase64AreRead() throws Exception {
        // plain_reply makes the stub answer in plain JSON wrapped in Base64; paying must still
        // succeed.
        stub("/stub/config?plain_reply=1");
        signIn();
        pay(650);
        String paid = closePayPage(true);
        assertTrue(paid, paid.startsWith("success msg"));
    }

    @Test
    public void priceUnderOneYuanIsRefused() throws Exception {
        signIn();
        // 99 is below one yuan, so the order is refused on the device: only a toast, with no
        // request, page or result.
        pay(99);
        assertEquals("参数有误，请检查参数！", latestToast());
        // The wait lets any late request or activity start show up before the checks.
        Thread.sleep(300);
        idle();
        assertEquals(0, received("order/create").length());
        assertNull(nextStarted());
        assertNull(payResult());
    }

    @Test
    public void orderRefusedUntilRealNamedOpensTheIdCardScreen() throws Exception {
        // With pay_need_idcard the server refuses the order. The app then fails the payment with a
        // toast and opens the login screen with loginType "card".
        stub("/stub/config?pay_need_idcard=1");
        signIn();
        pay(650);
        waitForPayResult();
        assertEquals("请先完成实名认证", latestToast());
        assertTrue(payResult().startsWith("fail msg"));
        assertEquals("card", startNext(ZwSelectLoginActivity.class).getIntent().getStringExtra("loginType"));
    }

    @Test
    public void partnerChannelPaysThroughItsPluginForPayType1ElseTheWebPage() throws Exception {
        // The partner id is put into the app's meta-data before signIn, so that sign-in sees
        // partner 200 and uses channelfixlogin.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("zw_partner_id", "200");
        stub("/stub/config?pay_type=1");
        signIn();
        assertEquals("200", ZwBaseInfo.gPartner_id);
        assertEquals(1, received("user/channelfixlogin").length());
        pay(650);
        waitForPayResult();
        // Partner orders go to channel/order with a sign, and money is derived as in the
        // own-channel case.
        JSONObject order = received("channel/order").getJSONObject(0);
        assertEquals("6", order.getString("money"));
        assertTrue(order.has("sign"));
        // With pay_type 1 the plugin path ends at once in a fail result, with no web page.
        assertTrue(payResult(), payResult().startsWith("fail msg: partner pay not paid: ZW"));

        // With pay_type 2 the partner order is still created, but the payment opens the web pay
        // page instead.
        stub("/stub/config?pay_type=2");
        pay(650);
        startNext(ZwWebPayActivity.class);
        assertEquals(2, received("channel/order").length());
    }
}
