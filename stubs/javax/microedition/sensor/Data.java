// Stand-in for the JSR-256 sensor API, which no package serves: one accelerometer, see org.microemu.cldc.sensor.Connection.
package javax.microedition.sensor;

public interface Data {
	ChannelInfo getChannelInfo();

	double[] getDoubleValues();

	int[] getIntValues();
}
