import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The records table, 4 pages (one a stage) of 6 rows, kept with the settings and the stage
 * progress in one record of the record store "game". Made by Bootstrap, which reads it all back.
 */
public class Records {
	/** Names as glyph numbers (character - 32); empty for an empty row. */
	public byte[][] labels = new byte[24][];
	/** Scores; 0 is an empty row. */
	public int[] values = new int[24];

	private RecordStore store = null;

	/** Reads records, settings and progress saved before, if any. */
	public Records() {
		for (int i = 0; i < 24; i++) {
			// Rows start empty so that write can always take a name's length.
			labels[i] = new byte[0];
		}
		try {
			open();
			// Only record 1 is used; the first save adds it.
			if (store.getNumRecords() > 0) {
				read(store.getRecord(1));
			}
		} catch (Exception error) {
			// On any failure the fields keep their defaults.
			System.out.println("Records not read: " + error);
		}
	}

	/** Writes records, settings and progress. */
	public void save() {
		try {
			open();
			byte[] data = write();
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
		} catch (Exception error) {
			System.out.println("Records not written: " + error);
		}
	}

	/** Closes the record store; the next write opens it again. */
	public void dispose() {
		try {
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (Exception error) {
		}
		store = null;
	}

	private void open() throws Exception {
		if (store == null) {
			// true creates the store when it does not exist.
			store = RecordStore.openRecordStore("game", true);
		}
	}

	private byte[] write() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int i = 0; i < 24; i++) {
			// Layout: for each of 24 rows, a name length byte, the name and an int score; then
			// seven setting bytes; then three ints for each world. read must follow the same
			// order. With all names empty this is 175 bytes.
			out.writeByte(labels[i].length);
			out.write(labels[i]);
			out.writeInt(values[i]);
		}
		out.writeByte(GameCore.musicSlider);
		out.writeByte(GameCore.vibrationSlider);
		out.writeByte(GameCore.effectsSlider);
		out.writeByte(Settings.volumeLevel);
		out.writeByte(Settings.effectsLevel);
		out.writeByte(GameCore.language);
		out.writeByte(GameCore.tiltMode);
		for (int i = 0; i < 4; i++) {
			out.writeInt(GameCore.stars[i]);
			out.writeInt(GameCore.roundsLeft[i]);
			out.writeInt(GameCore.attempts[i]);
		}
		out.close();
		return bytes.toByteArray();
	}

	private void read(byte[] data) throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		for (int i = 0; i < 24; i++) {
			labels[i] = new byte[in.readByte()];
			in.readFully(labels[i]);
			values[i] = in.readInt();
		}
		GameCore.musicSlider = in.readByte();
		GameCore.vibrationSlider = in.readByte();
		GameCore.effectsSlider = in.readByte();
		Settings.volumeLevel = in.readByte();
		Settings.effectsLevel = in.readByte();
		GameCore.language = in.readByte();
		GameCore.tiltMode = in.readByte();
		for (int i = 0; i < 4; i++) {
			GameCore.stars[i] = in.readInt();
			GameCore.roundsLeft[i] = in.readInt();
			GameCore.attempts[i] = in.readInt();
		}
		// For example, a slider of 3 vibrates for 300 ms.
		MainMIDlet.vibrateDuration = GameCore.vibrationSlider * 100;
		GameCore.volumeOn = Settings.volumeLevel > 0;
		GameCore.effectsOn = Settings.effectsLevel > 0;
		// Saved settings were found, so the defaults are not applied.
		Settings.defaultsPending = false;
	}
}
