// Stand-in for the JSR-184 (M3G) API, which no package serves: it keeps what is set on it and draws no 3D.
package javax.microedition.m3g;

public class VertexArray extends Object3D {
	private int vertexCount;
	private int components;
	private byte[] bytes;
	private short[] shorts;

	public VertexArray(int numVertices, int numComponents, int componentSize) {
		vertexCount = numVertices;
		components = numComponents;
		// Any size other than 1 acts as 2 here, whereas M3G rejects it.
		if (componentSize == 1) {
			bytes = new byte[numVertices * numComponents];
		} else {
			shorts = new short[numVertices * numComponents];
		}
	}

	public void set(int firstVertex, int numVertices, byte[] values) {
		System.arraycopy(values, 0, bytes, firstVertex * components, numVertices * components);
	}

	public void set(int firstVertex, int numVertices, short[] values) {
		System.arraycopy(values, 0, shorts, firstVertex * components, numVertices * components);
	}
}
