// Stand-in for the JSR-256 sensor API, which no package serves: one accelerometer, see org.microemu.cldc.sensor.Connection.
package javax.microedition.sensor;

public final class SensorManager {
	private static SensorInfo[] accelerometers = { new SensorInfo() };

	/** The one acceleration sensor there is, or none once removed. */
	public static SensorInfo[] findSensors(String quantity, String contextType) {
		// The contextType is ignored here, whereas JSR-256 filters by it.
		if ("acceleration".equals(quantity)) {
			return accelerometers;
		}
		return new SensorInfo[0];
	}

	/** Makes this a phone without an accelerometer: findSensors finds none from now on. */
	public static void removeAccelerometer() {
		accelerometers = new SensorInfo[0];
	}
}
