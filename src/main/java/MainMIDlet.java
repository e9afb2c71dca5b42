/*
 * Runs the game as a MIDlet and feeds accelerometer tilt into GameCore. The constructor gets the
 * display, creates the loop thread, starts Bootstrap, builds the InputHandler screen and opens a
 * sensor. startApp attaches the sensor listener and starts the thread. The thread polls by
 * gameState until running is cleared, then closes the sensor and ends the MIDlet. Sensor callbacks
 * average the buffered samples of each channel into GameCore.tiltX and tiltY.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorManager;

public class MainMIDlet extends MIDlet implements Runnable, DataListener {
	private static Display display = null;
	private InputHandler gameScreen = null;
	/**
	 * Volatile because stopLoop and destroyApp run on the MIDlet's calling thread while run reads
	 * it on gameThread.
	 */
	private volatile boolean running = false;
	private Thread gameThread = null;
	public static int vibrateDuration = 0;
	public static int gameState = 0;
	public static int sensorIndex = 0;

	public static SensorConnection sensorConnection;
	private SensorInfo[] sensorInfos;
	private static boolean intMode = false;
	public static boolean sensorFound = false;
	private static boolean paused;

	public MainMIDlet() {
		MainMIDlet.display = Display.getDisplay(this);
		// The thread is only created here; startApp starts it so the loop begins after the screen
		// is current.
		gameThread = new Thread(this);
		gameState = 0;
		GameCore.bootstrap = new Bootstrap();
		GameCore.bootstrap.start();

		gameScreen = new InputHandler(this);

		try {
			Thread.sleep(5);
		}

		catch (Exception error) {
			System.out.println("Game Exception:  " + error);
		}

		initSensor();


	}

	public final void startApp() {
		// Guards against a second startApp (for example after a pause), since starting the same
		// Thread twice throws IllegalThreadStateException.
		if (running != true) {
			running = true;

			// sensorConnection is null when initSensor found no acceleration sensor or failed to
			// open it. The listener buffers three samples per callback, which matches the three
			// samples averaged in dataReceived.
			if (sensorConnection != null) {
				sensorConnection.setDataListener(this, 3);
			}

			MainMIDlet.display.setCurrent(gameScreen);
			gameThread.start();
		}
	}

	public void pauseApp() {
	}

	public final void stopLoop() {
		running = false;
	}

	public void destroyApp(boolean cond) {
		running = false;
	}

	public void run() {
		while (running == true) {
			// Only states 0 and 2 do work; any other gameState value just sleeps 5 ms per pass.
			if (gameState == 0) {
				gameScreen.update();
			} else if (gameState == 2) {
				InputHandler.updatePlay();
			}

			try {
				Thread.sleep(5);
			}

			catch (Exception error) {
				System.out.println("Game Exception:  " + error);
			}
		}

		// Teardown runs on gameThread after the loop sees running as false, so stopLoop and
		// destroyApp return before cleanup finishes.
		display = null;

		try {
			if (sensorConnection != null) {
				sensorConnection.close();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		InputHandler.release();

		gameScreen = null;

		gameThread = null;

		notifyDestroyed();
	}

	public static void vibrate() {
		MainMIDlet.display.vibrate(MainMIDlet.vibrateDuration);
	}

	private synchronized void initSensor() {
		try {
			sensorConnection = openSensor();
		} catch (Exception ex) {
			System.out.println("exception " + ex);
		}

		if (sensorConnection == null) {
			sensorFound = false;
			return;
		}

		// If none of the checks below match, the dead zones and tiltSign keep whatever values
		// GameCore already holds.
		String platform = System.getProperty("microedition.platform");

		// The tilt dead zones and direction depend on the device platform string
		if (platform.charAt(2) == 'k') {
			GameCore.deadZoneX = 3.0F;
			GameCore.deadZoneY = 3.0F;
			GameCore.tiltSign = 1;
		} else if (platform.charAt(2) == 'n') {
			GameCore.deadZoneX = 70.0F;
			GameCore.deadZoneY = 70.0F;
			GameCore.tiltSign = 1;
		} else if ((platform.charAt(2) == 'm') || (platform.charAt(0) == 'G')) {
			GameCore.deadZoneX = 10.0F;
			GameCore.deadZoneY = 10.0F;
			GameCore.tiltSign = -1;
		}
	}

	private SensorConnection openSensor() {
		sensorInfos = SensorManager.findSensors("acceleration", null);

		if (sensorInfos.length == 0) {
			return null;
		}

		String accUrl = "";
		int index = 0;
		// Pick the first acceleration sensor delivering double or int data
		while (sensorFound != true) {
			if (index >= sensorInfos.length) {
				break;
			}

			// Only the first channel's data type is checked; a sensor whose type is neither double
			// nor int is skipped by advancing index.
			int dataType = sensorInfos[index].getChannelInfos()[0].getDataType();

			if (dataType == ChannelInfo.TYPE_DOUBLE) {
				accUrl = sensorInfos[index].getUrl();
				intMode = false;
				sensorFound = true;
			} else if (dataType == ChannelInfo.TYPE_INT) {
				accUrl = sensorInfos[index].getUrl();
				intMode = true;
				sensorFound = true;
			} else {
				index++;
			}
		}
		try {
			return (SensorConnection) Connector.open(accUrl);
		}

		catch (IOException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public void dataReceived(SensorConnection sensor, Data[] data,
			boolean isDataLost) {

		if (!intMode) {

			// Index 1 of the result is the Y channel, which steer reads as tiltY; tiltSign sets the
			// direction of both axes.
			double[] val = averageDoubleValues(data);
			// Samples that arrive while GameState.instance is null are averaged and then dropped,
			// leaving the tilt values unchanged.
			if (GameState.instance != null) {
				GameCore.tiltX = GameCore.tiltSign * (float) val[0];
				GameCore.tiltY = GameCore.tiltSign * (float) val[1];
			}
		} else {
			int[] val = averageIntValues(data);
			if (GameState.instance != null) {
				GameCore.tiltX = GameCore.tiltSign * val[0];
				GameCore.tiltY = GameCore.tiltSign * val[1];
			}
		}
	}

	/**
	 * Each data[i] is one channel and its values are the three buffered samples, so ret[i] is that
	 * channel's mean; this needs at least three channels with three values each. Integer division
	 * truncates toward zero, so samples 4, 5, 5 give 4 and -4, -5, -5 give -4.
	 */
	private static int[] averageIntValues(Data[] data) {
		int[][] readings = new int[3][];
		int[] ret = new int[3];
		for (int i = 0; i < 3; i++) {
			readings[i] = data[i].getIntValues();

			int sum = 0;
			for (int j = 0; j < 3; j++) {
				sum += readings[i][j];
			}
			ret[i] = sum / 3;
		}
		return ret;
	}

	/**
	 * Same per-channel averaging as averageIntValues but without truncation, so 4, 5, 5 gives
	 * about 4.67.
	 */
	private static double[] averageDoubleValues(Data[] data) {
		double[][] readings = new double[3][];
		double[] ret = new double[3];
		for (int i = 0; i < 3; i++) {
			readings[i] = data[i].getDoubleValues();

			double sum = 0.0D;
			for (int j = 0; j < 3; j++) {
				sum += readings[i][j];
			}
			ret[i] = (sum / 3.0D);
		}
		return ret;
	}
}
