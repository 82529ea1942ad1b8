/**
 * Runs the game on its own thread as a fixed-rate loop that advances the game state and then
 * requests a repaint on each tick, and it also holds the key handlers that the input side calls.
 * Key presses arrive through onKeyPressed, which dispatches on game.state. During play (state 3)
 * it only records the key and sets actionPending, and updateState then replays that key through
 * handleMovementKeys on every tick until clearInput or a special move clears the flag. Each play
 * tick runs checkPlayerHit, checkEnemyHit and moveObjects over the two item arrays held in game,
 * while attack marks items as kicked so they stop hurting the player and become able to score. All
 * shared state lives in the GameScreen (stage, lives, scores, item arrays and counters), and both
 * game and canvas must be assigned before the thread starts.
 */
public class GameLoop extends Thread{
    /**
     * Every method here reads and writes this object's fields. run dereferences it on its first
     * line, so it must not be null when the thread starts.
     */
    public GameScreen game=null; // Reference to the GameScreen instance
    public ScoreCanvas canvas=null;  // Reference to the rendering canvas
    /**
     * Set by onKeyPressed in state 3 and cleared by clearInput or by KEY_7 and KEY_9. While it is
     * true, each play tick repeats handleMovementKeys with the stored key, so a held key walks or
     * swings once per tick.
     */
    public boolean actionPending = false;  // Flag to indicate if an action is pending
    /**
     * Overwritten on every key press in any state, before dispatch. lastGameAction stays -1 for
     * the soft keys and the select key, whose game action is never looked up.
     */
    public int lastKeyCode = -1;  // Stores the most recently pressed key
    public int lastGameAction = -1;  // Stores the most recent game action
    public int tickCounter = 0;
    /**
     * attack resets this to 0 and then counts each item struck in that one swing. Three or more
     * hits add a 100-point bonus and exactly two add 50.
     */
    public int hitCount = 0;  // Number of items hit by the last attack

    // Main game loop - runs continuously until game is destroyed
    public void run() {
        // Initialize game state with the current system time
        long startTime=0;
        // The time is stamped before loadImages runs, so image loading counts toward the 1500 ms
        // splash delay that updateState measures from this value.
        game.stateStartTime=System.currentTimeMillis();
        game.loadImages();  // Load game images from resources
        long frameStart =0; // Variable to track the start time of each frame in the game loop.
        // destroyed is cleared here, so a loop whose flag was set earlier still runs. Setting it
        // to true from elsewhere ends the loop once the current tick finishes.
        game.destroyed=false;
        try
        {
            while (!game.destroyed)
            {
                // Check if free memory is below a certain threshold to avoid out of memory errors
                if (Runtime.getRuntime().freeMemory() < Runtime.getRuntime().totalMemory() / 8) {
                    canvas.serviceRepaints();
                }
                frameStart =System.currentTimeMillis();  // Track frame start time
                updateState();  // Update game state
                canvas.repaint();  // Render current frame
                // yield gives other runnable threads a turn between the repaint request and the
                // sleep calculation.
                yield();
                // GameScreen.FRAME_LENGTH is the target frame length in milliseconds. With 50 and a
                // 12 ms update, the thread sleeps 38 ms. A frame that overruns is not followed by
                // any sleep.
                long sleepTime = GameScreen.FRAME_LENGTH -
                        (System.currentTimeMillis() - frameStart);  // Calculate sleep duration
                if (sleepTime > 0) {
                    // An interrupted or failing sleep is ignored and the next frame simply starts
                    // early.
                    try { sleep(sleepTime); } catch (Exception ex) {}
                }
            }
        }
        catch (Exception e)
        {
            // An exception that escapes a tick ends the loop and the thread. It is only printed,
            // destroyed stays false, and the game stops advancing.
            e.printStackTrace();

        }
    }

    // State Logic
    public void updateState() {
        // animTick is static and runs from 1 up to 60000 before restarting at 0, so it never
        // overflows however long the game runs.
        GameScreen.animTick++;  // Increment animation timer
        if (GameScreen.animTick > 60000) {
            GameScreen.animTick = 0;  // Reset animation timer for smooth animations
        }
        // Only states 0 and 3 change on their own; every other state waits for keys, which
        // onKeyPressed handles.
        switch (game.state) {
            case 0:  // Splash screen
                if (System.currentTimeMillis() - game.stateStartTime >= 1500L) {
                    game.stopSounds();
                    game.playSound(game.openingMusicPath,0);
                    game.changeState(1);  // Leave the splash screen after 1.5s
                }
                break;
            case 3:  // Active gameplay state
                // onKeyPressed stored the key. Because actionPending stays set until cleared, a
                // held key is applied on every tick, for example walking 6 pixels every frame.
                if (actionPending) {
                    handleMovementKeys(lastKeyCode, lastGameAction);  // Process movement input
                }
                // Check interactions between objects
                checkPlayerHit();
                checkEnemyHit();
                moveObjects();
                // Each contact in checkPlayerHit costs one life and the menu's Start sets lives to
                // 122, so 122 contacts with unkicked items end the game.
                if (game.player.lives <= 0) {
                    game.changeState(10);  // Game ends when player has no lives
                }
                // Advance to the next stage once the stage counter runs out
                if (game.frameTimer!= 5 && game.groundTop <= 0) {
                    if (game.stage==2) {
                        // Stage 2 completed - advance to stage 3
                        game.stage = 3;
                        game.groundTop = 300;
                        game.groundBottom = 300;
                        game.activeBackground = game.background2;  // Set background for stage 3
                        // checkEnemyHit sizes its scoring zones from these enemy sprites, so the
                        // zones change width and height with the stage.
                        game.enemyRight=game.waRight;
                        game.enemyLeft=game.chauLeft;
                        // Item types are drawn modulo the stage, so from here on stage 3 respawns
                        // use types 0 to 2.
                        game.createItems(game.stage);  // Spawn enemies for the new stage
                        game.changeState(3);  // Continue running
                    }
                    else if (game.stage==3) {
                        // Stage 3 completed - advance to boss stage
                        game.stage = 4;
                        game.groundTop = 500;
                        game.groundBottom = 500;
                        game.activeBackground = game.background3;  // Set background for boss stage
                        game.enemyRight=game.bossRight;
                        game.enemyLeft=game.bossLeft;
                        game.createItems(game.stage);  // Spawn boss
                        game.changeState(3);  // Continue running
                    }
                    else if (game.stage==4) {
                        // Boss defeated - game over
                        game.stopSounds();
                        game.playSound(game.openingMusicPath,0);
                        game.activeBackground = game.background1;
                        game.changeState(10);  // Game over
                    }
                }
                // frameTimer is cleared after the stage check, so a pause request blocks the
                // advance only in the one tick that set it to 5.
                game.frameTimer=0;  // Reset frame timer for next iteration
                break;
        }
    }

