/*
 * Plays the games' sound effects and vibrations through one lazily created shared instance, gated
 * by sound and vibration switches. Eight effect players are created once in the constructor and
 * reused by the play methods. The no-touch and hold loops get a new player on each start and are
 * released by their stop methods. Every play method does nothing while sound is off, or when its
 * player could not be created.
 */
package com.rentano.games.comman;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.rentano.games.R;

public class SoundManager {
    private static SoundManager instance = null;

    /**
     * Only the context from the first getInstance call is kept; it is reused for vibration and for
     * the looping players made later.
     */
    private Context context;
    private boolean musicEnabled = true;
    private boolean soundEnabled = true;
    private boolean vibrationEnabled = true;

    private MediaPlayer clickPlayer;
    private MediaPlayer rightPlayer;
    private MediaPlayer wrongPlayer;
    private MediaPlayer tapPlayer;
    private MediaPlayer waitingPlayer;
    private MediaPlayer flickPlayer;
    private MediaPlayer noTouchPlayer;
    private MediaPlayer holdPlayer;
    private MediaPlayer countdownPlayer;
    private MediaPlayer gameStartPlayer;

    private SoundManager(Context context) {
        this.context = context;
        // MediaPlayer.create returns null when a resource cannot be prepared, which is why each
        // play method checks its player for null.
        clickPlayer = MediaPlayer.create(this.context, R.raw.click);
        rightPlayer = MediaPlayer.create(this.context, R.raw.right_sound);
        wrongPlayer = MediaPlayer.create(this.context, R.raw.wrong_sound);
        tapPlayer = MediaPlayer.create(this.context, R.raw.button_tap_sound);
        waitingPlayer = MediaPlayer.create(this.context, R.raw.waiting_countdown_sound);
        flickPlayer = MediaPlayer.create(this.context, R.raw.number_flick_sound);
        countdownPlayer = MediaPlayer.create(this.context, R.raw.countdown_sound);
        gameStartPlayer = MediaPlayer.create(this.context, R.raw.game_start_sound);
    }

    public static SoundManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundManager(context);
        }
        return instance;
    }

    public void playClick() {
        if (soundEnabled) {
            if(clickPlayer != null) {
                // Calling start on a player that is already playing has no effect, while a
                // finished player starts again from the beginning, so rapid repeats can drop
                // sounds.
                clickPlayer.start();
            }
        }
    }

    /**
     * Vibrates for istime milliseconds; only the vibration switch applies here, not the sound
     * switch.
     */
    public void vibrate2(long istime) {
        if (vibrationEnabled) {
            Vibrator vibrator = (android.os.Vibrator) context
                    .getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(istime);
        }
    }

    public void setMusicEnabled(boolean musicEnabled) {
        this.musicEnabled = musicEnabled;
    }

    public void playRight() {
        if (soundEnabled) {
            if (rightPlayer != null) {
                rightPlayer.start();
            }
        }
    }

    /**
     * Turning sound off affects later calls only; a loop that is already running keeps playing
     * until its stop method is called.
     */
    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public void playWrong() {
        if (soundEnabled) {
            if (wrongPlayer != null) {
                wrongPlayer.start();
            }
        }
    }

    public void setVibrationEnabled(boolean vibrationEnabled) {
        this.vibrationEnabled = vibrationEnabled;
    }

    public void playButtonTap() {
        if (soundEnabled) {
            if (tapPlayer != null) {
                tapPlayer.start();
            }
        }
    }

    public void playWaitingCountdown() {
        if (soundEnabled) {
            if (waitingPlayer != null) {
                waitingPlayer.start();
            }
        }
    }

    public void playNumberFlick() {
        if (soundEnabled) {
            if (flickPlayer != null) {
                flickPlayer.start();
            }
        }
    }

    public void startNoTouchSound() {
        if (soundEnabled) {
            if (noTouchPlayer != null) {
                // Releasing the earlier player before replacing it means a second start leaves
                // just one loop playing.
                noTouchPlayer.release();
            }
            noTouchPlayer = MediaPlayer.create(context, R.raw.no_touch_sound);
            if (noTouchPlayer != null && !noTouchPlayer.isPlaying()) {
                noTouchPlayer.start();
                // Looping is set right after start, so the clip repeats until stopNoTouchSound.
                noTouchPlayer.setLooping(true);
            }
        }
    }

    public void stopNoTouchSound() {
        if (noTouchPlayer != null) {
            // Only a playing loop is stopped and released; otherwise the player stays assigned,
            // and the next startNoTouchSound releases it.
            if (noTouchPlayer != null && noTouchPlayer.isPlaying()) {
                noTouchPlayer.stop();
                noTouchPlayer.release();
                noTouchPlayer = null;
            }
        }
    }

    public void startHoldSound() {
        if (soundEnabled) {
            if (holdPlayer != null) {
                holdPlayer.release();
            }
            holdPlayer = MediaPlayer.create(context, R.raw.button_hold_and_release_sound);
            if (holdPlayer != null) {
                holdPlayer.start();
                holdPlayer.setLooping(true);
            }
        }
    }

    public void stopHoldSound() {
        if (holdPlayer != null) {
            if (holdPlayer != null) {
                // Unlike stopNoTouchSound, this stops and releases the hold player whether or not
                // it is playing, then clears the field so that a repeat call does nothing.
                holdPlayer.stop();
                holdPlayer.release();
                holdPlayer = null;
            }
        }
    }

    public void playCountdown() {
        if (soundEnabled) {
            if (countdownPlayer != null) {
                countdownPlayer.start();
            }
        }
    }

    public void playGameStart() {
        if (soundEnabled) {
            if (gameStartPlayer != null) {
                gameStartPlayer.start();
            }
        }
    }
}
