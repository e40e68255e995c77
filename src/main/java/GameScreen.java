/*
 * Runs the game's non-mahjong screens as one full-screen canvas switched by gameState: renderScene
 * draws the current state every frame and polls pressedKey to pick the next one, goToState does
 * one-off setup on entering a state, and keyPressed/keyReleased reduce raw key codes to the small
 * codes and held flags that renderScene reads. The constructor loads role and billing tables,
 * builds a sine table for the story wipes and registers the numeric names that scripts use. Static
 * fields here and inherited GameBase fields carry story counters, bets and billing flags across
 * frames. Purchases send SMS from a confirmation state, and goToState(32) hands control to a
 * separate mahjong canvas and thread.
 */
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Almost all state lives in fields inherited from GameBase (gameState, pressedKey, player, money
 * and billing flags), so each case below reads and writes shared state rather than local data.
 */
public final class GameScreen extends GameBase {
	/**
	 * Loaded once in the constructor when still null and drawn by drawMinimap in the top-right
	 * corner of the main scene.
	 */
	private static Image	 mapImage;

	// 结局字幕
	private static int			creditsOffset	= 0;
	/**
	 * Loaded on the first frame of the ending (state 41) and kept afterwards, because that state
	 * only loads it while it is null.
	 */
	private static Image			winImage;
	/**
	 * Re-wrapped to a 220-pixel width on every frame of state 41 and scrolled upward through the
	 * lower half of the screen.
	 */
	private static String		endingText		= "涵哥终于战胜了雀圣，赢得了“雀圣”的称号！雀圣县的人都以他为荣，然而涵哥却只想从雀圣口中知道如何才能回到现代。"
														+ "于是涵哥问起雀圣关于未来人之事，雀圣回答，他所得知的未来人就是涵哥自己。"
														+ "涵哥一听，心知这些天的努力将付诸东流，大惊失色。"
														+ "谁知这一惊，居然醒了过来。原来一切都只是一场梦。"
														+ "涵哥悠悠醒过来，望着眼前的麻将，怅然若失又若有所得……";

	/**
	 * Loaded by drawTitleMenu when a new game is chosen, drawn by the watch-story prompt (state
	 * 45), and set to null when that prompt or the direct story start moves on.
	 */
	private static Image			cgBackground;
	/**
	 * Four poster images, created on the first frame of state 33 and dropped when that screen is
	 * left with key 7.
	 */
	private static Image[]		posterImages;

	/**
	 * Page counter for the opening story. Pages 0-15 advance only on a confirm key; from 16 on it
	 * rises by one each frame unless storyHold is set, and drawIntroFade forces it to 20 when its
	 * wipe finishes.
	 */
	private static int			storyIndex;
	/**
	 * Counts from 0 to 30 once storyDone is set, switching the lantern image every 5 steps; at 30
	 * it waits until a confirm key raises it to 31, which starts the final fade-out.
	 */
	private static int			finalFadeStep;
	/**
	 * Set when the second held dialogue page is passed; switches state 39 from the story pages to
	 * the lantern sequence.
	 */
	private static boolean		storyDone;
	/**
	 * While true, storyIndex stops advancing by itself and only the confirm key moves it through
	 * pages 20 and 21.
	 */
	private static boolean		storyHold;
	/**
	 * Set by drawFadeOut when fadeTimer reaches 0; state 39 then releases the story images,
	 * records that the story was seen and leaves.
	 */
	private static boolean		fadeOutDone;
	/**
	 * Three background frames that state 39 cycles through using animFrame.
	 */
	private static Image[]		storyBackgrounds;
	/**
	 * Ticks 1-4 show frame 0, 5-9 frame 1 and 10-14 frame 2; at 15 it wraps to 0 with frame 0,
	 * giving a 15-frame cycle.
	 */
	private static int			animCounter;
	/**
	 * Index into storyBackgrounds chosen from animCounter each frame.
	 */
	private static int			animFrame;
	/**
	 * Two lantern images that alternate every 5 steps of finalFadeStep.
	 */
	private static Image[]		lanternImages;
	/**
	 * Speaker portraits drawn at the left of the dialogue frame, chosen per story page.
	 */
	private static Image[]		talkRoleImages;
	/**
	 * Figures standing in the story scene; index 0 is also the image wiped by drawIntroFade and
	 * drawFadeOut.
	 */
	private static Image[]		roleImages;
	/**
	 * Index 0 is the speech bubble and index 1 the dot that drawTalkIcon repeats up to three
	 * times.
	 */
	private static Image[]		talkBubbleImages;

	// 开场剧情对白
	private String[]			storyLines	= {"岁岁岁末迎岁初，\n年年年头接年尾。\n",
			"各位观众，这里是\n《天天向上》的节目现场，\n",
			"我们本期节目的\n主题是——雀圣。\n",
			"大家好，\n我就是兵哥啦！\n",
			"你们一定在想我们\n穿成这样是做什么？\n",
			"当然是为了扮演古人啦！\n",
			"我们本期节目\n还请来了很多嘉宾，",
			"等会大家都会以打\n麻将的形式陆续见到！\n",
			"你们知道古人在\n辞旧迎新的时候",
			"都有聚在一起\n打马吊的习惯，",
			"所以，我们本\n次节目要在现",
			"场进行一次别开\n生面的跨年麻将！\n",
			"是啊，真的好\n期待啊！据说玩",
			"跨年麻将会发生\n不可思议的事情，",
			"不知道是不是真的？",
			"好了，不多说，\n我们这就开始吧！",
			"涵哥怎么了？\n",
			"这到底发生\n什么事情了？\n",
			"咦？怎么回事？救命！\n"};
	// 帮助说明
	private String[]			helpTexts	= {"左软键：系统菜单\n右软键：进入百宝箱\n数字5键，中键：\n确定\n数字6键，右：\n向右移动\n数字4键，左：\n向左移动\n数字2键，上：\n向上移动\n",
			"系统界面\n左软键：确定\n右软键：返回\n\n游戏界面\n数字4键：\n向左移动\n数字6键：\n向右移动\n数字1键：\n查看吃碰杠的牌\n数字3键：\n查看牌桌上的牌\n#键：\n进入技能界面\n右软键：进入百宝箱\n\n吃碰胡界面：\n根据界面的提示\n按相应的按键\n数字5键：跳过\n"};

	/**
	 * Reader for the "/RPG_SMS" resource; besides the values copied in the constructor, billing
	 * states call it for prompt texts, the total fee and the per-message fee.
	 */
	private DataReader			dataReader;

	/**
	 * Frame counter for the start-up logo (state 0); the static logo image is shown for the first
	 * 19 frames, then the animated logo sprite.
	 */
	private int idleTicks;			
	/**
	 * Filled by goToState(7) with texts[25] split into lines no wider than 235 pixels at '^'
	 * marks.
	 */
	private String[] introTexts;
    /**
     * Filled by goToState(8) with texts[26] split the same way as introTexts.
     */
    private String[] endTexts;		
    /**
     * Y position of the first help or about line. Holding up moves the text down 3 pixels per
     * frame and holding down moves it up, each wrapping around the screen.
     */
    private int textScroll;
    
    /**
     * Counts down from 50 to 0 in drawIntroFade. goToState(39) sets it back when the story starts.
     */
    private static int introFadeTimer = 50;
    /**
     * Counts down from 50 to 0 in drawFadeOut. goToState(39) sets it back too.
     */
    private static int fadeTimer = 50;

    /**
     * Number of sine table entries, one per degree, so table indexes are angles in degrees.
     */
    private static int circleSteps=360;

    /**
     * Set to 180 in the constructor; drawWipe uses it to spread four full sine periods over the
     * image height.
     */
    private static int halfCircle;

    /**
     * Sine of each whole degree scaled by 1024, so sinTable[90] is about 1024 and sinTable[270] is
     * -1024.
     */
    private static short[] sinTable=null;

    /**
     * Frame counter for the speech-bubble dots; it wraps to 0 after 12 frames.
     */
    private static int talkAnimTick;
    
	/**
	 * Setup order matters: data tables are read before resetGame, the sine table exists before any
	 * story wipe is drawn, and script variables are defined before resetWorld and initialize,
	 * which may run scripts that look them up.
	 */
	public GameScreen() {
		super();

		// 设置画布全屏
		setFullScreenMode(true);
		
		// State 0 draws getImage(0) on its first frames, so resource 0 is loaded before anything
		// else here.
		loadResource(0);
		
		// Static, so a screen created later reuses the map image already held instead of reloading
		// it.
		if(mapImage==null){
			mapImage = loadImage("map.png");
		}		

				
				// Reads role names, the role table and a service number from the "/qy" resource;
				// one text is taken per entry of GameData.roleNames, so that array's length
				// decides how many texts are read.
				DataReader roleReader = new DataReader("/qy", "n73");
		        for (int i = 0; i < GameData.roleNames.length; i++) {
		            GameData.roleNames[i] = roleReader.getText(i);
		        }
		        GameData.roleTable = roleReader.getTable();
		        GameData.roleCode = roleReader.getServiceNumber();
		        
		        
				// Holds the billing configuration; it stays in a field because billing states read
				// fee totals and prompt texts from it long after construction.
				dataReader = new DataReader("/RPG_SMS", "n73");
				
				// Channel B (message 1 to number 1) is used for single-message purchases such as
				// money, charms and multipliers; channel A (message 0 to the service number) for
				// the two-message and repeated purchases.
				smsContentB = dataReader.getMessage(1);
				smsNumberB = dataReader.getNumber(1);
				smsContentA = dataReader.getMessage(0);
				smsNumberA = dataReader.getServiceNumber();
				// billingEnabled and firstBillingDone together decide, at the end of the opening
				// story and the watch-story prompt, whether the unlock billing screen is shown.
				billingEnabled = dataReader.isBillingOn();
				exitLinkEnabled = dataReader.isExitLinkOn();
				exitText = dataReader.getExitText();
				webUrl = dataReader.getUrl();
				aboutText = dataReader.getAboutText();
		
				// These images are only loaded while null, so one already held is kept.
				if (hintImage == null) {
					hintImage = getImage(55);
				}
				if (toolbarLeft == null) {
					toolbarLeft = getImage(139);
				}
		
				// Runs before the script variables below are defined, so it cannot rely on them.
				resetGame();
		

				// 生成正弦表（放大1024倍）
				halfCircle = circleSteps >> 1;
		        // Integer circle recurrence: cosine starts at 1024*radius and sine at 0, and each
		        // step takes sine/radius as the table value and rotates the pair by about 1/radius
		        // radians. radius is 360*10000/2/31415 = 57, close to 360/(2π), so one step is
		        // roughly one degree. Trace: at i=0 the value is 0 and sine becomes 58368/57 =
		        // 1024; at i=1 the value is 1024/57 = 17, matching sin 1° × 1024 ≈ 17.9.
		        sinTable = new short[circleSteps];
		        int radius = (circleSteps * 10000 / 2 / 31415);
		        int cosine = 1024 * radius, sine = 0;
		        for (int i = 0; i < circleSteps; i++) {
		            int value = sine / radius;
		            sinTable[i] = (short) value;
		            cosine -= value;
		            sine += cosine / radius;
		        }
		        // The recurrence drifts slightly over 360 steps, so the two points that must be
		        // exact, 180 and 270 degrees, are overwritten with 0 and -1024.
		        sinTable[180] = 0;
		        sinTable[270] = -1024;
		
		
				// 读取资源文件
				texts = readTextFile("/res/l_ch.txt", 2);


				// Each name defined here maps to a number that scripts look up. Several match
				// renderScene or goToState cases: GAME_SAVE is 20 (save), GAME_END 19, 游戏状态 3
				// (main scene), 切换麻将 32 (mahjong hand-off), 商店 35 (shop) and 游戏通关 41 (ending).
				defineVariable("GAME_SAVE", String.valueOf(20));
				defineVariable("GAME_END", String.valueOf(19));
				defineVariable("接受任务", String.valueOf(30));
				defineVariable("得到奖励", String.valueOf(31));
		
				defineVariable("故事状态", String.valueOf(9));
				defineVariable("游戏状态", String.valueOf(3));
				defineVariable("切换麻将", String.valueOf(32));
				defineVariable("joinL", String.valueOf(2312));
				defineVariable("joinR", String.valueOf(2313));
		
				// Trigger kinds numbered 0-7; note 物理图块触发 further down also maps to 7, the same
				// value as ROLL.
				defineVariable("自动触发", String.valueOf(0));
				defineVariable("坐标触发", String.valueOf(1));
				defineVariable("行列触发", String.valueOf(2));
				defineVariable("时间触发", String.valueOf(3));
				defineVariable("精灵触发", String.valueOf(4));
				defineVariable("人数触发", String.valueOf(5));
				defineVariable("坐标按键触发", String.valueOf(6));
				defineVariable("ROLL", String.valueOf(7));
				defineVariable("DEAD", String.valueOf(3840));
				defineVariable("STAND", String.valueOf(0));
		
				// Character and object names mapped to sprite ids used by scripts; two names must
				// not share an id unless they mean the same sprite.
				defineVariable("杨乐乐", String.valueOf(4));
				defineVariable("惜君", String.valueOf(5));
				defineVariable("乞丐", String.valueOf(50));
				defineVariable("1号树", String.valueOf(51));
				defineVariable("2号树", String.valueOf(52));
				defineVariable("当铺老板", String.valueOf(49));
				defineVariable("食客1", String.valueOf(45));
				defineVariable("食客2", String.valueOf(46));
				defineVariable("食客3", String.valueOf(47));
				defineVariable("食客4", String.valueOf(48));
				defineVariable("店小二", String.valueOf(44));
				defineVariable("大兵", String.valueOf(6));
				defineVariable("掌柜的", String.valueOf(53));
		
				defineVariable("何炅", String.valueOf(7));
		
				// Task and round variables start at 0; goToState(3) sets them to "0" again for a
				// new game, and goToState(4) restores them from the saved values.
				defineVariable("任务牌局", String.valueOf(0));
				defineVariable("当前执行任务", String.valueOf(0));
				defineVariable("牌局ID", String.valueOf(0));
		
				defineVariable("马可", String.valueOf(8));
				defineVariable("绵羊音", String.valueOf(9));
				defineVariable("春哥", String.valueOf(10));
		
				defineVariable("麻将切出", String.valueOf(0));
		
				defineVariable("海涛", String.valueOf(2));
				defineVariable("谢娜", String.valueOf(3));
				defineVariable("维嘉", String.valueOf(11));
				defineVariable("欧弟", String.valueOf(12));
				defineVariable("吴昕", String.valueOf(13));
				defineVariable("男路人1", String.valueOf(14));
				defineVariable("男路人2", String.valueOf(15));
				defineVariable("女路人1", String.valueOf(16));
				defineVariable("妇女", String.valueOf(17));
				defineVariable("女路人2", String.valueOf(18));
		
				defineVariable("商店", String.valueOf(35));
		
				defineVariable("宝箱", String.valueOf(19));
		
				defineVariable("游戏通关", String.valueOf(41));
		
				defineVariable("物理图块触发", String.valueOf(7));
		
		
				
						// The record store "rmsRPGCG" is opened without creating it. If it exists
						// and holds record 1, the opening story counts as already watched; any
						// RecordStoreException, such as a missing store or record, leaves
						// introSeen as it was. State 39 writes this record when the story
						// finishes.
						try{
							RecordStore r=RecordStore.openRecordStore("rmsRPGCG", false);
							try{
								r.getRecord(1);
								introSeen = true;
							}finally{
								// Closed in finally so the store is released whether or not
								// getRecord succeeds.
								r.closeRecordStore();
							}
						}catch (RecordStoreException e) {

						}
		
				// Logo animation built from resources 140 and 141; state 0 shows it after the
				// static logo and moves on when its finished flag is set. goToState for states 2
				// and 11 replaces it with a sprite built from resources 20 and 21.
				logoSprite = new Sprite();
				logoSprite.resourceIds = new int[]{140,141};
				loadResource(140);
				loadResource(141);
				// The world is reset before initialize, so initialize starts from a cleared world.
				resetWorld();
				initialize();
	}
	/**
	 * 绘制菜单框
	 */
	private void drawFrame(Graphics g, int x, int y, int w, int h) {
		// Frame of w tiles across and h rows down: the filled background is w*10+40 pixels wide
		// and 40+(h-1)*10 high. Example drawFrame(g, 0, 250, 20, 3) fills 240×60 from y 250. Top
		// and bottom edges are frameImages[0] tiles (the bottom flipped), left and right edges
		// frameImages[2] (the left mirrored), and the four corners frameImages[1] in four
		// orientations; the images come from CG/ts*.png.
		g.setColor(0x3D2517);
		g.fillRect(x, y, w * 10 + 40, 40 + (h - 1) * 10);
		for (int i = 0; i < w; i++)
			g.drawImage(frameImages[0], x + 20 + i * 10, y, 0);
		for (int i = 0; i < w; i++)
			drawImageFlipped(g, frameImages[0], x + 20 + i * 10, y + 20 + 5 + h * 10, 0);
		for (int i = 0; i < h; i++)
			drawImageMirrored(g, frameImages[2], x, y + 10 + i * 10, 0);
		for (int i = 0; i < h; i++)
			g.drawImage(frameImages[2], x + 20 + w * frameImages[0].getWidth() + 16, y + 10 + i
					* 10, 0);
		drawImageRotated(g, frameImages[1], x, y, 0);
		drawImageFlipped(g, frameImages[1], x, y + 20 + (h - 1) * 10, 0);
		g.drawImage(frameImages[1], x + 20 + w * frameImages[0].getWidth(), y, 0);
		drawImageRotated180(g, frameImages[1], x + 20 + w * frameImages[0].getWidth(), y + 20 + (h - 1) * 10, 0);
	}


/**
 * Called each frame while storyIndex is 60-119. Because storyIndex still rises one per frame, it
 * is 109 when the 50th call brings the timer to 0; the timer is then clamped, storyHold is set and
 * storyIndex jumps to 20, so the two held dialogue pages follow the wipe. Returns true only once
 * the timer has reached 0.
 */
private static boolean drawIntroFade(Graphics g, int step) {
        // 剧情转场
        introFadeTimer--;
        // Checked before drawing so that the last frame is drawn with a width of 0 and the story
        // switches to the held pages at once.
        if (introFadeTimer <= 0) {
            introFadeTimer = 0;
            storyHold=true;
            storyIndex=20;
        }
        // Wipes roleImages[0] at its story position (98, 194); with time 0 its visible width is 0,
        // so it disappears.
        drawWipe(g,introFadeTimer, 50, 0, roleImages[0], 98, 194,4);
        if (introFadeTimer <= 0) {
            return true;
        }
        return false;
    }
	/**
	 * Same countdown as drawIntroFade but on fadeTimer; reaching 0 sets fadeOutDone, which state
	 * 39 uses to leave the story. Returns true from then on.
	 */
	private static boolean drawFadeOut(Graphics g, int fps, Image img) {
		        // 剧情转场
		        fadeTimer--;
		        if (fadeTimer <= 0) {
		            fadeTimer = 0;
		        fadeOutDone=true;
		        }
		        // The position centres the image horizontally on x 120 with its bottom on y 240,
		        // computed from roleImages[0]'s size; state 39 passes roleImages[0] itself.
		        drawWipe(g,fadeTimer, 50, 0, img, 120-roleImages[0].getWidth()/2, 240-roleImages[0].getHeight(),4);
		        if (fadeTimer <= 0) {
		            return true;
		        }
		        return false;
		    }

/**
 * 按行绘制正弦扭曲的图片
 */
private static void drawWipe(Graphics g, int time, int durTime, int magic1, Image img, int x, int y,int dist) {

        // Each image row is drawn through a one-pixel-high clip. The visible width w*time/50
        // shrinks to 0 as time falls, while the sideways wave amplitude grows from 0 to w/4. The
        // start angle is time*360/50 degrees and each row adds 1440/h degrees, so the image height
        // spans four sine periods. Example w=40, h=80, time=25: width 20, amplitude 5, start 180°,
        // step 18°; row 0 is unshifted and row 5 (270°) shifts -5 pixels. The clip is left on the
        // last row.
        int h = img.getHeight();
        int w = img.getWidth();
        int w2 = (w >> 1);
        int sw = w * time / 50;
        int amplitude = (w * (50 - time) ) / 200;
        int angle = (time * circleSteps) / 50;
        int inc = halfCircle * 8 / h;
        for (int i = 0; i < h; i++) {
            // The angle is never negative because callers keep time at 0 or above, so the modulo
            // keeps it inside the table.
            int ai = (angle) % circleSteps;
            // The table holds sine × 1024, so shifting right by 10 scales it back to pixels.
            int shift = amplitude * sinTable[ai] >> 10;
            g.setClip(x + w2 - sw / 2 + shift, y + i, sw, 1);
            // Anchor 20 is TOP|LEFT; the whole image is drawn for every row and the clip keeps
            // only that row.
            g.drawImage(img, x + shift,y, 20);
            angle += inc;
        }
    }
 /**
  * A 12-frame cycle: ticks 1-3 show one dot, 4-7 two and 8-11 three, drawn 4 pixels apart at y 188
  * over a bubble at y 184; tick 12 resets the counter and shows only the bubble. The bubble's y is
  * fixed, so only x moves it between speakers.
  */
 private static void drawTalkIcon(Graphics g,int x, int y) {
        talkAnimTick++;
        g.drawImage(talkBubbleImages[0], x+0, 184, 0);
        if (talkAnimTick < 4) {
            g.drawImage(talkBubbleImages[1], x+2, 188, 0);
        } else if (talkAnimTick < 8) {
            g.drawImage(talkBubbleImages[1], x+2, 188, 0);
            g.drawImage(talkBubbleImages[1], x+6, 188, 0);
        } else if (talkAnimTick < 12){
            g.drawImage(talkBubbleImages[1], x+2, 188, 0);
            g.drawImage(talkBubbleImages[1], x+6, 188, 0);
            g.drawImage(talkBubbleImages[1], x+10, 188, 0);
        }else{
            talkAnimTick=0;
        }
    }
	/**
	 * 地图模式绘制小地图
	 */
	private void drawMinimap(Graphics g) {
		// The clip limits drawing to the map image placed in the top-right corner; it is restored
		// to the full 240×320 screen at the end.
		g.setClip(240 - mapImage.getWidth(), 0,
				mapImage.getWidth(), mapImage.getHeight());
		g.drawImage(mapImage, 240-mapImage.getWidth(), 0, 0);

		g.setColor(0x00ff00);
		locateOnMap(player.posX, player.posY);
		// World coordinates are scaled by 16/320. Example: posX 640 gives x 32, drawn 7+32 pixels
		// from the map's left edge.
		int x = 16 * player.posX / 320;
		int y = 16 * player.posY / 320;
		g.fillRect(240-mapImage.getWidth() + 7 + x, y+6, 1, 1);

		g.setClip(0, 0, 240, 320);
	}

