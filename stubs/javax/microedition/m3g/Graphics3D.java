// Stand-in for the JSR-184 (M3G) API, which no package serves: it keeps what is set on it and draws no 3D.
// clear() fills the bound lcdui Graphics with the background's colour; render() only checks that
// a target is bound.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
	private static Graphics3D instance;

	private Object target;
	private Camera camera;
	private Transform cameraTransform;

	public static Graphics3D getInstance() {
		if (instance == null) {
			instance = new Graphics3D();
		}
		return instance;
	}

	/**
	 * Any non-null object binds here, whereas M3G takes only Graphics or Image2D.
	 */
	public void bindTarget(Object target) {
		if (target == null) {
			throw new NullPointerException("target");
		}
		if (this.target != null) {
			throw new IllegalStateException("a target is already bound");
		}
		this.target = target;
	}

	public void releaseTarget() {
		target = null;
	}

	public void clear(Background background) {
		check();
		// The background image and depth are ignored here.
		if (target instanceof Graphics && (background == null || background.isColorClearEnabled())) {
			Graphics g = (Graphics) target;
			g.setColor(background == null ? 0 : background.getColor() & 0xFFFFFF);
			g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
		}
	}

	public void setCamera(Camera camera, Transform transform) {
		this.camera = camera;
		this.cameraTransform = transform;
	}

	public void render(Node node, Transform transform) {
		check();
		if (node == null) {
			throw new NullPointerException("node");
		}
	}

	public void render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance, Transform transform) {
		check();
		if (vertices == null || triangles == null || appearance == null) {
			throw new NullPointerException();
		}
	}

	private void check() {
		if (target == null) {
			throw new IllegalStateException("no target bound");
		}
	}
}
