/*
 * Plays one round of each game behind the in-game menu's first entry. Each round bets 1000 of a
 * fixed 50000 and checks that the settled money matches the outcome the game reports. The last
 * test sets dice by hand and calls the drawing methods that decide big, small and the two-player
 * winner. openGames runs before each test and opens the game list, state 42; leave() goes back to
 * the field.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MiniGameTest extends GameTestBase {
	@BeforeClass
	public static void startNewGame() {
		toField();
	}

	/** From the field through the menu's first entry to game n. */
	@Before
	public void openGames() {
		GameBase.player.money = 50000;
		press(LEFT_SOFT);
		frames(4);
		press(SELECT);
		assertEquals(42, GameBase.gameState);
	}

	/**
	 * Game n sits n DOWN presses below the top of the list.
	 */
	static void choose(int game) {
		for (int i = 0; i < game; i++) {
			press(DOWN);
		}
		press(SELECT);
	}

	static void leave() {
		GameBase.setState(42);
		press(RIGHT_SOFT);
		frames(2);
		assertEquals(3, GameBase.gameState);
	}

	@Test
	public void bigSmallRoundSettlesTheBet() {
		choose(0);
		assertEquals(43, GameBase.gameState);
		press(SELECT);
		press(SELECT);
		assertTrue(GameBase.resultShown);
		assertEquals(1, GameBase.dicePhase);
		press(RIGHT);
		press(SELECT);
		assertEquals(2, GameBase.dicePhase);
		// The loop stops once the result shows. The 200-frame cap makes a roll that never settles
		// fail rather than hang.
		for (int i = 0; i < 200 && !GameBase.resultShown; i++) {
			frames(1);
		}
		frames(1);
		boolean won = GameBase.guessWon;
		assertEquals(GameBase.resultBig, won);
		press(SELECT);
		// The bet is 1000 either way: 51000 after a win, 49000 after a loss.
		assertEquals(won ? 51000 : 49000, GameBase.player.money);
		leave();
	}

	@Test
	public void twoPlayerRoundSettlesTheBet() {
		choose(1);
		assertTrue(GameBase.twoPlayerMode);
		press(RIGHT);
		press(SELECT);
		for (int i = 0; i < 300 && !GameBase.resultShown; i++) {
			frames(1);
		}
		frames(1);
		boolean won = GameBase.playerDie1 + GameBase.playerDie2 + GameBase.playerDie3 > GameBase.die1 + GameBase.die2 + GameBase.die3;
		press(SELECT);
		assertEquals(won ? 51000 : 49000, GameBase.player.money);
		leave();
	}

	@Test
	public void snailRaceSettlesTheBet() {
		choose(2);
		assertEquals(44, GameBase.gameState);
		frames(30);
		press(SELECT);
		assertEquals(1, GameBase.racePhase);
		press(RIGHT);
		press(SELECT);
		for (int i = 0; i < 3000 && GameBase.racePhase != 5; i++) {
			frames(1);
		}
		frames(1);
		boolean won = GameBase.chosenSnail == GameBase.winnerSnail;
		int odds = new int[]{GameBase.odds1, GameBase.odds2, GameBase.odds3, GameBase.odds4}[GameBase.chosenSnail];
		press(SELECT);
		// A win adds 1000 × oddsTable[odds] to 50000, with odds taken from the chosen snail's odds
		// field. A loss leaves 49000.
		assertEquals(won ? 50000 + 1000 * GameBase.oddsTable[odds] : 49000, GameBase.player.money);
		leave();
	}

	@Test
	public void diceSumsDecideBigSmallAndTheTwoPlayerWinner() {
		GameBase.loadMiniGames(true);
		// The sums are 6, 10, 11 and 18. 10 is still small, 11 is the first big, and 18 is big
		// too.
		int[][] rolls = {{1, 2, 3}, {4, 3, 3}, {5, 3, 3}, {6, 6, 6}};
		boolean[] big = {false, false, true, true};
		for (int i = 0; i < rolls.length; i++) {
			GameBase.die1 = rolls[i][0];
			GameBase.die2 = rolls[i][1];
			GameBase.die3 = rolls[i][2];
			GameBase.drawDice(frame.getGraphics(), 0, 0, 0);
			assertEquals(big[i], GameBase.resultBig);
			assertEquals(!big[i], GameBase.resultSmall);
		}
		// The dealer's dice are still 6, 6, 6 from the last roll. Player 18 against dealer 18 is
		// no win.
		GameBase.playerDie1 = 6;
		GameBase.playerDie2 = 6;
		GameBase.playerDie3 = 6;
		GameBase.drawPlayerDice(frame.getGraphics(), 0, 0, 0);
		assertFalse(GameBase.playerWon);
		// Player 6 + 6 + 5 = 17 against dealer 6 + 6 + 4 = 16 is a win.
		GameBase.playerDie3 = 5;
		GameBase.die3 = 4;
		GameBase.drawPlayerDice(frame.getGraphics(), 0, 0, 0);
		assertTrue(GameBase.playerWon);
		GameBase.setState(42);
		press(RIGHT_SOFT);
	}
}
