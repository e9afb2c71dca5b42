// Stand-in for the JSR-256 sensor API, which no package serves: one accelerometer, see org.microemu.cldc.sensor.Connection.
package javax.microedition.sensor;

public interface DataListener {
	void dataReceived(SensorConnection sensor, Data[] data, boolean isDataLost);
}
