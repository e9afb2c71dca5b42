/** Sound settings shared by the menu and play. */
public class Settings {
	/** Music and effect volumes, 0..100 in steps of 25. */
	public static int volumeLevel = 100;
	public static int effectsLevel = 100;
	/**
	 * Records.read clears this once saved settings are read.
	 */
	public static boolean defaultsPending = true;
	/** 1: sounds play. */
	public static int soundMode = 1;
	public static boolean stopRequested = false;
}
