import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * MMAPI MIDI players: the looped music (/Sound/music.mid) and the effects /Sound/0.mid to 4.mid
 * (0 menu move and pickup, 1 a pickup destroyed, 4 an attempt over). Muting closes the music, so its
 * state shows it: a stopped MIDI player here may still be restarted by its pending loop event, a
 * closed one not; the next applyVolume makes a new one. A failing player is printed and skipped,
 * never thrown to the menu.
 */
public class Sound implements Runnable {
	public Player player;
	private Player effect;
	private int pending;

	public Sound() {
		// This is null when the music cannot be made; later calls then fail and print.
		player = music();
	}

	/** The music at Settings.volumeLevel, started if not playing; muted at 0. */
	public void applyVolume() {
		if (Settings.volumeLevel <= 0) {
			mute();
			return;
		}
		try {
			// A closed player cannot start again, so a new one is made.
			if (player.getState() == Player.CLOSED) {
				player = music();
			}
			setLevel(player, Settings.volumeLevel);
			if (player.getState() != Player.STARTED) {
				player.start();
			}
		} catch (Exception error) {
			System.out.println("Music: " + error);
		}
	}

	public void mute() {
		try {
			player.close();
		} catch (Exception error) {
			System.out.println("Music: " + error);
		}
	}

	/** Plays effect i at Settings.effectsLevel; nothing at 0. */
	public void play(int i) {
		if (Settings.effectsLevel <= 0) {
			return;
		}
		pending = i;
		// Making a player takes a while, so it is made and started off the frame's thread.
		new Thread(this).start();
	}

	public void run() {
		int i = pending;
		// The player is made outside the lock; stop then closes the last effect so that only one
		// plays.
		Player next = create("/Sound/" + i + ".mid");
		synchronized (this) {
			stop();
			effect = next;
			try {
				// When create failed, effect is null and this throws; the error is printed.
				setLevel(effect, Settings.effectsLevel);
				effect.start();
			} catch (Exception error) {
				System.out.println("Effect " + i + ": " + error);
			}
		}
	}

	/** Stops the effect by closing its player (MIDI players here close at the end of their media anyway). */
	public synchronized void stop() {
		if (effect != null) {
			if (effect.getState() != Player.CLOSED) {
				effect.close();
			}
			effect = null;
		}
	}

	private Player music() {
		Player music = create("/Sound/music.mid");
		if (music != null) {
			// -1 loops without end.
			music.setLoopCount(-1);
		}
		return music;
	}

	private Player create(String path) {
		try {
			InputStream in = getClass().getResourceAsStream(path);
			Player created = Manager.createPlayer(in, "audio/midi");
			// Realized and prefetched here, so that start has less to do.
			created.realize();
			created.prefetch();
			return created;
		} catch (Exception error) {
			System.out.println("Cannot play " + path + ": " + error);
			return null;
		}
	}

	private static void setLevel(Player target, int level) {
		VolumeControl volume = (VolumeControl) target.getControl("VolumeControl");
		// Without a VolumeControl, the level stays as it is.
		if (volume != null) {
			volume.setLevel(level);
		}
	}
}