    /**
     * Advances every item in both arrays by one tick and respawns any item that leaves the
     * playfield. For types 1 to 3, left items add speed to posX and right items subtract it. An
     * exception from any item, such as one without an image, is swallowed and skips the remaining
     * items for this tick.
     */
    public void moveObjects() {
        try {
            for (int q = 0; q < game.leftItems.length; q++) {
                // Type 0 moves along the angle in frame, with size as the step length. Types 1
                // to 3 fall instead: size is their vertical velocity and gravity is added to it each
                // tick.
                if (game.leftItems[q].type==0)
                {
                    // posX gains size scaled by the sine of frame and posY loses size scaled by
                    // its cosine. After a kick, attack sets size to 15 and frame to 45 or 315, so
                    // a struck knife travels 15 units per tick along that angle.
                    game.leftItems[q].posX = game.leftItems[q].posX+(int)SinCos.multiplyScaled(game.leftItems[q].size,SinCos.sine(game.leftItems[q].frame));
                    game.leftItems[q].posY=game.leftItems[q].posY-(int)SinCos.multiplyScaled(game.leftItems[q].size,SinCos.cosine(game.leftItems[q].frame));
                }
                else if (game.leftItems[q].type == 1)
                {
                    // Each tick adds gravity to size and then size to posY. With gravity 1 and size 2,
                    // the item moves down 3, then 4, then 5 pixels.
                    game.leftItems[q].size+=game.leftItems[q].gravity;
                    game.leftItems[q].posX = game.leftItems[q].posX+game.leftItems[q].speed;
                    game.leftItems[q].posY=game.leftItems[q].posY+game.leftItems[q].size;
                }
                else if (game.leftItems[q].type == 2)
                {
                    game.leftItems[q].size+=game.leftItems[q].gravity;
                    game.leftItems[q].posX = game.leftItems[q].posX+game.leftItems[q].speed;
                    game.leftItems[q].posY=game.leftItems[q].posY+game.leftItems[q].size;
                }
                else if (game.leftItems[q].type == 3)
                {
                    game.leftItems[q].size+=game.leftItems[q].gravity;
                    game.leftItems[q].posX = game.leftItems[q].posX+game.leftItems[q].speed;
                    game.leftItems[q].posY=game.leftItems[q].posY+game.leftItems[q].size;
                }
                // Reset items that go off-screen
                if (game.leftItems[q].posY > TextCanvas.screenHeight - 25 - game.leftItems[q].image.getHeight()/2 || game.leftItems[q].posX > TextCanvas.screenWidth || game.leftItems[q].posX < 0 || game.leftItems[q].posY < 20 ) {
                    // A draw below 40 becomes 140 and any other draw d becomes d + 90, so a draw
                    // of 30 gives 140 and a draw of 50 also gives 140.
                    int spawnAngle = SinCos.nextRandom(90);
                    if (spawnAngle < 40) spawnAngle = 140;
                    else spawnAngle += 90;
                    // Left items always restart at x 10, y 30.
                    game.leftItems[q].posY = 30;
                    game.leftItems[q].posX = 10;
                    game.leftItems[q].frame = spawnAngle;
                    // Clearing kicked lets the fresh item hurt the player again and stops it from
                    // scoring in checkEnemyHit until it is struck anew.
                    game.leftItems[q].kicked = false;
                    // For a non-negative draw the remainder is below game.stage. Stage 2 yields
                    // types 0 and 1, and stage 4 yields 0 to 3.
                    game.leftItems[q].type=SinCos.nextRandom(10)%game.stage;
                    // initItem runs after the new type is chosen, so it sees that type.
                    game.initItem(game.leftItems[q]);
                    game.running=true;
                }
            }

            // Right items mirror the left ones: types 1 to 3 subtract speed from posX, and
            // respawns start at screenWidth - 10.
            for (int q = 0; q < game.rightItems.length; q++) {
                if (game.rightItems[q].type==0)
                {
                    game.rightItems[q].posX = game.rightItems[q].posX+(int)SinCos.multiplyScaled(game.rightItems[q].size,SinCos.sine(game.rightItems[q].frame));
                    game.rightItems[q].posY=game.rightItems[q].posY-(int)SinCos.multiplyScaled(game.rightItems[q].size,SinCos.cosine(game.rightItems[q].frame));
                }
                else if (game.rightItems[q].type == 1)
                {
                    game.rightItems[q].size+=game.rightItems[q].gravity;
                    game.rightItems[q].posX = game.rightItems[q].posX-game.rightItems[q].speed;
                    game.rightItems[q].posY=game.rightItems[q].posY+game.rightItems[q].size;
                }
                else if (game.rightItems[q].type == 2)
                {
                    game.rightItems[q].size+=game.rightItems[q].gravity;
                    game.rightItems[q].posX = game.rightItems[q].posX-game.rightItems[q].speed;
                    game.rightItems[q].posY=game.rightItems[q].posY+game.rightItems[q].size;
                }
                else if (game.rightItems[q].type == 3)
                {
                    game.rightItems[q].size+=game.rightItems[q].gravity;
                    game.rightItems[q].posX = game.rightItems[q].posX-game.rightItems[q].speed;
                    game.rightItems[q].posY=game.rightItems[q].posY+game.rightItems[q].size;
                }
                // Reset items that go off-screen
                if (game.rightItems[q].posY > TextCanvas.screenHeight - 25 - game.rightItems[q].image.getHeight()/2 || game.rightItems[q].posX < 0 || game.rightItems[q].posX > TextCanvas.screenWidth || game.rightItems[q].posY < 20 ) {
                    // The second test overrides the first. A draw below 50 yields the draw + 180
                    // (20 gives 200), and any draw of 50 or more ends as 210, including one just
                    // raised by 90.
                    int spawnAngle = SinCos.nextRandom(270);
                    if (spawnAngle < 135 && spawnAngle > 90) spawnAngle += 90;
                    if (spawnAngle < 50) spawnAngle += 180;
                    else spawnAngle = 210;
                    game.rightItems[q].posY = 30;
                    // On a 240-wide screen, right items restart at x 230, y 30.
                    game.rightItems[q].posX = TextCanvas.screenWidth -10 ;
                    game.rightItems[q].frame = spawnAngle;
                    game.rightItems[q].kicked = false;
                    game.rightItems[q].type=SinCos.nextRandom(10)%game.stage;
                    game.initItem(game.rightItems[q]);
                    if ( game.rightItems[q].type==0)
                    {
                        // This must come after initItem, or the knife image set here would not be
                        // the one that stays on a right-side type 0 item.
                        game.rightItems[q].image=game.knifeTopRightImage;
                    }
                    game.rightRunning=true;
                }
            }
        } catch (Exception error) {}
    }

