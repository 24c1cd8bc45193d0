/*
 * Posts bridge commands to a started MainActivity and checks the single reply each one produces
 * and the intents the activity starts. It also checks how WebView link navigation is split between
 * the page and outside apps. The only helper is shared with the billing tests.
 */
package com.fenvabex.raytraceme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Links and bridge commands. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    static JSONObject only(List<String> scripts) throws Exception {
        // The script list is the failure message, so an unexpected extra reply is visible.
        assertEquals(scripts.toString(), 1, scripts.size());
        return Host.reply(scripts.get(0));
    }

    @Test
    public void infoAnswersPlatformStoreVersionAndTv() throws Exception {
        JSONObject info = only(Host.post(Host.start(), "{\"cmd\":\"info\",\"rid\":1}"));
        assertEquals("android", info.getString("platform"));
        assertEquals("play", info.getString("store"));
        assertEquals("1.0.12", info.getString("version"));
        assertFalse(info.getBoolean("tv"));

        // The feature flag is set on the shared package manager, so the next started activity
        // reports the TV platform.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("amazon.hardware.fire_tv", true);
        JSONObject tv = only(Host.post(Host.start(), "{\"cmd\":\"info\",\"rid\":1}"));
        assertEquals("firetv", tv.getString("platform"));
        assertTrue(tv.getBoolean("tv"));
    }

    @Test
    public void openStartsOnlyHttpsLinksToTheStudio() throws Exception {
        MainActivity activity = Host.start();
        JSONObject ok = only(Host.post(activity, "{\"cmd\":\"open\",\"rid\":2,\"url\":\"https://studio.example/a\"}"));
        assertFalse(ok.has("code"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://studio.example/a", view.getDataString());

        // Plain http and other hosts both get bad_url, and no activity is started for either.
        for (String url : new String[]{"http://studio.example/a", "https://other.example/"}) {
            JSONObject refused = only(Host.post(activity, "{\"cmd\":\"open\",\"rid\":3,\"url\":\"" + url + "\"}"));
            assertEquals("bad_url", refused.getString("code"));
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void exitAnswersThenMovesTheTaskBack() throws Exception {
        MainActivity activity = Host.start();
        JSONObject reply = only(Host.post(activity, "{\"cmd\":\"exit\",\"rid\":4}"));
        assertFalse(reply.has("code"));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void failuresAnswerWithTheirCodesAndSomeGetNoReply() throws Exception {
        MainActivity activity = Host.start();
        assertEquals("no_host", only(Host.post(activity, "{\"cmd\":\"fly\",\"rid\":5}")).getString("code"));
        assertEquals("no_host", only(Host.post(activity, "{\"rid\":6}")).getString("code"));
        // From here on, starting an activity that nothing resolves throws, and open reports this
        // as code host.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals("host", only(Host.post(activity, "{\"cmd\":\"open\",\"rid\":7,\"url\":\"https://studio.example/\"}")).getString("code"));
        // Unparseable JSON and a rid of 0 get no reply at all.
        assertTrue(Host.post(activity, "{\"cmd\":").isEmpty());
        assertTrue(Host.post(activity, "{\"cmd\":\"info\",\"rid\":0}").isEmpty());
    }

    @Test
    public void linksOffTheAssetHostGoToAnOutsideApp() {
        MainActivity activity = Host.start();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // Links on the asset host stay in the WebView, so false is returned and nothing is
        // started.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, Host.request("https://appassets.androidplatform.net/assets/web/b.html")));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, Host.request("https://elsewhere.example/")));
        assertEquals("https://elsewhere.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Even when no app handles mailto, the load is still taken away from the WebView.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, Host.request("mailto:a@elsewhere.example")));
    }
}
