/*
 * Plays the video at the path held in the static url_for_play, which must be set before this
 * activity starts, in a full-screen VideoView with playback controls, starting at once.
 */
package com.example.muhammadaasimpervaiz.sampleshadeprefdrawer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

public class Player extends AppCompatActivity {
    // set by the downloads list before it starts this activity
    public static String url_for_play;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(url_for_play);
        videoView.start();
    }
}
