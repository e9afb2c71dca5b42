// Stand-in for the JSR-184 (M3G) API, which no package serves: it keeps what is set on it and draws no 3D.
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D extends Object3D {
	public static final int RGB = 99;
	public static final int RGBA = 100;

	private int format;
	private Image image;

	public Image2D(int format, Object image) {
		if (!(image instanceof Image)) {
			throw new IllegalArgumentException("not an Image");
		}
		// The format is not checked here, unlike M3G.
		this.format = format;
		this.image = (Image) image;
	}
}
