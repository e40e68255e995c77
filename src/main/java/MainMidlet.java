import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts. It makes the map canvas once, drives it with a GameThread and
 * shows it; a resumed MIDlet keeps the screen it had. The mahjong screen and its sound are kept here while the game switches canvases.
 */
public class MainMidlet extends MIDlet {
	public static MainMidlet	instance;
	public static Display		display;
	public static GameData		mahjongScreen;
	public static AudioPlayer	audioPlayer;

	public Canvas				gameCanvas;
	public GameThread			gameThread;
	// Key state of the mahjong screen: 0 the held key
	public int[]				keyStates	= new int[4];
	public InputState			inputState	= new InputState();

	public MainMidlet() {
		instance = this;
	}

	protected void startApp() {
		// startApp runs again when the MIDlet resumes. This check keeps one canvas and one frame
		// thread.
		if (gameCanvas == null) {
			display = Display.getDisplay(this);
			gameCanvas = new GameScreen();
			gameThread = new GameThread(this, gameCanvas);
			gameThread.start();
			display.setCurrent(gameCanvas);
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (gameThread != null) {
			gameThread.halt();
		}
	}

	/**
	 * Shows canvas c and drives it with a new frame thread; keys held on the other canvas are
	 * dropped.
	 */
	public void show(Canvas c) {
		// The old thread is only flagged, not joined. It may paint its old canvas once more while
		// the new thread starts.
		gameThread.halt();
		inputState = new InputState();
		display.setCurrent(c);
		gameThread = new GameThread(this, c);
		gameThread.start();
	}

	/**
	 * 退出游戏
	 */
	public void exitApp() {
		// Halts the frame thread before notifyDestroyed ends the MIDlet.
		destroyApp(true);
		notifyDestroyed();
	}
}
