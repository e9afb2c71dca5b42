/** The records table, 4 pages of 6 rows, kept with the settings and progress in the record store. (skeleton) */
public class Records {
	public byte[][] labels = new byte[24][];
	public int[] values = new int[24];

	public Records() {
		for (int i = 0; i < 24; i++) {
			labels[i] = new byte[0];
		}
	}

	public void rebuild() {
	}

	public void reset() {
	}

	public void dispose() {
	}
}
