import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * What the map canvas is built on: frame and key handling, state switching with its transition,
 * images, text, sound, saving, the script engine and the field. GameScreen draws the states.
 */
public abstract class GameBase extends javax.microedition.lcdui.Canvas {

	// ---- 状态与按键 ----
	public static int			gameState;
	/** The key of this frame; paint clears it once the frame is drawn. */
	public static int			pressedKey;
	public static int			currentKey;
	public static boolean		upHeld;
	public static boolean		downHeld;
	public static boolean		inputLocked;
	public static Transition	transition;
	public static boolean		transitionActive;
	public static int			nextState;
	public static int			returnState;
	public static int			pausedState;
	private static boolean		pointerConfirm;
	private static boolean		pointerBack;
	public static int			menuIndex;

	// ---- 资源 ----
	private static Image[]		resources	= new Image[200];
	private static Hashtable	frameSets	= new Hashtable();
	public static Font			gameFont	= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static int			fontHeight	= gameFont.getHeight();
	public static int			charWidth	= gameFont.charWidth('中');
	public static String[]		texts;
	public static String[]		textLines;
	public static Sprite		logoSprite;
	public static Image[]		frameImages;
	public static Image			hintImage;
	public static Image			toolbarLeft;
	public static Image			toolbarRight;

	// ---- 标题菜单 ----
	public static int			helpPage;
	public static String		aboutText;
	public static int			posterIndex;
	public static String		webUrl;
	public static String		exitText;
	public static boolean		exitLinkEnabled;

	// ---- 声音 ----
	public static int			soundSetting;
	public static Player		musicPlayer;
	public static int			currentMusic;
	public static final int		introMusic	= 1;
	public static final int		fieldMusic	= 2;

	// Transforms of drawRegion (javax.microedition.lcdui.game.Sprite's values)
	private static final int	TRANS_FLIP		= 1;
	private static final int	TRANS_MIRROR	= 2;
	private static final int	TRANS_ROT180	= 3;
	private static final int	TRANS_ROT270	= 6;

	private static Hashtable	variables	= new Hashtable();
	private static Random		random		= new Random();

	/**
	 * Settings are read before loadRecord. With no settings record, soundSetting stays 0 and
	 * GameData.soundOn is left as it was.
	 */
	public GameBase() {
		byte[] settings = readRecord("rmsSettings");
		if (settings != null) {
			soundSetting = settings[0];
			GameData.soundOn = soundSetting == 1;
		}
		loadRecord();
	}

	public abstract void renderScene(Graphics g);

	public abstract void goToState(int state);

	protected void paint(Graphics g) {
		if (gameState == 111 && MainMidlet.mahjongScreen != null && MainMidlet.mahjongScreen.inCharmShop) {
			// every way out of the charm shop opened from a hand leads here, and back to that hand
			MainMidlet.mahjongScreen.leaveCharmShop();
			// Returning here skips the clearing below, so this frame's key and touch are still set
			// at the next paint.
			return;
		}
		renderScene(g);
		// Cleared only after drawing, so a key is seen by the one frame drawn after it.
		pressedKey = 0;
		pointerConfirm = false;
		pointerBack = false;
	}

	/**
	 * Switches the state and nothing else. The key that led here has been handled, so it is
	 * dropped.
	 */
	public static void setState(int state) {
		gameState = state;
		pressedKey = 0;
	}

	/**
	 * Loads the scene of the state through goToState, then shows the transition (state 21), which
	 * ends on the state goToState ended on. A quick change has a shorter curtain.
	 */
	public void changeState(int state, boolean quick) {
		// gameState is set before goToState, which may read it or switch on; nextState takes
		// whatever state goToState ended on.
		gameState = state;
		goToState(state);
		nextState = gameState;
		// A quick curtain runs 5 frames and a slow one 11, for steps 0 to length.
		transition = new Transition(quick ? 4 : 10);
		transitionActive = true;
		setState(21);
	}

	public static void drawTransition(Graphics g) {
		// h shrinks from 160 to 0, so two bars close from the top and bottom edges over the image.
		// With length 10, step 5 gives h 80 and bars 80 high; at step 10 they meet in the middle.
		int h = 160 * (transition.length - transition.step) / transition.length;
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(transition.images[0], 120, 160, Graphics.VCENTER | Graphics.HCENTER);
		g.setColor(0x3D2517);
		g.fillRect(0, 0, 240, 160 - h);
		g.fillRect(0, 160 + h, 240, 160 - h);
		// The step rises after drawing, so the last frame drawn is the one with the curtain
		// closed.
		if (++transition.step > transition.length) {
			transitionActive = false;
		}
	}

	// ---- 按键 ----
	public static boolean isConfirmKey(int key) {
		// 53 is Canvas.KEY_NUM5, the '5' key. 6 is also the menu key, so a caller testing confirm
		// first takes it as confirm.
		return key == 5 || key == 53 || key == 6;
	}

	public static boolean isBackKey(int key) {
		return key == 7;
	}

	public static boolean isMenuKey(int key) {
		return key == 6;
	}

	public static boolean isCloseKey(int key) {
		return isConfirmKey(key) || isBackKey(key);
	}

	public static boolean isUpKey(int key) {
		// 50, 56, 52 and 54 are Canvas.KEY_NUM2, KEY_NUM8, KEY_NUM4 and KEY_NUM6.
		return key == 1 || key == 50;
	}

	public static boolean isDownKey(int key) {
		return key == 2 || key == 56;
	}

	public static boolean isLeftKey(int key) {
		return key == 3 || key == 52;
	}

	public static boolean isRightKey(int key) {
		return key == 4 || key == 54;
	}

	/**
	 * On a yes/no screen only the confirm and back keys count.
	 */
	public static void filterKey(int key) {
		if (!isConfirmKey(key) && !isBackKey(key)) {
			pressedKey = 0;
		}
	}

	public static boolean isPointerConfirm() {
		return pointerConfirm;
	}

	public static boolean isPointerBack() {
		return pointerBack;
	}

	/**
	 * A touch on the bottom corners stands for the soft keys.
	 */
	protected void pointerPressed(int x, int y) {
		// Only the bottom 40 pixels count: the left 60 confirm, the right 60 go back, and the
		// middle sets neither. A touch higher up changes nothing.
		if (y > 320 - 40) {
			pointerConfirm = x < 60;
			pointerBack = x > 240 - 60;
		}
	}

	public static void navigateMenu(int key, int last, int step) {
		if (isUpKey(key)) {
			// Stepping past either end wraps to the other end itself, not by the remainder: with
			// last 4 and step 2, index 3 going down gives 0.
			menuIndex = menuIndex - step < 0 ? last : menuIndex - step;
		} else if (isDownKey(key)) {
			menuIndex = menuIndex + step > last ? 0 : menuIndex + step;
		}
	}

	// ---- 图片 ----
	public static Image loadImage(String name) {
		try {
			// Names with or without a leading '/' load the same root resource. A missing image
			// throws unchecked, so callers need no try.
			return Image.createImage(name.charAt(0) == '/' ? name : "/" + name);
		} catch (IOException e) {
			throw new RuntimeException("missing image " + name);
		}
	}

	public static void loadResource(int id) {
		// Each id is loaded once and kept until released; ids run from 0 to 199.
		if (resources[id] == null) {
			resources[id] = loadImage(id + ".png");
		}
	}

	public static Image getImage(int id) {
		loadResource(id);
		return resources[id];
	}

	public static void releaseResource(int id) {
		resources[id] = null;
	}

	public static void releaseImages() {
		for (int i = 0; i < resources.length; i++) {
			resources[i] = null;
		}
	}

