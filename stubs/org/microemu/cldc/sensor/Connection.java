// Stand-in accelerometer for the JSR-256 stand-in: MicroEmulator's Connector opens "sensor:" URLs
// through this class. Once a listener is set, a daemon thread delivers a reading about every 50 ms
// as three Data (X, Y, Z) of n samples each. It reports a level phone until setReading is called.
package org.microemu.cldc.sensor;

import java.io.IOException;

import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorManager;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, SensorConnection, Runnable {
	private static double[] reading = { 0, 0, 9.81 };

	private DataListener listener;
	private int samples;
	private boolean open = true;

	/** Sets what the accelerometer reports from now on (m/s^2 on X, Y and Z). */
	public static synchronized void setReading(double x, double y, double z) {
		reading = new double[] { x, y, z };
	}

	static synchronized double[] reading() {
		return reading;
	}

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
		return new Connection();
	}

	public synchronized void setDataListener(DataListener listener, int bufferSize) {
		// A null listener gives IllegalArgumentException here, where JSR-256 throws
		// NullPointerException, and a closed connection is not refused.
		if (listener == null || bufferSize < 1) {
			throw new IllegalArgumentException();
		}
		boolean start = this.listener == null;
		this.listener = listener;
		this.samples = bufferSize;
		if (start) {
			Thread thread = new Thread(this, "accelerometer");
			thread.setDaemon(true);
			thread.start();
		}
	}

	public synchronized void removeDataListener() {
		listener = null;
	}

	public synchronized void close() throws IOException {
		open = false;
		listener = null;
	}

	public void run() {
		ChannelInfo[] channels = SensorManager.findSensors("acceleration", null)[0].getChannelInfos();
		while (true) {
			DataListener target;
			int n;
			synchronized (this) {
				if (!open || listener == null) {
					return;
				}
				target = listener;
				n = samples;
			}
			double[] r = reading();
			Data[] data = new Data[3];
			for (int c = 0; c < 3; c++) {
				data[c] = new Samples(channels[c], r[c], n);
			}
			target.dataReceived(this, data, false);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static class Samples implements Data {
		private ChannelInfo channel;
		private double[] values;

		Samples(ChannelInfo channel, double value, int n) {
			this.channel = channel;
			values = new double[n];
			for (int i = 0; i < n; i++) {
				values[i] = value;
			}
		}

		public ChannelInfo getChannelInfo() {
			return channel;
		}

		public double[] getDoubleValues() {
			return values;
		}

		public int[] getIntValues() {
			throw new IllegalStateException("channel delivers doubles");
		}
	}
}
