import javax.microedition.m3g.Node;

/** An enemy. (skeleton) */
public class Actor extends Model {
	public float velX;
	public float velZ;
	public int tileX;
	public int tileY;
	public Node model;

	public Actor(Node node) {
		super(node);
		model = node;
	}

	public void setBounds(float minX, float maxX, float minZ, float maxZ) {
	}

	public void avoid(Actor[] others) {
	}

	public boolean atEdge() {
		return false;
	}

	public void respawn() {
	}
}