    /**
     * Scores kicked items that reach one of two enemy zones lying in a band just below y 20. The
     * first pair of loops tests a zone at the right edge, sized from enemyLeft and gated by
     * spawnCount. The second pair tests a zone at the left edge, sized from enemyRight and gated
     * by spawnDirection. Each scoring item lowers groundTop by 4, adds 50 to runningScore and
     * respawns at once. Any exception silently ends the rest of the pass.
     */
    public void checkEnemyHit() {
        int a = 0;

        try {
            {
                for (int q = 0; q < game.leftItems.length; q++) {
                    // The right zone needs the item's centre X (posX plus half its width) to lie
                    // above screenWidth - enemyLeft.width/2 - 13 and below screenWidth. With a
                    // 240-wide screen and a 40-wide sprite, that centre must be 208 to 239.
                    boolean checkLeftOut = (game.leftItems[q].posX + game.leftItems[q].image.getWidth()/2) < TextCanvas.screenWidth ;
                    boolean checkRightOut = (game.leftItems[q].posX + game.leftItems[q].image.getWidth()/2) > (TextCanvas.screenWidth - game.enemyLeft.getWidth()/2-13) ;
                    // Vertically, posY must lie strictly between 20 and 45 plus the enemy sprite's
                    // height; with a 30-high sprite that is 21 to 74.
                    boolean checkBottomOut = game.leftItems[q].posY <  20+game.enemyLeft.getHeight()+25 ;
                    boolean checkTopOut = game.leftItems[q].posY > 20 ;
                    // attack sets kicked on every item it strikes. So only items already
                    // struck can score here, and only while the listed spawnCount condition holds.
                    if (checkBottomOut && checkTopOut && game.leftItems[q].kicked && game.spawnCount > 1 && checkLeftOut && checkRightOut) {
                        game.groundTop = game.groundTop-4;
                        game.runningScore = game.runningScore + 50;
                        int spawnAngle = SinCos.nextRandom(90);
                        if (spawnAngle < 40) spawnAngle = 140;
                        else spawnAngle += 90;
                        game.leftItems[q].posY = 30;
                        game.leftItems[q].posX = 10;
                        game.leftItems[q].frame = spawnAngle;
                        game.leftItems[q].kicked = false;
                        game.leftItems[q].type=SinCos.nextRandom(10)%game.stage;
                        game.initItem(game.leftItems[q]);
                    }
                }

                // Right-side items use the same zone test. After scoring they respawn with the
                // right-edge angle rule and, as type 0, with the knife image.
                for (int q = 0; q < game.rightItems.length; q++) {
                    boolean checkLeftOut = (game.rightItems[q].posX + game.rightItems[q].image.getWidth()/2) < TextCanvas.screenWidth ;
                    boolean checkRightOut = (game.rightItems[q].posX + game.rightItems[q].image.getWidth()/2) > (TextCanvas.screenWidth - game.enemyLeft.getWidth()/2-13) ;
                    boolean checkBottomOut = game.rightItems[q].posY <  20 + game.enemyLeft.getHeight() + 25 ;
                    boolean checkTopOut = game.rightItems[q].posY > 20 ;
                    if (checkBottomOut && checkTopOut && game.rightItems[q].kicked && game.spawnCount > 1 && checkLeftOut && checkRightOut) {
                        game.groundTop = game.groundTop-4;
                        game.runningScore = game.runningScore + 50;
                        int spawnAngle = SinCos.nextRandom(270);
                        if (spawnAngle < 135 && spawnAngle > 90) spawnAngle += 90;
                        if (spawnAngle < 50) spawnAngle += 180;
                        else spawnAngle = 210;
                        game.rightItems[q].posY = 30;
                        game.rightItems[q].posX = TextCanvas.screenWidth-10;
                        game.rightItems[q].frame = spawnAngle;
                        game.rightItems[q].kicked = false;
                        game.rightItems[q].type=SinCos.nextRandom(10)%game.stage;
                        game.initItem(game.rightItems[q]);
                        if ( game.rightItems[q].type==0)
                        {
                            game.rightItems[q].image=game.knifeTopRightImage;
                        }
                    }
                }
            }

            {
                for (int q = 0; q < game.leftItems.length; q++) {
                    // The left zone tests posX itself rather than the item's centre. With a
                    // 40-wide enemyRight, posX must be 1 to 32.
                    boolean checkLeftOut = game.leftItems[q].posX < game.enemyRight.getWidth() / 2+13 ;
                    boolean checkRightOut = game.leftItems[q].posX >0 ;
                    boolean checkBottomOut = game.leftItems[q].posY <  20 + game.enemyRight.getHeight()+25 ;
                    boolean checkTopOut = game.leftItems[q].posY > 20 ;
                    // Scoring here is the same as in the right zone, but it is gated by
                    // spawnDirection > 1 instead of spawnCount > 1.
                    if (checkBottomOut && checkTopOut && game.leftItems[q].kicked && game.spawnDirection > 1 && checkLeftOut && checkRightOut) {
                        game.groundTop = game.groundTop-4;
                        game.runningScore = game.runningScore + 50;
                        int spawnAngle = SinCos.nextRandom(90);
                        if (spawnAngle < 40) spawnAngle = 140;
                        else spawnAngle += 90;
                        game.leftItems[q].posY = 30;
                        game.leftItems[q].posX = 10;
                        game.leftItems[q].frame = spawnAngle;
                        game.leftItems[q].kicked = false;
                        game.leftItems[q].type=SinCos.nextRandom(10)%game.stage;
                        game.initItem(game.leftItems[q]);
                    }
                }

                for (int q = 0; q < game.rightItems.length; q++) {
                    boolean checkLeftOut = game.rightItems[q].posX < game.enemyRight.getWidth() / 2+13 ;
                    boolean checkRightOut = game.rightItems[q].posX >0 ;
                    boolean checkBottomOut = game.rightItems[q].posY <   20 + game.enemyRight.getHeight()+25 ;
                    boolean checkTopOut = game.rightItems[q].posY > 20 ;
                    if (checkBottomOut && checkTopOut && game.rightItems[q].kicked && game.spawnDirection > 1 && checkLeftOut && checkRightOut) {
                        game.groundTop = game.groundTop-4;
                        game.runningScore = game.runningScore + 50;
                        int spawnAngle = SinCos.nextRandom(270);
                        if (spawnAngle < 135 && spawnAngle > 90) spawnAngle += 90;
                        if (spawnAngle < 50) spawnAngle += 180;
                        else spawnAngle = 210;
                        game.rightItems[q].posY = 30;
                        game.rightItems[q].posX = TextCanvas.screenWidth-10;
                        game.rightItems[q].frame = spawnAngle;
                        game.rightItems[q].kicked = false;
                        game.rightItems[q].type=SinCos.nextRandom(10)%game.stage;
                        game.initItem(game.rightItems[q]);
                        if (game.rightItems[q].type==0)
                        {
                            game.rightItems[q].image=game.knifeTopRightImage;
                        }

                    }
                }
            }
        }catch (Exception error) {}
    }
    // Coordinate Logic
    public void checkPlayerHit() {
        int a=0;
        // Costs the player a life for each unkicked item overlapping the player's box and respawns
        // that item at once. Items already kicked are skipped, so a struck item can pass over the
        // player harmlessly. Exceptions are swallowed and end the pass.
        try {
            {
                for (int q = 0; q < game.leftItems.length; q++) {
                    if (game.leftItems[q].kicked==false) {
                        int playerPlayerX = game.player.posX;
                        int playerPlayerY = game.player.posY;
                        int itemItemX = game.leftItems[q].posX;
                        int itemItemY = game.leftItems[q].posY;
                        // posY must lie strictly between player.posY and player.posY plus the
                        // item's own height. So a 20-high item hits a player at posY 200 when its
                        // posY is 201 to 219.
                        boolean verticalMatch = itemItemY > playerPlayerY;
                        boolean verticalMatch1 = itemItemY < playerPlayerY + (game.leftItems[q].image.getHeight());
                        // With player.posX 100 and a stand image 30 wide, an item X below 114
                        // counts, as long as X plus a quarter of its width is above 100.
                        boolean LeftMatch = itemItemX < (playerPlayerX + game.playerStandRight.getWidth() / 3+4);
                        boolean RightMatch = (itemItemX + (game.leftItems[q].image.getWidth() / 4)) > playerPlayerX;
                        if (LeftMatch && RightMatch && verticalMatch && verticalMatch1) {
                            // updateState ends play when the player has no lives left.
                            game.player.lives--;
                            // Sounds are stopped before the hit sound plays, so it replaces
                            // whatever was sounding.
                            game.stopSounds();
                            game.playSound(game.hitSoundPath,1);
                            game.hurt=true;
                            int spawnAngle = SinCos.nextRandom(90);
                            if (spawnAngle < 40) spawnAngle = 140;
                            else spawnAngle += 90;
                            game.leftItems[q].posY = 30;
                            game.leftItems[q].posX = 10;
                            game.leftItems[q].frame = spawnAngle;
                            game.leftItems[q].kicked = false;
                            game.leftItems[q].type=SinCos.nextRandom(10)%game.stage;
                            game.initItem(game.leftItems[q]);
                            game.running=true;
                        }
                    }
                }

                // Right items use the same box. A hit also draws a fresh speed for the respawned
                // item and restores the knife image for type 0.
                for (int q = 0; q < game.rightItems.length; q++) {
                    if (game.rightItems[q].kicked==false) {
                        int playerPlayerX = game.player.posX;
                        int playerPlayerY = game.player.posY;
                        int itemItemX = game.rightItems[q].posX;
                        int itemItemY = game.rightItems[q].posY;
                        boolean verticalMatch = itemItemY > playerPlayerY;
                        boolean verticalMatch1 = itemItemY < playerPlayerY + (game.rightItems[q].image.getHeight());
                        boolean LeftMatch = itemItemX < playerPlayerX + (game.playerStandRight.getWidth() / 3)+4;
                        boolean RightMatch = (itemItemX + (game.rightItems[q].image.getWidth() / 4)) > playerPlayerX;
                        if (LeftMatch && RightMatch && verticalMatch && verticalMatch1) {
                            game.player.lives--;
                            game.stopSounds();
                            game.playSound(game.hitSoundPath,1);
                            game.hurt=true;
                            int spawnAngle = SinCos.nextRandom(270);
                            if (spawnAngle < 135 && spawnAngle > 90) spawnAngle += 90;
                            if (spawnAngle < 50) spawnAngle += 180;
                            else spawnAngle = 210;
                            game.rightItems[q].posY = 30;
                            game.rightItems[q].posX = TextCanvas.screenWidth-10;
                            game.rightItems[q].speed =SinCos.nextRandom(10);
                            game.rightItems[q].frame = spawnAngle;
                            game.rightItems[q].kicked = false;
                            game.rightItems[q].type=SinCos.nextRandom(10)%game.stage;
                            game.initItem(game.rightItems[q]);
                            game.rightRunning=true;
                            if (game.rightItems[q].type==0)
                            {
                                game.rightItems[q].image=game.knifeTopRightImage;
                            }
                        }
                    }
                }
            }
        }catch (Exception e)
        {}
    }

