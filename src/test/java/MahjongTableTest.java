/*
 * Plays one hand at the first hall's table through the running game rather than on a bare
 * GameData. The player walks from the field to the table. The test halts the game thread and feeds
 * keys straight to the table screen until the hand reaches RESULT. It then checks that the result,
 * the stats and the money reach GameBase, and that the field comes back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A hand at the first hall's table, from the field and back. */
public class MahjongTableTest extends GameTestBase {
	@Test
	public void aHandFromTheTableComesBackToTheField() throws Exception {
		toField();
		stand(7, 4);
		walk(UP, 4);
		stand(4, 5);
		walk(UP, 6);
		GameData md = MainMidlet.mahjongScreen;
		assertTrue(shows(md));
		MainMidlet.instance.gameThread.halt();
		assertEquals(13, md.handSize[1]);
		// On seat 0's turn, with a win available, '0' takes it; otherwise SELECT confirms. The
		// 5000-round cap lets a hand that never ends fail the assertion below instead of hanging.
		for (int i = 0; i < 5000 && md.phase != GameData.RESULT; i++) {
			md.keyPressed(md.phase == GameData.ACT && md.turn == 0 && md.canWin ? '0' : SELECT);
			md.paint(frame.getGraphics());
			md.keyReleased(SELECT);
		}
		assertEquals(GameData.RESULT, md.phase);
		int money = md.money;
		md.keyPressed(SELECT);
		md.paint(frame.getGraphics());
		MainMidlet.instance.gameThread.halt();
		Thread.sleep(200);
		assertEquals(md.result, GameBase.getVariable("麻将切出"));
		assertEquals(1, GameBase.gameStats[0] + GameBase.gameStats[1] + GameBase.gameStats[2]);
		assertEquals(money, GameBase.player.money);
		waitFor(19);
		press(SELECT);
		waitFor(3);
		assertTrue(shows(screen));
		assertEquals(14, GameBase.getVariable("地图ID"));
		frames(2);
		assertEquals(0, GameBase.getVariable("麻将切出"));
	}
}
