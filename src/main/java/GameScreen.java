/*
 * Holds the game's shared state and resources: the current screen state, the player, the flying
 * items on each side, every image and sound path, and a 15-entry high-score table kept as three
 * groups of five. changeState moves between screens. It records the old state, calls loadImages to
 * fetch what the new state needs, and for the game state picks the chapter's background and enemy
 * images. The constructor creates the player, record store and sound manager, builds items for the
 * static stage, registers sounds and reads stored scores. saveScore ranks the current score within
 * a group, then writes the whole table back through the MIDlet.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

// 遊戲狀態、資源與分數管理
public class GameScreen {
	// 遊戲狀態常數
	public static final int STATE_LOGO = 0;
	public static final int STATE_OPENING = 1;
	public static final int STATE_MENU = 2;
	public static final int STATE_GAME = 3;
	public static final int STATE_RANKING = 4;
	public static final int STATE_SETTINGS = 5;
	public static final int STATE_CREDITS = 10;

	// 遊戲章節常數
	public static final int CHAPTER_1 = 2;
	public static final int CHAPTER_2 = 3;
	public static final int CHAPTER_3 = 4;

	// 物品位置常數
	public static final int SELECTION_SEP = 140;
	public static final int SELECTION_DIST = 90;

	// 玩家狀態常數
	public static final int PLAYER_ALIVE = 1;

	// 目前章節
	public static int stage = CHAPTER_1;

	// 本局分數、分數與敵人體力
	public int runningScore;
	public int score;
	public int groundTop;
	public int groundBottom;

	// 玩家尺寸
	public final int PLAYER_WIDTH;
	public final int PLAYER_HEIGHT;

	// 遊戲狀態變數
	public int currentLevel;
	public boolean running;
	public boolean rightRunning;
	public boolean visible;
	public int kickDirection;
	public boolean walking;
	public boolean gameOver;
	public boolean bossDefeated;
	public boolean hurt;
	// 1 faces right, 2 faces left
	public int facing;
	public int attackCounter;
	public boolean specialLeft;
	public boolean specialRight;
	public int specialLeftFrame;
	public int specialRightFrame;

	// 玩家相關
	public int playerState;
	public Particle player;

	/**
	 * state holds one of the STATE_ constants; changeState copies its old value into
	 * previousStateCopy before overwriting it.
	 */
	public int state;
	public int previousStateCopy;
	public int frameTimer;
	public int menuEntry;

	public long stateStartTime;
	/**
	 * Chooses the block of five high scores that saveScore ranks into: group 0 uses indices 0 to
	 * 4, group 1 uses 5 to 9, group 2 uses 10 to 14.
	 */
	public int scoreGroup;

	// 遊戲元素
	public int enemiesDefeated;
	/**
	 * Holds the position, 0 to 4 within its group, of the last score that was inserted, or -1 when
	 * that score did not rank.
	 */
	public int selectedRank;
	public int playerSpeed;
	public int enemySpeed;
	public int spawnDirection;
	public int spawnCount;
	public int spawnInterval;
	public int animFrame;
	public int damageMultiplier;
	public boolean destroyed;

	// 遊戲設定
	public static int FRAME_LENGTH = 150;

	// 圖片資源
	public Image logoImage;
	public Image bannerImage;
	public Image activeBackground;
	public Image background1;
	public Image background2;
	public Image background3;
	public Image rankingBackground;
	public Image openingTitle;
	public Image settingsBackground;
	public Image playerStandRight;
	public Image playerStandLeft;
	public Image playerHurtRight;
	public Image playerHurtLeft;
	public Image playerHeadSing;
	public Image playerHeadChung;
	public Image playerHpBar;
	public Image enemyHpBar;
	public Image playerKickRight;
	public Image playerKickLeft;
	public Image playerWalkRight;
	public Image playerWalkLeft;
	public Image playerRollRight;
	public Image playerRollLeft;
	public Image quitButton;
	public Image backButton;
	public Image rankingImage;
	public Image knifeTopLeftImage;
	public Image knifeBottomRightImage;
	public Image knifeTopRightImage;
	public Image knifeBottomLeftImage;
	public Image bottleImage;
	public Image axeImage;
	public Image hitImage;
	public Image enemyRight;
	public Image enemyLeft;
	public Image openingBackground;
	public Image menuBackground;
	public Image menuImage;
	public Image menuTabSelected;
	public Image menuTabUnselected;
	public Image creditsBackground;
	public Image enemyRightAlt;
	public Image enemyLeftAlt;
	public Image waRight;
	public Image chauLeft;
	public Image bossRight;
	public Image bossLeft;

	// 音效相關
	public SoundManager soundManager;

	// 音效檔案路徑
	public String kickSoundPath;
	public String openingMusicPath;
	public String hitSoundPath;
	public String kickSoundPath2;
	public String kickSoundPath3;
	public String kickSoundPath4;
	public String openingSoundPath;
	public String kickSoundPath5;

	// 其他物件參考
	public GameScreen menuScreen;
	public GameLoop gameLoop;
	public ScoreCanvas canvas;
	public RmsStore recordStore;

	// 左右兩側的飛行物品
	public Sprite[] leftItems;
	public Sprite[] rightItems;

	// 資源相關
	public boolean ready;
	/**
	 * Read by playSound only; stopSounds stops clips whatever this is set to.
	 */
	public boolean soundEnabled;

	// 分數資料
	public int[] highScores;

	public static int menuIndex = 0;
	public static int animTick = 0;

	// 選單與提示文字
	public static String[] menuLabels = { "請按任何鍵繼續", "遊戲結束", "* 開始遊戲", "開始遊戲", "* 排行榜", "排行榜",
			"* 解說", "解說", "* 聲音", "聲音", "* 離開", "離開", "開啟", "關閉", "Highest Score", "1st", "2nd",
			"3rd", "4th", "5th", "檢查網絡設定!" };

	// 建構子
	public GameScreen() {
		// 初始化預設設定
		this.runningScore = 0;
		this.score = 0;
		this.groundTop = 122;
		this.groundBottom = 122;
		this.PLAYER_WIDTH = 20;
		this.PLAYER_HEIGHT = 25;
		this.currentLevel = 1;
		this.running = true;
		this.visible = true;
		this.kickDirection = 2;
		this.walking = false;
		this.gameOver = false;
		this.bossDefeated = false;
		this.hurt = false;
		this.rightRunning = true;
		this.facing = 1;
		this.attackCounter = 0;
		this.specialLeft = false;
		this.specialRight = false;
		this.specialLeftFrame = 0;
		this.specialRightFrame = 0;
		this.playerState = PLAYER_ALIVE;
		this.player = null;
		this.state = 0;
		this.previousStateCopy = 0;
		this.frameTimer = 0;
		this.menuEntry = 0;
		this.stateStartTime = 0;
		this.scoreGroup = 0;
		this.enemiesDefeated = 0;
		this.selectedRank = -1;
		this.playerSpeed = 1;
		this.enemySpeed = 1;
		this.spawnDirection = 1;
		this.spawnCount = 1;
		this.spawnInterval = 1;
		this.animFrame = 1;
		this.damageMultiplier = 1;
		this.destroyed = false;
		this.logoImage = null;
		this.bannerImage = null;
		this.activeBackground = null;
		this.background1 = null;
		this.background2 = null;
		this.background3 = null;
		this.rankingBackground = null;
		this.openingTitle = null;
		this.settingsBackground = null;
		this.playerStandRight = null;
		this.playerStandLeft = null;
		this.playerHurtRight = null;
		this.playerHurtLeft = null;
		this.playerHeadSing = null;
		this.playerHeadChung = null;
		this.playerHpBar = null;
		this.enemyHpBar = null;
		this.playerKickRight = null;
		this.playerKickLeft = null;
		this.playerWalkRight = null;
		this.playerWalkLeft = null;
		this.playerRollRight = null;
		this.playerRollLeft = null;
		this.quitButton = null;
		this.backButton = null;
		this.rankingImage = null;
		this.knifeTopLeftImage = null;
		this.knifeBottomRightImage = null;
		this.knifeTopRightImage = null;
		this.knifeBottomLeftImage = null;
		this.bottleImage = null;
		this.axeImage = null;
		this.hitImage = null;
		this.enemyRight = null;
		this.enemyLeft = null;
		this.openingBackground = null;
		this.menuBackground = null;
		this.menuImage = null;
		this.menuTabSelected = null;
		this.menuTabUnselected = null;
		this.creditsBackground = null;
		this.enemyRightAlt = null;
		this.enemyLeftAlt = null;
		this.waRight = null;
		this.chauLeft = null;
		this.bossRight = null;
		this.bossLeft = null;
		this.soundManager = null;
		this.kickSoundPath = null;
		this.openingMusicPath = null;
		this.hitSoundPath = null;
		this.kickSoundPath2 = null;
		this.kickSoundPath3 = null;
		this.kickSoundPath4 = null;
		this.openingSoundPath = null;
		this.kickSoundPath5 = null;
		this.menuScreen = null;
		this.gameLoop = null;
		this.canvas = null;
		this.recordStore = null;
		this.leftItems = null;
		this.rightItems = null;
		this.ready = false;
		this.soundEnabled = true;
		this.highScores = new int[15];

		// 初始化物件
		this.player = new Particle((TextCanvas.screenWidth / 2) - 17,
				TextCanvas.screenHeight - 46 - PLAYER_HEIGHT);
		this.recordStore = new RmsStore();
		this.soundManager = new SoundManager();

		createItems(stage);
		// Both calls must come after the sound manager and record store are created, because they
		// use those objects. createItems uses the static stage, so a new screen gets one item per
		// side for each unit of the stage value, 2 to 4.
		loadSounds();
		loadHighScores();
	}

	// 初始化音效資源
	public void loadSounds() {
		this.kickSoundPath = null;
		this.openingMusicPath = null;
		this.hitSoundPath = null;
		this.kickSoundPath2 = null;
		this.kickSoundPath3 = null;
		this.kickSoundPath4 = null;
		this.openingSoundPath = null;
		this.kickSoundPath5 = null;

		// 設定音效資源路徑
		this.kickSoundPath = "/sound_kick";
		this.openingMusicPath = "/sound_opening.mid";
		this.hitSoundPath = "/sound_hit";
		this.kickSoundPath2 = "/sound_kick";
		this.kickSoundPath3 = "/sound_kick";
		this.kickSoundPath4 = "/sound_kick";
		this.openingSoundPath = "/sound_opening";
		this.kickSoundPath5 = "/sound_kick";

		// 將音效註冊到音效管理器
		soundManager.loadSound(this.openingMusicPath, 3);
		soundManager.loadSound(this.openingSoundPath, 0);
		soundManager.loadSound(this.kickSoundPath, 0);
		soundManager.loadSound(this.hitSoundPath, 0);
		soundManager.loadSound(this.kickSoundPath2, 0);
		soundManager.loadSound(this.kickSoundPath3, 0);
		soundManager.loadSound(this.kickSoundPath4, 0);
		soundManager.loadSound(this.kickSoundPath5, 0);
	}

	// 載入目前狀態所需圖片
	public void loadImages() {
		// Loads only what the current state needs. Most groups use their first image field as a
		// marker and load only while it is null, so entering a state again reuses images already
		// held. Any state value without a case leaves every flag false: nothing is loaded, but
		// ready is still set.
		boolean needLogo = false;
		boolean needOpeningBg = false;
		boolean needMenuBg = false;
		boolean needGameAssets = false;
		boolean needSettingsBg = false;
		boolean needCreditsBg = false;
		boolean needRankingBg = false;

		// 根據當前狀態確定需要載入哪些資源
		switch (state) {
		case STATE_LOGO:
			needLogo = true;
			break;

		case STATE_OPENING:
			needOpeningBg = true;

			break;

		case STATE_MENU:
			needMenuBg = true;
			break;

		case STATE_GAME:
			needGameAssets = true;
			break;

		case STATE_RANKING:
			needRankingBg = true;
			break;

		case STATE_SETTINGS:
			needSettingsBg = true;
			break;

		case STATE_CREDITS:
			needCreditsBg = true;
			break;
		}

		// 根據需要載入相應資源
		try {
			// 載入Logo相關圖片
			if (needLogo && logoImage == null) {
				logoImage = Image.createImage("/logo.png");
			}

			// 載入開場動畫圖片
			if (needOpeningBg && openingBackground == null) {
				openingBackground = Image.createImage("/bg_lvl1.png");
				openingTitle = Image.createImage("/opening_title.png");
			}

			// 載入選單圖片
			if (needMenuBg && menuBackground == null) {
				menuBackground = Image.createImage("/bg_lvl1.png");
				menuImage = Image.createImage("/menu.png");
				menuTabSelected = Image.createImage("/menu_tab_sel.png");
				menuTabUnselected = Image.createImage("/menu_tab_no_sel.png");
			}

			// 載入遊戲圖片
			if (needGameAssets && playerStandRight == null) {
				// 加載遊戲主要精靈
				playerStandRight = Image.createImage("/c_standing_r.png");
				playerStandLeft = Image.createImage("/c_standing_l.png");
				playerHurtRight = Image.createImage("/c_hurt_r.png");
				playerHurtLeft = Image.createImage("/c_hurt_l.png");
				playerHpBar = Image.createImage("/hp.png");
				enemyHpBar = Image.createImage("/enemy_hp.png");
				playerHeadSing = Image.createImage("/head_sing.png");
				playerHeadChung = Image.createImage("/head_chung.png");

				playerKickRight = Image.createImage("/kick_r.png");
				playerKickLeft = Image.createImage("/kick_l.png");
				playerWalkRight = Image.createImage("/walk_r.png");
				playerWalkLeft = Image.createImage("/walk_l.png");
				playerRollRight = Image.createImage("/roll_r.png");
				playerRollLeft = Image.createImage("/roll_l.png");

				// 初始使用第一關敵人
				enemyRight = Image.createImage("/enemy_right.png");
				enemyLeft = Image.createImage("/enemy_left.png");

				// 為不同關卡預載入敵人圖片
				enemyRightAlt = Image.createImage("/enemy_right.png");
				enemyLeftAlt = Image.createImage("/enemy_left.png");
				waRight = Image.createImage("/c_wa_r.png");
				chauLeft = Image.createImage("/c_chau_l.png");
				bossRight = Image.createImage("/c_boss_r.png");
				bossLeft = Image.createImage("/c_boss_l.png");

				// 載入按鈕圖片
				backButton = Image.createImage("/back.png");
				quitButton = Image.createImage("/quit.png");
			}

			// 載入飛行物品圖片
			if (needGameAssets) {
				// 依物品類型載入相應的圖片
				for (int i = 0; i < leftItems.length; i++) {
					// Unlike the marker-guarded groups, item images are loaded again each time the
					// game state is entered, one Image per item, picked by the item's type. Types
					// 2 and 3 share the axe image, and a type outside 0 to 3 keeps whatever image
					// it had.
					switch (leftItems[i].type) {
					case 0:
						leftItems[i].image = Image.createImage("/item_knife_top_left.png");
						break;

					case 1:
						leftItems[i].image = Image.createImage("/item_bottle.png");
						break;

					case 2:
						leftItems[i].image = Image.createImage("/axe.png");
						break;

					case 3:
						leftItems[i].image = Image.createImage("/axe.png");
						break;
					}
				}

				for (int i = 0; i < rightItems.length; i++) {
					switch (rightItems[i].type) {
					case 0:
						rightItems[i].image = Image.createImage("/item_knife_top_right.png");
						break;

					case 1:
						rightItems[i].image = Image.createImage("/item_bottle.png");
						break;

					case 2:
						rightItems[i].image = Image.createImage("/axe.png");
						break;

					case 3:
						rightItems[i].image = Image.createImage("/axe.png");
						break;
					}
				}

				axeImage = Image.createImage("/axe.png");
				bottleImage = Image.createImage("/item_bottle.png");
				knifeTopLeftImage = Image.createImage("/item_knife_top_left.png");
				knifeBottomRightImage = Image.createImage("/item_knife_bottom_right.png");
				knifeTopRightImage = Image.createImage("/item_knife_top_right.png");
				knifeBottomLeftImage = Image.createImage("/item_knife_bottom_left.png");
				hitImage = Image.createImage("/hit.png");
			}

			if (needGameAssets) {
				// Guarded by activeBackground. changeState points that field at one of the three
				// level backgrounds, so the level backgrounds and the banner load only on the
				// first entry to the game.
				if (activeBackground == null) {
					activeBackground = Image.createImage("/bg_lvl1.png");
					background1 = Image.createImage("/bg_lvl1.png");
					background2 = Image.createImage("/bg_lvl2.png");
					background3 = Image.createImage("/bg_lvl3.png");
					bannerImage = Image.createImage("/banner.png");
				}

			}

			// 載入製作人員名單圖片
			if (needCreditsBg && creditsBackground == null) {
				creditsBackground = Image.createImage("/bg_lvl1.png");
			}

			// 載入排行榜圖片
			if (needRankingBg && rankingBackground == null) {
				rankingBackground = Image.createImage("/bg_lvl1.png");
				rankingImage = Image.createImage("/showRanking.png");
				quitButton = Image.createImage("/quit.png");
			}

			if (needSettingsBg && settingsBackground == null) {
				settingsBackground = Image.createImage("/bg_lvl1.png");
				backButton = Image.createImage("/back.png");
				quitButton = Image.createImage("/quit.png");
			}

		} catch (Exception e) {
			// 記錄載入錯誤
			e.printStackTrace();
		}

		// Set even after a failure. One exception skips the rest of the try block, so every image
		// after the failing one keeps its previous value.
		ready = true;
	}

	// 建立左右兩側的飛行物品
	public void createItems(int factor) {
		// Builds factor items per side; a factor of 0 gives empty arrays.
		Sprite[] leftList = new Sprite[factor];
		Sprite[] rightList = new Sprite[factor];

		for (int i = 0; i < leftList.length; ++i) {
			// For a left item, a draw below 40 makes the position SELECTION_SEP (140). Any other
			// draw becomes the draw plus SELECTION_DIST: a draw of 50 also gives 140, and 70 gives
			// 160.
			int distance = SinCos.nextRandom(SELECTION_DIST);
			int position;
			if (distance < 40) {
				position = SELECTION_SEP;
			} else {
				position = distance + SELECTION_DIST;
			}

			// The value c is raised to at least 8, so a draw of 3 becomes 8 while 15 stays 15.
			int c = SinCos.nextRandom(20);
			if (c < 8) {
				c = 8;
			}

			// The type is a random draw taken modulo factor, which is the value the type switches
			// in loadImages and initItem act on. With factor 2 and a draw that is not negative,
			// only types 0 and 1 can occur.
			leftList[i] = new Sprite(10, 30, position, c, SinCos.nextRandom(10) % factor);
		}

		for (int i = 0; i < rightList.length; ++i) {
			// For a right item, draws from 91 to 134 are moved up by 90. Afterwards, only a draw
			// below 50 gives a position of the draw plus 180 (30 gives 210); every other draw
			// gives 210.
			int distance = SinCos.nextRandom(270);
			if (distance < 135 && distance > 90) {
				distance += 90;
			}

			int position;
			if (distance < 50) {
				position = distance + 180;
			} else {
				position = 210;
			}

			int c1 = SinCos.nextRandom(20);
			if (c1 < 8) {
				c1 = 8;
			}

			// The first argument mirrors the left side: screen width minus 10 here instead of 10.
			rightList[i] = new Sprite(TextCanvas.screenWidth - 10, 30, position, c1, SinCos.nextRandom(10) % factor);
		}

		// Replacing the arrays drops the old items; the new items get their images when loadImages
		// next runs in the game state.
		this.leftItems = leftList;
		this.rightItems = rightList;
	}

	/**
	 * A sound failure is shown through canvas.setStatus, so canvas must be set first, which
	 * AxeFighting.startApp does. While sound is off, the call does nothing.
	 */
	public void playSound(String name, int params) {
		try {
			if (soundEnabled) {
				soundManager.playSound(name, params);
			}
		} catch (Exception e) {
			canvas.setStatus(e.toString());
		}
	}

	/**
	 * Runs whatever soundEnabled is set to; any error is reported through canvas.
	 */
	public void stopSounds() {
		try {
			soundManager.stopAll();
		} catch (Exception e) {
			canvas.setStatus(e.toString());
		}
	}

	// 依物品類型重設圖片與移動參數
	public void initItem(Sprite sprite) {
		// Resets an item for reuse according to its type. Type 0 keeps its speed and gets a size
		// of at least 8. Types 1 to 3 get a new speed draw and a size equal to a draw minus 8. Any
		// other type changes nothing. If the image load fails, a message is printed and the speed
		// and size for that type stay as they were.
		try {
			int size = 0;
			switch (sprite.type) {
			case 0:
				sprite.image = Image.createImage("/item_knife_top_left.png");
				size = SinCos.nextRandom(20);
				if (size < 8) {
					size = 8;
				}

				sprite.size = size;
				break;

			case 1:
				sprite.image = Image.createImage("/item_bottle.png");
				sprite.speed = SinCos.nextRandom(10);
				sprite.size = SinCos.nextRandom(5) - 8;
				break;

			case 2:
			case 3:
				sprite.image = Image.createImage("/axe.png");
				sprite.speed = SinCos.nextRandom(10);
				sprite.size = SinCos.nextRandom(5) - 8;
				break;
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("res.fGame").append(e).toString());
		}
	}

	// 將分數插入指定組別（每組5筆）的排行榜
	public void insertHighScore(int slotIndex) {
		// Walks the group's five entries from first to last, which assumes they are in descending
		// order, and stops at the first entry the score equals or beats. The entries from there
		// down each move one place, the last one drops off, and the score is written in. Example:
		// group 1 holds 90,70,50,30,10 at indices 5 to 9 and the score is 60. i stops at 2, index
		// 9 takes 30, index 8 takes 50, and index 7 gets 60, giving 90,70,60,50,30 with
		// selectedRank 2. A score below all five changes nothing and leaves selectedRank at -1.
		boolean done = false;
		int i = 0;

		selectedRank = -1;
		while (!done) {
			if (score >= highScores[i + (slotIndex * 5)]) {
				// Copies from the bottom upward, so each entry is read before it is overwritten.
				for (int j = 0; (4 - j) > i; j++) {
					highScores[(4 - j + (slotIndex * 5))] = highScores[((4 - j) - 1 + (slotIndex * 5))];
				}
				highScores[i + (slotIndex * 5)] = score;
				selectedRank = i;
				done = true;
			}

			if (++i > 4) {
				done = true;
			}
		}
	}

	/**
	 * Reads record 1 of HiSc, splits it on ';' and parses at most 15 values in order. The string
	 * that the else branch writes, fifteen zeros each followed by ';', splits into 16 parts with
	 * an empty last part; the bound on highScores.length keeps that part from being parsed.
	 */
	public void loadHighScores() {
		String[] scores = null;
		String rawData = null;

		// Any exception, such as a part that is not a number, ends loading; entries parsed before
		// it stay set and the later ones keep their current values. When the store is missing, it
		// is created and the zero string is added to it five times.
		try {
			if (recordStore.storeExists("HiSc")) {
				rawData = recordStore.getRecord("HiSc", 1, 1);
				scores = splitString(rawData, "", ";");
				for (int i = 0; i < scores.length && i < highScores.length; i++) {
					highScores[i] = Integer.parseInt(scores[i]);
				}
			} else {
				recordStore.createRecordStore("HiSc");
				for (int i = 0; i < 5; i++) {
					highScores[i] = 0;
					recordStore.addRecord("HiSc", "0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;", 1);
				}
			}
		} catch (Exception e) {
			// 讀取失敗時保留目前分數
		}
	}

	public void saveScore() {
		// The score group must be 0 to 2, or the index passes the 15 entries.
		insertHighScore(scoreGroup);
		// The table is ranked in memory first, then all 15 entries are written back together.
		AxeFighting.submitScore();
	}

	/**
	 * Collects each trimmed piece that starts after delimiterStart and ends before the next
	 * delimiterEnd; any text after the last end delimiter becomes a final piece. With the empty
	 * start delimiter that loadHighScores passes, indexOf finds it right at the search position.
	 * So "1; 2;3" gives "1", "2", "3", and a trailing ';' adds one empty piece.
	 */
	public static String[] splitString(String source, String delimiterStart, String delimiterEnd) {
		int startIndex = -1;
		int endIndex = -1;
		String[] result = null;
		Vector parts = new Vector();

		// A null argument skips the scan and returns an empty array.
		if (source != null && delimiterStart != null && delimiterEnd != null) {
			startIndex = source.indexOf(delimiterStart);
			while (startIndex >= 0) {
				endIndex = source.indexOf(delimiterEnd, startIndex);
				if (endIndex < 0) {
					parts.addElement(source.substring(startIndex + delimiterStart.length(), source.length()).trim());
					startIndex = -1;
				} else {
					parts.addElement(source.substring(startIndex + delimiterStart.length(), endIndex).trim());
					startIndex = source.indexOf(delimiterStart, endIndex + 1);
				}
			}
		}

		result = new String[parts.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = parts.elementAt(i).toString();
		}
		if (parts != null) {
			parts.removeAllElements();
		}
		parts = null;
		return result;
	}

	/**
	 * The outer switch on state has only a default branch, so its body always runs. ready stays
	 * false from here until the images are loaded and the background is chosen. stateStartTime is
	 * stamped again after loadImages, so timing for the new state begins once its images are in
	 * place.
	 */
	public void changeState(int newState) {
		ready = false;
		stateStartTime = System.currentTimeMillis();
		switch (state) {
		default:
			canvas.serviceRepaints();
			previousStateCopy = state;
			state = newState;
			loadImages();
			stateStartTime = System.currentTimeMillis();
			switch (newState) {
			// The static stage picks the background and enemy pair: 2 gives the first level with
			// the base enemy images, 3 gives the second level with chauLeft and waRight, and 4
			// gives the third level with the boss images. Any other stage keeps the previous pair.
			case STATE_GAME:
				// 依章節切換背景與敵人圖片
				if (stage == CHAPTER_1) {
					activeBackground = background1;
					enemyLeft = enemyLeftAlt;
					enemyRight = enemyRightAlt;
				}
				if (stage == CHAPTER_2) {
					activeBackground = background2;
					enemyLeft = chauLeft;
					enemyRight = waRight;
				}
				if (stage == CHAPTER_3) {
					activeBackground = background3;
					enemyLeft = bossLeft;
					enemyRight = bossRight;
				}
				break;

			default:
				break;
			}
			ready = true;
			return;
		}
	}

}
