// Stand-in for the JSR-184 (M3G) API, which no package serves: it keeps what is set on it and draws no 3D.
package javax.microedition.m3g;

public abstract class Object3D {
	int animTime;

	public int animate(int time) {
		animTime = time;
		return 0;
	}

	/** The stand-in duplicates meshes only, the one kind the game duplicates. */
	public Object3D duplicate() {
		throw new UnsupportedOperationException("stand-in duplicates meshes only");
	}
}
