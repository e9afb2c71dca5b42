/**
 * Holds a three-float vector; normalize scales it to length one and leaves a zero vector
 * unchanged.
 */
public class Vector3 {
	public float x;
	public float y;
	public float z;

	public Vector3(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void normalize() {
		float len = (float) Math.sqrt(x * x + y * y + z * z);
		if (len > 0) {
			x /= len;
			y /= len;
			z /= len;
		}
	}
}
