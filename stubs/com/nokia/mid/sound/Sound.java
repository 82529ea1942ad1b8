package com.nokia.mid.sound;

/**
 * Device stand-in for the Nokia UI API's Sound, which no registry serves. The emulated phone has
 * no speaker, so a clip is taken and played silently.
 */
public class Sound {
	public Sound(byte[] data, int type) {
	}

	public void setGain(int gain) {
	}

	public void play(int loop) {
	}

	public void stop() {
	}
}
