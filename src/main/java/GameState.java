import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;

/**
 * Play: the levels of the world GameCore.worldIndex, one fixed step of 100 ms an update.
 * States: 1 play, 2 enemies frozen, 3 game over, 5 a round lost, 6 the timer stopped, 7 the
 * round-over screen.
 */
public class GameState extends Canvas3D {
	public static GameState instance;

	public int nextState;
	/** The round-ending handshake with GameLevel.updateFrame: 0 idle, 1 waiting for a key, 2 go on. */
	public int transition;
	public boolean timerActive = true;
	public boolean frozen;
	public boolean paused;
	public boolean dialogOpen;
	/** The pickup whose tip is shown. */
	public int selectedItem;

	Level level;
	int state;
	//Milliseconds in the current state, or of the level-cleared animation.
	private int stateTimer;
	//Keys held at the last step, so that a key is acted on once when pressed; a key still down
	//from the menu does not count.
	private int lastKeys = 127;
	//Set by each step: the level renders once a step.
	private boolean stepped;
	private Background background = new Background();

	public GameState() {
		// Set before startLevel builds the level, because Actor.move reads GameState.instance.
		instance = this;
		GameCore.worldIndex = GameCore.stage;
		// A count over 4 means the world was finished, so play starts again at its first level.
		if(GameCore.rewardCount > 4) {
			GameCore.rewardCount = 0;
		}
		// A continued world keeps continueRounds; a fresh one takes the world's saved rounds.
		GameCore.round = GameCore.rewardCount > 0 ? GameCore.continueRounds : GameCore.roundsLeft[GameCore.worldIndex];
		GameCore.score = 0;
		GameCore.gameOver = false;
		GameCore.timed = false;
		GameCore.playCamera.setPerspective(60.0f, 0.1f, 200.0f);
		startLevel();
	}

	private void startLevel() {
		// For example, world 2 level 3 is stage 13. Level, colors and hasTarget all read this.
		GameCore.stage = GameCore.worldIndex*5 + GameCore.rewardCount;
		// The rounds go into roundsLeft so that Records saves them as progress.
		GameCore.roundsLeft[GameCore.worldIndex] = GameCore.round;
		GameCore.filled = 0;
		GameCore.percent = 0;
		GameCore.timerMillis = 0;
		GameCore.transition = false;
		GameCore.paused = paused = false;
		level = new Level(this);
		// Must follow new Level, which makes the grid and the vertex arrays the mesh is built
		// from.
		GameLevel.buildMesh();
		background.setColor(level.colors[GameCore.stage]);
		dialogOpen = GameCore.showHelp;
		nextState = 1;
		enter();
	}

	/** Enters nextState. */
	public void enter() {
		// Every state starts its own timer at 0.
		state = nextState;
		stateTimer = 0;
		switch(state) {
			case 1:
				//A new attempt: the player steers again, the camera is over the player.
				level.redraw = false;
				level.setPhase(10);
				GameCore.goalsReached = 0;
				frozen = false;
				timerActive = true;
				GameCore.playCamera.reset();
				GameCore.playCamera.setPosition(level.position[3]*0.65f, 25, level.position[11]*0.6f + 20);
				GameCore.playCamera.rotate(-50, 1, 0, 0);
				break;
			case 2:
				frozen = true;
				break;
			case 3:
				GameCore.gameOver = true;
				break;
			case 5:
				// Entering state 5 costs one round.
				GameCore.round--;
				break;
			case 6:
				timerActive = false;
				break;
		}
	}

	/** One step of play. */
	public void update() {
		int keys = InputHandler.action;
		// fresh holds only the bits set since the last step. lastKeys starts at 127, all seven
		// bits, so a key still held from the menu counts only after it is released and pressed
		// again.
		int fresh = keys & ~lastKeys;
		lastKeys = keys;
		stepped = true;

		if(dialogOpen) {
			// Any fresh key closes the dialog and is consumed by it.
			dialogOpen = fresh == 0;
			return;
		}
		//Stage 0 tips: a pickup's tip holds play until a key.
		if(GameCore.tipState == 1) {
			GameCore.tipState = 2;
		}
		// While a tip shows, play holds; a fresh key clears the tip.
		if(GameCore.tipState == 2) {
			if(fresh != 0) {
				GameCore.tipState = 0;
			}
			return;
		}
		if(state == 3) {
			// Game over ends on a key or after 3 s, which is 30 steps.
			stateTimer += GameCore.frameTime;
			if(fresh != 0 || stateTimer > 3000) {
				endPlay(false);
			}
			return;
		}
		// The left soft key toggles pause on every screen except round-over.
		if((fresh & 32) != 0 && state != 7) {
			GameCore.paused = paused = !paused;
		}
		if(paused) {
			return;
		}
		// On the round-over screen, a key moves the handshake from waiting (1) to go on (2).
		if(state == 7 && fresh != 0 && transition == 1) {
			transition = 2;
		}

		//The level-cleared animation, then the next level.
		if(GameCore.transition) {
			level.updateFrame();
			stateTimer += GameCore.frameTime;
			// The animation runs 2 s (20 steps) before the next level is built.
			if(stateTimer > 2000) {
				levelCleared();
			}
			return;
		}

		//Enemies frozen, a round lost or the timer stopped last a while.
		if(state == 2 || state == 5 || state == 6) {
			stateTimer += GameCore.frameTime;
			// State 5 lasts 1 s; states 2 and 6 last 7 s. The return to play sets state 1
			// directly, without enter, so the camera and goals are not reset.
			if(stateTimer > (state == 5 ? 1000 : 7000)) {
				frozen = false;
				timerActive = true;
				state = 1;
			}
		}

		level.steer(keys);
		level.updateFrame();
		level.checkPickups();
		level.spawnEntities();
		level.checkGoals();

		// Reaching 75% starts the cleared animation, but never during game over or while the level
		// is already ending.
		if(GameCore.percent >= 75 && !level.finished && !level.levelEnding && state != 3) {
			GameCore.transition = true;
			level.redraw = true;
			frozen = false;
			timerActive = true;
			state = 1;
			stateTimer = 0;
		}
	}

