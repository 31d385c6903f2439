package com.telsafen.fbvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BrowseActivityTest {
    private static final String PAGE_VIDEO = "http://127.0.0.1:1/page.mp4";

    private final ActivityController<BrowseActivity> controller = Robolectric.buildActivity(BrowseActivity.class,
            new Intent().putExtra("url", "https://m.facebook.com/groups/1")).setup();
    private BrowseActivity browser = controller.get();
    private final WebView webView = (WebView) browser.findViewById(R.id.web_view);

    private Dialog waitForVideoDialog() throws InterruptedException {
        for (int i = 0; i < 200 && browser.videoDialog.getDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return browser.videoDialog.getDialog();
    }

    private String downloaded() {
        DownloadManager downloads = (DownloadManager) browser.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(browser.getString(R.string.is_downloading), ShadowToast.getTextOfLatestToast());
        return shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString();
    }

    @Test
    public void browsesWithItsButtons() {
        assertEquals("https://m.facebook.com/groups/1", shadowOf(webView).getLastLoadedUrl());
        browser.findViewById(R.id.browse_home).performClick();
        assertEquals("https://m.facebook.com/", shadowOf(webView).getLastLoadedUrl());
        browser.findViewById(R.id.browse_refresh).performClick();
        assertEquals("https://m.facebook.com/groups/1", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, browser.findViewById(R.id.progress).getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 90);
        assertEquals(View.GONE, browser.findViewById(R.id.progress).getVisibility());
        browser.findViewById(R.id.browse_back).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void downloadsThePagesVideoWhenGraphFails() throws Exception {
        browser.processVideo(PAGE_VIDEO, "42", "http://127.0.0.1:1/poster.jpg", "640", "360");
        waitForVideoDialog().findViewById(R.id.dialog_download_1).performClick();
        assertEquals(PAGE_VIDEO, downloaded());
    }

    @Test
    public void downloadsFromTheDialogAfterTheScreenTurns() throws Exception {
        browser.processVideo(PAGE_VIDEO, "42", "http://127.0.0.1:1/poster.jpg", "640", "360");
        waitForVideoDialog();
        browser = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) browser.getFragmentManager().findFragmentByTag("tag")).getDialog().findViewById(R.id.dialog_download_1).performClick();
        assertEquals(PAGE_VIDEO, downloaded());
    }

    @Test
    public void downloadsGraphsVideoWhenItAnswers() throws Exception {
        final String graph = "{\"source\":\"http://127.0.0.1:1/graph.mp4\",\"name\":\"Graph title\","
                + "\"picture\":\"http://127.0.0.1:1/p.jpg\",\"description\":\"About\","
                + "\"format\":[{\"filter\":\"native\",\"height\":\"720\",\"width\":\"1280\"}]}";
        Network network = request -> new NetworkResponse(200, graph.getBytes(), false, 0, Collections.emptyList());
        RequestQueue queue = new RequestQueue(new NoCache(), network, 1, new ExecutorDelivery(new Handler(Looper.getMainLooper())));
        queue.start();
        Video pageVideo = new Video();
        pageVideo.setUrl(PAGE_VIDEO);
        browser.videos.add(pageVideo);
        queue.add(browser.requestFromFBAPI("42"));
        Dialog dialog = waitForVideoDialog();
        assertEquals("Graph title", ((TextView) dialog.findViewById(R.id.instagram_vid_title_tv)).getText().toString());
        assertEquals("720x1280", ((TextView) dialog.findViewById(R.id.native_quality_tv)).getText().toString());
        dialog.findViewById(R.id.dialog_download_native).performClick();
        assertEquals("http://127.0.0.1:1/graph.mp4", downloaded());
        queue.stop();
    }
}
