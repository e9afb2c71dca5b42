// Stand-in for the JSR-256 sensor API, which no package serves: one accelerometer, see org.microemu.cldc.sensor.Connection.
package javax.microedition.sensor;

public class ChannelInfo {
	public static final int TYPE_DOUBLE = 1;
	public static final int TYPE_INT = 2;

	private String name;

	ChannelInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getDataType() {
		return TYPE_DOUBLE;
	}
}
