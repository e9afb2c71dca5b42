/** The name entry for a new record on the records screen after play. (skeleton) */
public class ViewCamera {
	public void update() {
	}

	public void draw(int x, int y) {
	}
}
