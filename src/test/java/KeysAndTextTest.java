/*
 * Checks that the key predicates accept the codes keyPressed produces for soft keys, arrows and
 * keypad digits. It also checks that wrapText breaks lines at separators and at the given width,
 * and that DataReader picks the entries for a named handset.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeysAndTextTest extends GameTestBase {
	@Test
	public void keyPredicatesMatchWhatKeyPressedMakes() {
		// Each navigation key is paired with its keypad digit, and SELECT with '5', so both codes
		// of a direction are tested.
		int[] raw = {SELECT, '5', LEFT_SOFT, RIGHT_SOFT, UP, '2', DOWN, '8', LEFT, '4', RIGHT, '6'};
		int[] made = new int[raw.length];
		for (int i = 0; i < raw.length; i++) {
			screen.keyPressed(raw[i]);
			made[i] = GameBase.pressedKey;
			screen.keyReleased(raw[i]);
		}
		// Confirm accepts SELECT, '5' and LEFT_SOFT alike, but only LEFT_SOFT also counts as the
		// menu key.
		assertTrue(GameBase.isConfirmKey(made[0]) && GameBase.isConfirmKey(made[1]) && GameBase.isConfirmKey(made[2]));
		assertTrue(GameBase.isMenuKey(made[2]) && !GameBase.isMenuKey(made[0]));
		assertTrue(GameBase.isBackKey(made[3]) && !GameBase.isConfirmKey(made[3]));
		assertTrue(GameBase.isUpKey(made[4]) && GameBase.isUpKey(made[5]));
		assertTrue(GameBase.isDownKey(made[6]) && GameBase.isDownKey(made[7]));
		assertTrue(GameBase.isLeftKey(made[8]) && GameBase.isLeftKey(made[9]));
		assertTrue(GameBase.isRightKey(made[10]) && GameBase.isRightKey(made[11]));
		// Opposite keys and SELECT must not match, so the predicates are not simply true for every
		// key.
		assertFalse(GameBase.isUpKey(made[6]) || GameBase.isLeftKey(made[10]) || GameBase.isBackKey(made[0]));
	}

	@Test
	public void wrapTextBreaksAtSeparatorsAndWidth() {
		// '^' and '\n' both end a line, so a 200-pixel width never forces a break here.
		String[] lines = GameBase.wrapText("一二^三\n四", 200, GameBase.gameFont, '^');
		assertArrayEquals(new String[]{"一二", "三", "四"}, lines);
		int w = GameBase.gameFont.stringWidth("一二三");
		// A width of exactly three glyphs splits seven glyphs into 3, 3 and 1.
		lines = GameBase.wrapText("一二三四五六七", w, GameBase.gameFont, '^');
		assertArrayEquals(new String[]{"一二三", "四五六", "七"}, lines);
	}

	@Test
	public void dataReaderTakesItsHandsetsEntries() {
		DataReader sms = new DataReader("/RPG_SMS", "n73");
		assertTrue(sms.isBillingOn());
		assertTrue(sms.getTotalFee() > 0 && sms.getTotalFee() % sms.getMessageFee() == 0);
		assertTrue(sms.getUrl().startsWith("http://localhost/"));
		assertTrue(sms.getAboutText().indexOf('\n') > 0);
		DataReader other = new DataReader("/RPG_SMS", "other");
		assertFalse(other.isBillingOn());
		// A handset with no entries turns billing off and reads its texts as empty.
		assertEquals("", other.getText(0));
		DataReader roles = new DataReader("/qy", "n73");
		assertEquals(5, roles.getTable().length);
		assertEquals(3, roles.getTable()[4].length);
		// The last of the five role rows has three entries, and the third indexes
		// GameData.roleNames.
		assertEquals("雀圣", GameData.roleNames[roles.getTable()[4][2]]);
	}
}
