import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The mahjong screen: one hand of Chinese mahjong (136 tiles) with the player at the bottom
 * against the computer. Tiles are 0-8 characters, 9-17 dots, 18-26 bamboo, 27-30 the winds and
 * 31-33 the dragons. The money, charms and results go back to the map canvas through
 * GameScreen.setSaveData, and 麻将切出 tells the scripts 1 won, 2 lost or 3 drawn.
 */
public class GameData extends Canvas {
	public static String[]		roleNames	= new String[16];
	public static int[][]		roleTable;
	public static String		roleCode;
	public static boolean		soundOn;

	/** Frames the computer waits before each of its moves. */
	public int					updateInterval;

	private static final String	NUMBERS		= "一二三四五六七八九";
	private static final String	SUITS		= "万筒条";
	private static final String	HONORS		= "东南西北中发白";
	private static final Font	SMALL		= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	// Phases of the hand
	static final int			DRAW		= 0, ACT = 1, CLAIM = 2, RESULT = 3;

	private Random				random		= new Random();
	int							type, players, level, stake, fanMultiplier, money;
	int[]						skillCounts, skills, storyFlags, gameStats;
	boolean						godMode;

	int[]						wall		= new int[136];
	int							wallPos;
	int[][]						hands		= new int[4][18];
	int[]						handSize	= new int[4];
	// Each seat's melds: the first tile and the kind (0 chow, 1 pong, 2 kong)
	int[][]						melds		= new int[4][5];
	int[][]						meldKinds	= new int[4][5];
	int[]						meldCount	= new int[4];
	int[][]						discards	= new int[4][60];
	int[]						discardCount	= new int[4];

	int							turn, phase, cursor, timer, lastDiscard, discarder, winner, fan, payment, result;
	String						fanText;
	boolean						selfDrawn;
	boolean						canWin, canPong, canKong, canChow;
	int							chowStart, concealedKong;
	// 0 the table, 1 every seat's melds, 3 the discards, 35 the skills
	int							view, skillCursor;
	// Skills waiting to act: draws from one suit, the next draw a dragon (1) or a wind (2), the next
	// draw completing the hand, the next discard matching a pair, the seat discarding at random,
	// the opponents' hands face up
	int							suitDraws, suit, drawKind, confusedSeat;
	boolean						winDraw, pongBait, reveal;
	// The treasure box's charm shop is open on the map canvas while the hand waits
	boolean						inCharmShop;

	public GameData(MIDlet midlet, Display display) {
		setFullScreenMode(true);
	}

	/**
	 * Deals a new hand at the table of mahjongType type. The player is the dealer and draws first.
	 */
	public void init(int type, int players, int level, int stake, int fanMultiplier, int money, int[] skillCounts, int[] skills,
			boolean godMode, int[] storyFlags, boolean prisonLocked, int[] gameStats) {
		this.type = type;
		// Any count outside 2 to 4 becomes 4.
		this.players = players > 1 && players <= 4 ? players : 4;
		this.level = level;
		this.stake = stake;
		this.fanMultiplier = fanMultiplier;
		this.money = money;
		this.skillCounts = skillCounts;
		this.skills = skills;
		this.godMode = godMode;
		this.storyFlags = storyFlags;
		this.gameStats = gameStats;
		for (int i = 0; i < 136; i++) {
			// This gives four copies of each of the 34 tiles, so wall[0..3] are 0 and
			// wall[132..135] are 33.
			wall[i] = i / 4;
		}
		for (int i = 135; i > 0; i--) {
			// This is a Fisher-Yates shuffle. The remainder lies in -i..i, so its absolute value
			// is an index from 0 to i.
			swapWall(i, Math.abs(random.nextInt() % (i + 1)));
		}
		wallPos = 0;
		for (int s = 0; s < 4; s++) {
			handSize[s] = 0;
			meldCount[s] = 0;
			discardCount[s] = 0;
		}
		for (int s = 0; s < this.players; s++) {
			for (int i = 0; i < 13; i++) {
				addTile(s, wall[wallPos++]);
			}
		}
		winner = -1;
		lastDiscard = -1;
		view = 0;
		cursor = 0;
		suitDraws = 0;
		drawKind = 0;
		confusedSeat = -1;
		winDraw = false;
		pongBait = false;
		reveal = false;
		turn = 0;
		phase = DRAW;
	}

