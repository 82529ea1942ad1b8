/*
 * Loads audio resources into Nokia Sound objects and plays or stops them by resource path. Three
 * Vectors run in parallel, so index i of soundNames, soundClips and soundTypes describes one clip;
 * loadSound adds to and removes from all three together. playSound stops every loaded clip before
 * starting the one asked for, so each new sound cuts off the others.
 */
import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * 音效管理類別
 * 負責處理遊戲中的音效載入、播放和停止
 * 使用Nokia Sound API播放音效
 */
public class SoundManager {
	// 已載入音效的名稱、物件與類型
	public Vector soundNames = null;
	public Vector soundClips = null;
	public Vector soundTypes = null;

	// 狀態控制
	public Object lastClip = null;
	public int currentIndex = -1;
	public String lastSoundName = null;
	public long lastPlayTime = 0;
	/**
	 * While false, playSound returns false at once, without stopping anything.
	 */
	public boolean enabled = true;

	/**
	 * 構造函數 - 初始化所有容器
	 */
	public SoundManager() {
		this.soundNames = new Vector();
		this.soundClips = new Vector();
		this.soundTypes = new Vector();
	}

	/**
	 * 載入音效資源
	 * @param resourcePath 資源路徑
	 * @param soundType 音效類型（僅支援0與1）
	 * @return 成功返回true，失敗返回false
	 */
	public synchronized boolean loadSound(String resourcePath, int soundType) {
		boolean isLoaded = false;
		InputStream inputStream = null;
		InputStream sizeCalculator = null;
		byte[] audioData = null;
		Object soundClip = null;
		int streamSize = 0;

		if (resourcePath == null || soundNames == null ||
				soundClips == null || soundTypes == null) {
			return false;
		}

		// 確保清除重複資源
		if (soundNames.contains(resourcePath)) {
			// Loading a path again replaces its entry, so repeated calls with one path leave a
			// single clip.
			int id = soundNames.indexOf(resourcePath);
			soundNames.removeElementAt(id);
			soundClips.removeElementAt(id);
			soundTypes.removeElementAt(id);
		}

		// Only types 0 and 1 are read; any other type leaves isLoaded false, so nothing is added
		// and the method returns false.
		switch (soundType) {
			case 0:
			case 1:
				int streamByte = 0;

				try {
					// 建立輸入串流
					inputStream = this.getClass().getResourceAsStream(resourcePath);
					// The resource is opened twice. The second stream is read to its end only to
					// count the bytes, which sizes the array that the first stream then fills. A
					// missing resource makes getResourceAsStream return null, and the resulting
					// exception is caught as a load failure.
					sizeCalculator = this.getClass().getResourceAsStream(resourcePath);
					streamSize = 0;

					// 計算音訊檔案長度
					while (true) {
						streamByte = sizeCalculator.read();
						if (streamByte == -1) {
							break;
						}

						++streamSize;
					}

					audioData = new byte[streamSize];
					// One read may give fewer bytes than asked for; readFully reads on until the array is full.
					new DataInputStream(inputStream).readFully(audioData);

					// 根據音效類型創建對應的音效物件
					if (soundType == 0) {
						soundClip = new Sound(audioData, 1);
					} else if (soundType == 1) {
						soundClip = new Sound(audioData, 5);
					}

					((Sound) soundClip).setGain(250);
					isLoaded = true;
				} catch (Exception e) {
					isLoaded = false;
				}
				break;

			default:
				break;
		}

		// 如果載入成功，將音效資源加入清單中
		if (isLoaded) {
			soundNames.addElement(resourcePath);
			soundClips.addElement(soundClip);
			soundTypes.addElement(new Integer(soundType));
		}

		// Both streams are closed whether or not the load succeeded, and errors while closing are
		// ignored.
		soundClip = null;

		// 關閉輸入串流
		if (sizeCalculator != null) {
			try {
				sizeCalculator.close();
			} catch (Exception e) {
			}

			sizeCalculator = null;
		}

		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (Exception e) {
			}

			inputStream = null;
		}

		audioData = null;

		// 請求垃圾回收來釋放記憶體
		System.gc();

		return isLoaded;
	}

	/**
	 * 播放音效
	 * @param soundName 要播放的音效路徑
	 * @param index 播放次數參數
	 * @return 找到音效返回true，否則返回false
	 */
	public boolean playSound(String soundName, int index) {
		int id = 0;
		int typeFlag = 0;
		Object soundClip = null;

		if (!enabled) {
			return false;
		}

		// 先停止所有正在播放的音效
		stopAll();

		// These checks run after stopAll, so even an unknown name silences the clips that are
		// playing.
		if (soundName == null || soundNames == null ||
				soundClips == null || soundTypes == null) {
			return false;
		}

		if (!soundNames.contains(soundName)) {
			return false;
		}

		id = soundNames.indexOf(soundName);
		// Guards against the three Vectors having different lengths.
		if (soundNames.size() <= id || soundClips.size() <= id || soundTypes.size() <= id) {
			return false;
		}

		// 取得音效物件和類型
		soundClip = soundClips.elementAt(id);

		try {
			typeFlag = ((Integer)soundTypes.elementAt(id)).intValue();
		} catch (Exception e) {

			typeFlag = 99;
		}

		try {
			switch (typeFlag) {
				case 0:
				case 1:

					((Sound) soundClip).play(index);
					System.out.println("Playing [" + soundName +"]");
			}
		} catch (Exception e) {
			// 播放失敗時忽略
		}

		soundClip = null;

		// Returns true for any registered name, even if play threw or the stored type was not 0 or
		// 1.
		return true;
	}

	/**
	 * 停止所有音效播放
	 * @return 有已載入音效時返回true
	 */
	public boolean stopAll() {
		int itemCount = 0;
		Object soundClip = null;
		int soundTypeValue = 0;
		int index = 0;

		if (soundNames == null || soundClips == null || soundTypes == null || soundNames.size() == 0) {
			return false;
		}

		itemCount = soundNames.size();

		// Stops each clip in turn; a clip that throws is skipped, so the rest are still stopped.
		for (index = 0; index < itemCount; ++index) {
			if (index < soundClips.size() && index < soundTypes.size()) {
				try {
					soundClip = soundClips.elementAt(index);
					soundTypeValue = ((Integer)soundTypes.elementAt(index)).intValue();

					switch (soundTypeValue) {
						case 0:
						case 1:
							((Sound)soundClip).stop();
					}

					soundClip = null;
				} catch (Exception e) {
					// 停止失敗時忽略
				}
			}
		}

		return true;
	}
}
