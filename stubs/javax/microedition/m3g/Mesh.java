// Stand-in for the JSR-184 (M3G) API, which no package serves: it keeps what is set on it and draws no 3D.
package javax.microedition.m3g;

public class Mesh extends Node {
	VertexBuffer vertices;
	IndexBuffer indices;
	Appearance appearance;

	public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
		this.vertices = vertices;
		this.indices = submesh;
		this.appearance = appearance;
	}

	public Appearance getAppearance(int index) {
		return appearance;
	}

	/**
	 * This copies the appearance, whereas M3G's duplicate shares it.
	 */
	public Object3D duplicate() {
		return new Mesh(vertices, indices, appearance.copyAppearance());
	}
}
