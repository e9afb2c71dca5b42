/*
 * Drives the game from tests through MicroEmulator's headless host. start launches MainMIDlet and
 * waits until the navigator's scene is a GameScene. press and hold send key events to the current
 * Canvas, and waitFor polls a Condition every 20 ms for up to 15 s. press returns only once the
 * game has cleared InputHandler.action, MainMIDlet.gameState is 2 or the navigator is empty, so a
 * test can assert right after it.
 */
import javax.microedition.lcdui.Canvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Test helper: runs MainMIDlet in MicroEmulator's headless host, on the 240x320 device. */
public class Emulator {
	/**
	 * These are the bits tests store in, and compare with, InputHandler.action.
	 */
	public static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8, FIRE = 16, BACK = 32, SELECT = 64;

	/** Starts the MIDlet and waits for the menu. */
	public static void start() {
		System.setProperty("microedition.platform", "MicroEmulator");
		// The system class loader lets the test read the same static state, such as GameCore and
		// InputHandler, that the running MIDlet writes.
		Headless.main(new String[] { "--usesystemclassloader", "--device", "org/microemu/device/large/device.xml", "MainMIDlet" });
		waitFor("the menu", new Condition() {
			public boolean holds() {
				return InputHandler.navigator.get("scene") instanceof GameScene;
			}
		});
		pause(300);
	}

	/** Presses and releases the key of an action bit, then lets the game take it. */
	public static void press(int bit) {
		int code = code(bit);
		// The key is held 60 ms and followed by 200 ms of quiet before polling whether the game
		// took it.
		display().keyPressed(code);
		pause(60);
		display().keyReleased(code);
		pause(200);
		waitFor("the key to be taken", new Condition() {
			public boolean holds() {
				return InputHandler.action == 0 || MainMIDlet.gameState == 2 || InputHandler.navigator.isEmpty();
			}
		});
	}

	/**
	 * Unlike press, this does not wait for the action to be taken; it only pauses 150 ms after
	 * release.
	 */
	public static void hold(int bit, int millis) {
		display().keyPressed(code(bit));
		pause(millis);
		display().keyReleased(code(bit));
		pause(150);
	}

	public static int code(int bit) {
		// Throws ClassCastException if the current displayable is not a Canvas. BACK maps to the
		// fixed code -6, and SELECT or any other bit to -7.
		Canvas canvas = (Canvas) display().getCurrent();
		switch (bit) {
		case UP:
			return canvas.getKeyCode(Canvas.UP);
		case DOWN:
			return canvas.getKeyCode(Canvas.DOWN);
		case LEFT:
			return canvas.getKeyCode(Canvas.LEFT);
		case RIGHT:
			return canvas.getKeyCode(Canvas.RIGHT);
		case FIRE:
			return canvas.getKeyCode(Canvas.FIRE);
		case BACK:
			return -6;
		default:
			return -7;
		}
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public interface Condition {
		boolean holds();
	}

	public static void waitFor(String what, Condition condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			pause(20);
		}
	}

	/**
	 * Interruption becomes an unchecked exception, so callers need no throws clause.
	 */
	public static void pause(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
