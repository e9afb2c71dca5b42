// Stand-in for the JSR-184 (M3G) API, which no package serves: it keeps what is set on it and draws no 3D.
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
	private int defaultColor = 0xFFFFFFFF;
	private VertexArray positions;
	private VertexArray colors;
	private VertexArray texCoords;

	public void setDefaultColor(int argb) {
		defaultColor = argb;
	}

	public int getDefaultColor() {
		return defaultColor;
	}

	public void setPositions(VertexArray positions, float scale, float[] bias) {
		this.positions = positions;
	}

	public VertexArray getPositions(float[] scaleBias) {
		return positions;
	}

	public void setColors(VertexArray colors) {
		this.colors = colors;
	}

	public VertexArray getColors() {
		return colors;
	}

	public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
		this.texCoords = texCoords;
	}

	VertexBuffer copyBuffer() {
		VertexBuffer b = new VertexBuffer();
		b.defaultColor = defaultColor;
		b.positions = positions;
		b.colors = colors;
		b.texCoords = texCoords;
		return b;
	}

	Object3D copy() {
		return copyBuffer();
	}
}
