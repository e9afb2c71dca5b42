import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Texture2D;

public class ResourceLoader {
	/** The mesh of an M3G file, or null when it cannot be read. */
	public static Mesh loadModel(String path) {
		try {
			// The first root object of the file must be a Mesh. Any failure returns null, which
			// callers wrap in a Model.
			return (Mesh) Loader.load(path)[0];
		} catch (Exception error) {
			System.out.println("Cannot load " + path + ": " + error);
			return null;
		}
	}

	/** Sets the image as the mesh's texture. */
	public static void loadTexture(Node mesh, String path) throws java.io.IOException {
		// Sets texture unit 0 of appearance 0. Image2D.RGB keeps no alpha.
		Image image = Image.createImage(path);
		((Mesh) mesh).getAppearance(0).setTexture(0, new Texture2D(new Image2D(Image2D.RGB, image)));
	}
}
