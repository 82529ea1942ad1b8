import javax.microedition.lcdui.Image;

public class Sprite {
	public static int defaultRows = 4;
	public static int defaultCols = 4;
	public int posX;
	public int posY;
	public int size;
	public int lives;
	public int speed;
	public int frame;
	public boolean visible;
	public boolean alive;
	public boolean wasHit;
	public int color;
	public Image image;

	/**
	 * lives stays 2 and speed stays 6. The sprite starts neither visible nor alive.
	 */
	public Sprite(int x, int y, int frame, int size, int color) {
		this.posX = 0;
		this.posY = 0;
		this.size = 8;
		this.lives = 2;
		this.speed = 6;
		this.frame = 0;
		this.visible = false;
		this.alive = false;
		this.wasHit = false;
		this.image = null;
		this.posX = x;
		this.posY = y;
		this.size = size;
		this.frame = frame;
		this.color = color;
	}
}
