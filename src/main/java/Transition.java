import javax.microedition.lcdui.Image;

/**
 * The curtain shown in state 21 while goToState has loaded the next scene. Its images are
 * loaded on the first frame that draws it.
 */
public class Transition {
	public Image[]	images;
	public int		step;
	public int		length;

	public Transition(int length) {
		this.length = length;
	}

	/**
	 * Runs on the first frame that draws the curtain. images is null until then.
	 */
	public void load() {
		images = new Image[]{GameBase.loadImage("t0.png")};
	}
}
