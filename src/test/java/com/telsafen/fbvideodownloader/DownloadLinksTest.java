package com.telsafen.fbvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import linkservice.LinkService;

@RunWith(RobolectricTestRunner.class)
public class DownloadLinksTest {
    private HttpServer linkService;
    private HttpServer pages;
    private MainActivity main;

    @Before
    public void startServers() throws Exception {
        linkService = LinkService.start(8765);
        pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pages.createContext("/", exchange -> {
            byte[] page = (exchange.getRequestURI().getPath().equals("/two")
                    ? "<title>Two</title><video src=\"/low.mp4\"></video><video><source src=\"/high.mp4\"></video>"
                    : "<title>None</title>").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        pages.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopServers() {
        linkService.stop(0);
        pages.stop(0);
    }

    private void ask(String link, Callable<Boolean> answered) throws Exception {
        ((EditText) main.findViewById(R.id.link_edt)).setText(link);
        main.findViewById(R.id.get_links_btn).performClick();
        for (int i = 0; i < 200 && !answered.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String page(String path) {
        return "http://127.0.0.1:" + pages.getAddress().getPort() + path;
    }

    @Test
    public void listsTheLinksOfAPageAndDownloadsThePickedOne() throws Exception {
        final ListView links = (ListView) main.findViewById(R.id.links_list);
        ask(page("/two"), () -> links.getAdapter() != null);
        assertEquals(2, links.getAdapter().getCount());
        links.getAdapter().getView(1, null, links).performClick();
        main.findViewById(R.id.download_btn).performClick();
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(page("/high.mp4"), shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void showsTheServicesMessageAndSendsNothingForAnEmptyField() throws Exception {
        ask(page("/none"), () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No video found at this link", ShadowToast.getTextOfLatestToast());
        ask(" ", () -> true);
        assertEquals("Please paste a video link", ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) main.findViewById(R.id.links_list)).getAdapter());
    }
}
