// Stand-in for the JSR-184 (M3G) API, which no package serves: it keeps what is set on it and draws no 3D.
package javax.microedition.m3g;

public class Appearance extends Object3D {
	/**
	 * There are always two texture units here, whereas M3G's count depends on the device.
	 */
	private Texture2D[] textures = new Texture2D[2];

	public void setTexture(int index, Texture2D texture) {
		textures[index] = texture;
	}

	public Texture2D getTexture(int index) {
		return textures[index];
	}

	Appearance copyAppearance() {
		Appearance a = new Appearance();
		a.textures = (Texture2D[]) textures.clone();
		return a;
	}
}
