/*
 * Tests the eight table skills. init gives seat 0 one charm for each of the eight skills, and
 * useSkill(k) is called directly to bend the coming draws or discards. The tests read the effects
 * back from the wall, the hands and the claim flags.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class SkillTest extends GameTestBase {
	GameData	md;
	int[]		charms;

	@Before
	public void newTable() {
		md = new GameData(MainMidlet.instance, MainMidlet.display);
		charms = new int[]{1, 1, 1, 1, 1, 1, 1, 1};
		md.init(0, 4, 3, 10, 1, 50000, charms, new int[]{0, 1, 2, 3, 4, 5, 6, 7}, false, new int[4], false, new int[3]);
	}

	@Test
	public void aSkillSpendsACharmThatGoesBackToTheField() {
		// The view values trace the key path: '1' to view 1, '1' and '3' to view 3, 7 and '#' to
		// 35. By the time view 0 comes back after 4 and 5, charms[1] has gone from 1 to 0.
		md.update('1');
		assertEquals(1, md.view);
		md.update('1');
		md.update('3');
		assertEquals(3, md.view);
		md.update(7);
		md.update('#');
		assertEquals(35, md.view);
		md.update(4);
		md.update(5);
		assertEquals(0, md.view);
		assertEquals(0, charms[1]);
		md.update('#');
		md.update(5);
		assertEquals(35, md.view);
		md.endHand(-1, false);
		// handBack needs GameBase.player, so a fresh Sprite is set first. It carries the spent
		// charm back as skillCounts[1] = 0.
		GameBase.player = new Sprite();
		md.handBack();
		MainMidlet.instance.gameThread.halt();
		assertEquals(0, GameBase.skillCounts[1]);
		md.skills[2] = 999;
		assertFalse(md.useSkill(2));
	}

	/**
	 * Reads the tile just drawn at wall[wallPos - 1], which relies on draw moving wallPos on by
	 * one.
	 */
	static boolean drawIn(GameData md, int lo, int hi) {
		md.draw(0);
		int drawn = md.wall[md.wallPos - 1];
		return drawn >= lo && drawn <= hi;
	}

	@Test
	public void oneSuitDrawsComeFromTheSuitHeldMost() {
		// Seven of the thirteen tiles lie in 9..17, against two in 0..8. All three draws in a row
		// must come from 9..17.
		MahjongTest.setHand(md, 0, new int[]{9, 10, 11, 12, 13, 14, 15, 0, 1, 27, 28, 31, 33});
		md.useSkill(0);
		assertTrue(drawIn(md, 9, 17) && drawIn(md, 9, 17) && drawIn(md, 9, 17));
	}

	@Test
	public void dragonAndWindDrawsBringANeededHonour() {
		MahjongTest.setHand(md, 0, new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 32});
		// A 32 is placed in the wall to match the single 32 in the hand.
		md.wall[120] = 32;
		md.useSkill(1);
		assertTrue(drawIn(md, 32, 32));
		md.useSkill(2);
		assertTrue(drawIn(md, 27, 30));
	}

	@Test
	public void theNextDiscardMatchesAPairThePlayerHolds() {
		MahjongTest.setHand(md, 0, new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 20, 20, 30, 32});
		MahjongTest.setHand(md, 1, new int[]{9, 10, 11, 12, 13, 14, 15, 16, 17, 27, 28, 29, 31});
		md.wall[110] = 20;
		md.useSkill(3);
		md.discard(1, md.chooseDiscard(1));
		assertEquals(20, md.lastDiscard);
		assertTrue(md.canPong);
	}

	@Test
	public void aConfusedOpponentDiscardsAtRandom() {
		int[] hand = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 33};
		boolean[] seen = new boolean[14];
		int distinct = 0;
		for (int i = 0; i < 30; i++) {
			MahjongTest.setHand(md, 1, hand);
			md.useSkill(4);
			// The charm is refilled each round so the skill can be used thirty times. The loop
			// needs at least three different indexes across the rounds.
			charms[4] = 1;
			int pick = md.chooseDiscard(1);
			distinct += seen[pick] ? 0 : 1;
			seen[pick] = true;
		}
		assertTrue(distinct > 2);
		MahjongTest.setHand(md, 1, hand);
		// Without the skill seat 1 always throws index 12, the lone 33, so the spread above comes
		// from the skill.
		assertEquals(12, md.chooseDiscard(1));
	}

	@Test
	public void anOpponentsHandIsSwappedWithTheWall() {
		int[] before = new int[13];
		System.arraycopy(md.hands[1], 0, before, 0, 13);
		int[] c = new int[34];
		for (int i = 0; i < 13; i++) {
			// The last 13 wall tiles, 135 down to 123, add 1 each and the old hand adds 100 each.
			// c % 100 therefore counts only wall tiles; a tile in both gives 101.
			c[md.wall[135 - i]]++;
			c[before[i]] += 100;
		}
		md.useSkill(5);
		for (int i = 0; i < 13; i++) {
			// Each new hand tile must find a wall copy still uncounted. The decrement stops one
			// wall tile from matching twice.
			assertTrue(c[md.hands[1][i]] % 100 > 0);
			c[md.hands[1][i]]--;
		}
		assertEquals(13, md.handSize[1]);
	}

	@Test
	public void theOpponentsHandsShowAndTheNextDrawWins() {
		md.useSkill(6);
		assertTrue(md.reveal);
		md.drawTable(frame.getGraphics());
		MahjongTest.setHand(md, 0, new int[]{0, 1, 2, 3, 4, 5, 9, 9, 9, 20, 21, 22, 27});
		// The hand waits on 27, so a 27 is placed at wall[130] before useSkill(7). The draw after
		// it must allow a win.
		md.wall[130] = 27;
		md.useSkill(7);
		md.draw(0);
		assertTrue(md.canWin);
	}
}
