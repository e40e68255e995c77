/*
 * Walks the in-game menu and the screens it opens. The methods run in name order on one game
 * started once, so each test starts from the previous one's state. The book added in b is stacked
 * on in c, and what d buys is checked again after the reload in e.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameTestBase {
	@BeforeClass
	public static void startNewGame() {
		toField();
	}

	@Test
	public void a_menuOpensEachScreenAndCloses() {
		// Menu entries 1 to 3 open these three states. Each screen needs two RIGHT_SOFTs: one back
		// to the menu, state 10, and one back to the field, state 3.
		int[] states = {23, 24, 25};
		for (int i = 0; i < states.length; i++) {
			openMenu(i + 1);
			assertEquals(states[i], GameBase.gameState);
			press(RIGHT_SOFT);
			assertEquals(10, GameBase.gameState);
			press(RIGHT_SOFT);
			assertEquals(3, GameBase.gameState);
		}
		// Entry 4 opens state 26. The four frames let it run before SELECT takes the player
		// straight back to the field.
		openMenu(4);
		assertEquals(26, GameBase.gameState);
		frames(4);
		press(SELECT);
		assertEquals(3, GameBase.gameState);
	}

	@Test
	public void b_viewAndUseASkillBook() {
		assertEquals(0, GameBase.items[0]);
		// Two copies are added, and the book goes to slot 1 because slot 0 is taken. Using one
		// leaves itemCounts[1] at 1.
		GameBase.addNamedItem("三元开泰秘籍", 2);
		openMenu(1);
		press(RIGHT);
		assertEquals(1, GameBase.itemIndex);
		press(SELECT);
		assertEquals(27, GameBase.gameState);
		press(DOWN);
		press(SELECT);
		assertEquals(28, GameBase.gameState);
		press(RIGHT_SOFT);
		press(SELECT);
		press(SELECT);
		assertEquals(29, GameBase.gameState);
		int charms = GameBase.skillCounts[1];
		frames(12);
		assertEquals(23, GameBase.gameState);
		assertEquals(9, GameBase.skills[1]);
		// Using the book sets skills[1] to 9 and raises skillCounts[1] by exactly one.
		assertEquals(charms + 1, GameBase.skillCounts[1]);
		assertEquals(1, GameBase.itemCounts[1]);
		// the watch can't be used
		press(LEFT);
		press(SELECT);
		press(SELECT);
		frames(12);
		assertEquals(1, GameBase.itemCounts[0]);
		press(RIGHT_SOFT);
		press(RIGHT_SOFT);
	}

	@Test
	public void c_itemsStackInTheirSlotOrTakeTheNextFreeOne() {
		GameBase.addItem(9, 3);
		// Slot 1 held one book after b. Three more of item 9 stack there, making 4.
		assertEquals(4, GameBase.itemCounts[1]);
		GameBase.addItem(5, 1);
		// Item 5 matches no slot, so it takes slot 2, the third slot in use.
		assertEquals(5, GameBase.items[2]);
		assertEquals(3, GameBase.itemCount);
	}

	@Test
	public void d_buyAtTheShopWithAndWithoutEnoughMoney() {
		GameBase.player.money = 5000;
		GameBase.setState(35);
		press(RIGHT);
		press(RIGHT);
		press(SELECT);
		assertEquals(36, GameBase.gameState);
		press(SELECT);
		assertEquals(37, GameBase.gameState);
		frames(12);
		// The first buy costs 2000, from 5000 down to 3000, and its item 2 lands in slot 3.
		assertEquals(3000, GameBase.player.money);
		assertEquals(2, GameBase.items[3]);
		press(LEFT);
		press(LEFT);
		press(SELECT);
		press(SELECT);
		frames(12);
		// The entry two to the left is not bought: the money stays at 3000 and the shop, state 35,
		// stays open.
		assertEquals(35, GameBase.gameState);
		assertEquals(3000, GameBase.player.money);
		press(RIGHT_SOFT);
	}

	@Test
	public void e_saveRestartAndContinue() {
		GameBase.player.money = 7000;
		GameBase.setVariable("当前执行任务", "2");
		GameBase.setState(20);
		frames(1);
		assertEquals(38, GameBase.gameState);
		press(SELECT);
		// Changed after saving, so the continue below passes only if the saved values win.
		GameBase.player.money = 1;
		GameBase.items[0] = 999;
		// as at a new start: the saved fields are read back from RMS
		GameBase.savedMoney = 0;
		GameBase.savedItems = new int[24];
		GameBase.savedTask = 0;
		GameBase.hasSave = 0;
		GameBase.resetGame();
		assertEquals(1, GameBase.hasSave);
		assertEquals(7000, GameBase.savedMoney);
		backToTitle();
		// DOWN then SELECT on the title picks continue, which restores the saved map, money, task
		// and items.
		press(DOWN);
		press(SELECT);
		waitFor(3);
		assertEquals(1, GameBase.getVariable("地图ID"));
		assertEquals(7000, GameBase.player.money);
		assertEquals(2, GameBase.getVariable("当前执行任务"));
		assertEquals(0, GameBase.items[0]);
		assertEquals(2, GameBase.items[3]);
		assertNotNull(GameBase.taskHint);
	}

	@Test
	public void f_soundFromTheTitleGoesBackToTheTitleAfterTheSystemMenusSound() {
		GameBase.setState(3);
		openMenu(4);
		frames(4);
		press(DOWN);
		press(DOWN);
		press(SELECT);
		// The sound screen opened from the system menu is state 5, and RIGHT_SOFT there returns to
		// the system menu, 26, rather than the title.
		assertEquals(5, GameBase.gameState);
		press(RIGHT_SOFT);
		assertEquals(26, GameBase.gameState);
		press(DOWN);
		press(DOWN);
		press(SELECT);
		waitFor(2);
		TitleMenuTest.enter(2, 5);
		press(RIGHT_SOFT);
		assertEquals(2, GameBase.gameState);
	}
}
