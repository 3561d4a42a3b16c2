/*
 * Drives the audio recorder screen through record, stop, play, stop, play to the end and submit,
 * checking after each click which buttons are VISIBLE or GONE and what their labels say. Each
 * start goes through clipIntent, which registers the clip's path with ShadowMediaPlayer before the
 * screen can play it. The second test reads the screen's private recorder and player fields by
 * reflection, then tears the activity down and checks that both were released.
 */
package io.aida.plato.activities.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import io.aida.plato.org02447a79093f43d3b2867f02fd824989.R;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderActivityTest {

    /**
     * Requires exactly VISIBLE for each id, so an INVISIBLE view fails too.
     */
    private static void assertShown(Activity activity, int... ids) {
        for (int id : ids) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    /**
     * Requires exactly GONE, so an INVISIBLE view fails here as well.
     */
    private static void assertGone(Activity activity, int... ids) {
        for (int id : ids) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent clipIntent(String path) {
        // Registers a 1000 ms clip with zero preparation delay for this path. ShadowMediaPlayer
        // rejects data sources it has no info for, and this duration decides when playback
        // completes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return new Intent(RuntimeEnvironment.getApplication(), AudioRecorderActivity.class).putExtra("audio_path", path);
    }

    /**
     * Reads a private field of the screen by name. It throws NoSuchFieldException if the field is
     * renamed, and returns null if the object has not been created yet.
     */
    private static Object field(Activity activity, String name) throws Exception {
        Field field = AudioRecorderActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    @Test
    public void recordsStopsPlaysStopsPlayingPlaysToTheEndAndSubmits() {
        // The clip path is in the app's cache directory, and the same string is expected back in
        // the result.
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.m4a").getAbsolutePath();
        Activity activity = Robolectric.buildActivity(AudioRecorderActivity.class, clipIntent(path)).setup().get();
        assertShown(activity, R.id.record_button);
        assertGone(activity, R.id.play_button, R.id.submit_button, R.id.stop_recording_button);
        assertEquals("Record", text(activity, R.id.record_text));

        // Recording hides every button except stop recording.
        activity.findViewById(R.id.record_button).performClick();
        assertShown(activity, R.id.stop_recording_button);
        assertGone(activity, R.id.record_button, R.id.play_button, R.id.submit_button);
        assertEquals("Stop recording", text(activity, R.id.record_text));

        activity.findViewById(R.id.stop_recording_button).performClick();
        // After a recording, record, play and submit are all offered together.
        assertShown(activity, R.id.record_button, R.id.play_button, R.id.submit_button);
        assertEquals("Play", text(activity, R.id.play_text));
        assertEquals("Submit", text(activity, R.id.submit_text));

        activity.findViewById(R.id.play_button).performClick();
        assertShown(activity, R.id.stop_play_button);
        assertGone(activity, R.id.play_button);
        assertEquals("Stop playing", text(activity, R.id.play_text));

        activity.findViewById(R.id.stop_play_button).performClick();
        assertShown(activity, R.id.play_button);
        assertEquals("Play", text(activity, R.id.play_text));

        activity.findViewById(R.id.play_button).performClick();
        // Advancing the main looper 1500 ms passes the 1000 ms duration from clipIntent, so
        // completion fires and the screen returns to Play without a click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertShown(activity, R.id.play_button);
        assertGone(activity, R.id.stop_play_button);
        assertEquals("Play", text(activity, R.id.play_text));

        activity.findViewById(R.id.submit_button).performClick();
        assertTrue(activity.isFinishing());
        // Submit finishes with RESULT_OK and hands back the path it was given under the same
        // audio_path key.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(path, shadowOf(activity).getResultIntent().getStringExtra("audio_path"));
    }

    @Test
    public void closingTheScreenReleasesTheRecorderAndThePlayer() throws Exception {
        Intent intent = clipIntent(new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.m4a").getAbsolutePath());
        ActivityController<AudioRecorderActivity> recording = Robolectric.buildActivity(AudioRecorderActivity.class, intent).setup();
        recording.get().findViewById(R.id.record_button).performClick();
        // The recorder is taken while recording is under way, before destroy can drop the
        // reference.
        MediaRecorder recorder = (MediaRecorder) field(recording.get(), "recorder");
        // Runs the full teardown, and the recorder must then be in the released state.
        recording.pause().stop().destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());

        ActivityController<AudioRecorderActivity> playing = Robolectric.buildActivity(AudioRecorderActivity.class, intent).setup();
        playing.get().findViewById(R.id.record_button).performClick();
        playing.get().findViewById(R.id.stop_recording_button).performClick();
        // Play needs a finished recording first, so record and stop come before it.
        playing.get().findViewById(R.id.play_button).performClick();
        MediaPlayer player = (MediaPlayer) field(playing.get(), "player");
        playing.pause().stop().destroy();
        // END is the shadow player's state after release(), so destroying the screen while playing
        // must release the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
