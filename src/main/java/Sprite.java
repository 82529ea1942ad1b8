/*
 * Holds the state of one drawable game object in public fields for other code to read and change.
 * The constructor sets defaults and then overwrites position, size, frame and type.
 */
import javax.microedition.lcdui.Image;

public class Sprite {
	public static int defaultRows = 4;
	public static int defaultCols = 4;
	public int posX;
	public int posY;
	public int size;
	public int gravity;
	public int speed;
	public int frame;
	public boolean kicked;
	public boolean alive;
	public boolean wasHit;
	public int type;
	public Image image;

	/**
	 * gravity stays 2 and speed stays 6. The sprite starts neither kicked nor alive.
	 */
	public Sprite(int x, int y, int frame, int size, int type) {
		this.posX = 0;
		this.posY = 0;
		// This default is always replaced by the size argument a few lines below.
		this.size = 8;
		this.gravity = 2;
		this.speed = 6;
		this.frame = 0;
		this.kicked = false;
		this.alive = false;
		this.wasHit = false;
		this.image = null;
		this.posX = x;
		this.posY = y;
		this.size = size;
		this.frame = frame;
		this.type = type;
	}
}
