import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws the game's texts with the bitmap font /Font/font.png: a strip of 96 glyphs of equal width
 * for the characters 32..127, glyph i at x = i * glyph width (glyph = character - 32).
 *
 * The texts of a language are in /(language folder)/text.txt, UTF-8, one text a line: line n (as
 * an editor counts, from 1) holds text id n; free ids are empty lines, but the free id 1 notes what
 * the file is. Letters with accents are drawn as their plain letter. Id 55 is the long how-to-play
 * text (drawHowToPlay, screen 11), id 56 the long items-and-enemies text (drawItemsAndEnemies, screen 10); ids 60..69
 * are the play screen's: 60..65 the six pickups' tips, 66 paused, 67 round over, 68 game over, 69
 * level cleared. Numbers are drawn right-aligned: x is
 * their right edge.
 */
public class TextSprites {
	/**
	 * Indexed by GameCore.language, 0..5; each name must match its resource folder exactly as
	 * written.
	 */
	private static final String[] FOLDERS = { "English", "Espanol", "Francias", "Deutsch", "Italiano", "Nederlands" };
	/**
	 * Paired by index with PLAIN, so both strings must keep the same length (56) and the same
	 * order.
	 */
	private static final String ACCENTED = "\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00fd\u00ff\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00dd\u00df\u00bf\u00a1";
	private static final String PLAIN = "aaaaaaceeeeiiiinooooouuuuyyAAAAAACEEEEIIIINOOOOOUUUUYs?!";
	private static final int HOW_TO_PLAY = 55;
	private static final int ITEMS_AND_ENEMIES = 56;
	/** The x margin of the wrapped texts whose height is asked (screens 9 and 13). */
	private static final int MARGIN = 15;
	private static final int SCROLL_MARGIN = 10;
	private static final int HIGHLIGHT = 0xaf7100;
	/**
	 * Returned for every unknown id and shared, so no caller may write into it.
	 */
	private static final byte[] EMPTY = new byte[0];

	private Image font;
	/**
	 * 7 and 11 stay in use for widths and heights when the font fails to load; nothing is drawn
	 * then.
	 */
	private int glyphWidth = 7;
	private int glyphHeight = 11;
	private byte[][] texts = new byte[0][];

	public TextSprites() {
		// Through this class: Bootstrap makes the font before the MIDlet is current.
		try {
			font = Image.createImage(getClass().getResourceAsStream("/Font/font.png"));
			// One strip of 96 glyphs: a 672 px wide image gives 7 px glyphs.
			glyphWidth = font.getWidth() / 96;
			glyphHeight = font.getHeight();
		} catch (Exception error) {
			System.out.println("Cannot load the font: " + error);
		}
		reset();
	}

	/** Loads the text table of GameCore.language. */
	public void reset() {
		Vector lines = new Vector();
		try {
			// A missing file throws here and leaves the table empty, so every id draws as nothing.
			InputStream in = getClass().getResourceAsStream("/" + FOLDERS[GameCore.language] + "/text.txt");
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			StringBuffer line = new StringBuffer();
			// Placeholder for id 0, so the file's first line becomes id 1.
			lines.addElement(EMPTY);
			int c;
			while ((c = reader.read()) != -1) {
				// Only LF ends a text; the CR of CRLF endings and a byte order mark are dropped.
				if (c == '\n') {
					lines.addElement(toGlyphs(line));
					line.setLength(0);
				} else if (c != '\r' && c != 0xfeff) {
					line.append((char) c);
				}
			}
			// The last line counts even without a final newline.
			lines.addElement(toGlyphs(line));
			reader.close();
		} catch (Exception error) {
			System.out.println("Cannot load the texts of language " + GameCore.language + ": " + error);
		}
		// The table is swapped in whole; a read that fails midway keeps the lines read so far.
		byte[][] table = new byte[lines.size()][];
		lines.copyInto(table);
		texts = table;
	}

	public void drawSprite(int id, int x, int y) {
		byte[] text = text(id);
		drawRow(text, 0, text.length, x, y);
	}

	/** The text on a highlight box. */
	public void drawSelected(int id, int x, int y) {
		// Box first, so the text lands on top of it.
		highlight(x, y, widthOf(id));
		drawSprite(id, x, y);
	}

	public int widthOf(int id) {
		return rowWidth(text(id).length);
	}

	/** Height of the text as drawWrapped wraps it at the margin of 15 px. */
	public int heightOf(int id) {
		// Matches drawWrapped called with x = 15; an empty text has no lines and height 0.
		return wrap(text(id), GameCore.displayWidth - 2 * MARGIN, null) * lineHeight();
	}

	/** The text wrapped at the spaces to the screen width less x on both sides. */
	public void drawWrapped(int id, int x, int y) {
		byte[] text = text(id);
		// First pass counts the lines to size the array; the second fills it with start and end
		// pairs.
		int[] breaks = new int[2 * wrap(text, GameCore.displayWidth - 2 * x, null)];
		wrap(text, GameCore.displayWidth - 2 * x, breaks);
		for (int i = 0; i < breaks.length; i += 2) {
			drawRow(text, breaks[i], breaks[i + 1], x, y + (i >> 1) * lineHeight());
		}
	}

	/** A number whose right edge is x. */
	public void drawNumber(int value, int x, int y) {
		// A negative value keeps its minus sign as a glyph.
		byte[] digits = toGlyphs(new StringBuffer(String.valueOf(value)));
		// E.g. 250 with 7 px glyphs is 3 * 8 - 1 = 23 px wide, drawn from x - 23.
		drawRow(digits, 0, digits.length, x - rowWidth(digits.length), y);
	}