    // Input Handling
    public void handleMenuKeys(int keyCode,int game_action_code) {
        try {
        // action is looked up here from keyCode, while the up and down branches test the
        // game_action_code passed in by onKeyPressed, which is -1 for the soft keys and the select
        // key.
        int action = game.canvas.getGameAction(keyCode);
        // The right soft key is tested first, so it quits from any menu entry.
        if (keyCode == TextCanvas.RIGHT_SOFT_KEY) {
            AxeFighting.quitApp();// Right soft key: quit app
        } else if (keyCode == TextCanvas.LEFT_SOFT_KEY || keyCode == TextCanvas.KEY_5 || keyCode == TextCanvas.KEY_POUND
                || keyCode == TextCanvas.KEY_STAR || action == TextCanvas.ACTION_FIRE) {
            // menuEntry ranges from 0 to 4. The UP and DOWN branches below wrap it, so UP from 0
            // gives 4 and DOWN from 4 gives 0.
            switch (game.menuEntry) {
                case 0://Start
                    // Start begins at stage 2, the first stage that updateState advances from, and
                    // sets lives, groundTop and groundBottom all to 122.
                    game.stage = 2;
                    game.player.lives =game.groundTop= game.groundBottom = 122;
                    game.runningScore = game.score = game.frameTimer = 0;
                    game.kickDirection = 2;
                    // This centres the player. On a 240-wide screen posX becomes 103.
                    game.player.posX = TextCanvas.screenWidth / 2 - 17;
                    game.createItems(game.stage);
                    game.changeState(3);
                    break;
                case 1://Score
                    // The Score entry starts an upload with score 0 and opens the ranking state,
                    // whose keys handleRankingKeys handles.
                    game.canvas.startUpload(0, true);
                    game.changeState(4);
                    break;
                case 2://How to play
                    game.changeState(6);
                    break;
                case 3://Sound
                    // Selecting Sound only flips the flag. Unlike left and right on this entry, it
                    // neither stops nor starts the music.
                    game.soundEnabled = !game.soundEnabled;
                    break;
                case 4://Exit
                    AxeFighting.quitApp();
                    break;
            }

        } else if (keyCode ==TextCanvas.KEY_1 || keyCode == TextCanvas.KEY_3 || keyCode ==TextCanvas.KEY_7
                || keyCode ==TextCanvas.KEY_9) {

        } else if (keyCode ==TextCanvas.KEY_2 || game_action_code ==TextCanvas.ACTION_UP) {
            game.menuEntry = game.menuEntry - 1;
            if(game.menuEntry<0)
            {
                game.menuEntry=4;
            }
        } else if (keyCode ==TextCanvas.KEY_8 || game_action_code ==TextCanvas.ACTION_DOWN) {
            game.menuEntry = game.menuEntry + 1;
            if(game.menuEntry>=5)
            {
                game.menuEntry=0;
            }
        } else if (keyCode ==TextCanvas.KEY_4 || action ==TextCanvas.ACTION_LEFT) {
            switch (game.menuEntry) {
                case 3://Sound
                    // Left and right on the Sound entry both toggle sound, and turning it on
                    // starts the opening music at once.
                    if(game.soundEnabled)
                    {
                        game.soundEnabled = false;
                        game.stopSounds();
                    }
                    else  if (game.soundEnabled==false) {
                        game.soundEnabled = true;
                        game.playSound(game.openingMusicPath,1);
                    }
                    break;
            }
        } else if (keyCode ==TextCanvas.KEY_6 || action ==TextCanvas.ACTION_RIGHT) {
            switch (game.menuEntry) {
                case 3://Sound
                    if(game.soundEnabled)
                    {
                        game.soundEnabled = false;
                        game.stopSounds();
                    }
                    else  if (game.soundEnabled==false) {
                        game.soundEnabled = true;
                        game.playSound(game.openingMusicPath,1);
                    }
                    break;
            }
        }  }
        catch (Exception error)
        {
            // An exception raised while handling a menu key is shown as text through
            // canvas.setStatus rather than reaching the caller.
            canvas.setStatus(error.toString());
        }
    }