	public static void drawImageMirrored(Graphics g, Image img, int x, int y, int anchor) {
		// Anchor 0 stands for 20, Graphics.TOP | Graphics.LEFT.
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), TRANS_MIRROR, x, y, anchor == 0 ? 20 : anchor);
	}

	public static void drawImageFlipped(Graphics g, Image img, int x, int y, int anchor) {
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), TRANS_FLIP, x, y, anchor == 0 ? 20 : anchor);
	}

	public static void drawImageRotated(Graphics g, Image img, int x, int y, int anchor) {
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), TRANS_ROT270, x, y, anchor == 0 ? 20 : anchor);
	}

	public static void drawImageRotated180(Graphics g, Image img, int x, int y, int anchor) {
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), TRANS_ROT180, x, y, anchor == 0 ? 20 : anchor);
	}

	// ---- 文字 ----
	/**
	 * Reads a UTF-8 text resource as lines, leaving out the first skip lines (a file's header).
	 */
	public static String[] readTextFile(String path, int skip) {
		StringBuffer sb = new StringBuffer();
		try {
			InputStream in = GameBase.class.getResourceAsStream(path);
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			int c;
			while ((c = reader.read()) != -1) {
				// Dropping '\r' makes CRLF files split like LF ones; U+FEFF is a byte-order mark
				// some editors put first.
				if (c != '\r' && c != 0xFEFF) {
					sb.append((char) c);
				}
			}
			reader.close();
		} catch (IOException e) {
			throw new RuntimeException("missing data " + path);
		}
		String[] lines = splitText(sb.toString(), '\n');
		// Skipping more lines than there are gives an empty array rather than a negative size.
		String[] result = new String[Math.max(0, lines.length - skip)];
		System.arraycopy(lines, lines.length - result.length, result, 0, result.length);
		return result;
	}

	/**
	 * Splits at every separator; an empty last piece is left out.
	 */
	public static String[] splitText(String text, char sep) {
		TextList parts = new TextList();
		int start = 0;
		// Pieces between two separators are kept even when empty: "a,,b," gives "a", "", "b", and
		// "" gives no pieces.
		for (int i = text.indexOf(sep); i >= 0; i = text.indexOf(sep, start)) {
			parts.add(text.substring(start, i));
			start = i + 1;
		}
		if (start < text.length()) {
			parts.add(text.substring(start));
		}
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/**
	 * Breaks text into lines no wider than width: at each newline, at each sep, and wherever the
	 * next character would not fit.
	 */
	public static TextList splitLines(String text, Font font, int width, char sep) {
		TextList lines = new TextList();
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// A newline or sep ends the line even when it is empty, so blank lines survive; only
			// an empty last line is dropped.
			if (c == '\n' || c == sep) {
				lines.add(line.toString());
				line.setLength(0);
			} else {
				// Without the length check, a character wider than width would first push out an
				// empty line.
				if (line.length() > 0 && font.stringWidth(line.toString()) + font.charWidth(c) > width) {
					lines.add(line.toString());
					line.setLength(0);
				}
				line.append(c);
			}
		}
		if (line.length() > 0) {
			lines.add(line.toString());
		}
		return lines;
	}

	public static String[] wrapText(String text, int width, Font font, char sep) {
		TextList lines = splitLines(text, font, width, sep);
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Draws a string in a colour; style 0 is plain, the only style the screens use.
	 */
	public static void drawText(Graphics g, String text, int x, int y, int anchor, int style, int color) {
		g.setColor(color);
		g.drawString(text, x, y, anchor == 0 ? 20 : anchor);
	}

	public static void drawWrappedText(String text, int x, int y, int anchor, Graphics g, int color, int width, char sep) {
		String[] lines = wrapText(text, width, g.getFont(), sep);
		for (int i = 0; i < lines.length; i++) {
			// Line pitch is gameFont's height plus 2, whatever font g has.
			drawText(g, lines[i], x, y + i * (fontHeight + 2), anchor, 0, color);
		}
	}

	/**
	 * Draws a number from a strip of digit cells (row row of the strip), its bottom right corner
	 * at x, y when anchor is BOTTOM|RIGHT.
	 */
	public static void drawNumber(Image digits, String number, int x, int y, int anchor, Graphics g, int w, int h, int gap, int row) {
		// Digits are w wide with gap pixels between them: 3 digits 10 wide with gap 2 take 34
		// pixels.
		int width = number.length() * (w + gap) - gap;
		// Only RIGHT and BOTTOM are read; any other anchor draws from x, y as the top left.
		int left = (anchor & Graphics.RIGHT) != 0 ? x - width : x;
		int top = (anchor & Graphics.BOTTOM) != 0 ? y - h : y;
		for (int i = 0; i < number.length(); i++) {
			// Each character must be '0' to '9'; its value picks the column of the strip.
			g.drawRegion(digits, (number.charAt(i) - '0') * w, row * h, w, h, 0, left + i * (w + gap), top, 20);
		}
	}

	// ---- 界面 ----
	public static void drawBackground(Graphics g, int type) {
		// Type 0 draws resource 1, type 1 resource 2, and so on.
		g.drawImage(getImage(1 + type), 0, 0, 20);
	}

	public static void drawPanel(Graphics g, int x, int y, int w, int h) {
		g.setColor(0x3D2517);
		g.fillRect(x, y, w, h);
		g.setColor(0x9F450C);
		// w - 1 keeps the border inside the filled w by h area.
		g.drawRect(x, y, w - 1, h - 1);
	}

	public static void drawBox(Graphics g, int x, int y, int w, int h) {
		g.setColor(0x190B02);
		g.fillRect(x, y, w, h);
		g.setColor(0xFFC700);
		g.drawRect(x, y, w - 1, h - 1);
	}

	public static void drawSoftKeys(Graphics g) {
		g.setColor(0xffffff);
		g.drawString("确定", 0, 320, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("返回", 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * A bar of n 10-pixel middle pieces between two 20-pixel ends.
	 */
	public static void drawTitleBar(Graphics g, int x, int y, int n) {
		// Width is n * 10 + 40, e.g. 80 for n 4.
		drawPanel(g, x, y, n * 10 + 40, 30);
	}

	public static void drawCursor(Graphics g, int x, int y, int w, int h) {
		g.setColor(0xFFC700);
		g.drawRect(x, y, w - 1, h - 1);
		// The second rectangle, one pixel in, makes the border two pixels thick inside w by h.
		g.drawRect(x + 1, y + 1, w - 3, h - 3);
	}

	// ---- 动画 ----
	/**
	 * The frames of resource id, from its "/id.ani" file: the cell size, then one line of cells
	 * for each action.
	 */
	public static FrameSet getFrames(int id) {
		// Parsed frames stay cached by id for good; releaseResource drops only the image.
		FrameSet set = (FrameSet) frameSets.get(new Integer(id));
		if (set == null) {
			String[] lines = readTextFile("/" + id + ".ani", 0);
			set = new FrameSet();
			// The size line holds width and height split by one space; a double space gives an
			// empty word that does not parse.
			String[] size = splitText(lines[0], ' ');
			set.cellWidth = Integer.parseInt(size[0]);
			set.cellHeight = Integer.parseInt(size[1]);
			// Every line after the first is one action, so action i comes from line i + 1.
			set.frames = new int[lines.length - 1][];
			set.frameCounts = new int[lines.length - 1];
			for (int i = 1; i < lines.length; i++) {
				String[] cells = splitText(lines[i].trim(), ' ');
				set.frameCounts[i - 1] = cells.length;
				set.frames[i - 1] = new int[cells.length];
				for (int j = 0; j < cells.length; j++) {
					set.frames[i - 1][j] = Integer.parseInt(cells[j]);
				}
			}
			frameSets.put(new Integer(id), set);
		}
		return set;
	}

	public static int frameAt(FrameSet set, int action, int frame) {
		// Both indexes wrap: with 4 actions, action 5 reads action 1, and with 3 cells, frame 7
		// reads cell 1.
		int[] cells = set.frames[action % set.frames.length];
		return cells[frame % cells.length];
	}

	/**
	 * Draws one cell of resource id with its bottom centre at x, y.
	 */
	public static void drawAnimation(int id, Graphics g, int x, int y, int cell, boolean mirrored, boolean flipped) {
		Image img = getImage(id);
		FrameSet set = getFrames(id);
		// Cells count left to right, then down: in a 96-pixel-wide strip of 32-pixel cells, cell 4
		// is column 1 of row 1.
		int columns = img.getWidth() / set.cellWidth;
		// Mirrored wins when both are asked for.
		int transform = mirrored ? TRANS_MIRROR : (flipped ? TRANS_FLIP : 0);
		g.drawRegion(img, cell % columns * set.cellWidth, cell / columns * set.cellHeight, set.cellWidth, set.cellHeight, transform, x, y, Graphics.BOTTOM | Graphics.HCENTER);
	}

	/**
	 * Draws the sprite's current frame, each of its resources over the last, and moves it on one
	 * frame unless held. A sprite that does not loop stops on its last frame and is finished.
	 */
	public static void drawSprite(Graphics g, Sprite sprite, int x, int y, boolean flipped, boolean mirrored, boolean held) {
		// Needs at least one resource. The frame count and its wrap come from the last resource
		// drawn, so a sprite's resources should have the same number of frames.
		FrameSet set = null;
		for (int i = 0; i < sprite.resourceIds.length; i++) {
			set = getFrames(sprite.resourceIds[i]);
			drawAnimation(sprite.resourceIds[i], g, x, y, frameAt(set, sprite.currentAction(), sprite.frame), mirrored, flipped);
		}
		if (!held && ++sprite.frame >= set.frameCounts[sprite.currentAction() % set.frames.length]) {
			if (sprite.loop) {
				sprite.frame = 0;
			} else {
				// A sprite that stops stays on its last frame instead of running past it.
				sprite.frame--;
				sprite.finished = true;
			}
		}
	}

	public static void animateSprite(Sprite sprite, int action, int current, boolean loop) {
		if (action != current) {
			// The action is set only when it differs from current.
			sprite.setAction((byte) action);
		}
		sprite.loop = loop;
	}

	// ---- 声音 ----
	/**
	 * Plays music track id ("/m<id>.mid") loop times (-1 for ever) while the sound is on.
	 */
	public static void playMusic(int id, int loop) {
		// Music follows soundSetting and effects follow GameData.soundOn; the constructor sets
		// both from the same record.
		if (soundSetting != 1) {
			return;
		}
		// One music player at a time: the last one is closed before the next starts.
		stopMusic(currentMusic);
		try {
			musicPlayer = Manager.createPlayer(GameBase.class.getResourceAsStream("/m" + id + ".mid"), "audio/midi");
			// A loop count of -1 plays for ever, as MMAPI defines.
			musicPlayer.setLoopCount(loop);
			musicPlayer.start();
		} catch (Exception e) {
			// A missing track or an unplayable file leaves the music silent.
			musicPlayer = null;
		}
	}

	public static void stopMusic(int id) {
		if (musicPlayer != null) {
			musicPlayer.close();
			musicPlayer = null;
		}
	}

	public static void stopAll() {
		stopMusic(currentMusic);
		if (MainMidlet.audioPlayer != null) {
			MainMidlet.audioPlayer.stop();
		}
	}

	// ---- 记录 ----
	public static byte[] readRecord(String name) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, false);
			try {
				// Each store holds one record, and record 1 is the first one added.
				return store.getRecord(1);
			} finally {
				store.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			// A missing store throws RecordStoreNotFoundException, a RecordStoreException, so it
			// reads as null.
			return null;
		}
	}

	public static void writeRecord(String name, byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			// The first write adds record 1; later writes replace it.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (RecordStoreException e) {
		}
	}

	/** Keeps the sound choice; music turned off stops at once. */
	public static void saveSettings() {
		writeRecord("rmsSettings", new byte[]{(byte) soundSetting});
		if (soundSetting != 1) {
			stopMusic(currentMusic);
		}
	}

	// ---- 脚本变量 ----
	public static void defineVariable(String name, String value) {
		variables.put(name, value);
	}

	public static void setVariable(String name, String value) {
		variables.put(name, value);
	}

	/**
	 * The number a name stands for; a name never set is 0.
	 */
	public static int getVariable(String name) {
		String value = (String) variables.get(name);
		// Values are kept as text, and one that is not a number throws here. Every setVariable in
		// this class passes a number's text.
		return value == null ? 0 : Integer.parseInt(value);
	}

	public static int randomInt(int base, int min, int max) {
		// The result lies from base + min to base + max, e.g. 0, 1, 6 gives 1 to 6. max must be at
		// least min.
		return base + min + Math.abs(random.nextInt() % (max - min + 1));
	}

	// ==== 场景 ====
	public static boolean		introSeen;
	public static boolean		newGame;
	public static boolean		reloadScene;
	public static int			scriptLine;
	public static int			scriptState;
	public static Sprite		player;
	public static int			cameraX;
	public static int			cameraY;
	public static Image			mapCache;
	public static boolean		physicsLocked;
	public static int			maxCrowdSprites	= 6;
	public static String		tipText;
	public static int			tipTimer;
	public static TextList		characterList;
	public static Object		pendingAction;
	public static String[]		activeDialog;
	public static int			dialogId;
	public static int			dialogStep;
	public static TextList		arrowList		= new TextList();
	public static int			arrowCount;
	public static int			arrowTick;
	public static int			arrowOffset;
	public static TextList		bubbleList		= new TextList();
	public static int			bubbleCount;
	public static boolean		cursorMode;
	public static boolean		cursorMoved;
	public static int			selectedSpriteId;
	public static int			dragTarget;
	public static boolean		playerBlinking;
	public static int			blinkCounter;
	public static boolean		showRing;
	public static int			viewMode;
	public static int			viewOffset;
	public static String		taskHint;
	public static int			taskStep;
	public static int[]			storyFlags		= new int[4];
	public static int[]			watchStates		= new int[4];
	public static boolean		prisonLocked;
	public static boolean		godMode;

	// ---- 脚本引擎 ----
	// A script is plain text, one command a line, its words split by single spaces; "#" starts a
	// comment and ":name" a label. Names the constructor defines stand for their numbers. A map's
	// script (s/<name>.s) places its people and triggers, then hands control to the field with
	// "状态 游戏状态"; a trigger runs the block at its label up to "结束". When the mahjong screen hands
	// back, 麻将切出 is 1 for a won hand, 2 for a lost one and 3 for a drawn one, and the map's script
	// runs again, so an auto trigger there can read it.
	public static final int		TILE			= 16;
	private static String[]		script;
	private static TextList		triggers		= new TextList();
	private static int			mapCols;
	private static int			mapRows;
	private static byte[]		mapTiles;
	private static String		tileChars;
	private static String		blockChars;
	private static int			fieldTicks;
	// What stopped the player this frame: a sprite's id and a tile, -1 for none
	private static int			bumpedSprite	= -1;
	private static int			bumpedTile		= -1;
	private static String		dialogName;
	private static String		mapName;

	public static String[] loadScript(String path) {
		return readTextFile("/" + path, 0);
	}

	public static void runScript(String[] lines) {
		script = lines;
		scriptLine = 0;
		scriptState = 1;
	}

	/**
	 * Runs the script from scriptLine until it waits for a screen (scriptState 2) or hands control
	 * to the field (5).
	 */
	public static void executeScript() {
		// what was bought that the scripts test
		setVariable("开箱技能", chestSkillBought ? "1" : "0");
		// Reading stops when a command waits or ends the script. Running off the end counts as
		// handing control to the field.
		while (scriptState == 1 && scriptLine < script.length) {
			// Words are split by single spaces; an empty line gives no words and is skipped.
			String[] words = splitText(script[scriptLine++].trim(), ' ');
			if (words.length > 0 && words[0].charAt(0) != '#' && words[0].charAt(0) != ':') {
				command(words);
			}
		}
		if (scriptState == 1) {
			scriptState = 5;
		}
	}

	/**
	 * A script that waits for a screen goes on once the field is back.
	 */
	public static void tick() {
		// 旁白 waits without leaving the field, so both the state and the narration must be done
		// before the script goes on.
		if (scriptState == 2 && gameState == 3 && activeDialog == null) {
			scriptState = 1;
		}
		if (scriptState == 1) {
			executeScript();
		}
	}

	private static int value(String word) {
		char c = word.charAt(0);
		// A word starting with '-' or a digit is a number. Any other word is a variable name, 0
		// when never set.
		return c == '-' || (c >= '0' && c <= '9') ? Integer.parseInt(word) : getVariable(word);
	}

	private static int findLabel(String label) {
		for (int i = 0; i < script.length; i++) {
			if (script[i].trim().equals(":" + label)) {
				// The line after the label is returned, and with a repeated label the first wins.
				// A label not found returns the end, so jumping there ends the script.
				return i + 1;
			}
		}
		return script.length;
	}

	private static void waitFor(int state) {
		// setState switches at once, with no transition.
		setState(state);
		scriptState = 2;
	}

	private static void command(String[] w) {
		String c = w[0];
		if (c.equals("地图")) {
			// Without a fifth word, the map's name is the id word as written, not its value.
			enterMap(value(w[1]), value(w[2]), value(w[3]), w.length > 4 ? w[4] : w[1]);
		} else if (c.equals("精灵")) {
			addSprite(value(w[1]), value(w[2]), value(w[3]), w.length > 4 ? value(w[4]) : 1);
		} else if (c.equals("删除")) {
			// Counting down keeps later indexes valid while removing, and stopping above 0 keeps
			// the player. Every sprite with the id goes.
			for (int i = getSpriteCount() - 1; i > 0; i--) {
				if (getSprite(i).id == value(w[1])) {
					characterList.remove(i);
				}
			}
		} else if (c.equals("触发")) {
			// type, up to two arguments, the line of the label, armed
			int[] t = {value(w[1]), w.length > 3 ? value(w[2]) : 0, w.length > 4 ? value(w[3]) : 0, findLabel(w[w.length - 1]), 1};
			triggers.add(t);
		} else if (c.equals("对话")) {
			dialogId = value(w[1]);
			int id = w.length > 2 ? value(w[2]) : -1;
			// A negative id shows no name; an id past roleNames shows the word itself as the name.
			dialogName = id < 0 ? null : (id < GameData.roleNames.length ? GameData.roleNames[id] : w[2]);
			dialogStep = 0;
			waitFor(40);
		} else if (c.equals("旁白")) {
			// Narration shows over the field through drawHud, and the state stays.
			activeDialog = splitText(texts[value(w[1])], '^');
			dialogStep = 0;
			scriptState = 2;
		} else if (c.equals("任务")) {
			taskHint = texts[value(w[1])];
			taskStep = 1;
			viewMode = 1;
			viewOffset = 0;
			waitFor(30);
		} else if (c.equals("奖励")) {
			if (w[1].equals("金钱")) {
				// Money counts in 银, 1000 to a 金, so "奖励 金钱 3" adds 3000. The tip shows the word
				// as written.
				player.money += value(w[2]) * 1000;
				tipText = "获得" + w[2] + "金";
			} else {
				addNamedItem(w[2], value(w[3]));
				tipText = "获得" + w[2] + "×" + w[3];
			}
			waitFor(31);
		} else if (c.equals("状态")) {
			int state = value(w[1]);
			// State 32 is reached through goToState with the field in control. 3 hands control
			// back at once, and any other state waits for that screen.
			if (state == 32) {
				scriptState = 5;
				((GameBase) MainMidlet.instance.gameCanvas).goToState(32);
			} else if (state == 3) {
				setState(3);
				scriptState = 5;
			} else {
				waitFor(state);
			}
		} else if (c.equals("设")) {
			setVariable(w[1], String.valueOf(value(w[2])));
		} else if (c.equals("如果")) {
			// w[1] is always read as a variable name, even when it looks like a number.
			if (getVariable(w[1]) == value(w[2])) {
				scriptLine = findLabel(w[3]);
			}
		} else if (c.equals("跳")) {
			scriptLine = findLabel(w[1]);
		} else if (c.equals("金钱")) {
			player.money += value(w[1]) * 1000;
		} else if (c.equals("箭头")) {
			// The arrow points at the middle of the tile's top edge: column 3, row 2 gives 56, 32.
			arrowList.add(new int[]{value(w[1]) * TILE + TILE / 2, value(w[2]) * TILE, value(w[3])});
			arrowCount++;
		} else if (c.equals("清箭头")) {
			arrowList = new TextList();
			arrowCount = 0;
		} else if (c.equals("气泡")) {
			// A bubble lasts 40 frames, which updateEffects counts down.
			bubbleList.add(new int[]{value(w[1]), value(w[2]), 40});
			bubbleCount++;
		} else if (c.equals("提示")) {
			tipText = w[1];
			tipTimer = 0;
		} else if (c.equals("结束")) {
			scriptState = 5;
		}
	}

	// ---- 地图与精灵 ----
	/**
	 * Loads map id from s/<name>.map (the tile characters in the order of the tile strip, the
	 * blocking ones, then one line a row), puts the player on the tile col, row and runs the
	 * map's script s/<name>.s. Maps alike share a name.
	 */
	private static void enterMap(int id, int col, int row, String name) {
		String[] lines = readTextFile("/s/" + name + ".map", 0);
		tileChars = lines[0];
		blockChars = lines[1];
		mapRows = lines.length - 2;
		mapCols = lines[2].length();
		mapTiles = new byte[mapCols * mapRows];
		for (int r = 0; r < mapRows; r++) {
			for (int c = 0; c < mapCols; c++) {
				// Each character's index in the first line is its tile, so every map character
				// must appear there. Rows need at least the first row's length.
				mapTiles[r * mapCols + c] = (byte) tileChars.indexOf(lines[r + 2].charAt(c));
			}
		}
		// Kept so that reloadWorld can enter the same map again.
		setVariable("地图ID", String.valueOf(id));
		mapCache = null;
		if (newGame) {
			// a new game's first map: no task taken yet
			newGame = false;
			taskHint = null;
			taskStep = 0;
		}
		// The player sprite outlives maps; only his place and action are reset.
		if (player == null) {
			player = newSprite(0, 0);
		}
		player.posX = col * TILE + TILE / 2;
		player.posY = row * TILE + TILE / 2;
		setSpriteAction(player, (short) 0);
		// The player is always sprite 0: 删除 and updateMovement start at 1, and 人数触发 leaves him out
		// of the count.
		characterList = new TextList();
		characterList.add(player);
		// Triggers, arrows and bubbles of the last map are dropped before the new script adds its
		// own.
		triggers = new TextList();
		arrowList = new TextList();
		arrowCount = 0;
		bubbleList = new TextList();
		bubbleCount = 0;
		fieldTicks = 0;
		locateOnMap(player.posX, player.posY);
		mapName = name;
		// Run last, so the script's 精灵 and 触发 go into the fresh lists. runScript only arms it; it
		// runs at the next tick or executeScript.
		runScript(loadScript("s/" + name + ".s"));
	}

	/**
	 * Types: 0 the player, 1 a person, 2 one of the crowd, 3 a thing. Each type is drawn from
	 * resource 60 + type.
	 */
	private static Sprite newSprite(int id, int type) {
		Sprite s = new Sprite();
		s.id = id;
		s.type = type;
		// Types 0 to 3 use resources 60 to 63.
		s.resourceIds = new int[]{60 + type};
		s.loop = true;
		return s;
	}

	private static void addSprite(int id, int col, int row, int type) {
		Sprite s = newSprite(id, type);
		// Sprites stand on the tile's centre: column 3 gives x 56.
		s.posX = col * TILE + TILE / 2;
		s.posY = row * TILE + TILE / 2;
		characterList.add(s);
	}

	public static Sprite getSprite(int i) {
		return (Sprite) characterList.get(i);
	}

	public static int getSpriteCount() {
		return characterList == null ? 0 : characterList.size();
	}

	public static boolean isCrowdType(int type) {
		return type == 2;
	}

	/** The tile index at a map point; -1 off the map. */
	private static int tileAt(int x, int y) {
		// Anything off the map reads -1, which isBlocking treats as a wall.
		if (x < 0 || y < 0 || x >= mapCols * TILE || y >= mapRows * TILE) {
			return -1;
		}
		// Tiles are stored row by row: with 10 columns, the point 40, 20 is tile 12.
		return mapTiles[y / TILE * mapCols + x / TILE];
	}

	private static boolean isBlocking(int tile) {
		return tile < 0 || blockChars.indexOf(tileChars.charAt(tile)) >= 0;
	}

	public static void handleMoveKey(int key) {
		if (isUpKey(key)) {
			setSpriteAction(player, (short) 1);
		} else if (isDownKey(key)) {
			setSpriteAction(player, (short) 2);
		} else if (isLeftKey(key)) {
			setSpriteAction(player, (short) 3);
		} else if (isRightKey(key)) {
			setSpriteAction(player, (short) 4);
		}
	}

	/**
	 * 0 stands, 1-4 walk up, down, left and right. The drawn action is 0 standing or 2 walking,
	 * plus 1 while the sprite faces left, the way it last walked sideways.
	 */
	public static void setSpriteAction(Sprite s, short action) {
		// Facing is the low bit of the drawn action, so walking up or down keeps the way he last
		// faced sideways. Walk left (drawn 3), stop, and he stands facing left (drawn 1).
		int left = s.currentAction() & 1;
		s.stepX = action == 3 ? -1 : (action == 4 ? 1 : 0);
		s.stepY = action == 1 ? -1 : (action == 2 ? 1 : 0);
		if (s.stepX != 0) {
			left = s.stepX < 0 ? 1 : 0;
		}
		// motion is 0 standing, 1 sideways and 2 up or down.
		s.motion = action == 0 ? 0 : (s.stepX != 0 ? 1 : 2);
		int drawn = (action == 0 ? 0 : 2) + left;
		if (drawn != s.currentAction()) {
			s.setAction((byte) drawn);
		}
	}

	/**
	 * Walks the player 4 pixels; a blocking tile or a sprite in the way stops him and is kept for
	 * the triggers of this frame.
	 */
	public static void updateMovement() {
		if (player == null || player.motion == 0) {
			return;
		}
		int x = player.posX + player.stepX * 4;
		int y = player.posY + player.stepY * 4;
		// walking up or down draws him to the middle of his column, sideways to that of his row
		if (player.stepY != 0) {
			// Pulls at most 4 pixels toward the centre: x 21 in column 1, whose centre is 24,
			// moves 3 to 24.
			x += Math.max(-4, Math.min(4, x / TILE * TILE + TILE / 2 - x));
		} else {
			y += Math.max(-4, Math.min(4, y / TILE * TILE + TILE / 2 - y));
		}
		// The test point is 6 pixels beyond the new place, 10 beyond the old one.
		int aheadX = x + player.stepX * 6;
		int aheadY = y + player.stepY * 6;
		int tile = tileAt(aheadX, aheadY);
		if (isBlocking(tile)) {
			// Off the map this is -1.
			bumpedTile = tile;
			// partly beside the way on, he slides round the corner
			if (player.stepY != 0) {
				// The points 8 pixels left and 7 right of his centre span 16 pixels. The left side
				// is tried first, and 4 pixels a frame walk him round.
				player.posX += !isBlocking(tileAt(player.posX - 8, aheadY)) ? -4 : (!isBlocking(tileAt(player.posX + 7, aheadY)) ? 4 : 0);
			} else {
				player.posY += !isBlocking(tileAt(aheadX, player.posY - 8)) ? -4 : (!isBlocking(tileAt(aheadX, player.posY + 7)) ? 4 : 0);
			}
			locateOnMap(player.posX, player.posY);
			return;
		}
		for (int i = 1; i < getSpriteCount(); i++) {
			Sprite s = getSprite(i);
			// Only visible sprites block, within 8 pixels of the test point either way; he does
			// not move that frame.
			if (s.visible && Math.abs(s.posX - aheadX) < 8 && Math.abs(s.posY - aheadY) < 8) {
				bumpedSprite = s.id;
				return;
			}
		}
		player.posX = x;
		player.posY = y;
		locateOnMap(x, y);
	}

	public static void updateSprite(Sprite s) {
		// A timer of 0 means none; counting down to 0 puts the sprite back on baseAction.
		if (s.actionTimer > 0 && --s.actionTimer == 0) {
			s.setAction((byte) s.baseAction);
		}
		s.depthRow = s.posY;
	}

	public static void finishUpdate() {
		fieldTicks++;
	}

	/** Sorts keys ascending and index with them. */
	public static void sortIndices(int[] keys, int[] index) {
		// Insertion sort: equal keys keep their order, and index moves with keys. Both arrays must
		// be the same length.
		for (int i = 1; i < keys.length; i++) {
			for (int j = i; j > 0 && keys[j - 1] > keys[j]; j--) {
				int k = keys[j];
				keys[j] = keys[j - 1];
				keys[j - 1] = k;
				k = index[j];
				index[j] = index[j - 1];
				index[j - 1] = k;
			}
		}
	}

	/** Puts the camera on a map point, kept inside the map. */
	public static void locateOnMap(int x, int y) {
		// The point sits at x 120 and y 140 of the screen unless that would show past the map, and
		// a map narrower than 240 keeps camera x 0. With 30 columns (480 pixels), x 400 gives
		// camera x 240.
		cameraX = Math.max(0, Math.min(x - 120, mapCols * TILE - 240));
		// The largest camera y is the map height minus 274 (320 less 46), e.g. 46 for 20 rows.
		cameraY = Math.max(0, Math.min(y - 140, mapRows * TILE - 320 + 46));
	}

	/**
	 * Draws the map from mapCache, which holds the whole map and is made again when dropped.
	 */
	public static void drawMap(Graphics g) {
		if (mapCache == null || reloadScene) {
			reloadScene = false;
			// The mini-game images go before the map image is made, so the two are never held
			// together; suspendWorld does the reverse.
			loadMiniGames(false);
			mapCache = Image.createImage(mapCols * TILE, mapRows * TILE);
			Graphics mg = mapCache.getGraphics();
			Image tiles = getImage(64);
			for (int i = 0; i < mapTiles.length; i++) {
				// The tile strip is one row of 16-pixel tiles, tile n at x n * 16.
				mg.drawRegion(tiles, mapTiles[i] * TILE, 0, TILE, TILE, 0, i % mapCols * TILE, i / mapCols * TILE, 20);
			}
		}
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(mapCache, -cameraX, -cameraY, 20);
	}

	// ---- 触发 ----
	/**
	 * Runs the block of the first trigger met, while no block runs. A trigger fires as it becomes
	 * met and again only after it was not; auto and time triggers fire once.
	 */
	public static void updateTriggers() {
		// Triggers are checked only while the field is in control. The tile is the one under the
		// player's centre.
		if (scriptState == 5 && player != null) {
			int col = player.posX / TILE;
			int row = player.posY / TILE;
			for (int i = 0; i < triggers.size(); i++) {
				int[] t = (int[]) triggers.get(i);
				boolean met = false;
				switch (t[0]) {
					case 0: // 自动触发
						met = true;
						break;
					case 1: // 坐标触发
						met = col == t[1] && row == t[2];
						break;
					case 2: // 行列触发: a row, a column, or -1 for any
						met = (t[1] < 0 || row == t[1]) && (t[2] < 0 || col == t[2]);
						break;
					case 3: // 时间触发: frames in the field
						met = fieldTicks >= t[1];
						break;
					case 4: // 精灵触发: the player walks into the sprite
						met = bumpedSprite == t[1];
						break;
					case 5: // 人数触发: people left on the map
						met = getSpriteCount() - 1 == t[1];
						break;
					case 6: // 坐标按键触发: handleKey found the player on the tile with confirm
						met = pendingAction == t;
						break;
					case 7: // 物理图块触发: the player walks into a tile of this kind
						met = bumpedTile == t[1];
						break;
				}
				if (!met) {
					// Rearmed while not met, so standing on a tile fires once, and again only
					// after stepping off and back.
					t[4] = 1;
				} else if (t[4] == 1) {
					t[4] = 0;
					// Removing at i is safe because the loop ends just below.
					if (t[0] == 0 || t[0] == 3) {
						triggers.remove(i);
					}
					scriptLine = t[3];
					scriptState = 1;
					executeScript();
					if (gameState != 3) {
						// out of the field: back in it, he stands until a direction key is pressed
						setSpriteAction(player, (short) 0);
					}
					// At most one trigger fires a frame.
					break;
				}
			}
		}
		// Cleared every frame even when no trigger is checked, so a bump counts only in its own
		// frame and only if updateMovement ran before this.
		bumpedSprite = -1;
		bumpedTile = -1;
		pendingAction = null;
	}

	/**
	 * The field's key goes to the scripts first: confirm on the tile of a 坐标按键触发 is taken
	 * by it.
	 */
	public static void handleKey(int key) {
		// Only keys 5 and 53 are looked at. The first 坐标按键触发 on the player's tile takes the key,
		// and currentKey is cleared.
		if (scriptState != 5 || player == null || (key != 5 && key != 53)) {
			return;
		}
		for (int i = 0; i < triggers.size(); i++) {
			int[] t = (int[]) triggers.get(i);
			if (t[0] == 6 && player.posX / TILE == t[1] && player.posY / TILE == t[2]) {
				pendingAction = t;
				currentKey = 0;
				return;
			}
		}
	}

	public static void handleDialogKey(int key) {
		// activeDialog must be set. After the last page the narration closes and dialogStep starts
		// again at 0.
		if (isConfirmKey(key) && ++dialogStep >= activeDialog.length) {
			activeDialog = null;
			dialogStep = 0;
		}
	}

	public static void updateEffects() {
		// Counting down keeps indexes valid while removing.
		for (int i = bubbleCount - 1; i >= 0; i--) {
			if (--((int[]) bubbleList.get(i))[2] <= 0) {
				bubbleList.remove(i);
				bubbleCount--;
			}
		}
	}

	/** An arrow pointing down at a map point (dir 1 points up), bobbing with arrowOffset. */
	public static void drawArrow(Graphics g, int x, int y, int dir) {
		int px = x - cameraX;
		int py = y - cameraY + arrowOffset;
		g.setColor(0xFFDE00);
		if (dir == 1) {
			// The tip is at the point: pointing up, the triangle lies below it, and pointing down,
			// above it.
			g.fillTriangle(px - 6, py + 8, px + 6, py + 8, px, py);
		} else {
			g.fillTriangle(px - 6, py - 8, px + 6, py - 8, px, py);
		}
	}

	/** A bubble over the head of sprite id: kind 0 "!", otherwise "…". */
	public static void drawBubble(Graphics g, int id, int kind, int time) {
		for (int i = 0; i < getSpriteCount(); i++) {
			Sprite s = getSprite(i);
			if (s.id == id) {
				int x = s.posX - cameraX;
				// The bubble sits s.height above the sprite's point; every sprite with the id gets
				// one.
				int y = s.posY - s.height - cameraY;
				drawBox(g, x - 10, y - 16, 20, 16);
				drawText(g, kind == 0 ? "!" : "…", x, y - 16, Graphics.TOP | Graphics.HCENTER, 0, 0xffffff);
			}
		}
	}

	// ---- 对话与任务 ----
	/**
	 * State 40: the map under page dialogStep of text id (pages split by '^'); after the last page
	 * the field comes back.
	 */
	public static void drawDialog(Graphics g, int id) {
		String[] pages = splitText(texts[id], '^');
		// A page past the end sends the field back and draws nothing this frame.
		if (dialogStep >= pages.length) {
			dialogStep = 0;
			setState(3);
			return;
		}
		drawMap(g);
		drawBox(g, 0, 230, 240, 90);
		if (dialogName != null) {
			drawText(g, dialogName + "：", 6, 234, 0, 0, 0xFFC700);
		}
		drawWrappedText(pages[dialogStep], 6, 236 + fontHeight, 0, g, 0xffffff, 228, '^');
	}

	/** State 30: the task just accepted, scrolled by viewOffset. */
	public static void drawMapView(Graphics g) {
		drawPanel(g, 0, 0, 240, 320);
		drawText(g, "接受任务", 120, 10, Graphics.TOP | Graphics.HCENTER, 0, 0xFFDE00);
		// The clip keeps the text in the 240-pixel band from y 40; the full clip is set again
		// after.
		g.setClip(0, 40, 240, 240);
		drawWrappedText(taskHint, 10, 40 - viewOffset, 0, g, 0xffffff, 220, '^');
		g.setClip(0, 0, 240, 320);
		drawText(g, "确定", 0, 320, Graphics.BOTTOM | Graphics.LEFT, 0, 0xffffff);
	}

	/** State 31: the reward just given; confirm goes back to the field. */
	public static void drawInfoScreen(Graphics g) {
		drawMap(g);
		drawBox(g, 20, 130, 200, 60);
		drawText(g, "得到奖励", 120, 136, Graphics.TOP | Graphics.HCENTER, 0, 0xFFDE00);
		drawText(g, tipText, 120, 140 + fontHeight, Graphics.TOP | Graphics.HCENTER, 0, 0xffffff);
		// This screen reads its key while drawing.
		if (isConfirmKey(pressedKey)) {
			setState(3);
		}
	}

	// ---- 界面 ----
	public static void drawHud(Graphics g) {
		if (tipText != null) {
			drawBox(g, 20, 4, 200, fontHeight + 6);
			drawText(g, tipText, 120, 7, Graphics.TOP | Graphics.HCENTER, 0, 0xffffff);
		}
		if (activeDialog != null) {
			drawBox(g, 0, 200, 240, 70);
			drawWrappedText(activeDialog[dialogStep], 6, 204, 0, g, 0xffffff, 228, '^');
		}
	}

	public static void drawAttributes(Graphics g, int x, int y) {
		// Money counts in 银: 12345 shows as 12金345银.
		drawText(g, player.money / 1000 + "金" + player.money % 1000 + "银", x, y, 0, 0, 0xFFDE00);
	}

	public static void drawBrand(Graphics g) {
		g.drawImage(hintImage, 120, 320 - 23, Graphics.VCENTER | Graphics.HCENTER);
	}

	/** The soft-key hints on the toolbar glow on and off. */
	public static void drawGlowArrows(Graphics g) {
		// Five frames on, five off.
		if (arrowTick % 10 < 5) {
			g.setColor(0xFFDE00);
			g.fillTriangle(4, 316, 14, 316, 9, 308);
			g.fillTriangle(226, 316, 236, 316, 231, 308);
		}
	}

	public static boolean moveCursor(int key) {
		int x = cameraX;
		int y = cameraY;
		if (isUpKey(key)) {
			// The camera moves a tile at a time with no bound; the result is true when it moved.
			cameraY -= TILE;
		} else if (isDownKey(key)) {
			cameraY += TILE;
		} else if (isLeftKey(key)) {
			cameraX -= TILE;
		} else if (isRightKey(key)) {
			cameraX += TILE;
		}
		return x != cameraX || y != cameraY;
	}

	public static void releaseDrag() {
		dragTarget = 0;
	}

	/** The player keeps blinking while a script runs. */
	public static boolean isBlinkHeld() {
		return scriptState != 5;
	}

	public static void drawRing(Graphics g, int x, int y) {
		g.setColor(0xFFDE00);
		g.drawArc(x - 30, y - 30, 60, 60, 0, 360);
	}

	// ---- 世界 ----
	public static void resetGame() {
		for (int i = 0; i < items.length; i++) {
			// 999 marks an empty slot for addItem. loadGame then reads the saved* copies, not the
			// live ones.
			items[i] = 999;
		}
		for (int i = 0; i < skills.length; i++) {
			skills[i] = 999;
		}
		loadGame();
	}

	public static void resetWorld() {
		player = null;
		characterList = null;
		activeDialog = null;
		// With scriptState 0, tick runs nothing until a map's script is started.
		scriptState = 0;
		setVariable("麻将切出", "0");
	}

	public static void initialize() {
		toolbarRight = getImage(138);
	}

	/**
	 * Back from the mahjong screen: the map is entered again with the player where he was, and
	 * the field comes back.
	 */
	public static void reloadWorld() {
		// The tile under his centre is passed, so he comes back centred on it.
		enterMap(getVariable("地图ID"), player.posX / TILE, player.posY / TILE, mapName);
		// The script runs now rather than at the next tick, so its people and triggers are in
		// place for the first frame.
		executeScript();
		// Set last, so the field shows even if the script switched state; a script left waiting
		// resumes at the next tick.
		setState(3);
	}

	/** Leaves the field for the mini-games: the map image goes, the tables come. */
	public static void suspendWorld() {
		// The map image goes first, so it and the tables are never held together.
		mapCache = null;
		loadMiniGames(true);
	}

	public static void resetCycle() {
		arrowTick = 0;
		arrowOffset = 0;
		tipText = null;
		tipTimer = 0;
		blinkCounter = 0;
		playerBlinking = false;
	}
	// ==== 菜单、物品与存档 ====
	public static int			menuOffset;
	public static int[]			items			= new int[24];
	public static int[]			itemCounts		= new int[24];
	public static int			itemCount;
	public static String[]		itemNames		= {"手表", "书信", "茶叶", "包子", "折扇", "玉佩", "铜镜", "香囊", "清之一色秘籍", "三元开泰秘籍",
			"四喜临门秘籍", "多碰多福秘籍", "迷魂幻视秘籍", "混神乱魔秘籍", "天眼透视秘籍", "雀王霸道秘籍"};
	public static String[]		itemDescriptions	= {"一块来自现代的手表，^还在走。", "杨乐乐托付的书信。", "上好的茶叶。", "热腾腾的包子。", "一把题了字的折扇。",
			"温润的玉佩。", "一面铜镜。", "绣花香囊。", "秘籍：学会技能^《清之一色》。", "秘籍：学会技能^《三元开泰》。", "秘籍：学会技能^《四喜临门》。",
			"秘籍：学会技能^《多碰多福》。", "秘籍：学会技能^《迷魂幻视》。", "秘籍：学会技能^《混神乱魔》。", "秘籍：学会技能^《天眼透视》。",
			"秘籍：学会技能^《雀王霸道》。"};
	public static int			itemColumns		= 4;
	public static int			itemRows		= 3;
	public static int			itemCursor;
	public static int			itemIndex;
	public static int			itemPage;
	public static int			itemScrollY;
	public static int			visibleSlots	= 12;
	public static int[]			skills			= new int[8];
	public static int[]			skillCounts		= new int[8];
	public static String[]		skillNames		= {"清之一色", "三元开泰", "四喜临门", "多碰多福", "迷魂幻视", "混神乱魔", "天眼透视", "雀王霸道"};
	public static int			skillCursor;
	public static int			skillIndex;
	public static int			skillPage;
	public static int			skillScrollY;
	public static int			popupIndex;
	public static int			messageTimer;
	public static int			hasSave;
	public static int[]			gameStats		= new int[3];
	public static int			shopIndex;
	public static String[]		shopItemNames	= {"手表", "书信", "茶叶", "包子", "折扇", "玉佩", "铜镜"};
	public static int[]			shopPrices		= {8, 1, 2, 1, 3, 6, 5};

	public static int			savedMoney;
	public static int[]			savedSkills			= new int[8];
	public static int[]			savedSkillCounts	= new int[8];
	public static int			savedTask;
	public static int			savedRoundId;
	public static int			savedTaskRound;
	public static int[]			savedItems			= new int[24];
	public static boolean		savedGodMode;
	public static boolean		savedPrisonLocked;
	public static int[]			savedStoryFlags		= new int[4];
	public static int[]			savedWatchStates	= new int[4];
	public static int[]			savedGameStats		= new int[3];
	public static String		savedTaskHint;
	public static int			savedTaskStep;
	public static int			savedItemCount;
	public static int[]			savedItemCounts		= new int[24];

	private static final String[]	menuNames	= {"小游戏", "物品", "技能", "任务提示", "系统"};
	private static final String[]	systemNames	= {"继续游戏", "即时存盘", "声音设置", "游戏帮助", "返回标题"};

	/** The menu opens over a few frames; true once it is open. */
	public static boolean updateMenuOpen(boolean opening) {
		if (opening && menuOffset < 100) {
			// 25 a frame: open after four frames.
			menuOffset += 25;
		}
		return menuOffset >= 100;
	}

	public static void closeMenu() {
		menuOffset = 0;
	}

	public static void resetMenuState() {
		menuIndex = 0;
		popupIndex = 0;
	}

	public static boolean isMenuReady() {
		return menuOffset >= 100;
	}

	private static void drawEntries(Graphics g, String[] names, int x, int y, int selected) {
		for (int i = 0; i < names.length; i++) {
			drawText(g, names[i], x, y + i * 30, Graphics.TOP | Graphics.HCENTER, 0, i == selected ? 0xFD9900 : 0xffffff);
		}
	}

	/** The in-game menu: its five entries down the left, the open screen on the right. */
	public static void drawMenuFrame(Graphics g) {
		drawPanel(g, 0, 0, 240, 320 * Math.min(menuOffset, 100) / 100);
		if (menuOffset >= 100) {
			// Any other state s marks entry s - 22, e.g. 24 marks 技能.
			drawEntries(g, menuNames, 45, 100, gameState == 10 ? menuIndex : gameState - 22);
		}
	}

	public static void drawMenuOpening(Graphics g) {
		updateMenuOpen(true);
		drawPanel(g, 0, 0, 240, 320 * menuOffset / 100);
	}

	public static void drawSystemMenu(Graphics g) {
		drawPanel(g, 0, 0, 240, 320);
		drawEntries(g, systemNames, 120, 85, menuIndex);
		drawSoftKeys(g);
	}

	public static void drawItemIcon(int item, Graphics g, int x, int y) {
		// Icons are 24 by 24, one per item along a single row of resource 4.
		g.drawRegion(getImage(4), item * 24, 0, 24, 24, 0, x, y, 20);
	}

	public static void drawMoney(Graphics g, int money, int x, int y) {
		drawText(g, "金钱：" + money / 1000 + "金" + money % 1000 + "银", x, y + 4, 0, 0, 0xFFC700);
	}

	/** A skill book teaches its skill: one charm for it, and the book is used up. */
	public static void learnSkill(byte item, int count) {
		// The books are items 8 to 15 and teach skills 0 to 7 in the same order. One book leaves
		// the first slot holding it, and the slot stays with count 0.
		skillCounts[item - 8] += count;
		for (int i = 0; i < itemCount; i++) {
			if (items[i] == item && itemCounts[i] > 0) {
				itemCounts[i]--;
				return;
			}
		}
	}

	/** Adds to the slot that holds the item, or takes the first free slot (999). */
	public static void addItem(int item, int count) {
		for (int i = 0; i < items.length; i++) {
			// A slot once taken is never freed here. With all 24 slots holding other items,
			// nothing is added.
			if (items[i] == item || items[i] == 999) {
				if (items[i] == 999) {
					items[i] = item;
					// itemCount is one past the highest slot used.
					itemCount = Math.max(itemCount, i + 1);
				}
				itemCounts[i] += count;
				return;
			}
		}
	}

	public static void addNamedItem(String name, int count) {
		for (int i = 0; i < itemNames.length; i++) {
			// An unknown name adds nothing.
			if (itemNames[i].equals(name)) {
				addItem(i, count);
			}
		}
	}

	private static void writeInts(DataOutputStream out, int[] values) throws IOException {
		for (int i = 0; i < values.length; i++) {
			out.writeInt(values[i]);
		}
	}

	private static void readInts(DataInputStream in, int[] values) throws IOException {
		for (int i = 0; i < values.length; i++) {
			values[i] = in.readInt();
		}
	}

	/** Keeps hasSave and every saved* field in RMS. */
	public static void saveGame() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			// The order of writes is the record's format and loadGame reads it in the same order,
			// so both change together; a changed format misreads old saves.
			out.writeInt(hasSave);
			out.writeInt(savedMoney);
			writeInts(out, savedSkills);
			writeInts(out, savedSkillCounts);
			out.writeInt(savedTask);
			out.writeInt(savedRoundId);
			out.writeInt(savedTaskRound);
			writeInts(out, savedItems);
			out.writeBoolean(savedGodMode);
			out.writeBoolean(savedPrisonLocked);
			writeInts(out, savedStoryFlags);
			writeInts(out, savedWatchStates);
			writeInts(out, savedGameStats);
			out.writeUTF(savedTaskHint == null ? "" : savedTaskHint);
			out.writeInt(savedTaskStep);
			out.writeInt(savedItemCount);
			writeInts(out, savedItemCounts);
			// the chests opened, which s/kezhan.s gives back to a continued game
			setVariable("存档宝箱开", String.valueOf(getVariable("宝箱开")));
			setVariable("存档锁箱开", String.valueOf(getVariable("锁箱开")));
			out.writeInt(getVariable("存档宝箱开"));
			out.writeInt(getVariable("存档锁箱开"));
		} catch (IOException e) {
		}
		writeRecord("rmsSave", bytes.toByteArray());
	}

	private static void loadGame() {
		byte[] data = readRecord("rmsSave");
		if (data != null) {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			try {
				// A short record throws EOFException at the first missing field, leaving that
				// field and the rest as they were.
				hasSave = in.readInt();
				savedMoney = in.readInt();
				readInts(in, savedSkills);
				readInts(in, savedSkillCounts);
				savedTask = in.readInt();
				savedRoundId = in.readInt();
				savedTaskRound = in.readInt();
				readInts(in, savedItems);
				savedGodMode = in.readBoolean();
				savedPrisonLocked = in.readBoolean();
				readInts(in, savedStoryFlags);
				readInts(in, savedWatchStates);
				readInts(in, savedGameStats);
				savedTaskHint = in.readUTF();
				savedTaskStep = in.readInt();
				savedItemCount = in.readInt();
				readInts(in, savedItemCounts);
				setVariable("存档宝箱开", String.valueOf(in.readInt()));
				setVariable("存档锁箱开", String.valueOf(in.readInt()));
			} catch (IOException e) {
			}
		}
	}

	/**
	 * On leaving the game: the sound choice and what was bought.
	 */
	public static void saveOnExit() {
		saveSettings();
		saveRecord();
	}

	// ==== 小游戏 ====
	public static String[]		gameNames		= {"猜大小", "双人骰子", "蜗牛赛跑"};
	public static int			selector;
	public static int			selector2;
	public static Image			miniGameBackground, tablePanel, ornamentImage, bigLabel, smallLabel, goldLabel, silverLabel, betBoxImage,
			arrowLeftImage, arrowRightImage, trayImage, cupImage, playerCupImage, diceImage, diceFaces, pointerImage, trackImage;
	public static int			dicePhase, guessChoice, betGold, betSilver, warnTimer, rollTick, die1, die2, die3, playerDie1, playerDie2,
			playerDie3, cupOffset, cupOffset2, resultTick;
	public static boolean		twoPlayerMode, resultShown, playerTurn, shakeLeft, shakeRight, die1Rolled, die2Rolled, die3Rolled,
			resultBig, resultSmall, guessWon, playerWon;
	public static int			racePhase, oddsTick, odds1, odds2, odds3, odds4, chosenSnail, winnerSnail, finishBlink,
			startTimer, startFrame, startCell, raceTick, raceStep, snailAction, winGold, winSilver;
	public static int			startAnimation	= 74, snailAnim1 = 70, snailAnim2 = 71, snailAnim3 = 72, snailAnim4 = 73;
	public static boolean		computingOdds, odds1Set, odds2Set, odds3Set, odds4Set, snailWon, raceRunning;
	public static int[]			oddsTable		= {1, 2, 2, 3, 3, 4, 4, 5, 6, 8};
	// How far ahead of its x the snail's head is in each frame of its crawl
	public static int[]			snailOffsets	= {18, 20, 22, 20};
	public static int			snail1X, snail1Timer, snail1Delay = 1, snail1Frame, snail1Cell;
	public static int			snail2X, snail2Timer, snail2Delay = 1, snail2Frame, snail2Cell;
	public static int			snail3X, snail3Timer, snail3Delay = 1, snail3Frame, snail3Cell;
	public static int			snail4X, snail4Timer, snail4Delay = 1, snail4Frame, snail4Cell;

	private static Image miniGameImage(boolean load, String name) {
		return load ? loadImage("mg/" + name + ".png") : null;
	}

	/** Loads the tables' images for the mini-games, or drops them. */
	public static void loadMiniGames(boolean load) {
		miniGameBackground = miniGameImage(load, "bg");
		tablePanel = miniGameImage(load, "table");
		ornamentImage = miniGameImage(load, "ornament");
		bigLabel = miniGameImage(load, "big");
		smallLabel = miniGameImage(load, "small");
		goldLabel = miniGameImage(load, "gold");
		silverLabel = miniGameImage(load, "silver");
		betBoxImage = miniGameImage(load, "betbox");
		arrowLeftImage = miniGameImage(load, "left");
		arrowRightImage = miniGameImage(load, "right");
		trayImage = miniGameImage(load, "tray");
		cupImage = miniGameImage(load, "cup");
		playerCupImage = miniGameImage(load, "playercup");
		diceImage = miniGameImage(load, "dice");
		diceFaces = miniGameImage(load, "faces");
		pointerImage = miniGameImage(load, "pointer");
		trackImage = miniGameImage(load, "track");
		// frameImages are only replaced when loading; dropping the tables leaves them.
		if (load) {
			frameImages = new Image[3];
			for (int i = 0; i < frameImages.length; i++) {
				frameImages[i] = loadImage("CG/ts" + i + ".png");
			}
		}
	}

	/** Three dice from the face strip diceImage, a third of its width apart; 0 is not rolled. */
	private static void drawThreeDice(Graphics g, int x, int y, int d1, int d2, int d3) {
		int[] dice = {d1, d2, d3};
		int size = diceImage.getHeight();
		for (int i = 0; i < 3; i++) {
			if (dice[i] > 0) {
				// Face n is cell n - 1 of a strip of squares as high as the strip: with 16-pixel
				// faces, a 4 comes from x 48.
				g.drawRegion(diceImage, (dice[i] - 1) * size, 0, size, size, 0, x + i * diceImage.getWidth() / 3, y, 20);
			}
		}
	}

	/**
	 * The computer's dice. Their sum decides big (11-18) or small (3-10).
	 */
	public static void drawDice(Graphics g, int x, int y, int anchor) {
		drawThreeDice(g, x, y, die1, die2, die3);
		// Worked out as the dice are drawn, so resultBig holds only after a draw.
		resultBig = die1 + die2 + die3 >= 11;
		resultSmall = !resultBig;
	}

	/**
	 * The player's dice in the two-player game; he wins with a higher sum than the computer's.
	 */
	public static void drawPlayerDice(Graphics g, int x, int y, int anchor) {
		drawThreeDice(g, x, y, playerDie1, playerDie2, playerDie3);
		// A tie goes to the computer.
		playerWon = playerDie1 + playerDie2 + playerDie3 > die1 + die2 + die3;
	}

	// ==== 计费 ====
	public static Image			billingBackground;
	public static String[]		billingText;
	public static int			billingNextState;
	public static int			billingProgress;
	public static int			billingTotal;
	public static String		billingCode;
	public static boolean		billingEnabled;
	public static boolean		firstBillingDone;
	public static boolean		templeBillingDone;
	public static int			paidCount;
	public static int			moneyPackCount;
	public static boolean		instantSaveBought;
	public static boolean		chestSkillBought;
	public static boolean		unlimitedMoney;
	public static int			fanMultiplier	= 1;
	public static int			stakeMultiplier	= 1;
	public static int			shopMenuIndex;
	public static int			skillShopIndex;
	public static int			charmShopIndex;
	public static String		smsContentA;
	public static String		smsContentB;
	public static String		smsNumberA;
	public static String		smsNumberB;

	private static int			billingScroll;

	public static void beginBilling() {
		billingBackground = loadImage("bill.png");
		billingScroll = 0;
	}

	public static void endBilling() {
		billingBackground = null;
	}

	/**
	 * A purchase screen: its text scrolled by billingScroll, how many of its messages went out,
	 * and the soft keys.
	 */
	public static void drawBillingScreen(Graphics g, Image background, int w, int h, String[] text, int progress, int total) {
		g.drawImage(background, 0, 0, 20);
		// the texts are wrapped in GameScreen with the small proportional font
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setClip(15, 30, w - 30, h - 90);
		for (int i = 0; i < text.length; i++) {
			drawText(g, text[i], 15, 30 + billingScroll + i * (fontHeight + 2), 0, 0, 0xffffff);
		}
		g.setClip(0, 0, w, h);
		// gameFont comes back, so later drawing is not in the small font.
		g.setFont(gameFont);
		drawText(g, "已发送 " + progress + "/" + total, w / 2, h - 50, Graphics.TOP | Graphics.HCENTER, 0, 0xFFC700);
		drawSoftKeys(g);
	}

	/** Up and down scroll the purchase text, kept within its lines. */
	public static void scrollBilling(int key, int h) {
		// lines is the text's height in pixels. Up stops at the top, and down stops once the last
		// line shows in the h - 90 window.
		int lines = billingText == null ? 0 : billingText.length * (fontHeight + 2);
		if (isUpKey(key) && billingScroll < 0) {
			billingScroll += fontHeight;
		} else if (isDownKey(key) && lines + billingScroll > h - 90) {
			billingScroll -= fontHeight;
		}
	}

	/**
	 * Sends a text message through the phone's messaging API; true only when it went out.
	 */
	public static boolean sendSms(String number, String text) {
		try {
			MessageConnection connection = (MessageConnection) Connector.open("sms://" + number);
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(text);
			connection.send(message);
			connection.close();
			// True once send returned. A send without permission throws SecurityException, which
			// also reads as false.
			return true;
		} catch (IOException e) {
			return false;
		} catch (SecurityException e) {
			return false;
		}
	}

	/** The number a setting's text holds. */
	public static int toCount(String text) {
		// A text that is not a number throws.
		return Integer.parseInt(text.trim());
	}

	/**
	 * Keeps what was bought in RMS; the start reads it back.
	 */
	public static void saveRecord() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			// The write order is the record's format; loadRecord reads it in the same order.
			out.writeInt(paidCount);
			out.writeInt(moneyPackCount);
			out.writeInt(fanMultiplier);
			out.writeInt(stakeMultiplier);
			out.writeBoolean(firstBillingDone);
			out.writeBoolean(templeBillingDone);
			out.writeBoolean(instantSaveBought);
			out.writeBoolean(chestSkillBought);
			out.writeBoolean(unlimitedMoney);
		} catch (IOException e) {
		}
		writeRecord("rmsBilling", bytes.toByteArray());
	}

	static void loadRecord() {
		byte[] data = readRecord("rmsBilling");
		if (data != null) {
			// A short record leaves the fields it lacks as they were.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			try {
				paidCount = in.readInt();
				moneyPackCount = in.readInt();
				fanMultiplier = in.readInt();
				stakeMultiplier = in.readInt();
				firstBillingDone = in.readBoolean();
				templeBillingDone = in.readBoolean();
				instantSaveBought = in.readBoolean();
				chestSkillBought = in.readBoolean();
				unlimitedMoney = in.readBoolean();
			} catch (IOException e) {
			}
		}
	}

	// ==== 麻将 ====
	public static int			mahjongType;
	public static int			mahjongLevel;
	public static int			mahjongStake;
	public static int			mahjongPlayers	= 4;
}
