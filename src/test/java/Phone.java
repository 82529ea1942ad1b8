import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the game in MicroEmulator's headless 240x320 device, as the README's start does, beside
 * the game server stand-in, and presses the phone's keys.
 */
public class Phone {
	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	public static GameServer server;
	public static AxeFighting midlet;
	public static GameScreen game;
	public static ScoreCanvas canvas;

	/** Starts a server stand-in that answers phoneId, in place of the one before. */
	public static void serve(String phoneId) throws Exception {
		if (server != null) {
			server.stop();
		}
		server = new GameServer(0, phoneId);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/** Starts the server answering phoneId and the MIDlet, on its logo screen. */
	public static void start(String phoneId) throws Exception {
		serve(phoneId);
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "AxeFighting" });
		waitFor(() -> AxeFighting.instance != null && AxeFighting.instance.gameScreen.canvas != null);
		midlet = AxeFighting.instance;
		game = midlet.gameScreen;
		canvas = midlet.gameCanvas;
	}

	/** Starts as above and passes the phone check into the menu. */
	public static void startAtMenu() throws Exception {
		start("12345678");
		waitFor(() -> game.state == GameScreen.STATE_OPENING);
		tap(SELECT);
		waitFor(() -> game.state == GameScreen.STATE_MENU);
	}

	public static void stop() throws Exception {
		if (AxeFighting.instance != null) {
			AxeFighting.quitApp();
		}
		midlet.gameLoop.join(5000);
		server.stop();
	}

	public static void press(int key) throws Exception {
		display().keyPressed(key);
		settle();
	}

	public static void release(int key) throws Exception {
		display().keyReleased(key);
		settle();
	}

	public static void tap(int key) throws Exception {
		press(key);
		release(key);
	}

	/** Waits until the MIDlet's display has handled every event sent before, or the MIDlet has ended. */
	public static void settle() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		ScoreCanvas.display.callSerially(done::countDown);
		waitFor(() -> done.getCount() == 0 || AxeFighting.instance == null);
	}

	/** Waits for n game loop ticks to pass. */
	public static void ticks(int n) throws Exception {
		int end = GameScreen.animTick + n;
		waitFor(() -> GameScreen.animTick >= end);
	}

	public static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 8000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** Paints the canvas as the device does and gives its pixels. */
	public static int[] screen() {
		Image image = Image.createImage(TextCanvas.screenWidth, TextCanvas.screenHeight);
		canvas.paint(image.getGraphics());
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return pixels;
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}
}
