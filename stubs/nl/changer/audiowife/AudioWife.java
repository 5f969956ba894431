/*
 * Replacement for the AudioWife audio player library (nl.changer.audiowife), which no registry here
 * serves: a small player on android.media.MediaPlayer with only the members that PlayActivity calls.
 */
package nl.changer.audiowife;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class AudioWife {

    private static final int UPDATE_INTERVAL_MS = 500;
    private static AudioWife instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private View playView, pauseView;
    private SeekBar seekBar;
    private TextView runTimeView, totalTimeView;

    /** While playing, moves the seek bar and the run time on. */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateRunTime();
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                handler.postDelayed(this, UPDATE_INTERVAL_MS);
            }
        }
    };

    public static AudioWife getInstance() {
        if (instance == null) {
            instance = new AudioWife();
        }
        return instance;
    }

    /**
     * Prepares the Uri, replacing the previous player. A Uri that can't be played leaves no player,
     * and the views then do nothing.
     */
    public AudioWife init(Context context, Uri uri) {
        release();
        mediaPlayer = MediaPlayer.create(context, uri);
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    showPlaying(false);
                    updateRunTime();
                }
            });
        }
        return this;
    }

    /** Stops playback and frees the player and the views; init prepares a new one. */
    public void release() {
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playView = pauseView = null;
        seekBar = null;
        runTimeView = totalTimeView = null;
    }

    public AudioWife setPlayView(View view) {
        playView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer == null) return;
                mediaPlayer.start();
                showPlaying(true);
                handler.post(progressUpdater);
            }
        });
        view.setVisibility(View.VISIBLE);
        return this;
    }

    public AudioWife setPauseView(View view) {
        pauseView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer == null) return;
                mediaPlayer.pause();
                handler.removeCallbacks(progressUpdater);
                showPlaying(false);
                updateRunTime();
            }
        });
        view.setVisibility(View.GONE);
        return this;
    }

    public AudioWife setSeekBar(SeekBar bar) {
        seekBar = bar;
        bar.setMax(mediaPlayer == null ? 0 : mediaPlayer.getDuration());
        bar.setProgress(0);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                    if (runTimeView != null) runTimeView.setText(format(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        return this;
    }

    public AudioWife setRuntimeView(TextView view) {
        runTimeView = view;
        updateRunTime();
        return this;
    }

    public AudioWife setTotalTimeView(TextView view) {
        totalTimeView = view;
        view.setText(format(mediaPlayer == null ? 0 : mediaPlayer.getDuration()));
        return this;
    }

    private void showPlaying(boolean playing) {
        if (playView != null) playView.setVisibility(playing ? View.GONE : View.VISIBLE);
        if (pauseView != null) pauseView.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    private void updateRunTime() {
        int position = mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
        if (seekBar != null) seekBar.setProgress(position);
        if (runTimeView != null) runTimeView.setText(format(position));
    }

    /** m:ss */
    private static String format(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
