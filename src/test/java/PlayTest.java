/*
 * Plays one game by real key presses in the emulator, each test continuing where the last left
 * off. After start, SELECT reaches stage select (screen 5), and a second SELECT starts play, whose
 * help dialog FIRE closes. The tests then claim land with UP, pause and resume with the left soft
 * key, and collect a pickup moved onto the player. They also let time run out, force a level clear
 * by setting percent to 75, and reach game over, checking the records screen and the continue
 * menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;

/** Play by keys, from stage select to the records screen. The tests run in order on one game. */
@FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class PlayTest {
	@BeforeClass
	public static void start() {
		Emulator.start();
		// sensorFound is cleared, so the accelerometer plays no part in these tests.
		MainMIDlet.sensorFound = false;
	}

	static GameState play() {
		return GameState.instance;
	}

	static void waitFor(String what, Emulator.Condition condition) {
		Emulator.waitFor(what, condition);
	}

	@Test
	public void a_stageSelectStartsPlayWithHelp() {
		Emulator.press(Emulator.SELECT);
		assertEquals(5, GameCore.screen);
		Emulator.press(Emulator.SELECT);
		waitFor("play", new Emulator.Condition() {
			public boolean holds() {
				return InputHandler.navigator.get("scene") instanceof GameState;
			}
		});
		assertEquals(0, GameCore.worldIndex);
		assertEquals(0, GameCore.stage);
		assertEquals(5, GameCore.round);
		assertTrue(play().dialogOpen);
		Emulator.press(Emulator.FIRE);
		assertFalse(play().dialogOpen);
	}

	@Test
	public void b_keysDrawATrailAndClaimLand() {
		Actor chaser = play().level.chasers[0];
		// The first chaser is stopped and parked on the left, where grid[10][5] stays open.
		chaser.velX = chaser.velZ = 0;
		chaser.setPosition(-10.5f, 1.5f, 0.5f);
		Emulator.press(Emulator.UP);
		assertTrue(play().level.position[11] < 16);
		Emulator.press(Emulator.UP);
		waitFor("the claim", new Emulator.Condition() {
			public boolean holds() {
				return GameCore.percent > 0 && GameCore.score > 0;
			}
		});
		// The claim is 43 percent: columns 17 and 25 of row 10 are taken, and column 5 on the
		// chaser's side is not.
		assertEquals(43, GameCore.percent);
		assertEquals(1, GameCore.grid[10][17]);
		assertEquals(1, GameCore.grid[10][25]);
		assertEquals(0, GameCore.grid[10][5]);
	}

	@Test
	public void c_leftSoftKeyPausesAndResumes() {
		Emulator.press(Emulator.BACK);
		assertTrue(play().paused);
		// Time is summed from timeLeft seconds and timerMillis, and must hold still for 1.2 s
		// while paused.
		int time = GameCore.timeLeft * 1000 + GameCore.timerMillis;
		Emulator.pause(1200);
		assertEquals(time, GameCore.timeLeft * 1000 + GameCore.timerMillis);
		Emulator.press(Emulator.BACK);
		assertFalse(play().paused);
		Emulator.pause(1200);
		assertTrue(GameCore.timeLeft * 1000 + GameCore.timerMillis < time);
	}

	@Test
	public void d_pickupPaysAndShowsItsTip() throws Exception {
		Level level = play().level;
		int score = GameCore.score;
		// Moving pickup 3 onto the player and activating it lets the running loop collect it. The
		// tip shows with tipState 2, FIRE closes it, and the score has risen by at least 1000
		// within 1.5 s.
		GameCore.actors[3].setPosition(level.position[3], 3, level.position[11]);
		Field items = GameLevel.class.getDeclaredField("activeItems");
		items.setAccessible(true);
		((boolean[]) items.get(level))[3] = true;
		waitFor("the tip", new Emulator.Condition() {
			public boolean holds() {
				return GameCore.tipState == 2;
			}
		});
		assertEquals(3, play().selectedItem);
		Emulator.press(Emulator.FIRE);
		assertEquals(0, GameCore.tipState);
		Emulator.pause(1500);
		assertTrue(GameCore.score >= score + 1000);
	}

	@Test
	public void e_timeOutSpendsARoundAndAKeyResumes() {
		// With one second left, the loop reaches state 7 with one round spent. FIRE resumes play
		// at z 16.5 with at least 30 s on the clock.
		GameCore.timeLeft = 1;
		waitFor("the round-over screen", new Emulator.Condition() {
			public boolean holds() {
				return play().state == 7;
			}
		});
		assertEquals(4, GameCore.round);
		assertEquals(1, play().transition);
		Emulator.press(Emulator.FIRE);
		assertEquals(1, play().state);
		assertEquals(0, play().transition);
		assertEquals(16.5f, play().level.position[11], 0);
		assertTrue(GameCore.timeLeft >= 30);
	}

	@Test
	public void f_levelClearedStartsTheNext() {
		final Level first = play().level;
		// At 75 percent the loop clears the level: stage 1 starts with percent reset, and world 0
		// gets one star.
		GameCore.percent = 75;
		waitFor("the next level", new Emulator.Condition() {
			public boolean holds() {
				return play().level != first;
			}
		});
		assertEquals(1, GameCore.stars[0]);
		assertEquals(1, GameCore.stage);
		assertEquals(0, GameCore.percent);
		assertFalse(GameCore.transition);
	}

	@Test
	public void g_gameOverOpensRecords() {
		// The last round timing out gives state 3. FIRE then leads to the records screen, entering
		// a name for place 0, which holds the game's score.
		GameCore.round = 1;
		GameCore.timeLeft = 1;
		waitFor("game over", new Emulator.Condition() {
			public boolean holds() {
				return play().state == 3;
			}
		});
		Emulator.press(Emulator.FIRE);
		waitFor("the menu", new Emulator.Condition() {
			public boolean holds() {
				return InputHandler.navigator.get("scene") instanceof GameScene;
			}
		});
		assertEquals(7, GameCore.screen);
		assertTrue(GameCore.enteringName);
		assertFalse(GameCore.worldCleared);
		assertEquals(0, GameCore.menuPage);
		assertEquals(0, GameCore.stage);
		assertEquals(0, GameCore.selectedItem);
		assertEquals(GameCore.score, GameCore.records.values[0]);
	}

	@Test
	public void h_continueAtTheSavedLevel() {
		// Name entry is ended by hand so the next keys drive the menu. BACK, UP, UP and two
		// SELECTs reach screen 13, and a third SELECT continues at stage 1 with the world's saved
		// rounds.
		GameCore.enteringName = false;
		Emulator.press(Emulator.BACK);
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.SELECT);
		Emulator.press(Emulator.SELECT);
		assertEquals(13, GameCore.screen);
		int rounds = GameCore.roundsLeft[0];
		Emulator.press(Emulator.SELECT);
		waitFor("play", new Emulator.Condition() {
			public boolean holds() {
				return play() != null;
			}
		});
		assertEquals(1, GameCore.stage);
		assertEquals(rounds, GameCore.round);
	}
}
