/*
 * Turns key events into the action bits that screens read, and runs one frame of whatever scene is
 * stored under "scene". In menu frames, key presses are queued and handed out one per frame, and
 * each frame measures its own length into deltaTime and spinRate. In play frames, held and newly
 * pressed keys are combined once every frameTime milliseconds. showScreen builds the new scene,
 * clears pending input and records the mode in MainMIDlet.gameState. Key handlers and frame
 * methods share held, pressed and the queue under the queue's lock.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** The full-screen canvas: takes the keys, times the frames and drives the live scene. */
public class InputHandler extends Canvas {
	/** Holds the live scene; empty once the game is left. */
	public static Hashtable navigator = new Hashtable();
	/** Bits of the last key: 1 up, 2 down, 4 left, 8 right, 16 fire, 32 left soft, 64 right soft. */
	public static int action = 0;

	private static InputHandler instance = null;
	private static MainMIDlet midlet = null;
	private static int held = 0;
	private static int pressed = 0;
	private static int[] queue = new int[16];
	private static int queued = 0;
	private static long lastStep = 0;
	private boolean started = false;

	public InputHandler(MainMIDlet midlet) {
		setFullScreenMode(true);
		InputHandler.midlet = midlet;
		instance = this;
		GameCore.displayWidth = getWidth();
		GameCore.displayHeight = getHeight();
	}

	/** Menu frame (MainMIDlet.gameState 0). */
	public void update() {
		// The first menu frame waits for Bootstrap to finish, because the scenes use the records,
		// sprites and cameras it makes; only then is the first menu scene built.
		if (!started) {
			started = true;
			try {
				GameCore.bootstrap.join();
			} catch (InterruptedException error) {
			}
			Bootstrap.showTiltChoice();
			showScreen(0);
		}
		Canvas3D scene = (Canvas3D) navigator.get("scene");
		// release empties navigator, so a frame after it asks the MIDlet to stop its loop instead
		// of running a scene.
		if (scene == null) {
			midlet.stopLoop();
			return;
		}
		long now = System.currentTimeMillis();
		GameCore.deltaTime = (int) (now - GameCore.startTime);
		GameCore.spinRate = GameCore.deltaTime / 1000f;
		GameCore.startTime = now;
		synchronized (queue) {
			// A queued key is handed out only while action is 0; three quick presses reach the
			// scene one at a time, in order.
			if (action == 0 && queued > 0) {
				action = queue[0];
				System.arraycopy(queue, 1, queue, 0, --queued);
			}
		}
		scene.update();
		repaint();
		serviceRepaints();
	}

	/** Play frame (MainMIDlet.gameState 2): one fixed step of 100 ms. */
	public static void updatePlay() {
		GameState scene = GameState.instance;
		if (scene == null || navigator.get("scene") != scene) {
			return;
		}
		long now = System.currentTimeMillis();
		// With frameTime at 100, a call 60 ms after the last step returns without doing anything.
		if (now - lastStep < GameCore.frameTime) {
			return;
		}
		lastStep = now;
		synchronized (queue) {
			// held keeps a key down across steps for steering, and pressed keeps a key tapped and
			// released between two steps; play never reads the queue, so it is emptied.
			action = held | pressed;
			pressed = 0;
			queued = 0;
		}
		scene.update();
		instance.repaint();
		instance.serviceRepaints();
	}

	/** 0 the menu, 2 play. */
	public static void showScreen(int screen) {
		Canvas3D scene;
		if (screen == 2) {
			// The options' tilt row (tiltMode 1 on, 3 off) is the control mode that steer reads.
			GameCore.controlMode = GameCore.tiltMode;
			scene = new GameState();
		} else {
			scene = new GameScene();
		}
		synchronized (queue) {
			action = 0;
			pressed = 0;
			queued = 0;
		}
		navigator.put("scene", scene);
		MainMIDlet.gameState = screen;
	}

	public static void release() {
		navigator.clear();
		GameState.instance = null;
		if (GameCore.audio != null && GameCore.audio.player != null) {
			GameCore.audio.player.close();
		}
		instance = null;
	}

	protected void paint(Graphics g) {
		Canvas3D scene = (Canvas3D) navigator.get("scene");
		if (scene == null) {
			return;
		}
		GameCore.graphics = g;
		scene.render3D();
		scene.paint();
	}

	protected void sizeChanged(int w, int h) {
		GameCore.displayWidth = w;
		GameCore.displayHeight = h;
	}

	protected void keyPressed(int keyCode) {
		int bit = bitOf(keyCode);
		synchronized (queue) {
			held |= bit;
			pressed |= bit;
			// Keys with no bit are dropped, and presses beyond 16 waiting ones are lost.
			if (bit != 0 && queued < queue.length) {
				queue[queued++] = bit;
			}
		}
	}

	protected void keyReleased(int keyCode) {
		synchronized (queue) {
			held &= ~bitOf(keyCode);
		}
	}

	private int bitOf(int keyCode) {
		if (keyCode == -6) {
			return 32;
		}
		if (keyCode == -7) {
			return 64;
		}
		switch (getGameAction(keyCode)) {
		case UP:
			return 1;
		case DOWN:
			return 2;
		case LEFT:
			return 4;
		case RIGHT:
			return 8;
		case FIRE:
			return 16;
		default:
			return 0;
		}
	}
}
