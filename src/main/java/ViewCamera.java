/**
 * The name entry for a new record on the records screen after play: up/down change the letter at
 * the cursor (A..Z and space, as glyph numbers), left/right move the cursor, fire or the right soft
 * key confirms.
 */
public class ViewCamera {
	/**
	 * Glyph numbers: 0 is space, 33 is 'A', 58 is 'Z'; the name starts as "A".
	 */
	private byte[] name = { 33, 0, 0, 0, 0, 0 };
	private int cursor = 0;

	/** Takes the key while the name is edited, so GameScene does not act on it. */
	public void update() {
		int action = InputHandler.action;
		if (action == 0) {
			return;
		}
		// Cleared so the scene does not act on the same key.
		InputHandler.action = 0;
		byte letter = name[cursor];
		switch (action) {
		case 1:
			// Cycles space, A..Z, space; down runs the other way.
			name[cursor] = (byte) (letter == 0 ? 33 : letter == 58 ? 0 : letter + 1);
			break;
		case 2:
			name[cursor] = (byte) (letter == 0 ? 58 : letter == 33 ? 0 : letter - 1);
			break;
		case 4:
			if (cursor > 0) {
				cursor--;
			}
			break;
		case 8:
			if (cursor < name.length - 1) {
				cursor++;
			}
			break;
		case 16:
		case 64:
			if (GameCore.selectedItem >= 0) {
				int length = name.length;
				// Trailing spaces are trimmed; an all-space name saves an empty label.
				while (length > 0 && name[length - 1] == 0) {
					length--;
				}
				byte[] label = new byte[length];
				System.arraycopy(name, 0, label, 0, length);
				GameCore.records.labels[GameCore.selectedItem] = label;
				GameCore.records.save();
				// the records screen leaves out the label of the selected row
				GameCore.selectedItem = -1;
			}
			// The entry ends on confirm even when there is no record row to fill.
			GameCore.enteringName = false;
			break;
		default:
			break;
		}
	}

	/** Draws the name at the row's place, 9 px a glyph, with the cursor underlined. */
	public void draw(int x, int y) {
		if (GameCore.selectedItem < 0) {
			return;
		}
		for (int i = 0; i < name.length; i++) {
			GameCore.textSprites.drawGlyph(name[i], x + i * 9, y);
		}
		GameCore.graphics.setColor(0xcccc);
		// Underline below the glyph at the cursor, one 9 px step per place.
		GameCore.graphics.fillRect(x + cursor * 9, y + 10, 8, 2);
	}
}
