/*
 * Full-screen player for one fixed live stream. onCreate drops the title bar and sets fullscreen
 * before setContentView, because window features must be requested before the content is set. It
 * then points the VideoView at an HLS playlist, attaches playback controls and shows a spinner.
 * MediaPlayerListener hides the spinner once the player is prepared.
 */
package org.telvania.garuda;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

public class TTDTvActivity extends AppCompatActivity {

    private String path;
    private ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //to full screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.ttdtv_activity);

        //Find the progress bar
        progressBar = findViewById(R.id.tv_progressbar);

        // Find the VideoView in the layout
        VideoView videoView = findViewById(R.id.tv_video_view);

        path = "http://stream.mslive.co.in:10019/live/gtd/playlist.m3u8";

        // Set the path of the video stream
        videoView.setVideoURI(Uri.parse(path));
        videoView.setMediaController(new MediaController(this));
        videoView.requestFocus();
        // VideoView holds this start request until the stream is prepared.
        videoView.start();

        // Set the progress bar for video
        progressBar.setVisibility(View.VISIBLE);
        videoView.setOnPreparedListener(new MediaPlayerListener());


    }

    /**
     * Declared as an inner class so it can reach the activity's progressBar field.
     */
    class MediaPlayerListener implements MediaPlayer.OnPreparedListener{

        @Override
        public void onPrepared(MediaPlayer mp){
            // Hides the spinner once the first part of the stream is ready, then starts playback.
            progressBar.setVisibility(ProgressBar.GONE);
            mp.start();
        }
    }
}
