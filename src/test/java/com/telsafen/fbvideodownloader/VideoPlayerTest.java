package com.telsafen.fbvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @Test
    public void playsTheUriItIsGiven() {
        Intent intent = new Intent().putExtra("uri", "file:///sdcard/Movies/a.mp4").putExtra("type", "share_view");
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
        VideoView view = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///sdcard/Movies/a.mp4", shadowOf(view).getVideoURIString());
    }
}
