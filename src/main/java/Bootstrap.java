import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;

/** Started first by MainMIDlet: makes GameCore's shared objects and loads the saved state. */
public class Bootstrap extends Thread {
	/**
	 * Runs on its own thread. InputHandler.update joins it before the first screen, so every field
	 * set here exists before any screen reads it.
	 */
	public void run() {
		GameCore.renderer3D = Graphics3D.getInstance();
		GameCore.clearBackground = new Background();
		GameCore.menuCamera = new Model(new Camera());
		GameCore.playCamera = new Model(new Camera());
		GameCore.playerFigure = new Model(ResourceLoader.loadModel("/Player.m3g"));
		GameCore.records = new Records();
		GameCore.textSprites = new TextSprites();
		GameCore.audio = new Sound();
	}

	/** The options' tilt row shows the sensor as it is: on when found, unless turned off before. */
	public static void showTiltChoice() {
		// A saved tiltMode of 3 keeps tilt off. A missing sensor always forces it off.
		if (MainMIDlet.sensorFound && GameCore.tiltMode != 3) {
			GameCore.tiltColumn = 4;
			GameCore.tiltMode = 1;
		} else {
			MainMIDlet.sensorFound = false;
			GameCore.tiltColumn = 0;
			GameCore.tiltMode = 3;
		}
	}
}
