import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

/** An M3G node with its own row-major 4x4 transform; the translation is at indices 3, 7 and 11. */
public class Model {
	public float[] transform = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
	public Node node;
	public int animTime;

	private static Transform work = new Transform();

	public Model(Node node) {
		this.node = node;
	}

	public final void reset() {
		for (int i = 0; i < 16; i++) {
			// i % 5 == 0 picks 0, 5, 10 and 15, the diagonal.
			transform[i] = (i % 5 == 0) ? 1 : 0;
		}
	}

	/** Rotation and scale back to identity; the translation is kept. */
	public final void resetTransform() {
		for (int i = 0; i < 12; i++) {
			// Skips 3, 7 and 11, the translation. The loop stops before 12, so the bottom row is
			// left as it is.
			if ((i & 3) != 3) {
				transform[i] = (i % 5 == 0) ? 1 : 0;
			}
		}
	}

	public final void translate(float x, float y, float z) {
		transform[3] += x;
		transform[7] += y;
		transform[11] += z;
	}

	public final void setPosition(float x, float y, float z) {
		transform[3] = x;
		transform[7] = y;
		transform[11] = z;
	}

	public final float getX() {
		return transform[3];
	}

	public final float getY() {
		return transform[7];
	}

	public final float getZ() {
		return transform[11];
	}

	/** Rotates by angle degrees about the axis, after the current rotation and scale. */
	public final void rotate(float angle, float ax, float ay, float az) {
		float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
		// A zero axis gives no rotation and avoids a divide by zero.
		if (len == 0) {
			return;
		}
		ax /= len;
		ay /= len;
		az /= len;
		double r = Math.toRadians(angle);
		float c = (float) Math.cos(r);
		float s = (float) Math.sin(r);
		float t = 1 - c;
		// The axis-angle matrix is multiplied on the right, so it turns the model in its own
		// frame.
		multiply(new float[] {
			t * ax * ax + c, t * ax * ay - s * az, t * ax * az + s * ay,
			t * ax * ay + s * az, t * ay * ay + c, t * ay * az - s * ax,
			t * ax * az - s * ay, t * ay * az + s * ax, t * az * az + c });
	}

	public final void scale(float x, float y, float z) {
		multiply(new float[] { x, 0, 0, 0, y, 0, 0, 0, z });
	}

	public final void scale(float s) {
		scale(s, s, s);
	}

	private void multiply(float[] m) {
		// Only the upper-left 3x3 changes. A row's old values are copied first because the row is
		// overwritten while it is computed.
		for (int row = 0; row < 3; row++) {
			float a = transform[row * 4];
			float b = transform[row * 4 + 1];
			float c = transform[row * 4 + 2];
			for (int col = 0; col < 3; col++) {
				transform[row * 4 + col] = a * m[col] + b * m[3 + col] + c * m[6 + col];
			}
		}
	}

	public final void render() {
		// work is shared by all models, so it is set right before each render.
		work.set(transform);
		GameCore.renderer3D.render(node, work);
	}

	/** Animates the node to the frame and renders it. */
	public final void animate(int frame) {
		node.animate(frame);
		render();
	}

	/** For a model over a Camera: its projection at the screen's aspect ratio. */
	public final void setPerspective(float fovy, float near, float far) {
		((Camera) node).setPerspective(fovy, (float) GameCore.displayWidth / GameCore.displayHeight, near, far);
	}

	/** For a model over a Camera: makes it the renderer's camera. */
	public final void apply() {
		Transform t = new Transform();
		t.set(transform);
		GameCore.renderer3D.setCamera((Camera) node, t);
	}
}
