/*
 * Starts a loopback HttpServer whose path picks the reply, points nohttp.baseUrl at it and checks
 * how NBHTTP.post sorts each reply. post resets outcome, sends the request, settles the player and
 * returns the text its callback wrote.
 */
package com.belsano.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.belsano.helper.NBHTTPResult;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import start.GameCase;

/** NBHTTP.post's sorting of answers into onSuccess and onFailed, with 888 / 889 shown and 999 for what is no answer. */
public class NBHTTPTest extends GameCase {

    private String outcome;

    @Test
    public void answersAreSortedByTheirCode() throws Exception {
        launch();
        // Port 0 lets the system pick a free port, which is read back below through getAddress.
        HttpServer local = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        local.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath().substring(1);
                // A numeric path gives JSON with that code and msg "m" plus the path, so /401
                // answers {"code":401,"msg":"m401","data":{}}; any other path gets plain text.
                byte[] body = (path.matches("\\d+") ? "{\"code\":" + path + ",\"msg\":\"m" + path + "\",\"data\":{}}" : "not json").getBytes("UTF-8");
                // Only /500 changes the HTTP status, so the 500 case is an HTTP error rather than
                // a JSON code.
                ex.sendResponseHeaders(path.equals("500") ? 500 : 200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        local.start();
        String server = System.getProperty("nohttp.baseUrl");
        System.setProperty("nohttp.baseUrl", "http://127.0.0.1:" + local.getAddress().getPort());
        try {
            // Only code 200 reaches onSuccess; 888 also toasts its msg, and 889 also shows it in
            // an alert dialog.
            assertEquals("success 200 m200", post("200"));
            assertEquals("failed 401 m401", post("401"));
            assertEquals("failed 888 m888", post("888"));
            assertEquals("m888", ShadowToast.getTextOfLatestToast());
            assertEquals("failed 889 m889", post("889"));
            assertEquals("m889", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // Code 999 covers replies with no usable answer: unparseable text, a non-200 status
            // and, after the server stops, a refused connection.
            assertEquals("failed 999 JSON解析错误：not json", post("text"));
            assertEquals("failed 999 HTTP错误码:500", post("500"));
            local.stop(0);
            assertEquals("failed 999 HTTP发送失败：Connection refused", post("200"));
        } finally {
            // The property must have been set beforehand, since System.setProperty throws on a
            // null value.
            System.setProperty("nohttp.baseUrl", server);
            local.stop(0);
        }
    }

    private String post(String path) throws Exception {
        outcome = null;
        NBHTTP.getInstance().post(ConstNB.API_HOST + "/" + path, NBHTTP.getCommonReqParams(new HashMap<String, String>()), new NBHTTPResult() {
            @Override
            public void onSuccess(JSONObject res) {
                outcome = "success " + res.optInt("code") + " " + res.optString("msg");
            }

            @Override
            public void onFailed(JSONObject res) {
                outcome = "failed " + res.optInt("code") + " " + res.optString("msg");
            }
        });
        player.settle();
        return outcome;
    }
}
