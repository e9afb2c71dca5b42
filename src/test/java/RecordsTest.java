/*
 * Drives one game, started once, through the emulator's keys and checks the records screen, where
 * scores land in pages of six, naming a score after play, and that settings, progress and records
 * come back when a new Records reads the store. The tests run in name order, and each one starts
 * from the screen the one before it left.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Records screen, name entry after play, and what the record store keeps. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecordsTest {
	@BeforeClass
	public static void start() {
		Emulator.start();
	}

	@Test
	public void a_recordsPagesFlipAndBackReturns() {
		// From carousel position 0, two DOWN presses reach position 2, and entering a position
		// opens screen position plus five, here 7.
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		assertEquals(7, GameCore.screen);
		Emulator.press(Emulator.RIGHT);
		assertEquals(1, GameCore.menuPage);
		// Pages wrap: two LEFT presses from page 1 go 1, 0, 3, so there are four pages (the 24
		// labels checked in d).
		Emulator.press(Emulator.LEFT);
		Emulator.press(Emulator.LEFT);
		assertEquals(3, GameCore.menuPage);
		// BACK lands on the carousel position the screen was entered from and resets the page to
		// 0.
		Emulator.press(Emulator.BACK);
		assertEquals(2, GameCore.screen);
		assertEquals(0, GameCore.menuPage);
	}

	@Test
	public void b_scoreIsPlacedInOrderOnItsPage() {
		Records records = GameCore.records;
		// placeScore takes the first index of a page and a score, and returns the absolute index
		// it placed the score at. The page starting at 6 is empty, so 300 goes to 6; 500 goes
		// above it to 6; 400 goes between them to 7.
		assertEquals(6, GameState.placeScore(6, 300));
		assertEquals(6, GameState.placeScore(6, 500));
		assertEquals(7, GameState.placeScore(6, 400));
		for (int i = 0; i < 3; i++) {
			GameState.placeScore(6, 200);
		}
		// After three more 200s the page holds six scores, so 100 finds no place and gets -1.
		assertEquals(-1, GameState.placeScore(6, 100));
		assertArrayEquals(new int[] { 500, 400, 300, 200, 200, 200 }, copy(records.values, 6));
		// The pages at 0 and 12 stay zero, so placing touches only its own page.
		assertArrayEquals(new int[6], copy(records.values, 0));
		assertArrayEquals(new int[6], copy(records.values, 12));
	}

	@Test
	public void c_nameEnteredAfterPlayIsStoredAndWritten() {
		// the state play leaves (the menu's loop idle meanwhile): a score placed on its world's
		// page, the menu opened on records
		MainMIDlet.gameState = 2;
		Emulator.pause(100);
		// Page 0 is empty, so 900 is placed at index 0, and that index is the row whose name is
		// entered.
		GameCore.selectedItem = GameState.placeScore(0, 900);
		GameCore.worldCleared = false;
		GameCore.menuPage = 0;
		GameCore.enteringName = true;
		InputHandler.showScreen(0);
		GameCore.screen = 7;
		// These three presses make the two-byte label checked below. RIGHT leaves the page at 0,
		// so it does not flip pages while a name is entered.
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.RIGHT);
		Emulator.press(Emulator.DOWN);
		assertEquals(0, GameCore.menuPage);
		Emulator.press(Emulator.SELECT);
		assertFalse(GameCore.enteringName);
		assertArrayEquals(new byte[] { 34, 58 }, GameCore.records.labels[0]);
		assertEquals(900, GameCore.records.values[0]);
		// A fresh Records reads the store again, so the label was written and not only kept in
		// memory.
		assertArrayEquals(new byte[] { 34, 58 }, new Records().labels[0]);
		Emulator.press(Emulator.BACK);
		assertEquals(2, GameCore.screen);
	}

	@Test
	public void d_settingsAndProgressReadBackInANewStart() {
		// From carousel position 2, UP reaches 1 and FIRE opens screen 6.
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.FIRE);
		assertEquals(6, GameCore.screen);
		Emulator.press(Emulator.LEFT);
		// Progress for world 2 is set directly while screen 6 is open; the reads below show that
		// leaving with BACK stored it.
		GameCore.stars[2] = 3;
		GameCore.roundsLeft[2] = 4;
		GameCore.attempts[2] = 2;
		Emulator.press(Emulator.BACK);
		assertEquals(1, GameCore.screen);

		int[] saved = settings();
		// Everything is zeroed, and defaults are marked pending, so a read that restores nothing
		// fails the checks below.
		GameCore.musicSlider = GameCore.vibrationSlider = GameCore.effectsSlider = 0;
		Settings.volumeLevel = Settings.effectsLevel = 0;
		GameCore.language = GameCore.tiltMode = 0;
		GameCore.stars = new int[4];
		GameCore.roundsLeft = new int[4];
		GameCore.attempts = new int[4];
		Settings.defaultsPending = true;

		Records read = new Records();
		assertEquals(3, saved[0]);
		assertArrayEquals(saved, settings());
		assertArrayEquals(new int[] { 0, 0, 3, 0 }, GameCore.stars);
		// Worlds that were never set read back as 5 rounds left.
		assertArrayEquals(new int[] { 5, 5, 4, 5 }, GameCore.roundsLeft);
		assertArrayEquals(new int[] { 0, 0, 2, 0 }, GameCore.attempts);
		assertFalse(Settings.defaultsPending);
		assertArrayEquals(GameCore.records.values, read.values);
		// All 24 labels, four pages of six, must match the live records.
		for (int i = 0; i < 24; i++) {
			assertArrayEquals(GameCore.records.labels[i], read.labels[i]);
		}
	}

	/**
	 * Puts the seven settings in a fixed order, so the saved set and the read-back set compare in
	 * one assertion.
	 */
	private static int[] settings() {
		return new int[] { GameCore.musicSlider, GameCore.vibrationSlider, GameCore.effectsSlider, Settings.volumeLevel,
				Settings.effectsLevel, GameCore.language, GameCore.tiltMode };
	}

	/**
	 * Returns the six values of the page starting at from, for example indices 6 to 11 when from
	 * is 6.
	 */
	private static int[] copy(int[] values, int from) {
		int[] page = new int[6];
		System.arraycopy(values, from, page, 0, 6);
		return page;
	}
}
