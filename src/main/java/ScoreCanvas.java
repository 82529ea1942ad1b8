import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

/**
 * The game's canvas. It draws each state of GameScreen, runs the game screen's own animation
 * (kicks, rolls, the hurt pose and the enemies), talks to the game server for the ranking and
 * hands the keys to GameLoop.
 */
public class ScoreCanvas extends TextCanvas implements CommandListener {
	public static Display display;
	public GameScreen game;
	public GameLoop menu;
	// The phone id from the phone check, sent with an uploaded score.
	public String tel;
	// Cleared when a phone check fails.
	public boolean blinkOn;
	/**
	 * The ranking screen: 0 the two choices, 1 the upload step, 2 busy, 3 the list, 4 a message.
	 */
	public int screenState;
	public boolean showingUpperLabel;
	public int menuIndex;
	// 1 is the player's name.
	public int inputTarget;
	public String[] messages;
	public int pageStart;
	public int recordTotal;
	public int pageSize;
	private String status;
	private String playerName;
	private String[] records;
	private int hurtFrames;
	private int rowHeight;

	public ScoreCanvas() {
		this.game = null;
		this.menu = null;
		this.tel = null;
		this.blinkOn = true;
		this.screenState = 0;
		this.showingUpperLabel = false;
		this.menuIndex = 0;
		this.inputTarget = 0;
		this.messages = new String[] {
				"遊戲說明\n踢走敵人擲來的飛刀、酒瓶和斧頭。踢回的物品打中敵人會削減敵人的體力，敵人體力耗盡便進入下一關，共三關。被未踢走的物品打中會失去體力。\n4/6 或 左/右: 移動\n1: 向左踢\n3: 向右踢\n2/5/選擇: 向面對的方向踢\n踢的時候按左/右: 向該方向再踢\n7: 向左翻滾\n9: 向右翻滾\n一踢踢中兩件或三件物品另有獎分。\n左軟鍵: 暫停，再按繼續\n右軟鍵: 返回選單\n\n選單\n2/8 或 上/下: 選擇\n5/選擇/左軟鍵: 確定\n在聲音項按 4/6: 開關聲音\n右軟鍵: 離開\n\n遊戲結束\n左軟鍵/5: 儲存分數\n右軟鍵: 返回選單\n\n排行榜\n上/下: 選擇或翻頁\n左軟鍵: 確定\n右軟鍵: 返回選單",
				"返回", "確定", "取消", "分數: ", "暫停", "連線中...", "伺服器無回應或拒絕", "上傳分數", "查看排行榜",
				"名稱: ", "沒有記錄", "選擇", "儲存", "選單", "請輸入名稱" };
		this.pageStart = 0;
		this.recordTotal = 0;
		this.rowHeight = font.getHeight() + 2;
		this.pageSize = (screenHeight - 80) / this.rowHeight;
		this.status = null;
		this.playerName = "";
		this.records = new String[0];
		this.hurtFrames = 0;
		this.okCommand = new Command(this.messages[2], Command.OK, 1);
		this.cancelCommand = new Command(this.messages[3], Command.CANCEL, 1);
		// The help text wraps beside a 7 pixel scrollbar, between the menu title and the soft key
		// label.
		this.lineWidth = screenWidth - 2 * this.margin - 7;
		this.textAreaHeight = screenHeight - 50 - 2 * font.getHeight();
	}

	protected void keyPressed(int keyCode) {
		// A key dismisses a shown message.
		this.status = null;
		this.menu.onKeyPressed(keyCode);
	}

	protected void keyReleased(int keyCode) {
		this.menu.clearInput(keyCode);
	}

	public void setStatus(String text) {
		this.status = text;
		this.repaint();
	}

	/**
	 * With listOnly the ranking is fetched; without, the score is uploaded with the entered name and
	 * the phone id, and the server answers the ranking.
	 */
	public void startUpload(final int score, final boolean listOnly) {
		this.screenState = 2;
		new Thread() {
			public void run() {
				String reply = null;
				try {
					if (listOnly) {
						reply = HttpFetcher.fetch("http://game.example/api/rank.jsp");
					} else {
						reply = HttpFetcher.fetch("http://game.example/api/upload.jsp?tel=" + tel + "&name=" + playerName + "&score=" + score);
					}
				} catch (Exception e) {
				}

				// A failed or refused request gives null.
				if (reply == null || !reply.startsWith("OK")) {
					screenState = 4;
					setStatus(messages[7]);
					return;
				}

				records = GameScreen.splitString(reply, "[", "]");
				recordTotal = records.length;
				pageStart = 0;
				screenState = 3;
				repaint();
			}
		}.start();
	}

