// Stand-in for the JSR-184 (M3G) API, which no package serves: it keeps what is set on it and draws no 3D.
package javax.microedition.m3g;

public class Background extends Object3D {
	public static final int REPEAT = 33;

	private int color;
	private boolean colorClear = true;
	private Image2D image;
	private int[] crop = new int[4];

	public void setColor(int argb) {
		color = argb;
	}

	public int getColor() {
		return color;
	}

	public void setColorClearEnable(boolean enable) {
		colorClear = enable;
	}

	public boolean isColorClearEnabled() {
		return colorClear;
	}

	public void setImage(Image2D image) {
		this.image = image;
	}

	/**
	 * This is ignored here, whereas M3G sets how the image repeats.
	 */
	public void setImageMode(int modeX, int modeY) {
	}

	public void setCrop(int x, int y, int width, int height) {
		crop = new int[] { x, y, width, height };
	}
}
