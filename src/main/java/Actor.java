import javax.microedition.m3g.Node;

/** An enemy: a chaser moves in open land and over the trail, a wanderer on claimed land. */
public class Actor extends Model {
	/**
	 * Velocities are in world units a second; move multiplies them by GameCore.scale to get one
	 * 100 ms step.
	 */
	public float velX;
	public float velZ;
	public int tileX;
	public int tileY;

	/** Where respawn puts a wanderer back. */
	float startX;
	float startZ;

	//True for a wanderer: it keeps to claimed land.
	private boolean onLand;

	public Actor(Node node, boolean onLand) {
		super(node);
		this.onLand = onLand;
	}

	/** One movement step inside the bounds, bouncing off them and off cells of the other kind. */
	public void move(float minX, float maxX, float minZ, float maxZ) {
		GameState play = GameState.instance;
		if (GameCore.paused || GameCore.transition || play == null || play.frozen || play.paused) {
			return;
		}
		float x = transform[3];
		float z = transform[11];
		float nextX = x + velX * GameCore.scale;
		// X is tested at the old z, then Z at the new x, so a corner hit reverses only the axis
		// that crosses. A reversed axis keeps its old coordinate for this step.
		if ((nextX < minX && velX < 0) || (nextX > maxX && velX > 0) || blocks(nextX, z)) {
			velX = -velX;
			nextX = x;
		}
		float nextZ = z + velZ * GameCore.scale;
		if ((nextZ < minZ && velZ < 0) || (nextZ > maxZ && velZ > 0) || blocks(nextX, nextZ)) {
			velZ = -velZ;
			nextZ = z;
		}
		transform[3] = nextX;
		transform[11] = nextZ;
		// World x is shifted by 17 to get the cell: x = 3.2 gives cell 20.
		tileX = (int)(nextX + GameCore.offsetX);
		tileY = (int)(nextZ + GameCore.offsetY);
	}

	//True when the cell under the point is of the other kind; outside the field only the bounds count.
	private boolean blocks(float x, float z) {
		int cellX = (int)(x + GameCore.offsetX);
		int cellY = (int)(z + GameCore.offsetY);
		// Out-of-field cells must be tested before indexing grid.
		if (GameCore.isBlocked(cellX, cellY)) {
			return false;
		}
		// A chaser is blocked by claimed cells (1); a wanderer by any cell that is not claimed.
		return (GameCore.grid[cellY][cellX] == 1) != onLand;
	}

	/** Turns away from each other actor it overlaps. */
	public void avoid(Actor[] others) {
		for (int i = 0; i < others.length; i++) {
			if (others[i] != this) {
				float dx = others[i].transform[3] - transform[3];
				float dz = others[i].transform[11] - transform[11];
				// Overlap means closer than 1 unit. Only a velocity component pointing toward the
				// other actor is reversed.
				if (dx * dx + dz * dz < 1) {
					if (dx * velX > 0) {
						velX = -velX;
					}
					if (dz * velZ > 0) {
						velZ = -velZ;
					}
				}
			}
		}
	}

	/** True on a trail cell, which is then marked for a second. */
	public boolean onTrail() {
		// isBlocked must come first, or grid is indexed out of range.
		if (GameCore.isBlocked(tileX, tileY) || GameCore.grid[tileY][tileX] != 2) {
			return false;
		}
		GameCore.markX = tileX;
		GameCore.markY = tileY;
		GameCore.showMark = true;
		return true;
	}

	/** A wanderer back at its start after its hit animation. */
	public void respawn() {
		setPosition(startX, transform[7], startZ);
	}
}
