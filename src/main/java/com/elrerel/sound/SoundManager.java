package com.elrerel.sound;

import android.media.MediaPlayer;
import android.util.SparseArray;

import com.elrerel.fotojans.mainClasses.SnappicModel;

/**
 * This utility class manages the playing sounds in the application.
 */
public class SoundManager {

    /**
     * Players are keyed by raw resource ID. A sound must be loaded before it can be played.
     */
    private final static SparseArray<MediaPlayer> mediaPlayers = new SparseArray<MediaPlayer>(20);

    /**
     * This method loads a MediaPlayer, which represents the sound.
     *
     * @param sound
     * The resource ID of the sound stored in the res/raw folder
     */
    public static void loadSound(int sound) {
        // Without a context nothing is loaded, and a later playSound for this ID does nothing.
        if (SnappicModel.getContext() == null) {
            return;
        }
        MediaPlayer mp = MediaPlayer.create(SnappicModel.getContext(), sound);
        mediaPlayers.put(sound, mp);
    }

    /**
     * This method plays the particular sound. Before the class must be
     * initialized with the method loadSound
     *
     * @param sound
     * Resource ID of the sound which has been given in the
     * loadSound-method
     */
    public static void playSound(int sound) {
        MediaPlayer mp = mediaPlayers.get(sound);
        // Covers sounds that were never loaded and MediaPlayer.create returning null on failure.
        if (mp != null) {
            // A sound that is already playing is rewound, so every call restarts it from the
            // beginning.
            if (mp.isPlaying()) {
                mp.seekTo(0);
                mp.pause();
            }
            mp.start();
        }
    }

    /**
     * Releases all resources connected with the MediaPlayer. Should be called
     * if the player is not needed any more, or when the GUI Builder is cleared.
     */
    public static void reset() {
        if (mediaPlayers != null) {
            for (int i = 0; i < mediaPlayers.size(); i++) {
                MediaPlayer mp = mediaPlayers.get(mediaPlayers.keyAt(i));
                if (mp != null) {
                    if (mp.isPlaying()) {
                        mp.stop();
                    }
                    // Every player is released, and the map is cleared so no released player can
                    // be played again.
                    mp.release();
                }
            }
            mediaPlayers.clear();
        }
    }
}
