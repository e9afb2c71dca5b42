// Stand-in for the JSR-256 sensor API, which no package serves: one accelerometer, see org.microemu.cldc.sensor.Connection.
package javax.microedition.sensor;

public final class SensorManager {
	private static final SensorInfo ACCELEROMETER = new SensorInfo();

	/** The one acceleration sensor there is. */
	public static SensorInfo[] findSensors(String quantity, String contextType) {
		if ("acceleration".equals(quantity)) {
			return new SensorInfo[] { ACCELEROMETER };
		}
		return new SensorInfo[0];
	}
}
