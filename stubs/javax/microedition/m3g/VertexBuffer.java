// Stand-in for the JSR-184 (M3G) API, which no package serves: it keeps what is set on it and draws no 3D.
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
	private int defaultColor = 0xFFFFFFFF;
	private VertexArray positions;
	private VertexArray texCoords;

	public void setDefaultColor(int argb) {
		defaultColor = argb;
	}

	public int getDefaultColor() {
		return defaultColor;
	}

	/**
	 * The scale and bias are dropped here, whereas M3G keeps them.
	 */
	public void setPositions(VertexArray positions, float scale, float[] bias) {
		this.positions = positions;
	}

	public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
		this.texCoords = texCoords;
	}

	VertexBuffer copyBuffer() {
		VertexBuffer b = new VertexBuffer();
		b.defaultColor = defaultColor;
		b.positions = positions;
		b.texCoords = texCoords;
		return b;
	}
}
