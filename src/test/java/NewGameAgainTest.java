import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A second new game in the same run, from the title the system menu leads back to. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameAgainTest extends GameTestBase {
	@BeforeClass
	public static void startNewGame() {
		toField();
	}

	/** In-game menu, system, back to the title, new game: the question whether to watch the story. */
	static void newGameAgain() {
		// Leaves by the system menu to the title; LEFT_SOFT there starts the new game.
		backToTitle();
		press(LEFT_SOFT);
		assertEquals(45, GameBase.gameState);
	}

	@Test
	public void a_aNewGameHasNoTaskHintUntilATaskIsTaken() {
		// A task is taken first, so a hint exists that the new game has to clear.
		StoryTest.bump(6, 8, DOWN);
		press(SELECT);
		press(SELECT);
		frames(2);
		press(SELECT);
		frames(2);
		assertNotNull(GameBase.taskHint);
		newGameAgain();
		// RIGHT_SOFT skips the story.
		press(RIGHT_SOFT);
		waitFor(3);
		assertEquals(0, GameBase.getVariable("当前执行任务"));
		assertNull(GameBase.taskHint);
	}

	@Test
	public void b_theStoryPlaysAgainPageByPage() {
		frames(1);
		press(SELECT);
		press(SELECT);
		newGameAgain();
		press(LEFT_SOFT);
		waitFor(39);
		frames(30);
		assertEquals(39, GameBase.gameState);
		int pages = 0;
		// At most 600 presses; more than 16 pages show the whole story plays.
		for (; pages < 600 && GameBase.gameState != 3; pages++) {
			press(SELECT);
		}
		assertTrue(pages > 16);
	}
}
