/*
 * Records one audio clip from the microphone to a path given by the launching intent, plays it
 * back, and returns that path as the activity result. The record, stop-recording, play, stop-play
 * and submit buttons each change which controls are visible and share the recorder and player
 * fields. The record handler releases any player before it creates a recorder. While recording, a
 * Runnable posted on the handler reads the recorder's peak amplitude into the sine-wave view every
 * 24 ms. Stopping clears that loop, and onDestroy releases whatever recorder or player is still
 * held. Views are looked up by id once and kept in a map.
 */
package io.aida.plato.activities.timeline;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.aida.plato.components.base.BaseActivity;
import io.aida.plato.components.base.ThemeHelper;
import io.aida.plato.utils.BitmapUtils;
import io.aida.plato.org02447a79093f43d3b2867f02fd824989.R;
import io.aida.plato.res.ViewIds;
import io.aida.plato.utils.animations.DynamicSineWaveView;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public final class AudioRecorderActivity extends BaseActivity {
   /**
    * Built while the activity is constructed, so it runs the amplitude poll on that thread's
    * looper. It holds nothing else, which is why removeCallbacksAndMessages(null) can clear it all
    * at once.
    */
   private Handler handler = new Handler();
   /**
    * Rebuilt on each record click. It reposts itself only while recorder is non-null, so setting
    * recorder to null ends the loop even if a post is still queued.
    */
   private Runnable updateRunnable;
   /**
    * The file the recorder writes, the player reads and submit returns. It stays null when the
    * activity has no intent.
    */
   private String audioPath;
   /**
    * Set only after prepare and start have both succeeded; set back to null by stop-recording and
    * onDestroy.
    */
   private MediaRecorder recorder;
   /**
    * Set after a successful play click; cleared by stop-play, playback completion, a new recording
    * or onDestroy.
    */
   private MediaPlayer player;
   /**
    * Created on first use by findCachedView; maps each view id to the result of findViewById for
    * it.
    */
   private HashMap<Integer, View> viewCache;

   /**
    * Reads the target path before any listener can use it and makes the record button visible as
    * the starting state.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.audio_recorder);
      Intent intent = this.getIntent();
      this.audioPath = intent != null ? intent.getStringExtra("audio_path") : null;
      ImageView recordButton = (ImageView)this.findCachedView(ViewIds.record_button);
      recordButton.setVisibility(View.VISIBLE);
   }

   /**
    * Builds the idle wave from a flat base wave plus four themed waves, then wires every button.
    * The record and play handlers rebuild the same five-wave set before they start.
    */
   @Override
   public void setupViews() {
      ((DynamicSineWaveView)this.findCachedView(ViewIds.wave_view)).clearWaves();
      ((DynamicSineWaveView)this.findCachedView(ViewIds.wave_view)).addWave(1.0F, 0.5F, 0.0F, 0, 0.0F);
      ((DynamicSineWaveView)this.findCachedView(ViewIds.wave_view)).addWave(0.4F, 2.0F, 0.5F, this.getThemeHelper().getPrimaryColor(), BitmapUtils.dpToPx(this, 4));
      ((DynamicSineWaveView)this.findCachedView(ViewIds.wave_view)).addWave(0.25F, 3.4F, 0.7F, this.getThemeHelper().getSecondaryColor(), BitmapUtils.dpToPx(this, 4));
      ((DynamicSineWaveView)this.findCachedView(ViewIds.wave_view)).addWave(0.15F, 5.2F, 0.6F, this.getThemeHelper().getSecondaryColor(), BitmapUtils.dpToPx(this, 4));
      ((DynamicSineWaveView)this.findCachedView(ViewIds.wave_view)).addWave(0.35F, 4.3F, 0.9F, this.getThemeHelper().getSecondaryColor(), BitmapUtils.dpToPx(this, 4));
      ((DynamicSineWaveView)this.findCachedView(ViewIds.wave_view)).startWaves();
      DynamicSineWaveView waveView = (DynamicSineWaveView)this.findCachedView(ViewIds.wave_view);
      // 5.0E-4 keeps the waves almost flat while idle; stop-play and playback completion restore
      // the same value.
      waveView.setBaseWaveAmplitudeScale(5.0E-4F);
      TextView recordText = (TextView)this.findCachedView(ViewIds.record_text);
      recordText.setVisibility(View.VISIBLE);
      recordText.setText(this.getLocalizedStrings().get("post.audio.record"));
      ((ImageView)this.findCachedView(ViewIds.record_button)).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Any playback is stopped and released first, because the recorder is about to write
            // to the same path the player reads from.
            if (AudioRecorderActivity.this.player != null) {
               MediaPlayer currentPlayer = AudioRecorderActivity.this.player;
               if (currentPlayer != null) {
                  currentPlayer.stop();
               }

               currentPlayer = AudioRecorderActivity.this.player;
               if (currentPlayer != null) {
                  currentPlayer.release();
               }

               AudioRecorderActivity.this.player = null;
            }

            // The microphone is recorded as HE-AAC in MPEG-4 at 384000 bps and 44100 Hz. The
            // output file has to be set before prepare.
            MediaRecorder newRecorder = new MediaRecorder();
            // The setters keep MediaRecorder's required order: audio source first, then output
            // format, then the output file and encoder settings.
            newRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            newRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            newRecorder.setOutputFile(AudioRecorderActivity.this.audioPath);
            newRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
            newRecorder.setAudioEncodingBitRate(384000);
            newRecorder.setAudioSamplingRate(44100);

            try {
               newRecorder.prepare();
            } catch (IOException e) {
               // An unprepared recorder cannot start, so it is released and the screen stays idle.
               newRecorder.release();
               return;
            }

            // recorder is assigned only after start returns, so the other handlers never see a
            // recorder that was not started.
            newRecorder.start();
            AudioRecorderActivity.this.recorder = newRecorder;
            ((DynamicSineWaveView)AudioRecorderActivity.this.findCachedView(ViewIds.wave_view)).clearWaves();
            ((DynamicSineWaveView)AudioRecorderActivity.this.findCachedView(ViewIds.wave_view)).addWave(1.0F, 0.5F, 0.0F, 0, 0.0F);
            ((DynamicSineWaveView)AudioRecorderActivity.this.findCachedView(ViewIds.wave_view)).addWave(0.4F, 2.0F, 0.5F, AudioRecorderActivity.this.getThemeHelper().getPrimaryColor(), BitmapUtils.dpToPx(AudioRecorderActivity.this, 4));
            ((DynamicSineWaveView)AudioRecorderActivity.this.findCachedView(ViewIds.wave_view)).addWave(0.25F, 3.4F, 0.7F, AudioRecorderActivity.this.getThemeHelper().getSecondaryColor(), BitmapUtils.dpToPx(AudioRecorderActivity.this, 4));
            ((DynamicSineWaveView)AudioRecorderActivity.this.findCachedView(ViewIds.wave_view)).addWave(0.15F, 5.2F, 0.6F, AudioRecorderActivity.this.getThemeHelper().getSecondaryColor(), BitmapUtils.dpToPx(AudioRecorderActivity.this, 4));
            ((DynamicSineWaveView)AudioRecorderActivity.this.findCachedView(ViewIds.wave_view)).addWave(0.35F, 4.3F, 0.9F, AudioRecorderActivity.this.getThemeHelper().getSecondaryColor(), BitmapUtils.dpToPx(AudioRecorderActivity.this, 4));
            ((DynamicSineWaveView)AudioRecorderActivity.this.findCachedView(ViewIds.wave_view)).startWaves();
            // polls the recorder's amplitude to drive the wave while recording
            AudioRecorderActivity.this.updateRunnable = new Runnable() {
               @Override
               public void run() {
                  // Each tick posts the next one, so the loop ends on the first run after recorder
                  // becomes null.
                  if (AudioRecorderActivity.this.recorder != null) {
                     MediaRecorder activeRecorder = AudioRecorderActivity.this.recorder;
                     float maxAmplitude = activeRecorder != null ? activeRecorder.getMaxAmplitude() : 0.0F;
                     // getMaxAmplitude gives the peak 16-bit sample magnitude since the last call.
                     // Dividing by 32768 maps it to 0..1; for example, 16384 gives 0.5.
                     float amp = maxAmplitude / 32768F;
                     DynamicSineWaveView waveView = (DynamicSineWaveView)AudioRecorderActivity.this.findCachedView(ViewIds.wave_view);
                     // The scale is capped at 0.7, so loud input such as 30000 (about 0.92) is
                     // still drawn at 0.7.
                     waveView.setBaseWaveAmplitudeScale(amp >= 0.7F ? 0.7F : amp);
                     // A 24 ms delay gives about 41 wave updates per second.
                     AudioRecorderActivity.this.handler.postDelayed(AudioRecorderActivity.this.updateRunnable, 24L);
                  }

               }
            };
            // The first tick runs at once, and later ticks follow every 24 ms.
            AudioRecorderActivity.this.handler.post(AudioRecorderActivity.this.updateRunnable);
            // During recording only the stop-recording button is shown, so play, record and submit
            // cannot be pressed until the recording stops.
            ImageView button = (ImageView)AudioRecorderActivity.this.findCachedView(ViewIds.stop_play_button);
            button.setVisibility(View.GONE);
            button = (ImageView)AudioRecorderActivity.this.findCachedView(ViewIds.play_button);
            button.setVisibility(View.GONE);
            TextView text = (TextView)AudioRecorderActivity.this.findCachedView(ViewIds.play_text);
            text.setVisibility(View.GONE);
            button = (ImageView)AudioRecorderActivity.this.findCachedView(ViewIds.record_button);
            button.setVisibility(View.GONE);
            button = (ImageView)AudioRecorderActivity.this.findCachedView(ViewIds.submit_button);
            button.setVisibility(View.GONE);
            text = (TextView)AudioRecorderActivity.this.findCachedView(ViewIds.submit_text);
            text.setVisibility(View.GONE);
            button = (ImageView)AudioRecorderActivity.this.findCachedView(ViewIds.stop_recording_button);
            button.setVisibility(View.VISIBLE);
            text = (TextView)AudioRecorderActivity.this.findCachedView(ViewIds.record_text);
            text.setText(AudioRecorderActivity.this.getLocalizedStrings().get("post.audio.stop_record"));
         }
      });
      ((ImageView)this.findCachedView(ViewIds.stop_recording_button)).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The poll is removed before the recorder is released, so no queued tick calls
            // getMaxAmplitude on a released recorder.
            AudioRecorderActivity.this.handler.removeCallbacksAndMessages(null);
            if (AudioRecorderActivity.this.recorder != null) {
               MediaRecorder activeRecorder = AudioRecorderActivity.this.recorder;
               if (activeRecorder != null) {
                  activeRecorder.stop();
               }

               activeRecorder = AudioRecorderActivity.this.recorder;
               if (activeRecorder != null) {
                  activeRecorder.release();
               }
            }

            // Setting the field to null also makes any tick still queued do nothing.
            AudioRecorderActivity.this.recorder = null;
            DynamicSineWaveView waveView = (DynamicSineWaveView)AudioRecorderActivity.this.findCachedView(ViewIds.wave_view);
            // Scale 0 flattens the wave until playback sets a new scale.
            waveView.setBaseWaveAmplitudeScale(0.0F);
            // After a recording, the record, play and submit buttons all appear, so the user can
            // replay the clip, submit it, or record over the same file.
            ImageView button = (ImageView)AudioRecorderActivity.this.findCachedView(ViewIds.record_button);
            button.setVisibility(View.VISIBLE);
            button = (ImageView)AudioRecorderActivity.this.findCachedView(ViewIds.stop_recording_button);
            button.setVisibility(View.GONE);
            button = (ImageView)AudioRecorderActivity.this.findCachedView(ViewIds.play_button);
            button.setVisibility(View.VISIBLE);
            TextView text = (TextView)AudioRecorderActivity.this.findCachedView(ViewIds.play_text);
            text.setVisibility(View.VISIBLE);
            text.setText(AudioRecorderActivity.this.getLocalizedStrings().get("post.audio.play"));
            button = (ImageView)AudioRecorderActivity.this.findCachedView(ViewIds.submit_button);
            button.setVisibility(View.VISIBLE);
            text = (TextView)AudioRecorderActivity.this.findCachedView(ViewIds.submit_text);
            text.setVisibility(View.VISIBLE);
            text.setText(AudioRecorderActivity.this.getLocalizedStrings().get("post.audio.submit"));
            text = (TextView)AudioRecorderActivity.this.findCachedView(ViewIds.record_text);
            text.setText(AudioRecorderActivity.this.getLocalizedStrings().get("post.audio.record"));
         }
      });
      ((ImageView)this.findCachedView(ViewIds.play_button)).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // A new player is made for each click. Any failure inside the try releases it and
            // rethrows the original exception unchanged.
            MediaPlayer newPlayer = new MediaPlayer();
            try {
               // prepare() is synchronous, so start() runs only once the file has been read.
               newPlayer.setAudioAttributes((new AudioAttributes.Builder()).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
               newPlayer.setDataSource(AudioRecorderActivity.this.audioPath);
               newPlayer.prepare();
               newPlayer.start();
               // player is assigned only after prepare and start succeed, so a failed prepare
               // never leaves a half-built player in the field.
               AudioRecorderActivity.this.player = newPlayer;
               MediaPlayer currentPlayer = AudioRecorderActivity.this.player;
               if (currentPlayer != null) {
                  // When playback reaches its end, the completion handler does the same teardown
                  // as the stop-play button: it releases the player, restores the play controls
                  // and brings back the idle scale.
                  currentPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                     @Override
                     public void onCompletion(MediaPlayer mediaPlayer) {
                        if (AudioRecorderActivity.this.player != null) {
                           MediaPlayer finishedPlayer = AudioRecorderActivity.this.player;
                           if (finishedPlayer != null) {
                              finishedPlayer.stop();
                           }

                           finishedPlayer = AudioRecorderActivity.this.player;
                           if (finishedPlayer != null) {
                              finishedPlayer.release();
                           }

                           AudioRecorderActivity.this.player = null;
                        }

                        DynamicSineWaveView waveView = (DynamicSineWaveView)AudioRecorderActivity.this.findCachedView(ViewIds.wave_view);
                        waveView.setBaseWaveAmplitudeScale(5.0E-4F);
                        ImageView button = (ImageView)AudioRecorderActivity.this.findCachedView(ViewIds.play_button);
                        button.setVisibility(View.VISIBLE);
                        button = (ImageView)AudioRecorderActivity.this.findCachedView(ViewIds.stop_play_button);
                        button.setVisibility(View.GONE);
                        ((TextView)AudioRecorderActivity.this.findCachedView(ViewIds.play_text)).setText(AudioRecorderActivity.this.getLocalizedStrings().get("post.audio.play"));
                     }
                  });
               }

               ((DynamicSineWaveView)AudioRecorderActivity.this.findCachedView(ViewIds.wave_view)).clearWaves();
               ((DynamicSineWaveView)AudioRecorderActivity.this.findCachedView(ViewIds.wave_view)).addWave(1.0F, 0.5F, 0.0F, 0, 0.0F);
               ((DynamicSineWaveView)AudioRecorderActivity.this.findCachedView(ViewIds.wave_view)).addWave(0.4F, 2.0F, 0.5F, AudioRecorderActivity.this.getThemeHelper().getPrimaryColor(), BitmapUtils.dpToPx(AudioRecorderActivity.this, 4));
               ((DynamicSineWaveView)AudioRecorderActivity.this.findCachedView(ViewIds.wave_view)).addWave(0.25F, 3.4F, 0.7F, AudioRecorderActivity.this.getThemeHelper().getSecondaryColor(), BitmapUtils.dpToPx(AudioRecorderActivity.this, 4));
               ((DynamicSineWaveView)AudioRecorderActivity.this.findCachedView(ViewIds.wave_view)).addWave(0.15F, 5.2F, 0.6F, AudioRecorderActivity.this.getThemeHelper().getSecondaryColor(), BitmapUtils.dpToPx(AudioRecorderActivity.this, 4));
               ((DynamicSineWaveView)AudioRecorderActivity.this.findCachedView(ViewIds.wave_view)).addWave(0.35F, 4.3F, 0.9F, AudioRecorderActivity.this.getThemeHelper().getSecondaryColor(), BitmapUtils.dpToPx(AudioRecorderActivity.this, 4));
               ((DynamicSineWaveView)AudioRecorderActivity.this.findCachedView(ViewIds.wave_view)).startWaves();
               DynamicSineWaveView waveView = (DynamicSineWaveView)AudioRecorderActivity.this.findCachedView(ViewIds.wave_view);
               // Playback has no amplitude feed, so a fixed scale of 0.3 drives the wave.
               waveView.setBaseWaveAmplitudeScale(0.3F);
               AudioRecorderActivity.this.handler.post(AudioRecorderActivity.this.updateRunnable);
               // While playing, only stop-play replaces play; the record and submit buttons stay
               // as they were.
               ImageView button = (ImageView)AudioRecorderActivity.this.findCachedView(ViewIds.play_button);
               button.setVisibility(View.GONE);
               button = (ImageView)AudioRecorderActivity.this.findCachedView(ViewIds.stop_play_button);
               button.setVisibility(View.VISIBLE);
               TextView text = (TextView)AudioRecorderActivity.this.findCachedView(ViewIds.play_text);
               text.setText(AudioRecorderActivity.this.getLocalizedStrings().get("post.audio.stop_play"));
            } catch (Throwable thrown) {
               newPlayer.release();
               // The throws T declaration lets checked exceptions such as IOException leave
               // onClick without being wrapped.
               throw sneakyThrow(thrown);
            }
         }

         // rethrows any exception, checked or not, without wrapping it
         @SuppressWarnings("unchecked")
         private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is unchecked and erased, so the original throwable is thrown as it is.
            // The RuntimeException return type only lets the caller write throw.
            throw (T) thrown;
         }
      });
      ((ImageView)this.findCachedView(ViewIds.stop_play_button)).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Playback teardown here matches the completion listener, so a manual stop and a
            // natural end leave the same screen state.
            if (AudioRecorderActivity.this.player != null) {
               MediaPlayer currentPlayer = AudioRecorderActivity.this.player;
               if (currentPlayer != null) {
                  currentPlayer.stop();
               }

               currentPlayer = AudioRecorderActivity.this.player;
               if (currentPlayer != null) {
                  currentPlayer.release();
               }

               AudioRecorderActivity.this.player = null;
            }

            ImageView button = (ImageView)AudioRecorderActivity.this.findCachedView(ViewIds.play_button);
            button.setVisibility(View.VISIBLE);
            button = (ImageView)AudioRecorderActivity.this.findCachedView(ViewIds.stop_play_button);
            button.setVisibility(View.GONE);
            DynamicSineWaveView waveView = (DynamicSineWaveView)AudioRecorderActivity.this.findCachedView(ViewIds.wave_view);
            waveView.setBaseWaveAmplitudeScale(5.0E-4F);
            TextView text = (TextView)AudioRecorderActivity.this.findCachedView(ViewIds.play_text);
            text.setText(AudioRecorderActivity.this.getLocalizedStrings().get("post.audio.play"));
         }
      });
      ((ImageView)this.findCachedView(ViewIds.submit_button)).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The file is handed back twice: as the intent's file Uri and as the "audio_path" extra.
            Intent returnIntent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(AudioRecorderActivity.this.audioPath)));
            returnIntent.putExtra("audio_path", AudioRecorderActivity.this.audioPath);
            // RESULT_OK together with the intent returns the path to the activity that started
            // this one for a result; finish then closes the screen.
            AudioRecorderActivity.this.setResult(RESULT_OK, returnIntent);
            AudioRecorderActivity.this.finish();
         }
      });
   }

   @Override
   public void loadData() {
   }

   /**
    * Leaving or rotating the screen ends the poll and releases a live recorder or player, which
    * also frees the microphone.
    */
   @Override
   protected void onDestroy() {
      this.handler.removeCallbacksAndMessages(null);
      // release is called without stop; it frees the recorder whether or not it is recording.
      if (this.recorder != null) {
         this.recorder.release();
         this.recorder = null;
      }

      if (this.player != null) {
         this.player.release();
         this.player = null;
      }

      super.onDestroy();
   }

   /**
    * Styles the three bottom-bar labels and tints each button icon. The record button uses the
    * accent color, and every other button uses the secondary color.
    */
   @Override
   public void applyTheme() {
      ThemeHelper themeHelper = this.getThemeHelper();
      RelativeLayout container = (RelativeLayout)this.findCachedView(ViewIds.container);
      themeHelper.applyBackground(container);
      LinearLayout bottomBar = (LinearLayout)this.findCachedView(ViewIds.bottom_bar);
      TextView submitText = (TextView)this.findCachedView(ViewIds.submit_text);
      TextView recordText = (TextView)this.findCachedView(ViewIds.record_text);
      TextView playText = (TextView)this.findCachedView(ViewIds.play_text);
      TextView[] texts = new TextView[]{submitText, recordText, playText};
      // The empty list passes no extra views beyond the three labels to styleBar.
      themeHelper.styleBar(bottomBar, Arrays.asList(texts), Collections.<View>emptyList());
      ((ImageView)this.findCachedView(ViewIds.record_button)).setImageBitmap(BitmapUtils.getTintedBitmap(this, R.drawable.circle_selected, this.getThemeHelper().accentColor()));
      ((ImageView)this.findCachedView(ViewIds.stop_recording_button)).setImageBitmap(BitmapUtils.getTintedBitmap(this, R.drawable.stop_filled, this.getThemeHelper().getSecondaryColor()));
      ((ImageView)this.findCachedView(ViewIds.play_button)).setImageBitmap(BitmapUtils.getTintedBitmap(this, R.drawable.play_filled, this.getThemeHelper().getSecondaryColor()));
      ((ImageView)this.findCachedView(ViewIds.stop_play_button)).setImageBitmap(BitmapUtils.getTintedBitmap(this, R.drawable.stop_filled, this.getThemeHelper().getSecondaryColor()));
      ((ImageView)this.findCachedView(ViewIds.submit_button)).setImageBitmap(BitmapUtils.getTintedBitmap(this, R.drawable.modal_ok, this.getThemeHelper().getSecondaryColor()));
   }

   /**
    * Caches every lookup by id, so the many repeated calls in the click handlers and the 24 ms
    * poll run findViewById once per id.
    */
   public View findCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap<>();
      }

      View view = this.viewCache.get(id);
      // A null result is stored as well, but because the check is on the value, an id with no view
      // is looked up again on every call.
      if (view == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }
}
