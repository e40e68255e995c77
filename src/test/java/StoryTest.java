/*
 * Plays the shipped story in order on one game. The methods run in name order and each starts
 * where the last left the player. The task number climbs from 1 to 2 to 5, and the chest opened in
 * e is checked again after the reload in h.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The story of the shipped scripts, one job after another from a new game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest extends GameTestBase {
	@BeforeClass
	public static void startNewGame() {
		toField();
	}

	/** Walks into what stands on the next tile. */
	static void bump(int col, int row, int key) {
		stand(col, row);
		walk(key, 6);
	}

	@Test
	public void a_talkToAnNpc() {
		bump(10, 11, DOWN);
		// Bumping the NPC opens the talk screen, state 40, with dialog 1. One SELECT and two
		// frames return to the field.
		assertEquals(40, GameBase.gameState);
		assertEquals(1, GameBase.dialogId);
		press(SELECT);
		frames(2);
		assertEquals(3, GameBase.gameState);
	}

	@Test
	public void b_acceptATaskAndSeeItInTheTaskHint() {
		bump(6, 8, DOWN);
		press(SELECT);
		press(SELECT);
		frames(2);
		assertEquals(30, GameBase.gameState);
		press(SELECT);
		frames(2);
		assertEquals(3, GameBase.gameState);
		assertEquals(1, GameBase.getVariable("当前执行任务"));
		// Taking task 1 sets one arrow on the field.
		assertEquals(1, GameBase.arrowCount);
		press(LEFT_SOFT);
		frames(4);
		// The menu entry two UPs away opens the task-hint screen, state 25, which must show
		// texts[4].
		press(UP);
		press(UP);
		press(SELECT);
		assertEquals(25, GameBase.gameState);
		assertEquals(GameBase.texts[4], GameBase.taskHint);
		press(RIGHT_SOFT);
		press(RIGHT_SOFT);
		assertEquals(3, GameBase.gameState);
	}

	@Test
	public void c_throughADoorToTheInnAndBack() {
		stand(2, 4);
		walk(UP, 4);
		assertEquals(1, GameBase.getVariable("地图ID"));
		bump(5, 5, UP);
		press(SELECT);
		press(SELECT);
		frames(2);
		assertEquals(2, GameBase.getVariable("当前执行任务"));
		stand(5, 8);
		walk(DOWN, 4);
		assertEquals(0, GameBase.getVariable("地图ID"));
		// Tiles are 16 pixels wide, so 2 * 16 + 8 = 40 is the middle of column 2, where the player
		// came in.
		assertEquals(2 * 16 + 8, GameBase.player.posX);
	}

	@Test
	public void d_getTheRewardThenTheFirstFeeGate() {
		int money = GameBase.player.money;
		bump(6, 8, DOWN);
		press(SELECT);
		frames(2);
		assertEquals(31, GameBase.gameState);
		// The reward for task 2 is 20000. The next talk moves the task on to 5 and opens state 99,
		// which RIGHT_SOFT closes.
		assertEquals(money + 20000, GameBase.player.money);
		press(SELECT);
		frames(2);
		assertEquals(30, GameBase.gameState);
		press(SELECT);
		frames(2);
		assertEquals(5, GameBase.getVariable("当前执行任务"));
		assertEquals(99, GameBase.gameState);
		press(RIGHT_SOFT);
		frames(2);
		assertEquals(3, GameBase.gameState);
	}

	@Test
	public void e_openTheChest() {
		bump(20, 11, DOWN);
		press(SELECT);
		frames(2);
		assertEquals(31, GameBase.gameState);
		// The chest puts item 8 in slot 1. A second bump gets dialog 14 instead of another item.
		assertEquals(8, GameBase.items[1]);
		press(SELECT);
		frames(2);
		bump(20, 11, DOWN);
		assertEquals(14, GameBase.dialogId);
		press(SELECT);
		frames(2);
	}

	@Test
	public void f_reachTheShop() {
		bump(16, 6, UP);
		press(SELECT);
		frames(2);
		assertEquals(35, GameBase.gameState);
		press(RIGHT_SOFT);
		frames(2);
		assertEquals(3, GameBase.gameState);
	}

	@Test
	public void g_reachTheSavePoint() {
		stand(2, 4);
		walk(UP, 4);
		bump(5, 5, UP);
		press(SELECT);
		press(SELECT);
		frames(3);
		assertEquals(38, GameBase.gameState);
		// The save point writes a save as soon as its screen, state 38, appears.
		assertEquals(1, GameBase.hasSave);
		press(SELECT);
		frames(2);
		assertEquals(3, GameBase.gameState);
		stand(5, 8);
		walk(DOWN, 4);
	}

	@Test
	public void h_anOpenedChestIsEmptyAfterContinue() {
		// as at a new start: no script variables, the save read back from RMS
		GameBase.setVariable("宝箱开", "0");
		GameBase.setVariable("存档宝箱开", "0");
		GameBase.resetGame();
		backToTitle();
		press(DOWN);
		press(SELECT);
		waitFor(3);
		// Continue returns to map 1, where g saved. The walk out and the bump then reach the chest
		// on map 0 again.
		assertEquals(1, GameBase.getVariable("地图ID"));
		stand(5, 8);
		walk(DOWN, 4);
		bump(20, 11, DOWN);
		assertEquals(14, GameBase.dialogId);
		press(SELECT);
		frames(2);
	}

	@Test
	public void i_aWonHandAtTheTempleLeadsToTheEnding() {
		GameBase.templeBillingDone = true;
		GameBase.setVariable("当前执行任务", "12");
		// The thread is halted so the state change and the walk run only through this test's own
		// frame calls.
		MainMidlet.instance.gameThread.halt();
		screen.goToState(6);
		stand(4, 7);
		walk(DOWN, 4);
		stand(2, 14);
		walk(DOWN, 4);
		assertEquals(21, GameBase.getVariable("地图ID"));
		// 麻将切出 is where the table leaves its result (see md.result in MahjongTableTest). It is set
		// to 1 before changeState(6, true) brings the field back.
		GameBase.setVariable("麻将切出", "1");
		screen.changeState(6, true);
		waitFor(41);
		assertEquals(41, GameBase.gameState);
		frames(400);
		waitFor(2);
		assertEquals(2, GameBase.storyFlags[3]);
	}
}
