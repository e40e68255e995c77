/*
 * Runs a short script through runScript and executeScript. It checks that an unset name reads 0,
 * that 商店 is already defined, that both jumps skip lines, and that a state change holds the rest
 * of the script until the game is back in state 3.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScriptTest extends GameTestBase {
	@Test
	public void commandsReadTheNamesTheConstructorDefines() {
		toTitle();
		assertEquals(0, GameBase.getVariable("never set"));
		assertEquals(35, GameBase.getVariable("商店"));
		GameBase.gameState = 3;
		GameBase.runScript(new String[]{"# a comment", "设 甲 商店", "如果 甲 35 对", "设 乙 1", ":对", "如果 甲 1 错", "设 丙 2", "跳 完", ":错",
				"设 丙 9", ":完", "状态 商店", "设 丁 1"});
		GameBase.executeScript();
		assertEquals(35, GameBase.getVariable("甲"));
		assertEquals(0, GameBase.getVariable("乙"));
		assertEquals(2, GameBase.getVariable("丙"));
		// the shop's state waits for the field to come back
		assertEquals(35, GameBase.gameState);
		assertEquals(2, GameBase.scriptState);
		// While the state is still 35 the tick runs nothing more, so 丁 stays 0.
		GameBase.tick();
		assertEquals(0, GameBase.getVariable("丁"));
		GameBase.gameState = 3;
		GameBase.tick();
		assertEquals(1, GameBase.getVariable("丁"));
		assertEquals(5, GameBase.scriptState);
	}
}
