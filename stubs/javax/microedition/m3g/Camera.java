// Stand-in for the JSR-184 (M3G) API, which no package serves: it keeps what is set on it and draws no 3D.
package javax.microedition.m3g;

public class Camera extends Node {
	private float[] params = new float[4];

	/**
	 * There is no range check here, unlike M3G.
	 */
	public void setPerspective(float fovy, float aspectRatio, float near, float far) {
		params = new float[] { fovy, aspectRatio, near, far };
	}
}
