/*
 * Gives integer trigonometry from lookup tables with 36 steps, plus a lazily created shared random
 * source. Results are scaled by 1000, and multiplyScaled brings a product of two scaled values
 * back to that scale.
 */
import java.util.Random;

public class SinCos {
	public static Random random;
	// Sine and cosine scaled by 1000, one entry per 10 degrees
	private static final long[] SINE_TABLE = new long[]{0L, 173L, 342L, 500L, 643L, 766L, 866L, 940L, 985L, 1000L, 985L, 940L, 866L, 766L, 643L, 500L, 342L, 173L, 0L, -173L, -342L, -500L, -643L, -766L, -866L, -940L, -985L, -1000L, -985L, -940L, -866L, -766L, -643L, -500L, -342L, -173L};
	private static final long[] COSINE_TABLE = new long[]{1000L, 985L, 940L, 866L, 766L, 643L, 500L, 342L, 173L, 0L, -173L, -342L, -500L, -643L, -766L, -866L, -940L, -985L, -1000L, -985L, -940L, -866L, -766L, -643L, -500L, -342L, -173L, 0L, 173L, 342L, 500L, 643L, 766L, 866L, 940L, 985L};

	public SinCos() {
	}

	public static int nextRandom(int range) {
		int value = -1;
		if (random == null) {
			random = new Random();
		}

		value = random.nextInt();
		if (value < 0) {
			value = -value;
		}

		// The result lies in 0 to range - 1, and a range of zero throws.
		value %= range;
		return value;
	}

	/**
	 * Example: multiplyScaled(500, 866) = 433000 / 1000 = 433.
	 */
	public static long multiplyScaled(long numX, long numY) {
		return numX * numY / 1000L;
	}

	public static long sine(long degX10) {
		// Example: sine(90) gives index 9, which is 1000. For sine(-90), -9 % 36 is -9; the loop
		// adds 36 to get 27, which is -1000.
		int indexX = (int)(degX10 / 10L) % SINE_TABLE.length;

		while(indexX < 0) {
			indexX += SINE_TABLE.length;
		}

		return SINE_TABLE[indexX];
	}

	public static long cosine(long degX10) {
		int indexX = (int)(degX10 / 10L) % COSINE_TABLE.length;

		while(indexX < 0) {
			indexX += COSINE_TABLE.length;
		}

		return COSINE_TABLE[indexX];
	}
}
