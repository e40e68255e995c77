/*
 * Buys items from the treasure box and runs into the paid gates of the story, with MicroEmulator's
 * SMS stub standing in for payment. Connection.paid decides whether a purchase is answered as
 * paid, and Connection.sent counts the messages. The tests share one game and its saved record, so
 * each test starts where the one before it stopped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.sms.Connection;

/**
 * Name order is needed because later tests rely on earlier ones: e reads back what b, c and d
 * bought, and f buys what e checks is still absent.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BillingTest extends GameTestBase {
	@BeforeClass
	public static void startNewGame() {
		// Runs once for the whole class, so every test plays in the same new game.
		toField();
	}

	/** Opens the treasure box from the field and confirms entry n. */
	static void buy(int entry) {
		press(RIGHT_SOFT);
		// State 111 is the treasure box menu.
		assertEquals(111, GameBase.gameState);
		// Steps down until the cursor rests on the wanted entry.
		while (GameBase.shopMenuIndex != entry) {
			press(DOWN);
		}
		press(SELECT);
		// State 99 is the confirmation that asks for payment.
		assertEquals(99, GameBase.gameState);
	}

	@Test
	public void a_aPurchaseAnswersUnpaid() {
		buy(0);
		int money = GameBase.player.money;
		// With payment refused, SELECT stays on the confirmation, RIGHT_SOFT returns to the field
		// (state 3), and no money or message moves.
		press(SELECT);
		assertEquals(99, GameBase.gameState);
		press(RIGHT_SOFT);
		assertEquals(3, GameBase.gameState);
		assertEquals(money, GameBase.player.money);
		assertEquals(0, Connection.sent);
	}

	@Test
	public void b_paidPurchasesOfOneTwoAndTheCountedMessages() {
		Connection.paid = true;
		// Entry 5 doubles the fan multiplier from 1 to 2.
		buy(5);
		press(SELECT);
		assertEquals(108, GameBase.gameState);
		press(SELECT);
		assertEquals(112, GameBase.gameState);
		assertEquals(2, GameBase.fanMultiplier);
		// the confirmation's own message, then the purchase's one
		assertEquals(2, Connection.sent);
		press(SELECT);
		press(RIGHT_SOFT);
		buy(3);
		press(SELECT);
		press(SELECT);
		assertTrue(GameBase.instantSaveBought);
		// The instant save adds 3 more messages to the 2 already sent, for 5 in all.
		assertEquals(5, Connection.sent);
		press(SELECT);
		press(RIGHT_SOFT);
		buy(4);
		press(SELECT);
		assertEquals(107, GameBase.gameState);
		press(SELECT);
		// One purchase of entry 4 leaves a money pack count of 2 and turns on unlimited money.
		assertEquals(2, GameBase.moneyPackCount);
		assertTrue(GameBase.unlimitedMoney);
		assertEquals(112, GameBase.gameState);
		press(SELECT);
		press(RIGHT_SOFT);
		frames(1);
		// The next field frame tops the player up to 9999 × 1000 = 9,999,000.
		assertEquals(9999 * 1000, GameBase.player.money);
		// Clearing the flag and reloading shows that unlimited money was written to the record.
		GameBase.unlimitedMoney = false;
		GameBase.loadRecord();
		assertTrue(GameBase.unlimitedMoney);
	}

	@Test
	public void c_theTaskAndTempleGatesStopThePlayerUntilPaid() {
		Connection.paid = false;
		// Task 5 raises the first paid gate. It is marked done even though it was dismissed
		// unpaid.
		GameBase.setVariable("当前执行任务", "5");
		frames(1);
		assertEquals(99, GameBase.gameState);
		assertTrue(GameBase.firstBillingDone);
		press(RIGHT_SOFT);
		frames(1);
		assertEquals(3, GameBase.gameState);
		GameBase.setVariable("当前执行任务", "12");
		GameBase.setVariable("地图ID", "21");
		frames(1);
		// On map 21 with task 12, the temple gate holds state 99 through RIGHT_SOFT and lets the
		// player on only once paid, through state 118.
		assertEquals(99, GameBase.gameState);
		press(RIGHT_SOFT);
		frames(1);
		assertEquals(99, GameBase.gameState);
		Connection.paid = true;
		press(SELECT);
		assertEquals(118, GameBase.gameState);
		press(SELECT);
		assertTrue(GameBase.templeBillingDone);
		frames(1);
		assertEquals(3, GameBase.gameState);
		// Restores the map so that the tests after this one start on map 0.
		GameBase.setVariable("地图ID", "0");
	}

	@Test
	public void d_theRemainingFeeBeforeTheStorySendsEachMessage() {
		Connection.paid = false;
		// Entry 4 of the menu opened from state 26 leads back to the title (state 2), where SELECT
		// reaches the fee screen, state 45.
		GameBase.setState(26);
		frames(4);
		GameBase.menuIndex = 4;
		press(SELECT);
		waitFor(2);
		press(SELECT);
		assertEquals(45, GameBase.gameState);
		press(RIGHT_SOFT);
		waitFor(99);
		press(RIGHT_SOFT);
		waitFor(2);
		// Refusing leaves no paid message counted. Once paid, both are counted and the story goes
		// on to the field.
		assertEquals(0, GameBase.paidCount);
		Connection.paid = true;
		press(SELECT);
		press(SELECT);
		waitFor(99);
		press(SELECT);
		assertEquals(100, GameBase.gameState);
		press(SELECT);
		assertEquals(2, GameBase.paidCount);
		waitFor(3);
		assertEquals(3, GameBase.gameState);
	}

	@Test
	public void e_whatWasBoughtIsReadBackAtStart() {
		// Clears the in-memory purchases so that each assertion proves loadRecord restored it.
		GameBase.fanMultiplier = 1;
		GameBase.instantSaveBought = false;
		GameBase.unlimitedMoney = false;
		GameBase.templeBillingDone = false;
		GameBase.paidCount = 0;
		GameBase.loadRecord();
		assertEquals(2, GameBase.fanMultiplier);
		assertTrue(GameBase.instantSaveBought && GameBase.unlimitedMoney && GameBase.templeBillingDone && GameBase.firstBillingDone);
		assertEquals(2, GameBase.paidCount);
		assertFalse(GameBase.chestSkillBought);
	}

	@Test
	public void f_theLockedChestOpensOnlyWithTheChestSkill() {
		Connection.paid = false;
		frames(1);
		press(SELECT);
		press(SELECT);
		StoryTest.bump(21, 7, DOWN);
		// Without the chest skill, the chest at tile 21,7 answers with dialog 20 and items[1]
		// reads 999.
		assertEquals(20, GameBase.dialogId);
		press(SELECT);
		frames(2);
		assertEquals(999, GameBase.items[1]);
		Connection.paid = true;
		buy(2);
		press(SELECT);
		assertEquals(104, GameBase.gameState);
		press(SELECT);
		assertTrue(GameBase.chestSkillBought);
		press(SELECT);
		press(RIGHT_SOFT);
		StoryTest.bump(21, 7, DOWN);
		// With the skill, the same chest gives dialog 13, state 31 and items[1] of 10. A third
		// bump answers dialog 14 instead.
		assertEquals(13, GameBase.dialogId);
		press(SELECT);
		frames(2);
		assertEquals(31, GameBase.gameState);
		assertEquals(10, GameBase.items[1]);
		press(SELECT);
		frames(2);
		StoryTest.bump(21, 7, DOWN);
		assertEquals(14, GameBase.dialogId);
		press(SELECT);
		frames(2);
	}

	@Test
	public void g_aCharmBoughtFromAHandCountsInThatHand() throws Exception {
		Connection.paid = true;
		GameBase.skills[1] = 1;
		stand(7, 4);
		walk(UP, 4);
		stand(4, 5);
		walk(UP, 6);
		GameData md = MainMidlet.mahjongScreen;
		// Halted so that the frame thread does not paint the mahjong screen while the test draws
		// it.
		MainMidlet.instance.gameThread.halt();
		md.paint(frame.getGraphics());
		int[] hand = new int[18];
		// The hand and the wall position are kept to prove that the purchase returns to the same
		// hand untouched.
		System.arraycopy(md.hands[0], 0, hand, 0, 18);
		int wallPos = md.wallPos;
		int charms = GameBase.skillCounts[1];
		md.keyPressed(RIGHT_SOFT);
		md.paint(frame.getGraphics());
		// A canvas switch through MainMidlet.show starts a fresh frame thread, so it is halted
		// again.
		MainMidlet.instance.gameThread.halt();
		assertTrue(shows(screen));
		assertEquals(105, GameBase.gameState);
		press(DOWN);
		press(SELECT);
		press(SELECT);
		assertEquals(112, GameBase.gameState);
		press(SELECT);
		frames(1);
		MainMidlet.instance.gameThread.halt();
		assertTrue(shows(md));
		assertEquals(GameData.ACT, md.phase);
		assertEquals(0, md.turn);
		assertEquals(wallPos, md.wallPos);
		assertTrue(java.util.Arrays.equals(hand, md.hands[0]));
		// '#' uses a charm. View 35 follows, and the charm count is one higher than before the
		// purchase.
		md.keyPressed('#');
		md.paint(frame.getGraphics());
		assertEquals(35, md.view);
		assertEquals(charms + 1, md.skillCounts[1]);
	}
}