	/**
	 * 主渲染方法
	 */
	public final void renderScene(Graphics g) {
		// Runs once per frame; the font and a full-screen clip are reset first because earlier
		// states and helpers leave their own clip behind.
		g.setFont(gameFont);
		g.setClip(0, 0, 240, 320);

		switch (gameState) {
		
		   // Start-up logo: a white screen with image 0 for the first 19 frames, then the animated
		   // logo sprite on black until its finished flag moves the game to the sound question.
		   case 0: // 游戏启动Logo
	                idleTicks++;
	                g.setColor(0xffffff);
	                g.fillRect(0, 0, 240, 320);

	                if (idleTicks < 20) {
	                    g.drawImage(getImage(0), 240 / 2, (320 - getImage(0).getWidth()) >> 1, Graphics.TOP | Graphics.HCENTER);
	                }else{
	            		g.setColor(0x000000);
	            		g.fillRect(0, 0, 240, 320);
	            		         
	            		this.drawSprite(g,logoSprite, 240/2, 320/2, false, false, false);
	            		
	            		if(logoSprite.finished){
	            		changeState(1, false);}
	                }
	                break;

		// First-run sound question: confirm turns sound on, starts track 0 looping (second
		// argument -1 because currentMusic is 0) and saves the settings; back turns sound off.
		// Both answers go to the press-any-key screen, state 11.
		case 1: {
			// 启动时询问是否开启声音
			drawBackground(g, 0);
			g.drawImage(getImage(2), 240 / 2,
					160 - getImage(2).getHeight(), Graphics.TOP | Graphics.HCENTER);
			g.setColor(0xffffff);
			g.drawString("是否开启声音", 240 / 2, 165, Graphics.TOP | Graphics.HCENTER);
			drawSoftKeys(g);
			filterKey(pressedKey);
			if (isConfirmKey(pressedKey) || isPointerConfirm()) {
				GameBase.soundSetting = 1;
				GameData.soundOn = true;
				currentMusic = 0;
				playMusic(0, currentMusic == 0 ? -1 : 1);
				saveSettings();
				changeState(11, false);
			} else if (isBackKey(pressedKey) || isPointerBack()) {
				GameBase.soundSetting = 0;
				GameData.soundOn = false;
				changeState(11, false);
			}
			break;
		}
	                
		case 2: // 主菜单
			drawBackground(g, 0);
			drawTitleMenu(g);
			break;

		// Main scene. Each frame the world is advanced first (script tick, movement, triggers,
		// effects, sprites) and only then drawn, so drawing always shows this frame's positions.
		case 3: {
			// 刷新精灵
			tick();
			updateMovement();
			updateTriggers();
			updateEffects();
			updateSprite(player);

			// Crowd-type sprites beyond maxCrowdSprites are neither updated nor drawn in this
			// frame; other sprites always are. The player goes first at index 0 of the draw list.
			int count = 0;
			TextList drawnSprites = new TextList();
			drawnSprites.add(player);
			for (int i = 1; i < getSpriteCount(); i++) {
				Sprite sp = getSprite(i);
				if (isCrowdType(sp.type)) {
					if (count < (super.maxCrowdSprites)) {
						updateSprite(sp);
						drawnSprites.add(sp);
						count++;
					}
				} else {
					updateSprite(sp);
					drawnSprites.add(sp);
				}
			}
			finishUpdate();

			// 绘制地图
			drawMap(g);
			// 绘制指示箭头
			arrowTick++;
			if (arrowTick % 8 >= 4) {
				++arrowOffset;
			} else {
				--arrowOffset;
			}
			// Each arrowList entry holds x, y and a kind as an int array.
			for (int i = 0; i < arrowCount; i++) {
				drawArrow(g, ((int[]) arrowList.get(i))[0], ((int[]) arrowList.get(i))[1], ((int[]) arrowList.get(i))[2]);
			}

			// 绘制精灵
			int spriteTotal = drawnSprites.size();
			// Sort keys are each sprite's depthRow shifted by its depthShift; sortedIndex gives
			// the drawing order.
			int[] sortKeys = new int[spriteTotal];
			int[] sortedIndex = new int[spriteTotal];
			for (int i = 0; i < spriteTotal; i++) {
				Sprite sp = (Sprite) drawnSprites.get(i);
				sortKeys[i] = (sp.depthRow << sp.depthShift);
				sortedIndex[i] = i;
			}
			// The player is at index 0, so adding one means the player never ties with another
			// sprite on the same depth row.
			sortKeys[0]++; // 玩家排序值加一
			sortIndices(sortKeys, sortedIndex);
			Sprite sp1;
			for (int i = 0; i < spriteTotal; i++) {
				sp1 = (Sprite) drawnSprites.get(sortedIndex[i]);
				// Type 0 sprites (the player) may skip a frame while blinking; all other types are
				// drawn every frame.
				switch (sp1.type) {
					case 0:
						if (!sp1.visible)
							g.setColor(0x2E2E2E);
						// 玩家闪烁
						if (playerBlinking && blinkCounter-- % 3 == 0) {
							// Blinking skips the player every frame where blinkCounter (before its
							// decrement) is a multiple of 3; once the counter reaches 0 or below
							// and isBlinkHeld() is false, blinking stops and the counter is
							// cleared.
							if (!isBlinkHeld() && blinkCounter <= 0) {
								playerBlinking = !playerBlinking;
								blinkCounter = 0;
							}
							// Only leaves the inner switch, so the player is simply not drawn in
							// this frame.
							break;
						}
						// Bit 0 of the current action selects the horizontal flip; sprites are
						// placed by their centre x and their y plus half their height, relative to
						// the camera.
						drawSprite(g, sp1, sp1.posX - cameraX, sp1.posY + (sp1.height >> 1)
								- cameraY, false, (sp1.currentAction() & 0x1) != 0, false);
						break;
					default:
						if (sp1 != null) {
							if (!sp1.visible)
								g.setColor(0x2E2E2E);
							drawSprite(g, sp1, sp1.posX - cameraX, sp1.posY + (sp1.height >> 1)
									- cameraY, false, (sp1.currentAction() & 0x1) != 0, false);
						}
						break;
				}
			}

			// 绘制气泡
			for (int i = 0; i < bubbleCount; i++) {
				// Each bubbleList entry holds x, y and a bubble kind as an int array.
				drawBubble(g, ((int[]) bubbleList.get(i))[0], ((int[]) bubbleList.get(i))[1], ((int[]) bubbleList.get(i))[2]);
			}

			if (tipText != null) {
				// The timer is compared before it is incremented, so a tip is cleared on the 32nd
				// frame after it appears.
				if (tipTimer++ > 30) {
					tipText = null;
					tipTimer = 0;
				}
			}

			// 绘制底部工具条
			g.setColor(0x00ff00);
			// Bottom toolbar halves anchored to the lower-left and lower-right corners; the HUD,
			// attributes, brand and minimap are drawn over them.
			g.drawImage(toolbarLeft,
					0, 320 - toolbarLeft.getHeight(),
					0);
			
			g.drawImage(toolbarRight, 240, 320 - toolbarRight.getHeight(), Graphics.TOP | Graphics.RIGHT);
			
			
			
			drawGlowArrows(g);
			drawHud(g);
			// 绘制人物属性
			drawAttributes(g, 5, 275);
			drawBrand(g);
			// 绘制地图
			drawMinimap(g);
			// Optional ring drawn at the screen centre (120, 160).
			if (showRing) {
				drawRing(g, 120, 160);
			}
			
			

            // When billing is on and the first billing has not yet happened, reaching task 5 opens
            // the billing prompt once. firstBillingDone is set and saved before anything is sent,
            // so this prompt does not return even if the player backs out of it.
            if (GameBase.billingEnabled &&!GameBase.firstBillingDone)
        	 {	 
        	switch (getVariable("当前执行任务")) {
        case 5:
         // beginBilling is called before the prompt fields are filled; the prompt itself is state
         // 99, which continues to state 117 on a successful send.
         beginBilling();
        	 billingText= wrapText(dataReader.getText(0),210,Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN, Font.SIZE_SMALL), 'n');
         	 // billingCode "00" is appended to the product prefix in state 99's message.
         	 firstBillingDone=true;
         	saveRecord();
         	billingNextState=117;	
         	billingProgress=0; 	
         	billingTotal=1;	
         	billingCode="00";  
         	setState(99);
         	 break;
         	 }        	 
               }
            	
        	  // While templeBillingDone is false, task 12 on map 21 opens the temple prompt
        	  // (billingNextState 118). Backing out of state 99 returns to state 3, where this
        	  // test fires again on the next frame as long as these variables are unchanged.
        	  if (!GameBase.templeBillingDone){
         	  switch (getVariable("当前执行任务")) { 
         	  case 12:
         	  switch (getVariable("地图ID")) {
         	  case 21:
         	beginBilling();
        	 billingText= wrapText(dataReader.getText(1),210,Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN, Font.SIZE_SMALL), 'n');
         	billingNextState=118;	
         	billingProgress=0; 	
         	billingTotal=1;	
         	billingCode="01"; 
         	setState(99);
         	break;
              	  }
         	break;
         	}
               }
        		if(GameBase.unlimitedMoney){
        			// Money is pinned to 9999 gold (9,999,000 silver units, 1000 per gold) on
        			// every frame once unlimited money is bought.
        			player.money=9999*1000;
        	}
        	
			break;
		}

		// Sound toggle from the menus; back returns to the system menu (26) if it was opened from
		// there, otherwise to the title (2).
		case 5: {
		    // 声音开关
		    drawBackground(g, 0);
			g.drawImage(getImage(2), 240 / 2,
					160 - getImage(2).getHeight(), Graphics.TOP | Graphics.HCENTER);
			g.setColor(0xffffff);
			g.drawString("是否开启声音", 240 / 2, 165, Graphics.TOP | Graphics.HCENTER);
			drawSoftKeys(g);
			filterKey(pressedKey);
			if (isConfirmKey(pressedKey) || isPointerConfirm()) {
				// 1 - soundSetting flips 0 and 1; soundOn follows the new value and the setting is
				// saved at once.
				if ((GameBase.soundSetting = 1 - GameBase.soundSetting) == 1) {
					GameData.soundOn = true;
				} else {
					GameData.soundOn = false;
				}
				saveSettings();
			} else if (isBackKey(pressedKey) || isPointerBack()) {
				if (GameBase.returnState == 26)
					setState(26);
				else
					setState(2);
			}

			break;
		}

		// Help pages. The chosen text is re-wrapped every frame at '\n' to 230 pixels and drawn
		// from textScroll downward, one line every fontHeight+2 pixels.
		case 7:
			g.setFont(gameFont);
			g.setColor(0x000000);
			drawPanel(g, 0, 0, 240, 320);
			g.setColor(0xffffff);
			if (GameBase.helpPage == 0) {
				textLines = wrapText(helpTexts[0], 240 - 10, gameFont,
						'\n'); // 反斜杠来自动分行
				for (int i = 0; i < textLines.length; i++) {
					g.drawString(textLines[i], 240 / 2, textScroll + i
							* (fontHeight + 2), Graphics.TOP | Graphics.HCENTER);
				}
			} else {
				textLines = wrapText(helpTexts[1], 240 - 10, gameFont,
						'\n'); // 反斜杠来自动分行
				for (int i = 0; i < textLines.length; i++) {
					g.drawString(textLines[i], 240 / 2, textScroll + i
							* (fontHeight + 2), Graphics.TOP | Graphics.HCENTER);
				}
			}
			g.drawString("翻页", 0, 320, Graphics.BOTTOM
					| Graphics.LEFT);
			g.drawString("返回", 240, 320,
					Graphics.BOTTOM | Graphics.RIGHT);
			// Keys 6 and 7 are the soft-key codes produced by keyPressed (codes 21 and 22 map to
			// them).
			switch (pressedKey) {
				case 6:
					// 1 - helpPage flips between the two pages, and the scroll resets to 10 so the
					// new page starts at the top.
					GameBase.helpPage = 1 - GameBase.helpPage;
					textScroll = 10;
					break;
				case 7:
					// 返回
					if (GameBase.returnState == 26)
						setState(26);
					else
						setState(2);
					break;
			}

			// 自动滚动处理
			if (upHeld) {
				// When the text has moved below the screen it is placed just above the top, at
				// minus its line count times fontHeight. Example: 20 lines at fontHeight 16
				// restart at -320.
				textScroll += 3;
				if (textScroll > 320) {
					textScroll = -fontHeight * textLines.length;
				}
			}
			// Mirror of the rule above: once the last line is above the top, the text restarts at
			// y 320.
			if (downHeld) {
				textScroll -= 3;
				if (textScroll + fontHeight * textLines.length < 0) {
					textScroll = 320;
				}
			}
			break;

		// About screen: the about text read from the billing resource, wrapped and scrolled like
		// the help pages; only key 7 leaves, resetting the scroll to 10.
		case 8:
			g.setFont(gameFont);
			drawPanel(g, 0, 0, 240, 320);
			g.setColor(0xffffff);
			textLines = wrapText(GameBase.aboutText, 240 - 10, gameFont,
					'\n'); // 反斜杠来自动分行
			for (int i = 0; i < textLines.length; i++) {
				g.drawString(textLines[i], 240 / 2, textScroll + i
						* (fontHeight + 2), Graphics.TOP | Graphics.HCENTER);
			}
			g.drawString("返回", 240, 320,
					Graphics.BOTTOM | Graphics.RIGHT);
			switch (pressedKey) {
				case 7:
					// 返回
					setState(2);
					textScroll = 10;
					break;
			}

			// 自动滚动处理
			if (upHeld) {
				textScroll += 3;
				if (textScroll > 320) {
					textScroll = -fontHeight * textLines.length;
				}
			}
			if (downHeld) {
				textScroll -= 3;
				if (textScroll + fontHeight * textLines.length < 0) {
					textScroll = 320;
				}
			}
			break;

		// In-game menu with five entries that wrap at both ends. Entries 1-3 assign gameState
		// directly instead of calling setState, so they switch straight to the item, skill and
		// task screens.
		case 10: {
	
			drawMenuFrame(g);
			GameBase.updateMenuOpen(true);
			if (isConfirmKey(pressedKey)) {
				switch (menuIndex) {
					// Entry 0 closes the menu and suspends the world before opening the mini-game
					// selector (state 42).
					case 0:
						GameBase.closeMenu();
						GameBase.resetMenuState();
						suspendWorld();
						setState(42);
						break;
					case 1:
						GameBase.gameState = 23;
						break;
					case 2:
						GameBase.gameState = 24;
						break;
					case 3:
						GameBase.gameState = 25;
						break;
					// Entry 4 opens the system menu and resets the menu position so it opens on
					// its first entry.
					case 4:
						setState(26);
						menuOffset = 0;
						menuIndex = 0;
						break;
				}
				// Cleared so the same key press is not handled again later in this frame.
				pressedKey = 0;
			} else if (isUpKey(pressedKey)) {
				// 左移
				if (menuIndex > 0)
					menuIndex--;
				else
					menuIndex = 4;
			} else if (isDownKey(pressedKey)) {
				// 右移 
				if (menuIndex < 4)
					menuIndex++;
				else
					menuIndex = 0;
			} else if (isBackKey(pressedKey)) {
				// Back resumes the main scene and closes the menu.
				setState(3);
				GameBase.closeMenu();
			}
			break;
		}
		case 11:
			drawPressAnyKey(g);
			break;
			
		// Any key returns to the title.
		case 18:
			drawBackground(g, 0);
			if (pressedKey != 0)
			changeState(2, false);
			break;	

		// Both branches lead to state 6, which reloads the world in goToState; a menu key is
		// treated like any other key.
		case 19:
			drawBackground(g, 0);
			if (isMenuKey(pressedKey)) {
				changeState(6, true);
			} else if (pressedKey != 0) {
				changeState(6, true);
			}
			break;

		// Save: copies money, skills, task variables, items, flags, watch states, statistics, task
		// progress and item counts into the saved* fields, marks that a save exists, writes it
		// with saveGame, then shows the saving message for this one frame before the success
		// screen (38). Each loop copies as many entries as the saved array holds.
		case 20:
			// 记录属性
			// 1.金钱
			savedMoney = player.money;
			// 2.1背包
			for (int i = 0; i < savedSkills.length; i++) {
				savedSkills[i] = skills[i];
			}
			// 2.2 数量
			for (int i = 0; i < savedSkillCounts.length; i++) {
				savedSkillCounts[i] = skillCounts[i];
			}
			// 3. 当前任务牌局
			savedTask = getVariable("当前执行任务");
			savedRoundId = getVariable("牌局ID");
			savedTaskRound = getVariable("任务牌局");
			// 4.地图状态
			for (int i = 0; i < savedItems.length; i++) {
				savedItems[i] = items[i];
			}
			// 5.精灵状态
			hasSave = 1;
			// 6.工作状态
			savedGodMode = godMode;
			// 7.剧情状态
			for (int i = 0; i < savedStoryFlags.length; i++) {
				savedStoryFlags[i] = storyFlags[i];
			}
			// 8.手表状态
			for (int i = 0; i < savedWatchStates.length; i++) {
				savedWatchStates[i] = watchStates[i];
			}
			// 9.游戏数据存档
			for (int i = 0; i < savedGameStats.length; i++) {
				savedGameStats[i] = gameStats[i];
			}
			// 10.任务模式
			savedTaskHint = taskHint;
			savedTaskStep = taskStep;
			savedItemCount = itemCount;
			
			
			// 11.对手状态
			for (int i = 0; i < savedItemCounts.length; i++) {
				savedItemCounts[i] = itemCounts[i];
			}
			// Called after every saved* field is filled, so it writes this frame's snapshot.
			saveGame();
			
			drawBox(g, 0, 140, 240, 40);
			g.setColor(0xffffff);
			g.drawString("保存中...", 240 / 2, 150,
					Graphics.TOP | Graphics.HCENTER);
			setState(38);
			break;

		// Scene transition: its images are loaded on first use and it is drawn each frame until
		// transitionActive turns false.
		case 21:
			if (transition.images == null) {
				transition.load();
			}
			drawTransition(g);

			if (!transitionActive) {
				// The next state is entered first, so the music choice below reads the map id
				// after the transition.
				setState(nextState);
				// The opening story (39) has its own music, so the field music is not changed for
				// it.
				if (gameState != 39) {
					switch (getVariable("地图ID")) {
						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 15:
						case 17:
						case 20:
							// The assignment inside the call stops fieldMusic and records it as
							// current; track 0 then replaces it and loops (-1).
							GameBase.stopMusic(GameBase.currentMusic = GameBase.fieldMusic);
							GameBase.currentMusic = 0;
							GameBase.playMusic(0, -1);
							break;
						case 9:
						case 10:
						case 11:
						case 12:
						case 13:
						case 14:
						case 16:
						case 18:
						case 19:
						case 21:
							// For these maps track 0 is stopped and fieldMusic starts looping
							// instead.
							GameBase.currentMusic = 0;
							GameBase.stopMusic(0);
							GameBase.playMusic(GameBase.currentMusic = GameBase.fieldMusic, -1);
							break;
					}
				}
				// 销毁
				transition = null;
			}
			break;
			
		case 22:
			drawMenuFrame(g);
			if(updateMenuOpen(false)){
   			 drawSprite(g, null, 140, 140, false,
   					(((Sprite) null).currentAction() & 0x1) != 0, false);
   			 // 名字
   			 g.setColor(0xFFDE00);
   			g.drawString("姓名：", 170, 90, 0);
   			g.setColor(0xffffff);
   			g.drawString("涵哥", 170, 90 + fontHeight + 5, 0);
   			 
   			if(isBackKey(pressedKey)){
   	   			gameState=10;
   	   			for(int i=0;i<((Sprite) null).resourceIds.length;i++){
   	   				 releaseResource(((Sprite) null).resourceIds[i]);
   	   			}
   	   			characterList=null;
   	   			System.gc();
   			}
   			
   		}
			break;

