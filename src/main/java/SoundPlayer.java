import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * SoundPlayer — plays MIDI and WAV music/sound effects.
 *
 * MIDI is preferred, WAV is the fallback. The volume comes from settings[0];
 * a value of 5 turns sound off.
 */
public final class SoundPlayer {

    private GameCanvas game;

    // the loop flag of the sound started last; stop clears it
    public boolean looping;

    // shared player instance
    private static Player player;

    // volume control of the shared player
    private static VolumeControl volumeControl;

    public SoundPlayer(GameCanvas game) {
        new StringBuffer();
        this.game = game;
    }

    /**
     * Plays a sound by resource index.
     *
     * @param index sound resource index
     * @param loop  true → loop forever
     */
    public final void play(int index, boolean loop) {
        // A setting of 5 means silence: any current sound stops and no new player is made.
        if (GameCanvas.settings[0] == 5) {
            stop();
            return;
        }
        try {
            game.currentSound = index;
            try {
                // Only one shared player exists, so the old one is stopped and closed before a new
                // stream replaces it.
                if (player != null) {
                    stop();
                    player.close();
                    player = null;
                }

                // Try MIDI first, fall back to WAV if MIDI resource is missing
                InputStream stream = "".getClass().getResourceAsStream("/snd/" + index + ".mid");
                int audioType = 0; // 0 -> MIDI, 1 -> WAV
                if (stream == null) {
                    stream = "".getClass().getResourceAsStream("/snd/" + index + ".wav");
                    audioType = 1;
                }

                switch (audioType) {
                    case 0:
                        player = Manager.createPlayer(stream, "audio/midi");
                        break;
                    default:
                        player = Manager.createPlayer(stream, "audio/x-wav");
                        break;
                }

                if (player == null) return;
                // Realizes and prefetches before start; level 0 gives volume 25 and level 3 gives
                // 100.
                prepareVolume(GameCanvas.settings[0]);

                if (loop) {
                    // -1 loops forever; otherwise the sound plays once.
                    player.setLoopCount(-1);
                }
                player.start();
            } catch (Exception e) {
                // looping is set to the loop flag on success and on failure, so it can be true
                // while nothing sounds.
                looping = loop;
            }
        } catch (Exception e) {
            // ignore
        }
        looping = loop;
    }

    /**
     * Realizes and prefetches the player and sets its volume.
     * @param level volume setting; the level is (level + 1) * 25
     */
    public static void prepareVolume(int level) {
        try {
            player.realize();
            player.prefetch();
            volumeControl = (VolumeControl) player.getControl("VolumeControl");

            if (volumeControl != null) {
                volumeControl.setLevel((level + 1) * 25);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /** Stops and deallocates the shared player. */
    public final void stop() {
        if (player == null) return;
        try {
            // stop is called only while running, and deallocate then frees resources without
            // closing the player.
            if (player.getState() == Player.STARTED) {
                player.stop();
            }
            player.deallocate();
            looping = false;
        } catch (Exception e) {
            System.out.println(e);
        }
    }
}