    // Movement Handling
    public void handleMovementKeys(int keyCode,int game_action_code) {
        // The right soft key switches to the menu state but does not return, so the same key is
        // still tested against the branches below.
        if (keyCode == TextCanvas.RIGHT_SOFT_KEY) {
            game.changeState(2);
        }
        // Walking and side swings are both blocked while either special-move flag is set. A swing
        // also needs attackCounter above 1.
        if ((keyCode == TextCanvas.KEY_4 || game_action_code == TextCanvas.ACTION_LEFT) && !game.specialLeft && !game.specialRight) {
            // Left and right only swing after KEY_1, KEY_3, KEY_2 or KEY_5 has set kickDirection to 1
            // or 3. The start value of 2 means they move the player instead.
            if (game.attackCounter > 1 && (game.kickDirection == 1 || game.kickDirection == 3)) {
                game.kickDirection = 1;
                attack(1);
            } else {
                game.walking = true;
                game.facing = 2;
                // A posX at or below 2 is pinned to 2. Otherwise one tick moves the player 6 to
                // the left.
                if (game.player.posX <= 2) {
                    game.player.posX = 2;
                } else {
                    game.player.posX = game.player.posX - 6;
                }
            }
        }
        if ((keyCode == TextCanvas.KEY_6 || game_action_code == TextCanvas.ACTION_RIGHT) && !game.specialLeft && !game.specialRight) {
            if (game.attackCounter > 1 && (game.kickDirection == 1 || game.kickDirection == 3)) {
                game.kickDirection = 3;
                attack(3);
            } else {
                game.walking = true;
                game.facing = 1;
                // A posX at or above SCREEN_WIDTH - 26 is pinned there. Otherwise one tick moves
                // the player 6 to the right.
                if (game.player.posX >= TextCanvas.screenWidth - 26) {
                    game.player.posX = TextCanvas.screenWidth - 26;
                } else {
                    game.player.posX = game.player.posX + 6;
                }
            }
        }
        // Attack in the direction the player is facing
        if (keyCode == TextCanvas.KEY_2 || keyCode == TextCanvas.SELECT_KEY || keyCode == TextCanvas.KEY_5) {
            // Walking right sets facing 1, which kicks with direction 3; facing 2 kicks with
            // direction 1.
            if (game.facing == 1) {
                game.kickDirection = 3;
                attack(3);
            } else if (game.facing == 2) {
                game.kickDirection = 1;
                attack(1);
            }
        }
        if (keyCode == TextCanvas.KEY_1) {
            game.facing = 2;
            game.kickDirection = 1;
            attack(1);
        }
        if (keyCode == TextCanvas.KEY_3) {
            game.facing = 1;
            game.kickDirection = 3;
            attack(3);
        }
        // KEY_9 always ends with facing 1 and specialRight started at frame 1. Clearing
        // actionPending makes it fire once per press instead of once per tick.
        if (keyCode == TextCanvas.KEY_9) {
            game.stopSounds();
            game.playSound(game.kickSoundPath3, 1);
            if (game.facing == 1) {
                game.specialRight = true;
                game.specialRightFrame = 1;
            } else if (game.facing == 2) {
                game.facing = 1;
                game.specialRight = true;
                game.specialRightFrame = 1;
            }
            actionPending = false;
        }
        // KEY_7 mirrors KEY_9, ending with facing 2 and specialLeft started at frame 1.
        if (keyCode == TextCanvas.KEY_7) {
            game.stopSounds();
            game.playSound(game.kickSoundPath3, 1);
            if (game.facing == 2) {
                game.specialLeft = true;
                game.specialLeftFrame = 1;
            } else if (game.facing == 1) {
                game.facing = 2;
                game.specialLeft = true;
                game.specialLeftFrame = 1;
            }
            actionPending = false;
        }
        // frameTimer 5 makes updateState skip the stage-advance check in this tick before it
        // resets frameTimer. State 5 is the pause state that handlePauseKeys serves.
        if (keyCode == TextCanvas.LEFT_SOFT_KEY) {
            game.frameTimer = 5;
            game.changeState(5);
        }
    }

