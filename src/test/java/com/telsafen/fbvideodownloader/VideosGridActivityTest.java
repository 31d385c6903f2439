package com.telsafen.fbvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideosGridActivityTest {
    private ActivityController<VideosGridActivity> controller;
    private VideosGridActivity grid;
    private GridView cells;

    private File[] startWith(String... names) throws Exception {
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new File(movies, names[i]);
            files[i].createNewFile();
        }
        controller = Robolectric.buildActivity(VideosGridActivity.class).setup();
        grid = controller.get();
        cells = (GridView) grid.findViewById(R.id.gridView1);
        return files;
    }

    private void tapOption(int cell, int option) {
        cells.performItemClick(null, cell, 0);
        shadowOf(Looper.getMainLooper()).idle();
        grid.vd.getDialog().findViewById(option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheMp4FilesAndDeletesOne() throws Exception {
        File[] files = startWith("a.mp4", "b.mp4", "notes.txt");
        assertEquals(2, cells.getAdapter().getCount());
        String name = ((TextView) cells.getAdapter().getView(0, null, cells).findViewById(R.id.video_elm_title)).getText().toString();
        assertTrue(name.equals("a.mp4") || name.equals("b.mp4"));
        tapOption(0, R.id.video_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cells.getAdapter().getCount());
        assertFalse(new File(files[0].getParentFile(), name).exists());
    }

    @Test
    public void viewAndShareHandOnTheTappedFile() throws Exception {
        String uri = Uri.fromFile(startWith("c.mp4")[0]).toString();
        tapOption(0, R.id.video_view);
        Intent view = shadowOf(grid).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), view.getComponent().getClassName());
        assertEquals(uri, view.getStringExtra("uri"));
        assertEquals("share_view", view.getStringExtra("type"));
        tapOption(0, R.id.video_share);
        Intent share = shadowOf(grid).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", share.getType());
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void anOptionStillWorksAfterTheScreenTurns() throws Exception {
        String uri = Uri.fromFile(startWith("d.mp4")[0]).toString();
        cells.performItemClick(null, 0, 0);
        grid = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) grid.getFragmentManager().findFragmentByTag("tt")).getDialog().findViewById(R.id.video_view).performClick();
        assertEquals(uri, shadowOf(grid).getNextStartedActivity().getStringExtra("uri"));
    }
}
