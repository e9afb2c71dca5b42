// Stand-in for the JSR-184 (M3G) API, which no package serves: it keeps what is set on it and draws no 3D.
package javax.microedition.m3g;

public class MorphingMesh extends Mesh {
	private VertexBuffer[] targets;

	public MorphingMesh(VertexBuffer base, VertexBuffer[] targets, IndexBuffer submesh, Appearance appearance) {
		super(base, submesh, appearance);
		this.targets = targets;
	}

	public VertexBuffer getMorphTarget(int index) {
		return targets[index];
	}

	/**
	 * This copies the targets and appearance, whereas M3G's duplicate shares them.
	 */
	public Object3D duplicate() {
		VertexBuffer[] t = new VertexBuffer[targets.length];
		for (int i = 0; i < t.length; i++) {
			t[i] = targets[i].copyBuffer();
		}
		return new MorphingMesh(vertices, t, indices, appearance.copyAppearance());
	}
}
