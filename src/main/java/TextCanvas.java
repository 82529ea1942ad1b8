/*
 * Is an abstract Nokia full-screen canvas that gives subclasses text-drawing helpers and a
 * scrollable view of wrapped text. drawWrappedText splits the text with wrapText and caches the
 * lines by the text's hash code. It draws only the window of linesPerPage lines that starts at
 * firstLine, and hands the scroll bar to the subclass's drawScene. scrollUp and scrollDown move
 * firstLine within its bounds. Font and screen size are static, so every instance shares them.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class TextCanvas extends FullCanvas {
	public static int ACTION_DOWN = 6;
	public static int ACTION_FIRE = 8;
	public static int ACTION_GAME_A = 9;
	public static int ACTION_GAME_B = 10;
	public static int ACTION_GAME_C = 11;
	public static int ACTION_GAME_D = 12;
	public static int KEY_0 = 48;
	public static int KEY_1 = 49;
	public static int KEY_2 = 50;
	public static int KEY_3 = 51;
	public static int KEY_4 = 52;
	public static int KEY_5 = 53;
	public static int KEY_6 = 54;
	public static int KEY_7 = 55;
	public static int KEY_8 = 56;
	public static int KEY_9 = 57;
	public static int KEY_POUND = 35;
	public static int KEY_STAR = 42;
	public static int ACTION_LEFT = 2;
	public static int ACTION_RIGHT = 5;
	public static int ACTION_UP = 1;
	public static int ACTION_DOWN_KEY = 6;
	public static int NO_KEY = -999;
	public static int ACTION_LEFT_KEY = 2;
	public static int ACTION_RIGHT_KEY = 5;
	public static int ACTION_FIRE_KEY = 8;
	public static int LEFT_SOFT_KEY = -6;
	public static int RIGHT_SOFT_KEY = -7;
	public static int SELECT_KEY = -5;
	public static int ACTION_UP_KEY = 1;
	public static Font font;
	public static int screenWidth;
	public static int screenHeight;
	public Graphics graphics;
	public Image backBuffer;
	public Command okCommand;
	public Command cancelCommand;
	public int textColor;
	public int shadowColor;
	public boolean showHint;
	public String[] lines;
	public int lastTextHash;
	public int lineWidth;
	public int textAreaHeight;
	public int margin;
	public int linesPerPage;
	public int lineCount;
	public int firstLine;
	public int fillColor;
	public int baseX;
	public int scrollColor;
	public int scrollTrackColor;

	/**
	 * The text-area size and linesPerPage are read from the static screen size before that size is
	 * updated from this canvas. The first instance therefore uses the 128-pixel defaults from the
	 * static block, and later instances use the size the previous canvas stored. onInit runs
	 * before that update.
	 */
	public TextCanvas() {
		this.graphics = null;
		this.backBuffer = null;
		this.okCommand = null;
		this.cancelCommand = null;
		this.textColor = 16777215;
		this.shadowColor = 0;
		this.showHint = false;
		this.lines = null;
		this.lastTextHash = 0;
		this.lineWidth = screenWidth;
		this.textAreaHeight = screenHeight;
		this.margin = 9;
		this.linesPerPage = screenHeight / font.getHeight();
		this.lineCount = 0;
		this.firstLine = 0;
		this.fillColor = 16777215;
		this.baseX = 0;
		this.scrollColor = 16777215;
		this.scrollTrackColor = 0;
		this.onInit();
		screenWidth = this.getWidth();
		screenHeight = this.getHeight();

		try {
			// Asks the device to set light 0 to level 100. Any exception this throws is ignored.
			DeviceControl.setLights(0, 100);
		} catch (Exception e) {
		}

	}

	public void onInit() {
	}

	/**
	 * Draws the text in the outer RGB color at four offsets, one pixel left, right, up and down,
	 * and then draws it in the inner color on top. This leaves a one-pixel border around the
	 * glyphs.
	 */
	public void drawTwoColorText(Graphics g, String text, int x, int y, int anchor, int outerColorX, int outerColorY, int outerColorZ, int innerColorX, int innerColorY, int innerColorZ) {
		g.setColor(outerColorX, outerColorY, outerColorZ);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.setColor(innerColorX, innerColorY, innerColorZ);
		g.drawString(text, x, y, anchor);
	}

	public void commandAction(Command c, Displayable d) {
	}

	// A negative color skips that layer
	public void drawShadowText(Graphics g, String text, int x, int y, int anchor, int shadowColor, int textColor) {
		if (shadowColor >= 0) {
			g.setColor(shadowColor);
			g.drawString(text, x - 1, y, anchor);
			g.drawString(text, x + 1, y, anchor);
			g.drawString(text, x, y - 1, anchor);
			g.drawString(text, x, y + 1, anchor);
		}

		if (textColor >= 0) {
			g.setColor(textColor);
			g.drawString(text, x, y, anchor);
		}

	}

	/**
	 * Unlike drawShadowText, this also draws the four diagonal offsets. That gives eight border
	 * copies and a fuller outline at the corners.
	 */
	public void drawOutlineText(Graphics g, String text, int x, int y, int anchor, int shadowColor, int textColor) {
		if (shadowColor >= 0) {
			g.setColor(shadowColor);
			g.drawString(text, x - 1, y, anchor);
			g.drawString(text, x - 1, y - 1, anchor);
			g.drawString(text, x - 1, y + 1, anchor);
			g.drawString(text, x + 1, y, anchor);
			g.drawString(text, x + 1, y - 1, anchor);
			g.drawString(text, x + 1, y + 1, anchor);
			g.drawString(text, x, y - 1, anchor);
			g.drawString(text, x, y + 1, anchor);
		}

		if (textColor >= 0) {
			g.setColor(textColor);
			g.drawString(text, x, y, anchor);
		}

	}

	public void drawLeftSoftkeyLabel(Graphics g, String label, boolean selected) {
		this.drawSoftkeyLabel(g, label, true, selected);
	}

	public void drawRightSoftkeyLabel(Graphics g, String label, boolean selected) {
		this.drawSoftkeyLabel(g, label, false, selected);
	}

	/**
	 * Nothing is drawn unless selected is true and label is not null. Anchor 36 is
	 * Graphics.BOTTOM|LEFT (32|4) and 40 is BOTTOM|RIGHT (32|8), which pin the label to the bottom
	 * corner one pixel in from the edge.
	 */
	public void drawSoftkeyLabel(Graphics g, String label, boolean left, boolean selected) {
		if (selected && label != null) {
			if (left) {
				this.drawOutlineText(g, label, 1, screenHeight - 1, 36, this.shadowColor, this.textColor);
			} else {
				this.drawOutlineText(g, label, screenWidth - 1, screenHeight - 1, 40, this.shadowColor, this.textColor);
			}
		}

	}

	/**
	 * drawWrappedText calls this to draw the scroll bar. It passes the bar's rectangle, the number
	 * of scroll positions, the current firstLine, the page size and two colors.
	 */
	public abstract void drawScene(Graphics g, int x, int y, int width, int height, int steps, int position, int pageSize, int barColor, int trackColor);

	public void drawWrappedText(Graphics g, String text, int x, int y, boolean drawVerticalBar) {
		if (text != null) {
			// Re-wrap only when the text changes
			if (text.hashCode() != this.lastTextHash) {
				// A text with a new hash code is wrapped again, the view goes back to the top, and
				// linesPerPage is worked out again from textAreaHeight. When the hash code matches
				// the last one, the cached lines are reused.
				this.lines = this.wrapText(text, this.lineWidth);
				if (this.lines == null) {
					this.lineCount = 0;
				} else {
					this.lineCount = this.lines.length;
				}

				this.firstLine = 0;
				this.lastTextHash = text.hashCode();
				this.linesPerPage = this.textAreaHeight / font.getHeight();
			}

			g.setFont(font);

			for(int i = 0; i < this.lineCount; ++i) {
				if (i >= this.firstLine && i < this.firstLine + this.linesPerPage) {
					// Anchor 20 is TOP|LEFT (16|4). baseX is passed as the shadow color and
					// fillColor as the text color, so a negative baseX leaves out the shadow.
					this.drawShadowText(g, this.lines[i], x, y + (i - this.firstLine) * font.getHeight(), 20, this.baseX, this.fillColor);
				}
			}

			if (drawVerticalBar && this.lineCount > this.linesPerPage) {
				// Example: with 12 lines and 5 per page there are 12 - 5 + 1 = 8 scroll positions,
				// for firstLine 0 to 7. The bar is 7 pixels wide, just right of the text.
				this.drawScene(g, x + this.lineWidth, y, 7, this.textAreaHeight, this.lineCount - this.linesPerPage + 1, this.firstLine, this.linesPerPage, this.scrollColor, this.scrollTrackColor);
			}
		}

	}

	public void scrollUp() {
		--this.firstLine;
		if (this.firstLine < 0) {
			this.firstLine = 0;
		}

	}

	public void scrollDown() {
		++this.firstLine;
		// The last valid start is lineCount - linesPerPage, for example 7 for 12 lines at 5 per
		// page. When the text fits on one page this value is negative, so it is raised to 0.
		if (this.firstLine > this.lineCount - this.linesPerPage) {
			this.firstLine = this.lineCount - this.linesPerPage;
			if (this.firstLine < 0) {
				this.firstLine = 0;
			}
		}

	}

	// Breaks on real newlines, on the two-character sequence "\n", and when a line exceeds maxWidth
	public String[] wrapText(String text, int maxWidth) {
		char[] characters = null;
		Vector result = new Vector();
		String line = "";
		String charAsString = "";
		// The added newline flushes the last line. The space after it begins a line that is never
		// added. Example: "ab" becomes "ab\n ", which gives ["ab"], and empty text gives one empty
		// line.
		String textWithLineSeparator = text + "\n ";

		for(int i = 0; i < textWithLineSeparator.length(); ++i) {
			char ch = textWithLineSeparator.charAt(i);
			if (ch == '\n') {
				result.addElement(line);
				line = "";
			} else if (ch == '\\') {
				if (i + 1 < textWithLineSeparator.length() && textWithLineSeparator.charAt(i + 1) == 'n') {
					result.addElement(line);
					line = "";
					++i;
				} else if (font.stringWidth(line + ch) > maxWidth) {
					result.addElement(line);
					line = new String("" + ch);
				} else {
					line = line + ch;
				}
			} else if (font.stringWidth(line + ch) > maxWidth) {
				result.addElement(line);
				line = "" + ch;
			} else {
				line = line + ch;
			}
		}

		String[] resultArray = new String[result.size()];

		for(int i = 0; i < result.size(); ++i) {
			resultArray[i] = (String)result.elementAt(i);
		}

		result.removeAllElements();
		result = null;
		return resultArray;
	}

	static {
		// Until the first constructor reads the real canvas size, the screen is taken as 128 by
		// 128.
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		screenWidth = 128;
		screenHeight = 128;
	}
}
