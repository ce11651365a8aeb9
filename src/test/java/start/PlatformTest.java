/*
 * Checks the platform calls that go beyond login and pay. Role reports reach the stat server, and
 * the role create time is kept. Adjust events come from the game's message and the direct calls.
 * sendToDesktop opens a URL, and the share dialog shows only the platforms given a URL and reports
 * which one was tapped or that it was cancelled.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.belsano.main.BELSANO;
import com.belsano.main.NB;

import java.util.List;

import org.junit.Test;

public class PlatformTest extends GameCase {

    private static String role(String roleId, String time, String callType) {
        // A null time leaves the roleCTime key out entirely, not just empty.
        return "LP_getUserInfo {\"serverId\":\"7\",\"serverName\":\"S7\",\"roleId\":\"" + roleId + "\",\"roleName\":\"Hero\","
                + "\"roleLevel\":\"3\"" + (time == null ? "" : ",\"roleCTime\":\"" + time + "\"") + ",\"callType\":\"" + callType + "\"}";
    }

    private static int reports(String roleId) throws Exception {
        // Counts server-role lines whose role_id is the last thing on the line. The limit -1 keeps
        // empty trailing pieces, so two matches give three pieces and the count is 2.
        return serverLog().split("/belsano/server-role [^\n]*role_id=" + roleId + "\n", -1).length - 1;
    }

    @Test
    public void roleReportReachesTheStatServer() throws Exception {
        launch();
        play(role("r-enter", "1700000000", "EnterGame"));
        // uid is empty because no one has logged in.
        assertTrue(serverLog().contains("/belsano/server-role role_level=3 server_id=7 submit_type=ENTER_GAME uid= role_id=r-enter\n"));
        assertEquals("1700000000", NB.getInstance().getRoleCreateTime());
    }

    @Test
    public void roleReportNeedsAKnownCallTypeAndEveryKey() throws Exception {
        launch();
        play(role("r-rule", "0", "LevelUp"));
        // LevelUp with time "0" is reported once, but the create time stays "", so "0" isn't kept.
        assertEquals(1, reports("r-rule"));
        assertEquals("", NB.getInstance().getRoleCreateTime());
        play(role("r-rule", "5", "Dance"), role("r-rule", null, "CreateRole"));
        // An unknown call type and a missing roleCTime are both left unreported.
        assertEquals(1, reports("r-rule"));
    }

    private static String tracked() {
        StringBuilder out = new StringBuilder();
        for (AdjustEvent e : Adjust.TRACKED) {
            out.append(e.getEventToken()).append(' ').append(e.getRevenue()).append(' ').append(e.getCurrency()).append(' ')
                    .append(e.getOrderId()).append(' ').append(e.getPartnerParameters()).append(';');
        }
        return out.toString();
    }

    @Test
    public void gameEventsReachAdjust() throws Exception {
        launch();
        // "buy7|4900|x" becomes token buy7 with revenue 4900.0 in KRW; "x" is not used as the
        // currency.
        play("LP_sendMessageToPlatform {\"adjustEvent\":\"buy7|4900|x\"}");
        BELSANO.getInstance().AdjustRevenueEvent(1.99, "USD", "rev7", "");
        BELSANO.getInstance().AdjustTrackEvent("trk7", "level", "12");
        assertEquals("buy7 4900.0 KRW null {};rev7 1.99 USD null {};trk7 null null null {level=12};", tracked());
    }

    @Test
    public void adjustEventSplitsOnlyThreeParts() throws Exception {
        launch();
        play("LP_sendMessageToPlatform {\"adjustEvent\":\"buy7|4900\"}", "LP_sendMessageToPlatform {\"adjustEvent\":\"buy7|4900|x|y\"}",
                "LP_sendMessageToPlatform {\"adjustEvent\":\"buy7|lots|x\"}", "LP_sendMessageToPlatform {\"adjustEvent\":\"\"}");
        // Two or four parts are tracked with the whole string as the token and no revenue. A
        // non-numeric amount or an empty string tracks nothing.
        assertEquals("buy7|4900 null null null {};buy7|4900|x|y null null null {};", tracked());
    }

    @Test
    public void sendToDesktopOpensTheUrl() throws Exception {
        launch();
        String url = System.getProperty("nohttp.baseUrl") + "/menu/notice.html";
        play("LP_sendToDesktop {\"url\":\"" + url + "\"}");
        Intent intent = shadowOf(activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void shareDialogOffersTheSetPlatformsAndReportsTheChoice() throws Exception {
        launch();
        List<String> results = recordResults();
        String server = System.getProperty("nohttp.baseUrl");
        // The empty pyq URL hides that platform, while weixin and qq stay visible.
        BELSANO.getInstance().setWeixinShare(server + "/share/wx");
        BELSANO.getInstance().setQQShare(server + "/share/qq");
        BELSANO.getInstance().setPyqShare("");
        assertNull(BELSANO.getInstance().getBitmap());
        BELSANO.getInstance().share(0, "", server + "/menu/notice.png", "Title", "Summary", server + "/menu/notice.html");
        // settle lets the picture download finish before the bitmap is checked.
        player.settle();
        assertNotNull(BELSANO.getInstance().getBitmap());
        assertEquals(View.VISIBLE, player.find("layout_qq").getVisibility());
        assertEquals(View.GONE, player.find("layout_pyq").getVisibility());
        play("tap btn_weixin");
        BELSANO.getInstance().share(0, "", server + "/menu/notice.png", "Title", "Summary", server + "/menu/notice.html");
        player.settle();
        play("tap btn_cancel");
        // The weixin tap reports 420 with plat=weixin; cancel reports 421 with no fields.
        assertEquals("[420 {plat=weixin}, 421 {}]", results.toString());
    }
}
