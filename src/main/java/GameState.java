/** Play. (skeleton) */
public class GameState extends Canvas3D {
	public static GameState instance;

	public int nextState;
	public int transition;
	public boolean timerActive = true;
	public boolean frozen;
	public boolean paused;
	public boolean dialogOpen;
	public int selectedItem;

	public GameState() {
		instance = this;
	}

	public void enter() {
	}

	public void paint() {
	}

	public void render3D() {
	}

	public void update() {
	}
}
