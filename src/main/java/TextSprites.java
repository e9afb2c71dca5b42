/** Draws the game's texts with the bitmap font. (skeleton: to be filled) */
public class TextSprites {
	public TextSprites() {
	}

	public void reset() {
	}

	public void drawSprite(int id, int x, int y) {
	}

	public void drawSelected(int id, int x, int y) {
	}

	public int widthOf(int id) {
		return 0;
	}

	public int textWidth(int id) {
		return 0;
	}

	public int heightOf(int id) {
		return 0;
	}

	public void drawNamed(int id, int x, int y) {
	}

	public void drawPlain(int value, int x, int y) {
	}

	public void drawAltSelected(int value, int x, int y) {
	}

	public void drawGlyph(byte glyph, int x, int y) {
	}

	public void drawText(short[] glyphs, int x, int y, int length) {
	}

	public int measureText(short[] glyphs, int length) {
		return 0;
	}

	public void drawIcon(int x, int y) {
	}

	public boolean moveUp(int top, int bottom, int scroll) {
		return true;
	}

	public boolean moveDown(int top, int bottom, int scroll) {
		return true;
	}
}