	public void showTextBox(String title, String text, int constraints, int maxSize) {
		TextBox textBox = new TextBox(title, text, maxSize, constraints);
		textBox.addCommand(this.okCommand);
		textBox.addCommand(this.cancelCommand);
		textBox.setCommandListener(this);
		display.setCurrent(textBox);
	}

	public void commandAction(Command c, Displayable d) {
		if (c == this.okCommand && this.inputTarget == 1) {
			this.playerName = ((TextBox) d).getString();
		}

		display.setCurrent(this);
	}

	/**
	 * Keeps value from min up to, not including, max. With wrap, a value past one end comes in at
	 * the other.
	 */
	public int clamp(int value, int min, int max, boolean wrap) {
		if (value >= max) {
			value = wrap ? min : max - 1;
		}

		if (value < min) {
			value = wrap ? max - 1 : min;
		}

		return value;
	}

	public void drawScene(Graphics g, int x, int y, int width, int height, int steps, int position, int pageSize, int barColor, int trackColor) {
		int total = steps + pageSize - 1;
		g.setColor(trackColor);
		g.fillRect(x, y, width, height);
		g.setColor(barColor);
		g.fillRect(x + 1, y + height * position / total, width - 2, height * pageSize / total);
	}

	protected void paint(Graphics g) {
		// Images are loaded after the state changes; ready is set once they are.
		if (!this.game.ready) {
			return;
		}

		g.setFont(font);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		int centre = screenWidth / 2;
		switch (this.game.state) {
		case GameScreen.STATE_LOGO:
			g.setColor(16777215);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(this.game.logoImage, centre, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			break;

		case GameScreen.STATE_OPENING:
			g.drawImage(this.game.openingBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(this.game.openingTitle, centre, 60, Graphics.HCENTER | Graphics.TOP);
			if (!this.blinkOn) {
				this.drawShadowText(g, GameScreen.menuLabels[20], centre, 240, Graphics.HCENTER | Graphics.TOP, 0, 16711680);
			} else if (GameScreen.animTick / 3 % 2 == 0) {
				this.drawShadowText(g, GameScreen.menuLabels[0], centre, 240, Graphics.HCENTER | Graphics.TOP, 0, 16777215);
			}
			break;

		case GameScreen.STATE_MENU:
			g.drawImage(this.game.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(this.game.menuImage, centre, 40, Graphics.HCENTER | Graphics.TOP);
			for (int i = 0; i < 5; i++) {
				boolean selected = i == this.game.menuEntry;
				int y = 100 + i * 34;
				g.drawImage(selected ? this.game.menuTabSelected : this.game.menuTabUnselected, centre, y, Graphics.HCENTER | Graphics.TOP);
				String label = GameScreen.menuLabels[2 + 2 * i + (selected ? 0 : 1)];
				if (i == 3) {
					label = label + " " + GameScreen.menuLabels[this.game.soundEnabled ? 12 : 13];
				}
				this.drawShadowText(g, label, centre, y + 5, Graphics.HCENTER | Graphics.TOP, 0, selected ? 16776960 : 16777215);
			}
			break;

		case GameScreen.STATE_GAME:
			this.animate();
			this.paintGame(g);
			break;

		case GameScreen.STATE_RANKING:
			this.paintRanking(g);
			break;

		case GameScreen.STATE_SETTINGS:
			g.drawImage(this.game.settingsBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			this.drawShadowText(g, this.messages[5], centre, screenHeight / 2, Graphics.HCENTER | Graphics.TOP, 0, 16777215);
			this.drawButtons(g);
			break;

		case 6:
			g.drawImage(this.game.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(this.game.menuImage, centre, 8, Graphics.HCENTER | Graphics.TOP);
			this.drawWrappedText(g, this.messages[0], this.margin, 50, true);
			this.drawLeftSoftkeyLabel(g, this.messages[1], true);
			break;

		case GameScreen.STATE_CREDITS:
			g.drawImage(this.game.creditsBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			this.drawShadowText(g, GameScreen.menuLabels[1], centre, 120, Graphics.HCENTER | Graphics.TOP, 0, 16777215);
			this.drawShadowText(g, this.messages[4] + this.game.runningScore, centre, 150, Graphics.HCENTER | Graphics.TOP, 0, 16776960);
			this.drawLeftSoftkeyLabel(g, this.messages[13], true);
			this.drawRightSoftkeyLabel(g, this.messages[14], true);
			break;
		}

		if (this.status != null) {
			this.drawShadowText(g, this.status, centre, screenHeight / 2, Graphics.HCENTER | Graphics.TOP, 0, 16711680);
		}
	}

	// One frame of the game screen's own animation: the kick, the roll, the hurt pose and the
	// enemies.
	private void animate() {
		// A kick runs three frames in attackCounter; its blow lands from the second.
		if (this.game.kickDirection == 1 || this.game.kickDirection == 3) {
			this.game.attackCounter++;
			if (this.game.attackCounter == 2) {
				this.menu.attack(this.game.kickDirection);
			}

			if (this.game.attackCounter > 3) {
				this.game.attackCounter = 0;
				this.game.kickDirection = 2;
			}
		}

		// A roll moves the player 8 a frame for four frames, pinned where walking stops.
		if (this.game.specialRight) {
			this.game.player.posX = Math.min(this.game.player.posX + 8, screenWidth - 26);
			if (++this.game.specialRightFrame > 4) {
				this.game.specialRight = false;
				this.game.specialRightFrame = 0;
			}
		}

		if (this.game.specialLeft) {
			this.game.player.posX = Math.max(this.game.player.posX - 8, 2);
			if (++this.game.specialLeftFrame > 4) {
				this.game.specialLeft = false;
				this.game.specialLeftFrame = 0;
			}
		}

		if (this.game.hurt && ++this.hurtFrames > 3) {
			this.game.hurt = false;
			this.hurtFrames = 0;
		}

		// The enemies step between two frames; they catch a struck item only in the second.
		this.game.spawnCount = 3 - this.game.spawnCount;
		this.game.spawnDirection = 3 - this.game.spawnDirection;
	}

	private void paintGame(Graphics g) {
		g.drawImage(this.game.activeBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
		// enemyRight throws from the left edge and enemyLeft from the right, each bobbing with
		// its frame.
		g.drawImage(this.game.enemyRight, 0, 18 + 2 * this.game.spawnDirection, Graphics.TOP | Graphics.LEFT);
		g.drawImage(this.game.enemyLeft, screenWidth, 18 + 2 * this.game.spawnCount, Graphics.TOP | Graphics.RIGHT);
		this.drawItems(g, this.game.leftItems);
		this.drawItems(g, this.game.rightItems);

		boolean right = this.game.facing == 1;
		Image pose;
		if (this.game.hurt) {
			pose = right ? this.game.playerHurtRight : this.game.playerHurtLeft;
		} else if (this.game.specialLeft || this.game.specialRight) {
			pose = right ? this.game.playerRollRight : this.game.playerRollLeft;
		} else if (this.game.kickDirection == 1 || this.game.kickDirection == 3) {
			pose = right ? this.game.playerKickRight : this.game.playerKickLeft;
		} else if (this.game.walking) {
			pose = right ? this.game.playerWalkRight : this.game.playerWalkLeft;
		} else {
			pose = right ? this.game.playerStandRight : this.game.playerStandLeft;
		}
		// Every pose stands on the ground at the player's feet and reaches out the way it faces.
		int width = this.game.playerStandRight.getWidth();
		int bottom = this.game.player.posY + this.game.playerStandRight.getHeight();
		g.drawImage(pose, this.game.player.posX + (right ? 0 : width), bottom, Graphics.BOTTOM | (right ? Graphics.LEFT : Graphics.RIGHT));

		g.drawImage(this.game.bannerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(this.game.playerHeadSing, 1, 1, Graphics.TOP | Graphics.LEFT);
		g.drawImage(this.game.playerHeadChung, screenWidth - 1, 1, Graphics.TOP | Graphics.RIGHT);
		int barWidth = this.game.playerHpBar.getWidth();
		this.drawBar(g, this.game.playerHpBar, 22, this.game.player.lives, 122);
		this.drawBar(g, this.game.enemyHpBar, screenWidth - 22 - barWidth, this.game.groundTop, this.game.groundBottom);
		this.drawShadowText(g, this.messages[4] + this.game.runningScore, screenWidth / 2, 22, Graphics.HCENTER | Graphics.TOP, 0, 16777215);
		this.drawButtons(g);
	}

	private void drawItems(Graphics g, Sprite[] items) {
		for (int i = 0; i < items.length; i++) {
			// A new stage's items get their images once they are loaded.
			if (items[i].image != null) {
				g.drawImage(items[i].image, items[i].posX, items[i].posY, Graphics.TOP | Graphics.LEFT);
			}

			if (items[i].wasHit) {
				g.drawImage(this.game.hitImage, items[i].posX, items[i].posY, Graphics.TOP | Graphics.LEFT);
				items[i].wasHit = false;
			}
		}
	}

	// Shows the part of the bar that value is of max.
	private void drawBar(Graphics g, Image bar, int x, int value, int max) {
		g.setClip(x, 0, bar.getWidth() * Math.max(value, 0) / max, screenHeight);
		g.drawImage(bar, x, 7, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	private void drawButtons(Graphics g) {
		g.drawImage(this.game.backButton, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(this.game.quitButton, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
	}

	private void paintRanking(Graphics g) {
		int centre = screenWidth / 2;
		g.drawImage(this.game.rankingBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(this.game.rankingImage, centre, 8, Graphics.HCENTER | Graphics.TOP);
		int top = 50;
		switch (this.screenState) {
		case 0:
			this.drawEntry(g, this.messages[8], top, this.showingUpperLabel);
			this.drawEntry(g, this.messages[9], top + 2 * this.rowHeight, !this.showingUpperLabel);
			this.drawLeftSoftkeyLabel(g, this.messages[12], true);
			this.drawRightSoftkeyLabel(g, this.messages[1], true);
			break;

		case 1:
			this.drawEntry(g, GameScreen.menuLabels[14], top, false);
			for (int i = 0; i < 5; i++) {
				int y = top + (i + 1) * this.rowHeight;
				int colour = i == this.game.selectedRank ? 16776960 : 16777215;
				this.drawShadowText(g, (i == this.game.selectedRank ? "* " : "") + GameScreen.menuLabels[15 + i], 40, y, Graphics.TOP | Graphics.LEFT, 0, colour);
				this.drawShadowText(g, String.valueOf(this.game.highScores[this.game.scoreGroup * 5 + i]), screenWidth - 40, y, Graphics.TOP | Graphics.RIGHT, 0, colour);
			}
			this.drawEntry(g, this.messages[10] + this.playerName, top + 7 * this.rowHeight, this.menuIndex == 0);
			this.drawEntry(g, this.messages[8], top + 9 * this.rowHeight, this.menuIndex == 1);
			this.drawLeftSoftkeyLabel(g, this.messages[12], true);
			this.drawRightSoftkeyLabel(g, this.messages[1], true);
			break;

		case 2:
			this.drawEntry(g, this.messages[6], top, false);
			break;

		case 3:
			if (this.recordTotal == 0) {
				this.drawEntry(g, this.messages[11], top, false);
			}

			for (int i = this.pageStart; i < this.recordTotal && i < this.pageStart + this.pageSize; i++) {
				String[] fields = GameScreen.splitString(this.records[i], "", ";");
				int y = top + (i - this.pageStart) * this.rowHeight;
				this.drawShadowText(g, (i + 1) + ". " + fields[0], 10, y, Graphics.TOP | Graphics.LEFT, 0, 16777215);
				this.drawShadowText(g, fields[1], screenWidth - 20, y, Graphics.TOP | Graphics.RIGHT, 0, 16777215);
			}

			if (this.recordTotal > this.pageSize) {
				this.drawScene(g, screenWidth - 9, top, 7, this.pageSize * this.rowHeight, this.recordTotal - this.pageSize + 1, this.pageStart, this.pageSize, this.scrollColor, this.scrollTrackColor);
			}
			this.drawLeftSoftkeyLabel(g, this.messages[1], true);
			break;

		case 4:
			this.drawLeftSoftkeyLabel(g, this.messages[1], true);
			break;
		}
	}

	private void drawEntry(Graphics g, String text, int y, boolean selected) {
		this.drawShadowText(g, text, screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP, 0, selected ? 16776960 : 16777215);
	}
}
