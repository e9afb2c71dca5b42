import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/** The play field of one level of the world GameCore.worldIndex; GameCore.stage is world*5 + level. */
public class Level extends GameLevel {

	//Milliseconds until the target actor picks a new direction.
	private int targetTimer = 0;

	public Level(GameState owner) {
		gameState = owner;
		int world = GameCore.worldIndex;
		// The level within the world: stage 13 in world 2 is level 3.
		int level = GameCore.stage - world * 5;

		ball = model("/Player.m3g");
		position = ball.transform;
		overlay = model("/Plane.m3g");
		hitEffect = model("/Orbit.m3g");
		fallEffect = model("/Orbit.m3g");
		marker = model("/Plane.m3g");
		gameOverSprite = model("/Title.m3g");
		winSprite = model("/Title.m3g");
		highlightTile = model("/Plane.m3g");
		tile = model("/Plane.m3g");
		//The effects of the collected pickups: slow-down, speed-up, score, time, round.
		int[] effectItems = {0, 1, 3, 4, 5};
		for(int i = 0; i < 5; i++) {
			pickups[i] = model("/Item" + effectItems[i] + ".m3g");
		}
		GameCore.actors = new Model[6];
		for(int i = 0; i < 6; i++) {
			GameCore.actors[i] = model("/Item" + i + ".m3g");
		}

		//The field: two rings of claimed land around the open 30x30 middle.
		GameCore.grid = new byte[34][34];
		// 1156 is 34*34 tiles, with 4 bytes of flags each.
		vertexBytes = new byte[1156 << 2];
		// Each tile has 8 corners of 3 coordinates.
		short[] corners = new short[1156 * 8 * 3];
		for(int y = 0; y < 34; y++) {
			for(int x = 0; x < 34; x++) {
				if(x < 2 || y < 2 || x > 31 || y > 31) {
					GameCore.grid[y][x] = 1;
					GameCore.setTileFlag(x + 34*y, 1);
				}
				// The eight corners of a tile's block, in the order buildMesh's offsets use.
				for(int k = 0; k < 8; k++) {
					// For example, tile (1, 0) has its corners starting at short 24.
					int at = ((x + 34*y)*8 + k)*3;
					// Cell 17 spans world x 0 to 1, matching GameCore.offsetX.
					corners[at] = (short)(x - GameCore.offsetX + (k & 1));
					// Corners 0, 1, 6 and 7 are at height 3; the others are at height 1.
					corners[at + 1] = (short)(k < 2 || k > 5 ? 3 : 1);
					corners[at + 2] = (short)(y - GameCore.offsetY + (k < 4 ? 1 : 0));
				}
			}
		}
		// The flag bytes serve as 1-component texture coordinates, so setTileFlag changes what is
		// drawn.
		vertexArray = new VertexArray(1156 << 2, 1, 1);
		vertexArray.set(0, 1156 << 2, vertexBytes);
		VertexArray positions = new VertexArray(1156 * 8, 3, 2);
		positions.set(0, 1156 * 8, corners);
		gridVertices = new VertexBuffer();
		gridVertices.setPositions(positions, 1.0f, null);
		gridVertices.setTexCoords(0, vertexArray, 1.0f, null);
		gridVertices.setDefaultColor(colors[GameCore.stage]);
		gridAppearance = new Appearance();
		groundMesh = ResourceLoader.loadModel("/Plane.m3g");
		triangleIndices = new int[34 * 34 * 16];

		//Chasers roll in the open land, faster in later worlds and levels.
		chaserCount = world < 2 ? 1 + level/2 : 2 + level/2;
		chasers = new Actor[chaserCount];
		// World 3 level 4 gives speed 9, which is 0.9 units a step.
		float speed = 4 + world + level*0.5f;
		for(int i = 0; i < chaserCount; i++) {
			chasers[i] = new Actor(ResourceLoader.loadModel(world < 2 ? "/softBall.m3g" : "/hardBall.m3g"), false);
			// Chasers start at x from -11.5 to 11.5 and z from -13.5 to 5.5, on cell centres.
			chasers[i].setPosition(GameCore.random.nextInt(24) - 11.5f, 1.5f, GameCore.random.nextInt(20) - 13.5f);
			chasers[i].velX = GameCore.random.nextInt(2) == 0 ? speed : -speed;
			chasers[i].velZ = GameCore.random.nextInt(2) == 0 ? speed : -speed;
		}

		//Wanderers walk the claimed land: from level 3 in world 0, in every level after.
		wandererCount = world == 0 ? (level < 3 ? 0 : 1) : Math.min(3, 1 + level/2);
		wanderers = new Actor[wandererCount];
		for(int i = 0; i < wandererCount; i++) {
			wanderers[i] = new Actor(ResourceLoader.loadModel("/Crusher.m3g"), true);
			// The starts lie in the claimed ring: (0.5, -15.5) is cell (17, 1).
			wanderers[i].startX = i == 0 ? 0.5f : (i == 1 ? -15.5f : 15.5f);
			wanderers[i].startZ = i == 0 ? -15.5f : 0.5f;
		}

		if(world == 1) {
			exitSprite = model("/Plane.m3g");
			// The exit is placed at x from -9.5 to 9.5 and z from -11.5 to 3.5.
			exitSprite.setPosition(GameCore.random.nextInt(20) - 9.5f, 1.2f, GameCore.random.nextInt(16) - 11.5f);
		}
		if(hasTarget()) {
			targetActor = new Actor(ResourceLoader.loadModel("/Orbit.m3g"), false);
			targetActor.setPosition(0.5f, 2, 0.5f);
		}

		spawnLimitA = 15000;
		spawnLimitB = 20000;
		// The gauge holds 6 a second: 540 for 90 s, 720 for 120 s.
		GameCore.timeLeft = world < 2 ? 90 : 120;
		GameCore.gauge = GameCore.timeLeft*6;

		reset();
		placeWanderers();
	}

	private static Model model(String path) {
		return new Model(ResourceLoader.loadModel(path));
	}

	/** World 2 and the listed stages of world 3 have a target actor. */
	static boolean hasTarget() {
		int stage = GameCore.stage;
		// Stages 15, 16 and 19 are levels 0, 1 and 4 of world 3.
		return GameCore.worldIndex == 2 || (GameCore.worldIndex == 3 && (stage == 15 || stage == 16 || stage == 19));
	}

	/** The world's goal checks, and the target actor's move. */
	void checkGoals() {
		if(exitSprite != null) {
			checkExit();
		}
		if(targetActor == null) {
			return;
		}
		checkTarget();
		checkTargetHits();
		if(gameState.frozen) {
			return;
		}
		targetTimer -= GameCore.frameTime;
		float x = targetActor.getX() + speedX;
		float z = targetActor.getZ() + speedZ;
		// A new direction is picked every 1 to 3 s, or when the next step would leave ±15.
		if(targetTimer <= 0 || x > 15 || x < -15 || z > 15 || z < -15) {
			chooseDirection();
			targetTimer = 1000 + GameCore.random.nextInt(2000);
		}
		// Recomputed after a possible new direction. The actor moves only if it stays within ±15.
		x = targetActor.getX() + speedX;
		z = targetActor.getZ() + speedZ;
		if(x <= 15 && x >= -15 && z <= 15 && z >= -15) {
			targetActor.translate(speedX, 0, speedZ);
		}
	}

	/** Draws the level, then the player and the world's own models. */
	protected void render() {
		super.render();
		ball.render();
		if(exitSprite != null) {
			exitSprite.render();
		}
		if(targetActor != null) {
			targetActor.render();
		}
	}
}
