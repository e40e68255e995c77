/*
 * Checks the title menu's entries, starting from state 2. enter(entry, state) presses DOWN entry
 * times, opens the entry with LEFT_SOFT and waits for the screen's state. Each test backs out with
 * RIGHT_SOFT so the next finds state 2 again; MenuTest reuses enter too.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class TitleMenuTest extends GameTestBase {
	@BeforeClass
	public static void reachTitle() {
		toTitle();
	}

	static void enter(int entry, int state) {
		assertEquals(2, GameBase.gameState);
		for (int i = 0; i < entry; i++) {
			press(DOWN);
		}
		press(LEFT_SOFT);
		waitFor(state);
		assertEquals(state, GameBase.gameState);
	}

	@Test
	public void soundEntryTogglesAndKeepsTheChoice() {
		enter(2, 5);
		int before = GameBase.soundSetting;
		press(SELECT);
		// The choice flips each time and is written to rmsSettings straight away, so it survives a
		// restart.
		assertEquals(1 - before, GameBase.soundSetting);
		assertEquals(1 - before, GameBase.readRecord("rmsSettings")[0]);
		press(RIGHT_SOFT);
		assertEquals(2, GameBase.gameState);
	}

	@Test
	public void helpFlipsPagesAndScrollsWhileHeld() {
		enter(3, 7);
		assertEquals(0, GameBase.helpPage);
		press(LEFT_SOFT);
		assertEquals(1, GameBase.helpPage);
		// DOWN is released only after three frames, so the help screen sees the key held.
		screen.keyPressed(DOWN);
		frames(3);
		assertTrue(GameBase.downHeld);
		screen.keyReleased(DOWN);
		press(RIGHT_SOFT);
		assertEquals(2, GameBase.gameState);
	}

	@Test
	public void aboutShowsTheAboutTextAndGoesBack() {
		enter(4, 8);
		assertTrue(GameBase.aboutText.length() > 0);
		press(RIGHT_SOFT);
		assertEquals(2, GameBase.gameState);
	}

	@Test
	public void postersWrapLeftAndRight() {
		// LEFT from the first poster wraps to 3, so there are four. Two RIGHTs from 3 go through 0
		// to 1.
		enter(5, 33);
		press(LEFT);
		assertEquals(3, GameBase.posterIndex);
		press(RIGHT);
		press(RIGHT);
		assertEquals(1, GameBase.posterIndex);
		press(LEFT_SOFT);
		assertEquals(33, GameBase.gameState);
		press(RIGHT_SOFT);
		assertEquals(2, GameBase.gameState);
	}

	@Test
	public void hidingThePausesAndBackResumes() {
		// Hiding the screen pauses the game in state 98. RIGHT_SOFT resumes at the title.
		screen.hideNotify();
		frames(1);
		assertEquals(98, GameBase.gameState);
		press(RIGHT_SOFT);
		assertEquals(2, GameBase.gameState);
	}
}
