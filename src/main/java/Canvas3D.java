/** Base of the screens that InputHandler drives. */
public abstract class Canvas3D {
	/**
	 * InputHandler.paint calls render3D and then paint, so the 2D drawing lies over the scene.
	 */
	public abstract void paint();

	public abstract void render3D();

	public abstract void update();
}