	// ---- 牌 ----
	static String tileName(int t) {
		// Example: tile 13 is 五筒 and tile 31 is 中.
		return t < 27 ? "" + NUMBERS.charAt(t % 9) + SUITS.charAt(t / 9) : "" + HONORS.charAt(t - 27);
	}

	private void swapWall(int a, int b) {
		int t = wall[a];
		wall[a] = wall[b];
		wall[b] = t;
	}

	/** Adds a tile to a seat's concealed hand, kept sorted. */
	void addTile(int seat, int t) {
		// The slot past the end is taken first, then larger tiles shift right, keeping the hand
		// ascending.
		int i = handSize[seat]++;
		for (; i > 0 && hands[seat][i - 1] > t; i--) {
			hands[seat][i] = hands[seat][i - 1];
		}
		hands[seat][i] = t;
	}

	void removeTile(int seat, int t) {
		for (int i = 0; i < handSize[seat]; i++) {
			if (hands[seat][i] == t) {
				// Only the first copy is removed, and an absent tile leaves the hand as it is.
				System.arraycopy(hands[seat], i + 1, hands[seat], i, handSize[seat] - i - 1);
				handSize[seat]--;
				return;
			}
		}
	}

	/** How many of each tile a seat holds concealed, with extra added when it is a tile. */
	int[] counts(int seat, int extra) {
		int[] c = new int[34];
		for (int i = 0; i < handSize[seat]; i++) {
			c[hands[seat][i]]++;
		}
		if (extra >= 0) {
			c[extra]++;
		}
		return c;
	}

	// ---- 规则 ----
	/** Four sets and a pair, less the sets already melded: what is left makes sets and one pair. */
	static boolean isWin(int[] c) {
		int total = 0;
		for (int i = 0; i < 34; i++) {
			total += c[i];
		}
		// A complete hand less its melds has 3n + 2 tiles: 14 with no meld, 11 with one, 2 with
		// four.
		if (total % 3 != 2) {
			return false;
		}
		// Each candidate pair is tried in turn. c is put back after every trial, so callers see it
		// unchanged.
		for (int p = 0; p < 34; p++) {
			if (c[p] >= 2) {
				c[p] -= 2;
				boolean ok = isSets(c, 0);
				c[p] += 2;
				if (ok) {
					return true;
				}
			}
		}
		return false;
	}

	/** Whether the tiles from i on make pungs and chows (no chows of honours). */
	static boolean isSets(int[] c, int i) {
		while (i < 34 && c[i] == 0) {
			i++;
		}
		if (i == 34) {
			return true;
		}
		boolean ok = false;
		// The lowest tile left must start a pung or a chow, so only those two choices are tried.
		// The pung is tried first, and the chow only if the pung fails.
		if (c[i] >= 3) {
			c[i] -= 3;
			ok = isSets(c, i);
			c[i] += 3;
		}
		// i % 9 <= 6 keeps the chow inside one suit, so a 7 or 8 of a suit cannot start one.
		if (!ok && i < 27 && i % 9 <= 6 && c[i + 1] > 0 && c[i + 2] > 0) {
			c[i]--;
			c[i + 1]--;
			c[i + 2]--;
			ok = isSets(c, i);
			c[i]++;
			c[i + 1]++;
			c[i + 2]++;
		}
		return ok;
	}

	/** The lowest start of a chow that t makes with two tiles of c; -1 for none. */
	static int findChow(int[] c, int t) {
		if (t >= 27) {
			return -1;
		}
		for (int start = t - 2; start <= t; start++) {
			// The chow must stay in t's suit. For t = 9 (one of dots) only start 9 qualifies, and
			// it needs 10 and 11 held.
			if (start >= t / 9 * 9 && start + 2 <= t / 9 * 9 + 8) {
				boolean ok = true;
				for (int k = start; k < start + 3; k++) {
					// t itself need not be held, since it is the tile being added.
					ok &= k == t || c[k] > 0;
				}
				if (ok) {
					return start;
				}
			}
		}
		return -1;
	}

