import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartAndMenuTest {
	@After
	public void stop() throws Exception {
		Phone.stop();
	}

	@Test
	public void startShowsTheLogoThenTheOpeningAfterOneAndAHalfSeconds() throws Exception {
		long started = System.currentTimeMillis();
		Phone.start("12345678");
		assertEquals(GameScreen.STATE_LOGO, Phone.game.state);
		Phone.waitFor(() -> Phone.game.logoImage != null);
		Phone.waitFor(() -> Phone.game.state == GameScreen.STATE_OPENING);
		assertTrue(System.currentTimeMillis() - started >= 1500);
		Phone.waitFor(() -> Phone.game.ready);
		assertTrue(Phone.game.openingBackground != null && Phone.game.openingTitle != null);
	}

	@Test
	public void aGoodPhoneIdOpensTheMenu() throws Exception {
		Phone.startAtMenu();
		assertEquals("12345678", Phone.canvas.tel);
		assertTrue(Phone.canvas.blinkOn);
	}

	@Test
	public void aBadPhoneIdOrNoServerKeepsTheOpeningAndRightSoftQuits() throws Exception {
		// A short id, a wrong id, a non-numeric id and a stopped server must each clear blinkOn on
		// 5 and stay on the opening screen. blinkOn is set again before each case so each is
		// checked alone; right soft then ends the MIDlet and marks the game destroyed.
		Phone.start("1234567");
		Phone.waitFor(() -> Phone.game.state == GameScreen.STATE_OPENING);
		for (String id : new String[] { "1234567", "99999999", "abcdefgh", null }) {
			if (id == null) {
				Phone.server.stop();
			} else {
				Phone.serve(id);
			}
			Phone.canvas.blinkOn = true;
			Phone.tap('5');
			assertFalse(id, Phone.canvas.blinkOn);
			assertEquals(GameScreen.STATE_OPENING, Phone.game.state);
		}
		Phone.tap(Phone.RIGHT_SOFT);
		assertNull(AxeFighting.instance);
		assertTrue(Phone.game.destroyed);
	}

	@Test
	public void upAndDownMoveThroughTheFiveEntriesAndWrap() throws Exception {
		Phone.startAtMenu();
		// UP from entry 0 wraps to 4 and 8 from 4 wraps to 0. After DOWN to 1, 8 moves down to 2
		// and 2 moves up to 1.
		Phone.tap(Phone.UP);
		assertEquals(4, Phone.game.menuEntry);
		Phone.tap('8');
		assertEquals(0, Phone.game.menuEntry);
		Phone.tap(Phone.DOWN);
		Phone.tap('8');
		assertEquals(2, Phone.game.menuEntry);
		Phone.tap('2');
		assertEquals(1, Phone.game.menuEntry);
	}

	@Test
	public void theEntriesOpenTheGameTheRankingAndTheHelp() throws Exception {
		Phone.startAtMenu();
		int[] states = { GameScreen.STATE_GAME, GameScreen.STATE_RANKING, 6 };
		for (int entry = 0; entry < states.length; entry++) {
			// Each entry is tried from the menu, so the state is set back before each select;
			// state 6 is the help.
			Phone.game.changeState(GameScreen.STATE_MENU);
			Phone.game.menuEntry = entry;
			Phone.tap(Phone.SELECT);
			assertEquals(states[entry], Phone.game.state);
		}
	}

	@Test
	public void theSoundEntryTurnsSoundOffAndOnAndTheMenuShowsWhich() throws Exception {
		Phone.startAtMenu();
		Phone.game.menuEntry = 3;
		// The sound entry's label shows on or off, so the screens must differ after select turns
		// sound off. LEFT turns it back on, matching the first screen exactly, and RIGHT turns it
		// off again.
		int[] on = Phone.screen();
		Phone.tap(Phone.SELECT);
		assertFalse(Phone.game.soundEnabled);
		assertFalse(Arrays.equals(on, Phone.screen()));
		Phone.tap(Phone.LEFT);
		assertTrue(Phone.game.soundEnabled);
		assertArrayEquals(on, Phone.screen());
		Phone.tap(Phone.RIGHT);
		assertFalse(Phone.game.soundEnabled);
	}

	@Test
	public void theHelpScrollsWithTwoAndEightAndLeftSoftGoesBack() throws Exception {
		Phone.startAtMenu();
		Phone.game.menuEntry = 2;
		Phone.tap(Phone.SELECT);
		Phone.screen();
		// The help must be longer than one page for scrolling to move; 8 twice scrolls down two
		// lines and 2 goes back one.
		assertTrue(Phone.canvas.lineCount > Phone.canvas.linesPerPage);
		Phone.tap('8');
		Phone.tap('8');
		assertEquals(2, Phone.canvas.firstLine);
		Phone.tap('2');
		assertEquals(1, Phone.canvas.firstLine);
		Phone.tap(Phone.LEFT_SOFT);
		assertEquals(GameScreen.STATE_MENU, Phone.game.state);
	}

	@Test
	public void exitInTheMenuEndsTheMidlet() throws Exception {
		Phone.startAtMenu();
		Phone.game.menuEntry = 4;
		// Entry 4 must end the MIDlet, and its game loop thread must stop within two seconds.
		Phone.tap(Phone.SELECT);
		assertNull(AxeFighting.instance);
		Phone.midlet.gameLoop.join(2000);
		assertFalse(Phone.midlet.gameLoop.isAlive());
	}

	@Test
	public void rightSoftInTheMenuEndsTheMidlet() throws Exception {
		Phone.startAtMenu();
		Phone.tap(Phone.RIGHT_SOFT);
		assertNull(AxeFighting.instance);
	}

	@Test
	public void pauseAndStartByThePhoneShowTheSameScreenWithOneLoop() throws Exception {
		Phone.startAtMenu();
		Phone.game.menuEntry = 2;
		Phone.tap(Phone.SELECT);
		org.microemu.MIDletAccess access = org.microemu.MIDletBridge.getMIDletAccess();
		// Pausing and restarting the MIDlet from the phone while the help shows must keep the same
		// canvas and state, and leave exactly one live GameLoop thread.
		access.pauseApp();
		access.startApp();
		Phone.settle();
		assertSame(Phone.canvas, ScoreCanvas.display.getCurrent());
		assertEquals(6, Phone.game.state);
		int loops = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof GameLoop && thread.isAlive()) {
				loops++;
			}
		}
		assertEquals(1, loops);
	}
}
