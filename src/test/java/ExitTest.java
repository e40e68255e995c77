/*
 * From the title, UP and LEFT_SOFT open the exit screen (state 119). RIGHT_SOFT then saves the
 * billing record and the MIDlet ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest extends GameTestBase {
	@Test
	public void exitShowsTheLinkThenSavesAndEnds() {
		toTitle();
		press(UP);
		press(LEFT_SOFT);
		assertEquals(119, GameBase.gameState);
		press(RIGHT_SOFT);
		assertNotNull(GameBase.readRecord("rmsBilling"));
		assertTrue(org.microemu.MIDletBridge.getCurrentMIDlet() != MainMidlet.instance);
	}
}
