/*
 * Checks every trigger type on map 99, one for each name in NAMES. Before each test all of them
 * are reset to 0 and the map is entered at 1 1 with the 地图 command. Each test then starts from the
 * same tile with nothing fired, walks, waits or presses, and reads which variables were set.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each trigger type, on the test map s/99 (s/99.s sets a variable named after the type). */
public class TriggerTest extends GameTestBase {
	static final String[]	NAMES	= {"自动", "坐标", "行列", "时间", "精灵", "人数", "按键", "墙"};

	@BeforeClass
	public static void reachTitle() {
		toTitle();
	}

	@Before
	public void enterTestMap() {
		for (int i = 0; i < NAMES.length; i++) {
			GameBase.setVariable(NAMES[i], "0");
		}
		GameBase.gameState = 3;
		GameBase.runScript(new String[]{"地图 99 1 1"});
		GameBase.executeScript();
		frames(1);
	}

	static int v(String name) {
		return GameBase.getVariable(name);
	}

	@Test
	public void autoFiresOnceAndTimeAfterItsFrames() {
		assertEquals(1, v("自动"));
		GameBase.setVariable("自动", "0");
		// With the frame in enterTestMap, 31 frames leave 时间 at 0 and 46 set it. 自动 does not fire
		// again in that time.
		frames(30);
		assertEquals(0, v("自动"));
		assertEquals(0, v("时间"));
		frames(15);
		assertEquals(1, v("时间"));
	}

	@Test
	public void positionFiresOnEnteringAndAgainOnlyAfterLeaving() {
		walk(RIGHT, 8);
		// 3 * 16 + 8 = 56 is the middle of column 3, where the position trigger sits.
		assertEquals(3 * 16 + 8, GameBase.player.posX);
		assertEquals(1, v("坐标"));
		GameBase.setVariable("坐标", "0");
		// Five frames standing still on the same tile do not fire it again.
		frames(5);
		assertEquals(0, v("坐标"));
		walk(RIGHT, 8);
		assertEquals(1, v("行列"));
		walk(LEFT, 8);
		assertEquals(1, v("坐标"));
	}

	@Test
	public void walkingIntoASpriteOrAWallFiresTheirTriggers() {
		walk(DOWN, 6);
		assertEquals(1, v("精灵"));
		frames(1);
		assertEquals(1, v("人数"));
		walk(UP, 10);
		// The wall stops the player in the middle of row 1, and the bump fires the wall trigger.
		assertEquals(1 * 16 + 8, GameBase.player.posY);
		assertEquals(1, v("墙"));
	}

	@Test
	public void confirmOnTheTileFiresThePositionKeyTrigger() {
		press(SELECT);
		frames(1);
		assertEquals(1, v("按键"));
	}
}
