import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Node;

/** State shared by all screens. */
public class GameCore {
	// Display and renderer.
	public static int displayWidth;
	public static int displayHeight;
	public static Graphics graphics;
	public static Graphics3D renderer3D;
	public static Background clearBackground;
	public static Model menuCamera;
	public static Model playerFigure;
	public static Model playCamera;
	public static Node planeMesh;
	public static Model[] props;
	public static Model[] actors;

	// The 34x34 field, indexed [y][x]: 0 open, 1 claimed, 2 trail, 0x30 flood mark.
	public static byte[][] grid;
	/**
	 * World coordinates centre on 0, so x = -17 is cell 0 and x = 16.9 is cell 33.
	 */
	public static int offsetX = 17;
	public static int offsetY = 17;
	public static int totalTiles = 1024;
	public static float filled;
	public static int percent;
	public static int score;
	public static int timeLeft;
	public static int timerMillis;
	public static int gauge;
	public static int round;
	public static int goalsReached;
	public static int spawnCount;

	// Timing: frameTime/scale of play steps, deltaTime/spinRate of menu frames.
	public static int frameTime = 100;
	/**
	 * Equals frameTime / 1000, turning a speed a second into one step's move: speed 4 gives 0.4
	 * units a step.
	 */
	public static float scale = 0.1f;
	public static int deltaTime;
	public static float spinRate;
	public static long startTime;
	public static Random random = new Random();

	// Menu and play state.
	public static int screen;
	public static int stage;
	public static int worldIndex;
	public static int menuPage;
	public static int tiltColumn;
	public static int tiltMode;
	/**
	 * -1 means no row; placeScore returns -1 when the score is not placed.
	 */
	public static int selectedItem = -1;
	public static int language;
	public static int musicSlider = 4;
	public static int vibrationSlider;
	public static int effectsSlider = 4;
	public static boolean volumeOn = true;
	public static boolean effectsOn = true;
	public static boolean soundOn = true;
	public static boolean enteringName;
	public static boolean paused;
	public static boolean gameOver;
	public static boolean transition;
	public static boolean timed;
	public static boolean showMark;
	/**
	 * -1 means no cell is marked.
	 */
	public static int markX = -1;
	public static int markY = -1;
	public static int tipState;
	public static boolean worldCleared;
	public static Image[] helpImages;
	public static boolean showHelp;
	public static int helpIndex;
	public static int rewardCount;
	public static int pendingMode;
	public static int continueRounds;
	/**
	 * These three arrays hold one entry per world, 4 worlds. Records saves and restores them.
	 */
	public static int[] stars = new int[4];
	public static int[] roundsLeft = { 5, 5, 5, 5 };
	public static int[] attempts = new int[4];

	// Tilt steering; MainMIDlet.initSensor sets the dead zones and sign per platform. These defaults
	// hold for a platform it does not list, such as MicroEmulator.
	public static float tiltX;
	public static float tiltY;
	public static float deadZoneX = 3.0F;
	public static float deadZoneY = 3.0F;
	public static int tiltSign = 1;
	public static int controlMode;

	public static Bootstrap bootstrap;
	public static TextSprites textSprites;
	public static Records records;
	public static Sound audio;

	/** The models that the menu circles and screen 10 shows: the six pickups. */
	public static void initProps() {
		props = new Model[6];
		// Index i matches the file /Item<i>.m3g, 0 to 5.
		for (int i = 0; i < 6; i++) {
			props[i] = new Model(ResourceLoader.loadModel("/Item" + i + ".m3g"));
		}
	}

	/** Writes a tile's highlight flag into the ground's vertex colours, 4 bytes a tile. */
	public static void setTileFlag(int tile, int flag) {
		for (int i = 0; i < 4; i++) {
			// tile << 2 is tile * 4, and tile is x + 34*y. Tile 35 (x 1, y 1) writes bytes 140 to
			// 143.
			GameLevel.vertexBytes[(tile << 2) + i] = (byte) flag;
		}
	}

	/** True for a cell outside the 34x34 field. */
	public static boolean isBlocked(int x, int y) {
		// Callers test this before indexing grid, whose bounds are 0..33.
		return x < 0 || y < 0 || x >= 34 || y >= 34;
	}
}
