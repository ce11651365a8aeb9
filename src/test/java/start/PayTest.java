/*
 * Plays orders through the SDK pay dialog for an account made by quick registration. It checks the
 * toasts, the dialog texts, the server requests placed after a log mark, and the results passed to
 * the game's listener. The cases are Alipay and Weixin through the web view, closing the dialog,
 * Google Play with no key, the guards before ordering, a refused order, and delivering a consumed
 * purchase from the pay-info button.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.belsano.main.BELSANO;
import com.belsano.main.NB;
import com.belsano.main.SharedPreferUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends GameCase {

    /**
     * Builds an LP_CZ step with the amount in yuan. For example, "6" is shown as "6.00元" and
     * reaches the server as order_amount=600.
     */
    private static String order(String cpOrderId, String amount) {
        return "LP_CZ {\"custom\":\"" + cpOrderId + "\",\"productId\":\"gem60\",\"productName\":\"60 Gems\","
                + "\"productDesc\":\"a pouch\",\"postAmount\":\"" + amount + "\",\"moneyType\":\"CNY\"}";
    }

    /** Launches and logs in with a quickly registered account (a guest may not pay). */
    private List<String> loggedIn() throws Exception {
        launch();
        play("LP_Login {}", "tap checkBox", "tap isOk", "tap accountLoginBtn", "tap qregBtn", "tap closeBtn");
        // Results are recorded only after login, once init has registered the game's listener.
        return recordResults();
    }

    private String text(String id) throws Exception {
        return ((TextView) player.find(id)).getText().toString();
    }

    @Test
    public void alipayPageSuccessShowsTheSuccessScreenAndReports300() throws Exception {
        List<String> results = loggedIn();
        int mark = serverLog().length();
        play(order("cp-ali", "6"));
        assertEquals("6.00元", text("nbpay_amount"));
        play(order("cp-again", "6"));
        assertEquals("支付正在进行，请稍候", ShadowToast.getTextOfLatestToast());
        play("item pay_method 1", "tap nbpay_submit");
        // Loads the server's result page; a success URL brings up the finish screen and reports
        // 300.
        play("web nbpay_webview " + System.getProperty("nohttp.baseUrl") + "/pf/result/belsano_e9jGvY8C_success");
        assertEquals("充值成功", text("nbpay_finish_title"));
        assertEquals("[300 {cpOrderId=cp-ali}]", results.toString());
        play("tap nbpay_finish_btn");
        assertFalse(NB.getInstance().isPaying());
        String log = serverLog().substring(mark);
        assertTrue(log.contains("cp_order_id=cp-ali") && log.contains("order_amount=600"));
        assertFalse(log.contains("cp-again"));
    }

    @Test
    public void weixinFailureCloseAndGooglePlayEachReportAsTheChooserSays() throws Exception {
        List<String> results = loggedIn();
        int mark = serverLog().length();
        play(order("cp-wx", "6"), "item pay_method 2", "tap nbpay_submit");
        assertTrue(serverLog().substring(mark).contains("/pf/weixin/order-info"));
        play("web nbpay_webview " + System.getProperty("nohttp.baseUrl") + "/pf/result/belsano_e9jGvY8C_fail");
        assertEquals("充值失败", text("nbpay_finish_title"));
        // The failure reports nothing until the finish screen is closed, and then reports 301.
        assertTrue(results.isEmpty());
        play("tap nbpay_finish_close");
        // Closing the pay dialog without paying also reports 301 for that order.
        play(order("cp-close", "6"), "tap nbpay_close");
        assertEquals("[301 {cpOrderId=cp-wx}, 301 {cpOrderId=cp-close}]", results.toString());
        // Google Play: the purchase in progress is recorded; with no Play key nothing else happens.
        play(order("cp-gp", "6"), "tap nbpay_submit");
        // Index 1 of the inventory holds the game's order id of the purchase in progress.
        assertEquals("cp-gp", BELSANO.getInstance().getInventory().get(1));
        // Still only the two 301s: the Google Play path reported nothing.
        assertEquals(2, results.size());
        assertFalse(NB.getInstance().isPaying());
    }

    @Test
    public void payGuardsToastAndPlaceNoOrder() throws Exception {
        launch();
        int mark = serverLog().length();
        play(order("cp-1", "6"));
        // Before login the order is refused with a toast. A guest gets another toast, and neither
        // case sends /pay/order.
        assertEquals("请先登录帐号", ShadowToast.getTextOfLatestToast());
        play("LP_Login {}", "tap checkBox", "tap isOk", "tap guestLoginBtn", "tap dialogYES", order("cp-2", "6"));
        assertEquals("游客账号不支持支付，请先关联账号", ShadowToast.getTextOfLatestToast());
        assertFalse(serverLog().substring(mark).contains("/pay/order"));
    }

    @Test
    public void refusedOrderReportsFailureAndClearsPaying() throws Exception {
        List<String> results = loggedIn();
        // The server refuses an amount of 0. The toast and 301 follow, and paying is cleared, so
        // the next order opens the dialog again.
        play(order("cp-zero", "0"));
        assertEquals("下单失败，请稍候再试", ShadowToast.getTextOfLatestToast());
        assertEquals("[301 {cpOrderId=cp-zero}]", results.toString());
        assertFalse(NB.getInstance().isPaying());
        play(order("cp-next", "6"));
        assertEquals("60 Gems", text("nbpay_goods_name"));
    }

    @Test
    public void consumedPurchaseIsShownFromThePayInfoButtonAndDelivered() throws Exception {
        List<String> results = loggedIn();
        play(order("cp-gp", "6"), "tap nbpay_submit", "LP_EnterPlatform {}", "tap set_pay_info");
        // With no Play key no purchase is made or consumed, so nothing is left to deliver.
        assertEquals("没有未到账的购买", ShadowToast.getTextOfLatestToast());
        // The records a consumed purchase leaves (as GoogleConsumeAsync writes them).
        String sdkOrderId = BELSANO.getInstance().getInventory().get(0);
        String json = "{\"productId\":\"gem60\",\"developerPayload\":\"" + sdkOrderId + "\"}";
        // The records form a chain in which each value is the key of the next: the mOrderId set
        // leads to the SDK order id, then the game's order id, the signature, the purchase JSON,
        // and finally the product name.
        SharedPreferUtil.saveSharedValue(activity(), "mOrderId", new HashSet<String>(Collections.singleton(sdkOrderId)));
        SharedPreferUtil.saveSharedValue(activity(), sdkOrderId, "cp-gp");
        SharedPreferUtil.saveSharedValue(activity(), "cp-gp", "sig-gp");
        SharedPreferUtil.saveSharedValue(activity(), "sig-gp", json);
        SharedPreferUtil.saveSharedValue(activity(), json, "60 Gems");
        int mark = serverLog().length();
        play("tap set_pay_info");
        assertEquals("- 60 Gems", text("pay_info_goodsName"));
        // Showing the info only lists the purchase; it doesn't notify the server.
        assertFalse(serverLog().substring(mark).contains("go-notify"));
        play("tap pay_info_Return_buy_btn");
        String log = serverLog().substring(mark);
        // The return-buy button sends go-notify with the SDK order id, the server logs the
        // delivery, 300 is reported, and the saved id set is emptied.
        assertTrue(log.contains("/pf/google/go-notify") && log.contains("sdk_order_id=" + sdkOrderId) && log.contains("发货成功"));
        assertEquals("[300 {cpOrderId=cp-gp}]", results.toString());
        Set<String> left = SharedPreferUtil.getSharedValue(activity(), "mOrderId", new HashSet<String>());
        assertTrue(left.isEmpty());
        assertEquals("", BELSANO.getInstance().getInventory().get(0));
    }
}
