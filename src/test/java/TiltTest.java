import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.microemu.cldc.sensor.Connection;

/** The stand-in accelerometer steers the player. The tests run in order on one game. */
@FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class TiltTest {
	/** Starts the game, optionally turns tilt off in options (row 4, left), and starts stage 0. */
	static float[] play(boolean tiltOff) {
		Emulator.start();
		if (tiltOff) {
			// DOWN then SELECT opens carousel position 1, screen 6, and UP later returns to
			// position 0, so both paths start play with the same two SELECT presses.
			Emulator.press(Emulator.DOWN);
			Emulator.press(Emulator.SELECT);
			for (int i = 0; i < 4; i++) {
				Emulator.press(Emulator.DOWN);
			}
			Emulator.press(Emulator.LEFT);
			Emulator.press(Emulator.BACK);
			Emulator.press(Emulator.UP);
		}
		Emulator.press(Emulator.SELECT);
		Emulator.press(Emulator.SELECT);
		Emulator.waitFor("play", new Emulator.Condition() {
			public boolean holds() {
				return GameState.instance != null && GameState.instance.dialogOpen;
			}
		});
		Emulator.press(Emulator.FIRE);
		// The array is the level's own, so callers see the player move as it happens.
		return GameState.instance.level.position;
	}

	/**
	 * Polls until position[axis] is at least 1 away from from, in either direction.
	 */
	static void waitForMove(final float[] position, final int axis, final float from) {
		Emulator.waitFor("the player to move", new Emulator.Condition() {
			public boolean holds() {
				return Math.abs(position[axis] - from) >= 1;
			}
		});
	}

	@Test
	public void a_tiltSteersAndKeysDoNot() {
		float[] position = play(false);
		assertTrue(MainMIDlet.sensorFound);
		assertEquals(4, GameCore.tiltColumn);
		assertEquals(1, GameCore.controlMode);

		// The reading is awaited until GameCore holds it exactly. After that, neither UP nor this
		// reading moves the player from 16.5 and 0.5 within 500 ms.
		Connection.setReading(0.5, -2.5, 9.81);
		Emulator.waitFor("the reading", new Emulator.Condition() {
			public boolean holds() {
				return GameCore.tiltY == -2.5f && GameCore.tiltX == 0.5f;
			}
		});
		Emulator.press(Emulator.UP);
		Emulator.pause(500);
		assertEquals(16.5f, position[11], 0);
		assertEquals(0.5f, position[3], 0);

		// A Y reading of -6 lowers position[11] and leaves position[3] alone.
		Connection.setReading(0, -6, 9.81);
		waitForMove(position, 11, 16.5f);
		assertTrue(position[11] < 16.5f);
		assertEquals(0.5f, position[3], 0);

		float z = position[11];
		// An X reading of -6 raises position[3] while position[11] holds within 0.01.
		Connection.setReading(-6, 0, 9.81);
		waitForMove(position, 3, 0.5f);
		assertTrue(position[3] > 0.5f);
		assertEquals(z, position[11], 0.01f);
	}

	@Test
	public void b_samplesAreAveraged() throws Exception {
		Method ints = MainMIDlet.class.getDeclaredMethod("averageIntValues", new Class[] { Data[].class });
		Method doubles = MainMIDlet.class.getDeclaredMethod("averageDoubleValues", new Class[] { Data[].class });
		ints.setAccessible(true);
		doubles.setAccessible(true);
		// Each Data is one channel of three samples. The int averages are 16/3, -16/3 and 28/3,
		// reported as 5, -5 and 9, while the double averages keep 16/3 and 28/3.
		Data[] data = { samples(4, 5, 7), samples(-4, -5, -7), samples(9, 9, 10) };
		int[] i = (int[]) ints.invoke(null, new Object[] { data });
		double[] d = (double[]) doubles.invoke(null, new Object[] { data });
		assertEquals(5, i[0]);
		assertEquals(-5, i[1]);
		assertEquals(9, i[2]);
		assertEquals(16 / 3.0, d[0], 1e-9);
		assertEquals(28 / 3.0, d[2], 1e-9);
	}

	/**
	 * A Data with no channel info whose int and double values are the same three samples.
	 */
	static Data samples(final int a, final int b, final int c) {
		return new Data() {
			public ChannelInfo getChannelInfo() {
				return null;
			}

			public double[] getDoubleValues() {
				return new double[] { a, b, c };
			}

			public int[] getIntValues() {
				return new int[] { a, b, c };
			}
		};
	}
}
