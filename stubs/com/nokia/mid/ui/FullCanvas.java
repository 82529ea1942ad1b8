package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Device stand-in for the Nokia UI API's FullCanvas, which no registry serves: a Canvas that
 * takes the whole screen, so the soft keys reach keyPressed as raw key codes.
 */
public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