	/**
	 * Fan of a won hand: 1 for the win, 3 for one suit, 4 for the three dragons, 6 for the four
	 * winds, 2 for all pungs, 1 for a self-draw.
	 */
	int countFan(int seat, boolean self) {
		int[] all = counts(seat, -1);
		boolean pungs = true;
		for (int m = 0; m < meldCount[seat]; m++) {
			int t = melds[seat][m];
			for (int k = 0; k < 3; k++) {
				// A chow adds its three tiles. A pong or kong adds three of its tile, so a kong
				// counts as three here.
				all[meldKinds[seat][m] == 0 ? t + k : t]++;
			}
			pungs &= meldKinds[seat][m] != 0;
		}
		int[] concealed = counts(seat, -1);
		int pairs = 0;
		for (int i = 0; i < 34; i++) {
			// A concealed single or four spoils all pungs, as does any melded chow.
			pungs &= concealed[i] == 0 || concealed[i] == 2 || concealed[i] == 3;
			pairs += concealed[i] == 2 ? 1 : 0;
		}
		int suits = 0;
		for (int s = 0; s < 4; s++) {
			// s = 3 covers the honours, 27 to 33, with the range clamped at 34. Together with the
			// honour check below, one suit means a single numbered suit.
			for (int i = s * 9; i < Math.min(s * 9 + 9, 34); i++) {
				if (all[i] > 0) {
					suits++;
					break;
				}
			}
		}
		// Example: a one-suit, all-pungs hand won by self-draw scores 1 + 3 + 2 + 1 = 7 fan.
		int f = 1;
		fanText = "胡牌1番";
		if (suits == 1 && all[27] + all[28] + all[29] + all[30] + all[31] + all[32] + all[33] == 0) {
			f += 3;
			fanText += " 清一色3番";
		}
		if (all[31] >= 3 && all[32] >= 3 && all[33] >= 3) {
			f += 4;
			fanText += " 大三元4番";
		}
		if (all[27] >= 3 && all[28] >= 3 && all[29] >= 3 && all[30] >= 3) {
			f += 6;
			fanText += " 大四喜6番";
		}
		if (pungs && pairs == 1) {
			f += 2;
			fanText += " 碰碰胡2番";
		}
		if (self) {
			f += 1;
			fanText += " 自摸1番";
		}
		return f;
	}

	// ---- 牌局 ----
	void meld(int seat, int t, int kind, int start) {
		// A chow is stored by its lowest tile, a pong or kong by its tile. meldsText and countFan
		// rely on this.
		melds[seat][meldCount[seat]] = kind == 0 ? start : t;
		meldKinds[seat][meldCount[seat]++] = kind;
		for (int k = 0; k < (kind == 2 ? 4 : 3); k++) {
			// On a claim, the discard was added to the hand first, so all three or four tiles are
			// found here.
			removeTile(seat, kind == 0 ? start + k : t);
		}
		canWin = false;
		concealedKong = -1;
		turn = seat;
		phase = ACT;
		timer = 0;
		if (seat == 0) {
			cursor = Math.min(cursor, handSize[0] - 1);
		}
		// A kong draws a replacement tile. If the wall is empty, that draw ends the hand as drawn.
		if (kind == 2) {
			draw(seat);
		}
	}

	/** A seat takes the last discard into a meld. */
	void claim(int seat, int kind) {
		// The claimed tile leaves the discarder's pile, so it shows only in the meld.
		discardCount[discarder]--;
		addTile(seat, lastDiscard);
		meld(seat, lastDiscard, kind, kind == 0 ? findChow(counts(seat, -1), lastDiscard) : 0);
	}

	void draw(int seat) {
		if (wallPos >= 136) {
			endHand(-1, false);
			return;
		}
		if (seat == 0) {
			skillDraw();
		} else if (godMode && seat == players - 1) {
			bringToFront(seat);
		}
		addTile(seat, wall[wallPos++]);
		turn = seat;
		phase = ACT;
		timer = 0;
		if (seat == 0) {
			cursor = Math.min(cursor, handSize[0] - 1);
			int[] c = counts(0, -1);
			canWin = isWin(c);
			concealedKong = -1;
			for (int i = 0; i < 34; i++) {
				// With two fours held, the higher tile is offered.
				if (c[i] == 4) {
					concealedKong = i;
				}
			}
		}
	}

	/** Moves the first wall tile that completes the seat's hand (win) to the front. */
	private boolean bringToFront(int seat) {
		for (int k = wallPos; k < 136; k++) {
			if (isWin(counts(seat, wall[k]))) {
				swapWall(k, wallPos);
				return true;
			}
		}
		return false;
	}

