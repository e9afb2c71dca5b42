/*
 * Removes the accelerometer from the emulated SensorManager, then starts the game. It checks that
 * MainMIDlet opened no sensor connection, found no sensor and set tilt mode 3. It then presses UP
 * and SELECT twice and waits until the current MIDlet is no longer a MainMIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.microedition.sensor.SensorManager;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** A phone without an accelerometer starts the game with tilt off, and exits. */
public class NoSensorTest {
	@Test
	public void startsAndExitsWithoutAnAccelerometer() {
		// This must come before Emulator.start, so the MIDlet starts without an accelerometer.
		SensorManager.removeAccelerometer();
		Emulator.start();
		assertNull(MainMIDlet.sensorConnection);
		assertFalse(MainMIDlet.sensorFound);
		assertEquals(3, GameCore.tiltMode);
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.SELECT);
		Emulator.press(Emulator.SELECT);
		Emulator.waitFor("the MIDlet to end", new Emulator.Condition() {
			public boolean holds() {
				return !(MIDletBridge.getCurrentMIDlet() instanceof MainMIDlet);
			}
		});
	}
}