    // Hits the items within reach of the player's swing; a bonus is added for multiple hits
    public void attack(int direction) {
        // Tests both item arrays against a kick box beside the player and marks each unkicked item
        // inside the box as kicked. The box is chosen from game.kickDirection, which every caller
        // sets just before calling. Each struck item adds one point, and a bonus follows for
        // multi-hit swings.
        hitCount = 0;
        if (game.leftItems != null && game.rightItems != null) {
            // kickDirection 3 kicks to the right and 1 to the left. No swing
            // happens while attackCounter is below 2.
            if (game.kickDirection == 3 && game.attackCounter >= 2) {
                for (int q = 0; q < game.leftItems.length; q++) {
                    // This test uses posX plus a quarter of the item's width. With player.posX 100
                    // and a 40-wide kick sprite, that value must be 116 to 141. Vertically, posY
                    // plus half the item's height must lie between player.posY - 10 and
                    // player.posY plus half the sprite's height.
                    if (game.leftItems[q].posX + game.leftItems[q].image.getWidth() / 4 > 5 + game.player.posX + game.playerKickRight.getWidth() / 4
                            && game.leftItems[q].posX + game.leftItems[q].image.getWidth() / 4
                            < game.player.posX + game.playerKickRight.getWidth() / 2 + 22
                            && game.leftItems[q].posY + game.leftItems[q].image.getHeight() / 2 < game.player.posY + game.playerKickRight.getHeight() / 2
                            && game.leftItems[q].posY + game.leftItems[q].image.getHeight() / 2 > game.player.posY - 10 && !game.leftItems[q].kicked) {
                        game.stopSounds();
                        game.playSound(game.kickSoundPath2, 1);
                        // Setting kicked makes checkPlayerHit ignore the item and lets
                        // checkEnemyHit score it. wasHit is set alongside it.
                        game.leftItems[q].kicked = true;
                        game.leftItems[q].wasHit = true;
                        // A struck knife is sent back along angle 45 with step 15. Other types
                        // get size -30 so they rise until the top reset respawns them.
                        if (game.leftItems[q].type == 0) {
                            game.leftItems[q].size = 15;
                            game.leftItems[q].frame = 45;
                            game.leftItems[q].image = game.knifeBottomRightImage;
                        } else if (game.leftItems[q].type == 1) {
                            game.leftItems[q].size = -30;
                        } else if (game.leftItems[q].type == 2) {
                            game.leftItems[q].size = -30;
                        } else if (game.leftItems[q].type == 3) {
                            game.leftItems[q].size = -30;
                        }
                        hitCount++;
                        game.runningScore++;
                    }
                }
                // Right-side items face the same box, so one swing can strike items from both
                // arrays.
                for (int q = 0; q < game.rightItems.length; q++) {
                    if (game.rightItems[q].posX + game.rightItems[q].image.getWidth() / 4 > 5 + game.player.posX + game.playerKickRight.getWidth() / 4
                            && game.rightItems[q].posX + game.rightItems[q].image.getWidth() / 4
                            < game.player.posX + game.playerKickRight.getWidth() / 2 + 22
                            && game.rightItems[q].posY + game.rightItems[q].image.getHeight() / 2 < game.player.posY + game.playerKickRight.getHeight() / 2
                            && game.rightItems[q].posY + game.rightItems[q].image.getHeight() / 2 > game.player.posY - 10
                            && !game.rightItems[q].kicked) {
                        game.stopSounds();
                        game.playSound(game.kickSoundPath2, 1);
                        game.rightItems[q].kicked = true;
                        game.rightItems[q].wasHit = true;
                        if (game.rightItems[q].type == 0) {
                            game.rightItems[q].size = 15;
                            game.rightItems[q].frame = 45;
                            game.rightItems[q].image = game.knifeBottomRightImage;
                        } else if (game.rightItems[q].type == 1) {
                            game.rightItems[q].size = -30;
                        } else if (game.rightItems[q].type == 2) {
                            game.rightItems[q].size = -30;
                        } else if (game.rightItems[q].type == 3) {
                            game.rightItems[q].size = -30;
                        }
                        hitCount++;
                        game.runningScore++;
                    }
                }
            }
            if (game.kickDirection == 1 && game.attackCounter >= 2) {
                for (int q = 0; q < game.leftItems.length; q++) {
                    // The left box is narrower. With player.posX 100 and a 40-wide kickLeft
                    // sprite, the quarter-width point must be 81 to 101. Its lower vertical limit
                    // is player.posY - 15.
                    if (game.leftItems[q].posX + game.leftItems[q].image.getWidth() / 4 > game.player.posX - 20
                            && game.leftItems[q].posX + game.leftItems[q].image.getWidth() / 4 < game.player.posX + game.playerKickLeft.getWidth() / 4 - 8
                            && game.leftItems[q].posY + game.leftItems[q].image.getHeight() / 2 < game.player.posY + game.playerKickLeft.getHeight() / 2
                            && game.leftItems[q].posY + game.leftItems[q].image.getHeight() / 2 > game.player.posY - 15 && !game.leftItems[q].kicked) {
                        game.stopSounds();
                        game.playSound(game.kickSoundPath2, 1);
                        game.leftItems[q].kicked = true;
                        game.leftItems[q].wasHit = true;
                        if (game.leftItems[q].type == 0) {
                            game.leftItems[q].size = 15;
                            // Frame 315 with the left knife image mirrors the right kick's frame
                            // 45.
                            game.leftItems[q].frame = 315;
                            game.leftItems[q].image = game.knifeBottomLeftImage;
                        } else if (game.leftItems[q].type == 1) {
                            game.leftItems[q].size = -30;
                        } else if (game.leftItems[q].type == 2) {
                            game.leftItems[q].size = -30;
                        } else if (game.leftItems[q].type == 3) {
                            game.leftItems[q].size = -30;
                        }
                        hitCount++;
                        game.runningScore++;
                    }
                }
                for (int q = 0; q < game.rightItems.length; q++) {
                    if (game.rightItems[q].posX + game.rightItems[q].image.getWidth() / 4 > game.player.posX - 20
                            && game.rightItems[q].posX + game.rightItems[q].image.getWidth() / 4 < game.player.posX + game.playerKickLeft.getWidth() / 4 - 8
                            && game.rightItems[q].posY + game.rightItems[q].image.getHeight() / 2 < game.player.posY + game.playerKickLeft.getHeight() / 2
                            && game.rightItems[q].posY + game.rightItems[q].image.getHeight() / 2 > game.player.posY - 15
                            && !game.rightItems[q].kicked) {
                        game.stopSounds();
                        game.playSound(game.kickSoundPath2, 1);
                        game.rightItems[q].kicked = true;
                        game.rightItems[q].wasHit = true;
                        if (game.rightItems[q].type == 0) {
                            game.rightItems[q].size = 15;
                            game.rightItems[q].frame = 315;
                            game.rightItems[q].image = game.knifeBottomLeftImage;
                        } else if (game.rightItems[q].type == 1) {
                            game.rightItems[q].size = -30;
                        } else if (game.rightItems[q].type == 2) {
                            game.rightItems[q].size = -30;
                        } else if (game.rightItems[q].type == 3) {
                            game.rightItems[q].size = -30;
                        }
                        hitCount++;
                        game.runningScore++;
                    }
                }
            }
        }
        // Each struck item has already added 1. Three hits in one swing total 3 + 100 = 103, two
        // total 2 + 50 = 52, and a single hit adds just 1.
        if (hitCount >= 3) {
            game.runningScore = game.runningScore + 100;
        } else if (hitCount >= 2) {
            game.runningScore = game.runningScore + 50;
        }
    }