	/** Moves the first wall tile between lo and hi to the front, one the player holds if held. */
	private boolean bringRange(int lo, int hi, boolean held) {
		int[] c = counts(0, -1);
		for (int k = wallPos; k < 136; k++) {
			if (wall[k] >= lo && wall[k] <= hi && (!held || c[wall[k]] > 0)) {
				swapWall(k, wallPos);
				return true;
			}
		}
		return false;
	}

	/** The player's draw, as the skills in play want it. */
	private void skillDraw() {
		// At most one skill shapes each draw, in this order. A skill that finds no fitting tile is
		// still spent, and the next skill is tried.
		if (winDraw) {
			winDraw = false;
			if (bringToFront(0)) {
				return;
			}
		}
		if (drawKind != 0) {
			int lo = drawKind == 1 ? 31 : 27;
			int hi = drawKind == 1 ? 33 : 30;
			drawKind = 0;
			// A dragon or wind the player already holds is preferred, then any.
			if (bringRange(lo, hi, true) || bringRange(lo, hi, false)) {
				return;
			}
		}
		if (suitDraws > 0) {
			suitDraws--;
			// A suit draw is counted even when the suit has run out of the wall.
			bringRange(suit * 9, suit * 9 + 8, false);
		}
	}

	void discard(int seat, int index) {
		int t = hands[seat][index];
		removeTile(seat, t);
		lastDiscard = t;
		discarder = seat;
		discards[seat][discardCount[seat]++] = t;
		if (soundOn && MainMidlet.audioPlayer != null) {
			MainMidlet.audioPlayer.play(0);
		}
		canWin = false;
		canPong = false;
		canKong = false;
		canChow = false;
		if (seat != 0) {
			int[] c = counts(0, -1);
			canWin = isWin(counts(0, t));
			canPong = c[t] >= 2;
			canKong = c[t] == 3;
			// Only the seat right after the discarder may chow, so the player can chow only on the
			// last seat's discard.
			chowStart = (seat + 1) % players == 0 ? findChow(c, t) : -1;
			canChow = chowStart >= 0;
			// This reads as canWin || ((canPong || canChow) && ...). A win is always offered. A
			// pong, kong or chow is offered only when no computer seat could win on the tile.
			// computerWins(true) only looks and changes nothing.
			if (canWin || (canPong || canChow) && !computerWins(true)) {
				phase = CLAIM;
				return;
			}
		}
		if (!computerClaims()) {
			turn = (seat + 1) % players;
			phase = DRAW;
		}
	}

	/** The computer's seats after the discarder, in turn, win on the last discard if they can. */
	private boolean computerWins(boolean onlyLook) {
		for (int k = 1; k < players; k++) {
			int s = (discarder + k) % players;
			if (s != 0 && isWin(counts(s, lastDiscard))) {
				if (!onlyLook) {
					discardCount[discarder]--;
					addTile(s, lastDiscard);
					endHand(s, false);
				}
				return true;
			}
		}
		return false;
	}

	/** A win, then a pong or kong by any computer seat, then a chow by the next one. */
	boolean computerClaims() {
		if (computerWins(false)) {
			return true;
		}
		// A pong, or a kong when the seat holds three, goes to the first computer seat after the
		// discarder.
		for (int k = 1; k < players; k++) {
			int s = (discarder + k) % players;
			int n = counts(s, -1)[lastDiscard];
			if (s != 0 && n >= 2) {
				claim(s, n == 3 ? 2 : 1);
				return true;
			}
		}
		int next = (discarder + 1) % players;
		// The computer chows only from level 1 on, and only by the next seat.
		if (next != 0 && level >= 1 && findChow(counts(next, -1), lastDiscard) >= 0) {
			claim(next, 0);
			return true;
		}
		return false;
	}

