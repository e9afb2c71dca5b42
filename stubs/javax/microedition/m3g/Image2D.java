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
		this.format = format;
		this.image = (Image) image;
	}

	public int getFormat() {
		return format;
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	Object3D copy() {
		return new Image2D(format, image);
	}
}