	public void drawNumberSelected(int value, int x, int y) {
		int width = rowWidth(String.valueOf(value).length());
		highlight(x - width, y, width);
		drawNumber(value, x, y);
	}

	public void drawGlyph(byte glyph, int x, int y) {
		// Masked so negative bytes become 128..255 and are skipped like any index past 95.
		int index = glyph & 0xff;
		if (font != null && index < 96) {
			GameCore.graphics.drawRegion(font, index * glyphWidth, 0, glyphWidth, glyphHeight, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** A row of glyph numbers, drawn as they are. */
	public void drawText(short[] glyphs, int x, int y, int length) {
		for (int i = 0; i < length; i++) {
			// The short is cut to a byte, so only values 0..95 draw.
			drawGlyph((byte) glyphs[i], x + i * advance(), y);
		}
	}

	public int measureText(short[] glyphs, int length) {
		// All glyphs share one width, so only the length counts.
		return rowWidth(length);
	}

	/** A bullet. */
	public void drawIcon(int x, int y) {
		Graphics g = GameCore.graphics;
		int color = g.getColor();
		g.setColor(HIGHLIGHT);
		// A 6 px dot centred on the height of the glyph row.
		g.fillArc(x, y + (glyphHeight >> 1) - 3, 6, 6, 0, 360);
		g.setColor(color);
	}

	/** The items-and-enemies text scrolled by `scroll` lines in [top, bottom]; true once its end shows. */
	public boolean drawItemsAndEnemies(int top, int bottom, int scroll) {
		return drawScrolled(ITEMS_AND_ENEMIES, top, bottom, scroll);
	}

	/** The how-to-play text scrolled by `scroll` lines in [top, bottom]; true once its end shows. */
	public boolean drawHowToPlay(int top, int bottom, int scroll) {
		return drawScrolled(HOW_TO_PLAY, top, bottom, scroll);
	}

	private boolean drawScrolled(int id, int top, int bottom, int scroll) {
		byte[] text = text(id);
		int width = GameCore.displayWidth - 2 * SCROLL_MARGIN;
		int[] breaks = new int[2 * wrap(text, width, null)];
		wrap(text, width, breaks);
		int lines = breaks.length >> 1;
		// Only whole lines that fit between top and bottom.
		int shown = (bottom - top) / lineHeight();
		for (int i = 0; i < shown && scroll + i < lines; i++) {
			int line = (scroll + i) << 1;
			drawRow(text, breaks[line], breaks[line + 1], SCROLL_MARGIN, top + i * lineHeight());
		}
		// Also true when scroll is past the end; e.g. 20 lines with 8 shown ends at scroll 12.
		return scroll + shown >= lines;
	}

	/**
	 * Breaks the text into lines of at most `width` pixels at its spaces (a longer word is cut);
	 * stores each line's start and end in breaks when given; returns the number of lines.
	 */
	private int wrap(byte[] text, int width, int[] breaks) {
		// The last glyph needs no gap: width 210 with an 8 px advance gives 211 / 8 = 26 glyphs,
		// 207 px. At least 1, so a narrow width still makes progress.
		int most = Math.max(1, (width + 1) / advance());
		int count = 0;
		int start = 0;
		while (start < text.length) {
			int end = text.length;
			int next = end;
			if (end - start > most) {
				end = start + most;
				// Glyph 0 is the space; end stays below text.length here because the rest is
				// longer than most.
				while (end > start && text[end] != 0) {
					end--;
				}
				// No space in reach: the word is cut after most glyphs.
				if (end == start) {
					end = start + most;
					next = end;
				} else {
					// The space the line breaks at is neither drawn nor starts the next line.
					next = end + 1;
				}
			}
			if (breaks != null) {
				breaks[2 * count] = start;
				breaks[2 * count + 1] = end;
			}
			count++;
			start = next;
			// Spaces after a break are skipped, so no later line starts with one.
			while (start < text.length && text[start] == 0) {
				start++;
			}
		}
		return count;
	}

	/**
	 * from is inclusive, to exclusive.
	 */
	private void drawRow(byte[] row, int from, int to, int x, int y) {
		for (int i = from; i < to; i++) {
			drawGlyph(row[i], x + (i - from) * advance(), y);
		}
	}

	private void highlight(int x, int y, int width) {
		Graphics g = GameCore.graphics;
		int color = g.getColor();
		g.setColor(HIGHLIGHT);
		// 2 px of box on each side of the text.
		g.fillRect(x - 2, y - 2, width + 4, glyphHeight + 4);
		g.setColor(color);
	}

	private byte[] text(int id) {
		return id >= 0 && id < texts.length ? texts[id] : EMPTY;
	}

	private int advance() {
		// 1 px gap after each glyph.
		return glyphWidth + 1;
	}

	private int lineHeight() {
		// 2 px between rows.
		return glyphHeight + 2;
	}

	private int rowWidth(int length) {
		// No gap after the last glyph; an empty row is 0 wide, not -1.
		return length > 0 ? length * advance() - 1 : 0;
	}

	/** Glyph numbers of the characters: character - 32, an accented letter as its plain letter. */
	private static byte[] toGlyphs(StringBuffer line) {
		byte[] glyphs = new byte[line.length()];
		for (int i = 0; i < glyphs.length; i++) {
			char c = line.charAt(i);
			int plain = ACCENTED.indexOf(c);
			if (plain >= 0) {
				c = PLAIN.charAt(plain);
			} else if (c < 32 || c > 127) {
				// Anything outside 32..127 and not in the accent table draws as '?'.
				c = '?';
			}
			// Always 0..95, a valid glyph index.
			glyphs[i] = (byte) (c - 32);
		}
		return glyphs;
	}
}
