/*
 * Starts its own game with tilt turned off. Control mode is 3 and no sensor is found, a sideways
 * reading leaves position[3] at 0.5, and UP moves position[11] below 16.5.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.cldc.sensor.Connection;

/** With tilt turned off in options, the keys steer and readings do not. */
public class TiltOffTest {
	@Test
	public void keysSteerWithTiltOff() {
		float[] position = TiltTest.play(true);
		assertFalse(MainMIDlet.sensorFound);
		assertEquals(3, GameCore.controlMode);
		Connection.setReading(-6, 0, 9.81);
		Emulator.pause(500);
		assertEquals(0.5f, position[3], 0);
		Emulator.press(Emulator.UP);
		TiltTest.waitForMove(position, 11, 16.5f);
		assertTrue(position[11] < 16.5f);
		assertEquals(0.5f, position[3], 0);
	}
}