		case 23: {	
			drawMenuFrame(g);
			if(updateMenuOpen(false)){
			// The clip keeps the item grid inside itemColumns × itemRows cells of 30 pixels
			// starting near (100, 100).
			g.setClip(99, 99, itemColumns*30,itemRows*30);
			for(int i=0;i<itemColumns;i++){
				for(int j=0;j<itemRows;j++){
					g.setColor(0x190B02);
					g.fillRect(100+i*30, 100+j*30, 30-6, 30-6);		
					
					g.setColor(0x9F450C);
					g.drawRect(100+i*30-1, 100+j*30-1, 30-5, 30-5);							
				
				}
			}
			// Item i goes to column i%4 and row i/4: 100+i*30-(i/4*30)*4 equals 100+30*(i%4).
			// Example: i=6 is drawn at x 160, one row down, then shifted by itemScrollY.
			for(int i=0;i<itemCount;i++){
				g.setClip(99, 99, itemColumns*30,itemRows*30);
				// 999 marks an empty item slot.
				if(items[i] != 999 ){
					drawItemIcon(items[i],g,100+i*30-(i/4*30)*4, 100+itemScrollY+ i/4*30);		
					// Counts are drawn only for indices itemPage*4 to itemPage*4+11, the three
					// rows inside the window.
					if (i>=0+GameBase.itemPage*4&&i<12+GameBase.itemPage*4) {
						drawNumber(getImage(3), Integer.toString(itemCounts[i]), 100+i*30-(i/4*30)*4+30-6,100+itemScrollY+ i/4*30+30-7,40,g,7,7,2,1);
					}									
				}
			}			
				g.setClip(0, 0, 240, 320);
				g.setColor(0xFFC700);
				// itemIndex is the absolute item index; itemCursor is the cursor's visible slot,
				// so the two differ once the grid has scrolled.
				if(items[itemIndex] != 999 ){
				g.drawString("" + itemNames[items[itemIndex]], 160, 100-fontHeight-10, 0x11);}				
				drawMoney(g, player.money,100, 100+(itemRows)*30);
				 drawCursor(g, 96+ itemCursor*30-(itemCursor/4*30)*4,96+ itemCursor/4*30,30,30);
				if (isBackKey(pressedKey)) {
					gameState = 10;
				}else if (isUpKey(pressedKey)) {
					
					// If the cursor can move up a row on screen it does; otherwise the grid
					// scrolls down one row (itemScrollY +30, page -1), or back to the very top
					// when itemIndex-4 is exactly 0.
					if (itemCursor-4>=0&&itemIndex-4>=0) {
						itemCursor-=4;
						itemIndex-=4;
					}else {
						if (itemIndex-4>0) {
							itemIndex-=4;
							itemScrollY+=30;
							itemPage--;
						}else if (itemIndex-4==0) {
							itemIndex-=4;
							itemScrollY=0;
							itemPage=0;
						}
					}
					
				} else if (isDownKey(pressedKey)) {
					// Moves the cursor down one row while it stays within visibleSlots and the
					// item exists; otherwise the grid scrolls up one row instead.
					if (itemCursor+4<visibleSlots&& itemIndex+4<=itemCount-1) {
						itemCursor+=4;
						itemIndex+=4;
					}else {
						if (itemIndex+4<itemCount-1) {
							itemIndex+=4;
							itemScrollY-=30;
							itemPage++;
						}else if (itemIndex+4==itemCount-1) {
							// When the move lands exactly on the last item, the scroll jumps so
							// the last rows are visible: page (itemCount-1)/4-2. Example: 13 items
							// put the last item in row 3, giving page 1 and itemScrollY -30.
							itemIndex+=4;
							itemScrollY=-((itemCount-1)/4-2)*30;
							itemPage=((itemCount-1)/4-2);
						}
					}
					
				} else if (isLeftKey(pressedKey)) {
					
					// Left stays on screen when possible; at slot 0 it wraps the cursor to slot 3
					// and scrolls back one row.
					if (itemIndex>0&&itemCursor>0) {
						itemIndex--;
						itemCursor--;
					}else if (itemCursor==0&&itemIndex>0) {
						itemIndex--;	
						itemCursor=3;
						itemScrollY+=30;
						itemPage--;
					}
				} else if (isRightKey(pressedKey)) {
					
					// Right moves the cursor while it is under visibleSlots; otherwise it puts the
					// cursor on slot 8 and scrolls one row forward.
					if (itemCursor<visibleSlots&&itemIndex<itemCount-1) {
						itemCursor++;
						itemIndex++;
					}else if (itemIndex<itemCount-1) {
						itemIndex++;	
						itemCursor=8;
						itemScrollY-=30;
						itemPage++;
					}
				} else if (isConfirmKey(pressedKey)) {
					// Only items with a non-zero count open the use/view/cancel popup (state 27).
					if (itemCounts[itemIndex]!=0) {
						gameState=27;//选择属性
					}
				}
			}
			}
				break;

		case 24:{
			g.setClip(0, 0, 240, 320);
			drawMenuFrame(g);
			if(updateMenuOpen(false)){			
			// Eight skill rows 30 pixels apart; the clip height of 120 shows four rows at a time.
			for (int i = 0; i < 8; i++) {
				// The clip is set inside the loop because the text drawing below depends on it
				// staying in place.
				g.setClip(99, 99, 30+6*charWidth, 120);
				g.setColor(0x190B02);
				g.fillRect(100, 100+i*30, 30-6, 30-6);
				
				g.setColor(0x9F450C);
				g.drawRect(100-1, 100-1+i*30, 30-5, 30-5);									
				g.setColor(0x696969);
				g.drawString(skillNames[i],140 , 100+2+i*30+skillScrollY, 0);		//普通
		
				// Every name is first drawn grey and then redrawn gold if the skill is owned,
				// since 999 marks a skill not yet owned.
				if(skills[i] != 999 ){
					g.setColor(0xFFC700);	
					g.drawString(skillNames[i], 140, 100+2+i*30+skillScrollY, 0);		//装备
				}
				
				
				if(skillCounts[i] != 0 ){
					g.drawImage(getImage(37), 100, 100+i*30+skillScrollY, 0);		//数量				
				}					
			}
			g.setClip(0, 0, 240, 320);
			for (int i = 0; i < 8; i++) {
				// Counts are drawn only for rows skillPage to skillPage+3, the ones inside the
				// visible window.
				if(skillCounts[i] != 0 && i >=0+skillPage&&i<4+skillPage ){
					drawNumber(getImage(3), Integer.toString(skillCounts[i]), 100+(30-6), 100+i*30+ 30-7+skillScrollY,40,g,7,7,2,1);//显示数量				
				}					
			}	
			drawCursor(g, 96,96+skillCursor*30,30+6*charWidth,30);//选择框
			}
			
			// Input is handled even while the menu is still opening, outside the updateMenuOpen
			// check.
			if(isBackKey(pressedKey)){
				gameState=10;
			}else if (isUpKey(pressedKey)) {
				// The cursor moves within the four visible rows; at the top it scrolls the list
				// back instead, down to skillScrollY 0.
				if (skillCursor>0) {
					skillCursor--;
				}else if (skillScrollY<0) {
					skillPage--;
					skillScrollY+=30;
				}
				if (skillIndex>0) {
					skillIndex--;
				}
			}else if (isDownKey(pressedKey)) {
				if (skillCursor<3) {
					skillCursor++;
				}else if (skillScrollY>-120) {
					// Scrolling stops at -120, four rows up, so rows 4-7 fill the window;
					// skillIndex is kept between 0 and 7.
					skillScrollY-=30;
					skillPage++;
				}
				if (skillIndex<7) {
					skillIndex++;
				}
		}
	}
			break;

