// Stand-in for the JSR-184 (M3G) API, which no package serves: it keeps what is set on it and draws no 3D.
package javax.microedition.m3g;

public abstract class Object3D {
	int animTime;

	public int animate(int time) {
		animTime = time;
		return 0;
	}

	public Object3D duplicate() {
		return copy();
	}

	abstract Object3D copy();
}