	private void levelCleared() {
		int world = GameCore.worldIndex;
		GameCore.transition = false;
		GameCore.stars[world]++;
		GameCore.rewardCount++;
		// The fifth cleared level finishes the world.
		if(GameCore.rewardCount == 5) {
			endPlay(true);
			return;
		}
		//The wanderers come in world 0's fourth level: its help first.
		GameCore.showHelp = world == 0 && GameCore.rewardCount == 3;
		GameCore.helpIndex = 1;
		// The old level is disposed before startLevel builds the next one.
		level.dispose();
		startLevel();
	}

	/** Play ends: the score placed in the world's records page, and the menu opens on records. */
	private void endPlay(boolean cleared) {
		int world = GameCore.worldIndex;
		GameCore.enteringName = true;
		GameCore.worldCleared = cleared;
		GameCore.stage = world;
		// Each world owns six rows: world 2 uses rows 12 to 17.
		GameCore.selectedItem = placeScore(world*6, GameCore.score);
		GameCore.transition = false;
		GameCore.paused = false;
		GameCore.gameOver = false;
		level.dispose();
		// Cleared before showScreen, so updatePlay no longer steps this scene.
		instance = null;
		InputHandler.showScreen(0);
		// Set after showScreen has made the menu scene.
		GameCore.screen = 7;
		GameCore.menuPage = world;
	}

	/** Puts the score in order, higher first, in the six rows from first: its row, or -1. */
	static int placeScore(int first, int score) {
		Records records = GameCore.records;
		for(int row = first; row < first + 6; row++) {
			// The comparison is strict: an equal score goes below the existing one, and a score of
			// 0 never beats an empty row.
			if(score > records.values[row]) {
				// Rows are shifted from the bottom up, so the last row of the page drops out.
				for(int i = first + 5; i > row; i--) {
					records.values[i] = records.values[i - 1];
					records.labels[i] = records.labels[i - 1];
				}
				records.values[row] = score;
				// The name starts empty; enteringName lets the player fill it.
				records.labels[row] = new byte[0];
				return row;
			}
		}
		return -1;
	}

	public void render3D() {
		try {
			GameCore.renderer3D.bindTarget(GameCore.graphics);
			GameCore.renderer3D.clear(background);
			GameCore.playCamera.apply();
			// A paint without a step since the last render clears to the background only.
			if(stepped) {
				stepped = false;
				level.render();
			}
		}
		finally {
			// Released in finally, so the Graphics is freed even when rendering throws.
			GameCore.renderer3D.releaseTarget();
		}
	}

	/** The HUD: score, percent, rounds and the time gauge; the dialog, tips and messages. */
	public void paint() {
		Graphics g = GameCore.graphics;
		TextSprites text = GameCore.textSprites;
		int width = GameCore.displayWidth;
		int height = GameCore.displayHeight;
		if(dialogOpen) {
			// helpImages may be null, and so may an entry in it; then nothing is drawn.
			Image help = GameCore.helpImages == null ? null : GameCore.helpImages[GameCore.helpIndex];
			if(help != null) {
				g.drawImage(help, width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
			}
			return;
		}
		//Numbers are drawn with x as their right edge.
		text.drawNumber(GameCore.score, 60, 4);
		text.drawNumber(GameCore.percent, (width >> 1) + 10, 4);
		g.setColor(state == 5 ? 0xFF2929 : 0xFFFFFF);
		g.fillArc(width - 36, 5, 9, 9, 0, 360);
		text.drawNumber(GameCore.round, width - 4, 4);
		g.setColor(timerActive ? 0x40E040 : 0x17BCFF);
		// Capped to the screen width. A 90 s level starts at gauge 540, which draws 180 px.
		g.fillRect(4, 20, Math.min(GameCore.gauge/3, width - 8), 4);

		int message = 0;
		if(GameCore.tipState == 2) {
			// Messages 60 to 65 are the tips, one per pickup.
			message = 60 + selectedItem;
		}
		else if(paused) {
			message = 66;
		}
		else if(state == 7) {
			message = 67;
		}
		else if(state == 3) {
			message = 68;
		}
		else if(GameCore.transition) {
			message = 69;
		}
		if(message != 0) {
			text.drawWrapped(message, 15, height >> 1);
		}
	}
}
