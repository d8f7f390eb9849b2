/*
 * Checks that the TV screen opens full screen, points its video view at the live stream, and shows
 * a spinner. It then checks that the prepared callback hides the spinner and starts playback.
 */
package org.telvania.garuda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TTDTvActivityTest {

    @Test
    public void playsTheStreamFullScreenWithSpinnerUntilPrepared() throws Exception {
        TTDTvActivity activity = Robolectric.buildActivity(TTDTvActivity.class).setup().get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        VideoView video = (VideoView) activity.findViewById(R.id.tv_video_view);
        String stream = "http://stream.mslive.co.in:10019/live/gtd/playlist.m3u8";
        assertEquals(stream, shadowOf(video).getVideoURIString());
        View spinner = activity.findViewById(R.id.tv_progressbar);
        assertEquals(View.VISIBLE, spinner.getVisibility());

        // ShadowMediaPlayer refuses a data source it holds no media info for, so the stream is
        // registered before the player below is given it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo());
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(stream);
        player.prepare();
        // The activity's listener is called directly with a player that is already prepared, so
        // the test decides when preparation finishes.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertEquals(View.GONE, spinner.getVisibility());
        // STARTED shows the listener called start on the player it was handed.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    }
}
