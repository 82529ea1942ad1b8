import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class RankingTest {
	private GameScreen game;
	private ScoreCanvas canvas;

	@Before
	public void start() throws Exception {
		Phone.startAtMenu();
		game = Phone.game;
		canvas = Phone.canvas;
	}

	@After
	public void stop() throws Exception {
		Phone.stop();
	}

	private void openRanking() throws Exception {
		// Entry 1 opens the ranking, which fetches the list at once; the wait passes the busy
		// state 2.
		game.menuEntry = 1;
		Phone.tap(Phone.SELECT);
		assertEquals(GameScreen.STATE_RANKING, game.state);
		Phone.waitFor(() -> canvas.screenState > 2);
		Phone.screen();
	}

	/** Ends a game with this score, saves it and goes on to the upload step. */
	private void saveAtGameOver(int score) throws Exception {
		game.menuEntry = 0;
		Phone.tap(Phone.SELECT);
		game.runningScore = score;
		game.player.lives = 0;
		Phone.waitFor(() -> game.state == GameScreen.STATE_CREDITS);
		// Left soft at game over saves the score and must open the upload step, screenState 1.
		Phone.tap(Phone.LEFT_SOFT);
		assertEquals(1, canvas.screenState);
	}

	/** Opens the name box from the upload step, types name and answers it with command. */
	private void enterName(String name, boolean ok) throws Exception {
		// In the upload step menuIndex 0 is the name entry, so left soft must open the name box
		// titled with messages[15].
		canvas.menuIndex = 0;
		Phone.tap(Phone.LEFT_SOFT);
		TextBox box = (TextBox) ScoreCanvas.display.getCurrent();
		assertEquals(canvas.messages[15], box.getTitle());
		box.setString(name);
		// The command goes through the display as the device sends it; commandAction keeps the
		// typed name only for OK and shows the canvas again either way.
		org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(ok ? canvas.okCommand : canvas.cancelCommand, box);
		Phone.settle();
		assertSame(canvas, ScoreCanvas.display.getCurrent());
		assertEquals(1, canvas.screenState);
	}

	private void upload() throws Exception {
		// DOWN moves to the upload entry, and left soft sends the score and waits for the list.
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.LEFT_SOFT);
		Phone.waitFor(() -> canvas.screenState == 3);
		Phone.screen();
	}

	@Test
	public void theRankingListsTheServersScoresAndPagesThroughThem() throws Exception {
		// Three more records than a page must page: five DOWN taps stop at pageStart 3, which is
		// total minus pageSize, and UP goes back to 2.
		int total = canvas.pageSize + 3;
		for (int i = 0; i < total; i++) {
			HttpFetcher.fetch("http://game.example/api/upload.jsp?tel=87654321&name=P" + i + "&score=" + i * 10);
		}
		openRanking();
		assertEquals(3, canvas.screenState);
		assertEquals(total, canvas.recordTotal);
		for (int i = 0; i < 5; i++) {
			Phone.tap(Phone.DOWN);
		}
		assertEquals(3, canvas.pageStart);
		Phone.screen();
		Phone.tap(Phone.UP);
		assertEquals(2, canvas.pageStart);
		Phone.tap(Phone.RIGHT_SOFT);
		assertEquals(GameScreen.STATE_MENU, game.state);
	}

	@Test
	public void chineseNamesPastTheFirst512BytesAndUnknownEntitiesComeBackAsSent() throws Exception {
		String ranking = "OK";
		for (int i = 0; i < 40; i++) {
			// The expected answer lists every [name;score] entry in the order uploaded, the
			// Chinese names unchanged.
			HttpFetcher.fetch("http://game.example/api/upload.jsp?tel=87654321&name=中文名" + i + "&score=" + (1000 - i));
			ranking += "[中文名" + i + ";" + (1000 - i) + "]";
		}
		assertEquals(ranking, HttpFetcher.fetch("http://game.example/api/rank.jsp"));
		// Entity text given to decodeBytes must come back exactly as sent.
		assertEquals("&quot;&#65;", HttpFetcher.decodeBytes("&quot;&#65;".getBytes()));
	}

	@Test
	public void withNoServerTheRankingShowsAMessageAndLeftSoftGoesBack() throws Exception {
		// With the server stopped fetch gives null, so opening the ranking must end in the message
		// state 4, and left soft must return to the menu.
		Phone.server.stop();
		assertNull(HttpFetcher.fetch("http://game.example/api/rank.jsp"));
		openRanking();
		assertEquals(4, canvas.screenState);
		Phone.tap(Phone.LEFT_SOFT);
		assertEquals(GameScreen.STATE_MENU, game.state);
	}

	@Test
	public void anUploadSendsTheScoreWithTheNameAndTheListHoldsIt() throws Exception {
		saveAtGameOver(300);
		// The record store starts empty, so 300 takes first place, rank 0, and the list after
		// upload holds that one record.
		assertEquals(0, game.selectedRank);
		assertEquals(300, game.highScores[0]);
		Phone.screen();
		enterName("AXE", true);
		upload();
		assertEquals(1, canvas.recordTotal);
		assertEquals("OK[AXE;300]", HttpFetcher.fetch("http://game.example/api/rank.jsp"));
	}

	@Test
	public void cancellingTheNameBoxKeepsTheNameBefore() throws Exception {
		saveAtGameOver(120);
		enterName("AXE", true);
		// Cancelling the second box must leave AXE as the name the upload sends.
		enterName("ZZZ", false);
		upload();
		assertEquals("OK[AXE;120]", HttpFetcher.fetch("http://game.example/api/rank.jsp"));
	}

	@Test
	public void anUploadWithoutANameIsRefusedWithAMessage() throws Exception {
		saveAtGameOver(50);
		Phone.tap(Phone.DOWN);
		Phone.tap(Phone.LEFT_SOFT);
		Phone.waitFor(() -> canvas.screenState == 4);
		assertEquals("OK", HttpFetcher.fetch("http://game.example/api/rank.jsp"));
		Phone.tap(Phone.LEFT_SOFT);
		assertEquals(GameScreen.STATE_MENU, game.state);
	}
}