    /**
     * While paused, the right soft key goes to the menu and the left soft key resumes play in
     * state 3. Other keys are ignored.
     */
    public void handlePauseKeys(int keyCode) {
        if (keyCode == TextCanvas.RIGHT_SOFT_KEY) {
            game.changeState(2);
        } else if (keyCode == TextCanvas.LEFT_SOFT_KEY) {
            game.changeState(3);
        }
    }

    /**
     * The left soft key returns to the menu, and up and down scroll the help text. The tests are
     * independent, so one key can trigger more than one of them.
     */
    public void handleHelpKeys(int keyCode,int game_action_code) {

        if (keyCode ==TextCanvas.LEFT_SOFT_KEY ) {
            game.changeState(2);
        }
        if (keyCode ==TextCanvas.KEY_2 || game_action_code ==TextCanvas.ACTION_UP) {

            canvas.scrollUp();
        }
        if (keyCode ==TextCanvas.KEY_8 || game_action_code ==TextCanvas.ACTION_DOWN) {
           canvas.scrollDown();
        }
    }

    public void handleGameOverKeys(int keyCode,int game_action_code) {
        if (keyCode ==TextCanvas.LEFT_SOFT_KEY || game_action_code ==TextCanvas.ACTION_FIRE || keyCode == TextCanvas.KEY_5) {
            // Both exits copy the running score into game.score, but only
            // this one saves it.
            game.score = game.runningScore;
            // Both exits clear enemiesDefeated.
            game.enemiesDefeated = 0;
            game.saveScore();
            // handleRankingKeys treats screenState 1 as the upload choice, and the score is saved
            // before the state changes.
            game.canvas.screenState =1;
            game.changeState(4);
        } else if (keyCode ==TextCanvas.RIGHT_SOFT_KEY) {
            game.score = game.runningScore;
            game.enemiesDefeated = 0;
            game.changeState(2);
        }
    }

    /**
     * keyCode is not read. Clearing both flags ends the walking pose and stops updateState from
     * replaying the last key.
     */
    public void clearInput(int keyCode) {
   game.walking = false;
        actionPending = false;
    }

