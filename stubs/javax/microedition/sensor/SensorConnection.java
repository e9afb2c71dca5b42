// Stand-in for the JSR-256 sensor API, which no package serves: one accelerometer, see org.microemu.cldc.sensor.Connection.
package javax.microedition.sensor;

import javax.microedition.io.Connection;

public interface SensorConnection extends Connection {
	void setDataListener(DataListener listener, int bufferSize);

	void removeDataListener();
}
