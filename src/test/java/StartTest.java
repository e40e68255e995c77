/*
 * Follows a cold start from state 0: the logo, the sound question answered with LEFT_SOFT and
 * stored in rmsSettings, then the title menu in state 2. Its entries wrap: UP goes to 6, and two
 * DOWNs from there reach 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameTestBase {
	@Test
	public void startReachesTitleMenuAndItsEntriesWrap() {
		assertEquals(0, GameBase.gameState);
		waitFor(1);
		assertTrue(GameBase.logoSprite.finished);
		press(LEFT_SOFT);
		assertEquals(1, GameBase.soundSetting);
		assertEquals(1, GameBase.readRecord("rmsSettings")[0]);
		waitFor(11);
		press(SELECT);
		waitFor(2);
		assertEquals(2, GameBase.gameState);
		press(UP);
		assertEquals(6, GameBase.menuIndex);
		press(DOWN);
		press(DOWN);
		assertEquals(1, GameBase.menuIndex);
	}
}
