import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;

/**
 * Starts the MIDlet in MicroEmulator's headless device, as the host does, then stops its frame
 * thread so that each test draws the frames itself.
 */
public abstract class GameTestBase {
	/**
	 * Device codes of the soft keys, select and arrows. Number keys arrive as their characters.
	 */
	public static final int	LEFT_SOFT	= -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	protected static GameScreen	screen;
	protected static Image		frame;

	@BeforeClass
	public static void startMidlet() throws Exception {
		if (MainMidlet.instance == null) {
			System.setProperty("java.awt.headless", "true");
			// Uses an in-memory record store and a 240x320 screen, the same size as the frame
			// image.
			org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "MainMidlet"});
			// Waits at most 100 * 50 ms = 5 s for startApp to make the canvas.
			for (int i = 0; i < 100 && (MainMidlet.instance == null || MainMidlet.instance.gameCanvas == null); i++) {
				Thread.sleep(50);
			}
			// Lets the halted thread finish its last frame, so that from here only the tests
			// paint.
			MainMidlet.instance.gameThread.halt();
			Thread.sleep(200);
			screen = (GameScreen) MainMidlet.instance.gameCanvas;
			frame = Image.createImage(240, 320);
		}
	}

	/** Draws n frames. */
	protected static void frames(int n) {
		for (int i = 0; i < n; i++) {
			screen.paint(frame.getGraphics());
		}
	}

	/** Presses a key, draws the frame that reads it, then releases the key. */
	protected static void press(int key) {
		screen.keyPressed(key);
		frames(1);
		screen.keyReleased(key);
	}

	/** Draws frames until the state is reached, at most 400. */
	protected static void waitFor(int state) {
		// Gives up after 400 frames without failing. Callers assert the state themselves.
		for (int i = 0; i < 400 && GameBase.gameState != state; i++) {
			frames(1);
		}
	}

	/** Waits, at most 2 s, until the display shows the canvas (MicroEmulator shows it on its own thread). */
	protected static boolean shows(Object canvas) throws InterruptedException {
		for (int i = 0; i < 100 && MainMidlet.display.getCurrent() != canvas; i++) {
			Thread.sleep(20);
		}
		return MainMidlet.display.getCurrent() == canvas;
	}

	/** From the start to the title menu, turning the sound off. */
	protected static void toTitle() {
		waitFor(1);
		press(RIGHT_SOFT);
		waitFor(11);
		press(SELECT);
		waitFor(2);
	}

	/** From the title, a new game through the story to the field. */
	protected static void newGame() {
		press(LEFT_SOFT);
		// Presses through the story, at most 600 times, until the field (state 3) is reached.
		for (int i = 0; i < 600 && GameBase.gameState != 3; i++) {
			press(SELECT);
		}
		waitFor(3);
	}

	/** From the start to the field of a new game, its opening words read. */
	protected static void toField() {
		toTitle();
		newGame();
		frames(1);
		press(SELECT);
		press(SELECT);
		frames(1);
	}

	/** From the field, opens entry n of the in-game menu. */
	protected static void openMenu(int entry) {
		press(LEFT_SOFT);
		frames(4);
		while (GameBase.menuIndex != entry) {
			press(DOWN);
		}
		press(SELECT);
	}

	/** From the field, back to the title through the system menu. */
	protected static void backToTitle() {
		openMenu(4);
		frames(4);
		press(UP);
		press(SELECT);
		waitFor(2);
	}

	/** Walks the player: holds a key for n frames. */
	protected static void walk(int key, int n) {
		screen.keyPressed(key);
		frames(n);
		screen.keyReleased(key);
		frames(1);
	}

	/** Puts the player on a tile. */
	protected static void stand(int col, int row) {
		// Tiles are 16 pixels and the player stands at a tile's centre, so column 7 is x = 7 * 16
		// + 8 = 120.
		GameBase.player.posX = col * 16 + 8;
		GameBase.player.posY = row * 16 + 8;
	}
}
