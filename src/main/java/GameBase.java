import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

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
		renderScene(g);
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
		gameState = state;
		goToState(state);
		nextState = gameState;
		transition = new Transition(quick ? 4 : 10);
		transitionActive = true;
		setState(21);
	}

	public static void drawTransition(Graphics g) {
		int h = 160 * (transition.length - transition.step) / transition.length;
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(transition.images[0], 120, 160, Graphics.VCENTER | Graphics.HCENTER);
		g.setColor(0x3D2517);
		g.fillRect(0, 0, 240, 160 - h);
		g.fillRect(0, 160 + h, 240, 160 - h);
		if (++transition.step > transition.length) {
			transitionActive = false;
		}
	}

	// ---- 按键 ----
	public static boolean isConfirmKey(int key) {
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
		if (y > 320 - 40) {
			pointerConfirm = x < 60;
			pointerBack = x > 240 - 60;
		}
	}

	public static void navigateMenu(int key, int last, int step) {
		if (isUpKey(key)) {
			menuIndex = menuIndex - step < 0 ? last : menuIndex - step;
		} else if (isDownKey(key)) {
			menuIndex = menuIndex + step > last ? 0 : menuIndex + step;
		}
	}

	// ---- 图片 ----
	public static Image loadImage(String name) {
		try {
			return Image.createImage(name.charAt(0) == '/' ? name : "/" + name);
		} catch (IOException e) {
			throw new RuntimeException("missing image " + name);
		}
	}

	public static void loadResource(int id) {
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
				if (c != '\r' && c != 0xFEFF) {
					sb.append((char) c);
				}
			}
			reader.close();
		} catch (IOException e) {
			throw new RuntimeException("missing data " + path);
		}
		String[] lines = splitText(sb.toString(), '\n');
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
			if (c == '\n' || c == sep) {
				lines.add(line.toString());
				line.setLength(0);
			} else {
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
			drawText(g, lines[i], x, y + i * (fontHeight + 2), anchor, 0, color);
		}
	}

	/**
	 * Draws a number from a strip of digit cells (row row of the strip), its bottom right corner
	 * at x, y when anchor is BOTTOM|RIGHT.
	 */
	public static void drawNumber(Image digits, String number, int x, int y, int anchor, Graphics g, int w, int h, int gap, int row) {
		int width = number.length() * (w + gap) - gap;
		int left = (anchor & Graphics.RIGHT) != 0 ? x - width : x;
		int top = (anchor & Graphics.BOTTOM) != 0 ? y - h : y;
		for (int i = 0; i < number.length(); i++) {
			g.drawRegion(digits, (number.charAt(i) - '0') * w, row * h, w, h, 0, left + i * (w + gap), top, 20);
		}
	}

	// ---- 界面 ----
	public static void drawBackground(Graphics g, int type) {
		g.drawImage(getImage(1 + type), 0, 0, 20);
	}

	public static void drawPanel(Graphics g, int x, int y, int w, int h) {
		g.setColor(0x3D2517);
		g.fillRect(x, y, w, h);
		g.setColor(0x9F450C);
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
		drawPanel(g, x, y, n * 10 + 40, 30);
	}

	public static void drawCursor(Graphics g, int x, int y, int w, int h) {
		g.setColor(0xFFC700);
		g.drawRect(x, y, w - 1, h - 1);
		g.drawRect(x + 1, y + 1, w - 3, h - 3);
	}

	// ---- 动画 ----
	/**
	 * The frames of resource id, from its "/id.ani" file: the cell size, then one line of cells
	 * for each action.
	 */
	public static FrameSet getFrames(int id) {
		FrameSet set = (FrameSet) frameSets.get(new Integer(id));
		if (set == null) {
			String[] lines = readTextFile("/" + id + ".ani", 0);
			set = new FrameSet();
			String[] size = splitText(lines[0], ' ');
			set.cellWidth = Integer.parseInt(size[0]);
			set.cellHeight = Integer.parseInt(size[1]);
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
		int[] cells = set.frames[action % set.frames.length];
		return cells[frame % cells.length];
	}

	/**
	 * Draws one cell of resource id with its bottom centre at x, y.
	 */
	public static void drawAnimation(int id, Graphics g, int x, int y, int cell, boolean mirrored, boolean flipped) {
		Image img = getImage(id);
		FrameSet set = getFrames(id);
		int columns = img.getWidth() / set.cellWidth;
		int transform = mirrored ? TRANS_MIRROR : (flipped ? TRANS_FLIP : 0);
		g.drawRegion(img, cell % columns * set.cellWidth, cell / columns * set.cellHeight, set.cellWidth, set.cellHeight, transform, x, y, Graphics.BOTTOM | Graphics.HCENTER);
	}

	/**
	 * Draws the sprite's current frame, each of its resources over the last, and moves it on one
	 * frame unless held. A sprite that does not loop stops on its last frame and is finished.
	 */
	public static void drawSprite(Graphics g, Sprite sprite, int x, int y, boolean flipped, boolean mirrored, boolean held) {
		FrameSet set = null;
		for (int i = 0; i < sprite.resourceIds.length; i++) {
			set = getFrames(sprite.resourceIds[i]);
			drawAnimation(sprite.resourceIds[i], g, x, y, frameAt(set, sprite.currentAction(), sprite.frame), mirrored, flipped);
		}
		if (!held && ++sprite.frame >= set.frameCounts[sprite.currentAction() % set.frames.length]) {
			if (sprite.loop) {
				sprite.frame = 0;
			} else {
				sprite.frame--;
				sprite.finished = true;
			}
		}
	}

	public static void animateSprite(Sprite sprite, int action, int current, boolean loop) {
		if (action != current) {
			sprite.setAction((byte) action);
		}
		sprite.loop = loop;
	}

	// ---- 声音 ----
	/**
	 * Plays music track id ("/m<id>.mid") loop times (-1 for ever) while the sound is on.
	 */
	public static void playMusic(int id, int loop) {
		if (soundSetting != 1) {
			return;
		}
		stopMusic(currentMusic);
		try {
			musicPlayer = Manager.createPlayer(GameBase.class.getResourceAsStream("/m" + id + ".mid"), "audio/midi");
			musicPlayer.setLoopCount(loop);
			musicPlayer.start();
		} catch (Exception e) {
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
			byte[] data = store.getRecord(1);
			store.closeRecordStore();
			return data;
		} catch (RecordStoreException e) {
			return null;
		}
	}

	public static void writeRecord(String name, byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (RecordStoreException e) {
		}
	}

	public static void saveSettings() {
		writeRecord("rmsSettings", new byte[]{(byte) soundSetting});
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
		return value == null ? 0 : Integer.parseInt(value);
	}

	public static int randomInt(int base, int min, int max) {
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

	public static String[] loadScript(String path) {
		return readTextFile("/" + path, 0);
	}

	public static void runScript(String[] script) {
	}

	public static void executeScript() {
		scriptState = 5;
	}

	public static void tick() {
	}

	public static void resetGame() {
	}

	public static void resetWorld() {
	}

	public static void initialize() {
	}

	public static void reloadWorld() {
	}

	public static void suspendWorld() {
	}

	public static void resetCycle() {
	}

	public static void drawMap(Graphics g) {
	}

	public static void locateOnMap(int x, int y) {
	}

	public static void updateMovement() {
	}

	public static void handleMoveKey(int key) {
	}

	public static void setSpriteAction(Sprite sprite, short action) {
	}

	public static void updateSprite(Sprite sprite) {
	}

	public static void finishUpdate() {
	}

	public static Sprite getSprite(int i) {
		return null;
	}

	public static int getSpriteCount() {
		return 0;
	}

	public static boolean isCrowdType(int type) {
		return false;
	}

	public static void sortIndices(int[] keys, int[] index) {
	}

	public static void drawHud(Graphics g) {
	}

	public static void drawAttributes(Graphics g, int x, int y) {
	}

	public static void drawBrand(Graphics g) {
	}

	public static void drawGlowArrows(Graphics g) {
	}

	public static void updateTriggers() {
	}

	public static void updateEffects() {
	}

	public static void handleKey(int key) {
	}

	public static void handleDialogKey(int key) {
	}

	public static void drawDialog(Graphics g, int id) {
	}

	public static void drawArrow(Graphics g, int x, int y, int dir) {
	}

	public static void drawBubble(Graphics g, int x, int y, int kind) {
	}

	public static boolean moveCursor(int key) {
		return false;
	}

	public static void releaseDrag() {
	}

	public static boolean isBlinkHeld() {
		return false;
	}

	public static void drawRing(Graphics g, int x, int y) {
	}

	public static void drawMapView(Graphics g) {
	}

	public static void drawInfoScreen(Graphics g) {
	}

	// ==== 菜单、物品与存档 ====
	public static int			menuOffset;
	public static int[]			items			= new int[24];
	public static int[]			itemCounts		= new int[24];
	public static int			itemCount;
	public static String[]		itemNames;
	public static String[]		itemDescriptions;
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
	public static String[]		shopItemNames;
	public static int[]			shopPrices;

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

	public static boolean updateMenuOpen(boolean opening) {
		return true;
	}

	public static void closeMenu() {
	}

	public static void resetMenuState() {
	}

	public static boolean isMenuReady() {
		return true;
	}

	public static void drawMenuFrame(Graphics g) {
	}

	public static void drawMenuOpening(Graphics g) {
	}

	public static void drawSystemMenu(Graphics g) {
	}

	public static void drawItemIcon(int item, Graphics g, int x, int y) {
	}

	public static void drawMoney(Graphics g, int money, int x, int y) {
	}

	public static void learnSkill(byte item, int count) {
	}

	public static void addItem(int item, int count) {
	}

	public static void addNamedItem(String name, int count) {
	}

	public static void saveGame() {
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
	public static int			racePhase, oddsTick, odds1, odds2, odds3, odds4, chosenSnail, winnerSnail, finishBlink, startAnimation,
			startTimer, startFrame, startCell, raceTick, raceStep, snailAction, snailAnim1, snailAnim2, snailAnim3, snailAnim4, winGold,
			winSilver;
	public static boolean		computingOdds, odds1Set, odds2Set, odds3Set, odds4Set, snailWon, raceRunning;
	public static int[]			oddsTable		= {1, 2, 2, 3, 3, 4, 4, 5, 6, 8};
	public static int[]			snailOffsets	= new int[8];
	public static int			snail1X, snail1Timer, snail1Delay = 1, snail1Frame, snail1Cell;
	public static int			snail2X, snail2Timer, snail2Delay = 1, snail2Frame, snail2Cell;
	public static int			snail3X, snail3Timer, snail3Delay = 1, snail3Frame, snail3Cell;
	public static int			snail4X, snail4Timer, snail4Delay = 1, snail4Frame, snail4Cell;

	public static void drawDice(Graphics g, int x, int y, int anchor) {
	}

	public static void drawPlayerDice(Graphics g, int x, int y, int anchor) {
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

	public static void beginBilling() {
	}

	public static void endBilling() {
	}

	public static void drawBillingScreen(Graphics g, Image background, int w, int h, String[] text, int progress, int total) {
	}

	public static void scrollBilling(int key, int h) {
	}

	public static boolean sendSms(String number, String text) {
		return false;
	}

	public static int toCount(String text) {
		return 0;
	}

	/**
	 * Keeps what was bought in RMS; the start reads it back.
	 */
	public static void saveRecord() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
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

	private static void loadRecord() {
		byte[] data = readRecord("rmsBilling");
		if (data != null) {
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
