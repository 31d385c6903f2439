package com.telsafen.fbvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the app as Android does: the launcher activity that the manifest names. */
    private static Activity launch(Intent extra) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (extra != null) {
            intent = extra.setComponent(intent.getComponent());
        }
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    private static String urlLoadedFor(String sharedText) throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, sharedText);
        Intent browse = shadowOf(launch(share)).getNextStartedActivity();
        assertTrue(browse.getBooleanExtra("app_req", false));
        BrowseActivity browser = Robolectric.buildActivity(BrowseActivity.class, browse).setup().get();
        return shadowOf((WebView) browser.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void buttonsOpenTheBrowserAndMyVideos() throws Exception {
        Activity main = launch(null);
        ((EditText) main.findViewById(R.id.link_edt)).setText("https://m.facebook.com/watch");
        main.findViewById(R.id.browse_btn).performClick();
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowseActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals("https://m.facebook.com/watch", browse.getStringExtra("url"));
        main.findViewById(R.id.videos_btn).performClick();
        assertEquals(VideosGridActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSharedLinkOpensInTheBrowserOnlyWhenItIsFacebooks() throws Exception {
        assertEquals("https://www.facebook.com/video/1", urlLoadedFor("https://www.facebook.com/video/1"));
        assertEquals("https://m.facebook.com/", urlLoadedFor("https://example.com/video/1"));
    }
}
