// Stand-in for the JSR-184 (M3G) API, which no package serves: it keeps what is set on it and draws no 3D.
package javax.microedition.m3g;

public abstract class IndexBuffer extends Object3D {
	int[] indices;

}
