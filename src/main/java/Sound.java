import javax.microedition.media.Player;

/** MMAPI MIDI players for the music and the effects. (skeleton) */
public class Sound {
	public Player player;

	public void applyVolume() {
	}

	public void mute() {
	}

	public void pause() {
	}

	public void play(int effect) {
	}

	public void stop() {
	}
}
