/*
 * Checks the table's rules on a fresh GameData for each test, outside the game loop. Hands are
 * built with setHand and discards made with discardTile. win() turns a tile list into the 34-slot
 * count array that GameData.isWin reads. Claims, fan counting, settlement and the empty wall are
 * then checked through the table's public fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class MahjongTest extends GameTestBase {
	GameData md;

	@Before
	public void newTable() {
		md = new GameData(MainMidlet.instance, MainMidlet.display);
		// The 10 and the 50000 are the stake and the money that the settlement sums below start
		// from.
		md.init(0, 4, 1, 10, 2, 50000, new int[8], new int[8], false, new int[4], false, new int[3]);
	}

	/**
	 * Empties the seat and rebuilds it through addTile, so the hand is laid out as GameData lays
	 * it out. Melds and meldCount are left as they were.
	 */
	static void setHand(GameData md, int seat, int[] tiles) {
		md.handSize[seat] = 0;
		for (int i = 0; i < tiles.length; i++) {
			md.addTile(seat, tiles[i]);
		}
	}

	/**
	 * Discards the first held copy of t by its index. If the seat holds none, nothing is
	 * discarded.
	 */
	static void discardTile(GameData md, int seat, int t) {
		for (int i = 0; i < md.handSize[seat]; i++) {
			if (md.hands[seat][i] == t) {
				md.discard(seat, i);
				return;
			}
		}
	}

	/**
	 * Tiles are numbered below 34, so one counter per tile number covers any hand; for example
	 * {27, 27} gives c[27] = 2.
	 */
	static boolean win(int[] tiles) {
		int[] c = new int[34];
		for (int i = 0; i < tiles.length; i++) {
			c[tiles[i]]++;
		}
		return GameData.isWin(c);
	}

	@Test
	public void aHandIsFourSetsAndAPair() {
		assertTrue(win(new int[]{0, 1, 2, 3, 4, 5, 9, 9, 9, 20, 21, 22, 27, 27}));
		assertTrue(win(new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 31, 31, 31, 33, 33}));
		// a chow can't run across suits or through honours
		assertFalse(win(new int[]{7, 8, 9, 3, 4, 5, 10, 11, 12, 13, 14, 15, 1, 1}));
		assertFalse(win(new int[]{28, 29, 30, 3, 4, 5, 10, 11, 12, 13, 14, 15, 1, 1}));
		assertFalse(win(new int[]{0, 1, 2, 3, 4, 5, 9, 9, 9, 20, 21, 22, 27, 28}));
		// with two melds, eight concealed tiles: two sets and the pair
		assertTrue(win(new int[]{5, 6, 7, 30, 30, 30, 12, 12}));
		assertFalse(win(new int[]{5, 6, 7, 30, 30, 30, 12}));
	}

	@Test
	public void fanCountsEachPattern() {
		setHand(md, 0, new int[]{0, 1, 2, 3, 4, 5, 9, 9, 9, 20, 21, 22, 27, 27});
		// The second argument adds a fan to this hand: 1 without it, 2 with it.
		assertEquals(1, md.countFan(0, false));
		assertEquals(2, md.countFan(0, true));
		setHand(md, 0, new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 1, 1, 1, 5, 5});
		assertEquals(4, md.countFan(0, false));
		setHand(md, 0, new int[]{31, 31, 31, 32, 32, 32, 33, 33, 33, 0, 1, 2, 27, 27});
		assertEquals(5, md.countFan(0, false));
		setHand(md, 0, new int[]{27, 27, 27, 28, 28, 28, 29, 29, 29, 30, 30, 30, 5, 5});
		assertEquals(1 + 6 + 2, md.countFan(0, false));
		setHand(md, 0, new int[]{1, 1, 1, 10, 10, 10, 5, 5});
		// Two melds are set by hand on top of the eight concealed tiles, with meldCount raised to
		// match.
		md.melds[0][0] = 20;
		md.meldKinds[0][0] = 1;
		md.melds[0][1] = 33;
		md.meldKinds[0][1] = 2;
		md.meldCount[0] = 2;
		assertEquals(3, md.countFan(0, false));
		// Only the first meld's kind changes, and the count drops from 3 to 1. For this hand, kind
		// 1 is worth two fan more than kind 0.
		md.meldKinds[0][0] = 0;
		assertEquals(1, md.countFan(0, false));
	}

	@Test
	public void claimsFollowTheRules() {
		setHand(md, 0, new int[]{0, 1, 9, 9, 12, 13, 20, 22, 27, 28, 29, 30, 31});
		setHand(md, 1, new int[]{0, 3, 6, 10, 13, 16, 19, 22, 25, 27, 29, 31, 33});
		setHand(md, 3, new int[]{2, 0, 3, 6, 10, 13, 16, 19, 22, 25, 27, 29, 31, 33});
		// The cursor starts on the last of seat 0's 13 tiles. The chow takes two of them, so the
		// claim has to pull the cursor back into the hand.
		md.cursor = 12;
		// Seat 0 holds 0 and 1 but only one 2, so the discarded 2 can be chowed but not ponged.
		discardTile(md, 3, 2);
		assertTrue(md.canChow);
		assertFalse(md.canPong);
		assertEquals(GameData.CLAIM, md.phase);
		md.update('7');
		assertEquals(1, md.meldCount[0]);
		// the cursor stays on a tile of the smaller hand
		assertTrue(md.cursor < md.handSize[0]);
		// The chow of 0, 1 and the claimed 2 is stored by its lowest tile, 0.
		assertEquals(0, md.melds[0][0]);
		assertEquals(GameData.ACT, md.phase);
		assertEquals(0, md.turn);
		// from the seat across, a 9 can be ponged but 11 can't be chowed
		setHand(md, 2, new int[]{9, 11, 0, 3, 6, 10, 13, 16, 19, 22, 25, 27, 29, 31});
		md.phase = GameData.ACT;
		discardTile(md, 2, 9);
		assertTrue(md.canPong && !md.canChow && !md.canKong);
		// Key 5 passes on the pong. Play moves to seat 3, the seat after the discarder, which is
		// now to draw.
		md.update(5);
		assertEquals(GameData.DRAW, md.phase);
		assertEquals(3, md.turn);
		discardTile(md, 2, 11);
		assertFalse(md.canChow);
	}

	@Test
	public void theComputerWinsOnADiscardBeforeAPong() {
		setHand(md, 1, new int[]{0, 1, 2, 3, 4, 5, 9, 9, 9, 20, 21, 22, 27});
		setHand(md, 0, new int[]{27, 27, 3, 4, 12, 13, 14, 15, 16, 17, 18, 30, 31, 32});
		setHand(md, 2, new int[]{27, 27, 3, 4, 12, 13, 14, 15, 16, 17, 18, 30, 31});
		// Seat 1 waits on 27 for its pair and seat 2 holds a pair of 27, so the discard could go
		// either way. The hand must end in seat 1's win.
		discardTile(md, 0, 27);
		assertEquals(GameData.RESULT, md.phase);
		assertEquals(1, md.winner);
		assertEquals(2, md.result);
		// Seat 0 pays as the discarder: stake 10 × 1 fan × 2 = 20 off 50000.
		assertEquals(50000 - 10 * 1 * 2, md.money);
	}

	@Test
	public void settlementPaysStakeTimesFanTimesMultiplier() {
		setHand(md, 0, new int[]{0, 1, 2, 3, 4, 5, 9, 9, 9, 20, 21, 22, 27, 27});
		// Self-drawn win by seat 0: 2 fan, as countFan(0, true) gave above, × stake 10 × 2 × 3 =
		// 120 gained.
		md.endHand(0, true);
		assertEquals(50000 + 10 * 2 * 2 * 3, md.money);
		newTable();
		setHand(md, 0, new int[]{0, 1, 2, 3, 4, 5, 9, 9, 9, 20, 21, 22, 27, 27});
		// The same hand won off seat 2's discard counts 1 fan: 10 × 1 × 2 = 20 gained.
		md.discarder = 2;
		md.endHand(0, false);
		assertEquals(50000 + 10 * 1 * 2, md.money);
		newTable();
		setHand(md, 2, new int[]{0, 1, 2, 3, 4, 5, 9, 9, 9, 20, 21, 22, 27, 27});
		md.discarder = 1;
		// Seat 2 wins off seat 1, so seat 0 neither wins nor pays. Its money stays at 50000 and
		// the result is 2.
		md.endHand(2, false);
		assertEquals(50000, md.money);
		assertEquals(2, md.result);
		// Winner -1 is a drawn hand: result 3, counted in gameStats[2].
		md.endHand(-1, false);
		assertEquals(3, md.result);
		assertEquals(1, md.gameStats[2]);
	}

	@Test
	public void anEmptyWallEndsTheHandDrawn() {
		// With wallPos at 136 the wall has no tile left, so the next update ends the hand with no
		// winner.
		md.wallPos = 136;
		md.update(0);
		assertEquals(GameData.RESULT, md.phase);
		assertEquals(-1, md.winner);
	}
}