    // Key dispatch by game state
    public void onKeyPressed(int keyCode) {
        // -1 means no game action. The soft keys and select keep it, so branches that test game
        // actions never match them.
        int game_action_code = -1;
        if (keyCode != TextCanvas.LEFT_SOFT_KEY && keyCode != TextCanvas.RIGHT_SOFT_KEY && keyCode != TextCanvas.SELECT_KEY) {
            game_action_code =game.canvas.getGameAction(keyCode);
        }
        // These are stored before dispatch, so a tick that finds actionPending set in state 3
        // reads the key that was just pressed.
        lastKeyCode = keyCode;
        lastGameAction = game_action_code;
        switch (game.state) {
            // State 1 waits for a key: the right soft key quits, and any other key runs the
            // network lookup below.
            case 1:
                if (keyCode == TextCanvas.RIGHT_SOFT_KEY) {
                    AxeFighting.quitApp();
                    break;
                }
                // The fetch runs inside the key handler, so the caller waits for the reply. A
                // failure or parse error is caught and printed, and the game stays in state 1.
                try { game.canvas.tel = HttpFetcher.fetch("http://game.example/api/mrt.jsp?vid=VENDOR_ID&gid=GAME_ID");
                    System.out.println("Phoneid = " +  game.canvas.tel);
                    game.canvas.blinkOn = false;
                    // The reply must be at least 8 characters long. Its first 8 must differ from
                    // one excluded literal and parse as a positive int, for example 12345678,
                    // before blinkOn is set and the menu opens.
                    if ( game.canvas.tel!=null && game.canvas.tel.length()>=8) {
                        game.canvas.tel= game.canvas.tel.substring(0, 8);
                        if (!game.canvas.tel.equals("99999999") && Integer.parseInt(game.canvas.tel)>0){
                            game.canvas.blinkOn = true;
                            game.changeState(2);
                        }
                    }
                }
                catch (Exception e) { System.out.println("Phoneid = " +  e); }
                break;
            case 2:
                handleMenuKeys(keyCode, game_action_code);
                break;
            case 3:
                // In play the key is only recorded. Sounds stop on each press, and the move itself
                // happens on the next updateState tick.
                game.stopSounds();
                actionPending = true;
                break;
            case 4:
                handleRankingKeys( keyCode, game_action_code);
                break;
            case 5:
                handlePauseKeys(keyCode);
                break;
            case 6:
                handleHelpKeys(keyCode, game_action_code);
                break;
            case 10:
                handleGameOverKeys(keyCode, game_action_code);
                break;
        }
    }

    /**
     * Key handling depends on canvas.screenState: 0 toggles between two labels, 1 is a two-entry
     * menu, 3 pages through records, and 4 can only leave. Screen 2 ignores keys.
     */
    public void handleRankingKeys(int keyCode,int game_action_code) {
        if ( game.canvas.screenState ==  0) {
            if (game_action_code ==  TextCanvas.ACTION_UP) {
                 game.canvas.showingUpperLabel = !game.canvas.showingUpperLabel;  // Toggle between the two options
            } else if (game_action_code == TextCanvas.ACTION_DOWN) {
                game.canvas.showingUpperLabel = !game.canvas.showingUpperLabel;
            }  if ((keyCode == TextCanvas.LEFT_SOFT_KEY) || (game_action_code == TextCanvas.ACTION_FIRE)) {
                if ( game.canvas.showingUpperLabel) {
                     game.canvas.screenState = 1;  // Go to the upload choice
                } else {
                     game.canvas.startUpload(0, true);
                }
            }
        } else if ( game.canvas.screenState == 1) {
            if (game_action_code == TextCanvas.ACTION_UP) {
                 // menuIndex stops at 0 and 1 rather than wrapping.
                 game.canvas.menuIndex--;
                if ( game.canvas.menuIndex < 0) game.canvas.menuIndex = 0;
            } else if (game_action_code ==  TextCanvas.ACTION_DOWN) {
                 game.canvas.menuIndex++;
                if ( game.canvas.menuIndex > 1) game.canvas.menuIndex = 1;
            }
            if ( game_action_code ==  TextCanvas.ACTION_FIRE || keyCode ==  TextCanvas.LEFT_SOFT_KEY) {
                if ( game.canvas.menuIndex == 0) {
                     // Entry 0 sets inputTarget to 1 and opens a text box using message 15 with
                     // empty text. Entry 1 uploads game.score.
                     game.canvas.inputTarget =1;
                     game.canvas.showTextBox( game.canvas.messages[15], "",  0,  4);
                } else if ( game.canvas.menuIndex == 1) {
                     game.canvas.startUpload( game.score, false);
                }
            }
        } else if ( game.canvas.screenState != 2) {
            if ( game.canvas.screenState == 3) {
                if (game_action_code ==  TextCanvas.ACTION_UP) {
                     // The upper bound passed to clamp is recordTotal - pageSize + 1, so 20
                     // records with a page of 5 gives 16.
                     game.canvas.pageStart =  game.canvas.clamp( game.canvas.pageStart - 1, 0,  game.canvas.recordTotal -  game.canvas.pageSize + 1, false);
                } else if (game_action_code ==  TextCanvas.ACTION_DOWN) {
                     game.canvas.pageStart =  game.canvas.clamp( game.canvas.pageStart + 1, 0,  game.canvas.recordTotal -  game.canvas.pageSize + 1, false);
                } else if (keyCode ==  TextCanvas.LEFT_SOFT_KEY) {
                    game.changeState(2);  // Return to menu
                } else if (keyCode ==  TextCanvas.RIGHT_SOFT_KEY) {
                    game.changeState(2);  // Return to menu
                }
            } else if ( game.canvas.screenState == 4 && keyCode ==  TextCanvas.LEFT_SOFT_KEY) {
                game.changeState(2);  // Return to menu
            }
        }
        // Outside screenStates 2 and 3, the right soft key returns to the menu from here.
        if ( game.canvas.screenState == 3) {
            if (keyCode ==  TextCanvas.LEFT_SOFT_KEY) {
                game.changeState(2);  // Return to menu
            }
        } else if ( game.canvas.screenState != 2 && keyCode ==  TextCanvas.RIGHT_SOFT_KEY) {
            game.changeState(2);  // Return to menu
        }
    }

}
