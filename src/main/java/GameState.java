/*
 * Drives a level's life cycle along with the per-frame HUD and event hooks. The constructor
 * registers the instance, has the script loader and board load their objects, and reads the text
 * table. advanceLoad is then called repeatedly, doing one stage per call, until isTransition is
 * set elsewhere and it starts the level. nextLevel rewinds the stages and moves to the next level,
 * and resetGame clears the run once the last level is passed. The other methods react to game
 * events, draw the HUD and turn two enemy types toward the object in grid[0][0].
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameState {
    String[] texts;
    int[] scoreValues;
    boolean pending;
    int counter;
    int maxCount;
    int stepCount;
    static boolean finished;
    static int stage;
    Image hudImage1;
    Image hudImage2;
    Image hudImage3;
    Image hudImage4;
    Image hudImage5;
    Image hudImage6;
    Image hudSprites;
    String tagPrefix;
    String labelPrefix;
    int charIndex;
    int drawX;
    int bonusCount;
    int powerCount;
    int extraCount;
    int countOffset;
    static int openAreas;

    public GameState() {
        this.texts = new String[100];
        this.scoreValues = new int[6];
        this.pending = false;
        this.stepCount = 0;
        this.tagPrefix = "1p";
        this.labelPrefix = "L:";
        this.charIndex = 0;

        GameConfig.gameState = this;
        // Both loads go through GameConfig, so scriptLoader and levelManager must be assigned
        // before this constructor runs.
        GameConfig.scriptLoader.loadObjects();
        GameConfig.levelManager.loadObjects();

        this.onInit();

        GameConfig.tickTimer = 0;
        this.stepCount = 0;

        try {
            int textIndex = 0;
            // When the resource is absent or holds fewer than 50 strings, the exception is caught
            // and any slots not yet read stay null.
            DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/sets/text.ame"));

            // Only every second slot is filled.
            for (int lineIndex = 0; lineIndex < 100; lineIndex++, lineIndex++) {
                this.texts[lineIndex] = stream.readUTF();
            }

            stream.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Performs one loading stage per call, counting calls in stepCount, and returns that stage's
     * weight: 5, 40, 10, 15, 25 and 5 for calls 1 to 6, which total 100, then 0 afterwards. level
     * also selects the tile mask in updateTiles, so it must lie in 0..13.
     */
    public int advanceLoad(int level) {
        this.stepCount++;
        if (this.stepCount == 1) {
            GameConfig.levelManager.clearAll();
            return 5;
        }

        if (this.stepCount == 2) {
            GameConfig.levelManager.imageCache.updateTiles(level);
            return 40;
        }

        if (this.stepCount == 3) {
            GameConfig.scriptLoader.loadScript("level" + level + ".ame");
            return 10;
        }

        if (this.stepCount == 4) {
            GameConfig.levelSet.loadMap("level" + level + ".map");
            return 15;
        }

        if (this.stepCount == 5) {
            GameConfig.enemies.load("adder" + level + ".ame");
            return 25;
        }

        // From call 6 on, each call raises isPending and waits. Once isTransition is set, that
        // same call clears both flags, runs the level script on the map assets before updating the
        // camera, resets and respawns the hero, and reports the level as loaded.
        if (this.stepCount > 5) {
            GameConfig.isPending = true;
            if (GameConfig.isTransition) {
                GameConfig.isTransition = false;
                GameConfig.isPending = false;
                System.gc();
                
                GameConfig.scriptLoader.levelScript.runScript(GameConfig.levelSet.assets, Level.camera);
                Level.camera.update();
                
                this.onReset(level);
                GameConfig.isNewLevel = false;
                GameConfig.stateIndex = 1;
                GameConfig.weaponLevel = 0;
                GameConfig.hero.respawn(false);
                
                this.onLevelLoaded(GameConfig.currentLevel);
            }

            if (this.stepCount == 6) {
                return 5;
            }
        }

        return 0;
    }

    /**
     * fireCount becomes one more than weaponLevel, which gives 1 right after a level start because
     * advanceLoad sets weaponLevel to 0.
     */
    public static void markReady() {
        GameConfig.isReady = true;
        GameConfig.fireCount = GameConfig.weaponLevel + 1;
    }

    public void nextLevel() {
        GameConfig.isNewLevel = true;
        GameConfig.tickTimer = 0;
        this.stepCount = 0;
        // stepCount was zeroed above so that the next advanceLoad calls rerun every stage. When
        // currentLevel reaches levelCount (for example the fourth increment with levelCount 4),
        // the game is reset instead.
        GameConfig.currentLevel++;
        GameConfig.isReady = false;
        
        if (GameConfig.currentLevel == GameConfig.levelCount) {
            stage = 0;
            finished = true;
            this.resetGame();
        }
    }

    public void resetGame() {
        // Leaves only the OK command on the canvas and clears the play flags, going back to level
        // 0.
        GameConfig.gameController.removeCommand(GameConfig.gameController.menuCommand);
        GameConfig.gameController.removeCommand(GameConfig.gameController.playCommand);
        GameConfig.gameController.removeCommand(GameConfig.gameController.pauseCommand);
        GameConfig.gameController.pushCommand(GameConfig.gameController.okCommand);
        
        GameConfig.currentLevel = 0;
        GameConfig.isNewLevel = false;
        GameConfig.stateIndex = 0;
        GameConfig.isTrail = false;
        GameConfig.isRunning = false;
        GameConfig.isDirty = false;
        GameConfig.isBoss = false;
        GameConfig.isTransition = false;
        
        if (GameConfig.inputHandler.titleImage == null) {
            try {
                GameConfig.inputHandler.titleImage = Image.createImage("/title/title.png");
            } catch (IOException ignored) {
            }
        }
    }

    public void onInit() {
    }

    public void setBackgroundColor(Graphics graphics, int levelIndex) {
        graphics.setColor(GameConfig.COLOR_WHITE);
    }

    public void drawHud(Graphics graphics) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT. The bar drawn next is 18 by 3 pixels at x 16,
        // with a 16-pixel interior starting at x 17.
        graphics.drawImage(GameConfig.levelManager.imageCache.tileImages[12][0].image, 2, 2, 20);
        graphics.setColor(GameConfig.COLOR_BAR);
        graphics.fillRect(16, 8, 18, 3);
        graphics.setColor(GameConfig.COLOR_GREEN);
        // sequenceId * 16 / 8 gives two pixels per unit. So sequenceId 8, which event 8 sets,
        // fills all 16 pixels, and 4 fills half.
        this.drawX = GameConfig.levelManager.grid[0][0].sequenceId * 16 / 8;
        graphics.fillRect(17, 9, this.drawX, 1);
        graphics.setColor(GameConfig.COLOR_WHITE);
        
        graphics.drawImage(GameConfig.levelManager.imageCache.tileImages[9][0].image, 42, 2, 20);
        graphics.drawString("x" + this.extraCount, 54, 0, 20);
        
        this.countOffset = 0;
        // Counter shows one more once openAreas reaches the firstArea entry of the next
        // level; the index needs currentLevel + 1 within the table.
        if (openAreas >= Hero.firstArea[GameConfig.currentLevel + 1]) {
            this.countOffset = 1;
        }
        
        graphics.drawImage(GameConfig.levelManager.imageCache.tileImages[11][0].image, 82, 2, 20);
        graphics.drawString("x" + (GameConfig.currentLevel + this.countOffset), 94, 0, 20);
        
        // frameTick counts down once per HUD draw, so the 90 set by event 4 keeps the text on
        // screen for 90 draws.
        if (Hero.frameTick > 0) {
            Hero.frameTick--;
            graphics.setColor(GameConfig.COLOR_WHITE);
            // Anchor 1 | TOP centres the text horizontally at half the view width.
            graphics.drawString("Extra Power!", GameConfig.viewWidth / 2, 24, 1 | Graphics.TOP);
        }
    }

    public void onEvent(int eventType, int param1, int param2) {
    }

    public void updateEnemySprite(Graphics graphics, Sprite sprite, int x, int y) {
        if (sprite.typeId == 18) {
            // Type 18 takes angle 96 when it is right of grid[0][0] and 32 otherwise, with equal x
            // counting as otherwise. frame is reset only when animIndex changes, so a running
            // animation is not restarted on every call.
            if (sprite.position[0] > GameConfig.levelManager.grid[0][0].position[0]) {
                if (sprite.animIndex != 1) {
                    sprite.frame = 3;
                    sprite.animIndex = 1;
                }
                sprite.angle = 96;
            } else {
                if (sprite.animIndex != 0) {
                    sprite.frame = 0;
                    sprite.animIndex = 0;
                }
                sprite.angle = 32;
            }
        } else if (sprite.typeId == 27) {
            if (sprite.position[0] > GameConfig.levelManager.grid[0][0].position[0]) {
                // For type 27, animIndex 2 or 3 becomes 3 on the right and 2 on the left.
                // animIndex 4 stays 4 but has its frame set on every call. Any other animIndex
                // becomes 1 or 0.
                if (sprite.animIndex != 2 && sprite.animIndex != 3) {
                    if (sprite.animIndex == 4) {
                        sprite.frame = 1;
                        sprite.animIndex = 4;
                    } else if (sprite.animIndex != 1) {
                        sprite.frame = 4;
                        sprite.animIndex = 1;
                    }
                } else {
                    sprite.frame = 7;
                    sprite.animIndex = 3;
                }
                sprite.angle = 96;
            } else {
                if (sprite.animIndex != 2 && sprite.animIndex != 3) {
                    if (sprite.animIndex == 4) {
                        sprite.frame = 0;
                        sprite.animIndex = 4;
                    } else if (sprite.animIndex != 0) {
                        sprite.frame = 0;
                        sprite.animIndex = 0;
                    }
                } else {
                    sprite.frame = 6;
                    sprite.animIndex = 2;
                }
                sprite.angle = 32;
            }
        }
    }

    public void onStart(int phase) {
        if (phase == 0) {
            markReady();
            return;
        }
    }

    public void onReset(int level) {
        Hero.fastMove = false;
    }

    public void onSwitch(int switchId, boolean state) {
    }

    public void killPlayer(int killerType) {
        GameConfig.levelManager.grid[0][0].active = 0;
    }

    /**
     * Only types 4 to 8 have an effect. 6 counts an extra, 5 and 7 count an opened area, 4 starts
     * fast movement along with the 90-draw message, and 8 fills the HUD bar.
     */
    public void onGameEvent(int eventType, int param1, int param2, int param3) {
        if (eventType == 6) {
            this.extraCount++;
        }

        if (eventType == 5 || eventType == 7) {
            openAreas++;
        }

        if (eventType == 4) {
            Hero.fastMove = true;
            Hero.frameTick = 90;
        }

        if (eventType == 8) {
            GameConfig.levelManager.grid[0][0].sequenceId = 8;
        }
    }

    public void fireShot() {
        if (Hero.facing == 0) {
            GameConfig.levelManager.spawnAtBase(1, 2, 0, 0, 32, 127);
        } else {
            GameConfig.levelManager.spawnAtBase(1, 2, 0, 0, 96, 127);
        }
    }

    public void onPause() {
    }

    public void onTick(int tick) {
    }

    public void onLevelLoaded(int level) {
        if (level == 0) {
            this.extraCount = 0;
        }
        // extraCount resets only at level 0, so extras carry over between later levels.
        GameConfig.pendingLevel = 5;
    }

    public void onProgress(int progress, int total) {
    }

    static {
        // openAreas is static and resetGame does not touch it, so its count carries across games.
        finished = false;
        stage = 0;
        // Static init reads Hero.firstArea and GameConfig, so both classes initialise when
        // GameState is first used.
        openAreas = Hero.firstArea[GameConfig.currentLevel];
    }
}
