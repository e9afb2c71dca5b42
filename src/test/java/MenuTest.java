/*
 * Walks the options and help menus of one started game. The tests run in name order, so each
 * starts where the last left the cursor and screen; start goes down once and selects to reach
 * screen 6. Test a changes the language and checks that the texts and the first slot's texture are
 * reloaded. Tests b and c push each option slider to its ends, and d scrolls the how-to-play text
 * to its end. Private helpers read GameScene fields by reflection from the navigator's scene.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.m3g.Mesh;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;

/** Options, texts, help and sound, in order on one started game. */
@FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class MenuTest {
	@BeforeClass
	public static void start() {
		Emulator.start();
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.SELECT);
		assertEquals(6, GameCore.screen);
	}

	@Test
	public void a_languageChangeReloadsTextsAndSlotTextures() throws Exception {
		// Moves to the row where RIGHT changes the language.
		press(Emulator.DOWN, 3);
		Object texture = slotTexture();
		// This is the width of text id 32 in English; a different width in language 1 shows that
		// the text table was reloaded.
		int width = GameCore.textSprites.widthOf(32);
		Emulator.press(Emulator.RIGHT);
		assertEquals(1, GameCore.language);
		assertNotSame(texture, slotTexture());
		assertTrue(width != GameCore.textSprites.widthOf(32));
		// Two steps left from 1 go to 0 and then wrap to 5, the last language, and RIGHT wraps 5
		// back to 0.
		press(Emulator.LEFT, 2);
		assertEquals(5, GameCore.language);
		Emulator.press(Emulator.RIGHT);
		assertEquals(0, GameCore.language);
		assertEquals(width, GameCore.textSprites.widthOf(32));
	}

	@Test
	public void b_optionRowsStayInBounds() {
		// Three rows up from the language row is the music row.
		press(Emulator.UP, 3);
		Emulator.press(Emulator.RIGHT);
		// Each slider step is 25 percent: step 4 gives 100 and step 1 gives 25.
		assertEquals(4, GameCore.musicSlider);
		assertEquals(100, Settings.volumeLevel);

		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.LEFT);
		assertEquals(0, GameCore.vibrationSlider);
		// Five presses right from 0 stop at step 4, the top, which sets 400 ms of vibration.
		press(Emulator.RIGHT, 5);
		assertEquals(4, GameCore.vibrationSlider);
		assertEquals(400, MainMIDlet.vibrateDuration);

		Emulator.press(Emulator.DOWN);
		// Five presses left reach step 0 from any step. At 0 the effects are off, and one step
		// right turns them on at 25.
		press(Emulator.LEFT, 5);
		assertEquals(0, GameCore.effectsSlider);
		assertEquals(0, Settings.effectsLevel);
		assertFalse(GameCore.effectsOn);
		Emulator.press(Emulator.RIGHT);
		assertEquals(1, GameCore.effectsSlider);
		assertEquals(25, Settings.effectsLevel);
		assertTrue(GameCore.effectsOn);

		// On the tilt row, column and mode change together: the asserts pair column 4 with mode 1
		// and column 0 with mode 3.
		press(Emulator.DOWN, 2);
		Emulator.press(Emulator.RIGHT);
		assertEquals(4, GameCore.tiltColumn);
		assertEquals(1, GameCore.tiltMode);
		Emulator.press(Emulator.LEFT);
		assertEquals(0, GameCore.tiltColumn);
		assertEquals(3, GameCore.tiltMode);
	}

	@Test
	public void c_volumeZeroMutesTheMusic() {
		Emulator.press(Emulator.DOWN);
		// The music must be playing before the slider is lowered.
		assertEquals(Player.STARTED, GameCore.audio.player.getState());
		press(Emulator.LEFT, 5);
		assertEquals(0, GameCore.musicSlider);
		assertEquals(0, Settings.volumeLevel);
		assertFalse(GameCore.volumeOn);
		// Volume 0 stops the player, and one step up starts it again at 25.
		assertFalse(GameCore.audio.player.getState() == Player.STARTED);
		Emulator.press(Emulator.RIGHT);
		assertEquals(25, Settings.volumeLevel);
		assertEquals(Player.STARTED, GameCore.audio.player.getState());
		// BACK leaves the options for screen 1.
		Emulator.press(Emulator.BACK);
		assertEquals(1, GameCore.screen);
	}

	@Test
	public void d_howToPlayStopsAtTheTextsEnd() throws Exception {
		press(Emulator.DOWN, 2);
		// From screen 1, down two and select, then down and select, leads to the how-to-play
		// screen 11.
		Emulator.press(Emulator.SELECT);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.SELECT);
		assertEquals(11, GameCore.screen);
		// Twelve downs go past the end of the text. scrollLine stops at the first line that shows
		// the end, so it lies between 1 and 11.
		press(Emulator.DOWN, 12);
		int end = ((Integer) scene("scrollLine")).intValue();
		assertTrue(end > 0 && end < 12);
		assertTrue(((Boolean) scene("atEnd")).booleanValue());
		// More downs at the end leave scrollLine unchanged, and one up moves back a line and
		// clears atEnd.
		press(Emulator.DOWN, 2);
		assertEquals(end, ((Integer) scene("scrollLine")).intValue());
		Emulator.press(Emulator.UP);
		assertEquals(end - 1, ((Integer) scene("scrollLine")).intValue());
		assertFalse(((Boolean) scene("atEnd")).booleanValue());
	}

	private static void press(int bit, int times) {
		for (int i = 0; i < times; i++) {
			Emulator.press(bit);
		}
	}

	/**
	 * Reads a private GameScene field of the current navigator scene. Field.get throws if that
	 * scene is not a GameScene.
	 */
	private static Object scene(String name) throws Exception {
		Field field = GameScene.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(InputHandler.navigator.get("scene"));
	}

	/**
	 * The first slot mesh's texture is compared by identity, to show that a language change made a
	 * new one.
	 */
	private static Object slotTexture() throws Exception {
		Model slot = ((Model[]) scene("slots"))[0];
		return ((Mesh) slot.node).getAppearance(0).getTexture(0);
	}
}
