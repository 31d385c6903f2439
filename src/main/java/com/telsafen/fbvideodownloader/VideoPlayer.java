package com.telsafen.fbvideodownloader;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlayer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView myVideoView = new VideoView(this);
        setContentView(myVideoView);
        MediaController myMediaController = new MediaController(this);
        myMediaController.setAnchorView(myVideoView);
        myVideoView.setMediaController(myMediaController);
        myVideoView.setVideoURI(Uri.parse(getIntent().getStringExtra("uri")));
        myVideoView.start();
    }
}
