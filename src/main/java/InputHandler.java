/*
 * Drives the title screen as a small state machine. render draws the screen for the current state
 * and makes one-shot transitions, and update reads the direction and OK flags held in Game to move
 * cursors or change state. State 0 is a single setup frame, 1 is the title menu, 2 the options
 * list, 4 the scrolling help text and 99 the start of a new game. The constructor loads every
 * label and help line from resource files and registers the instance in GameConfig.inputHandler. Option
 * choices live in GameConfig.lastKey, GameConfig.musicMode and GameConfig.soundFlags, which the options screen both
 * edits and displays.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Title menu with its options and help screens
class InputHandler {
    /**
     * When true, the first menu entry shows continueLabel and OK resumes play instead of starting
     * a new game. It is cleared once used.
     */
    boolean continueAvailable = false;
    Image tigerImage;
    Image titleImage;
    /**
     * titleHeight and titleHeightCached both take the title image's height. render compares them
     * with the screen size to decide whether the background must be cleared first.
     */
    int titleHeight = 0;
    int titleHeightCached = 0;
    int titleX = 0;
    int titleY = 0;
    int loopIndex;
    int lineY;
    int state = 0;
    /**
     * Counts render calls since the last state change. Branches set it to -1 so that the increment
     * at the end of render leaves it at 0.
     */
    int stateTimer = 0;
    String gameTitle = "akatora";
    int menuCursor = 0;
    String[] menuItems = new String[5];
    int optionCursor = 0;
    String[] optionLabels = new String[4];
    int selectedSlot = 0;
    String[] slotNames = new String[3];
    /**
     * Shown for option row 1 and indexed by GameConfig.musicMode. State 99 sets GameConfig.lives to the
     * same numbers, 3, 5 and 1.
     */
    String[] speedOptions = { "3", "5", "1" };
    String[] modeNames = new String[3];
    String[] difficultyNames = new String[2];
    String helpLabel;
    String newGameLabel;
    String aboutLabel;
    String continueLabel;
    String backLabel;
    String helpTitle;
    /**
     * Holds up to 20 help lines. helpLineCount says how many were actually read.
     */
    String[] helpLines = new String[20];
    int helpLineCount = 0;
    int helpScroll = 0;
    /**
     * Stays at its earlier value unless the help text has at least a screenful of lines.
     */
    int maxHelpScroll = 0;
    String[] digitLabels = { "1", "2", "3", "4", "5" };
    String[] zeroLabels = { "0", "0", "0", "0", "0" };

    public InputHandler() {
        GameConfig.inputHandler = this;
        try {
            // Strings are read in a fixed order, so an entry's position in lang.ame decides which
            // label receives it, and mode names come in the order 2, 0, 1. A missing or short file
            // stops reading at the failing entry and leaves the remaining labels null, because the
            // exception is ignored.
            DataInputStream reader = new DataInputStream(getClass().getResourceAsStream("/sets/lang.ame"));
            gameTitle = reader.readUTF();
            menuItems[0] = reader.readUTF();
            menuItems[1] = reader.readUTF();
            menuItems[2] = reader.readUTF();
            menuItems[3] = reader.readUTF();
            menuItems[4] = reader.readUTF();
            optionLabels[0] = reader.readUTF();
            modeNames[2] = reader.readUTF();
            modeNames[0] = reader.readUTF();
            modeNames[1] = reader.readUTF();
            optionLabels[2] = reader.readUTF();
            difficultyNames[0] = reader.readUTF();
            difficultyNames[1] = reader.readUTF();
            optionLabels[1] = reader.readUTF();
            slotNames[0] = reader.readUTF();
            slotNames[1] = reader.readUTF();
            this.helpLabel = reader.readUTF();
            optionLabels[3] = reader.readUTF();
            // The third slot name reuses the fourth option label instead of reading its own entry.
            slotNames[2] = optionLabels[3];
            this.newGameLabel = reader.readUTF();
            this.aboutLabel = reader.readUTF();
            this.continueLabel = reader.readUTF();
            this.backLabel = reader.readUTF();
            this.helpTitle = reader.readUTF();
            // The last two strings go into shared game state rather than into this class.
            GameConfig.gameState.labelPrefix = reader.readUTF();
            GameConfig.gameState.tagPrefix = reader.readUTF();
            reader.close();
        } catch (Exception e) {
        }
        // Initialize help lines from assets
        try {
            loopIndex = 0;
            DataInputStream helpReader = new DataInputStream(getClass().getResourceAsStream("/sets/help.ame"));
            // Reading stops at the first failing readUTF, including end of file. helpLineCount
            // therefore equals the number of strings present, at most 20.
            for (loopIndex = 0; loopIndex < 20; loopIndex++) {
                helpLines[loopIndex] = helpReader.readUTF();
                helpLineCount++;
            }
            helpReader.close();
        } catch (Exception e) {
        }
        try {
            tigerImage = Image.createImage("/title/tiger.png");
        } catch (IOException e) {
            tigerImage = null;
        }
        // Load title
        try {
            titleImage = Image.createImage("/title/title.png");
            // If the image cannot be loaded, titleImage stays null and render draws the text title
            // instead.
            titleHeight = titleImage.getHeight();
            titleHeightCached = titleImage.getHeight();
        } catch (IOException e) {
            // No title image available
        }
    }

    public void render(final Graphics rg) {
        // One-shot setup frame. It frees the tiger image, enables the OK command and clears any
        // pending OK press so the menu does not react to it.
        if (state == 0) {
            rg.setColor(GameConfig.COLOR_BAR);
            tigerImage = null;
            System.gc();
            state = 1;
            // Set to -1 so the increment at the end of render leaves stateTimer at 0 for the first
            // title frame.
            stateTimer = -1;
            GameConfig.gameController.pushCommand(GameConfig.gameController.okCommand);
            GameConfig.isTransition = false;
        }
        // Title screen
        else if (state == 1) {
            // Title
            if (titleImage != null && !GameState.finished) {
                titleX = GameConfig.viewWidth / 2;
                titleY = 0;
                // The clear is skipped only when both cached title sizes equal the screen width
                // and view height, so the image alone repaints the area.
                if (titleHeight != GameConfig.viewWidth || titleHeightCached != GameConfig.viewHeight) {
                    GameConfig.levelSet.clearScreen(rg);
                }
                rg.drawImage(titleImage, titleX, titleY, Graphics.HCENTER | Graphics.TOP);
            } else {
                GameConfig.levelSet.clearScreen(rg);
                // While the finished flag is set, each frame advances GameState.stage. When it
                // reaches 120 the flag drops and later frames show the normal title.
                if (GameState.finished) {
                    GameState.stage++;
                    if (GameState.stage == 120) {
                        GameState.finished = false;
                    }
                    rg.setColor(GameConfig.COLOR_WHITE);
                    rg.drawString("Well done.", 10, 4, 0x10 | Graphics.LEFT);
                    rg.drawString("You are a real", 10, 20, 0x10 | Graphics.LEFT);
                    rg.drawString("火影忍者", 10, 36, 0x10 | Graphics.LEFT);
                    rg.drawString("an can be proud.", 10, 52, 0x10 | Graphics.LEFT);
                }
                // Draw game title
                else {
                    rg.setColor(GameConfig.COLOR_WHITE);
                    rg.drawString("火影忍者", GameConfig.viewWidth / 2, 20, 0x10 | Graphics.HCENTER);
                }
            }
            // Draw menu items
            rg.setColor(GameConfig.COLOR_WHITE);
            // Only the entry under the cursor is drawn, between the two arrows. With continue
            // available, entry 0 reads as the continue label.
            if (continueAvailable && menuCursor == 0) {
                rg.drawString(continueLabel, GameConfig.viewWidth / 2, GameConfig.viewHeight - 16, 0x10 | Graphics.HCENTER);
            } else {
                rg.drawString(menuItems[menuCursor], GameConfig.viewWidth / 2, GameConfig.viewHeight - 16,
                        0x10 | Graphics.HCENTER);
            }
            rg.setColor(GameConfig.colorAccent);
            rg.drawString("<<", GameConfig.viewWidth / 2 - 35, GameConfig.viewHeight - 16, 0x10 | Graphics.HCENTER);
            rg.drawString(">>", GameConfig.viewWidth / 2 + 35, GameConfig.viewHeight - 16, 0x10 | Graphics.HCENTER);
        }
        // Options screen
        else if (state == 2) {
            GameConfig.levelSet.clearScreen(rg);
            // Draw 4 lines
            for (loopIndex = 0; loopIndex < 4; loopIndex++) {
                rg.setColor(GameConfig.COLOR_WHITE);
                if (optionCursor == loopIndex) {
                    rg.setColor(GameConfig.colorAccent);
                }
                // Option name
                rg.drawString(optionLabels[loopIndex], 2, 2 + (loopIndex) * GameConfig.hudAlpha, 0x10 | Graphics.LEFT);
                // Current values
                if (loopIndex == 0) {
                    rg.drawString(modeNames[GameConfig.lastKey], GameConfig.viewWidth / 2 + 14, 2 + (loopIndex) * GameConfig.hudAlpha,
                            0x10 | Graphics.LEFT);
                }
                if (loopIndex == 1) {
                    rg.drawString(speedOptions[GameConfig.musicMode], GameConfig.viewWidth / 2 + 14,
                            2 + (loopIndex) * GameConfig.hudAlpha, 0x10 | Graphics.LEFT);
                }
                if (loopIndex == 2) {
                    rg.drawString(difficultyNames[GameConfig.soundFlags], GameConfig.viewWidth / 2 + 14,
                            2 + (loopIndex) * GameConfig.hudAlpha, 0x10 | Graphics.LEFT);
                }
            }
        }
        // Help screen
        else if (state == 4) {
            rg.setFont(GameConfig.largeFont);
            GameConfig.levelSet.clearScreen(rg);
            rg.setColor(GameConfig.COLOR_WHITE);
            // Draw as many lines as fit on the screen
            lineY = 0;
            // Draws viewHeight / hudY lines starting at helpScroll, skipping indices past
            // helpLineCount. For example, a 208-pixel view with hudY 16 shows lines helpScroll to
            // helpScroll + 12.
            for (loopIndex = helpScroll; loopIndex < helpScroll + GameConfig.viewHeight / GameConfig.hudY; loopIndex++) {
                if (loopIndex < helpLineCount) {
                    rg.drawString(helpLines[loopIndex], 2, 2 + lineY, 0x10 | Graphics.LEFT);
                    lineY += GameConfig.hudY;
                }
            }
        }
        // Start game
        else if (state == 99) {
            // Starting a game resets shared score, mode and flag values and maps the speed option
            // to GameConfig.lives. It also swaps the OK command for the menu and play commands.
            GameConfig.isNewLevel = true;
            GameConfig.tickTimer = 0;
            GameConfig.gameState.stepCount = 0;
            // State returns to 1 and the timer lands on 0 after the increment, so this reset runs
            // only once per start.
            state = 1;
            stateTimer = -1;
            GameConfig.lastScore = 0;
            if (GameConfig.musicMode == 0) {
                GameConfig.lives = 3;
            }
            if (GameConfig.musicMode == 1) {
                GameConfig.lives = 5;
            }
            if (GameConfig.musicMode == 2) {
                GameConfig.lives = 1;
            }
            GameConfig.menuMode = 0;
            GameConfig.currentMode = 0;
            GameConfig.selectedItem = 0;
            GameConfig.hasSave = false;
            GameConfig.isSoundOn = false;
            GameConfig.isVibrating = false;
            GameConfig.isMusicOn = true;
            GameConfig.gameController.removeCommand(GameConfig.gameController.okCommand);
            GameConfig.gameController.pushCommand(GameConfig.gameController.menuCommand);
            GameConfig.gameController.pushCommand(GameConfig.gameController.playCommand);
            GameConfig.weaponLevel = 0;
            // The title image is dropped to free memory once play begins.
            titleImage = null;
            System.gc();
        }
        stateTimer++;
    }

    /**
     * Each handled flag is cleared after use so that one key press acts only once. In each if/else
     * chain, only the first set flag is served per call.
     */
    public void update() {
        if (state == 1) {
            // Left
            if (GameConfig.isRunning) {
                // The cursor wraps over 0..4 but skips 2. Left from 3 reaches 2 and moves on to 1,
                // and left from 0 wraps to 4.
                menuCursor--;
                if (menuCursor < 0) {
                    menuCursor = 4;
                }
                // Item 2 is skipped
                if (menuCursor == 2) {
                    menuCursor = 1;
                }
                GameConfig.isRunning = false;
            }
            // Right
            else if (GameConfig.isTrail) {
                // Right from 1 lands on 2 and moves on to 3, so entry 2 is never selectable.
                menuCursor++;
                if (menuCursor > 4) {
                    menuCursor = 0;
                }
                if (menuCursor == 2) {
                    menuCursor = 3;
                }
                GameConfig.isTrail = false;
            }
            // OK
            else if (GameConfig.isTransition) {
                GameConfig.isTransition = false;
                // Start or continue
                if (menuCursor == 0) {
                    // Continuing sets GameConfig.stateIndex to 1 directly, without passing through state
                    // 99 and its reset.
                    if (continueAvailable) {
                        titleImage = null;
                        System.gc();
                        continueAvailable = false;
                        GameConfig.gameController.removeCommand(GameConfig.gameController.okCommand);
                        GameConfig.gameController.pushCommand(GameConfig.gameController.menuCommand);
                        GameConfig.gameController.pushCommand(GameConfig.gameController.playCommand);
                        GameConfig.stateIndex = 1;
                    }
                    // Start Game
                    else {
                        state = 99;
                        stateTimer = 0;
                    }
                }
                // Einstellungen
                else if (menuCursor == 1) {
                    state = 2;
                    optionCursor = 0;
                    stateTimer = 0;
                    // The back command stays pushed while options or help are open. It is removed
                    // when they return to state 1.
                    GameConfig.gameController.pushCommand(GameConfig.gameController.backCommand);
                }
                // Hilfe
                else if (menuCursor == 3) {
                    state = 4;
                    stateTimer = 0;
                    GameConfig.gameController.pushCommand(GameConfig.gameController.backCommand);
                    helpScroll = 0;
                }
                // Spiel verlassen
                else if (menuCursor == 4) {
                    // The exit entry only flags the controller as stopped; nothing else happens
                    // here.
                    GameConfig.gameController.stopped = true;
                }
            }
        }
        // Options screen
        else if (state == 2) {
            // Hoch
            if (GameConfig.isDirty) {
                optionCursor--;
                if (optionCursor < 0) {
                    optionCursor = 3;
                }
                GameConfig.isDirty = false;
            }
            // Runter
            else if (GameConfig.isBoss) {
                optionCursor++;
                if (optionCursor > 3) {
                    optionCursor = 0;
                }
                GameConfig.isBoss = false;
            }
            // Left/Right
            else if (!GameConfig.isTransition && !GameConfig.isTrail) {
                // Left
                if (GameConfig.isRunning) {
                    // Reached only when neither OK nor right is pending. Left steps the current
                    // row's value backwards with wrap-around, for example mode 0 goes to 2.
                    GameConfig.isRunning = false;
                    if (optionCursor == 0) {
                        GameConfig.lastKey--;
                        if (GameConfig.lastKey == -1) {
                            GameConfig.lastKey = 2;
                        }
                    } else if (optionCursor == 1) {
                        GameConfig.musicMode--;
                        if (GameConfig.musicMode == -1) {
                            GameConfig.musicMode = 2;
                        }
                    } else if (optionCursor == 2) {
                        GameConfig.soundFlags--;
                        if (GameConfig.soundFlags == -1) {
                            GameConfig.soundFlags = 1;
                        }
                    }
                }
            }
            // OK/rechts
            else {
                // OK and right share this branch. On row 3 only OK returns to the title, while on
                // rows 0 to 2 either one steps the value forward. Mode and speed wrap from 2 to 0,
                // and difficulty from 1 to 0.
                GameConfig.isTrail = false;
                // Back
                if (optionCursor == 3 && GameConfig.isTransition) {
                    state = 1;
                    GameConfig.gameController.removeCommand(GameConfig.gameController.backCommand);
                } else if (optionCursor == 0) {
                    GameConfig.lastKey++;
                    if (GameConfig.lastKey == 3) {
                        GameConfig.lastKey = 0;
                    }
                } else if (optionCursor == 1) {
                    GameConfig.musicMode++;
                    if (GameConfig.musicMode == 3) {
                        GameConfig.musicMode = 0;
                    }
                } else if (optionCursor == 2) {
                    GameConfig.soundFlags++;
                    if (GameConfig.soundFlags == 2) {
                        GameConfig.soundFlags = 0;
                    }
                }
                GameConfig.isTransition = false;
            }
        }
        // Help screen
        else if (state == 4) {
            // Example: 20 lines with 13 visible give maxHelpScroll 7. With fewer lines than fit,
            // it keeps its previous value.
            if (helpLineCount >= GameConfig.viewHeight / GameConfig.hudY) {
                maxHelpScroll = helpLineCount - GameConfig.viewHeight / GameConfig.hudY;
            }
            if (GameConfig.isDirty) {
                helpScroll--;
                if (helpScroll < 0) {
                    helpScroll = 0;
                }
                GameConfig.isDirty = false;
            } else if (GameConfig.isBoss) {
                helpScroll++;
                if (helpScroll > maxHelpScroll) {
                    helpScroll = maxHelpScroll;
                }
                GameConfig.isBoss = false;
            }
            // OK leaves help even when a scroll was handled in the same call.
            if (GameConfig.isTransition) {
                GameConfig.isTransition = false;
                // Back
                state = 1;
                GameConfig.gameController.removeCommand(GameConfig.gameController.backCommand);
            }
        }
    }
}