	/**
	 * The computer's discard: at level 0 any tile, above it the tile that helps its hand least
	 * (fewest copies and neighbours).
	 */
	int chooseDiscard(int seat) {
		int[] c = counts(seat, -1);
		if (pongBait) {
			pongBait = false;
			int[] mine = counts(0, -1);
			for (int t = 0; t < 34; t++) {
				// A tile the player holds a pair of is discarded so the player can pong it. If
				// this seat has none, one is taken from the wall in exchange for its lowest tile.
				if (mine[t] == 2 && (c[t] > 0 || bringTile(seat, t))) {
					for (int i = 0; i < handSize[seat]; i++) {
						if (hands[seat][i] == t) {
							return i;
						}
					}
				}
			}
		}
		// confusedSeat is cleared on every random discard, level 0 included.
		if (level == 0 || confusedSeat == seat) {
			confusedSeat = -1;
			return Math.abs(random.nextInt() % handSize[seat]);
		}
		int best = 0;
		int bestScore = Integer.MAX_VALUE;
		for (int i = 0; i < handSize[seat]; i++) {
			int t = hands[seat][i];
			// Extra copies weigh 6, neighbours one apart 3, and two apart 1, within the suit only.
			// The lowest score is discarded, the first on ties. Example: a lone 5 of dots with 4
			// and 7 of dots held scores 0 + 3 + 1 = 4, while a lone wind scores 0.
			int score = (c[t] - 1) * 6;
			for (int d = -2; d <= 2; d++) {
				if (d != 0 && t < 27 && t + d >= t / 9 * 9 && t + d <= t / 9 * 9 + 8) {
					score += c[t + d] * (d == 1 || d == -1 ? 3 : 1);
				}
			}
			if (score < bestScore) {
				best = i;
				bestScore = score;
			}
		}
		return best;
	}

	/** Swaps tile t from the wall into a seat's hand for one of its tiles; false if none is left. */
	private boolean bringTile(int seat, int t) {
		for (int k = wallPos; k < 136; k++) {
			if (wall[k] == t) {
				int mine = hands[seat][0];
				removeTile(seat, mine);
				addTile(seat, t);
				wall[k] = mine;
				return true;
			}
		}
		return false;
	}

	/** The computer's move on its turn: a win, a concealed kong, or a discard. */
	void computerMove() {
		// A complete hand on the computer's own turn counts as self-drawn.
		if (isWin(counts(turn, -1))) {
			endHand(turn, true);
			return;
		}
		int[] c = counts(turn, -1);
		for (int t = 0; t < 34; t++) {
			// The lowest four is konged first, and meld then draws the replacement.
			if (c[t] == 4) {
				meld(turn, t, 2, 0);
				return;
			}
		}
		discard(turn, chooseDiscard(turn));
	}

	/**
	 * Ends the hand: won by seat winner (-1 drawn). The winner is paid stake x fan x
	 * fanMultiplier by the discarder, or by each other seat on a self-draw.
	 */
	void endHand(int seat, boolean self) {
		winner = seat;
		selfDrawn = self;
		phase = RESULT;
		fan = 0;
		payment = 0;
		if (seat < 0) {
			result = 3;
			gameStats[2]++;
			return;
		}
		fan = countFan(seat, self);
		// Example: stake 100, 3 fan and multiplier 2 pay 600. On the player's self-draw with four
		// seats, that becomes 600 × 3 = 1800.
		payment = stake * fan * fanMultiplier;
		if (seat == 0) {
			money += self ? payment * (players - 1) : payment;
			result = 1;
			gameStats[0]++;
		} else {
			// When a computer seat wins, the player pays only on a self-draw or on the player's
			// own discard. Only the player's money is kept.
			if (self || discarder == 0) {
				money -= payment;
			}
			result = 2;
			gameStats[1]++;
		}
		if (soundOn && MainMidlet.audioPlayer != null) {
			MainMidlet.audioPlayer.play(1);
		}
	}

	/**
	 * Hands the money, charms and results back to the map canvas, which shows GAME_END (19), and
	 * drives it again.
	 */
	void handBack() {
		GameScreen.setSaveData(money, skillCounts, storyFlags[0], storyFlags[1], storyFlags[2], storyFlags[3], gameStats[0], gameStats[1],
				gameStats[2]);
		GameBase.setVariable("麻将切出", String.valueOf(result));
		((GameBase) MainMidlet.instance.gameCanvas).changeState(19, false);
		MainMidlet.instance.show(MainMidlet.instance.gameCanvas);
	}

