import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest extends GameTestBase {
	@Test
	public void newGameReachesTheFieldAndThePlayerWalks() {
		toTitle();
		newGame();
		assertEquals(3, GameBase.gameState);
		assertEquals(0, GameBase.getVariable("地图ID"));
		assertTrue(GameBase.introSeen);
		// the opening words over the field, then the starting money
		frames(1);
		assertTrue(GameBase.activeDialog != null);
		press(SELECT);
		press(SELECT);
		frames(2);
		assertEquals(50000, GameBase.player.money);
		int x = GameBase.player.posX;
		walk(RIGHT, 4);
		// Four steps move one 16-pixel tile.
		assertEquals(x + 16, GameBase.player.posX);
		assertEquals(0, GameBase.player.motion);
		// the wall above the road stops him
		walk(UP, 20);
		// Positions are tile centres: row 4 is 4 * 16 + 8 = 72.
		assertEquals(4 * 16 + 8, GameBase.player.posY);
		// half under the hall's door (7, 3), he slides round the corner and goes in
		GameBase.player.posX = 128;
		walk(UP, 8);
		assertEquals(14, GameBase.getVariable("地图ID"));
	}
}
