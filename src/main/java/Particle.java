public class Particle {
	public static int DEFAULT_RADIUS = 40;
	public static int MIN_RADIUS = 12;
	public int posX;
	public int posY;
	public int velocityX;
	public int lives;

	/**
	 * lives starts at 122 and velocityX starts at zero.
	 */
	public Particle(int positionX, int positionY) {
		this.posX = 0;
		this.posY = 0;
		this.velocityX = 0;
		this.lives = 122;
		this.posX = positionX;
		this.posY = positionY;
	}
}
