// Stand-in for the JSR-184 (M3G) API, which no package serves: it keeps what is set on it and draws no 3D.
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {
	private int[] stripLengths;

	public TriangleStripArray(int[] indices, int[] stripLengths) {
		int total = 0;
		// An empty list of lengths passes here, whereas M3G rejects it.
		for (int i = 0; i < stripLengths.length; i++) {
			if (stripLengths[i] < 3) {
				throw new IllegalArgumentException("strip shorter than 3");
			}
			total += stripLengths[i];
		}
		if (indices.length < total) {
			throw new IllegalArgumentException("too few indices");
		}
		this.indices = new int[total];
		System.arraycopy(indices, 0, this.indices, 0, total);
		this.stripLengths = (int[]) stripLengths.clone();
	}

	public TriangleStripArray(int firstIndex, int[] stripLengths) {
		this(sequence(firstIndex, stripLengths), stripLengths);
	}

	private static int[] sequence(int first, int[] lengths) {
		int total = 0;
		for (int i = 0; i < lengths.length; i++) {
			total += lengths[i];
		}
		int[] s = new int[total];
		for (int i = 0; i < total; i++) {
			s[i] = first + i;
		}
		return s;
	}
}
