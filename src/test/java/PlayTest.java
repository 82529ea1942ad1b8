/*
 * Drives a running game on the headless phone from Phone and checks the GameScreen fields that the
 * game loop and ScoreCanvas.animate change. Each test starts at the menu and taps select, which
 * the assertion requires to open the game. It then swaps in a SoundManager that only records sound
 * names and empties both item arrays, so nothing is thrown until a test places its own still
 * items. Tests wait on fields rather than reading them at once because the loop runs on its own
 * thread.
 */
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class PlayTest {
	private GameScreen game;
	private final List<String> sounds = new ArrayList<String>();

	@Before
	public void startAGame() throws Exception {
		Phone.startAtMenu();
		game = Phone.game;
		Phone.tap(Phone.SELECT);
		assertEquals(GameScreen.STATE_GAME, game.state);
		Phone.waitFor(() -> game.ready);
		game.soundManager = new SoundManager() {
			public boolean playSound(String name, int index) {
				sounds.add(name);
				return true;
			}
		};
		// With no arguments both sides are left empty, so no stage items can hit the player or be
		// kicked during a test.
		items();
	}

	@After
	public void stop() throws Exception {
		Phone.stop();
	}

	/** Puts these items in play on the left and none on the right. */
	private void items(Sprite... left) {
		// The loop and drawItems both read these arrays, so the new set takes effect from the
		// loop's next pass.
		game.leftItems = left;
		game.rightItems = new Sprite[0];
	}

	/** An item of the given kind that stays where it is put until it is struck. */
	private Sprite item(int kind, int x, int y) {
		Sprite item = new Sprite(x, y, 0, 0, kind);
		// Zero gravity and speed keep the item at the given place; a test then expects a kick or a
		// collision to change it.
		item.gravity = 0;
		item.speed = 0;
		// Kind 0 draws as a knife and any other kind as a bottle; drawItems skips an item without
		// an image.
		item.image = kind == 0 ? game.knifeTopLeftImage : game.bottleImage;
		return item;
	}

	/**
	 * A Runnable cannot throw checked exceptions, which is why the held steps use the private
	 * waitFor below.
	 */
	private void hold(int key, Runnable whileHeld) throws Exception {
		Phone.press(key);
		whileHeld.run();
		Phone.release(key);
	}

	@Test
	public void fourSixLeftAndRightWalkThePlayerPinnedAtTheEdges() throws Exception {
		game.player.posX = 20;
		Phone.press('4');
		// Walking left from 20 stops at 2, the same left edge the roll in animate keeps; two more
		// ticks check that it stays there.
		Phone.waitFor(() -> game.player.posX == 2 && game.walking);
		Phone.ticks(2);
		assertEquals(2, game.player.posX);
		assertEquals(2, game.facing);
		Phone.release('4');
		assertFalse(game.walking);
		game.player.posX = 190;
		Phone.press(Phone.RIGHT);
		// On the 240 pixel wide device walking right stops at 240 - 26 = 214.
		Phone.waitFor(() -> game.player.posX == TextCanvas.screenWidth - 26);
		Phone.ticks(2);
		assertEquals(TextCanvas.screenWidth - 26, game.player.posX);
		assertEquals(1, game.facing);
		Phone.release(Phone.RIGHT);
		Phone.press(Phone.LEFT);
		Phone.waitFor(() -> game.player.posX < TextCanvas.screenWidth - 26);
		// LEFT is still held here, so pressing 6 must turn the player back and walk it to the
		// right edge again.
		Phone.press('6');
		Phone.waitFor(() -> game.player.posX == TextCanvas.screenWidth - 26);
		Phone.release('6');
	}

	@Test
	public void aKickStrikesTheItemsInReachAddsTheComboAndEnds() throws Exception {
		int x = game.player.posX, y = game.player.posY;
		// The knife 20 to the right and the bottle 26 to the right and 8 higher must both be in
		// reach of a right kick with 3.
		Sprite knife = item(0, x + 20, y), bottle = item(1, x + 26, y - 8);
		items(knife, bottle);
		Phone.press('3');
		Phone.waitFor(() -> knife.kicked);
		Phone.release('3');
		assertTrue(bottle.kicked);
		assertEquals(45, knife.frame);
		assertSame(game.knifeBottomRightImage, knife.image);
		assertEquals(-30, bottle.size);
		// The next test scores 1 for one struck knife; here two items give 2 and striking two in
		// one kick adds 50.
		assertEquals(2 + 50, game.runningScore);
		assertTrue(sounds.contains(game.kickSoundPath2));
		// animate resets kickDirection to 2 and attackCounter to 0 once the kick's frames have
		// passed; only then must walking right work again.
		Phone.waitFor(() -> game.kickDirection == 2 && game.attackCounter == 0);
		int before = game.player.posX;
		Phone.press(Phone.RIGHT);
		Phone.waitFor(() -> game.player.posX > before);
		Phone.release(Phone.RIGHT);
	}

	@Test
	public void aLeftKickSendsAKnifeBackTheOtherWayAndAnItemOutOfReachStays() throws Exception {
		int x = game.player.posX, y = game.player.posY;
		// A knife 16 to the left is in reach of a left kick with 1, while one 60 to the right must
		// stay untouched.
		Sprite knife = item(0, x - 16, y), far = item(0, x + 60, y);
		items(knife, far);
		Phone.press('1');
		Phone.waitFor(() -> knife.kicked);
		Phone.release('1');
		assertEquals(2, game.facing);
		assertEquals(315, knife.frame);
		assertSame(game.knifeBottomLeftImage, knife.image);
		assertFalse(far.kicked);
		assertEquals(1, game.runningScore);
	}

	@Test
	public void sevenAndNineRollAndBlockSidewaysInputUntilTheRollEnds() throws Exception {
		game.player.posX = 100;
		hold('9', () -> waitFor(() -> game.specialRight));
		assertTrue(sounds.contains(game.kickSoundPath3));
		// While the roll lasts, the held LEFT must not turn the player, so facing stays 1 on every
		// check.
		Phone.press(Phone.LEFT);
		while (game.specialRight) {
			assertEquals(1, game.facing);
			Thread.sleep(10);
		}
		// Four 8 pixel steps from 100 would give 132; the check accepts down to 126.
		assertTrue(game.player.posX >= 100 + 4 * 8 - 6);
		// Once the roll has ended, the still held LEFT must walk the player back and face it left.
		Phone.waitFor(() -> game.player.posX < 120 && game.facing == 2);
		Phone.release(Phone.LEFT);
		int before = game.player.posX;
		hold('7', () -> waitFor(() -> game.specialLeft));
		Phone.waitFor(() -> !game.specialLeft);
		// A left roll must move exactly four 8 pixel steps, 32 pixels, from where it began.
		assertEquals(before - 4 * 8, game.player.posX);
	}

	@Test
	public void anUnstruckItemReachingThePlayerCostsALifeUntilNoneAreLeft() throws Exception {
		int x = game.player.posX, y = game.player.posY;
		// An unkicked item at the player's own place must hurt it; 121 is one below the 122 that
		// drawBar takes as a full player bar.
		items(item(0, x + 2, y + 6));
		Phone.waitFor(() -> game.hurt);
		assertEquals(121, game.player.lives);
		assertTrue(sounds.contains(game.hitSoundPath));
		Phone.waitFor(() -> !game.hurt);
		// With one life left the next hit must reach zero and end in the game over screen.
		game.player.lives = 1;
		items(item(1, x + 2, y + 6));
		Phone.waitFor(() -> game.state == GameScreen.STATE_CREDITS);
		assertEquals(0, game.player.lives);
	}

	@Test
	public void struckItemsReachingAnEnemyWearItDownThroughTheStages() throws Exception {
		// Kicked items near each edge must reach the enemies; groundTop is the enemy bar's value,
		// drawn against groundBottom by drawBar.
		Sprite atRight = item(0, TextCanvas.screenWidth - 30, 50), atLeft = item(0, 5, 50);
		atRight.kicked = atLeft.kicked = true;
		items(atRight, atLeft);
		// Together the two hits must take 8 from 122 and score 100, and items that hit an enemy
		// lose kicked.
		Phone.waitFor(() -> game.groundTop == 122 - 8);
		assertEquals(100, game.runningScore);
		assertFalse(atRight.kicked || atLeft.kicked);
		int[] starts = { 300, 500 };
		Object[] backgrounds = { game.background2, game.background3 };
		Object[] enemies = { game.chauLeft, game.bossLeft };
		// Emptying the enemy bar must move to the next stage, which starts with bar 300 and then
		// 500, its own background and enemy, and as many left items as the stage number.
		for (int i = 0; i < 2; i++) {
			int stage = GameScreen.stage;
			game.groundTop = 0;
			Phone.waitFor(() -> GameScreen.stage == stage + 1 && game.ready);
			assertEquals(starts[i], game.groundTop);
			assertSame(backgrounds[i], game.activeBackground);
			assertSame(enemies[i], game.enemyLeft);
			assertEquals(GameScreen.stage, game.leftItems.length);
			assertEquals(GameScreen.STATE_GAME, game.state);
		}
		game.groundTop = 0;
		// Emptying the bar in the last stage must end in the game over screen instead.
		Phone.waitFor(() -> game.state == GameScreen.STATE_CREDITS);
	}

	@Test
	public void leftSoftPausesAndResumesAndRightSoftGoesToTheMenu() throws Exception {
		// Holding left soft pauses into STATE_SETTINGS and a second tap resumes; a pause followed
		// by right soft returns to the menu.
		hold(Phone.LEFT_SOFT, () -> waitFor(() -> game.state == GameScreen.STATE_SETTINGS));
		Phone.tap(Phone.LEFT_SOFT);
		assertEquals(GameScreen.STATE_GAME, game.state);
		hold(Phone.LEFT_SOFT, () -> waitFor(() -> game.state == GameScreen.STATE_SETTINGS));
		Phone.tap(Phone.RIGHT_SOFT);
		assertEquals(GameScreen.STATE_MENU, game.state);
		game.menuEntry = 0;
		Phone.tap(Phone.SELECT);
		// Entry 0 starts a new game, where holding right soft must also go back to the menu.
		hold(Phone.RIGHT_SOFT, () -> waitFor(() -> game.state == GameScreen.STATE_MENU));
	}

	/** Phone.waitFor for use while a key is held. */
	private static void waitFor(java.util.function.BooleanSupplier condition) {
		// A timeout from Phone.waitFor becomes an AssertionError so it can be thrown from inside a
		// Runnable.
		try {
			Phone.waitFor(condition);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void savingAtGameOverPlacesTheScoreAndANewStartReadsItBack() throws Exception {
		// 500 stays above 300, so at game over 5 must save 300 second, at index 1, mark rank 1 and
		// open the upload step.
		game.highScores[0] = 500;
		game.runningScore = 300;
		game.player.lives = 0;
		Phone.waitFor(() -> game.state == GameScreen.STATE_CREDITS);
		Phone.tap('5');
		assertEquals(GameScreen.STATE_RANKING, game.state);
		assertEquals(1, Phone.canvas.screenState);
		assertEquals(300, game.highScores[1]);
		assertEquals(1, game.selectedRank);
		// A new GameScreen must read the saved table back from the record store.
		assertEquals(300, new GameScreen().highScores[1]);
	}

	@Test(timeout = 20000)
	public void aBig5RecordOfOver1024CharactersIsStoredReplacedAndReadBackWhole() throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 1100; i++) {
			text.append(i % 2 == 0 ? '斧' : 'a');
		}
		RmsStore store = game.recordStore;
		store.createRecordStore("Big5");
		int id = store.addRecord("Big5", text.toString(), 0);
		assertEquals(text.toString(), store.getRecord("Big5", id, 0));
		assertTrue(store.setRecord("Big5", "中文", id, 0));
		assertEquals("中文", store.getRecord("Big5", id, 0));
	}

	@Test
	public void rightSoftAtGameOverGoesToTheMenuWithoutSaving() throws Exception {
		game.runningScore = 300;
		game.player.lives = 0;
		Phone.waitFor(() -> game.state == GameScreen.STATE_CREDITS);
		Phone.tap(Phone.RIGHT_SOFT);
		assertEquals(GameScreen.STATE_MENU, game.state);
		// A new GameScreen finding 0 first shows right soft saved nothing.
		assertEquals(0, new GameScreen().highScores[0]);
	}

	@Test
	public void aScorePlacedFifthIsMarkedAndOneBelowIsNot() throws Exception {
		// Group 1 fills indexes 5 to 9, as scoreGroup * 5 + i in paintRanking reads them. 15 falls
		// between 20 and 10, so it takes fifth place, rank 4, and pushes 10 out; 5 is then below
		// all five and gives -1.
		int[] scores = { 50, 40, 30, 20, 10 };
		System.arraycopy(scores, 0, game.highScores, 5, 5);
		game.score = 15;
		game.insertHighScore(1);
		assertEquals(4, game.selectedRank);
		assertEquals(15, game.highScores[9]);
		assertEquals(20, game.highScores[8]);
		game.score = 5;
		game.insertHighScore(1);
		assertEquals(-1, game.selectedRank);
	}

	@Test
	public void rightItemsStartTowardsThePlayer() throws Exception {
		// Every item createItems puts on the right must start with a frame from 180 up to 229.
		game.createItems(4);
		for (Sprite item : game.rightItems) {
			assertTrue(item.frame >= 180 && item.frame < 230);
		}
	}
}
