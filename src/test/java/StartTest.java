/*
 * Runs in name order on one started game: the starting screen, size, props and music; the
 * carousel's wrap-around with entering and leaving each screen; then exiting, which ends the
 * MIDlet and so must stay last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.junit.FixMethodOrder;
import org.junit.Test;

/** Start, carousel, exit. The tests run in order on one started game. */
@FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class StartTest {
	@BeforeClass
	public static void start() {
		Emulator.start();
	}

	@Test
	public void a_startShowsCarouselWithMusic() {
		assertEquals(0, GameCore.screen);
		assertEquals(240, GameCore.displayWidth);
		assertTrue(GameCore.props[5] != null && GameCore.playerFigure != null);
		assertEquals(Player.STARTED, GameCore.audio.player.getState());
	}

	@Test
	public void b_carouselWrapsAndEntersScreens() {
		// UP from position 0 wraps to 4, so the carousel has five positions. The loop enters each
		// position i as screen 5 + i, alternating SELECT and FIRE so both keys are tried. BACK
		// returns to i, and the final DOWN from 4 wraps to 0.
		Emulator.press(Emulator.UP);
		assertEquals(4, GameCore.screen);
		Emulator.press(Emulator.DOWN);
		assertEquals(0, GameCore.screen);
		for (int i = 0; i < 5; i++) {
			Emulator.press(i % 2 == 0 ? Emulator.SELECT : Emulator.FIRE);
			assertEquals(5 + i, GameCore.screen);
			Emulator.press(Emulator.BACK);
			assertEquals(i, GameCore.screen);
			Emulator.press(Emulator.DOWN);
		}
		assertEquals(0, GameCore.screen);
	}

	@Test
	public void c_exitEndsTheMidlet() {
		// UP wraps to position 4, which opens screen 9; the second SELECT confirms the exit.
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.SELECT);
		assertEquals(9, GameCore.screen);
		Emulator.press(Emulator.SELECT);
		Emulator.waitFor("the MIDlet to end", new Emulator.Condition() {
			public boolean holds() {
				return !(MIDletBridge.getCurrentMIDlet() instanceof MainMIDlet);
			}
		});
		// Once the MIDlet has ended, the navigator is empty, the first prop is released and the
		// music is no longer started.
		assertTrue(InputHandler.navigator.isEmpty());
		assertNull(GameCore.props[0]);
		assertFalse(GameCore.audio.player.getState() == Player.STARTED);
	}
}
