// Stand-in for the JSR-184 (M3G) API, which no package serves: it keeps what is set on it and draws no 3D.
// load() reads the named resource, refuses one without the M3G file identifier and returns a blank
// MorphingMesh with three morph targets.
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;

public class Loader {
	private static final byte[] IDENTIFIER = { (byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, (byte) 0xBB, 0x0D, 0x0A, 0x1A, 0x0A };

	public static Object3D[] load(String name) throws IOException {
		// This reads only class-path resources, whereas M3G also loads from URLs.
		InputStream in = Loader.class.getResourceAsStream(name);
		if (in == null) {
			throw new IOException("no resource " + name);
		}
		try {
			for (int i = 0; i < IDENTIFIER.length; i++) {
				if (in.read() != (IDENTIFIER[i] & 0xFF)) {
					throw new IOException("not an M3G file: " + name);
				}
			}
		} finally {
			in.close();
		}
		VertexBuffer[] targets = { new VertexBuffer(), new VertexBuffer(), new VertexBuffer() };
		return new Object3D[] { new MorphingMesh(new VertexBuffer(), targets, new TriangleStripArray(0, new int[] { 3 }), new Appearance()) };
	}
}
