// Stand-in for the JSR-256 sensor API, which no package serves: one accelerometer, see org.microemu.cldc.sensor.Connection.
package javax.microedition.sensor;

public class SensorInfo {
	private ChannelInfo[] channels = { new ChannelInfo("axis_x"), new ChannelInfo("axis_y"), new ChannelInfo("axis_z") };

	public ChannelInfo[] getChannelInfos() {
		return channels;
	}

	public String getUrl() {
		return "sensor:acceleration;contextType=user";
	}
}
