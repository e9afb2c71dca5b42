// Stand-in for the JSR-184 (M3G) API, which no package serves: it keeps what is set on it and draws no 3D.
package javax.microedition.m3g;

public class Texture2D extends Object3D {
	private Image2D image;

	/**
	 * No null or size check is made here, unlike M3G.
	 */
	public Texture2D(Image2D image) {
		this.image = image;
	}
}