	/** The right soft key: the charm shop (state 105) of the treasure box, its text that of the charms. */
	void openCharmShop() {
		inCharmShop = true;
		GameBase.billingText = GameBase.wrapText(new DataReader("/RPG_SMS", "n73").getText(5), 210,
				Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), 'n');
		GameBase.beginBilling();
		GameBase.setState(105);
		MainMidlet.instance.show(MainMidlet.instance.gameCanvas);
	}

	/** Back from the charm shop to the same hand. */
	void leaveCharmShop() {
		inCharmShop = false;
		MainMidlet.instance.show(this);
	}

	/**
	 * Uses skill i when it is learned and has a charm left: one charm is spent.
	 */
	boolean useSkill(int i) {
		// 999 marks a skill not yet learned, as the skills view shows.
		if (skills[i] == 999 || skillCounts[i] <= 0) {
			return false;
		}
		// The charm is spent before the effect, whatever the effect finds.
		skillCounts[i]--;
		int[] c = counts(0, -1);
		switch (i) {
			case 0: // 清之一色: the next draws come from the suit the player holds most
				int[] bySuit = new int[3];
				for (int t = 0; t < 27; t++) {
					bySuit[t / 9] += c[t];
				}
				suit = 0;
				for (int k = 1; k < 3; k++) {
					// Ties go to the lower suit.
					if (bySuit[k] > bySuit[suit]) {
						suit = k;
					}
				}
				suitDraws = 3;
				break;
			case 1: // 三元开泰
				drawKind = 1;
				break;
			case 2: // 四喜临门
				drawKind = 2;
				break;
			case 3: // 多碰多福
				pongBait = true;
				break;
			case 4: // 迷魂幻视
				confusedSeat = 1;
				break;
			case 5: // 混神乱魔: the next seat's hand is swapped with tiles from the wall
				int[] old = new int[handSize[1]];
				// A copy is needed because removeTile and addTile reorder hands[1] while it is
				// being rewritten.
				System.arraycopy(hands[1], 0, old, 0, old.length);
				// Tiles come one for one from the far end of the wall, and the old tiles go back
				// there. The loop stops at wallPos, so tiles already drawn are never reused.
				for (int k = 0; k < old.length && 135 - k >= wallPos; k++) {
					removeTile(1, old[k]);
					addTile(1, wall[135 - k]);
					wall[135 - k] = old[k];
				}
				break;
			case 6: // 天眼透视
				reveal = true;
				break;
			case 7: // 雀王霸道
				winDraw = true;
				break;
		}
		return true;
	}

	// ---- 按键 ----
	protected void keyPressed(int keyCode) {
		int key = keyCode < 0 ? -keyCode : keyCode;
		int action = 0;
		try {
			// getGameAction throws for codes with no game action, and action then stays 0.
			action = getGameAction(keyCode);
		} catch (Exception e) {
		}
		// Left, right and select become 3, 4 and 5, the codes update expects.
		if (action == LEFT || key == '4') {
			key = 3;
		} else if (action == RIGHT || key == '6') {
			key = 4;
		} else if (key == '5') {
			key = 5;
		}
		MainMidlet.instance.inputState.pressedKey = key;
		MainMidlet.instance.keyStates[0] = key;
	}

	protected void keyReleased(int keyCode) {
		MainMidlet.instance.keyStates[0] = 0;
	}

	/** One frame: the key of the frame moves the hand on, then the table is drawn. */
	protected void paint(Graphics g) {
		int key = MainMidlet.instance.inputState.pressedKey;
		// The key is cleared so each press acts on one frame only.
		MainMidlet.instance.inputState.pressedKey = 0;
		update(key);
		drawTable(g);
	}

	void update(int key) {
		if (view != 0) {
			if (view == 35 && (key == 3 || key == 4)) {
				// Adding 7 steps back one place modulo 8.
				skillCursor = (skillCursor + (key == 3 ? 7 : 1)) % 8;
			} else if (view == 35 && key == 5) {
				if (useSkill(skillCursor)) {
					view = 0;
				}
			} else if (key == 7 || key == view + '0' || view == 35 && key == '#') {
				view = 0;
			}
			return;
		}
		if (phase != RESULT && (key == '1' || key == '3' || key == '#')) {
			// '#' is character 35, so the skills view takes the number of the key that opens it;
			// '1' and '3' open views 1 and 3 the same way.
			view = key == '#' ? 35 : key - '0';
			return;
		}
		if (phase != RESULT && key == 7) {
			openCharmShop();
			return;
		}
		switch (phase) {
			case DRAW:
				draw(turn);
				break;
			case ACT:
				if (turn != 0) {
					// The computer waits updateInterval frames before moving.
					if (++timer >= updateInterval) {
						computerMove();
					}
				} else if (key == '0' && canWin) {
					endHand(0, true);
				} else if (key == '9' && concealedKong >= 0) {
					meld(0, concealedKong, 2, 0);
				} else if (key == 3) {
					// Adding handSize - 1 steps left without going negative.
					cursor = (cursor + handSize[0] - 1) % handSize[0];
				} else if (key == 4) {
					cursor = (cursor + 1) % handSize[0];
				} else if (key == 5) {
					discard(0, Math.min(cursor, handSize[0] - 1));
				}
				break;
			case CLAIM:
				if (key == '0' && canWin) {
					discardCount[discarder]--;
					addTile(0, lastDiscard);
					endHand(0, false);
				} else if (key == '9' && canKong) {
					claim(0, 2);
				} else if (key == '8' && canPong) {
					claim(0, 1);
				} else if (key == '7' && canChow) {
					claim(0, 0);
				} else if (key == 5) {
					// Passing lets the computer seats win or claim the tile. Otherwise the next
					// seat draws.
					if (!computerClaims()) {
						turn = (discarder + 1) % players;
						phase = DRAW;
					}
				}
				break;
			case RESULT:
				if (key == 5) {
					handBack();
				}
				break;
		}
	}

	// ---- 绘制 ----
	private void drawTile(Graphics g, int t, int x, int y, boolean faceUp) {
		g.setColor(faceUp ? 0xF5F0DC : 0x2E7D4F);
		g.fillRect(x, y, 15, 27);
		g.setColor(0x000000);
		g.drawRect(x, y, 15, 27);
		if (faceUp) {
			String name = tileName(t);
			g.setColor(t >= 27 ? 0x1040A0 : 0xA01010);
			g.drawString(name.substring(0, 1), x + 8, y + 1, Graphics.TOP | Graphics.HCENTER);
			if (name.length() > 1) {
				g.drawString(name.substring(1), x + 8, y + 13, Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	private String seatName(int seat) {
		return seat == 0 ? roleNames[0] : roleNames[roleTable[type][seat - 1]];
	}

	private String tilesText(int[] tiles, int from, int n) {
		StringBuffer sb = new StringBuffer();
		for (int i = from; i < from + n; i++) {
			sb.append(tileName(tiles[i])).append(' ');
		}
		return sb.toString();
	}

	private String meldsText(int seat) {
		StringBuffer sb = new StringBuffer();
		for (int m = 0; m < meldCount[seat]; m++) {
			int t = melds[seat][m];
			int k = meldKinds[seat][m];
			sb.append(k == 0 ? tileName(t) + tileName(t + 1) + tileName(t + 2) : tileName(t) + "×" + (k == 2 ? 4 : 3)).append(' ');
		}
		return sb.toString();
	}

	private void drawLines(Graphics g, String title, String[] lines) {
		g.setColor(0x103020);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0xFAEC8C);
		g.drawString(title, 120, 6, Graphics.TOP | Graphics.HCENTER);
		int y = 30;
		for (int i = 0; i < lines.length; i++) {
			String[] wrapped = GameBase.wrapText(lines[i], 228, SMALL, '^');
			for (int j = 0; j < wrapped.length; j++) {
				g.setColor(j == 0 ? 0xFFFFFF : 0xD0D0D0);
				g.drawString(wrapped[j], 6, y, Graphics.TOP | Graphics.LEFT);
				y += SMALL.getHeight() + 1;
			}
			y += 4;
		}
		g.setColor(0xFFFFFF);
		g.drawString("返回", 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
	}

	void drawTable(Graphics g) {
		g.setFont(SMALL);
		if (view == 1 || view == 3) {
			String[] lines = new String[players];
			for (int s = 0; s < players; s++) {
				lines[s] = seatName(s) + "：" + (view == 1 ? meldsText(s) : tilesText(discards[s], 0, discardCount[s]));
			}
			drawLines(g, view == 1 ? "吃碰杠的牌" : "牌桌上的牌", lines);
			return;
		}
		if (view == 35) {
			String[] lines = new String[8];
			for (int i = 0; i < 8; i++) {
				lines[i] = (i == skillCursor ? "▶" : "  ") + GameBase.skillNames[i] + (skills[i] == 999 ? " 未学会" : " 符×" + skillCounts[i]);
			}
			drawLines(g, "技能（4/6选择 5使用）", lines);
			return;
		}
		g.setColor(0x1E5B3A);
		g.fillRect(0, 0, 240, 320);
		// the computer's seats: top, right, left
		for (int s = 1; s < players; s++) {
			// Seat 2 sits at the top, seat 1 at the right and seat 3 at the left.
			int y = s == 2 ? 4 : 60 + (s == 1 ? 0 : 50);
			int x = s == 2 ? 120 : (s == 1 ? 236 : 4);
			int anchor = Graphics.TOP | (s == 2 ? Graphics.HCENTER : (s == 1 ? Graphics.RIGHT : Graphics.LEFT));
			g.setColor(turn == s && phase != RESULT ? 0xFFDE00 : 0xFFFFFF);
			g.drawString(seatName(s) + " " + handSize[s] + "张 " + meldsText(s), x, y, anchor);
			if (reveal) {
				g.setColor(0xC0E0FF);
				// seven tiles a row, so that the side seats' hands stay on the screen
				for (int r = 0; r * 7 < handSize[s]; r++) {
					g.drawString(tilesText(hands[s], r * 7, Math.min(7, handSize[s] - r * 7)), x, y + (r + 1) * SMALL.getHeight(), anchor);
				}
			}
		}
		g.setColor(0xFFFFFF);
		g.drawString("余牌 " + (136 - wallPos), 120, 160, Graphics.TOP | Graphics.HCENTER);
		if (lastDiscard >= 0) {
			drawTile(g, lastDiscard, 112, 180, true);
			g.setColor(0xFFFFFF);
			g.drawString(seatName(discarder) + "打出", 120, 210, Graphics.TOP | Graphics.HCENTER);
		}
		// the player's melds and hand
		g.drawString(meldsText(0), 4, 240, Graphics.TOP | Graphics.LEFT);
		// This centres the hand at 16 pixels a tile, so 14 tiles start at x 8.
		int x0 = 120 - handSize[0] * 8;
		for (int i = 0; i < handSize[0]; i++) {
			// The selected tile is raised 8 pixels while the player is to discard.
			drawTile(g, hands[0][i], x0 + i * 16, i == cursor && phase == ACT && turn == 0 ? 262 : 270, true);
		}
		g.setColor(0xFFDE00);
		// 1000 silver make a gold, so 2350 shows as 2金350银.
		g.drawString("金钱 " + money / 1000 + "金" + money % 1000 + "银", 4, 304, Graphics.TOP | Graphics.LEFT);
		if (phase == CLAIM || phase == ACT && turn == 0 && (canWin || concealedKong >= 0)) {
			String prompt = (canWin ? "0胡 " : "") + (phase == CLAIM ? (canKong ? "9杠 " : "") + (canPong ? "8碰 " : "") + (canChow ? "7吃 " : "") + "5过"
					: (concealedKong >= 0 ? "9杠 " : "") + "5打牌");
			GameBase.drawBox(g, 20, 120, 200, 30);
			g.setColor(0xFFFFFF);
			g.drawString(prompt, 120, 128, Graphics.TOP | Graphics.HCENTER);
		}
		if (phase == RESULT) {
			GameBase.drawBox(g, 10, 60, 220, 150);
			g.setColor(0xFFFFFF);
			if (winner < 0) {
				g.drawString("流局", 120, 70, Graphics.TOP | Graphics.HCENTER);
			} else {
				g.drawString(seatName(winner) + (selfDrawn ? " 自摸" : " 胡牌"), 120, 70, Graphics.TOP | Graphics.HCENTER);
				g.drawString(tilesText(hands[winner], 0, handSize[winner]), 120, 90, Graphics.TOP | Graphics.HCENTER);
				g.drawString(meldsText(winner), 120, 106, Graphics.TOP | Graphics.HCENTER);
				g.drawString(fanText, 120, 124, Graphics.TOP | Graphics.HCENTER);
				// The ×(players - 1) matches the player's self-draw payment from every other seat.
				g.drawString("共" + fan + "番 " + (winner == 0 ? "赢" : "输") + payment + "银" + (selfDrawn && winner == 0 ? "×" + (players - 1) : ""), 120, 142,
						Graphics.TOP | Graphics.HCENTER);
			}
			g.drawString("5 继续", 120, 190, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