		// Task hint screen: the hint is wrapped at '^' to 130 pixels, starting 4 characters left
		// of the title's x position.
		case 25: {
			int x = 240 / 2 + 2 * charWidth;
			drawMenuFrame(g);
			if(updateMenuOpen(false)){
			// 绘制任务提示
			g.setColor(0xFFDE00);
			g.drawString("任务提示", x, 70, 0x11);
			// With no hint set, only the heading is shown.
			if (taskHint != null) {
				drawWrappedText(taskHint, x - 4 * charWidth,
						70 + fontHeight + 2, 0, g, 0xFFFFFF,
						130, '^');

			}
			}					
			if (isBackKey(pressedKey)) {
				gameState = 10;
			}
			break;
		}
		// System menu: five entries that wrap, drawn only after its opening animation has
		// finished.
		case 26:
			if (isMenuReady()) {
				drawSystemMenu(g);
				if (isConfirmKey(pressedKey)) {
					switch (menuIndex) {
						case 0:
							setState(3);
							GameBase.closeMenu();
							break;
						case 1:
							// Saving from here needs the instant-save purchase; without it the
							// menu goes straight to the two-message purchase screen 106, without
							// passing through the state 99 prompt.
							if (GameBase.instantSaveBought) {
								gameState = 20;
							}else{
							beginBilling();
							billingText= wrapText(dataReader.getText(6),210,Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN, Font.SIZE_SMALL), 'n');
							if (!GameBase.instantSaveBought) {
								setState(106);
							}}
							break;
						// Sound and help record returnState 26 so that backing out of them returns
						// here.
						case 2:
							gameState = 5;
							GameBase.returnState = 26;
							break;
						case 3:
							gameState = 7;
							GameBase.returnState = 26;
							break;
						case 4:
							changeState(2, false);
							break;
					}
					pressedKey = 0;
				} else if (isUpKey(pressedKey)) {
					// 左移
					if (menuIndex > 0)
						menuIndex--;
					else
						menuIndex = 4;
				} else if (isDownKey(pressedKey)) {
					// 右移 
					if (menuIndex < 4)
						menuIndex++;
					else
						menuIndex = 0;
				} else if (isBackKey(pressedKey)) {
					setState(3);
					GameBase.closeMenu();
				}
			} else {
				drawMenuOpening(g);
			}
			break;

		// Use/view/cancel popup for the selected item. All three labels are drawn white and the
		// selected one is drawn again in orange.
		case 27:
			
			drawBox(g, 130, 130, 50, 70);
			drawText(g, "使用", 142, 135, 0, 0, 0xFFFFFF);
			drawText(g, "查看", 142, 135 + fontHeight + 2, 0, 0, 0xFFFFFF);
			drawText(g, "取消", 142, 135 + fontHeight * 2 + 2, 0, 0, 0xFFFFFF);
			switch (popupIndex) {
				case 0:
					drawText(g, "使用", 142, 135, 0, 0, 0xFD9900);
					break;
				case 1:
					drawText(g, "查看", 142, 135 + fontHeight + 2, 0, 0, 0xFD9900);
					break;
				case 2:
					drawText(g, "取消", 142, 135 + fontHeight * 2 + 2, 0, 0, 0xFD9900);
					break;
			}
			if (isBackKey(pressedKey)) {
				gameState = 23;
			} else if (isUpKey(pressedKey)) {
				// 左移
				if (popupIndex > 0)
					popupIndex--;
				else
				popupIndex = 2;
			} else if (isDownKey(pressedKey)) {
				// 右移 
				if (popupIndex < 2)
					popupIndex++;
				else
				popupIndex = 0;
			} else if (isConfirmKey(pressedKey)) {
				// Every choice resets popupIndex to 0, so the popup opens on "use" next time.
				switch (popupIndex) {
					case 0://使用
						gameState = 29;
						popupIndex = 0;
						break;
					case 1://查看
						gameState = 28;
						popupIndex = 0;
						break;
					case 2://取消
						gameState = 23;
						popupIndex = 0;
						break;
				}
			} 
				break;
			
		// Item description for the selected item, wrapped at '^' to 110 pixels inside a 120×150
		// box.
		case 28: {
			int x1 = 100;
			int y = 100;
			drawBox(g, x1, y, 120, 150);
			g.setClip(0, 0, 240, 320);
			g.setColor(0xffffff);
			drawWrappedText(itemDescriptions[items[itemIndex]], x1+10, y+5, 0,
					g, 0xFFFFFF, 110, '^');
			if (isBackKey(pressedKey)) {
				gameState = 23;
			} 
			break;
		}

		// Using an item: each branch shows its message for 11 frames, counted in messageTimer,
		// before acting and returning to the item grid.
		case 29: //使用
			switch (items[itemIndex]) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				// Item ids 0-7 cannot be used.
				case 7: {
					messageTimer++;
					drawBox(g, 0, 140, 240, 40);
					g.setColor(0xffffff);
					g.drawString("无法使用", 240/2, 150, Graphics.TOP|Graphics.HCENTER);

					if (messageTimer > 10) {
						
						gameState = 23;
						messageTimer=0;
					}
					break;
				}
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				// Item ids 8-15 teach skill id-8. Example: item 10 shows skillNames[2], and after
				// 11 frames skills[2] is set to 10, which is no longer 999, so the skill counts as
				// owned.
				case 15: {
					messageTimer++;
					drawBox(g, 0, 140, 240, 40);
					g.setColor(0xffffff);
					g.drawString("学会技能《"
							+ skillNames[items[itemIndex] -8]
							+ "》", 240/2, 150, Graphics.TOP|Graphics.HCENTER);
					if (messageTimer > 10) {
						//背包
						skills[items[itemIndex]-8] = items[itemIndex];
						// learnSkill receives the item id with a count of 1, after the slot above
						// is filled.
						learnSkill((byte) items[itemIndex], 1);
						gameState = 23;
						messageTimer=0;
					}
					break;
				}
			}
						break;
			// Map view: up and down shift viewOffset by 5 per press; the close key returns to the
			// main scene with viewMode 0.
			case 30:
				drawMapView(g);
				if (isUpKey(pressedKey)) {
					viewOffset-=5;
				}else if (isDownKey(pressedKey)) {
					viewOffset+=5;
				}
				if (isCloseKey(pressedKey)) {
					viewMode=0;
					setState(3);
				}
				break;
				
			case 31:
				drawInfoScreen(g);
				break;

			// Poster gallery of four images; left and right (codes 3 and 4 from keyPressed) wrap
			// between 0 and 3.
			case 33: // 海报


				if (posterImages == null) {
					posterImages = new Image[4];

					for (int i = 0; i < posterImages.length; i++) {
						posterImages[i] = loadImage("haibao/" + i + ".png");
					}
				}

				g.setFont(gameFont);
				g.setColor(0x000000);
				g.fillRect(0, 0, 240, 320);
				g.setColor(0xffffff);
				g.drawImage(posterImages[posterIndex], (240) / 2, 50, Graphics.TOP | Graphics.HCENTER);
				g.drawString("左右选择", 240/2, 320-50, Graphics.TOP |Graphics.HCENTER);
				g.drawString("查看", 0, 320, Graphics.BOTTOM| Graphics.LEFT);
				g.drawString("返回", 240, 320, Graphics.BOTTOM | Graphics.RIGHT);

				switch (pressedKey) {
					
					case 3:
						if (posterIndex > 0)
							posterIndex--;
						else
							posterIndex = 3;
						break;
					case 4:
						if (posterIndex < 3)
							posterIndex++;
						else
							posterIndex = 0;
						break;
					// Key 6 asks the platform to open webUrl; ConnectionNotFoundException is
					// caught and ignored, so the gallery stays open either way.
					case 6:
						//打开web链接
						try {
							MainMidlet.instance.platformRequest(GameBase.webUrl);
						} catch (ConnectionNotFoundException cnfe) {
						}
						break;
					// Leaving releases the poster images, so they are reloaded the next time this
					// screen opens.
					case 7:
						setState(2);
						posterImages = null;
						break;
				}
				break;

			// Shop of seven cards: four slots on the top row at y 100 and three on the second at y
			// 130, with the cursor placed at column shopIndex%4 and row shopIndex/4.
			case 35: //商店


				// 绘制菜单框
				drawPanel(g, 0, 0, 240, 320);

				for (int i = 0; i < 4; i++)
					g.drawImage(getImage(37), i*30+4*15, 100,0);
				for (int i = 0; i < 3; i++)
					g.drawImage(getImage(37), i*30+4*15, 130,0);
				drawText(g, shopItemNames[shopIndex], 240/2, 70, 0x11, 0, 0xFFC700);
				drawCursor(g, 56+ shopIndex*30-(shopIndex/4*30)*4,96+shopIndex/4*30,30,30);

				// Prices are in gold per card; state 37 multiplies them by 1000 to compare with
				// money, which is kept in silver units.
				drawText(g, shopPrices[shopIndex] + "金" + "/张", 240/2,170,0x11, 0, 0xFFC700);


				if (isBackKey(pressedKey)) {
					gameState = 3;
				} else if (isConfirmKey(pressedKey)) {
					// 执行购买操作
					gameState = 36;
				} else if (isLeftKey(pressedKey)) {
					// Left and right stop at the ends of the list instead of wrapping.
					if (shopIndex > 0)
						shopIndex--;
				} else if (isRightKey(pressedKey)) {
					if (shopIndex < shopItemNames.length - 1)
						shopIndex++;
				}

				drawSoftKeys(g);
				break;

			// Buy/cancel popup; every choice resets popupIndex to 0.
			case 36: {
				drawBox(g, 90, 140, 50, 50);
				drawText(g, "购买", 102, 145, 0, 0, 0xffffff);
				drawText(g, "取消", 102, 145+fontHeight + 2, 0, 0, 0xffffff);
				switch (popupIndex) {
					case 0:
						drawText(g, "购买", 102, 145, 0, 0, 0xFD9900);
						break;
					case 1:
						drawText(g, "取消", 102, 145+fontHeight + 2, 0, 0, 0xFD9900);
						break;
				}
				if (isBackKey(pressedKey)) {
					gameState = 35;
					popupIndex = 0;
				} else if (isUpKey(pressedKey)) {
					// 左移
					if (popupIndex > 0)
						popupIndex--;
					else
					popupIndex = 1;
				} else if (isDownKey(pressedKey)) {
					// 右移 
					if (popupIndex < 1)
						popupIndex++;
					else
					popupIndex = 0;
				} else if (isConfirmKey(pressedKey)) {
					switch (popupIndex) {
						case 0://购买
							gameState = 37;
							break;
						case 1://取消
							gameState = 35;
							break;
					}
					popupIndex = 0;
				}
				break;
			}
			// Buying: the price in gold times 1000 is compared with money, which is held in silver
			// units. Example: price 5 needs at least 5000.
			case 37://购买结果
				if (player.money >= shopPrices[shopIndex] * 1000) {
					messageTimer++;
						drawBox(g, 0, 140, 240, 40);
						g.setColor(0xffffff);
						g.drawString("购买成功", 240/2, 150, Graphics.TOP|Graphics.HCENTER);

						// The money is deducted and the card added only after the 11-frame
						// message, just before returning to the shop.
						if (messageTimer > 10) {
							gameState = 35;
							player.money -= shopPrices[shopIndex] * 1000;
							GameBase.addItem(shopIndex, 1);
							messageTimer=0;
						}
				} else {
					messageTimer++;
					drawBox(g, 0, 140, 240, 40);
					g.setColor(0xffffff);
					g.drawString("金钱不足", 240/2, 150, Graphics.TOP|Graphics.HCENTER);

					if (messageTimer > 10) {
						gameState = 35;
						messageTimer=0;
					}
				}
				break;
				// 保存成功
			case 38:
				// The save success message stays until a confirm key returns to the main scene.
				drawBox(g, 0, 140, 240, 40);
				g.setColor(0xffffff);
				g.drawString("保存成功", 240/2, 150, Graphics.TOP|Graphics.HCENTER);
				if(isConfirmKey(pressedKey))
				{
					setState(3);
				}				
				break;

			// Opening story. Pages 0-15 are dialogue advanced by the confirm key; from page 16 the
			// scene runs by itself, then a wipe, two held dialogue pages, a lantern sequence and a
			// final fade. goToState(39) resets all these counters, so the story always starts from
			// page 0.
			case 39: {

				// 更新动画帧
				if (!storyDone) {
					// Background animation runs only until storyDone; afterwards the lantern
					// sequence replaces the scene.
					++animCounter;
					if (animCounter < 5) {
						animFrame = 0;
					} else if (animCounter < 10) {
						animFrame = 1;
					} else if (animCounter < 15) {
						animFrame = 2;
					} else {
						animCounter = 0;
						animFrame = 0;
					}
					g.drawImage(storyBackgrounds[animFrame], 0, 0, 0);
					g.drawImage(roleImages[3], 71, 194, 0);
					g.drawImage(roleImages[1], 126, 194, 0);
					g.drawImage(roleImages[2], 154, 194, 0);
					g.setColor(0xFAEC8C);
					// Pages below 16 show the dialogue frame and a speech bubble above the figure
					// who speaks.
					if (storyIndex < 16) {
						drawFrame(g, 0, 250, 20, 3);
						g.drawImage(roleImages[0], 98, 194, 0);
						// Bubble x positions per page range: 112 for pages 0-2, 164 for 3-7, 141
						// for 8-11, 83 for 12-14 and 112 for page 15.
						if (storyIndex< 3) {
							drawTalkIcon(g,112 , 184);
						}else if (storyIndex< 8) {
							drawTalkIcon(g,164 , 184);
						}else if (storyIndex< 12) {
							drawTalkIcon(g, 141, 184);
						}else if (storyIndex< 15) {
							drawTalkIcon(g, 83, 184);
						}else if (storyIndex< 16) {
							drawTalkIcon(g, 112, 184);
						}
						g.setColor(0xFAEC8C);
						// Page n shows storyLines[n] next to a portrait: 0-2 and 15 use portrait
						// 0, 3-7 portrait 2, 8-11 portrait 1 and 12-14 portrait 3.
						if (storyIndex == 0) {
							g.drawImage(talkRoleImages[0],  5, 204, 0);
							textLines = wrapText(storyLines[0], 190, gameFont,
									'\n');
						}else if (storyIndex == 1) {
							g.drawImage(talkRoleImages[0],  5, 204, 0);
							textLines = wrapText(storyLines[1], 190, gameFont,
									'\n');
						}else if (storyIndex == 2) {
							g.drawImage(talkRoleImages[0],  5, 204, 0);
							textLines = wrapText(storyLines[2], 190, gameFont,
									'\n');
						}else if (storyIndex == 3) {
							g.drawImage(talkRoleImages[2],  5, 204, 0);
							textLines = wrapText(storyLines[3], 190, gameFont,
									'\n');
						}else if (storyIndex == 4) {
							g.drawImage(talkRoleImages[2],  5, 204, 0);
							textLines = wrapText(storyLines[4], 190, gameFont,
									'\n');
						}else if (storyIndex == 5) {
							g.drawImage(talkRoleImages[2],  5, 204, 0);
							textLines = wrapText(storyLines[5], 190, gameFont,
									'\n');
						}else if (storyIndex == 6) {
							g.drawImage(talkRoleImages[2],  5, 204, 0);
							textLines = wrapText(storyLines[6], 190, gameFont,
									'\n');
						}else if (storyIndex == 7) {
							g.drawImage(talkRoleImages[2],  5, 204, 0);
							textLines = wrapText(storyLines[7], 190, gameFont,
									'\n');
						}else if (storyIndex == 8) {
							g.drawImage(talkRoleImages[1],  5, 204, 0);
							textLines = wrapText(storyLines[8], 190, gameFont,
									'\n');
						}else if (storyIndex == 9) {
							g.drawImage(talkRoleImages[1],  5, 204, 0);
							textLines = wrapText(storyLines[9], 190, gameFont,
									'\n');
						}else if (storyIndex == 10) {
							g.drawImage(talkRoleImages[1],  5, 204, 0);
							textLines = wrapText(storyLines[10], 190, gameFont,
									'\n');
						}else if (storyIndex == 11) {
							g.drawImage(talkRoleImages[1],  5, 204, 0);
							textLines = wrapText(storyLines[11], 190, gameFont,
									'\n');
						}else if (storyIndex == 12) {
							g.drawImage(talkRoleImages[3],  5, 204, 0);
							textLines = wrapText(storyLines[12], 190, gameFont,
									'\n');
						}else if (storyIndex == 13) {
							g.drawImage(talkRoleImages[3],  5, 204, 0);
							textLines = wrapText(storyLines[13], 190, gameFont,
									'\n');
						}else if (storyIndex == 14) {
							g.drawImage(talkRoleImages[3],  5, 204, 0);
							textLines = wrapText(storyLines[14], 190, gameFont,
									'\n');
						}else if (storyIndex == 15) {
							g.drawImage(talkRoleImages[0],  5, 204, 0);
							textLines = wrapText(storyLines[15], 190, gameFont,
									'\n');
						}
						
						
						
						// Text lines are centred on x 125, one every fontHeight+2 pixels from y
						// 258, inside the dialogue frame.
						for (int i = 0; i < textLines.length; i++) {
							g.drawString(textLines[i], 120+5, 258 + i * (fontHeight + 2), Graphics.TOP|Graphics.HCENTER);
						}
					} else {
						// From page 16 the index rises one step each frame without a key, so each
						// range below lasts that many frames.
						if (!storyHold) {
							storyIndex++;
						}
						// roleImages[0] is shown in one range and hidden in the next (16-19 shown,
						// 20-22 hidden, 23-25 shown and so on), which makes the figure flicker for
						// 44 frames before the wipe begins at 60.
						if (storyIndex < 20) {
							g.drawImage(roleImages[0], 98, 194, 0);
						}else if (storyIndex < 23) {
						}else if (storyIndex < 26) {
							g.drawImage(roleImages[0], 98, 194, 0);
						}else if (storyIndex < 29) {
						}else if (storyIndex < 32) {
							g.drawImage(roleImages[0], 98, 194, 0);
						}else if (storyIndex < 35) {
						}else if (storyIndex < 38) {
							g.drawImage(roleImages[0], 98, 194, 0);
						}else if (storyIndex < 41) {
						}else if (storyIndex < 44) {
							g.drawImage(roleImages[0], 98, 194, 0);
						}else if (storyIndex < 46) {
						}else if (storyIndex < 48) {
							g.drawImage(roleImages[0], 98, 194, 0);
						}else if (storyIndex < 50) {
						}else if (storyIndex < 52) {
							g.drawImage(roleImages[0], 98, 194, 0);
						}else if (storyIndex < 54) {
							
						}else if (storyIndex < 56) {
							g.drawImage(roleImages[0], 98, 194, 0);
						}else if (storyIndex < 58) {
						}else if (storyIndex < 60) {
							// At 60 the wipe starts; drawIntroFade moves storyIndex back to 20 and
							// sets storyHold before the index reaches 120.
							g.drawImage(roleImages[0], 98, 194, 0);
						}else if (storyIndex < 120) {
							//最终转场
							drawIntroFade(g,1);
						}
						
						// With storyHold set, pages 20 and 21 show storyLines[16] and [17] with
						// portraits 4 and 5 resting on the frame's top edge; the confirm key
						// advances them.
						if(storyHold){
							if (storyIndex == 20) {
								drawFrame(g, 0, 250, 20, 3);
								g.setColor(0xFAEC8C);
								g.drawImage(talkRoleImages[4],  5, 250-talkRoleImages[4].getHeight(), 0);
								textLines = wrapText(storyLines[16], 190, gameFont,
										'\n');
								for (int i = 0; i < textLines.length; i++) {
									g.drawString(textLines[i], 120+5, 258 + i * (fontHeight + 2), Graphics.TOP|Graphics.HCENTER);
								}
							} else if (storyIndex == 21) {
								drawFrame(g, 0, 250, 20, 3);
								g.setColor(0xFAEC8C);
								g.drawImage(talkRoleImages[5],  5, 250-talkRoleImages[5].getHeight(), 0);
								textLines = wrapText(storyLines[17], 190, gameFont,
										'\n');
								for (int i = 0; i < textLines.length; i++) {
									g.drawString(textLines[i], 120+5, 258 + i * (fontHeight + 2), Graphics.TOP|Graphics.HCENTER);
								}
							} else if (storyIndex == 22) {
								// Reaching 22 ends the dialogue part. The index and hold are
								// cleared, and the lantern sequence starts in this same frame
								// because the block below checks storyDone.
								storyDone=true;
								storyIndex=0;
								storyHold=false;
							}
						}
					}
				}
				if(storyDone){
					// finalFadeStep stops at 30 by itself; only the confirm key below raises it to
					// 31.
					if (finalFadeStep < 30) {
						finalFadeStep++;
					}
					g.setColor(0x000000);
					g.fillRect(0, 0,240,320);

					// The two lantern images alternate every 5 steps, each drawn once plainly and
					// once mirrored to form a pair around the centre.
					if (finalFadeStep < 5) {
						g.drawImage(lanternImages[1], (240 - lanternImages[1].getWidth())/ 2, (320 - lanternImages[1].getHeight())/ 2, Graphics.TOP | Graphics.HCENTER);
						drawImageMirrored(g, lanternImages[1], (240 + lanternImages[1].getWidth())/ 2, (320 - lanternImages[1].getHeight())/ 2, Graphics.TOP | Graphics.HCENTER);
					}else if (finalFadeStep < 10) {
						g.drawImage(lanternImages[0], (240 - lanternImages[1].getWidth())/ 2, (320 - lanternImages[0].getHeight())/ 2, Graphics.TOP | Graphics.HCENTER);
						drawImageMirrored(g, lanternImages[0], (240 + lanternImages[1].getWidth())/ 2, (320 - lanternImages[0].getHeight())/ 2, Graphics.TOP | Graphics.HCENTER);
					}else if (finalFadeStep < 15) {
						g.drawImage(lanternImages[1], (240 - lanternImages[1].getWidth())/ 2, (320 - lanternImages[1].getHeight())/ 2, Graphics.TOP | Graphics.HCENTER);
						drawImageMirrored(g, lanternImages[1], (240 + lanternImages[1].getWidth())/ 2, (320 - lanternImages[1].getHeight())/ 2, Graphics.TOP | Graphics.HCENTER);
					}else if (finalFadeStep < 20) {
						g.drawImage(lanternImages[0], (240 - lanternImages[1].getWidth())/ 2, (320 - lanternImages[0].getHeight())/ 2, Graphics.TOP | Graphics.HCENTER);
						drawImageMirrored(g, lanternImages[0], (240 + lanternImages[1].getWidth())/ 2, (320 - lanternImages[0].getHeight())/ 2, Graphics.TOP | Graphics.HCENTER);
					}else if (finalFadeStep < 25) {
						g.drawImage(lanternImages[1], (240 - lanternImages[1].getWidth())/ 2, (320 - lanternImages[1].getHeight())/ 2, Graphics.TOP | Graphics.HCENTER);
						drawImageMirrored(g, lanternImages[1], (240 + lanternImages[1].getWidth())/ 2, (320 - lanternImages[1].getHeight())/ 2, Graphics.TOP | Graphics.HCENTER);
					}else if (finalFadeStep < 30) {
						g.drawImage(lanternImages[0], (240 - lanternImages[1].getWidth())/ 2, (320 - lanternImages[0].getHeight())/ 2, Graphics.TOP | Graphics.HCENTER);
						drawImageMirrored(g, lanternImages[0], (240 + lanternImages[1].getWidth())/ 2, (320 - lanternImages[0].getHeight())/ 2, Graphics.TOP | Graphics.HCENTER);
					}else if (finalFadeStep == 30) {
						// At step 30 the last line, storyLines[18], is wrapped with portrait 0 and
						// the screen waits for a key.
						g.drawImage(lanternImages[1], (240 - lanternImages[1].getWidth())/ 2, (320 - lanternImages[1].getHeight())/ 2, Graphics.TOP | Graphics.HCENTER);
						drawImageMirrored(g, lanternImages[1], (240 + lanternImages[1].getWidth())/ 2, (320 - lanternImages[1].getHeight())/ 2, Graphics.TOP | Graphics.HCENTER);
						drawFrame(g, 0, 250, 20, 3);
						g.setColor(0xFAEC8C);
						g.drawImage(talkRoleImages[0],  5, 204, 0);
						textLines = wrapText(storyLines[18], 190, gameFont,
								'\n');
					}
					// Up to step 30 the figure and the current text lines are drawn over the
					// lanterns; from step 31 the figure is wiped out by drawFadeOut instead.
					if(finalFadeStep<31){
						g.drawImage(roleImages[0], 120, 240-roleImages[0].getHeight(),Graphics.TOP|Graphics.HCENTER);
						for (int i = 0; i < textLines.length; i++) {
							g.drawString(textLines[i], 120+5, 258 + i * (fontHeight + 2), Graphics.TOP|Graphics.HCENTER);
						}
					}else{
					//最终转场
					g.drawImage(lanternImages[1], (240 - lanternImages[1].getWidth())/ 2, (320 - lanternImages[1].getHeight())/ 2, Graphics.TOP | Graphics.HCENTER);
					drawImageMirrored(g, lanternImages[1], (240 + lanternImages[1].getWidth())/ 2, (320 - lanternImages[1].getHeight())/ 2, Graphics.TOP | Graphics.HCENTER);
					drawFadeOut(g, 1,roleImages[0]);
					}
				}
				// After the fade the unlock billing is offered when it is still unpaid, that is
				// while paidCount is below totalFee/messageFee. With billing on it is offered only
				// once the first billing is done; with billing off only the paid count decides.
				// Otherwise play continues in the main scene.
				if(fadeOutDone){
					if(billingEnabled){				
					if(firstBillingDone){
						if (paidCount < (dataReader.getTotalFee() / dataReader.getMessageFee())) {
			       			 billingText= wrapText(dataReader.getText(0),210,Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN, Font.SIZE_SMALL), 'n');
							beginBilling();
							billingNextState = 100;
							billingProgress = 0;
							billingTotal = 1;
							billingCode="00";
							changeState(99, false);
						} else {
							changeState(3, false);
						}
					}else{
						changeState(3, false);
						}
					}else{
						if (paidCount < (dataReader.getTotalFee() / dataReader.getMessageFee())) {
		       			 billingText= wrapText(dataReader.getText(0),210,Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN, Font.SIZE_SMALL), 'n');
						beginBilling();
						billingNextState = 100;
						billingProgress = 0;
						billingTotal = 1;
						billingCode="00";
						changeState(99, false);
						} else {
							changeState(3, false);
						}						
						}
					// The story images are released and the intro music stopped whichever path was
					// taken.
					lanternImages = null;
					storyBackgrounds = null;
					talkRoleImages = null;
					roleImages = null;
					frameImages = null;
					talkBubbleImages = null;
					GameBase.stopMusic(GameBase.introMusic);
					introSeen = true;
					// Writing record 1 makes the constructor's check set introSeen on later
					// starts, so New Game then asks through state 45 whether to watch again.
					writeRecord("rmsRPGCG", new byte[]{1});
				}
				// One confirm key serves all three parts: it turns a dialogue page (below 16), a
				// held page (storyHold) or the final wait at step 30.
				if(isConfirmKey(pressedKey) || isPointerConfirm()){
					if (storyIndex < 16) {
						storyIndex++;
					}
					if(storyHold){
						storyIndex++;
					}
					if (storyDone) {
						if (finalFadeStep == 30) {
							finalFadeStep++;
						}
					}
				}	
			}
			break;
			
			case 40:
				drawDialog(g,dialogId);
				if(isConfirmKey(pressedKey)){
					dialogStep++;
				}
				break;

			// Ending: the text is redrawn every frame in the lower half of the screen (clip from y
			// 160), one pixel higher each frame.
			case 41://结局
				if(winImage==null){
					winImage=loadImage("win.png");
				}
				textLines = wrapText(endingText, 220, gameFont,
						'\n');
				// creditsOffset is only decremented in this file, so the text keeps moving up
				// while this state is shown.
				creditsOffset--;
				drawPanel(g, 0, 0, 240, 320);
				g.drawImage(winImage,0, 0, 0);
				g.setColor(0xFAEC8C);
				g.setClip(0,160, 240, 160);
				for (int i = 0; i < textLines.length; i++) {
					g.drawString(textLines[i], 240/2, 320+ creditsOffset +i*fontHeight,
							Graphics.TOP | Graphics.HCENTER);
					if (320+winImage.getHeight()+ creditsOffset +i*fontHeight<0) {
						prisonLocked=false;
						storyFlags[3]=2;
						changeState(2, false);
					}
				}
				break;
			// Mini-game selector with three wrapping entries: single-player dice, two-player dice
			// and the snail race.
			case 42:
				// 游戏类型
				g.setColor(0x3D2517);
				g.fillRect(0, 0, 240, 320);
				drawTitleBar(g, 50, 5, 10);
				g.setColor(0xFAEC8C);
				g.drawString("选择游戏", 240/2, 18, Graphics.TOP| Graphics.HCENTER);
				
				for(int i=0;i<3;i++){
					drawTitleBar(g, 60, 100+i*50,8);
					g.setColor(0xFAEC8C);
					g.drawString(gameNames[i], 240/2,100+i*50+8,Graphics.TOP| Graphics.HCENTER);
				}
				
				// The pointer sits at x 200 beside the selected entry; entries are 50 pixels apart
				// starting at y 100.
				drawImageRotated(g, pointerImage, 200, 100+50*selector+10, Graphics.TOP| Graphics.HCENTER);
				
				if (isUpKey(pressedKey)) {
					if (selector>0) {
						selector--;
					}else {
						selector=2;
					}
					
				} else if (isDownKey(pressedKey)) {
					if (selector<2) {
						selector++;
					}else{
						selector=0;
					}
				} else if (isConfirmKey(pressedKey)) {					
					// Single-player dice starts at phase 0 (guess big or small); two-player dice
					// skips the guess and starts at the betting phase 1.
					if (selector==0) {
						setState(43);
						dicePhase=0;
						selector=0;
						guessChoice=0;
						twoPlayerMode=false;						
					}else if (selector==1) {
						setState(43);
						twoPlayerMode=true;
						selector=0;
						dicePhase=1;
						//双人游戏
					}else {
						// The snail race starts at phase 0 with odds computation switched on.
						setState(44);
						racePhase=0;
						computingOdds=true;
					}
				} else if (isBackKey(pressedKey)) {
					setState(3);
				}
				break;
			// Dice game. dicePhase 0 picks big or small, 1 takes the bet and 2 rolls and shows the
			// result. Money is shown as money/1000 gold plus the remainder in silver: 12,345 shows
			// 12 gold 345 silver.
			case 43:
				g.drawImage(miniGameBackground, 0, 0, 0);	
				g.drawImage(tablePanel, 0, 320, Graphics.BOTTOM|Graphics.LEFT);
				drawImageMirrored(g, tablePanel, 240, 320, Graphics.BOTTOM|Graphics.RIGHT);
				if (dicePhase==0) {
					drawTitleBar(g, 60, 5, 8);
					g.setColor(0xFAEC8C);
					if (!twoPlayerMode) {
						g.drawString("选择大小", 240/2, 18, Graphics.TOP| Graphics.HCENTER);
					}
					g.drawString("剩余金钱："+ player.money / 1000 + "金"
					+ ""
					+ (player.money - player.money / 1000 * 1000) + "银", 240/2, 50, Graphics.TOP| Graphics.HCENTER);
					g.drawImage(ornamentImage, tablePanel.getWidth()-1,320-tablePanel.getHeight()+tablePanel.getHeight()/2-ornamentImage.getHeight()/2-10,Graphics.TOP|Graphics.RIGHT);
					drawImageMirrored(g, ornamentImage, 121, 320-tablePanel.getHeight()+tablePanel.getHeight()/2-ornamentImage.getHeight()/2-10, 0);
					g.drawImage(bigLabel, 104,320-tablePanel.getHeight()+tablePanel.getHeight()/2-ornamentImage.getHeight()/2-10+8,Graphics.TOP|Graphics.RIGHT);
					g.drawImage(smallLabel, 136, 320-tablePanel.getHeight()+tablePanel.getHeight()/2-ornamentImage.getHeight()/2-10+8,0);
					// guessChoice 0 or 1 puts the pointer at x 80 or 160.
					g.drawImage(pointerImage,  80+guessChoice*240/3, 320-pointerImage.getHeight()-20,Graphics.TOP| Graphics.HCENTER);
					if (isConfirmKey(pressedKey)) {
						dicePhase=1;
					}else if (isBackKey(pressedKey)) {
						guessChoice=0;
						setState(42);
					}else if (isLeftKey(pressedKey)) {
						if (guessChoice>0) {
							guessChoice--;
						}
					} else if (isRightKey(pressedKey)) {
						if (guessChoice<1) {
							guessChoice++;
						}
					}
				}else if (dicePhase==1) {
					drawTitleBar(g, 70, 5, 6);
					g.setColor(0xFAEC8C);
					g.drawString("请下注", 240/2, 18, Graphics.TOP| Graphics.HCENTER);
					g.drawString("剩余金钱："+ player.money / 1000 + "金"
					+ ""				
					+(player.money - player.money / 1000 * 1000) + "银", 240/2, 50, Graphics.TOP| Graphics.HCENTER);
					g.drawImage(goldLabel, 80,320-tablePanel.getHeight()+40, Graphics.TOP|Graphics.HCENTER);
					g.drawImage(silverLabel, 80,320-tablePanel.getHeight()+40+goldLabel.getHeight()+10, Graphics.TOP|Graphics.HCENTER);	
					g.drawImage(betBoxImage, 160, 320-tablePanel.getHeight()+40, Graphics.TOP|Graphics.HCENTER);
					g.drawImage(betBoxImage, 160, 320-tablePanel.getHeight()+40+goldLabel.getHeight()+10, Graphics.TOP|Graphics.HCENTER);
					g.drawImage(arrowLeftImage, 160-betBoxImage.getWidth()/2-15,320-tablePanel.getHeight()+40+selector*(goldLabel.getHeight()+10), Graphics.TOP|Graphics.HCENTER);
					g.drawImage(arrowRightImage, 160+betBoxImage.getWidth()/2+15,320-tablePanel.getHeight()+40+selector*(goldLabel.getHeight()+10), Graphics.TOP|Graphics.HCENTER);
					
					g.drawString(""+betGold, 160, 320-tablePanel.getHeight()+40+3, Graphics.TOP|Graphics.HCENTER);
					g.drawString(""+betSilver, 160, 320-tablePanel.getHeight()+40+goldLabel.getHeight()+10+3, Graphics.TOP|Graphics.HCENTER);
					// The "bet cannot be zero" warning stays for 11 frames after a zero bet is
					// confirmed.
					if(resultShown){
						warnTimer++;
						 drawTitleBar(g, 50, 160, 10);
						 g.setColor(0xFAEC8C);
						 g.drawString("下注不能为零", 240/2, 168,Graphics.TOP| Graphics.HCENTER);
						 if(warnTimer > 10){
							 warnTimer = 0;									
							 resultShown = false;
						 }
					}
					if (isConfirmKey(pressedKey)) {
						if (betGold==0&&betSilver==0) {
							resultShown=true;
						}else {
							resultShown=false;
							dicePhase=2;
							}
						// In two-player mode playerTurn is set on every confirm here, so the first
						// roll of a round fills die1-3.
						if (twoPlayerMode) {
							playerTurn=true;
						}
					}else if (isBackKey(pressedKey)) {
						selector=0;
						betGold=0;
						betSilver=0;
						setState(42);
					}else if (isUpKey(pressedKey)) {
						if (selector>0) {
							selector--;
						}else {
							selector=1;
						}
						
					} else if (isDownKey(pressedKey)) {
						if (selector<1) {
							selector++;
						}else{
							selector=0;
						}
					}else if (isLeftKey(pressedKey)) {
						// Gold steps by 1 and silver by 50; neither goes below 0.
						if (selector==0) {
							if (betGold>0) {
								betGold--;
							}	
						}else if(selector==1){
							if (betSilver>0) {
								betSilver-=50;
							}	
						}
					}else if (isRightKey(pressedKey)) {
						if (selector==0) {
							// Gold rises only to 10 and only while the bet, (gold+1)*1000 plus
							// silver, stays within money; reaching 10 gold clears the silver, so
							// the bet is capped at 10,000.
							if (betGold<10&&player.money >= (betGold+1)*1000+betSilver) {
								betGold++;
							}
							if (betGold==10) {
								betSilver=0;
							}
						}else if(selector==1){
							// Silver rises to at most 950 while affordable. If gold is 10, it is
							// then traded down: from 10 gold 0 silver, one press gives 50 silver
							// and then 9 gold 100 silver.
							if (betSilver<1000-50&&player.money >= (betGold)*1000+betSilver+50) {
								betSilver+=50;
							}
							if (betGold==10) {
								betGold=9;
								betSilver+=50;
							}
						}
					}
				}else if (dicePhase==2) {
					// Phase 2 title switches from "start" to "result" once resultShown is set.
					drawTitleBar(g, 60, 5, 8);
					g.setColor(0xFAEC8C);
					if (resultShown) {
						g.drawString("牌局结果", 240/2, 18, Graphics.TOP| Graphics.HCENTER);
					}else {
						g.drawString("牌局开始", 240/2, 18, Graphics.TOP| Graphics.HCENTER);
					}
					g.drawImage(ornamentImage, tablePanel.getWidth()-1,320-tablePanel.getHeight()+tablePanel.getHeight()/2-ornamentImage.getHeight()/2-10,Graphics.TOP|Graphics.RIGHT);
					drawImageMirrored(g, ornamentImage, 121, 320-tablePanel.getHeight()+tablePanel.getHeight()/2-ornamentImage.getHeight()/2-10, 0);
					
					// Single player shows the cup over the chosen side; two players get two cups,
					// the second offset by selector2 and cupOffset2.
					if (!twoPlayerMode) {
					g.drawImage(bigLabel, 104,320-tablePanel.getHeight()+tablePanel.getHeight()/2-ornamentImage.getHeight()/2-10+8,Graphics.TOP|Graphics.RIGHT);
					g.drawImage(smallLabel, 136, 320-tablePanel.getHeight()+tablePanel.getHeight()/2-ornamentImage.getHeight()/2-10+8,0);
					g.drawImage(trayImage,  80+guessChoice*80, 320-tablePanel.getHeight()+tablePanel.getHeight()/2-20,Graphics.TOP| Graphics.HCENTER);
					g.drawImage(cupImage,  80+selector+guessChoice*80, 320-tablePanel.getHeight()+20+cupOffset,Graphics.TOP| Graphics.HCENTER);
					}else{
					g.drawImage(trayImage,  80, 320-tablePanel.getHeight()+tablePanel.getHeight()/2-20,Graphics.TOP| Graphics.HCENTER);
					g.drawImage(cupImage,  80+selector, 320-tablePanel.getHeight()+20+cupOffset,Graphics.TOP| Graphics.HCENTER);
					g.drawImage(trayImage,  160, 320-tablePanel.getHeight()+tablePanel.getHeight()/2-20,Graphics.TOP| Graphics.HCENTER);
					g.drawImage(cupImage,  80+selector2+80, 320-tablePanel.getHeight()+20+cupOffset2,Graphics.TOP| Graphics.HCENTER);
					g.drawImage(playerCupImage,160, 320-tablePanel.getHeight()-cupImage.getHeight()+10+cupOffset2,Graphics.TOP| Graphics.HCENTER);
					if (cupOffset==-20) {
						 drawDice(g, 80-diceImage.getWidth()/2,320-tablePanel.getHeight()-40,0);
					}
					}
					rollTick++;
					// For the first 29 frames the cup shakes: once selector (or selector2 on the
					// second turn) is at -4 or 4, the flags flip it to the other side on each
					// frame, and it is added to the cup's x.
					if (rollTick<30) {//30帧骰子转动
					 if (!twoPlayerMode) {
					 							
							if (selector==-4) {
								shakeRight=true;
								shakeLeft=false;
							}
							if (selector==4) {
								shakeRight=false;
								shakeLeft=true;
							}
							if (shakeRight) {
								selector=4;
							}
							if (shakeLeft) {
								selector=-4;
							}							
					 }else if (playerTurn) {
							if (selector==-4) {
								shakeRight=true;
								shakeLeft=false;
							}
							if (selector==4) {
								shakeRight=false;
								shakeLeft=true;
							}
							if (shakeRight) {
								selector=4;
							}
							if (shakeLeft) {
								selector=-4;
							}
					}else {
							if (selector2==-4) {
								shakeRight=true;
								shakeLeft=false;
							}
							if (selector2==4) {
								shakeRight=false;
								shakeLeft=true;
							}
							if (shakeRight) {
								selector2=4;
							}
							if (shakeLeft) {
								selector2=-4;
							}
							}
					}else if (rollTick<31) {
					// Frame 30 rolls the first die, frames 31-32 the second and frame 33 the
					// third; each is Math.abs(nextInt())%6+1, set once through its die*Rolled
					// flag.
					if (!twoPlayerMode) {
					if (!die1Rolled) {
						die1 = Math.abs((new Random().nextInt())) % 6 + 1;
						die1Rolled = true;
					}
					}else {
						if (!die1Rolled) {
							// On playerTurn the dice go to die1-3, otherwise to playerDie1-3.
							if (playerTurn) {
								die1 = Math.abs((new Random().nextInt())) % 6 + 1;
							}else {
								playerDie1 = Math.abs((new Random().nextInt())) % 6 + 1;
							}
							
							die1Rolled = true;
						}
					}
					// The shake offsets are cleared once the rolling starts.
					selector=0;selector2=0;
					}else if (rollTick<33) {
					if (!twoPlayerMode) {
						if (!die2Rolled) {
							die2 = Math.abs((new Random().nextInt())) % 6 + 1;
							die2Rolled = true;
						}
						}else {
							if (!die2Rolled) {
								if (playerTurn) {
									die2 = Math.abs((new Random().nextInt())) % 6 + 1;
								}else {
									playerDie2 = Math.abs((new Random().nextInt())) % 6 + 1;
								}
								die2Rolled = true;
							}
						}
					}else if(rollTick<34){
					if (!twoPlayerMode) {
						if (!die3Rolled) {
							die3 = Math.abs((new Random().nextInt())) % 6 + 1;
							die3Rolled = true;
						}
						}else {
							if (!die3Rolled) {
								if (playerTurn) {
									die3 = Math.abs((new Random().nextInt())) % 6 + 1;
								}else {
									playerDie3 = Math.abs((new Random().nextInt())) % 6 + 1;
								}
								die3Rolled = true;
							}
						}
					}else if (!twoPlayerMode) {//单人
					// Single player: the cup rises 2 pixels per frame until -20 (10 frames), the
					// dice show for 29 frames, then resultShown is set.
					if (cupOffset>-20) {
						cupOffset-=2;
					}else {
						resultTick++;
						if (resultTick<30) {
							drawDice(g, 80-diceImage.getWidth()/2+guessChoice*80,320-tablePanel.getHeight()-40,0);
						}else {
						 resultShown=true;
						}
					}
					}else {
					// Two players: the cup for the current turn rises to -20. After the first
					// turn's dice have shown for 31 frames, playerTurn turns false and the roll
					// counters and flags are cleared so a second roll starts; after the second
					// turn the result is shown.
					if (cupOffset2>-20&&!playerTurn) {
						cupOffset2-=2;
					}
					if (cupOffset>-20&&playerTurn) {
						cupOffset-=2;
					}
					if ((cupOffset==-20&&cupOffset2==-20)||cupOffset==-20) {
						 drawDice(g, 80-diceImage.getWidth()/2,320-tablePanel.getHeight()-40,0);
					if (playerTurn) {
						resultTick++;
						if (resultTick>30) {
							playerTurn=false;
							rollTick=0;
							resultTick=0;
							die1Rolled=false;die2Rolled=false;die3Rolled=false;
						}
					}else {
						 drawPlayerDice(g,80-diceImage.getWidth()/2+80, 320-tablePanel.getHeight()-40,0);
						resultTick++;
							if (resultTick>30) {
							rollTick=0;
							resultTick=0;
							resultShown=true;
							}
						}		
					}
					}
					if (resultShown) {
					if (!twoPlayerMode) {
						// Single-player win: guess 0 with resultBig, or guess 1 with resultSmall.
						// Both flags are set outside this screen's code.
						if ((guessChoice == 0 && resultBig) || (guessChoice == 1 && resultSmall)) {
							guessWon = true;
						}else {
							guessWon = false;
						}
						drawFrame(g, 20, 20+40, 16, 4*5);								
								drawDice(g, 240 /2-diceImage.getWidth()/2, 80,  0);
							
								// The clip shows one face of the diceFaces strip, chosen by
								// shifting the image half its width left for "small".
								g.setClip(240/2-diceFaces.getWidth()/4,80+diceImage.getHeight()+10, 12+40, 12+40);
							if (resultBig) {
								g.drawImage(diceFaces,240/2-diceFaces.getWidth()/4, 80+diceImage.getHeight()+10, 0);
							}
							if (resultSmall) {
								g.drawImage(diceFaces, 240/2-diceFaces.getWidth()/4-diceFaces.getWidth()/2, 80+diceImage.getHeight()+10, 0);
							}
								g.setClip(0, 0, 240, 320);
							
								g.setColor(0xFAEC8C);
								g.drawString("下注金额："+ betGold
								+ " 金  "
								+"" + betSilver+" 银", 240 /2,80+diceImage.getHeight()+20+diceFaces.getHeight(),Graphics.TOP| Graphics.HCENTER);
								
								if (guessWon) {	
									g.setColor(0x45D125);										
									g.drawString("恭喜获胜！",  240/2,80+diceImage.getHeight()+60+diceFaces.getHeight(),Graphics.TOP| Graphics.HCENTER);
									g.drawString("获得："+ betGold
											+ " 金  "
											+"" + betSilver+" 银",  240/2,80+diceImage.getHeight()+85+diceFaces.getHeight(),Graphics.TOP| Graphics.HCENTER);										
								}else {
									g.setColor(0xEE2222);
									g.drawString("很遗憾！",  240/2,80+diceImage.getHeight()+60+diceFaces.getHeight(),Graphics.TOP| Graphics.HCENTER);
									g.drawString("失去："+ betGold
											+ " 金  "
											+"" + betSilver+" 银",  240/2,80+diceImage.getHeight()+85+diceFaces.getHeight(),Graphics.TOP| Graphics.HCENTER);										
			
								}
							
								g.setColor(0xFAEC8C);
								g.drawString("确定", 0, 320, Graphics.BOTTOM| Graphics.LEFT);
								// Confirm settles at even money: the bet (gold*1000+silver) is
								// added on a win or subtracted on a loss, then every counter is
								// reset for a new single-player round starting at phase 0.
								if (isConfirmKey(pressedKey)) {	
									if (guessWon) {
										player.money = player.money+ betGold * 1000 + betSilver;
									}else {
										player.money =player.money-(betGold * 1000 + betSilver) ;
									}
									guessWon=false;
									dicePhase=0;
									guessChoice=0;
									resultShown=false;									
									resultTick=0;
									cupOffset=0;
									rollTick=0;
									die1Rolled=false;die2Rolled=false;die3Rolled=false;
									betGold = 0;
									betSilver = 0;				
									resultBig = false;
									resultSmall = false;
								}
						// Leaves the state switch, so the two-player result below is not drawn in
						// single-player mode.
						break;
					}
						drawFrame(g, 20, 20+40, 16, 4*5);
						//电脑
							g.setColor(0xFAEC8C);
							g.drawString("电脑：",120-diceImage.getWidth()/2, 65,Graphics.TOP|Graphics.HCENTER);
						    drawDice(g, 240 /2-diceImage.getWidth()/2, 90,  0);
							
							//玩家
							g.setColor(0xFAEC8C);
							g.drawString("玩家：",120-diceImage.getWidth()/2, 130,Graphics.TOP|Graphics.HCENTER);
							drawPlayerDice(g, 240 /2-diceImage.getWidth()/2, 155, 0);
							g.setClip(0, 0, 240, 320);
							
							
							g.setColor(0xFAEC8C);
							g.drawString("下注金额："+ betGold
									+ " 金  "
									+"" + betSilver+" 银", 240 /2,80+diceImage.getHeight()+30+diceFaces.getHeight(),Graphics.TOP| Graphics.HCENTER);
						
							if (playerWon) {	
								g.setColor(0x45D125);										
								g.drawString("恭喜获胜！",  240/2,80+diceImage.getHeight()+60+diceFaces.getHeight(),Graphics.TOP| Graphics.HCENTER);
								g.drawString("获得："+ betGold
										+ " 金  "
										+"" + betSilver+" 银",  240/2,80+diceImage.getHeight()+85+diceFaces.getHeight(),Graphics.TOP| Graphics.HCENTER);										
							}else {
								g.setColor(0xEE2222);
								g.drawString("很遗憾！",  240/2,80+diceImage.getHeight()+60+diceFaces.getHeight(),Graphics.TOP| Graphics.HCENTER);
								g.drawString("失去："+ betGold
										+ " 金  "
										+"" + betSilver+" 银",  240/2,80+diceImage.getHeight()+85+diceFaces.getHeight(),Graphics.TOP| Graphics.HCENTER);										
							}	
							g.setColor(0xFAEC8C);
							g.drawString("确定", 0, 320, Graphics.BOTTOM| Graphics.LEFT);
							// Same settlement using playerWon, which is set outside this screen's
							// code; the two-player round restarts at the betting phase 1.
							if (isConfirmKey(pressedKey)) {									
								if (playerWon) {
									player.money = player.money+ betGold * 1000 + betSilver;
								}else {
									player.money =player.money-(betGold * 1000 + betSilver) ;
								}
								playerWon=false;
								dicePhase=1;
								guessChoice=0;
								resultShown=false;									
								resultTick=0;
								cupOffset=0;
								cupOffset2=0;
								rollTick=0;
								die1Rolled=false;die2Rolled=false;die3Rolled=false;
								betGold = 0;
								betSilver = 0;								
							}
			}
				}
				break;
			// Snail race. racePhase 0 chooses a snail and shows odds, 1 takes the bet, 2 plays the
			// start animation, 3 races, 4 flashes the finish line and 5 shows and settles the
			// result.
			case 44:{// 蜗牛赛跑
					// The track's top edge; the four lanes are 36 pixels apart below it.
					int trackY = 320-trackImage.getHeight()-11;
			
					g.drawImage(miniGameBackground, 0, 0, 0);	
					
					g.drawImage(trackImage, 0, 320, Graphics.BOTTOM|Graphics.LEFT);
					
					drawTitleBar(g, 60, 5, 8);
					
					if(racePhase==4){   
					g.setColor(0xFAEC8C);
					g.drawString("触线瞬间", 240/2, 18, Graphics.TOP| Graphics.HCENTER);
					g.drawString("已选择 "+(chosenSnail+1)+"号跑道蜗牛", 240/2, 50,Graphics.TOP| Graphics.HCENTER);						
					g.drawString("下注金额："+ betGold
					+ " 金  "
					+"" + betSilver+" 银", 240/2, 75,Graphics.TOP| Graphics.HCENTER);  

					// The finish line at x 216 alternates red and white each frame; after 51
					// frames the chosen snail is compared with the winner and phase 5 begins.
					finishBlink++;
					if(finishBlink%2==0){//绘制终点线
					g.setColor(0xff0000);//红色
					g.drawLine(216, trackY+11+3, 216, 313);
					}else{
					g.setColor(0xffffff);//白色
					g.drawLine(216, trackY+11+3, 216, 313);
					}	
					if(finishBlink > 50){
						finishBlink = 0;												
						if (chosenSnail==winnerSnail) {
							snailWon=true;
						}else{
							snailWon=false;
						}
						racePhase=5;
					}
				}
				g.setColor(0xFAEC8C);
				if(racePhase==0){
					g.drawString("选择蜗牛", 240/2, 18, Graphics.TOP| Graphics.HCENTER);
					g.drawString("剩余金钱："+ player.money / 1000 + "金"
					+ ""				
					+(player.money - player.money / 1000 * 1000) + "银", 240/2, 50, Graphics.TOP| Graphics.HCENTER);
					drawImageRotated(g, pointerImage, 30+pointerImage.getWidth(), 176+chosenSnail*37, 0);
					// During computation oddsTick%4 picks one of the four odds per frame, each set
					// once to a random 0-9 index into oddsTable. Computation ends when oddsTick
					// passes 25 (26 frames). The set flags are cleared only when backing out of
					// this phase.
					if(computingOdds){//开始计算赔率
						drawTitleBar(g, 45, 160, 11);
						g.setColor(0xFAEC8C);
						g.drawString("开始计算赔率...", 240/2, 168,Graphics.TOP| Graphics.HCENTER);
						oddsTick++;
						if (oddsTick % 4 == 0) {
							if (!odds1Set) {
								odds1 = Math.abs((new Random().nextInt())) % 10;
								
								odds1Set = true;
							}
						} else if (oddsTick % 4 == 1) {
							if (!odds2Set) {
								odds2 = Math.abs((new Random().nextInt())) % 10;
								
								odds2Set = true;
							}
						} else if (oddsTick % 4 == 2) {
							if (!odds3Set) {
								odds3 = Math.abs((new Random().nextInt())) % 10;					
								odds3Set = true;	
							}
						} else if (oddsTick % 4 == 3) {
							if (!odds4Set) {
								odds4 = Math.abs((new Random().nextInt())) % 10;					
								odds4Set = true;
							}
						}
						if(oddsTick > 25){
							computingOdds = false;
						}
					}else{
						g.drawString("赔率： 1："+oddsTable[odds1], 140, 175,Graphics.TOP| Graphics.HCENTER);
						g.drawString("赔率： 1："+oddsTable[odds2], 140, 210,Graphics.TOP| Graphics.HCENTER);
						g.drawString("赔率： 1："+oddsTable[odds3], 140, 210+35,Graphics.TOP| Graphics.HCENTER);							
						g.drawString("赔率： 1："+oddsTable[odds4], 140, 210+35+40,Graphics.TOP| Graphics.HCENTER);	
					}
					// The snail can be chosen and the bet started only after the odds are fixed;
					// up and down wrap between snails 0 and 3.
					if(!computingOdds){
						if (isConfirmKey(pressedKey)) {
							racePhase=1;
							selector=0;
							resultShown=false;
						}else if (isBackKey(pressedKey)) {
							setState(42);
							odds4Set=false;odds3Set=false;odds2Set=false;odds1Set=false;
							computingOdds = false;
							oddsTick = 0;
						}else if (isUpKey(pressedKey)) {
							if (chosenSnail>0) {
								chosenSnail--;
							}else {
								chosenSnail=3;
							}
						} else if (isDownKey(pressedKey)) {
							if (chosenSnail<3) {
								chosenSnail++;
							}else{
								chosenSnail=0;
							}
						}
					}
				}else if(racePhase==1){	
					// Betting follows the same rules as the dice bet: gold 0-10, silver in steps
					// of 50 up to 950, within the current money.
					g.drawString("请下注", 240/2, 18, Graphics.TOP| Graphics.HCENTER);		
					g.drawImage(goldLabel, 80,320-tablePanel.getHeight()+40, Graphics.TOP|Graphics.HCENTER);
					g.drawImage(silverLabel, 80,320-tablePanel.getHeight()+40+goldLabel.getHeight()+10, Graphics.TOP|Graphics.HCENTER);	
					g.drawImage(betBoxImage, 160, 320-tablePanel.getHeight()+40, Graphics.TOP|Graphics.HCENTER);
					g.drawImage(betBoxImage, 160, 320-tablePanel.getHeight()+40+goldLabel.getHeight()+10, Graphics.TOP|Graphics.HCENTER);
					g.drawImage(arrowLeftImage, 160-betBoxImage.getWidth()/2-15,320-tablePanel.getHeight()+40+selector*(goldLabel.getHeight()+10), Graphics.TOP|Graphics.HCENTER);
					g.drawImage(arrowRightImage, 160+betBoxImage.getWidth()/2+15,320-tablePanel.getHeight()+40+selector*(goldLabel.getHeight()+10), Graphics.TOP|Graphics.HCENTER);
					
					g.drawString(""+betGold, 160, 320-tablePanel.getHeight()+40+3, Graphics.TOP|Graphics.HCENTER);
					g.drawString(""+betSilver, 160, 320-tablePanel.getHeight()+40+goldLabel.getHeight()+10+3, Graphics.TOP|Graphics.HCENTER);
					
					g.drawString("剩余金钱："+ player.money / 1000 + "金"
					+ ""
					+ (player.money - player.money / 1000 * 1000) + "银", 240/2, 50, Graphics.TOP| Graphics.HCENTER);
					
					g.drawString("已选择 "+(chosenSnail+1)+"号跑道蜗牛", 240/2, 75,Graphics.TOP| Graphics.HCENTER);
					
					if(resultShown){
						warnTimer++;
						 drawTitleBar(g, 50, 160, 10);
						 g.setColor(0xFAEC8C);
						 g.drawString("下注不能为零", 240/2, 168,Graphics.TOP| Graphics.HCENTER);
						 if(warnTimer > 10){
							 warnTimer = 0;									
							 resultShown = false;
						 }
					}
					if (isConfirmKey(pressedKey)) {
						if (betGold==0&&betSilver==0) {
							resultShown=true;
						}else {
							resultShown=false;
							racePhase=2;
							}		
					}else if (isBackKey(pressedKey)) {
						// Back clears the bet and returns to snail selection.
						selector=0;
						betGold=0;
						betSilver=0;
						racePhase=0;
					}else if (isUpKey(pressedKey)) {
						if (selector>0) {
							selector--;
						}else {
							selector=1;
						}
						
					} else if (isDownKey(pressedKey)) {
						if (selector<1) {
							selector++;
						}else{
							selector=0;
						}
					}else if (isLeftKey(pressedKey)) {
						if (selector==0) {
							if (betGold>0) {
								betGold--;
							}	
						}else if(selector==1){
							if (betSilver>0) {
								betSilver-=50;
							}	
						}
					}else if (isRightKey(pressedKey)) {
						if (selector==0) {
							if (betGold<10&&player.money >= (betGold+1)*1000+betSilver) {
								betGold++;
							}
							if (betGold==10) {
								betSilver=0;
							}
						}else if(selector==1){
							if (betSilver<1000-50&&player.money >= (betGold)*1000+betSilver+50) {
								betSilver+=50;
							}
							if (betGold==10) {
								betGold=9;
								betSilver+=50;
							}
						}
					}	
				}else if(racePhase==2){
					// Start animation frames advance every 2 ticks; once past the last frame it
					// holds on that frame, and the race begins in phase 3.
					g.drawString("比赛开始", 240/2, 18, Graphics.TOP| Graphics.HCENTER);	
					g.drawString("已选择 "+(chosenSnail+1)+"号跑道蜗牛", 240/2, 50,Graphics.TOP| Graphics.HCENTER);					
					g.drawString("下注金额："+ betGold
					+ " 金  "
					+"" + betSilver+" 银", 240/2, 75,Graphics.TOP| Graphics.HCENTER);  
						FrameSet startFrames = getFrames(startAnimation);
						startTimer++;
						if (startTimer >= 2) {
							startTimer = 0;
							startFrame++;
						}
						if (startFrame > startFrames.frameCounts[0] - 1) {
							racePhase = 3;
							startFrame = startFrames.frameCounts[0] - 1;
							raceRunning =true;
						}					
						startCell = frameAt(startFrames, 0, startFrame);		
					drawAnimation(startAnimation, g, 120, 160, startCell, false, false);
				}else if(racePhase==3){
					g.drawString("比赛开始", 240/2, 18, Graphics.TOP| Graphics.HCENTER);	
					g.drawString("已选择 "+(chosenSnail+1)+"号跑道蜗牛", 240/2, 50,Graphics.TOP| Graphics.HCENTER);			
					
					g.drawString("下注金额："+ betGold
					+ " 金  "
					+"" + betSilver+" 银", 240/2, 75,Graphics.TOP| Graphics.HCENTER);        
				}
				
				// In every phase except 5 all four snails are animated and drawn. Their timers
				// stop during phase 4, so the snails freeze at the finish.
				if(racePhase!=5){
				FrameSet snail1Frames = getFrames(snailAnim1);
				FrameSet snail2Frames = getFrames(snailAnim2);
				FrameSet snail3Frames = getFrames(snailAnim3);
				FrameSet snail4Frames = getFrames(snailAnim4);
				
				if(racePhase!=4){
				snail1Timer++;}
				// A snail's frame advances when its timer reaches its delay, which is re-rolled to
				// 1-3 whenever it moves, so the snails animate at uneven speeds.
				if (snail1Timer >= snail1Delay) {
					snail1Timer = 0;
					snail1Frame++;
				} 
				if (snail1Frame > snail1Frames.frameCounts[snailAction] - 1) {
					snail1Frame = 0;
				}
				snail1Cell = frameAt(snail1Frames, snailAction, snail1Frame);
				
				if(racePhase!=4){
				snail2Timer++;}
				if (snail2Timer >= snail2Delay) {
					snail2Timer = 0;
					snail2Frame++;
				} 
				if (snail2Frame > snail2Frames.frameCounts[snailAction] - 1) {
					snail2Frame = 0;
				} 
				snail2Cell = frameAt(snail2Frames, snailAction, snail2Frame);
				
				if(racePhase!=4){
				snail3Timer++;}
				if (snail3Timer >= snail3Delay) {
					snail3Timer = 0;
					snail3Frame++;
				} 
				if (snail3Frame > snail3Frames.frameCounts[snailAction] - 1) {
					snail3Frame = 0;
				} 
				snail3Cell = frameAt(snail3Frames, snailAction, snail3Frame);
				
				if(racePhase!=4){
				snail4Timer++;}
				if (snail4Timer >= snail4Delay) {
					snail4Timer = 0;
					snail4Frame++;
				} 
				if (snail4Frame > snail4Frames.frameCounts[snailAction] - 1) {
					snail4Frame = 0;
				} 
				snail4Cell = frameAt(snail4Frames, snailAction, snail4Frame);
				
				drawAnimation(snailAnim1, g, 30+snail1X, trackY+36, snail1Cell, false, false);
				drawAnimation(snailAnim2, g, 30+snail2X, trackY+72, snail2Cell, false, false);
				drawAnimation(snailAnim3, g, 30+snail3X, trackY+108, snail3Cell, false, false);
				drawAnimation(snailAnim4, g, 30+snail4X, trackY+144, snail4Cell, false, false);
				// Each race tick moves one snail, in turn by raceTick%4, forward 0-4 pixels.
				if(raceRunning){
				raceTick++;
				raceStep++;
				snailAction=1;
				if (raceTick % 4 == 0) {
					// Snails the player did not choose always move 0-4 pixels. The chosen snail
					// moves 0-4 only while raceStep%100 is below 100-(odds*5-5), and 0-3
					// otherwise. Example: odds 3 give 90, so it is slowed for 10 steps in every
					// 100; higher odds slow it more often.
					if (chosenSnail!=0) {
						snail1X += Math.abs((new Random().nextInt())) % 5;
					}else{
						if (raceStep%100<100-(oddsTable[odds1]*5-5)) {
							snail1X += Math.abs((new Random().nextInt())) % 5;
						}else{
							snail1X += Math.abs((new Random().nextInt())) % 4;
						}
					}			
					snail1Delay = Math.abs((new Random().nextInt())) % 3
							+ 1;
				} else if (raceTick % 4 == 1) {
					if (chosenSnail!=1) {
						snail2X += Math.abs((new Random().nextInt())) % 5;		
					}else{
						if (raceStep%100<100-(oddsTable[odds2]*5-5)) {
							snail2X += Math.abs((new Random().nextInt())) % 5;
						}else{
							snail2X += Math.abs((new Random().nextInt())) % 4;
						}
					}
				
					snail2Delay = Math.abs((new Random().nextInt())) % 3
							+ 1;
				} else if (raceTick % 4 == 2) {
					if (chosenSnail!=2) {
					snail3X += Math.abs((new Random().nextInt())) % 5;
					}else{
						if (raceStep%100<100-(oddsTable[odds3]*5-5)) {
							snail3X += Math.abs((new Random().nextInt())) % 5;
						}else{
							snail3X += Math.abs((new Random().nextInt())) % 4;
						}
					}
				
					snail3Delay = Math.abs((new Random().nextInt())) % 3
							+ 1;
				} else if (raceTick % 4 == 3) {
					if (chosenSnail!=3) {
					snail4X += Math.abs((new Random().nextInt())) % 5;
					
					}else{
						if (raceStep%100<100-(oddsTable[odds4]*5-5)) {
							snail4X += Math.abs((new Random().nextInt())) % 5;
						}else{
							snail4X += Math.abs((new Random().nextInt())) % 4;
						}
					}
			
					snail4Delay = Math.abs((new Random().nextInt())) % 3
							+ 1;
				} 
				}
				
				// A snail finishes when its x plus the frame's offset reaches 218 (240-22). The
				// checks run in lane order, so if several finish in one frame the highest lane
				// wins.
				if (snail1X+snailOffsets[snail1Frame]>=240-22) {
					winnerSnail=0;raceTick=0;raceRunning=false;racePhase=4;
				}
				if (snail2X+snailOffsets[snail2Frame]>=240-22) {
					winnerSnail=1;raceTick=0;raceRunning=false;racePhase=4;
				}
				if (snail3X+snailOffsets[snail3Frame]>=240-22) {
					winnerSnail=2;raceTick=0;raceRunning=false;racePhase=4;
				}
				if (snail4X+snailOffsets[snail4Frame]>=240-22) {
					winnerSnail=3;raceTick=0;raceRunning=false;racePhase=4;
				}

				}
			// Results. The winnings are recomputed every frame from the bet and the chosen snail's
			// odds.
			if(racePhase==5){
				drawTitleBar(g, 60, 5, 8);
				g.setColor(0xFAEC8C);
				g.drawString("比赛结果", 240/2, 18, Graphics.TOP| Graphics.HCENTER);
				drawFrame(g, 20, 20+40, 16, 4*5);
				
				
				g.setColor(0xFFDF00);
				g.drawString("第一名：", 240/2, 20+45,Graphics.TOP| Graphics.HCENTER);
				g.setColor(0xFAEC8C);
				g.drawString(""+(winnerSnail+1)+"号跑道蜗牛！",240/2,20+70,Graphics.TOP| Graphics.HCENTER);
			
				g.setColor(0xFFDF00);
				g.drawString("您下注的是：", 240/2, 20+95,Graphics.TOP| Graphics.HCENTER);
				g.setColor(0xFAEC8C);
				g.drawString(""+(chosenSnail+1)+"号跑道蜗牛！",240/2,20+120,Graphics.TOP| Graphics.HCENTER);	
				
				
				if (chosenSnail==0) {
					g.drawString("赔率为:"+oddsTable[odds1], 240/2, 20+145,Graphics.TOP| Graphics.HCENTER);
				}else if (chosenSnail==1) {
					g.drawString("赔率为:"+oddsTable[odds2], 240/2, 20+145,Graphics.TOP| Graphics.HCENTER);
				}else if (chosenSnail==2) {
					g.drawString("赔率为:"+oddsTable[odds3], 240/2, 20+145,Graphics.TOP| Graphics.HCENTER);
				}else if (chosenSnail==3) {
					g.drawString("赔率为:"+oddsTable[odds4], 240/2, 20+145,Graphics.TOP| Graphics.HCENTER);
				}
				g.drawString("确定", 0, 320, Graphics.BOTTOM| Graphics.LEFT);
				
				if(snailWon){
					g.setColor(0x45D125);
					g.drawString("恭喜您获胜！", 240/2, 20+170,Graphics.TOP| Graphics.HCENTER);
					
					g.setColor(0xFAEC8C);
					if (chosenSnail==0) {
						 // Winnings are gold×odds plus silver×odds, with silver above 1000 carried
						 // into gold. Example: 2 gold 300 silver at odds 4 gives 8 gold plus 1200
						 // silver, shown as 9 gold 200 silver.
						 winGold = betGold * oddsTable[odds1];
						if (betSilver * oddsTable[odds1]>1000) {
							winGold += betSilver * oddsTable[odds1]/1000;
							winSilver = betSilver * oddsTable[odds1]  - betSilver * oddsTable[odds1]/1000 * 1000;
						}else {
							winSilver = betSilver * oddsTable[odds1];
						}
					}else if (chosenSnail==1) {
						winGold = betGold * oddsTable[odds2];
						if (betSilver * oddsTable[odds2]>1000) {
							winGold += betSilver * oddsTable[odds2]/1000;
							winSilver = betSilver * oddsTable[odds2]  - betSilver * oddsTable[odds2]/1000 * 1000;
						}else {
							winSilver = betSilver * oddsTable[odds2];
						}
					}else if (chosenSnail==2) {
						winGold = betGold * oddsTable[odds3];
						if (betSilver * oddsTable[odds3]>1000) {
							winGold += betSilver * oddsTable[odds3]/1000;
							winSilver = betSilver * oddsTable[odds3]  - betSilver * oddsTable[odds3]/1000 * 1000;
						}else {
							winSilver = betSilver * oddsTable[odds3];
						}
					}else if (chosenSnail==3) {
						winGold = betGold * oddsTable[odds4];
						if (betSilver * oddsTable[odds4]>1000) {
							winGold += betSilver * oddsTable[odds4]/1000;
							winSilver = betSilver * oddsTable[odds4]  - betSilver * oddsTable[odds4]/1000 * 1000;
						}else {
							winSilver = betSilver * oddsTable[odds4];
						}
					}	
					
					g.drawString("您下注金额："+ betGold
							+ " 金  "
							+"" + betSilver+" 银", 240/2, 20+170+45,Graphics.TOP| Graphics.HCENTER);
							
					g.drawString("您获得："+ winGold
							+ " 金  "
							+"" + winSilver+" 银", 240/2, 20+170+45+25,Graphics.TOP| Graphics.HCENTER);
					
				}else{
					g.setColor(0xEE2222);
					g.drawString("很遗憾！", 240/2, 20+170,Graphics.TOP| Graphics.HCENTER);
					
					
					g.setColor(0xFAEC8C);
					g.drawString("您下注金额："+ betGold
							+ " 金  "
							+"" + betSilver+" 银", 240/2, 20+170+45,Graphics.TOP| Graphics.HCENTER);
					
					g.drawString("您失去："+ betGold
							+ " 金  "
							+"" + betSilver+" 银", 240/2, 20+170+45+25,Graphics.TOP| Graphics.HCENTER);
					
				}
				// A win adds only the computed winnings; a loss subtracts the bet. The round then
				// resets to snail selection with snails back at the start.
				if(isConfirmKey(pressedKey)){
					if (snailWon) {
						player.money = player.money + (winGold * 1000 + winSilver) ;
					}else {
						player.money = player.money - (betGold * 1000 + betSilver) ;
					}
					racePhase=0;
					startFrame=0;
					betGold=0;
					betSilver=0;
					snailAction=0;
					chosenSnail=0;
					snail1X=0;
					snail2X=0;
					snail3X=0;
					snail4X=0;
				}
			}
			// Money is redrawn here for the selection and betting phases.
			if(racePhase==0||racePhase==1){
				g.setColor(0xFAEC8C);
				g.drawString("剩余金钱："+ player.money / 1000 + "金"
						+ ""
						+ (player.money - player.money / 1000 * 1000) + "银", 240/2, 50, Graphics.TOP| Graphics.HCENTER);
					
			}
			}		
			
			break;
			
			
			// Asks whether to watch the opening story again. Confirm loads the story images and
			// the intro music; back skips to the game. Both check the unlock billing first.
			case 45:
				// 是否观看CG
				g.setColor(0x3D2517);
				g.drawImage(cgBackground,  0, 0, 0);
				
				g.setColor(0xffffff);

				drawText(g, "是否观精彩看CG？", 240/2, 168,Graphics.TOP| Graphics.HCENTER, 0, 0xffffff);

				drawText(g, "是", 0, 320, Graphics.BOTTOM|Graphics.LEFT, 0, 0xffffff);

				drawText(g, "否", 240, 320, Graphics.BOTTOM|Graphics.RIGHT, 0, 0xffffff);

				
				if (isConfirmKey(pressedKey)) {
					
					// Each image group is loaded only while null, so images kept from the title
					// menu are reused.
					if (lanternImages == null) {
						lanternImages = new Image[2];

						for (int i = 0; i < lanternImages.length; i++) {
							lanternImages[i] = loadImage("CG/cg_deng" + i + ".png");
						}
					}
					if (storyBackgrounds == null) {
						storyBackgrounds = new Image[3];
						for (int i = 0; i < storyBackgrounds.length; i++) {
							storyBackgrounds[i] = loadImage("CG/cg_back" + i
									+ ".png");
						}
					}
					if (talkRoleImages == null) {
						talkRoleImages = new Image[6];
						for (int i = 0; i < talkRoleImages.length; i++) {
							talkRoleImages[i] = loadImage("CG/t_role" + i
									+ ".png");
						}
					}
					if (roleImages == null) {
						roleImages = new Image[4];
						for (int i = 0; i < roleImages.length; i++) {
							roleImages[i] = loadImage("CG/z_role" + i
									+ ".png");
						}
					}
					
					if (frameImages == null) {
						frameImages = new Image[3];
						for (int i = 0; i < frameImages.length; i++)
							frameImages[i] = loadImage("CG/ts" + i + ".png");
					}
					if (talkBubbleImages == null) {
						talkBubbleImages = new Image[2];

						for (int i = 0; i < talkBubbleImages.length; ++i) {
							talkBubbleImages[i] = loadImage("CG/talk" + i + ".png");
						}
					}
			        // Same billing rule as after the story: when the unlock is still unpaid it is
			        // offered through state 99 (continuing to 100), otherwise the story starts
			        // (39).
			        if (billingEnabled) {
			            // 执行过SMS计费
			            if (firstBillingDone) {
			                // 判断计费是否完成
			                if (paidCount < (dataReader.getTotalFee() / dataReader
			                        .getMessageFee())) {
			                    // 执行剩余未完成的短信计费
			           		 	 billingText= wrapText(dataReader.getText(0),210,Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN, Font.SIZE_SMALL), 'n');  
			                    beginBilling();
			                    billingNextState = 100;
			                    billingProgress = 0;
			                    billingTotal = 1;
			                    billingCode="00";
			                    changeState(99, false);
			                } else {
			                    changeState(39, false);
			                }
			            } else {
			                changeState(39, false);
			            }
			        } else {
			            if (paidCount < (dataReader.getTotalFee() / dataReader
			                    .getMessageFee())) {
        			 	 billingText= wrapText(dataReader.getText(0),210,Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN, Font.SIZE_SMALL), 'n');  
			                beginBilling();
			                billingNextState = 100;
			                billingProgress = 0;
			                billingTotal = 1;
			                billingCode="00";
			                changeState(99, false);
			            } else {
			                changeState(39, false);
						}						
					}
			        // The music is switched even when the billing prompt comes first, so the intro
			        // music plays over it.
			        GameBase.currentMusic = 0;
					GameBase.stopMusic(0);
			        GameBase.currentMusic = GameBase.introMusic;
			        GameBase.playMusic(GameBase.introMusic, -1);
					// The prompt's background is released when leaving this screen.
					cgBackground = null;
					System.gc();
				} else if (isBackKey(pressedKey)) {
			        // Backing out uses the same billing rule but goes to the main scene instead of
			        // the story.
			        if (billingEnabled) {
			            // 执行过SMS计费
			            if (firstBillingDone) {
			                // 判断计费是否完成
			                if (paidCount < (dataReader.getTotalFee() / dataReader
			                        .getMessageFee())) {
			                    // 执行剩余未完成的短信计费
			           		 	 billingText= wrapText(dataReader.getText(0),210,Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN, Font.SIZE_SMALL), 'n');  
			                    beginBilling();
			                    billingNextState = 100;
			                    billingProgress = 0;
			                    billingTotal = 1;
			                    billingCode="00";
			                    changeState(99, false);
			                } else {
			                    changeState(3, false);
			                }
			            } else {
			                changeState(3, false);
			            }
			        } else {
			            if (paidCount < (dataReader.getTotalFee() / dataReader
			                    .getMessageFee())) {
						
				 	 billingText= wrapText(dataReader.getText(0),210,Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN, Font.SIZE_SMALL), 'n');  
						beginBilling();
						billingNextState = 100;
						billingProgress = 0;
						billingTotal = 1;
						billingCode="00";
			                changeState(99, false);
			            } else {
							changeState(3, false);
			                }						
			            }
					cgBackground = null;
					System.gc();
				}
				
				break;
				
			// Pause screen entered from hideNotify; back returns to the state saved in
			// pausedState.
			case 98: 

				g.setColor(0x000000);
				g.fillRect(0, 0, 240, 320);
				g.setColor(0xffffff);
				g.drawString("[游戏暂停]", 240/2, 160, Graphics.TOP | Graphics.HCENTER);
				g.drawString("返回", 240, 320-fontHeight, Graphics.TOP|Graphics.RIGHT);
				if(isBackKey(pressedKey)){
					gameState = pausedState;
				}
				break;
				
			// Generic purchase prompt: confirm sends one message on channel A made of the product
			// prefix plus billingCode and, only on success, enters billingNextState; a failed send
			// stays here. Back goes to the title for the unlock (next state 100) and to the main
			// scene for anything else.
			case 99: {
				drawBillingScreen(g, billingBackground, 240, 320, billingText,
						billingProgress, billingTotal);
                if (isConfirmKey(pressedKey)) {
                    if (sendSms(smsNumberA, ("YOUR_PRODUCT_ID" + billingCode))) {
                        setState(billingNextState);
                    }
                } else if (isBackKey(pressedKey)) {
                    if (billingNextState == 100) {
                        changeState(2, false);
                    } else {
                        setState(3);
                    }
                }
                scrollBilling(pressedKey, 320);
				break;
			}
				
			case 100:
				// Unlock payment. The number of messages required is totalFee/messageFee (for
				// example 400/200 = 2), and progress shows paidCount out of that.
				drawBillingScreen(g, billingBackground, 240, 320, billingText,
						paidCount, (dataReader.getTotalFee() / dataReader
								.getMessageFee()));
                // Once enough messages are paid the game continues to the main scene.
                if (paidCount >= (dataReader.getTotalFee() / dataReader
                        .getMessageFee())) {
                    changeState(3, false);
                }
                if (isConfirmKey(pressedKey)) {
                    // One confirm tries the full required count of messages; each success raises
                    // paidCount and saves at once, so progress survives a failure, and each
                    // failure calls changeState(2, false).
                    for (int i = 0; i < (dataReader.getTotalFee() / dataReader
                            .getMessageFee()); i++) {
                        if (sendSms(smsNumberA, smsContentA)) {
                            paidCount++;
                            saveRecord();
                        } else {
                            changeState(2, false);
                        }
                    }
                } else if (isBackKey(pressedKey)) {
                    changeState(2, false);
                }
                scrollBilling(pressedKey, 320);
				break;
			// Buying money: one channel B message adds 10 gold (10,000 silver units) on success.
			case 102:

				// The second progress figure is the character count of message 3 divided by 3.
				drawBillingScreen(g, billingBackground, 240, 320, billingText,
						0,
						toCount(dataReader.getMessage(3)) / 3);

                if (isConfirmKey(pressedKey)) {
                    if (sendSms(smsNumberB, smsContentB)) {
                        player.money += 10000;
                        setState(112);
                    } else {
                        setState(113);
                    }
                } else if (isBackKey(pressedKey)) {
					setState(111);
                }
                scrollBilling(pressedKey, 320);
				break;
                // Skill shop of eight skills. A skill not yet owned (999) goes to the state 99
                // prompt with code "03", continuing to state 114; an owned one shows the "already
                // learned" notice.
                case 103: { // 购买技能
                drawPanel(g, 0, 0, 240, 320);
                String[] skillEntries = new String[]{"清之一色", "三元开泰", "四喜临门", "多碰多福",
                        "迷魂幻视", "混神乱魔", "天眼透视", "雀王霸道"};
                // The highlight box sits under the selected row of a list centred vertically, one
                // fontHeight per row.
                drawBox(g, 0, ((320 - (skillEntries.length) * fontHeight) >> 1)
                        + skillShopIndex * fontHeight, 240, fontHeight);
                g.setColor(0xffffff);
                for (int i = 0; i < skillEntries.length; i++) {
                    g.drawString(skillEntries[i], 240 >> 1, ((320 - (skillEntries.length) * fontHeight) >> 1)
                            + i * fontHeight, 0x11);
                }
                g.drawString("确定", 0, 320,
                        Graphics.BOTTOM | Graphics.LEFT);
                g.drawString("返回", 240, 320,
                        Graphics.BOTTOM | Graphics.RIGHT);

                if (isUpKey(pressedKey)) {
                    // 上移
                    if (skillShopIndex > 0)
                        skillShopIndex--;
                    else
                        skillShopIndex = skillEntries.length - 1;
                } else if (isDownKey(pressedKey)) {
                    // 下移
                    if (skillShopIndex < skillEntries.length - 1)
                        skillShopIndex++;
                    else
                        skillShopIndex = 0;
                } else if (isConfirmKey(pressedKey)) {
                    // 执行购买操作
                    if (skills[skillShopIndex] == 999) {
                     
                        billingNextState = 114;
                        billingProgress = 0;
                        billingTotal = 1;
                        billingCode="03";
                        setState(99);
                    }else{
                    setState(120);
                    }
                } else if (isBackKey(pressedKey)) {
                    setState(111);
                }
                break;
                }
            case 104:

                drawBillingScreen(g, billingBackground, 240, 320, billingText,
                        0, 2);

                // Chest skill: needs two channel A messages; the flag is set and saved only if
                // both succeed, and either failure goes to the failure screen.
                if (isConfirmKey(pressedKey)) {
                    if (sendSms(smsNumberA, smsContentA)) {
                        if (sendSms(smsNumberA, smsContentA)) {
                            chestSkillBought = true;
                            saveRecord();
                            setState(112);
                        } else {
                            setState(113);
                        }
                    } else {
                        setState(113);
                    }
                } else if (isBackKey(pressedKey)) {
					setState(111);
                }
                scrollBilling(pressedKey, 320);
				break;
            // Charm shop of eight charms; confirm goes straight to the single-message purchase
            // (115) without the state 99 prompt.
            case 105: { // 购买符
                drawPanel(g, 0, 0, 240, 320);
                String[] charmEntries = new String[]{"一色符", "三元符", "四喜符",
                        "碰碰符", "迷魂符", "混神符", "透视符",
                        "霸道符"};
                drawBox(g, 0, ((320 - (charmEntries.length) * fontHeight) >> 1)
                        + charmShopIndex * fontHeight, 240,  fontHeight);
                g.setColor(0xffffff);
                for (int i = 0; i < charmEntries.length; i++) {
                    g.drawString(charmEntries[i], 240 >> 1, ((320 - (charmEntries.length) * fontHeight) >> 1)
                            + i * fontHeight, 0x11);
                }

                g.drawString("确定", 0, 320,
                        Graphics.BOTTOM | Graphics.LEFT);
                g.drawString("返回", 240, 320,
                        Graphics.BOTTOM | Graphics.RIGHT);

                if (isUpKey(pressedKey)) {
                    if (charmShopIndex > 0)
                        charmShopIndex--;
                    else
                        charmShopIndex = charmEntries.length - 1;
                } else if (isDownKey(pressedKey)) {
                    if (charmShopIndex < charmEntries.length - 1)
                        charmShopIndex++;
                    else
                        charmShopIndex = 0;
                } else if (isConfirmKey(pressedKey)) {
                    setState(115);
                } else if (isBackKey(pressedKey)) {
					setState(111);
                }
                break;
            }
            case 106:
                drawBillingScreen(g, billingBackground, 240, 320, billingText,
                        0, 2);
                // Instant save: two channel A messages, and the flag is set and saved only if both
                // succeed.
                if (isConfirmKey(pressedKey)) {
                    if (sendSms(smsNumberA, smsContentA)) {
                        if (sendSms(smsNumberA, smsContentA)) {
                            instantSaveBought = true;
                            saveRecord();
                            setState(112);
                        } else {
                            setState(113);
                        }
                    } else {
                        setState(113);
                    }
                } else if (isBackKey(pressedKey)) {
					setState(111);
                }
                scrollBilling(pressedKey, 320);
				break;
            // Unlimited money: progress is moneyPackCount out of totalFee/messageFee.
            case 107:

                drawBillingScreen(g, billingBackground, 240, 320, billingText,
                        moneyPackCount, (dataReader.getTotalFee() / dataReader
                                .getMessageFee()));
                // Each success raises moneyPackCount and saves. Unlimited money is granted once
                // the count reaches the required total, and each failed send goes to the failure
                // screen.
                if (isConfirmKey(pressedKey)) {
                    for (int i = 0; i < (dataReader.getTotalFee() / dataReader
                            .getMessageFee()); i++) {
                        if (sendSms(smsNumberA, smsContentA)) {
                            moneyPackCount++;
                            saveRecord();
                        } else {
                            setState(113);
                        }
                    }
                    if (moneyPackCount >= (dataReader.getTotalFee() / dataReader
                            .getMessageFee())) {
                        unlimitedMoney = true;
                        saveRecord();
                        setState(112);
                    }
                } else if (isBackKey(pressedKey)) {
					setState(111);
                }
                scrollBilling(pressedKey, 320);
				break;
            case 108:

                drawBillingScreen(g, billingBackground, 240, 320, billingText,
                        0, 1);

                if (isConfirmKey(pressedKey)) {
                    if (sendSms(smsNumberB, smsContentB)) {
                    	// Fan multiplier +1 per message; the treasure box allows the purchase only
                    	// while it is 3 or less, so it tops out at 4.
                    	fanMultiplier++;
                        saveRecord();
                        setState(112);
                    } else {
                        setState(113);
                    }
                } else if (isBackKey(pressedKey)) {
					setState(111);
                }
				scrollBilling(pressedKey, 320);
				break;
            case 109:

                drawBillingScreen(g, billingBackground, 240, 320, billingText,
                        0, 1);
                if (isConfirmKey(pressedKey)) {
                    if (sendSms(smsNumberB, smsContentB)) {
                    	// Stake multiplier +1 per message, with the same limit; goToState(32)
                    	// multiplies every table's stake by it.
                    	stakeMultiplier++;
                        saveRecord();
                        setState(112);
                    } else {
                        setState(113);
                    }
                } else if (isBackKey(pressedKey)) {
					setState(111);
                }
                scrollBilling(pressedKey, 320);
				break;
            // Gift pack: two channel A messages. If both succeed, 20 gold and 3 of one charm,
            // chosen with randomInt(0, 0, 7), are added and saved.
            case 110:
                drawBillingScreen(g, billingBackground, 240, 320, billingText,
                        0, 2);
                if (isConfirmKey(pressedKey)) {
                    if (sendSms(smsNumberA, smsContentA)) {
                        if (sendSms(smsNumberA, smsContentA)) {
                            player.money += 20 * 1000;
                            skillCounts[randomInt(0, 0, 7)] += 3;
                            saveRecord();
                            setState(112);
                        } else {
                            setState(113);
                        }
                    } else {
                        setState(113);
                    }
                } else if (isBackKey(pressedKey)) {
					setState(111);
                }
                scrollBilling(pressedKey, 320);
				break;
            // Treasure box menu of eight purchases. beginBilling runs before the choice is made;
            // each entry sets the prompt text and then either opens the state 99 prompt with its
            // code, goes to a list screen, or does nothing when the item is already owned.
            case 111: {
                // 百宝箱
                drawPanel(g, 0, 0, 240, 320);
                String[] shopEntries = new String[]{"购买金钱", "购买技能",
                        "购买开箱技能", "即时存盘", "无限金钱",
                        "蕃数加倍", "牌局大小加倍", "大礼包"};
                drawBox(g, 0, ((320 - (shopEntries.length) * fontHeight) >> 1)
                        + shopMenuIndex * fontHeight, 240, fontHeight);
                g.setColor(0xffffff);
                for (int i = 0; i < shopEntries.length; i++) {
                    g.drawString(shopEntries[i], 240 >> 1, ((320 - (shopEntries.length) * fontHeight) >> 1)
                            + i * fontHeight, 0x11);
                }

                if (isUpKey(pressedKey)) {
                    // 上移
                    if (shopMenuIndex > 0)
                        shopMenuIndex--;
                    else
                        shopMenuIndex = shopEntries.length - 1;
                } else if (isDownKey(pressedKey)) {
                    // 下移
                    if (shopMenuIndex < shopEntries.length - 1)
                        shopMenuIndex++;
                    else
                        shopMenuIndex = 0;
                } else if (isConfirmKey(pressedKey)) {
                    // 执行购买操作
                    beginBilling();
                    // Codes follow the entries: "02" money, "04" chest skill, "06" instant save,
                    // "07" unlimited money, "08" fan multiplier, "09" stake multiplier, "10" gift
                    // pack; the skill list adds "03".
                    switch (shopMenuIndex) {
                        case 0:
                            billingText= wrapText(dataReader.getText(2),210,Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN, Font.SIZE_SMALL), 'n');  
                            billingNextState = 102;
                            billingProgress = 0;
                            billingTotal = 1;
                            billingCode="02";
                            setState(99);
                            break;
                        case 1:
                            billingText= wrapText(dataReader.getText(3),210,Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN, Font.SIZE_SMALL), 'n');  
                            setState(103);
                            break;
                        case 2:
                            billingText= wrapText(dataReader.getText(4),210,Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN, Font.SIZE_SMALL), 'n');  
                            // One-time purchases (chest skill, instant save, unlimited money) do
                            // nothing when already bought.
                            if (!chestSkillBought) {
                                billingNextState = 104;
                                billingProgress = 0;
                                billingTotal = 1;
                                billingCode="04";
                                setState(99);
                            }
                            break;
                        case 3:
                            billingText= wrapText(dataReader.getText(6),210,Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN, Font.SIZE_SMALL), 'n');  
                            if (!instantSaveBought) {
                                billingNextState = 106;
                                billingProgress = 0;
                                billingTotal = 1;
                                billingCode="06";
                                setState(99);
                            }
                            break;
                        case 4:
                            billingText= wrapText(dataReader.getText(7),210,Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN, Font.SIZE_SMALL), 'n');  
                            if (!unlimitedMoney) {
                                billingNextState = 107;
                                billingProgress = moneyPackCount;
                                billingTotal = 1;
                                billingCode="07";
                                setState(99);
                            }
                            break;
                        case 5:
                            billingText= wrapText(dataReader.getText(8),210,Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN, Font.SIZE_SMALL), 'n');  
                            // The multipliers are offered while 3 or less; above that the maximum
                            // notice (116) is shown.
                            if (fanMultiplier <= 3) {
                                billingNextState = 108;
                                billingProgress = 0;
                                billingTotal = 1;
                                billingCode="08";
                                setState(99);
                            } else {
                                setState(116);
                            }
                            break;
                        case 6:
                            billingText= wrapText(dataReader.getText(9),210,Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN, Font.SIZE_SMALL), 'n');  
                            if (stakeMultiplier <= 3) {
                                billingNextState = 109;
                                billingProgress = 0;
                                billingTotal = 1;
                                billingCode="09";
                                setState(99);
                            } else {
                                setState(116);
                            }
                            break;
                        case 7:
                            billingText= wrapText(dataReader.getText(10),210,Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN, Font.SIZE_SMALL), 'n');  
                            billingNextState = 110;
                            billingProgress = 0;
                            billingTotal = 1;
                            billingCode="10";
                            setState(99);
                            break;
                    }
                } else if (isBackKey(pressedKey)) {
                    setState(3);
                }

                g.drawString("确定", 0, 320,
                        Graphics.BOTTOM | Graphics.LEFT);
                g.drawString("返回", 240, 320,
                        Graphics.BOTTOM | Graphics.RIGHT);
                break;
            }
            case 112:
                // 发送成功
                endBilling();
                // Send success screen; confirm returns to the treasure box. endBilling runs on
                // every frame of this state and of state 113.
                drawPanel(g, 0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("[发送成功]", 240/2, 160 - fontHeight,
                        Graphics.TOP | Graphics.HCENTER);
                g.drawString("确定", 0, 320,
                        Graphics.BOTTOM | Graphics.LEFT);
                if (isConfirmKey(pressedKey))
                    setState(111);
				break;
            case 113:
                // 发送失败
                endBilling();
                drawPanel(g, 0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("[发送失败]", 240/2, 160 - fontHeight,
                        Graphics.TOP | Graphics.HCENTER);
                g.drawString("返回", 240, 320,
                        Graphics.BOTTOM | Graphics.RIGHT);
                if (isBackKey(pressedKey))
                    setState(111);
				break;
            // Skill purchase: two channel A messages; on success the skill at skillShopIndex is
            // marked owned.
            case 114:
                drawBillingScreen(g, billingBackground, 240, 320, billingText,
                        0, 2);
                if (isConfirmKey(pressedKey)) {
                    if (sendSms(smsNumberA, smsContentA)) {
                        if (sendSms(smsNumberA, smsContentA)) {
                            // Each case stores its own index, so the skill slot holds its index in
                            // place of the 999 "not owned" marker.
                            switch (skillShopIndex) {
                                case 0:
                                    skills[skillShopIndex] = 0;
                                    break;
                                case 1:
                                    skills[skillShopIndex] = 1;
                                    break;
                                case 2:
                                    skills[skillShopIndex] = 2;
                                    break;
                                case 3:
                                    skills[skillShopIndex] = 3;
                                    break;
                                case 4:
                                    skills[skillShopIndex] = 4;
                                    break;
                                case 5:
                                    skills[skillShopIndex] = 5;
                                    break;
                                case 6:
                                    skills[skillShopIndex] = 6;
                                    break;
                                case 7:
                                    skills[skillShopIndex] = 7;
                                    break;
                            }
                            setState(112);
                        } else {
                            setState(113);
                        }
                    } else {
                        setState(113);
                    }
                } else if (isBackKey(pressedKey)) {
					setState(111);
                }
                scrollBilling(pressedKey, 320);
				break;
            case 115:
                drawBillingScreen(g, billingBackground, 240, 320, billingText,
                        0, 1);
                if (isConfirmKey(pressedKey)) {
                    if (sendSms(smsNumberB, smsContentB)) {
                        // One channel B message adds one charm of the selected kind; the count is
                        // not saved here.
                        skillCounts[charmShopIndex]++;
                        setState(112);
                    } else {
                        setState(113);
                    }
                } else if (isBackKey(pressedKey)) {
					setState(111);
                }
                scrollBilling(pressedKey, 320);
				break;
            case 116:
                drawPanel(g, 0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("[已经为最大倍数]", 240/2, 160 - fontHeight,
                        Graphics.TOP | Graphics.HCENTER);
                g.drawString("返回", 240, 320,
                        Graphics.BOTTOM | Graphics.RIGHT);
                if (isBackKey(pressedKey))
                    setState(111);
				break;
			// Same as state 100 but entered from the task-5 prompt in the main scene, so success
			// returns to the main scene through setState(3).
			case 117:
				drawBillingScreen(g, billingBackground, 240, 320, billingText,
						paidCount, (dataReader.getTotalFee() / dataReader
								.getMessageFee()));
                if (paidCount >= (dataReader.getTotalFee() / dataReader
                        .getMessageFee())) {
                    setState(3);
                }
                if (isConfirmKey(pressedKey)) {
                    for (int i = 0; i < (dataReader.getTotalFee() / dataReader
                            .getMessageFee()); i++) {
                        if (sendSms(smsNumberA, smsContentA)) {
                            paidCount++;
                            saveRecord();
                        } else {
                            changeState(2, false);
                        }
                    }
                } else if (isBackKey(pressedKey)) {
                    changeState(2, false);
                }
                scrollBilling(pressedKey, 320);
				break;
			// Temple payment: two channel A messages. Success marks it done, saves and returns to
			// the main scene.
			case 118://土地庙
                drawBillingScreen(g, billingBackground, 240, 320, billingText,
                        0, 2);
                if (isConfirmKey(pressedKey)) {
                    if (sendSms(smsNumberA, smsContentA)) {
                        if (sendSms(smsNumberA, smsContentA)) {
                        	templeBillingDone = true;
                            saveRecord();
                            setState(3);
                        } else {
            

                        	// When either message fails and instant save was bought, the game is
                        	// saved before returning to the title. This copy leaves out
                        	// itemCounts, which the menu save (state 20) also copies.
                        	if (instantSaveBought) {//备份
    							//1.金钱
    							savedMoney = player.money;
    							//2.1背包
    							for (int i = 0; i < savedSkills.length; i++) {
    								savedSkills[i] = skills[i];
    							}
    							//2.2 数量
    							for (int i = 0; i < savedSkillCounts.length; i++) {
    								savedSkillCounts[i] = skillCounts[i];
    							}
    							//3. 当前任务牌局
    							savedTask = getVariable("当前执行任务");
    							savedRoundId = getVariable("牌局ID");
    							savedTaskRound = getVariable("任务牌局");
    							//4.地图状态
    							for (int i = 0; i < savedItems.length; i++) {
    								savedItems[i] = items[i];
    							}
    							//5.精灵状态
    							hasSave = 1;
    							//6.工作状态
    							savedGodMode = godMode;
    							//7.剧情状态
    							for (int i = 0; i < savedStoryFlags.length; i++) {
    								savedStoryFlags[i] = storyFlags[i];
    							}
    							//8.手表状态
    							for (int i = 0; i < savedWatchStates.length; i++) {
    								savedWatchStates[i] = watchStates[i];
    							}
    							//9.游戏数据存档
    							for (int i = 0; i < savedGameStats.length; i++) {
    								savedGameStats[i] = gameStats[i];
    							}
    							//10.任务模式
    							savedTaskHint = taskHint;
    							savedTaskStep = taskStep;
    							savedItemCount = itemCount;
    							saveGame();
    						}
                        	
                            changeState(2, false);
                        }
                    } else {
                    	
                    	 if (instantSaveBought) {//备份
 							//1.金钱
 							savedMoney = player.money;
 							//2.1背包
 							for (int i = 0; i < savedSkills.length; i++) {
 								savedSkills[i] = skills[i];
 							}
 							//2.2 数量
 							for (int i = 0; i < savedSkillCounts.length; i++) {
 								savedSkillCounts[i] = skillCounts[i];
 							}
 							//3. 当前任务牌局
 							savedTask = getVariable("当前执行任务");
 							savedRoundId = getVariable("牌局ID");
 							savedTaskRound = getVariable("任务牌局");
 							//4.地图状态
 							for (int i = 0; i < savedItems.length; i++) {
 								savedItems[i] = items[i];
 							}
 							//5.精灵状态
 							hasSave = 1;
 							//6.工作状态
 							savedGodMode = godMode;
 							//7.剧情状态
 							for (int i = 0; i < savedStoryFlags.length; i++) {
 								savedStoryFlags[i] = storyFlags[i];
 							}
 							//8.手表状态
 							for (int i = 0; i < savedWatchStates.length; i++) {
 								savedWatchStates[i] = watchStates[i];
 							}
 							//9.游戏数据存档
 							for (int i = 0; i < savedGameStats.length; i++) {
 								savedGameStats[i] = gameStats[i];
 							}
 							//10.任务模式
 							savedTaskHint = taskHint;
 							savedTaskStep = taskStep;
 							savedItemCount = itemCount;
 							saveGame();
 						}	
                    	 
                        changeState(2, false);
                    }
                } else if (isBackKey(pressedKey)) {
                    changeState(2, false);
                }
				break;
			// Exit screen: confirm opens webUrl, ignoring ConnectionNotFoundException, then saves
			// and exits; back saves and exits without opening it.
			case 119:
				drawBackground(g, 0);
				g.setColor(0xffffff);
                g.drawString(exitText, 240/2, 160 - fontHeight,
                        Graphics.TOP | Graphics.HCENTER);
                if (isConfirmKey(pressedKey)) {
                    try {
                MainMidlet.instance.platformRequest(webUrl);
                    } catch (ConnectionNotFoundException cnfe) {
                    }
                    saveOnExit();
                    MainMidlet.instance.exitApp();
                } else if (isBackKey(pressedKey)) {
                    saveOnExit();
                    MainMidlet.instance.exitApp();
                }
                g.drawString("确定", 0, 320,
                        Graphics.BOTTOM | Graphics.LEFT);
                g.drawString("返回", 240, 320,
                        Graphics.BOTTOM | Graphics.RIGHT);
				break;
			// Shown when a skill that is already owned is chosen in the skill shop; back returns
			// to the treasure box.
			case 120:// 此技能已学会
                drawPanel(g, 0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("[此技能已学会]", 240/2, 160 - fontHeight,
                        Graphics.TOP | Graphics.HCENTER);
                g.drawString("返回", 240, 320,
                        Graphics.BOTTOM | Graphics.RIGHT);

                if (isBackKey(pressedKey))
                    setState(111);
				break;
		}

		// Leaves red as the current colour for whatever draws after this method.
		g.setColor(0xFF0000);
	}
	
	/**
	 * 设置游戏保存的数据
	 */
	public static void setSaveData(int money, int[] counts, int flag0, int flag1, int flag2, int flag3, int stat0, int stat1, int stat2) {
		// Loads values passed in from outside into the shared state; storyFlags needs at least
		// four entries and gameStats at least three.
		player.money = money;
		// The passed array itself becomes skillCounts, so later changes through either reference
		// show in both.
		skillCounts = counts;
		storyFlags[0] = flag0;
		storyFlags[1] = flag1;
		storyFlags[2] = flag2;
		storyFlags[3] = flag3;
		gameStats[0] = stat0;
		gameStats[1] = stat1;
		gameStats[2] = stat2;
	}
	
	/**
	 * 统一场景切换入口
	 */
	public final void goToState(int state) {
		// Setup when a state is entered; states without a case need no setup.
		switch (state) {

		case 1:
			GameBase.releaseImages();
			break;

		// New game: all items become empty (999 with count 0), all skills not owned (999) with
		// count 1, and watch states 0.
		case 3:
			GameBase.releaseImages();

			for (int i = 0; i < items.length; i++) {
				items[i] = 999;
				itemCounts[i] = 0;
			}
			for (int i = 0; i < skills.length; i++) {
				skills[i] = 999;
				skillCounts[i] = 1;
			}
			for (int i = 0; i < watchStates.length; i++) {
				watchStates[i] = 0;
			}
			newGame=true;
			itemCount=0;
			
			// Mahjong settings start at type 0, level 0, stake 5 until a table map sets them in
			// goToState(32).
			GameBase.mahjongType = 0;
			GameBase.mahjongLevel = 0;
			GameBase.mahjongStake = 5;

			// 重置游戏环境
			setVariable("地图ID", "0");
			setVariable("牌局ID", "0");
			setVariable("任务牌局", "0");
			setVariable("当前执行任务", "0");
			

			// The new game starts with one named item before the opening script runs.
			addNamedItem("手表", 1);

			reloadScene = true;
			scriptLine = 0;
			runScript(loadScript("s/xinan.s"));
			executeScript();
			// Blocks until the script reaches scriptState 5, calling tick() in a loop, so the
			// world is fully set up before the main scene's first frame.
			while (scriptState != 5) {
				tick();
			}
			break;

		case 4:
			// Load game: the world is reset and the inn script run to completion before the saved
			// values are copied back, so the script cannot overwrite them.
			resetWorld();
			runScript(loadScript("s/kezhan.s"));
			executeScript();
			while (scriptState != 5) {
				tick();
			}	
			
			// 取得属性
			// 1.金钱
			player.money = savedMoney;
			// 2.1背包
			for (int i = 0; i < savedSkills.length; i++) {
				// Each loop restores as many entries as the saved array holds, mirroring the copy
				// made in state 20.
				skills[i] = savedSkills[i];
			}
			// 2.2 数量
			for (int i = 0; i < savedSkillCounts.length; i++) {
				skillCounts[i] = savedSkillCounts[i];
			}
			// 3. 当前任务牌局
			setVariable("当前执行任务",""+savedTask);
			setVariable("牌局ID",""+savedRoundId);
			setVariable("任务牌局",""+savedTaskRound);
			// 4.地图状态
			for (int i = 0; i < savedItems.length; i++) {
				items[i] = savedItems[i];
			}
			// 5.精灵状态
			godMode=savedGodMode;
			// The prison lock is restored here along with the god mode flag.
			prisonLocked=savedPrisonLocked;
			// 6.工作状态
			for (int i = 0; i < savedStoryFlags.length; i++) {
				storyFlags[i] = savedStoryFlags[i];
			}
			// 7.手表状态
			for (int i = 0; i < savedWatchStates.length; i++) {
				watchStates[i] = savedWatchStates[i];
			}
			// 8.游戏数据存档
			for (int i = 0; i < savedGameStats.length; i++) {
				gameStats[i] = savedGameStats[i];
			}
			// 9.任务模式
			taskHint = savedTaskHint;			
			taskStep=savedTaskStep;
			itemCount=savedItemCount;
			
			// 10.对手状态
			for (int i = 0; i < savedItemCounts.length; i++) {
				itemCounts[i] = savedItemCounts[i];
			}
			// Enters the main scene only after every value is restored.
			setState(3);
			break;

		case 5:
			break;

		
		// Title and press-any-key screens: the world, player and characters are dropped, images
		// released and all audio stopped, then resources 20-22 are loaded for the title background
		// and a new logo sprite.
		case 2:
		case 11:
			// resetCycle runs both before and after the reload.
			resetCycle();
			super.reloadScene = true;
			player=null;
			characterList=null;
			
			GameBase.releaseImages();
			GameBase.stopAll();
			
			loadResource(22);
			loadResource(20);
			loadResource(21);
			// drawPressAnyKey and drawTitleMenu animate this sprite and draw image 22 behind it.
			logoSprite = new Sprite();
            logoSprite.resourceIds = new int[]{20, 21};
			resetCycle();
            menuIndex = 0;
			GameBase.returnState = 0;
			break;

		

		// Reloads the world between two resetCycle calls; states 18 and 19 lead here.
		case 6:
			resetCycle();
			reloadWorld();
			resetCycle();
			break;

		

		case 7: {
			// 剧情
			TextList lines = GameBase.splitLines(texts[25],
					gameFont, 235, '^');
			// The split lines are copied into a fresh array sized to their count.
			introTexts = new String[lines.size()];
			lines.copyInto(introTexts);
			break;
		}

		case 8: {
			// 结局故事
			TextList lines = GameBase.splitLines(texts[26],
					gameFont, 235, '^');
			endTexts = new String[lines.size()];
			lines.copyInto(endTexts);
			break;
		}

		
		// Loads the resources the in-game menu screens draw.
		case 10:
			GameBase.releaseImages();

			loadResource(44);
			loadResource(45);
			loadResource(46);
			loadResource(47);
			loadResource(48);
			loadResource(49);
			loadResource(43);
			loadResource(42);
			loadResource(40);
			loadResource(26);
			loadResource(27);
			loadResource(28);
			loadResource(29);
			loadResource(4);
			break;
			
		case 14:
			break;
			
		case 15:
			break;
			
		case 16:
			break;
			
		case 19:
			GameBase.releaseImages();
			break;

		// The opening story starts from its first page, however often it is watched.
		case 39:
			// Chained assignments reset every story counter and flag, so a repeat viewing starts
			// from page 0.
			storyIndex = finalFadeStep = animCounter = animFrame = 0;
			storyDone = storyHold = fadeOutDone = false;
			introFadeTimer = fadeTimer = 50;
			break;
			
		// Hand-off to the mahjong screen: images and map cache are released first to free memory
		// for it, and the screen object is created only once.
		case 32: // 切换麻将游戏
			GameBase.releaseImages();
			if(MainMidlet.mahjongScreen==null)
			MainMidlet.mahjongScreen = new GameData(MainMidlet.instance, MainMidlet.display);
			super.pendingAction = null;
			GameBase.mapCache=null;
			System.gc();
			// The table is chosen from the map id: maps 14, 16, 18 and 19 give types and levels
			// 0-3 with base stakes 1, 10, 100 and 1000; map 21 gives type 4 with god mode and
			// stake 50,000. Each is multiplied by stakeMultiplier, so map 16 with multiplier 2
			// gives 20. Other maps keep the previous settings.
			if(getVariable("地图ID")==14)
			{
				GameBase.mahjongType = 0;	//麻将游戏类型
				GameBase.mahjongLevel = 0;
				GameBase.mahjongStake = 1 * stakeMultiplier;//倍数
				GameBase.godMode=false;//关闭上帝模式
			}else if(getVariable("地图ID")==16)
			{
				GameBase.mahjongType = 1;	//麻将游戏类型
				GameBase.mahjongLevel = 1;
				GameBase.mahjongStake = 10 * stakeMultiplier;//倍数
				GameBase.godMode=false;//关闭上帝模式
			}else if(getVariable("地图ID")==18)
			{
				GameBase.mahjongType = 2;	//麻将游戏类型
				GameBase.mahjongLevel = 2;
				GameBase.mahjongStake = 100 * stakeMultiplier;//倍数
				GameBase.godMode=false;//关闭上帝模式
			}else if(getVariable("地图ID")==19)
			{
				GameBase.mahjongType = 3;	//麻将游戏类型
				GameBase.mahjongLevel = 3;
				GameBase.mahjongStake = 1000 * stakeMultiplier;//倍数
				GameBase.godMode=false;//关闭上帝模式
			}else if(getVariable("地图ID")==21)
			{
				// Map 21 leaves mahjongLevel as it was.
				GameBase.mahjongType = 4;	//麻将游戏类型
				GameBase.godMode=true;//开启上帝模式
				GameBase.mahjongStake = 50000 * stakeMultiplier;//倍数
			}
			// The mahjong screen gets the player's money, skills, charm counts, flags and
			// statistics at the moment of the switch.
			MainMidlet.mahjongScreen.init(GameBase.mahjongType, GameBase.mahjongPlayers, GameBase.mahjongLevel, GameBase.mahjongStake,fanMultiplier,player.money,skillCounts,skills,
					GameBase.godMode,storyFlags,GameBase.prisonLocked, gameStats);
			
			if (MainMidlet.audioPlayer == null) {//声音文件
				MainMidlet.audioPlayer = new AudioPlayer();
				
			}			
			// The running game thread is halted and the four key states cleared, so no key held
			// here leaks into the mahjong screen.
			if (MainMidlet.instance.gameThread !=null) {
				MainMidlet.instance.gameThread.halt();
				for (int i = 0; i < 4; i++) {
					 MainMidlet.instance.keyStates[i] = 0;
				}
			}			
			
			MainMidlet.mahjongScreen.updateInterval=10;
			// A new thread drives the mahjong screen with update interval 10 and a fresh
			// InputState before that screen is made current.
			MainMidlet.instance.gameThread = new GameThread(MainMidlet.instance, MainMidlet.mahjongScreen);
			MainMidlet.instance.inputState = new InputState();
			 MainMidlet.instance.gameThread.start();
			MainMidlet.display.setCurrent(MainMidlet.mahjongScreen);
		
			break;
			
		default:
			break;

		}
	}

	/**
	 * 按键按下处理
	 */
	public final void keyPressed(int keyCode) {
		// The code is made positive first, and the raw value is kept in realKeyCode for the digit
		// checks below.
		super.currentKey = Math.abs(keyCode);
		int realKeyCode = super.currentKey;

		int gameAction;

		try {
			// Directions become codes 1-4 (up, down, left, right) and up or down also set their
			// held flags. getGameAction may throw for unmapped codes, which is ignored, leaving
			// the raw code.
			gameAction = getGameAction(keyCode);
			switch (gameAction) {
				case UP:
					super.currentKey = 1;
					super.upHeld = true;
					break;

				case LEFT:
					super.currentKey = 3;
					break;

				case RIGHT:
					super.currentKey = 4;
					break;

				case DOWN:
					super.currentKey = 2;
					super.downHeld = true;
					break;
			}
		} catch (Exception e) {
		}
		// Codes 20, 21 and 22 are folded into 5, 6 and 7, the codes renderScene tests for confirm
		// and the two soft keys.
		switch (super.currentKey) {
			case 5:
			case 20:
				super.currentKey = 5;
				break;
			case 6:
			case 21:
				super.currentKey = 6;
				break;
			case 7:
			case 22:
				super.currentKey = 7;
				break;
		}

		// While input is locked or a transition is running, the key is dropped and pressedKey
		// keeps its previous value.
		if (super.inputLocked || super.transitionActive) {
			super.currentKey = 0;
		} else {


			// 数字键
			switch (realKeyCode) {
				// Digit keys 2, 4, 6 and 8 (character codes 50-56) keep their own code even if
				// getGameAction reported them as a direction, although upHeld or downHeld may
				// already have been set.
				case 50: // 2
					super.currentKey = 50;
					break;
				case 52: // 4
					super.currentKey = 52;
					break;
				case 54: // 6
					super.currentKey = 54;
					break;
				case 56: // 8
					super.currentKey = 56;
					break;
			}

			// 处理玩家控制器按键
			super.pressedKey = super.currentKey;
		
				// Only the main scene handles keys here; every other state reads pressedKey in
				// renderScene.
				if (gameState == 3) { // 游戏主场景
					// handleKey may change currentKey, so pressedKey is refreshed from it
					// afterwards.
					handleKey(super.currentKey);
					super.pressedKey = super.currentKey;
	
					// Cursor mode moves a cursor instead of the player. When it moves while a
					// sprite is selected, that sprite returns to its base action and the selection
					// is cleared.
					if (super.cursorMode) {
						// 移动的是光标
						super.cursorMoved = moveCursor(super.pressedKey);
						if (super.cursorMoved && super.selectedSpriteId != 0) {
							Sprite sprite = getSprite(super.selectedSpriteId);
							sprite.actionTimer = 0;
							sprite.setAction((byte) sprite.baseAction);
							super.selectedSpriteId = 0;
							return;
						}
					} else if (super.activeDialog != null) {
						handleDialogKey(super.pressedKey);
						return;
					} else {
						// Without a cursor or dialog, the menu key opens the in-game menu and back
						// opens the treasure box, recording the main scene as pausedState.
						// Movement keys still reach the physics handler unless it is locked.
						if (player != null) {
							if (isMenuKey(super.pressedKey)) {
								setState(10);
							} else if (isBackKey(super.pressedKey)) {
								setState(111);
								pausedState = 3;
							}

							// 物理模块
							if (!super.physicsLocked)
								handleMoveKey(super.pressedKey);
						}
					}
					
				}
			
		}
	}

	/**
	 * 按键释放处理
	 */
	public final void keyReleased(int keyCode) {
		// Clears the current key on every release; pressedKey is left for renderScene to consume.
		super.currentKey = 0;
		// A drag in progress is released when any key is let go.
		if (super.dragTarget != 0) {
			releaseDrag();
		}
		// In the main scene the player stops when a key is released while in motion 1 or 2, by
		// being set back to action 0.
		switch (gameState) {
			case 3:
				if (player != null) {
					// 取消精灵操作
					if (player.motion == 1 || player.motion == 2) {
						setSpriteAction(player, (short) 0);
					}
				}
				break;
		}
		int gameAction;
		// Only up and down keep held flags, which the help and about screens use for continuous
		// scrolling.
		try {
			gameAction = getGameAction(keyCode);
			switch (gameAction) {
				case UP:
					super.upHeld = false;
					break;

				case DOWN:
					super.downHeld = false;
					break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 按任意键继续
	 */
	private int blinkTick;

	/**
	 * Press-any-key screen: the title background and the animated logo, with the prompt visible
	 * for 10 of every 20 frames.
	 */
	private void drawPressAnyKey(Graphics g) {
		blinkTick++;

		g.drawImage(getImage(22), 0, 0, 0);

		// 绘制精灵
		drawSprite(g,logoSprite, 240/2, 320-65, false, false, false);

		// Animates action 0 of the logo sprite.
		animateSprite(logoSprite, 0, logoSprite.currentAction(), true);

		if(blinkTick % 20 < 10){
		drawText(g,"按任意键继续", 240/2, 320-fontHeight-4,Graphics.TOP | Graphics.HCENTER, 0, 0xffffff);}
		// Tests currentKey, the key held right now, rather than pressedKey, so a key still down on
		// arrival moves on at once.
		if(this.currentKey != 0){
		changeState(2, false);}
		
		
	}

	/**
	 * 绘制标题菜单
	 */

	private void drawTitleMenu(Graphics g) {
		// Title menu: the logo sprite plays action menuIndex+1, so its animation follows the
		// highlighted entry.
		g.drawImage(getImage(22), 0, 0, 0);

		// 绘制精灵
		drawSprite(g,logoSprite, 240/2, 320-65, false, false, false);

		animateSprite(logoSprite, super.menuIndex + 1, logoSprite.currentAction(), true);

		// Moves menuIndex with pressedKey across the seven entries 0-6.
		navigateMenu(pressedKey, 6, 1);

		if (isConfirmKey(pressedKey)) {
			switch (menuIndex) {
				// New game: the frame images and the prompt background are loaded first. If the
				// story has never been watched, every story image is loaded and the story starts
				// directly; otherwise the player is asked in state 45 whether to watch it again.
				case 0:
					if (frameImages == null) {
						frameImages = new Image[3];
						for (int i = 0; i < frameImages.length; i++)
							frameImages[i] = loadImage("CG/ts" + i + ".png");
					}
					if (cgBackground == null) {
						cgBackground = loadImage("CG/cg_back" + 0 + ".png");
					}
		            
					if (!introSeen) {
						if (lanternImages == null) {
							lanternImages = new Image[2];

							for (int i = 0; i < lanternImages.length; i++) {
								lanternImages[i] = loadImage("CG/cg_deng" + i + ".png");
							}
						}
						if (storyBackgrounds == null) {
							storyBackgrounds = new Image[3];
							for (int i = 0; i < storyBackgrounds.length; i++) {
								storyBackgrounds[i] = loadImage("CG/cg_back" + i
										+ ".png");
							}
						}
						if (talkRoleImages == null) {
							talkRoleImages = new Image[6];
							for (int i = 0; i < talkRoleImages.length; i++) {
								talkRoleImages[i] = loadImage("CG/t_role" + i
										+ ".png");
							}
						}
						if (roleImages == null) {
							roleImages = new Image[4];
							for (int i = 0; i < roleImages.length; i++) {
								roleImages[i] = loadImage("CG/z_role" + i
										+ ".png");
							}
						}

						if (frameImages == null) {
							frameImages = new Image[3];
							for (int i = 0; i < frameImages.length; i++)
								frameImages[i] = loadImage("CG/ts" + i + ".png");
						}
						if (talkBubbleImages == null) {
							talkBubbleImages = new Image[2];

							for (int i = 0; i < talkBubbleImages.length; ++i) {
								talkBubbleImages[i] = loadImage("CG/talk" + i + ".png");
							}
						}
						// The intro music replaces track 0 before the story state is entered.
						GameBase.stopMusic(0);
						GameBase.playMusic(GameBase.introMusic, -1);
						cgBackground = null;
						System.gc();
						changeState(39, false);
					} else {
						setState(45);
					}
					break;
				// Continue works only when a save exists (hasSave set by a menu save).
				case 1:
					if (hasSave != 0) {
						changeState(4, false);
					}
					break;
				case 2:
					changeState(5, true);
					break;
				case 3:
					changeState(7, true);
					break;
				case 4:
					changeState(8, true);
					break;
				case 5:
					changeState(33, true);
					break;
				// Exit goes through the exit-link screen when that option is on; otherwise it
				// saves and exits at once.
				case 6:
					if (exitLinkEnabled) {
						setState(119);
					} else {
						saveOnExit();
						MainMidlet.instance.exitApp();
					}
					break;
			}

			// Every confirmed entry starts the next visit to this menu on its first entry.
			menuIndex = 0;
		}
	}
	
	/**
	 * Called when the canvas is hidden: the music is stopped and most states are paused in state
	 * 98, remembering the state in pausedState.
	 */
	protected final void hideNotify() 
	{
			if (musicPlayer != null) {
				GameBase.stopMusic(GameBase.currentMusic);
			}
			// The pause screen and the listed purchase and send-result states are left alone, so a
			// pending purchase keeps its screen.
			if (gameState != 98&&gameState != 102&&gameState != 103&&gameState != 104&&gameState != 106&&gameState != 107&&gameState != 108&&gameState != 109&&gameState != 110&&gameState != 115&&gameState != 117&&gameState != 118&&gameState != 112&&gameState != 113&&gameState != 99) {
				pausedState = gameState;
				gameState = 98;
			}
	}
	
	/**
	 * Called when the canvas is shown again: the current music restarts looping if sound is on. A
	 * paused game stays in state 98 until back is pressed.
	 */
	protected final void showNotify() 
	{
			if (GameBase.soundSetting == 1) {
				GameBase.playMusic(GameBase.currentMusic, -1);
			}
	}
}
