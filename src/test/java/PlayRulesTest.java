/*
 * Tests play rules by building GameState objects directly and stepping them by hand. start sets
 * MainMIDlet.gameState to 1 and points GameCore.graphics at an off-screen 240x320 image, so
 * render3D can draw. play sets the world, level, rounds and help flag in GameCore before
 * constructing GameState, then stops and parks the chasers. step and walk set InputHandler.action
 * and call update. field and pickupAtPlayer reach private GameLevel fields by reflection, and
 * fixed returns a Random whose nextInt always gives one outcome, to choose the random pickup's
 * effect.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;

/** The rules of play, on GameState and Level driven a step at a time while the game loop idles. */
@FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class PlayRulesTest {
	static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8, FIRE = 16;

	@BeforeClass
	public static void start() {
		Emulator.start();
		MainMIDlet.gameState = 1;
		MainMIDlet.sensorFound = false;
		Emulator.pause(100);
		// render3D draws into this image, so the steps need no screen.
		GameCore.graphics = Image.createImage(240, 320).getGraphics();
	}

	/** Play of a world's level, its chasers parked still in the left half. */
	static GameState play(int world, int level) {
		GameCore.stage = world;
		GameCore.rewardCount = level;
		// Five rounds for both the world and the continue count keep a test from starting near
		// game over.
		GameCore.continueRounds = GameCore.roundsLeft[world] = 5;
		GameCore.showHelp = false;
		GameState play = new GameState();
		for (int i = 0; i < play.level.chasers.length; i++) {
			// Zero velocity keeps each chaser where it is parked.
			play.level.chasers[i].velX = play.level.chasers[i].velZ = 0;
			play.level.chasers[i].setPosition(-12.5f, 1.5f, -12.5f);
		}
		return play;
	}

	static void step(GameState play, int keys, int times) {
		for (int i = 0; i < times; i++) {
			InputHandler.action = keys;
			play.update();
			// render3D is skipped once update has replaced GameState.instance, as happens when the
			// fifth level ends in test h.
			if (GameState.instance == play) {
				play.render3D();
			}
		}
	}

	/** Steps without drawing, for long walks. */
	static void walk(GameState play, int keys, int times) {
		for (int i = 0; i < times; i++) {
			InputHandler.action = keys;
			play.update();
		}
	}

	/**
	 * Sets the field only when value is non-null, then returns its current value, so a null value
	 * just reads it.
	 */
	static Object field(Object level, String name, Object value) throws Exception {
		Field f = GameLevel.class.getDeclaredField(name);
		f.setAccessible(true);
		if (value != null) {
			f.set(level, value);
		}
		return f.get(level);
	}

	/** Puts pickup i on the player, ready to be collected. */
	static void pickupAtPlayer(Level level, int i) throws Exception {
		// The tests use position[3] and position[11] as the player's x and z.
		GameCore.actors[i].setPosition(level.position[3], 3, level.position[11]);
		((boolean[]) field(level, "activeItems", null))[i] = true;
	}

	/**
	 * nextInt ignores its bound and always returns outcome; the other Random methods behave as
	 * usual.
	 */
	static Random fixed(final int outcome) {
		return new Random() {
			public int nextInt(int n) {
				return outcome;
			}
		};
	}

	@Test
	public void a_floodFillKeepsEnemyRegionsOpen() {
		GameState play = play(2, 0);
		play.frozen = true;
		// In world 2, with play frozen, the target is moved off the path. Two UP steps draw the
		// trail, and idle steps follow until the fill runs.
		play.level.targetActor.setPosition(10.5f, 2, 0.5f);
		step(play, UP, 2);
		for (int i = 0; i < 40 && GameCore.filled == 0; i++) {
			step(play, 0, 1);
		}
		// grid is indexed [row][column]: column 17 is claimed, while columns 5 and 27 on either
		// side stay open.
		assertEquals(1, GameCore.grid[10][17]);
		assertEquals(0, GameCore.grid[10][5]);
		assertEquals(0, GameCore.grid[10][27]);
		assertEquals(2, GameCore.percent);
	}

	@Test
	public void b_crossingOwnTrailEndsTheAttemptAndTheRoundEndsByTheHandshake() {
		GameState play = play(0, 1);
		// Two UPs, then a small loop left, down and right that meets the trail, each key followed
		// by an idle step.
		int[] keys = { UP, UP, 0, 0, LEFT, 0, DOWN, 0, RIGHT, 0 };
		for (int i = 0; i < keys.length; i++) {
			assertFalse(play.level.finished);
			step(play, keys[i], 1);
		}
		assertTrue(play.level.finished);
		// Steps at most 100 times until state 7, the round-over state, which costs one of the five
		// rounds.
		for (int i = 0; i < 100 && play.state != 7; i++) {
			step(play, 0, 1);
		}
		assertEquals(7, play.state);
		assertEquals(4, GameCore.round);
		assertEquals(0, GameCore.grid[31][17]);
		// After three idle steps transition is 1. FIRE then returns play to state 1 with the
		// player back at z 16.5.
		step(play, 0, 3);
		assertEquals(1, play.transition);
		step(play, FIRE, 1);
		assertEquals(1, play.state);
		assertEquals(0, play.transition);
		assertEquals(16.5f, play.level.position[11], 0);

		// With one round and one second left, the time-out leads to state 3 with round 0 and
		// gameOver set.
		GameCore.round = 1;
		GameCore.timeLeft = 1;
		for (int i = 0; i < 100 && play.state != 3; i++) {
			step(play, 0, 1);
		}
		assertEquals(3, play.state);
		assertEquals(0, GameCore.round);
		assertEquals(0, play.transition);
		assertTrue(GameCore.gameOver);
	}

	@Test
	public void c_slowDownAndItsRestoreLeaveEnemySpeedAsItWas() throws Exception {
		Level level = play(0, 1).level;
		Actor chaser = level.chasers[0];
		// Pickups 0 and 2, the second with random outcome 0, each cut velX 4 to magnitude 1. After
		// 71 frames, both axes are back at magnitude 4.
		chaser.velX = 4;
		chaser.velZ = -4;
		for (int pickup = 0; pickup < 3; pickup += 2) {
			pickupAtPlayer(level, pickup);
			GameCore.random = fixed(0);
			level.checkPickups();
			GameCore.random = new Random();
			assertEquals(1, Math.abs(chaser.velX), 0);
			for (int i = 0; i < 71; i++) {
				level.updateFrame();
			}
			assertEquals(4, Math.abs(chaser.velX), 0);
			assertEquals(4, Math.abs(chaser.velZ), 0);
		}
	}

	@Test
	public void d_eachSpawnBlockTestsItsOwnSlot() throws Exception {
		Level level = play(0, 1).level;
		// For each slot k, only k is active, timers 0 to 4 are set high and the bonus is ready.
		// spawnEntities must leave slot k's transform[7] marker and every active flag as they
		// were.
		boolean[] active = (boolean[]) field(level, "activeItems", null);
		for (int k = 0; k < 6; k++) {
			for (int i = 0; i < 6; i++) {
				active[i] = i == k;
				if (i < 5) {
					field(level, "spawnTimer" + i, Integer.valueOf(99999));
				}
			}
			field(level, "bonusReady", Boolean.TRUE);
			GameCore.actors[k].transform[7] = 7;
			level.spawnEntities();
			assertEquals("slot " + k, 7, GameCore.actors[k].transform[7], 0);
			for (int i = 0; i < 6; i++) {
				assertTrue("slot " + i, active[i]);
			}
		}
	}

	@Test
	public void e_randomPickupFreezesLosesARoundOrStopsTheTimer() throws Exception {
		GameState play = play(0, 1);
		Actor chaser = play.level.chasers[0];
		chaser.velX = 4;
		// Outcome 2 gives state 2 with the chaser still, 8 gives state 5 and one round lost, and 6
		// gives state 6 with the timer stopped. After 61 more steps each case is back in state 1.
		int[] outcomes = { 2, 8, 6 };
		int[] states = { 2, 5, 6 };
		for (int i = 0; i < 3; i++) {
			pickupAtPlayer(play.level, 2);
			GameCore.random = fixed(outcomes[i]);
			step(play, 0, 1);
			GameCore.random = new Random();
			assertEquals(states[i], play.state);
			float x = chaser.getX();
			// Time is compared in milliseconds, adding timeLeft seconds and timerMillis.
			int time = GameCore.timeLeft * 1000 + GameCore.timerMillis;
			step(play, 0, 10);
			assertEquals(i == 0, chaser.getX() == x);
			assertEquals(i == 2, time == GameCore.timeLeft * 1000 + GameCore.timerMillis);
			if (i == 1) {
				assertEquals(4, GameCore.round);
			}
			step(play, 0, 61);
			assertEquals(1, play.state);
		}
	}

	@Test
	public void f_chasersKeepToOpenLandAndWanderersToClaimedLand() {
		// World 1, level 4 has three wanderers; the chasers get speed 6 and are lined up along z
		// 0.5.
		Level level = play(1, 4).level;
		for (int i = 0; i < level.chasers.length; i++) {
			level.chasers[i].velX = 6;
			level.chasers[i].velZ = 6;
			level.chasers[i].setPosition(-4.5f + 4 * i, 1.5f, 0.5f);
		}
		assertEquals(3, level.wanderers.length);
		for (int s = 0; s < 300; s++) {
			for (int i = 0; i < 3; i++) {
				Actor c = level.chasers[i];
				// Chasers move within ±16 and must never stand on claimed land (value 1).
				// Wanderers move within ±17 and must stay on blocked cells or claimed land.
				c.move(-16, 16, -16, 16);
				assertTrue(GameCore.grid[c.tileY][c.tileX] != 1);
				Actor w = level.wanderers[i];
				w.move(-17, 17, -17, 17);
				assertTrue(GameCore.isBlocked(w.tileX, w.tileY) || GameCore.grid[w.tileY][w.tileX] == 1);
			}
		}
	}

	@Test
	public void g_exitAndTargetEndTheAttemptAndTheTargetMoves() {
		Level level = play(1, 0).level;
		level.exitSprite.setPosition(level.position[3], 1.2f, level.position[11]);
		// This GameState is reached through GameState.instance, since play(1, 0) kept only its
		// level. Putting the exit on the player counts one goal.
		step(GameState.instance, 0, 1);
		assertEquals(1, GameCore.goalsReached);

		GameState play = play(2, 0);
		Actor target = play.level.targetActor;
		step(play, 0, 5);
		// Within five steps the target leaves (0.5, 0.5), and it counts a goal once it is put on
		// the player.
		assertTrue(target.getX() != 0.5f || target.getZ() != 0.5f);
		target.setPosition(play.level.position[3], 2, play.level.position[11]);
		step(play, 0, 1);
		assertEquals(1, GameCore.goalsReached);
	}

	@Test
	public void h_fifthLevelClearedPlacesTheScoreAndOpensRecords() {
		// With records 900 and 500 and a score of 600 set during the level-end transition, 600
		// takes index 1 and pushes 500 down to index 2.
		int[] values = GameCore.records.values;
		values[0] = 900;
		values[1] = 500;
		GameState play = play(0, 4);
		GameCore.percent = 75;
		step(play, 0, 1);
		assertTrue(GameCore.transition);
		GameCore.score = 600;
		for (int i = 0; i < 25 && GameState.instance == play; i++) {
			step(play, 0, 1);
		}
		assertEquals(7, GameCore.screen);
		assertTrue(GameCore.enteringName && GameCore.worldCleared);
		assertEquals(1, GameCore.stars[0]);
		assertEquals(0, GameCore.stage);
		assertEquals(1, GameCore.selectedItem);
		assertEquals(600, values[1]);
		assertEquals(500, values[2]);
		values[3] = values[4] = values[5] = 200;
		// placeScore returns -1 for 150 against the values 900, 600, 500, 200, 200 and 200 at
		// indexes 0 to 5.
		assertEquals(-1, GameState.placeScore(0, 150));
	}

	@Test(timeout = 10000)
	public void i_roundOneBonusAndTimeWaitWhileThePlayersTileIsTaken() throws Exception {
		// In round 1, with pickup 0 on the player's tile, slots 4 and 5 stay inactive. Once that
		// pickup is cleared, both appear and slot 5 sits at the player's x.
		Level level = play(0, 1).level;
		boolean[] active = (boolean[]) field(level, "activeItems", null);
		GameCore.round = 1;
		pickupAtPlayer(level, 0);
		field(level, "bonusReady", Boolean.TRUE);
		field(level, "spawnTimer4", Integer.valueOf(99999));
		level.spawnEntities();
		assertFalse(active[4] || active[5]);
		active[0] = false;
		level.spawnEntities();
		assertTrue(active[4] && active[5]);
		assertEquals(level.position[3], GameCore.actors[5].getX(), 0);
	}

	@Test
	public void j_aTrailOfMoreThan400CellsIsClaimed() throws Exception {
		GameState play = play(0, 0);
		for (int i = 0; i < 5; i++) {
			field(play.level, "spawnTimer" + i, Integer.valueOf(-1000000));
		}
		// Walks 31 up, then for each of columns 18 to 31 steps right and sweeps 29 cells down or
		// up, until pathLength reads 450. One more UP claims row 2, column 31 and leaves play in
		// state 1.
		walk(play, UP, 31);
		for (int column = 18; column < 32; column++) {
			walk(play, RIGHT, 1);
			walk(play, column % 2 == 0 ? DOWN : UP, 29);
		}
		assertEquals(Integer.valueOf(450), field(play.level, "pathLength", null));
		walk(play, UP, 1);
		assertEquals(1, GameCore.grid[2][31]);
		assertEquals(1, play.state);
	}
}
