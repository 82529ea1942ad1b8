package com.nokia.mid.ui;

/**
 * Device stand-in for the Nokia UI API's DeviceControl, which no registry serves. The emulated
 * phone has no backlight, so setting the lights does nothing.
 */
public class DeviceControl {
	public static void setLights(int num, int level) {
	}
}
