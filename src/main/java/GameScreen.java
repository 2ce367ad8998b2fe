/*
 * Runs the whole game on the one thread that start() launches: run shows two splash images, then
 * loops over the main menu and sends each choice to options, help, credits, high scores, or a game
 * session that chains the level title, runLevel and the result screens. Each screen is its own
 * blocking loop. It calls updateKeys, reads the static key masks and the selectPressed and
 * backPressed flags set by the key callbacks, draws into the GameCanvas buffer, flushes and
 * sleeps. Settings, a ten-entry score table and the checkpoint level live in one record store
 * opened by the constructor, each record tagged by its first byte. They are rewritten when options
 * close, when a new best level is completed, when a checkpoint is passed or when a score is
 * entered. During play runLevel paces updates at 80 ms, and handleInput turns keys into player
 * movement and sends the soft keys to the pause menu or to an SmsMenuScreen overlay whose static
 * result decides what follows.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

// Main game screen - handles level rendering, menus, input, and game loop
public final class GameScreen extends GameCanvas implements Runnable {
    /**
     * Loop flag for runLevel; volatile so that a write by stop() from any thread is seen by the
     * loop. Both start() and runLevel set it true.
     */
    private volatile boolean running;
    /**
     * Used only to end the MIDlet when run finishes.
     */
    private MetalCommando midlet;
    /**
     * Loaded once and reused for the new Cannon that each loadLevel creates.
     */
    private Image playerImage;
    private Image hudLeft;
    private Image hudRight;
    private Image fontImage;
    private Sprite weaponSprite;
    /**
     * Replaced on each loadLevel; handleInput writes its movement and fire state, and drawHud
     * reads its health and weapon type.
     */
    private Cannon player;
    /**
     * Holds only the most recent player, because playMusic overwrites it; loadLevel,
     * showMissionComplete and showGameOver close the old one before starting another.
     */
    private Player midiPlayer;
    /**
     * Four 8x8 cells from the font image showing the last four digits of score; ammoLayer below
     * shows three digits of Level.ammo.
     */
    private TiledLayer scoreLayer;
    private TiledLayer ammoLayer;
    /**
     * Displayed score, stepped toward Level.score by tickScore and reset together with Level.score
     * when a game starts or ends.
     */
    private int score = 0;
    /**
     * Result of runLevel, matching the cases in run: 0 while playing, 1 game over, 2 level
     * complete, 3 back to main menu. Here handleInput sets 2 and pauseMenu sets 3.
     */
    public int outcome = 0;
    /**
     * When false, runLevel skips the update, input and drawing steps but keeps its 80 ms pacing.
     */
    public boolean updating = true;
    public boolean musicOn = true;
    /**
     * Current level, 1 to 15 during play; advanceLevel moves it to 16 after the last level, which
     * run treats as the end of the game.
     */
    private int level = 0;
    /**
     * Highest completed level, stored in settings byte 3; it limits level select and continue, and
     * reaching 15 unlocks the fourth difficulty.
     */
    private int maxLevel = 0;
    private RecordStore recordStore;
    /**
     * Record ids found by tag in the constructor; they stay 0 if the store cannot be read.
     */
    private int settingsRecordId = 0;
    private int scoresRecordId = 0;
    private int progressRecordId = 0;
    /**
     * Score of the tenth and lowest table entry; a finished game's Level.score must exceed it to
     * be entered.
     */
    private int highScore;
    /**
     * True only while runLevel is active; hideNotify uses it to request the pause menu.
     */
    public static boolean inGame = false;
    /**
     * Rises for each frame that meets the 80 ms budget and falls for each that misses it; starting
     * at 100, every update is drawn until many slow frames have passed.
     */
    private int frameLag = 100;
    /**
     * Set by the right soft key (-7), while selectPressed is set by the left (-6). Screens poll
     * and clear them, and setSoftKeys clears both so that a press made before a screen opens is
     * not seen there.
     */
    public static boolean backPressed = false;
    public static boolean selectPressed = false;
    /**
     * Grows by 50 per update and is reset to 0 after each draw; runLevel uses it to thin out draws
     * when frames run slow.
     */
    private int frameTimer = 50;
    /**
     * 0 to 3, stored in settings byte 1; the ammo refills in handleInput shrink as it rises.
     */
    public int difficulty = 1;
    /**
     * Screen height 208 minus one font line; the strip below it holds the soft key labels.
     */
    public static int usableHeight;
    /**
     * Shared small system font; fontHeight sets the line spacing on every text screen.
     */
    public static Font font;
    public static int fontHeight;
    public static SmsMenuScreen overlay;
    /**
     * Level at which run asks the overlay in state 3 before going on; raised by 5 each time that
     * succeeds and saved as byte 1 of the progress record.
     */
    public static int checkpointLevel = 5;

    // Pause menu rows
    public static final String[] pauseMenuItems = {"游戏暂停","", "继续游戏", "帮助","结束任务"};
    /**
     * Index of the top row in levelSelect's five-row window; reset to 0 when that screen closes.
     */
    private static int levelScroll;

    // Intro and ending text lines
    private static final String[] introLines = {"特警新人类", "现在是2427", "年.你是杰克", "史密斯一名隶", "属太空突击队的", 
    "地球海军陆战队", "员.你作为一名", "孤单的渗透者被", "送到高科技集团", "并得到两条简", "单的指令.消灭", "所有的敌军和生", "存下来!"};

    private static final String[] endingLines = {"你已用你的战斗", "方式通过了这1", "5个充满屠戮而", "激烈的俯视角射", "击关卡!恭喜你!", "全部通关!", "请挑战更高难度", "再见!"};

    /**
     * True between hideNotify and showNotify; showCredits neither draws nor scrolls while it is
     * set.
     */
    public static boolean hidden = false;
    /**
     * Bits from keyToMask. keysHeld collects bits from the key callbacks, keysPrevious is the held
     * set at the last updateKeys, keysPressed holds the bits newly held at that update, and
     * keysReleased holds releases deferred until an update has seen the press. All writes to them
     * happen under the GameScreen class lock.
     */
    private static int keysHeld;
    private static int keysPrevious;
    private static int keysPressed;
    private static int keysReleased;

    // Main menu item labels
    public static final String[] mainMenuItems = {"新的游戏", "继续游戏", "选项", "帮助", "关于", "排行榜", "退出游戏"};

    // Help screen text lines
    private static final String[] helpLines = {"游戏介绍:", "特警新人类是款", "俯视角不停运动", "的射击游戏，拥", "有15个强烈未来", "派的战斗关卡。", "装备有威力强大", "的武器，如火箭", "发射器、机枪、", "手枪、来复枪、", "激光枪、冲锋枪", "和霰弹枪，你得", "消灭密密麻麻的", "邪恶克隆骑兵。", "自动瞄准系统确", "保你只要在显示", "锁定后按下开火", "键就可以了。", "", "游戏目的:", "操纵一个全副武", "装的士兵，用你", "的战斗方式通过", "15个充满屠戮而", "激烈的俯视角射", "击关卡。", "", "游戏控制:", "左:数字键4", "右:数字键6", "上:数字键2", "下:数字键8", "开火:数字键5", "", "物品介绍:", "特警:主人公", "瞄准器:\n自动瞄准", "补给箱:\n获取装备", "药箱:\n恢复生命", "控制台:\n开启大门", "电子钥匙:\n开启大门", "传送门:\n召唤敌人", "警报器:\n触发开关"};

    // Help screen layout
    private static final int[] rowY = {603, 655, 701, 759, 797, 856, 901, 944};  // Y positions for item sections

    // Credits text lines
    private static final String[] creditsLines = {"特警新人类", "(C)2007", "GAMESTUDIO", "程序开发:  ", "ALEX   ", "MORGAN ", "图像:    ", "BRIAN  ", "HOLT   ", "CARL   ", "NORDIN ", "DAVID  ", "STONE  ", "音乐:    ", "ERIC   ", "LANE   ", "关卡设计:  ", "ERIC   ", "LANE   ", "BRIAN  ", "HOLT   ", "FRANK  ", "MILLS  ", "CARL   ", "NORDIN ", "DAVID  ", "STONE  ", "策划:    ", "GREG   ", "HALL   ", "本地化:   ", "张三     ", "李四     ", "王五     ", "赵六     ", "钱七     ", "孙小八    ", "GAMESTUDIO", "2007", "版权所有", "www.studio.example", "客服邮箱", "info@studio.example", " 客服电话", "00000000000"};

    // Row slot of each credits line
    private static final byte[] creditsSpacing = new byte[46];
    static {
        // Entry 0 stays 0, so the first line sits on row 0. Skipped slot numbers leave blank rows
        // between groups, and the last slot, 53, sets how far showCredits scrolls.
        creditsSpacing[1] = 2;
        creditsSpacing[2] = 3;
        creditsSpacing[3] = 5;
        creditsSpacing[4] = 6;
        creditsSpacing[5] = 7;
        creditsSpacing[6] = 9;
        creditsSpacing[7] = 10;
        creditsSpacing[8] = 11;
        creditsSpacing[9] = 12;
        creditsSpacing[10] = 13;
        creditsSpacing[11] = 14;
        creditsSpacing[12] = 15;
        creditsSpacing[13] = 17;
        creditsSpacing[14] = 18;
        creditsSpacing[15] = 19;
        creditsSpacing[16] = 21;
        creditsSpacing[17] = 22;
        creditsSpacing[18] = 23;
        creditsSpacing[19] = 24;
        creditsSpacing[20] = 25;
        creditsSpacing[21] = 26;
        creditsSpacing[22] = 27;
        creditsSpacing[23] = 28;
        creditsSpacing[24] = 29;
        creditsSpacing[25] = 30;
        creditsSpacing[26] = 31;
        creditsSpacing[27] = 33;
        creditsSpacing[28] = 34;
        creditsSpacing[29] = 35;
        creditsSpacing[30] = 37;
        creditsSpacing[31] = 38;
        creditsSpacing[32] = 39;
        creditsSpacing[33] = 40;
        creditsSpacing[34] = 41;
        creditsSpacing[35] = 42;
        creditsSpacing[36] = 43;
        creditsSpacing[37] = 45;
        creditsSpacing[38] = 46;
        creditsSpacing[39] = 47;
        creditsSpacing[40] = 48;
        creditsSpacing[41] = 49;
        creditsSpacing[42] = 50;
        creditsSpacing[43] = 51;
        creditsSpacing[44] = 52;
        creditsSpacing[45] = 53;
    }

    // Level names shown on the level title screen
    private static final String[] levelNames = {"突袭", "撕裂", "捷径", "冲刺", "辐射", "联合", "冲锋", "发射", "歼灭", "气闸", "要塞", "融化", "港口", "核心", "逃离"};

    /**
     * Indexes into softKeyLabels for the labels drawSoftKeys shows; -1 shows no label on that
     * side.
     */
    private static int leftSoftKey;
    private static int rightSoftKey;
    // Soft key labels indexed by key constant
    private static final String[] softKeyLabels = {"确定", "返回", "更改", "菜单", "继续", "查看", "复活", "上传", "装备"};

    // Plays a MIDI resource
    private void playMusic(String file, boolean loop) {
        try {
            // The resource is opened as MIDI; prefetch acquires the player's resources before
            // start.
            midiPlayer = Manager.createPlayer(getClass().getResourceAsStream(file), "audio/midi");
            midiPlayer.prefetch();
            if (loop) {
                midiPlayer.setLoopCount(-1); // loop forever
            }
            midiPlayer.start();
        } catch (Exception e) {
            // Any failure, including a missing resource, leaves the game silent but running.
            System.out.println(e.toString());
        }
    }

    // Fixed screen width
    public static int screenWidth() {
        // All layout assumes this width and a height of 208, so x = 88 is the centre used for
        // centred text.
        return 176;
    }
    

    // Pause menu displayed during gameplay
    private void pauseMenu() {
        Graphics offscreen = getGraphics();
        boolean done = false;
        int selected = 0; // 0 = resume, 1 = help, 2 = end mission
        // Shows only the left label (index 0) and clears any stale press flags.
        setSoftKeys(0, -1);
        while (!done) {
            updateKeys();
            if (isKeyDown(2)) { // down
                selected++;
            } else if (isKeyDown(1)) { // up
                selected--;
            }
            if (selected < 0) {
                selected = 2;
            } else if (selected > 2) {
                selected = 0;
            }
            // Only the left soft key confirms a row; fire does nothing here.
            if (selectPressed) {
                selectPressed = false;
                switch (selected) {
                case 0:
                    done = true;
                    break;
                case 1:
                    // showHelp sets its own soft keys, so the menu's labels are set again on
                    // return.
                    showHelp();
                    setSoftKeys(0, -1);
                    break;
                case 2:
                    done = true;
                    outcome = 3; // return to main menu
                    // stop() clears running; once this menu returns, handleInput gets back to
                    // runLevel, which sees running false and leaves the level with outcome 3.
                    stop();
                    break;
                }
            }
            // draw
            offscreen.setColor(0);
            offscreen.fillRect(0, 0, screenWidth(), 208);
            int items = pauseMenuItems.length;
            // Centres five rows of 20 px. With a font height of 14, usableHeight is 194 and dy
            // starts at (194 - 100) >> 1 = 47.
            int dy = (usableHeight - 20 * items) >> 1;
            offscreen.setFont(font);
            for (int i = 0; i < items; i++) {
                offscreen.setColor(0xffffff);
                offscreen.drawString(pauseMenuItems[i], 88, dy - fontHeight / 2, Graphics.TOP | Graphics.HCENTER);
                if (i == selected + 2) { // first two rows are the title and a spacer
                    offscreen.setColor(0xffffff);
                    offscreen.drawRect(38, dy - 10, 100, 20);
                }
                dy += 20;
            }
            drawSoftKeys(offscreen);
            flushGraphics();
            // One step per 300 ms pass, so a held key moves the highlight about three rows a
            // second.
            try { Thread.sleep(300); } catch (Exception e) {}
        }
    }

    // Level select screen shown from New Game option
    private boolean levelSelect() {
        Graphics g = getGraphics();
        boolean done = false;
        int selected = 0;
        // Offers the completed levels plus the next one. With maxLevel 3, indices 0 to 3 (levels 1
        // to 4) are offered, and the cap of 14 keeps level 15 as the last.
        int maxIndex = Math.min(maxLevel, 14);
        setSoftKeys(0, 1);
        int count = maxIndex + 1;
        while (!done) {
            updateKeys();
            if (isKeyDown(2)) { // down
                selected++;
            } else if (isKeyDown(1)) { // up
                selected--;
            }
            if (selected < 0) {
                selected = 0;
            } else if (selected > maxIndex) {
                selected = maxIndex;
            }
            // Shifting the window by one row is enough to keep the selection visible, because
            // selected changes by at most one per pass.
            if (selected < levelScroll) {
                levelScroll--;
            }
            if (selected >= levelScroll + 5) {
                levelScroll++;
            }
            if (selectPressed) {
                levelScroll = 0;
                done = true;
                selectPressed = false;
            }
            // Back returns false, so run goes back to the main menu without starting a game.
            if (backPressed) {
                levelScroll = 0;
                backPressed = false;
                return false;
            }
            g.setColor(0);
            g.fillRect(0, 0, screenWidth(), 208);
            // Centres the title plus five 20 px rows in the usable height.
            int startY = (usableHeight - 100) >> 1;
            g.setFont(font);
            g.setColor(0xffffff);
            g.drawString("选择关卡", 88, startY - fontHeight / 2, Graphics.TOP | Graphics.HCENTER);
            System.out.println("selec " + selected + " pas " + maxIndex + " " + levelScroll);
            for (int i = levelScroll; i < count && i < levelScroll + 5; i++) {
                startY += 20;
                // Indices above 10 (level 12 onward) get one space instead of two before the
                // number.
                g.drawString((i > 10 ? "关卡 " : "关卡  ") + (i + 1), 88, startY - fontHeight / 2, Graphics.TOP | Graphics.HCENTER);
                if (i == selected) {
                    g.setColor(0xffffff);
                    g.drawRect(38, startY - 10, 100, 20);
                }
            }
            drawSoftKeys(g);
            flushGraphics();
            try { Thread.sleep(100); } catch (Exception e) {}
        }
        // Turns the 0-based row into the 1-based level that runLevel switches on.
        level = selected + 1;
        return true;
    }

    // Constructor - sets up the game screen
    public GameScreen(MetalCommando app) throws IOException {
        // false keeps key events flowing to keyPressed and keyReleased, which the menus depend on;
        // gameplay still polls getKeyStates.
        super(false);
        midlet = app;
        System.gc();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = font.getHeight();
        // Leaves one font line at the bottom for the soft key labels.
        usableHeight = 208 - fontHeight;
        playerImage = Image.createImage("/characters/player.png");
        hudLeft = Image.createImage("/interface/hud1.png");
        hudRight = Image.createImage("/interface/hud2.png");
        fontImage = Image.createImage("/interface/font.png");
        // Digit counters built from 8x8 font tiles: 3 cells for ammo and 4 for score.
        ammoLayer = new TiledLayer(3, 1, fontImage, 8, 8);
        scoreLayer = new TiledLayer(4, 1, fontImage, 8, 8);
        ammoLayer.setPosition(getWidth() - 25, 16);
        scoreLayer.setPosition(49, 2);
        new ImageCache();
        weaponSprite = new Sprite(Image.createImage("/interface/weapons.png"), 48, 16);
        // Sits at the right of the top bar; drawHud picks its frame from the player's weapon type.
        weaponSprite.setPosition(getWidth() - 48, -1);
        // load persistent settings
        try {
            overlay = new SmsMenuScreen();
            // Opened once for the life of the screen and closed at the end of run.
            recordStore = RecordStore.openRecordStore("MetalCommando", true, 0, false);
            System.out.println("num " + recordStore.getNumRecords());
            // Exactly three records are expected, one of each kind. Each is recognized by its
            // first byte, not by record id: 0 settings, 1 score table, 2 progress. Any other count
            // starts the store anew with the defaults below.
            if (recordStore.getNumRecords() != 3) {
                // create default records if missing
                recordStore.closeRecordStore();
                // Deleting the store drops any partial or extra records, so the three defaults
                // start in an empty store.
                RecordStore.deleteRecordStore("MetalCommando");
                recordStore = RecordStore.openRecordStore("MetalCommando", true, 0, false);
                // Settings layout: byte 0 is tag 0, byte 1 difficulty, byte 2 music on (1) or off,
                // byte 3 highest completed level. Defaults are difficulty 1, music on and no level
                // completed.
                byte[] settings = new byte[4];
                settings[1] = 1;
                settings[2] = 1;
                // Score layout: byte 0 is tag 1, then ten 5-byte entries, each three name letters
                // and a big-endian 16-bit score, giving 1 + 10 * 5 = 51 bytes. For example, 1000
                // is stored as 3 and 232.
                byte[] scores = new byte[51];
                scores[0] = 1;
                scores[1] = 'A'; scores[2] = 'A'; scores[3] = 'A';
                scores[4] = (byte) ((1000 >> 8) & 0xFF);
                scores[5] = (byte) (1000 & 0xFF);
                scores[6] = 'B'; scores[7] = 'B'; scores[8] = 'B';
                scores[9] = (byte) ((900 >> 8) & 0xFF);
                scores[10] = (byte) (900 & 0xFF);
                scores[11] = 'C'; scores[12] = 'C'; scores[13] = 'C';
                scores[14] = (byte) ((800 >> 8) & 0xFF);
                scores[15] = (byte) (800 & 0xFF);
                scores[16] = 'D'; scores[17] = 'D'; scores[18] = 'D';
                scores[19] = (byte) ((700 >> 8) & 0xFF);
                scores[20] = (byte) (700 & 0xFF);
                scores[21] = 'E'; scores[22] = 'E'; scores[23] = 'E';
                scores[24] = (byte) ((600 >> 8) & 0xFF);
                scores[25] = (byte) (600 & 0xFF);
                scores[26] = 'F'; scores[27] = 'F'; scores[28] = 'F';
                scores[29] = (byte) ((500 >> 8) & 0xFF);
                scores[30] = (byte) (500 & 0xFF);
                scores[31] = 'G'; scores[32] = 'G'; scores[33] = 'G';
                scores[34] = (byte) ((400 >> 8) & 0xFF);
                scores[35] = (byte) (400 & 0xFF);
                scores[36] = 'H'; scores[37] = 'H'; scores[38] = 'H';
                scores[39] = (byte) ((300 >> 8) & 0xFF);
                scores[40] = (byte) (300 & 0xFF);
                scores[41] = 'I'; scores[42] = 'I'; scores[43] = 'I';
                scores[44] = (byte) ((200 >> 8) & 0xFF);
                scores[45] = (byte) (200 & 0xFF);
                scores[46] = 'J'; scores[47] = 'J'; scores[48] = 'J';
                scores[49] = (byte) ((100 >> 8) & 0xFF);
                scores[50] = (byte) (100 & 0xFF);
                // Progress layout: tag 2, then the checkpoint level.
                byte[] levels = new byte[2];
                levels[0] = 2;
                levels[1] = 5;
                settingsRecordId = recordStore.addRecord(settings, 0, 4);
                scoresRecordId = recordStore.addRecord(scores, 0, 51);
                progressRecordId = recordStore.addRecord(levels, 0, 2);
                // Matches the tenth default entry.
                highScore = 100;
                checkpointLevel = 5;
                difficulty = 1;
                maxLevel = 0;
                musicOn = true;
            } else {
                // Records are matched by tag, so their ids and their order in the store do not
                // matter.
                RecordEnumeration enm = recordStore.enumerateRecords(null, null, false);
                while (enm.hasNextElement()) {
                    int rid = enm.nextRecordId();
                    byte[] data = recordStore.getRecord(rid);
                    if (data[0] == 0) {
                        settingsRecordId = rid;
                        difficulty = data[1];
                        musicOn = data[2] == 1;
                        maxLevel = data[3];
                    } else if (data[0] == 2) {
                        progressRecordId = rid;
                        checkpointLevel = data[1];
                    } else {
                        // Any tag other than 0 or 2 is taken as the score table.
                        scoresRecordId = rid;
                        // Reads the tenth entry; with the default table, bytes 0 and 100 give 100.
                        highScore = (data[49] & 0xFF) * 256 + (data[50] & 0xFF);
                    }
                }
            }
        } catch (Exception e) {
            // ignore record store exceptions
        }
    }

    // load level
    private void loadLevel(String name) {
        try {
            // A fresh player for each load. The Level is built around it, and the player is then
            // added to the level's actors.
            player = new Cannon(playerImage);
            if (midiPlayer != null) {
                midiPlayer.close();
            }
            // Cached images are dropped before the next level loads its own, and gc is asked to
            // reclaim them.
            ImageCache.clearCache();
            System.gc();
            // Frame 2 shows until the first drawHud sets the frame from the player.
            weaponSprite.setFrame(2);
            new Level(this, player, name);
            Level.addActor(player);
            if (musicOn) {
                playMusic("/music/mcgm.mid", true);
            }
            System.gc();
            outcome = 0;
        } catch (Exception e) {
        }
    }

    // start thread
    public final void start() {
        // run() executes on the new thread; everything from the splash screens to exit happens
        // there.
        running = true;
        Thread t = new Thread(this);
        t.start();
    }

    // show intro text scrolling
    private void showIntro() {
        Graphics g = getGraphics();
        // The text starts at the bottom edge and moves up 5 px every 80 ms until the last line has
        // passed the top.
        int offsetY = 208;
        int lines = introLines.length;
        g.setFont(font);
        int y = fontHeight + 2;
        // Total scroll is the text height plus the usable height, so offsetY reaches -h only after
        // the last line is off screen.
        int h = usableHeight + y * lines;
        while (offsetY > -h) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth(), 208);
            updateKeys();
            // Fire (key 5) skips the rest of the intro.
            if (isKeyDown(16)) { // fire
                return;
            }
            g.setColor(0xffffff);
            int dy = offsetY;
            for (int i = 0; i < lines; i++) {
                // Line i sits at offsetY + (i + 1) * y. Lines above the top are skipped, and the
                // first line below the usable area ends the pass.
                dy += y;
                if (dy < 0) {
                    continue;
                }
                if (dy > usableHeight) {
                    break;
                }
                g.drawString(introLines[i], 88, dy, Graphics.TOP | Graphics.HCENTER);
            }
            flushGraphics();
            offsetY -= 5;
            try {
                Thread.sleep(80);
            } catch (Exception e) {}
        }
    }

    // show ending screen
    private void showEnding() {
        try {
        Graphics g = getGraphics();
        // Starts at the bottom of the usable area rather than at 208 as the intro does.
        int offsetY = usableHeight;
        int lines = endingLines.length;
        int y = fontHeight + 2;
        int h = usableHeight + y * lines;
        while (offsetY > -h) {
            System.out.println("endscr " + offsetY);
            g.setColor(0);
            g.fillRect(0, 0, screenWidth(), 208);
            updateKeys();
            if (isKeyDown(16)) { // fire
                return;
            }
            int dy = offsetY;
            g.setColor(0xffffff);
            for (int i = 0; i < lines; i++) {
                dy += y;
                if (dy < 0) {
                    continue;
                }
                if (dy > usableHeight) {
                    break;
                }
                g.drawString(endingLines[i], 88, dy, Graphics.TOP | Graphics.HCENTER);
            }
            flushGraphics();
            offsetY -= 5;
            // An interrupt here lands in the catch below and ends the ending screen.
            Thread.sleep(80);
        }
        }catch(Exception e) {
            System.out.println("game complete er "+e);
        }
    }

    // enter high score
    private void enterHighScore(int score) {
        Graphics g = getGraphics();
        // Four rows, each one font height plus 4 px, centred in the usable height; the cursor
        // underline is drawn where a fifth row would begin.
        int y = fontHeight + 4;
        int baseY = (usableHeight - y * 4) >> 1;
        // Only the back label shows, and only the right soft key ends name entry.
        setSoftKeys(-1, 1);
        int cursorPos = 0;
        boolean done = false;
        byte[] name = new byte[]{'A', 'A', 'A'};
        while (!done) {
            updateKeys();
            if (isKeyDown(2)) { // down
                // Letters wrap: 'Z' plus one becomes 'A', and 'A' minus one becomes 'Z'.
                name[cursorPos]++;
                if (name[cursorPos] > 'Z') {
                    name[cursorPos] = 'A';
                }
            } else if (isKeyDown(1)) { // up
                name[cursorPos]--;
                if (name[cursorPos] < 'A') {
                    name[cursorPos] = 'Z';
                }
            } else if (isKeyDown(4)) { // left
                cursorPos--;
            } else if (isKeyDown(8)) { // right
                cursorPos++;
            }
            // The cursor wraps across the three letters.
            if (cursorPos < 0) {
                cursorPos = 2;
            } else if (cursorPos > 2) {
                cursorPos = 0;
            }
            if (backPressed) {
                backPressed = false;
                done = true;
            }
            g.setColor(0);
            g.fillRect(0, 0, screenWidth(), 208);
            g.setColor(0xffffff);
            g.setFont(font);
            g.drawString("新的高分", 88, 2, Graphics.TOP | Graphics.HCENTER);
            g.drawString("分数", 88, baseY, Graphics.TOP | Graphics.HCENTER);
            g.drawString(score + "", 88, baseY + y, Graphics.TOP | Graphics.HCENTER);
            g.drawString("请输入姓名", 88, baseY + y * 2, Graphics.TOP | Graphics.HCENTER);
            // The letters sit 10 px apart from x = 73, grouped around the centre at 88.
            int letterX = 73;
            for (int i = 0; i < 3; i++) {
                g.drawString(String.valueOf((char) name[i]), letterX, baseY + y * 3, Graphics.TOP | Graphics.LEFT);
                if (cursorPos == i) {
                    g.drawLine(letterX - 1, baseY + y * 4, letterX + 10 - 1, baseY + y * 4);
                }
                letterX += 10;
            }
            drawSoftKeys(g);
            flushGraphics();
            try { Thread.sleep(100); } catch (Exception e) {}
        }
        // update scores
        try {
            // Merges the new entry into the stored table. index turns 1 once the entry is
            // inserted, and after that slot i reads stored entry i - 1, so every lower entry moves
            // down one slot.
            int index = 0;
            byte[][] nameArr = new byte[3][11];
            int[] scoreArr = new int[11];
            byte[] data = recordStore.getRecord(scoresRecordId);
            for (int i = 0; i < 11; i++) {
                byte[] mem;
                int cur;
                if (index != 0) {
                    mem = new byte[]{data[1 + (i - 1) * 5], data[2 + (i - 1) * 5], data[3 + (i - 1) * 5]};
                    cur = (data[4 + (i - 1) * 5] & 0xFF) * 256 + (data[5 + (i - 1) * 5] & 0xFF);
                } else {
                    mem = new byte[]{data[1 + i * 5], data[2 + i * 5], data[3 + i * 5]};
                    cur = (data[4 + i * 5] & 0xFF) * 256 + (data[5 + i * 5] & 0xFF);
                }
                // The new score goes just above the first stored entry it beats. With the default
                // table, 650 first beats 500 at slot 5: the new entry takes slot 5, 500 moves to
                // slot 6, and 100 ends in slot 10, which is not written back.
                if (cur < score && index == 0) {
                    nameArr[0][i] = name[0];
                    nameArr[1][i] = name[1];
                    nameArr[2][i] = name[2];
                    scoreArr[i] = score;
                    index = 1;
                    i++;
                }
                nameArr[0][i] = mem[0];
                nameArr[1][i] = mem[1];
                nameArr[2][i] = mem[2];
                scoreArr[i] = cur;
            }
            byte[] newData = new byte[51];
            newData[0] = 1;
            // Only the first ten slots are written, so slot 10 drops out.
            for (int i = 0; i < 10; i++) {
                newData[1 + i * 5] = nameArr[0][i];
                newData[2 + i * 5] = nameArr[1][i];
                newData[3 + i * 5] = nameArr[2][i];
                // Stored as a high and a low byte; 650 becomes 2 and 138.
                newData[4 + i * 5] = (byte) (scoreArr[i] / 256);
                newData[5 + i * 5] = (byte) (scoreArr[i] % 256);
            }
            // The new tenth score becomes the bar for later games; in the example above it is 200.
            highScore = scoreArr[9];
            recordStore.setRecord(scoresRecordId, newData, 0, 51);
        } catch (Exception e) {}
    }

    // show high scores screen
    private void showHighScores() {
        Graphics g = getGraphics();
        // 9 columns by 12 rows of 8x8 font tiles: names in columns 0 to 2, score digits in columns
        // 5 to 8, entries on rows 2 to 11.
        TiledLayer layer = new TiledLayer(9, 12, fontImage, 8, 8);
        setSoftKeys(-1, 1);
        // A blank table in the stored layout, shown if the record cannot be read.
        byte[] data = new byte[]{1,
                                 ' ', ' ', ' ', 0, 0,
                                 ' ', ' ', ' ', 0, 0,
                                 ' ', ' ', ' ', 0, 0,
                                 ' ', ' ', ' ', 0, 0,
                                 ' ', ' ', ' ', 0, 0,
                                 ' ', ' ', ' ', 0, 0,
                                 ' ', ' ', ' ', 0, 0,
                                 ' ', ' ', ' ', 0, 0,
                                 ' ', ' ', ' ', 0, 0,
                                 ' ', ' ', ' ', 0, 0};
        try {
            data = recordStore.getRecord(scoresRecordId);
        } catch (Exception e) {}
        for (int i = 0; i < 10; i++) {
            char[] nameStr = new char[]{' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' '};
            nameStr[0] = (char) data[1 + i * 5];
            nameStr[1] = (char) data[2 + i * 5];
            nameStr[2] = (char) data[3 + i * 5];
            // Same big-endian 16-bit decode as in the constructor.
            int scoreVal = (data[4 + i * 5] & 0xFF) * 256 + (data[5 + i * 5] & 0xFF);
            if (scoreVal != 0) {
                // ' ' + 16 is '0', so each digit becomes its character. Only the last four digits
                // show, and a score of 0 leaves the digits blank.
                nameStr[5] = (char) (' ' + 16 + scoreVal % 10000 / 1000);
                nameStr[6] = (char) (' ' + 16 + scoreVal % 1000 / 100);
                nameStr[7] = (char) (' ' + 16 + scoreVal % 100 / 10);
                nameStr[8] = (char) (' ' + 16 + scoreVal % 10);
            }
            writeText(layer, i + 2, nameStr);
        }
        boolean done = false;
        int screenW = getWidth();
        int screenH = getHeight();
        // Centres the 72 x 96 px layer by subtracting half of each size.
        layer.setPosition(screenW / 2 - 36, screenH / 2 - 48);
        while (!done) {
            // There is no updateKeys call here because backPressed is set directly by keyPressed.
            if (backPressed) {
                backPressed = false;
                done = true;
            }
            g.setColor(0);
            g.fillRect(0, 0, screenW, screenH);
            g.setColor(0xffffff);
            g.setFont(font);
            g.drawString("排行榜", 88, 10, Graphics.TOP | Graphics.HCENTER);
            layer.paint(g);
            drawSoftKeys(g);
            flushGraphics();
            try { Thread.sleep(300); } catch (Exception e) {}
        }
    }

    // hide notify
    public final void hideNotify() {
        hidden = true;
        // Music is closed while the screen is hidden. showNotify only clears the flag, so music
        // resumes when a later screen or level calls playMusic.
        if (midiPlayer != null) {
            midiPlayer.close();
        }
        if (inGame) {
            // During play, this makes the next handleInput open the pause menu.
            selectPressed = true;
        }
    }

    // show notify
    public final void showNotify() {
        hidden = false;
    }

    // Maps key codes to menu bits: 1 up, 2 down, 4 left, 8 right, 16 fire, 32 left soft key, 64 right soft key
    private static int keyToMask(int keyCode) {
        // Each action has two codes, a platform direction or soft key and a digit key. For
        // example, '8' (56) and down (-2) both give 2.
        switch (keyCode) {
            case -7: return 64;           // right soft key
            case -6: return 32;           // left soft key
            case -4: case 54: return 8;   // right or '6'
            case -3: case 52: return 4;   // left or '4'
            case -2: case 56: return 2;   // down or '8'
            case -1: case 50: return 1;   // up or '2'
            case 53: return 16;           // '5' -> fire
            default: return 0;
        }
    }

    // key events
    public final void keyPressed(int k) {
        // keyPressed and keyRepeated only add bits; bits are removed in keyReleased and
        // updateKeys.
        synchronized (GameScreen.class) { keysHeld |= keyToMask(k); }
        // Besides their mask bits, the soft keys raise the one-shot flags that the menus poll.
        if (k == -6) {
            selectPressed = true;
        }
        if (k == -7) {
            backPressed = true;
        }
    }

    public final void keyRepeated(int k) {
        synchronized (GameScreen.class) { keysHeld |= keyToMask(k); }
    }

    public final void keyReleased(int k) {
        // a key not yet seen by updateKeys is released on the next update instead
        int mask = keyToMask(k);
        synchronized (GameScreen.class) {
            // If the key was held at the last update, it is cleared now. Otherwise it was pressed
            // and released between updates, so it is only marked in keysReleased and stays held
            // until an update has seen it, which keeps a quick tap from being lost. An unmapped
            // key gives mask 0 and changes nothing.
            int prev = keysPrevious & mask;
            keysHeld &= ~prev;
            if (mask != prev) {
                keysReleased |= mask;
            }
        }
    }

    public static synchronized void updateKeys() {
        // Bits held now that were not held at the last update.
        keysPressed = ~keysPrevious & keysHeld;
        // Drops the deferred releases whose press the last update already saw. For a tap between
        // updates, the first update reports it as pressed and held, and the second clears it.
        keysHeld &= ~(keysPrevious & keysReleased);
        keysReleased &= ~(keysPrevious & keysReleased);
        // Snapshot used by the next updateKeys and by keyReleased.
        keysPrevious = keysHeld;
    }

    /**
     * Also clears both press flags, so each screen starts without a stale soft key press.
     */
    public static void setSoftKeys(int left, int right) {
        leftSoftKey = left;
        rightSoftKey = right;
        backPressed = false;
        selectPressed = false;
    }

    // main menu
    private int mainMenu() {
        Graphics g = getGraphics();
        boolean done = false;
        int selected = 0;
        int len = mainMenuItems.length;
        // Shows only the left label; back is ignored on this screen.
        setSoftKeys(0, -1);
        while (!done) {
            updateKeys();
            if (isKeyDown(2)) { // down
                selected++;
            } else if (isKeyDown(1)) { // up
                selected--;
            }
            // The returned index follows mainMenuItems order, which the switch in run matches; 6
            // exits.
            if (selectPressed) {
                selectPressed = false;
                done = true;
            }
            if (selected < 0) {
                selected = len - 1;
            } else if (selected >= len) {
                selected = 0;
            }
            g.setColor(0);
            g.fillRect(0, 0, screenWidth(), 208);
            // Seven 20 px rows centred in the usable height.
            int y = (usableHeight - 20 * len) >> 1;
            for (int i = 0; i < len; i++) {
                g.setColor(0xffffff);
                g.setFont(font);
                g.drawString(mainMenuItems[i], 88, y - fontHeight / 2, Graphics.TOP | Graphics.HCENTER);
                if (i == selected) {
                    g.setColor(0xffffff);
                    g.drawRect(38, y - 10, 100, 20);
                }
                y += 20;
            }
            drawSoftKeys(g);
            flushGraphics();
            try { Thread.sleep(100); } catch (Exception e) {}
        }
        return selected;
    }

    // run level
    private int runLevel() {
        Graphics g = getGraphics();
        running = true;
        inGame = true;
        outcome = 0;
        // Levels outside 1 to 15 load nothing; run calls this only with a level in that range.
        switch (level) {
        case 1:
            loadLevel("levels/1.lvl");
            break;
        case 2:
            loadLevel("levels/2.lvl");
            break;
        case 3:
            loadLevel("levels/3.lvl");
            break;
        case 4:
            loadLevel("levels/4.lvl");
            break;
        case 5:
            loadLevel("levels/5.lvl");
            break;
        case 6:
            loadLevel("levels/6.lvl");
            break;
        case 7:
            loadLevel("levels/7.lvl");
            break;
        case 8:
            loadLevel("levels/8.lvl");
            break;
        case 9:
            loadLevel("levels/9.lvl");
            break;
        case 10:
            loadLevel("levels/10.lvl");
            break;
        case 11:
            loadLevel("levels/11.lvl");
            break;
        case 12:
            loadLevel("levels/12.lvl");
            break;
        case 13:
            loadLevel("levels/13.lvl");
            break;
        case 14:
            loadLevel("levels/14.lvl");
            break;
        case 15:
            loadLevel("levels/15.lvl");
            break;
        default:
            break;
        }
        // Gameplay labels 3 and 8; handleInput restores them after each menu it opens.
        setSoftKeys(3, 8);
        while (running) {
            long now = System.currentTimeMillis();
            if (updating) {
                // Grows by 50 per update whether or not the update is drawn.
                frameTimer += 50;
                tickScore();
                handleInput();
                // Input may have ended the level (end mission in the pause menu, or overlay item
                // 5), in which case the frame is not drawn.
                if (!running) {
                    break;
                }
                // render at various intervals depending on lag
                if (frameLag > 0 || (frameLag > -10 && frameTimer >= 100) || (frameLag > -20 && frameTimer >= 150) || frameTimer >= 200) {
                    drawHud(g);
                    frameTimer = 0;
                }
            }
            long end = System.currentTimeMillis();
            // Clamped to 0 in case the clock steps backwards.
            int dt = (int) (end - now);
            if (dt < 0) {
                dt = 0;
            }
            // Frames are paced to 80 ms. A frame that finishes early sleeps for the rest and
            // raises frameLag; one that takes 80 ms or more lowers it.
            if (dt < 80) {
                frameLag++;
                try {
                    Thread.sleep(80 - dt);
                } catch (InterruptedException e) {
                    // An interrupt ends the level loop.
                    stop();
                }
            } else {
                frameLag--;
            }
        }
        // Music is closed on every exit from the level.
        if (midiPlayer != null) {
            midiPlayer.close();
        }
        inGame = false;
        return outcome;
    }

    // show help screen
    private void showHelp() {
        int lines = helpLines.length;
        int lineH = fontHeight + 2;
        // The scroll limit leaves room for three text rows below the last item at rowY[7].
        int maxScroll = rowY[rowY.length - 1] + 3 * lineH - usableHeight;
        Graphics g = getGraphics();
        // Item sprites live in a LayerManager that uses the same coordinates as the text, and its
        // view window follows scrollY.
        LayerManager lm = new LayerManager();
        setSoftKeys(-1, 1);
        try {
            Sprite playerSprite = new Sprite(Image.createImage("/characters/player.png"), 32, 32);
            // Repeated frame numbers in these sequences hold a pose for several steps before it
            // changes.
            playerSprite.setFrameSequence(new int[]{24, 25, 26, 27});
            playerSprite.setPosition(0, rowY[0]);
            lm.append(playerSprite);
            Sprite aimerSprite = new Sprite(Image.createImage("/interface/aimer.png"), 32, 32);
            aimerSprite.setPosition(0, rowY[1]);
            lm.append(aimerSprite);
            Sprite boxSprite = new Sprite(Image.createImage("/sprites/box.png"), 32, 32);
            boxSprite.setPosition(0, rowY[2]);
            boxSprite.setFrameSequence(new int[]{0, 0, 0, 1, 2, 3, 4, 4, 3, 2, 1});
            lm.append(boxSprite);
            Sprite medSprite = new Sprite(Image.createImage("/sprites/medkit.png"), 16, 16);
            medSprite.setPosition(8, rowY[3]);
            lm.append(medSprite);
            Sprite panelsSprite = new Sprite(Image.createImage("/sprites/panels.png"), 16, 32);
            panelsSprite.setPosition(8, rowY[4]);
            panelsSprite.setFrameSequence(new int[]{0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1});
            lm.append(panelsSprite);
            Sprite keysSprite = new Sprite(Image.createImage("/sprites/keycards.png"), 16, 16);
            keysSprite.setPosition(9, rowY[5]);
            keysSprite.setFrameSequence(new int[]{0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2});
            lm.append(keysSprite);
            Sprite larmSprite = new Sprite(Image.createImage("/sprites/larm-2.png"), 16, 16);
            larmSprite.setPosition(8, rowY[6]);
            larmSprite.setFrameSequence(new int[]{0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 2, 1, 2, 3, 2, 1, 2, 3, 2, 1});
            lm.append(larmSprite);
            Sprite kameraSprite = new Sprite(Image.createImage("/sprites/kamera.png"), 32, 32);
            kameraSprite.setPosition(0, rowY[7]);
            kameraSprite.setFrameSequence(new int[]{0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1});
            lm.append(kameraSprite);
            int animCounter = 0;
            int scrollY = 0;
            boolean done = false;
            while (!done) {
                updateKeys();
                if (isKeyDown(2)) { // down
                    scrollY += 5;
                } else if (isKeyDown(1)) { // up
                    scrollY -= 5;
                }
                if (backPressed) {
                    backPressed = false;
                    done = true;
                }
                if (scrollY < 0) {
                    scrollY = 0;
                } else if (scrollY > maxScroll) {
                    scrollY = Math.max(0, maxScroll);
                }
                g.setColor(0);
                g.fillRect(0, 0, screenWidth(), 208);
                lm.setViewWindow(0, scrollY, screenWidth(), usableHeight);
                // The view window is drawn 24 px from the left, so sprites placed at x 0 to 9
                // appear beside the item text at x = 70.
                lm.paint(g, 24, 0);
                g.setColor(0xffffff);
                g.setFont(font);
                for (int i = 0; i < lines; i++) {
                    int dy = 0;
                    int posY;
                    if (i < 35) {
                        posY = 4 - scrollY + i * lineH;
                    } else {
                        posY = rowY[i - 35] - scrollY;
                    }
                    // Stops at the first line that would reach the soft key strip.
                    if (posY + lineH >= usableHeight) {
                        break;
                    }
                    int nl;
                    // Item lines split at '\n'. Each segment is drawn one line below the one
                    // before, and the text after the last newline goes below them.
                    while ((nl = helpLines[i].indexOf('\n', dy)) >= 0) {
                        if (posY >= 0 && posY + lineH < usableHeight) {
                            if (i >= 35) {
                                g.drawString(helpLines[i].substring(dy, nl), 70, posY, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawString(helpLines[i].substring(dy), 88, posY, Graphics.TOP | Graphics.HCENTER);
                            }
                        }
                        dy = nl + 1;
                        posY += lineH;
                    }
                    if (posY < 0 || posY + lineH >= usableHeight) {
                        continue;
                    }
                    if (i >= 35) {
                        g.drawString(helpLines[i].substring(dy), 70, posY, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawString(helpLines[i].substring(dy), 88, posY, Graphics.TOP | Graphics.HCENTER);
                    }
                }
                // Sprites step one frame every fourth pass, about every 400 ms; the aimer and
                // medkit are not stepped.
                if (animCounter % 4 == 0) {
                    playerSprite.nextFrame();
                    boxSprite.nextFrame();
                    panelsSprite.nextFrame();
                    larmSprite.nextFrame();
                    kameraSprite.nextFrame();
                    keysSprite.nextFrame();
                }
                animCounter++;
                drawSoftKeys(g);
                flushGraphics();
                Thread.sleep(100);
            }
        } catch (Exception e) {
        }
    }

    // show credits screen
    private void showCredits() {
        setSoftKeys(-1, 1);
        Graphics g = getGraphics();
        int offsetY = usableHeight;
        int lines = creditsLines.length;
        int y = fontHeight + 2;
        // Scrolls until slot 53 is off the top; with y = 16 that is 16 * 53 + usableHeight px.
        int h = y * creditsSpacing[creditsSpacing.length - 1] + usableHeight;
        g.setFont(font);
        while (offsetY > -h) {
            // While hidden, nothing is drawn and offsetY stays put, so the credits resume where
            // they stopped.
            if (!hidden) {
                g.setColor(0);
                g.fillRect(0, 0, screenWidth(), 208);
                // Back works only when a right label is set, which setSoftKeys(-1, 1) above
                // ensures.
                if (rightSoftKey >= 0 && backPressed) {
                    backPressed = false;
                    return;
                }
                g.setColor(0xffffff);
                for (int i = 0; i < lines; i++) {
                    // The row position comes from the slot table, not from the line index.
                    int dy = creditsSpacing[i] * y + offsetY;
                    if (dy < 0) {
                        continue;
                    }
                    if (dy + y >= usableHeight) {
                        break;
                    }
                    g.drawString(creditsLines[i], 88, dy, Graphics.TOP | Graphics.HCENTER);
                }
                drawSoftKeys(g);
                flushGraphics();
                offsetY -= 5;
            }
            try {
                Thread.sleep(80);
            } catch (Exception e) {}
        }
    }

    // show options screen
    private void showOptions() {
        Graphics g = getGraphics();
        int width = getWidth();
        int height = getHeight();
        setSoftKeys(2, 1);
        g.setColor(0);
        boolean done = false;
        int selected = 0; // 0 = difficulty, 1 = music
        int baseY = (usableHeight - 80) >> 1;
        String diff = "";
        String music = null;
        while (!done) {
            g.setColor(0);
            g.fillRect(0, 0, width, height);
            // The label is rebuilt from difficulty on each pass; a value outside 0 to 3 keeps the
            // previous label.
            if (difficulty == 0) {
                diff = "简单";
            } else if (difficulty == 1) {
                diff = "一般";
            } else if (difficulty == 2) {
                diff = "困难";
            } else if (difficulty == 3) {
                diff = "疯狂";
            }
            music = musicOn ? "开启" : "关闭";
            updateKeys();
            if (isKeyDown(2)) { // down
                selected++;
            } else if (isKeyDown(1)) { // up
                selected--;
            }
            if (selectPressed) {
                switch (selected) {
                case 0:
                    // The fourth difficulty is offered only once all 15 levels are completed;
                    // otherwise difficulty cycles 0, 1, 2. A stored 3 with maxLevel below 15 goes
                    // to (3 + 1) % 3 = 1.
                    if (maxLevel == 15) {
                        difficulty = (difficulty + 1) % 4;
                    } else {
                        difficulty = (difficulty + 1) % 3;
                    }
                    break;
                case 1:
                    // Only the flag changes here; the next playMusic call site checks it.
                    musicOn = !musicOn;
                    break;
                }
                selectPressed = false;
            }
            if (backPressed) {
                backPressed = false;
                done = true;
            }
            if (selected < 0) {
                selected = 1;
            } else if (selected > 1) {
                selected = 0;
            }
            g.setColor(0xffffff);
            g.setFont(font);
            g.drawString("难度选择", 88, baseY, Graphics.TOP | Graphics.HCENTER);
            g.drawString(diff, 88, baseY + 20, Graphics.TOP | Graphics.HCENTER);
            g.drawString("声音", 88, baseY + 40, Graphics.TOP | Graphics.HCENTER);
            g.drawString(music, 88, baseY + 60, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0xffffff);
            // The highlight covers the value row: selected 0 gives baseY + 20, and selected 1
            // gives baseY + 60.
            g.drawRect(38, baseY + (1 + 2 * selected) * 20, 100, 20);
            drawSoftKeys(g);
            flushGraphics();
            try { Thread.sleep(300); } catch (Exception e) {}
        }
        // save settings
        byte[] settings = new byte[4];
        // Saved only when the screen closes; byte 0 stays 0, the settings tag.
        settings[1] = (byte) difficulty;
        settings[3] = (byte) maxLevel;
        if (musicOn) {
            settings[2] = 1;
        }
        try {
            recordStore.setRecord(settingsRecordId, settings, 0, 4);
        } catch (Exception e) {}
    }

    // write text to layer
    private static void writeText(TiledLayer layer, int rowIndex, char[] text) {
        for (int i = 0; i < text.length; i++) {
            // The tile is the character code minus 31, so ' ' (32) is tile 1 and '0' (48) is tile
            // 17; tile 0 leaves a TiledLayer cell empty.
            layer.setCell(i, rowIndex, text[i] - 31);
        }
    }

    // show mission complete
    private boolean showMissionComplete() {
        Graphics g = getGraphics();
        setSoftKeys(0, -1);
        if (midiPlayer != null) {
            midiPlayer.close();
        }
        if (musicOn) {
            // Played once, not looped.
            playMusic("/music/victory.mid", false);
        }
        int width = getWidth();
        int height = getHeight();
        g.setColor(0);
        int choice = 0; // 0 = next level, 1 = main menu
        boolean done = false;
        int y0 = (usableHeight - 60) >> 1;
        while (!done) {
            updateKeys();
            if (isKeyDown(2)) { // down
                choice++;
            } else if (isKeyDown(1)) { // up
                choice--;
            }
            if (selectPressed) {
                selectPressed = false;
                done = true;
            }
            if (choice < 0) {
                choice = 1;
            } else if (choice > 1) {
                choice = 0;
            }
            g.setColor(0);
            g.fillRect(0, 0, width, height);
            g.setFont(font);
            g.setColor(0xffffff);
            g.drawString("任务结束", 88, y0, Graphics.TOP | Graphics.HCENTER);
            g.drawString("下一关卡", 88, y0 + 40, Graphics.TOP | Graphics.HCENTER);
            g.drawString("返回主菜单", 88, y0 + 60, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0xffffff);
            // Highlight row: choice 0 gives y0 + 40 (next level), and choice 1 gives y0 + 60 (main
            // menu).
            g.drawRect(38, y0 + 20 * (choice + 2), 100, 20);
            drawSoftKeys(g);
            flushGraphics();
            try { Thread.sleep(300); } catch (Exception e) {}
        }
        // true makes run go on to the next level.
        return choice == 0;
    }

    // show game over screen
    private boolean showGameOver() {
        Graphics g = getGraphics();
        if (midiPlayer != null) {
            midiPlayer.close();
        }
        setSoftKeys(0, -1);
        if (musicOn) {
            playMusic("/music/death.mid", false);
        }
        // State 2 shows the overlay after death. Its static result is read once renderLoop returns
        // and then reset to -1 for the next use.
        overlay.setState(2);
        overlay.renderLoop(g);
        // Result 2 means retry, so run replays the same level; any other result ends the game.
        if (SmsMenuScreen.result == 2) {
            SmsMenuScreen.result = -1;
            return true;
        }
        if (SmsMenuScreen.result == 1) {
            SmsMenuScreen.result = -1;
            return false;
        }
        return false;
    }

    // advance to next level
    private void advanceLevel() {
        // Progress is saved only when a level beyond the stored best is completed; replaying an
        // earlier level leaves the record unchanged.
        if (maxLevel < level) {
            maxLevel = level;
            byte[] settings = new byte[4];
            settings[1] = (byte) difficulty;
            settings[3] = (byte) maxLevel;
            if (musicOn) {
                settings[2] = 1;
            }
            try {
                recordStore.setRecord(settingsRecordId, settings, 0, 4);
            } catch (Exception e) {}
        }
        // After level 15 this gives 16, which run treats as the end of the game.
        level++;
    }

    // show level title screen
    private void showLevelTitle() {
        Graphics g = getGraphics();
        boolean done = false;
        int timer = 0;
        int width = getWidth();
        int height = getHeight();
        int y0 = (usableHeight - 60) >> 1;
        while (!done) {
            updateKeys();
            if (isKeyDown(16)) { // fire
                done = true;
            }
            g.setColor(0);
            g.fillRect(0, 0, width, height);
            g.setColor(0xffffff);
            // The level number is padded to two digits, so level 7 shows as 07.
            g.drawString("第" + ((level >= 10 ? "" : "0") + level) + "关", 88, y0, Graphics.TOP | Graphics.HCENTER);
            g.drawString(levelNames[level - 1], 88, y0 + 40, Graphics.TOP | Graphics.HCENTER);
            flushGraphics();
            try { Thread.sleep(300); } catch (Exception e) {}
            // Counts 200 per 300 ms pass, so the screen closes on the eleventh pass (2200), after
            // about 3.3 s, or sooner on fire.
            timer += 200;
            if (timer > 2000) {
                done = true;
            }
        }
    }

    // draw soft keys
    public static void drawSoftKeys(Graphics g) {
        g.setColor(0xffffff);
        g.setFont(font);
        if (leftSoftKey >= 0) {
            g.drawString(softKeyLabels[leftSoftKey], 2, usableHeight + 1, Graphics.TOP | Graphics.LEFT);
        }
        if (rightSoftKey >= 0) {
            g.drawString(softKeyLabels[rightSoftKey], 174, usableHeight + 1, Graphics.TOP | Graphics.RIGHT);
        }
    }

    // main run loop
    public final void run() {
        try {
            System.gc();
            Graphics g = getGraphics();
            setFullScreenMode(true);
            Image splash = Image.createImage("/interface/slxlogo.png");
            Image logo = Image.createImage("/interface/mclogo.png");
            int sw = getWidth();
            int sh = getHeight();
            g.setColor(0);
            g.fillRect(0, 0, sw, sh);
            g.drawImage(splash, sw / 2 - splash.getWidth() / 2, sh / 2 - splash.getHeight() / 2, 0);
            flushGraphics();
            // Splash for 2 s, a 0.5 s black gap, then the logo for 3 s.
            Thread.sleep(2000);
            g.setColor(0);
            g.fillRect(0, 0, sw, sh);
            flushGraphics();
            Thread.sleep(500);
            g.setColor(0);
            g.fillRect(0, 0, sw, sh);
            g.drawImage(logo, sw / 2 - logo.getWidth() / 2, sh / 2 - logo.getHeight() / 2, 0);
            flushGraphics();
            Thread.sleep(3000);
            System.gc();
        } catch (Exception e) {}
        int choice = 0;
        // Loops until exit is chosen; options, help, credits and high scores come back here
        // through continue.
        while (choice != 6) { // not exit
            System.gc();
            choice = mainMenu();
            boolean continueGame = false;
            switch (choice) {
            case 0: // new game: pick a level
                break;
            case 1: // continue game
                continueGame = true;
                break;
            case 2: // options
                showOptions();
                continue;
            case 3: // help
                showHelp();
                continue;
            case 4: // credits
                showCredits();
                continue;
            case 5: // high scores
                // State 1 shows the overlay first, and the table appears only when it reports
                // result 0.
                overlay.setState(1);
                overlay.renderLoop(getGraphics());
                if (SmsMenuScreen.result == 0) {
                    SmsMenuScreen.result = -1;
                    showHighScores();
                }
                continue;
            default:
                continue;
            }
            boolean gameRunning = true;
            // Level.score is the value checked against highScore and entered into the table,
            // so it is cleared with score at the start of every game.
            Level.score = 0;
            score = 0;
            if (continueGame) {
                // Continue resumes after the best completed level: maxLevel 4 resumes at 5, and a
                // finished game with maxLevel 15 replays level 15.
                level = Math.min(maxLevel + 1, 15);
            } else if (!levelSelect()) {
                gameRunning = false;
            }
            while (gameRunning) {
                // The intro plays whenever level 1 begins, including a retry after game over.
                if (level == 1) {
                    showIntro();
                }
                showLevelTitle();
                int returnCode = runLevel();
                switch (returnCode) {
                case 1: // game over
                    // On a retry the loop runs again with level unchanged.
                    if (showGameOver()) {
                        gameRunning = true;
                    } else {
                        if (Level.score > highScore) {
                            enterHighScore(Level.score);
                        }
                        Level.score = 0;
                        score = 0;
                        showHighScores();
                        gameRunning = false;
                    }
                    break;
                case 2: // level complete
                    // At a checkpoint below 15, play goes on only if the overlay returns 3; the
                    // checkpoint then moves 5 levels on and is saved. Starting from 5, the checks
                    // fall on levels 5 and 10.
                    if (level == checkpointLevel && checkpointLevel < 15) {
                        overlay.setState(3);
                        overlay.renderLoop(getGraphics());
                        if (SmsMenuScreen.result == 3) {
                            SmsMenuScreen.result = -1;
                            checkpointLevel += 5;
                            try {
                                recordStore.setRecord(progressRecordId, new byte[]{2, (byte) checkpointLevel}, 0, 2);
                            } catch (Exception e) {}
                            gameRunning = true;
                            advanceLevel();
                        } else {
                            if (Level.score > highScore) {
                                enterHighScore(Level.score);
                            }
                            Level.score = 0;
                            score = 0;
                            gameRunning = false;
                        }
                    } else if (level == 15) {
                        // Level 15 skips the mission complete screen; advanceLevel makes it 16,
                        // and the check below ends the game.
                        advanceLevel();
                        gameRunning = true;
                    } else if (showMissionComplete()) {
                        gameRunning = true;
                        advanceLevel();
                    } else {
                        if (Level.score > highScore) {
                            enterHighScore(Level.score);
                        }
                        Level.score = 0;
                        score = 0;
                        gameRunning = false;
                    }
                    break;
                case 3: // return to main menu
                    Level.score = 0;
                    score = 0;
                    gameRunning = false;
                    break;
                }
                // Reached only after level 15 is completed.
                if (level > 15) {
                    showEnding();
                    showCredits();
                    if (Level.score > highScore) {
                        enterHighScore(Level.score);
                    }
                    gameRunning = false;
                }
            }
        }
        try {
            recordStore.closeRecordStore();
        } catch (Exception e) {}
        // The store is closed first, then the MIDlet is ended from this thread.
        midlet.notifyDestroyed();
    }

    // update score
    private void tickScore() {
        // Level.update always receives a fixed 50, not measured time. The displayed score rises by
        // one per update toward Level.score, so it lags behind; high-score entry uses
        // Level.score itself.
        Level.update(50);
        if (score < Level.score) {
            score++;
        }
    }

    // check if key is down
    public static boolean isKeyDown(int mask) {
        // True for a new press or for any held key, so menu selections keep moving while a key is
        // held, one step per loop pass.
        return (keysPressed & mask) != 0 || (keysHeld & mask) != 0;
    }

    // handle input during gameplay
    private void handleInput() {
        // Movement and fire come from the canvas's polled key states, while updateKeys keeps the
        // menu masks current for the screens opened from here.
        int keys = getKeyStates();
        updateKeys();
        // direction from held keys (numpad layout)
        if ((keys & LEFT_PRESSED) != 0 && (keys & UP_PRESSED) != 0) {
            // Diagonals are tested first, so two keys together win over either one alone; aimDir
            // follows numpad digit positions (up-left 1, down-right 9). With no direction key,
            // aimDir keeps its last value and only moving is cleared.
            player.aimDir = 1; // up-left
            player.moving = true;
        } else if ((keys & LEFT_PRESSED) != 0 && (keys & DOWN_PRESSED) != 0) {
            player.aimDir = 7; // down-left
            player.moving = true;
        } else if ((keys & RIGHT_PRESSED) != 0 && (keys & UP_PRESSED) != 0) {
            player.aimDir = 3; // up-right
            player.moving = true;
        } else if ((keys & RIGHT_PRESSED) != 0 && (keys & DOWN_PRESSED) != 0) {
            player.aimDir = 9; // down-right
            player.moving = true;
        } else if ((keys & DOWN_PRESSED) != 0) {
            player.aimDir = 8; // down
            player.moving = true;
        } else if ((keys & UP_PRESSED) != 0) {
            player.aimDir = 2; // up
            player.moving = true;
        } else if ((keys & LEFT_PRESSED) != 0) {
            player.aimDir = 4; // left
            player.moving = true;
        } else if ((keys & RIGHT_PRESSED) != 0) {
            player.aimDir = 6; // right
            player.moving = true;
        } else {
            player.moving = false;
        }
        // Fire follows the fire key's state on each update.
        player.firing = (keys & FIRE_PRESSED) != 0;
        if (selectPressed) {
            selectPressed = false;
            pauseMenu();
            // pauseMenu replaces the soft keys, so the gameplay labels are restored here.
            setSoftKeys(3, 8);
        }
        if (backPressed) {
            backPressed = false;
            // State 4 offers in-game items. Result 4 confirms a choice, and getSelectedLevel gives
            // the chosen item index.
            overlay.setState(4);
            overlay.renderLoop(getGraphics());
            if (SmsMenuScreen.result == 4) {
                SmsMenuScreen.result = -1;
                switch (SmsMenuScreen.getSelectedLevel()) {
                case 0:
                    Level.hero.health = 100;
                    // In the weapon cases below, the fourth banner argument is the weapon type
                    // just set.
                    Level.showBanner(ImageCache.loadImage(39), 16, 16, 0, 1);
                    break;
                case 1:
                    Level.hero.weaponType = 0;
                    // With difficulty 1 this gives 200, and cases 3 and 4 give 50. The HUD ammo
                    // counter shows this value.
                    Level.ammo = 250 - Level.canvas.difficulty * 50;
                    Level.showBanner(ImageCache.loadImage(59), 48, 16, 0, 1);
                    break;
                case 2:
                    Level.hero.weaponType = 4;
                    // Same ammo rule as case 1; difficulty 3 gives 100.
                    Level.ammo = 250 - Level.canvas.difficulty * 50;
                    Level.showBanner(ImageCache.loadImage(59), 48, 16, 4, 1);
                    break;
                case 3:
                    Level.hero.weaponType = 3;
                    // A smaller reserve for these weapons, 60 minus 10 per difficulty step;
                    // difficulty 2 gives 40.
                    Level.ammo = 60 - Level.canvas.difficulty * 10;
                    Level.showBanner(ImageCache.loadImage(59), 48, 16, 3, 1);
                    break;
                case 4:
                    Level.hero.weaponType = 1;
                    Level.ammo = 60 - Level.canvas.difficulty * 10;
                    Level.showBanner(ImageCache.loadImage(59), 48, 16, 1, 1);
                    break;
                case 5:
                    // Item 5 ends the level as completed: runLevel sees running false and returns
                    // outcome 2.
                    running = false;
                    outcome = 2;
                    return;
                case 6:
                    Level.hero.invincibleTimer = 2000;
                    Level.hero.moveStep = 8;
                    break;
                }
            }
            setSoftKeys(3, 8);
        }
    }

    // draw HUD elements
    private void drawHud(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth(), 208);
        // Clears the screen, draws the level, draws the HUD on top and flushes; runLevel calls
        // this only on draw frames.
        Level.render(g);
        g.drawImage(hudLeft, 0, 0, 0);
        g.drawImage(hudRight, 132, 0, 0);
        g.setColor(90, 90, 90);
        g.drawLine(84, 14, 132, 14);
        // The bar turns red at 25 health or less.
        if (player.health > 25) {
            g.setColor(15, 225, 15);
        } else {
            g.setColor(200, 15, 15);
        }
        // Scales health so that 127 fills 100 px: health 100 gives 78 px, and 64 gives 50.
        int barWidth = 100 * player.health / 127;
        g.drawLine(0, 11, barWidth, 11);
        g.drawLine(0, 12, barWidth, 12);
        weaponSprite.setFrame(player.weaponType);
        weaponSprite.paint(g);
        // Each digit d becomes tile d + 17, the same tile writeText gives '0' + d (48 + d - 31).
        // Example: ammo 205 gives tiles 19, 17, 22.
        ammoLayer.setCell(0, 0, Level.ammo % 1000 / 100 + ' ' - 15);
        ammoLayer.setCell(1, 0, Level.ammo % 100 / 10 + ' ' - 15);
        ammoLayer.setCell(2, 0, Level.ammo % 10 + ' ' - 15);
        ammoLayer.paint(g);
        // The score shows its last four digits, so 12345 shows as 2345.
        scoreLayer.setCell(0, 0, score % 10000 / 1000 + ' ' - 15);
        scoreLayer.setCell(1, 0, score % 1000 / 100 + ' ' - 15);
        scoreLayer.setCell(2, 0, score % 100 / 10 + ' ' - 15);
        scoreLayer.setCell(3, 0, score % 10 + ' ' - 15);
        scoreLayer.paint(g);
        drawSoftKeys(g);
        flushGraphics();
    }

    // stop game thread
    public final void stop() {
        // Only clears the flag; runLevel sees it once the current input step returns.
        running = false;
    }
}
