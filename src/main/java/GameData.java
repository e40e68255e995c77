import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The mahjong screen.
 */
public class GameData extends Canvas {
	public static String[]	roleNames	= new String[16];
	public static int[][]	roleTable;
	public static String	roleCode;
	public static boolean	soundOn;

	public int				updateInterval;

	public GameData(MIDlet midlet, Display display) {
		setFullScreenMode(true);
	}

	public void init(int type, int players, int level, int stake, int fanMultiplier, int money, int[] skillCounts, int[] skills,
			boolean godMode, int[] storyFlags, boolean prisonLocked, int[] gameStats) {
	}

	protected void paint(Graphics g) {
	}
}
