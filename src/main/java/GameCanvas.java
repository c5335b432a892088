/*
 * Runs the whole game on one canvas and one thread. run calls tick and then paints, about once
 * every 66 ms. Key events from the system thread are only recorded; pollKeys turns them into
 * per-update states at the start of each tick, so every screen reads the same keys for a whole
 * update. currentScreen picks both the update branch and the paint branch, and setScreen,
 * openPrompt, openMessage and playScene move between screens. A match runs through phases
 * (loading, kickoff, live, goal, full time) over shared state: the ball, both teams, the gauge and
 * the camera. Player2 reaches that state through the methods grouped for it. Progress and the
 * music choice are stored in a record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The game: one full-screen canvas and its thread. Each tick reads the keys, updates the current
 * screen and paints it. Screens: prompts (yes/no), paged text, settings, the start menu, the
 * opponent list, the story, play (matches and the tutorial), the pause menu, and MessageScreen
 * (purchases, the Game Store list and the exit text).
 */
public class GameCanvas extends Canvas implements Runnable {

    /**
     * The single canvas, set by the constructor, so static code can reach the running game.
     */
    static GameCanvas game;

    // ==================== SCREENS ====================

    static final int SCREEN_PROMPT = 0;
    static final int SCREEN_TEXT = 1;
    static final int SCREEN_SETTINGS = 3;
    static final int SCREEN_PLAY = 5;
    static final int SCREEN_PAUSE = 6;
    static final int SCREEN_MESSAGE = 7;
    static final int SCREEN_OPPONENT = 8;
    static final int SCREEN_STORY = 9;
    static final int SCREEN_MENU = 12;

    /**
     * Values of promptKind: each picks the question promptText shows and what updatePrompt does
     * with yes and no.
     */
    static final int PROMPT_SOUND = 0;
    static final int PROMPT_EXIT = 1;
    static final int PROMPT_PROMO = 2;
    static final int PROMPT_QUIT_CUP = 3;

    /**
     * The game opens on a prompt; the constructor opens the sound question.
     */
    static int currentScreen = SCREEN_PROMPT;
    /**
     * Where MessageScreen's flow goes back to; openMessage sets it every time it opens.
     */
    static int returnScreen = SCREEN_MENU;
    static boolean repaintScreen;
    static boolean repaintHud;
    static boolean repaintMenu;
    /**
     * Counts every tick on every screen; pollKeys times the double-tap window with it.
     */
    static int frameTick;

    // ==================== LAYOUT ====================

    static int screenWidth;
    static int screenHeight;
    /**
     * The height above the softkey bar; text pages, notes, the gauge and the camera all fit within
     * it.
     */
    static int viewHeight;
    static int viewLeft = 0;
    static int viewX;
    static int viewY;
    static int screenOffsetX = 0;
    static int sideInset = 0;
    static int centerOffset = 0;
    /**
     * One text row: the font height plus one pixel of gap.
     */
    static int fontLineHeight;
    static Image softkeyBar;

    // ==================== KEYS ====================

    /**
     * 0 left softkey, 1 right softkey, 2 up, 3 down, 4 left, 5 right, 6-15 digits 0-9, 16 *, 17 #,
     * 18 fire. A held key counts up from 1, a release sets -1, and a -1 lasts one whole update.
     */
    static int keyStates[] = new int[19];
    /**
     * The system's key event thread writes these under the keyStates lock, and pollKeys empties
     * them at the next tick, so key states never change in the middle of an update.
     */
    static boolean keyDown[] = new boolean[19];
    static boolean keyUp[] = new boolean[19];
    /**
     * True when a -1 may clear at the end of this update. pollKeys sets it together with a
     * release, so that -1 lasts for the current update only.
     */
    static boolean keyAged[] = new boolean[19];
    /**
     * Up, down, left and right, and the digits 2, 4, 6 and 8 (indices 8, 10, 12 and 14). Only
     * these count toward the double tap.
     */
    static final int DIRECTION_KEYS[] = {2, 3, 4, 5, 8, 10, 12, 14};
    /**
     * The last direction key pressed in play and the tick it went down. hopRequested is set when
     * the same key comes again within six ticks.
     */
    int lastTapKey = -1;
    int lastTapFrame;
    boolean hopRequested;

    // ==================== PURCHASES AND SAVED PROGRESS ====================

    static int messagesSent;
    static int rewardFlag;
    static final String STORE_NAME = "football";

    /**
     * Saved and loaded in this order. In the code here, level 5 or more keeps the gauge full, and
     * speed is what the gauge gains each update.
     */
    int level;
    int nextLevel = 1;
    boolean boosted;
    int speed = 2;
    int maxSpeed = 4;
    boolean boxUnlocked;
    boolean superUnlocked;
    boolean musicOn = true;
    /**
     * The looping music player; null while music is off or could not start.
     */
    Player music;

    // ==================== TEAMS ====================

    static int gameMode;
    /**
     * Column indices into teamStats.
     */
    static final int keeperStat = 0;
    static final int tackleStat = 1;
    static final int powerStat = 2;
    /**
     * Per opponent: keeper column (the home keeper saves 100 minus it), tackle column (the away
     * keeper saves 100 minus it from a plain shot), power column (the away keeper saves 100 minus
     * it from a level 1 shot), five spare columns, and stat 8, the AI threshold. Later teams are
     * stronger in every column.
     */
    static int teamStats[][] = new int[6][9];
    static final int difficultyBonus[] = {0, 5, 10};
    /**
     * Rows are animation numbers; every direction in a row holds the same sequence.
     */
    static int homeAnimTable[][] = new int[16][8];
    static int awayAnimTable[][] = new int[13][8];
    /**
     * The angle in degrees for each direction index, in Ball's convention: index 0 faces down the
     * screen (270), 4 faces up (90), and 6 faces the away goal (0).
     */
    static final int directionAngles[] = {270, 225, 180, 135, 90, 45, 0, 315};
    static boolean skillActive;

    static {
        for (int t = 0; t < 6; t++) {
            // Team 0 gets keeper 30, tackle 50, power 90 and AI threshold 30; team 5 gets 70, 25,
            // 70 and 55.
            teamStats[t][keeperStat] = 30 + t * 8;
            teamStats[t][tackleStat] = 50 - t * 5;
            teamStats[t][powerStat] = 90 - t * 4;
            teamStats[t][8] = 30 + t * 5;
        }
        // One sequence a row, for every direction; the home rows skip the sequences that Player2
        // asks for by number (8-11 turns, 20-21 idle, 24-25 power kicks).
        final int homeRows[] = {0, 1, 2, 3, 4, 5, 6, 7, 12, 13, 14, 15, 16, 17, 18, 19};
        for (int r = 0; r < 16; r++) {
            for (int d = 0; d < 8; d++) {
                homeAnimTable[r][d] = homeRows[r];
            }
        }
        for (int r = 0; r < 13; r++) {
            for (int d = 0; d < 8; d++) {
                awayAnimTable[r][d] = r;
            }
        }
    }

    // ==================== MATCH ====================

    static final int PITCH_TOP = 48;
    static final int MAP_WIDTH = 768;
    static final int MAP_HEIGHT = 352;
    /**
     * Goal lines in pitch x. A loose ball at or beyond either one is a goal or a goal kick, as
     * checkGoal decides.
     */
    static final int GOAL_LEFT_X = 9;
    static final int GOAL_RIGHT_X = 749;
    /**
     * The goal mouth spans these pitch y values (80 px); CROSSBAR is measured in ball height
     * pixels.
     */
    static final int MOUTH_TOP = 88;
    static final int MOUTH_BOTTOM = 168;
    static final int CROSSBAR = 30;
    /**
     * Match length in updates, shown as 90 minutes. That is 20 updates a minute, about two minutes
     * of play at 66 ms a tick.
     */
    static final int MATCH_UPDATES = 1800;
    static final int LOADING_UPDATES = 30;
    static final int CELEBRATE_UPDATES = 45;

    Ball ball;
    /**
     * Indexed by side: index 0 is the keeper and 1 to 5 are the outfield players.
     */
    Player2 homeTeam[] = new Player2[6];
    Player2 awayTeam[] = new Player2[6];
    /**
     * The tutorial cast, indexed by TRAINEE, COACH and TRAINING_KEEPER. onPitch is a copy of
     * either this array or both teams.
     */
    Player2 trainingPlayers[];
    Player2 onPitch[];
    int opponentTeam;
    int difficulty;
    int stage;
    /**
     * Phases: 1 loading note, 2 kickoff waiting for the first touch, 3 live play, 4 goal
     * celebration, 5 full time.
     */
    int matchPhase;
    boolean matchActive;
    /**
     * cupMode marks a World Cup run. cupResume says how play goes on after a purchase screen: 1
     * starts the next stage's story, and 2 replays the current match.
     */
    boolean cupMode;
    int cupResume;
    boolean kickoff;
    /**
     * Which team has the ball. goalKick sets it, and so does updatePlay for the kickoff after a
     * goal; setAIInputs picks the pressing defenders from it.
     */
    boolean awayInPossession;
    /**
     * The possession updateMatch last saw; when it differs, the outfield players choose their
     * action again.
     */
    boolean possessionSeen;
    boolean homeScored;
    boolean awayScored;
    int homeGoals;
    int awayGoals;
    /**
     * Updates of live play so far; it counts only in phase 3.
     */
    int clock;
    /**
     * Updates spent in the current loading, celebration or full-time phase.
     */
    int phaseFrames;
    String loadingLine;
    /**
     * The home side the keys drive. setAIInputs gives control back to it when no home player is
     * controlled.
     */
    int controlledPlayer;
    int lastKicker;
    int shooter;
    int specialShooter;
    int frameCount;
    int scrollDx;
    int scrollDy;
    /**
     * The home receiver chosen by onPass, or -1 when a pass has no receiver.
     */
    int passTarget = -1;
    /**
     * Aim of the latest pass or keeper throw: angle in degrees and distance in px. The power is
     * distance / 5, so the ball stops near the receiver.
     */
    int passAngle;
    int passDistance;
    int passPower;
    /**
     * Aim and power of the latest shot, set by launchShot.
     */
    int shotAngle;
    int shotSpeed;
    int shotPower;
    /**
     * Gauge from 0 to powerFull. powerCost is the amount a power move needs, shown as the gauge's
     * tick mark.
     */
    int powerGauge;
    int powerCost = 100;
    int powerFull = 300;
    boolean infinitePower;
    /**
     * Level of the latest power shot; startShot adds 16 per level to the shot's power.
     */
    int lastShotPower;
    /**
     * Charge time shown on the HUD, from 0 to 100.
     */
    int chargeDisplay;
    boolean chargeStarted;
    long chargeStartTime;
    SpriteAnimator chargeEffect;
    boolean chargeEffectVisible;
    boolean jumpCharging;
    /**
     * Non-zero while the level 2 cutscene holds the kicker's sprite; cutscenePlays clears it when
     * the cutscene ends.
     */
    int specialFreeze;
    SpecialCutscene specialCutscene = new SpecialCutscene();
    SkillBanner skillBanner = new SkillBanner();
    /**
     * Whether either keeper holds the ball, refreshed at the end of every update of play.
     */
    boolean keeperHolding;
    boolean shotOnGoal;
    /**
     * AI inputs set by setAIInputs: aggression while the away team trails, and energy that falls
     * from 100 to 0 over the match.
     */
    boolean cpuAggressive;
    int cpuEnergy = 100;
    boolean trainingMode;
    int trainingStage;
    int trainingStep;
    int trainingResult;
    TileMap tileMap;
    TiledImage ballImage;

    // ==================== MENUS, TEXT AND STORY ====================

    FootballMIDlet midlet;
    Thread thread;
    volatile boolean running;
    /**
     * Highlighted entry of the current list; setScreen resets it to 0.
     */
    int menuIndex;
    int promptKind;
    /**
     * Wrapped lines of the paged text, the page shown, and the screen the right softkey goes back
     * to.
     */
    String textLines[];
    int textPage;
    int textLinesPerPage;
    int textBackScreen;
    /**
     * The story scene (a sequenceTable row) and the line within it.
     */
    int storyScene;
    int storyLine;
    MessageScreen messageScreen;
    /**
     * Portrait and text colour per speaker number, taken modulo the array length.
     */
    static final int SPEAKER_COLORS[] = {0xd04020, 0x3070e0, 0xc08020, 0x808890, 0x40a040, 0xa040c0, 0xe0e0e0};

    public GameCanvas(FootballMIDlet midlet) {
        game = this;
        this.midlet = midlet;
        // Full-screen mode is set before reading the size, so width and height include the softkey
        // area.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        try {
            softkeyBar = Image.createImage("/softkey.png");
        } catch (Exception e) {
            // Without the image, a blank 20 px high image gives the bar its height, so viewHeight
            // still gets a value.
            softkeyBar = Image.createImage(screenWidth, 20);
        }
        viewHeight = screenHeight - softkeyBar.getHeight();
        fontLineHeight = TextRenderer.font.getHeight() + 1;
        // Loaded before the prompt opens, so the saved music choice decides which answer is
        // highlighted.
        loadProgress();
        openPrompt(PROMPT_SOUND);
        // the saved answer is the one offered
        menuIndex = musicOn ? 0 : 1;
    }

    public void start() {
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public void run() {
        while (running) {
            long started = System.currentTimeMillis();
            tick();
            // serviceRepaints waits for paint to finish, so painting never overlaps the next
            // tick's changes.
            repaint();
            serviceRepaints();
            long spent = System.currentTimeMillis() - started;
            try {
                // Aims at one tick every 66 ms: a tick that took 20 ms sleeps 46. A tick of 60 ms
                // or more still sleeps 6 so that other threads get to run.
                Thread.sleep(spent < 60 ? 66 - spent : 6);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * One update: key events in, the current screen's logic, then held keys count up and spent
     * releases clear. Keys held when the screen changes have been used by the screen they left.
     */
    public void tick() {
        pollKeys();
        frameTick++;
        // The screen before this update. If the update moves to another screen, keys still held
        // are spent so they do not act on the new one.
        int screen = currentScreen;
        switch (currentScreen) {
            case SCREEN_PROMPT:
                updatePrompt();
                break;
            case SCREEN_TEXT:
                updateText();
                break;
            case SCREEN_SETTINGS:
                updateSettings();
                break;
            case SCREEN_MENU:
                updateMenu();
                break;
            case SCREEN_OPPONENT:
                updateOpponent();
                break;
            case SCREEN_STORY:
                updateStory();
                break;
            case SCREEN_PLAY:
                updatePlay();
                break;
            case SCREEN_PAUSE:
                updatePause();
                break;
            case SCREEN_MESSAGE:
                updateMessageScreen();
                break;
        }
        if (currentScreen != screen) {
            spendKeys();
        }
        // Runs after the screen's update, so the screen sees this update's 1s and -1s first.
        ageKeys();
    }

    // ==================== KEYS ====================

    static int keyIndex(int keyCode) {
        // Maps key codes to keyStates indices. The negative codes are the softkey, arrow and fire
        // codes this game expects; any other code gives -1 and is ignored.
        switch (keyCode) {
            case -6:
                return 0;
            case -7:
                return 1;
            case -1:
                return 2;
            case -2:
                return 3;
            case -3:
                return 4;
            case -4:
                return 5;
            case -5:
                return 18;
            case 42:
                return 16;
            case 35:
                return 17;
        }
        if (keyCode >= 48 && keyCode <= 57) {
            // '0' to '9' are codes 48 to 57, so '5' (53) becomes 11, which selectPressed also
            // accepts.
            return 6 + keyCode - 48;
        }
        return -1;
    }

    protected void keyPressed(int keyCode) {
        int k = keyIndex(keyCode);
        // Only flags the event; pollKeys applies it at the start of the next tick.
        if (k >= 0) {
            synchronized (keyStates) {
                keyDown[k] = true;
            }
        }
    }

    protected void keyReleased(int keyCode) {
        int k = keyIndex(keyCode);
        if (k >= 0) {
            synchronized (keyStates) {
                keyUp[k] = true;
            }
        }
    }

    /**
     * A press becomes 1; a release of a held key becomes -1, one update after the press when both
     * came in the same tick. In play, two downs of one direction key within six updates ask for
     * the hop.
     */
    void pollKeys() {
        synchronized (keyStates) {
            for (int k = 0; k < 19; k++) {
                // A press wins. A release that came in the same tick stays in keyUp and becomes -1
                // at the next poll.
                if (keyDown[k]) {
                    keyDown[k] = false;
                    keyStates[k] = 1;
                    keyAged[k] = false;
                    // The condition runs the loop only on the play screen; taps on other screens
                    // are not recorded.
                    for (int i = 0; i < DIRECTION_KEYS.length && currentScreen == SCREEN_PLAY; i++) {
                        if (DIRECTION_KEYS[i] == k) {
                            // Left down at tick 100 and again at tick 104 is a double tap. Another
                            // key, or a gap of more than 6, clears the request.
                            hopRequested = lastTapKey == k && frameTick - lastTapFrame <= 6;
                            lastTapKey = k;
                            lastTapFrame = frameTick;
                        }
                    }
                } else if (keyUp[k]) {
                    keyUp[k] = false;
                    // Only a held key gives -1; a key that spendKeys set to 0 is released without
                    // one.
                    if (keyStates[k] > 0) {
                        keyStates[k] = -1;
                        keyAged[k] = true;
                    }
                }
            }
        }
    }

    /**
     * A -1 already seen by a whole update clears; one written during this update (by Player2)
     * stays for the next.
     */
    void ageKeys() {
        for (int k = 0; k < 19; k++) {
            if (keyStates[k] > 0) {
                // Held keys count up, so isKeyPressed, which wants exactly 1, fires once per
                // press.
                keyStates[k]++;
            } else if (keyStates[k] < 0) {
                if (keyAged[k]) {
                    keyStates[k] = 0;
                    keyAged[k] = false;
                } else {
                    keyAged[k] = true;
                }
            }
        }
    }

    /**
     * Keys held now count as not pressed until they go down again: a screen or a box has used the
     * press. Their release is no -1 (Player2 reads a release of 0 as a shot).
     */
    static void spendKeys() {
        for (int k = 0; k < 19; k++) {
            if (keyStates[k] > 0) {
                keyStates[k] = 0;
            }
        }
    }

    /**
     * True in the update after key k went down; -1 asks for any key.
     */
    static boolean isKeyPressed(int k) {
        if (k == -1) {
            for (int i = 0; i < 19; i++) {
                if (keyStates[i] == 1) {
                    return true;
                }
            }
            return false;
        }
        return keyStates[k] == 1;
    }

    static boolean upPressed() {
        // The up arrow or digit 2.
        return isKeyPressed(2) || isKeyPressed(8);
    }

    static boolean downPressed() {
        // The down arrow or digit 8.
        return isKeyPressed(3) || isKeyPressed(14);
    }

    static boolean selectPressed() {
        // Fire, digit 5 or the left softkey.
        return isKeyPressed(18) || isKeyPressed(11) || isKeyPressed(0);
    }

    // ==================== DRAWING HELPERS ====================

    static void drawSoftkeys(Graphics g, String left, String right) {
        g.setClip(0, 0, screenWidth, screenHeight);
        int top = screenHeight - softkeyBar.getHeight();
        // Anchor 20 is TOP | LEFT; 24 below is TOP | RIGHT, so the right label ends 4 px from the
        // edge.
        g.drawImage(softkeyBar, 0, top, 20);
        g.setFont(TextRenderer.font);
        g.setColor(0xffffff);
        if (left != null) {
            g.drawString(left, 4, top + 2, 20);
        }
        if (right != null) {
            g.drawString(right, screenWidth - 4, top + 2, 24);
        }
    }

    static void drawCentered(Graphics g, String s, int y, int color) {
        TextRenderer.drawOutlinedText(g, s, (screenWidth - TextRenderer.font.stringWidth(s)) / 2, y, 0, color);
    }

    /**
     * A vertical list centred on the screen, the highlighted entry in yellow.
     */
    void drawList(Graphics g, String title, String items[], int top) {
        g.setFont(TextRenderer.font);
        if (title != null) {
            String lines[] = TextRenderer.wrapText(title, screenWidth - 16);
            for (int i = 0; i < lines.length; i++) {
                drawCentered(g, lines[i], top, 0xffffff);
                top += fontLineHeight;
            }
            // A blank row between the title and the entries.
            top += fontLineHeight;
        }
        for (int i = 0; i < items.length; i++) {
            // Entries sit 4 px further apart than text rows.
            drawCentered(g, items[i], top + i * (fontLineHeight + 4), i == menuIndex ? 0xffe000 : 0xa0c0ff);
        }
    }

    int moveMenu(int count) {
        if (upPressed()) {
            // Adding count - 1 steps back without going negative: index 0 of 8 becomes 7.
            menuIndex = (menuIndex + count - 1) % count;
        }
        if (downPressed()) {
            menuIndex = (menuIndex + 1) % count;
        }
        return menuIndex;
    }

    void setScreen(int screen) {
        currentScreen = screen;
        // Every screen opens on its first entry; a caller that wants another entry sets menuIndex
        // after this call.
        menuIndex = 0;
    }

    protected void paint(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setFont(TextRenderer.font);
        // The play screen paints its own grass background.
        if (currentScreen != SCREEN_PLAY) {
            g.setColor(0x103018);
            g.fillRect(0, 0, screenWidth, screenHeight);
        }
        switch (currentScreen) {
            case SCREEN_PROMPT:
                drawList(g, promptText(), GameTextData.yesNoOptions, screenHeight / 3);
                drawSoftkeys(g, MessageScreen.okBackLabels[0], null);
                break;
            case SCREEN_TEXT:
                paintText(g);
                break;
            case SCREEN_SETTINGS:
                drawList(g, null, new String[]{musicLabel()}, screenHeight / 3);
                drawSoftkeys(g, MessageScreen.okBackLabels[0], MessageScreen.okBackLabels[1]);
                break;
            case SCREEN_MENU:
                drawList(g, null, GameTextData.startMenuLabels, screenHeight / 5);
                drawSoftkeys(g, MessageScreen.okBackLabels[0], null);
                break;
            case SCREEN_OPPONENT:
                drawList(g, null, GameTextData.teamNames, screenHeight / 4);
                drawSoftkeys(g, MessageScreen.okBackLabels[0], MessageScreen.okBackLabels[1]);
                break;
            case SCREEN_STORY:
                paintStory(g);
                break;
            case SCREEN_PLAY:
                paintPlay(g);
                break;
            case SCREEN_PAUSE:
                drawList(g, null, pauseLabels(), screenHeight / 4);
                drawSoftkeys(g, MessageScreen.okBackLabels[0], MessageScreen.okBackLabels[1]);
                break;
            case SCREEN_MESSAGE:
                // Guarded because only openMessage builds the message screen.
                if (messageScreen != null) {
                    messageScreen.paint(g);
                    // Only the list state gets softkey labels here.
                    if (MessageScreen.state == MessageScreen.STATE_LIST) {
                        drawSoftkeys(g, MessageScreen.okBackLabels[0], MessageScreen.okBackLabels[1]);
                    }
                }
                break;
        }
    }

    // ==================== PROMPTS, MENUS AND TEXT ====================

    void openPrompt(int kind) {
        promptKind = kind;
        setScreen(SCREEN_PROMPT);
    }

    String promptText() {
        switch (promptKind) {
            case PROMPT_SOUND:
                return GameTextData.soundPrompt;
            case PROMPT_EXIT:
                return GameTextData.quitConfirm;
            case PROMPT_PROMO:
                return GameTextData.promoText;
            default:
                return GameTextData.quitWorldCupPrompt;
        }
    }

    /**
     * Each prompt's yes and no. The sound prompt has no back; the others take the right softkey
     * as no.
     */
    void updatePrompt() {
        moveMenu(2);
        boolean yes = selectPressed() && menuIndex == 0;
        // && binds before ||. A no is select on the second entry, or the right softkey on any
        // prompt except the sound one.
        boolean no = selectPressed() && menuIndex == 1 || promptKind != PROMPT_SOUND && isKeyPressed(1);
        if (!yes && !no) {
            return;
        }
        switch (promptKind) {
            case PROMPT_SOUND:
                // A yes turns music on; the choice is saved, and the start menu opens either way.
                setMusic(yes);
                saveProgress();
                setScreen(SCREEN_MENU);
                break;
            case PROMPT_EXIT:
                if (yes) {
                    // Exit shows MessageScreen's exit text; updateMessageScreen ends the program
                    // on the next key.
                    openMessage(-1, SCREEN_MENU);
                    MessageScreen.state = MessageScreen.STATE_EXIT;
                    messageScreen.updateMessage();
                } else {
                    setScreen(SCREEN_MENU);
                }
                break;
            case PROMPT_PROMO:
                if (yes) {
                    // This prompt follows a lost cup match. Both answers lead back to the play
                    // screen with no match running, a yes by way of the purchase screen. There
                    // resumeAfterPurchase replays the match, since cupResume is 2.
                    openMessage(5, SCREEN_PLAY);
                } else {
                    setScreen(SCREEN_PLAY);
                }
                break;
            case PROMPT_QUIT_CUP:
                if (yes) {
                    // Leaving clears cupMode, so the cup run is over.
                    leaveMatch();
                } else {
                    setScreen(SCREEN_PAUSE);
                }
                break;
        }
    }

    void updateMenu() {
        moveMenu(GameTextData.startMenuLabels.length);
        if (!selectPressed()) {
            return;
        }
        switch (menuIndex) {
            case 0:
                cupMode = false;
                // A quick match against a random opponent.
                startMatch(Bomb_Item_Manager.random(GameTextData.teamNames.length));
                break;
            case 1:
                startWorldCup();
                break;
            case 2:
                setScreen(SCREEN_OPPONENT);
                break;
            case 3:
                startTutorial();
                break;
            case 4:
                setScreen(SCREEN_SETTINGS);
                break;
            case 5:
                showText(GameTextData.controlsHelpText, SCREEN_MENU);
                break;
            case 6:
                showText(GameTextData.gameTips[8], SCREEN_MENU);
                break;
            case 7:
                openPrompt(PROMPT_EXIT);
                break;
        }
    }

    void updateOpponent() {
        moveMenu(GameTextData.teamNames.length);
        if (selectPressed()) {
            cupMode = false;
            startMatch(menuIndex);
        } else if (isKeyPressed(1)) {
            setScreen(SCREEN_MENU);
        }
    }

    String musicLabel() {
        return GameTextData.mainMenuLabels[1] + " " + GameTextData.yesNoOptions[musicOn ? 0 : 1];
    }

    void updateSettings() {
        if (selectPressed()) {
            setMusic(!musicOn);
            saveProgress();
        } else if (isKeyPressed(1)) {
            setScreen(SCREEN_MENU);
        }
    }

    /**
     * Wraps text ("/n" marks a line break) into pages that the keys turn.
     */
    void showText(String text, int backScreen) {
        StringBuffer plain = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            // "/n" is two characters: i++ skips the 'n', so "a/nb" becomes two lines.
            if (text.startsWith("/n", i)) {
                plain.append('\n');
                i++;
            } else {
                plain.append(text.charAt(i));
            }
        }
        textLines = TextRenderer.wrapText(plain.toString(), screenWidth - 16);
        // Leaves 24 px of the view for the page number.
        textLinesPerPage = (viewHeight - 24) / fontLineHeight;
        textPage = 0;
        textBackScreen = backScreen;
        setScreen(SCREEN_TEXT);
    }

    int textPages() {
        // Rounds up: 25 lines at 10 per page make 3 pages.
        return (textLines.length + textLinesPerPage - 1) / textLinesPerPage;
    }

    void updateText() {
        if (isKeyPressed(1)) {
            setScreen(textBackScreen);
            return;
        }
        // Turning stops at the first and last page; it does not wrap.
        if ((selectPressed() || downPressed() || isKeyPressed(5) || isKeyPressed(12)) && textPage < textPages() - 1) {
            textPage++;
        }
        if ((upPressed() || isKeyPressed(4) || isKeyPressed(10)) && textPage > 0) {
            textPage--;
        }
    }

    void paintText(Graphics g) {
        int end = Math.min(textLines.length, (textPage + 1) * textLinesPerPage);
        for (int i = textPage * textLinesPerPage; i < end; i++) {
            // i % textLinesPerPage is the row on the current page, so each page starts at the top.
            TextRenderer.drawOutlinedText(g, textLines[i], 8, 8 + (i % textLinesPerPage) * fontLineHeight, 0, 0xffffff);
        }
        drawCentered(g, (textPage + 1) + "/" + textPages(), viewHeight - fontLineHeight, 0x00ffff);
        drawSoftkeys(g, null, MessageScreen.okBackLabels[1]);
    }

    // ==================== MUSIC AND SAVED PROGRESS ====================

    /**
     * Music on loops the placeholder MIDI; a host that cannot play it just stays silent.
     */
    void setMusic(boolean on) {
        musicOn = on;
        try {
            if (on && music == null) {
                InputStream in = getClass().getResourceAsStream("/music.mid");
                music = Manager.createPlayer(in, "audio/midi");
                // A loop count of -1 repeats until the player is stopped.
                music.setLoopCount(-1);
                music.start();
            } else if (!on && music != null) {
                music.close();
                music = null;
            }
        } catch (Throwable e) {
            music = null;
        }
    }

    /**
     * Writes the fields in a fixed order that loadProgress reads back in the same order. Changing
     * one method means changing the other, or saved data is read into the wrong fields.
     */
    void saveProgress() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(level);
            out.writeInt(nextLevel);
            out.writeBoolean(boosted);
            out.writeInt(speed);
            out.writeBoolean(boxUnlocked);
            out.writeBoolean(superUnlocked);
            out.writeInt(rewardFlag);
            out.writeInt(messagesSent);
            out.writeBoolean(musicOn);
            byte data[] = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            // A new store gets the data as its first record, which has id 1; later saves overwrite
            // record 1.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // A failed save is printed and otherwise ignored.
            e.printStackTrace();
        }
    }

    void loadProgress() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            // An empty store leaves every field at its initial value.
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                level = in.readInt();
                nextLevel = in.readInt();
                boosted = in.readBoolean();
                speed = in.readInt();
                boxUnlocked = in.readBoolean();
                superUnlocked = in.readBoolean();
                rewardFlag = in.readInt();
                messagesSent = in.readInt();
                musicOn = in.readBoolean();
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==================== PAUSE, STORE AND PURCHASES ====================

    String[] pauseLabels() {
        String labels[] = new String[5];
        for (int i = 0; i < 5; i++) {
            labels[i] = GameTextData.mainMenuLabels[i];
        }
        // Entry 1 shows the current music state instead of the plain label.
        labels[1] = musicLabel();
        return labels;
    }

    void updatePause() {
        moveMenu(5);
        // The right softkey goes back to play.
        if (isKeyPressed(1)) {
            setScreen(SCREEN_PLAY);
            return;
        }
        if (!selectPressed()) {
            return;
        }
        switch (menuIndex) {
            case 0:
                setScreen(SCREEN_PLAY);
                break;
            case 1:
                setMusic(!musicOn);
                saveProgress();
                break;
            case 2:
                showText(GameTextData.controlsHelpText, SCREEN_PAUSE);
                break;
            case 3:
                // In the cup the game asks before leaving; a quick match is left at once.
                if (cupMode) {
                    openPrompt(PROMPT_QUIT_CUP);
                } else {
                    leaveMatch();
                }
                break;
            case 4:
                openMessage(-1, SCREEN_PAUSE);
                // The store list offers the skill names; updateMessageScreen turns a chosen name
                // into a purchase.
                MessageScreen.listItems = GameTextData.skillNames;
                MessageScreen.state = MessageScreen.STATE_LIST;
                messageScreen.updateMessage();
                break;
        }
    }

    /**
     * Opens MessageScreen for item (-1 for the store list and the exit text); its flow leaves to
     * back, or to the screens it names itself.
     */
    void openMessage(int item, int back) {
        MessageScreen.selectedItem = item;
        returnScreen = back;
        // A new MessageScreen is made for every opening.
        messageScreen = new MessageScreen();
        setScreen(SCREEN_MESSAGE);
    }

    void updateMessageScreen() {
        if (MessageScreen.state == MessageScreen.STATE_EXIT) {
            if (isKeyPressed(-1)) {
                // Stops the run loop after this tick, and the music before the MIDlet ends.
                running = false;
                setMusic(false);
                if (midlet != null) {
                    midlet.exit();
                }
            }
            return;
        }
        if (MessageScreen.state == MessageScreen.STATE_LIST && selectPressed()) {
            // The skill at index i becomes purchase item i + 1, and the purchase keeps the list's
            // back screen.
            for (int i = 0; i < GameTextData.skillNames.length; i++) {
                if (messageScreen.matchesSelected(GameTextData.skillNames[i])) {
                    openMessage(i + 1, returnScreen);
                    return;
                }
            }
        }
        // Every other input goes to the message screen itself.
        messageScreen.handleInput();
    }

    void leaveMatch() {
        matchActive = false;
        cupMode = false;
        trainingMode = false;
        setScreen(SCREEN_MENU);
    }

    // ==================== WORLD CUP AND STORY ====================

    void startWorldCup() {
        cupMode = true;
        stage = 0;
        beginCupStage();
    }

    /**
     * Scenes 0 and 1 open the cup; scene s + 1 comes before stage s.
     */
    void beginCupStage() {
        // Stage 0 plays scene 0, and stage 3 plays scene 4.
        playScene(stage == 0 ? 0 : stage + 1);
    }

    void startCupMatch() {
        startMatch(stage);
    }

    /**
     * A win moves on (after stage 1 an unpaid player meets the open-point purchase first), the
     * won final ends with scene 7, and a loss offers the Super pack before the replay.
     */
    void cupMatchOver(boolean won) {
        if (!won) {
            // cupResume 2 makes play replay this stage after the promo.
            cupResume = 2;
            openPrompt(PROMPT_PROMO);
            return;
        }
        // Stage 5 is the final.
        if (stage == 5) {
            playScene(7);
            return;
        }
        stage++;
        cupResume = 1;
        // stage has already moved on, so stage 2 here means the match just won was stage 1. With
        // cupResume 1, play goes on to stage 2's story after the purchase.
        if (stage == 2 && rewardFlag != 1) {
            openMessage(0, SCREEN_MENU);
            return;
        }
        beginCupStage();
    }

    /**
     * Play is entered with no match after a purchase screen: the cup goes on, anything else
     * returns to the menu.
     */
    void resumeAfterPurchase() {
        if (!cupMode) {
            setScreen(SCREEN_MENU);
        } else if (cupResume == 1) {
            beginCupStage();
        } else {
            startCupMatch();
        }
    }

    void playScene(int scene) {
        storyScene = scene;
        storyLine = 0;
        setScreen(SCREEN_STORY);
    }

    void updateStory() {
        // Any key moves to the next line.
        if (!isKeyPressed(-1)) {
            return;
        }
        // Each scene is a sequenceTable row of [speaker, dialogue line] pairs.
        if (++storyLine < GameTextData.sequenceTable[storyScene].length) {
            return;
        }
        // After the last line, scene 0 leads into scene 1, scene 7 ends the cup, scene 8 opens the
        // tutorial, and every other scene starts the current stage's match.
        if (storyScene == 0) {
            playScene(1);
        } else if (storyScene == 7) {
            cupMode = false;
            setScreen(SCREEN_MENU);
        } else if (storyScene == 8) {
            beginTutorial();
        } else {
            startCupMatch();
        }
    }

    /**
     * The speaker's placeholder portrait (a block in the speaker's colour) above the line.
     */
    void paintStory(Graphics g) {
        int pair[] = GameTextData.sequenceTable[storyScene][storyLine];
        int top = viewHeight / 3;
        // A speaker number of 9 would take colour 9 % 7 = 2.
        g.setColor(SPEAKER_COLORS[pair[0] % SPEAKER_COLORS.length]);
        g.fillRect(8, top - 56, 48, 48);
        g.setColor(0xffffff);
        g.drawRect(8, top - 56, 48, 48);
        String lines[] = TextRenderer.wrapText(GameTextData.dialogueScript[pair[1]], screenWidth - 16);
        for (int i = 0; i < lines.length; i++) {
            TextRenderer.drawOutlinedText(g, lines[i], 8, top + i * fontLineHeight, 0, SPEAKER_COLORS[pair[0] % SPEAKER_COLORS.length]);
        }
        drawSoftkeys(g, MessageScreen.okBackLabels[0], null);
    }

    // ==================== MATCH ====================

    static final String HOME_NAME = "Kung Fu";

    void ensurePitch() {
        // Built once and kept for every later match and the tutorial.
        if (tileMap == null) {
            tileMap = new TileMap(screenWidth, viewHeight);
            tileMap.loadMap("/pitch.map", "/map/tiles.pak");
            ballImage = new TiledImage("/ball.png", 5, 1);
        }
    }

    /**
     * Sets up a match against opponent (a teamNames index); difficulty follows the opponent. A
     * commentary line shows over the kickoff places while it loads.
     */
    void startMatch(int opponent) {
        gameMode = 6;
        trainingMode = false;
        opponentTeam = opponent;
        // Opponents 0 to 5 give difficulty 0, 0, 1, 1, 2 and 2.
        difficulty = opponent / 2;
        homeGoals = 0;
        awayGoals = 0;
        clock = 0;
        awayInPossession = false;
        ensurePitch();
        // 384 is the middle of the 768 px width.
        ball = new Ball(384, 128);
        for (int i = 0; i < 6; i++) {
            // Team 0 is home and team 1 away; each player's side number is its index.
            homeTeam[i] = new Player2(this, (byte) i, 0);
            awayTeam[i] = new Player2(this, (byte) i, 1);
        }
        chargeEffect = new SpriteAnimator(new String[]{"/effect.png"}, "/effect.crd");
        // Called after the new players exist, so onPitch holds this match's players.
        gatherPlayers();
        infinitePower = level >= 5;
        powerGauge = infinitePower ? powerFull : 0;
        loadingLine = GameTextData.commentaryLines[Bomb_Item_Manager.random(GameTextData.commentaryLines.length)];
        // resetKickoff sets phase 2, so the loading phase must be set after it.
        resetKickoff();
        matchPhase = 1;
        phaseFrames = 0;
        matchActive = true;
        // The view starts centred on the map: a 240 px wide screen gives viewX 264.
        viewX = (MAP_WIDTH - screenWidth) / 2;
        viewY = (MAP_HEIGHT - viewHeight) / 2;
        setScreen(SCREEN_PLAY);
    }

    /**
     * Everyone to the kickoff places; awayInPossession says who kicks off.
     */
    void resetKickoff() {
        for (int i = 0; i < 6; i++) {
            homeTeam[i].resetPosition();
            awayTeam[i].resetPosition();
        }
        ball.place(384, 128);
        kickoff = true;
        matchPhase = 2;
        phaseFrames = 0;
        homeScored = false;
        awayScored = false;
        // Control goes back to side 4.
        controlledPlayer = 4;
        chargeStarted = false;
        jumpCharging = false;
        skillActive = false;
        specialFreeze = 0;
        shotPower = 0;
        chargeDisplay = 0;
        chargeEffectVisible = false;
    }

    void updatePlay() {
        if (!matchActive) {
            // After finishMatch, or when a purchase screen returns here, the play screen has no
            // match; resumeAfterPurchase decides where to go.
            resumeAfterPurchase();
            return;
        }
        // Pausing is blocked during full time.
        if (isKeyPressed(1) && matchPhase != 5) {
            setScreen(SCREEN_PAUSE);
            return;
        }
        frameCount++;
        if (trainingMode) {
            updateTraining();
            return;
        }
        switch (matchPhase) {
            case 1:
                // The loading note ends after 30 updates or on select. The select press is spent
                // so it does not also kick.
                if (++phaseFrames >= LOADING_UPDATES || selectPressed()) {
                    matchPhase = 2;
                    spendKeys();
                }
                break;
            case 2:
            case 3:
                updateMatch();
                break;
            case 4:
                if (++phaseFrames > CELEBRATE_UPDATES) {
                    // A goal in the last update is still celebrated; then full time starts here
                    // instead of a kickoff.
                    if (clock >= MATCH_UPDATES) {
                        fullTime();
                    } else {
                        // The team that conceded kicks off: a home goal gives the away team the
                        // ball.
                        awayInPossession = homeScored;
                        resetKickoff();
                    }
                }
                break;
            case 5:
                // && binds first: a key counts only after 10 updates, and after 90 the match ends
                // without one.
                if (++phaseFrames > 10 && isKeyPressed(-1) || phaseFrames > 90) {
                    finishMatch();
                }
                break;
        }
    }

    /**
     * One update of play: the AI inputs, every player, the ball, goals, the gauge and clock, then
     * the camera. The level 2 cutscene holds everything until it ends. When possession changes
     * without anybody taking the ball (the keeper's catch or recovery), the outfield players
     * choose again, as they do when somebody takes it.
     */
    void updateMatch() {
        if (cutscenePlays()) {
            return;
        }
        if (awayInPossession != possessionSeen) {
            possessionSeen = awayInPossession;
            for (int i = 1; i < 6; i++) {
                homeTeam[i].state = 0;
                awayTeam[i].state = 0;
            }
        }
        // AI inputs come first, then the hop, then every player, so the players act on this
        // update's inputs.
        setAIInputs();
        startHop();
        for (int i = 0; i < 6; i++) {
            homeTeam[i].update();
            awayTeam[i].update();
        }
        // The ball moves after the players, so a kick made this update already moves it.
        moveBall();
        // Live play starts once kickoff is false.
        if (matchPhase == 2 && !kickoff) {
            matchPhase = 3;
        }
        if (matchPhase == 3) {
            checkGoal();
            if (infinitePower) {
                powerGauge = powerFull;
            } else if (powerGauge < powerFull) {
                // The gauge gains speed per update: at speed 2 an empty gauge reaches powerCost
                // (100) in 50 updates and full (300) in 150.
                powerGauge = Math.min(powerFull, powerGauge + speed);
            }
            // Milliseconds since charging began, divided by 15 and capped at 100, so 1.5 s fills
            // the display.
            chargeDisplay = chargeStarted ? (int) Math.min(100, (System.currentTimeMillis() - chargeStartTime) / 15) : 0;
            // The clock runs only in live play. The phase check stops full time from cutting off a
            // goal scored in this same update.
            if (++clock >= MATCH_UPDATES && matchPhase == 3) {
                fullTime();
            }
        }
        keeperHolding = homeTeam[0].hasBall || awayTeam[0].hasBall;
        updateView(false);
    }

    /**
     * While the level 2 cutscene plays, play waits; when it ends the kicker's sprite may move on
     * (specialFreeze leaves 1). Otherwise the skill banner slides.
     */
    boolean cutscenePlays() {
        if (specialCutscene.active) {
            specialCutscene.update();
            if (!specialCutscene.active) {
                specialFreeze = 0;
            }
            return true;
        }
        skillBanner.update();
        return false;
    }

    void fullTime() {
        matchPhase = 5;
        phaseFrames = 0;
    }

    void finishMatch() {
        matchActive = false;
        if (cupMode) {
            // A draw counts as a loss in the cup.
            cupMatchOver(homeGoals > awayGoals);
        } else {
            setScreen(SCREEN_MENU);
        }
    }

    Player2 carrier() {
        return findPlayer(false);
    }

    /**
     * The player the keys drive (isControlled), or null.
     */
    Player2 controlled() {
        return findPlayer(true);
    }

    Player2 findPlayer(boolean controlled) {
        Player2 players[] = playersOnPitch();
        for (int i = 0; i < players.length; i++) {
            // Returns the first match in onPitch, whose order painting changes.
            if (controlled ? players[i].isControlled : players[i].hasBall) {
                return players[i];
            }
        }
        return null;
    }

    /**
     * A carried ball is placed by its carrier, in mode 0 and not in the air (a kicker's later
     * frame may have written another mode); a loose one flies and rolls.
     */
    void moveBall() {
        if (carrier() == null) {
            ball.update();
        } else {
            ball.speed = 0;
            ball.mode = 0;
            ball.airborne = false;
            ball.free = false;
        }
    }

    /**
     * Past either goal line: a goal inside the mouth and under the bar, otherwise a goal kick for
     * that end's keeper.
     */
    void checkGoal() {
        // Nothing happens while someone carries the ball or while it is strictly between the goal
        // lines.
        if (carrier() != null || ball.x > GOAL_LEFT_X && ball.x < GOAL_RIGHT_X) {
            return;
        }
        boolean left = ball.x <= GOAL_LEFT_X;
        // A ball at y 100 and height 10 is a goal; one at y 80, or at height 30 or more, is not.
        if (ball.y >= MOUTH_TOP && ball.y <= MOUTH_BOTTOM && ball.height < CROSSBAR) {
            if (left) {
                awayGoals++;
                awayScored = true;
            } else {
                homeGoals++;
                homeScored = true;
            }
            ball.speed = 0;
            ball.mode = 0;
            matchPhase = 4;
            phaseFrames = 0;
        } else {
            // A miss past the left line is the home keeper's goal kick; past the right line it is
            // the away keeper's.
            goalKick(left ? homeTeam[0] : awayTeam[0]);
        }
    }

    void goalKick(Player2 keeper) {
        // Every player drops its current action.
        for (int i = 0; i < 6; i++) {
            homeTeam[i].state = 0;
            awayTeam[i].state = 0;
        }
        // The ball goes 7 px in front of the keeper: at +7 x for home (team 0) and -7 for away.
        ball.place(keeper.posX + 7 - 14 * keeper.team, keeper.posY);
        keeper.hasBall = true;
        keeper.state = 5;
        keeper.puntFrames = 0;
        // Possession goes to the keeper's team.
        awayInPossession = keeper.team == 1;
    }

    /**
     * What Player2's AI reads each update: isInRange within 100 px of the ball, the two defenders
     * nearest the ball press it (isPressing), and the away carrier's idleFrames and hasOpenShot.
     */
    void setAIInputs() {
        Player2 holder = carrier();
        // The defenders are the team without the ball.
        Player2 defenders[] = awayInPossession ? homeTeam : awayTeam;
        int first = nearestToBall(defenders, -1);
        // The search for the second nearest skips the first.
        int second = nearestToBall(defenders, first);
        // Keepers (index 0) get none of these inputs.
        for (int i = 1; i < 6; i++) {
            Player2 p = homeTeam[i];
            Player2 q = awayTeam[i];
            p.isInRange = ball.distance(p.posX, p.posY, ball.x, ball.y) < 100;
            q.isInRange = ball.distance(q.posX, q.posY, ball.x, ball.y) < 100;
            p.isPressing = defenders == homeTeam && (i == first || i == second);
            q.isPressing = defenders == awayTeam && (i == first || i == second);
            q.hasOpenShot = q == holder && openShot(q);
            if (q == holder) {
                // Counts how long the away carrier has held the ball; every other away player is
                // reset to 0.
                q.idleFrames++;
            } else {
                q.idleFrames = 0;
            }
        }
        cpuAggressive = awayGoals < homeGoals;
        // Falls from 100 at kickoff to 0 at the end, for example 50 at clock 900.
        cpuEnergy = 100 - clock * 100 / MATCH_UPDATES;
        boolean controlled = homeTeam[0].isControlled;
        for (int i = 1; i < 6; i++) {
            controlled |= homeTeam[i].isControlled;
        }
        if (!controlled) {
            // When no home player is controlled, control goes back to controlledPlayer, or to the
            // outfield player nearest the ball if controlledPlayer is the keeper.
            switchPlayer(controlledPlayer > 0 ? controlledPlayer : nearestToBall(homeTeam, -1));
        }
    }

    /**
     * The outfield player (1-5) nearest the ball, other than skip.
     */
    int nearestToBall(Player2 team[], int skip) {
        int best = -1;
        int bestDistance = Integer.MAX_VALUE;
        // Starts at 1, so keepers never count. Ties keep the lower index, and -1 comes back only
        // when every candidate is skipped.
        for (int i = 1; i < team.length; i++) {
            int d = ball.distance(team[i].posX, team[i].posY, ball.x, ball.y);
            if (i != skip && d < bestDistance) {
                best = i;
                bestDistance = d;
            }
        }
        return best;
    }

    /**
     * No home outfield player in the 80 px ahead of the away carrier (toward the home goal)
     * within 40 px of its line.
     */
    boolean openShot(Player2 p) {
        for (int i = 1; i < 6; i++) {
            Player2 h = homeTeam[i];
            // With the carrier at (300, 120), a home player at (250, 140) blocks the shot; one at
            // (250, 170) does not.
            if (h.posX < p.posX && h.posX > p.posX - 80 && Math.abs(h.posY - p.posY) < 40) {
                return false;
            }
        }
        return true;
    }

    /**
     * A double tap of one direction starts the controlled carrier's hop (it must be on the
     * ground).
     */
    void startHop() {
        if (!hopRequested) {
            return;
        }
        hopRequested = false;
        Player2 p = controlled();
        if (p != null && p.hasBall && !p.isDribbling && p.height == 0 && !p.isKicking && !p.isPassing && !p.isTackling) {
            p.isDribbling = true;
            p.frameCounter = 0;
        }
    }

    /**
     * The camera eases toward the ball (or jumps there with snap), within the map; then every
     * player's off-screen marker.
     */
    void updateView(boolean snap) {
        // The target puts the ball in the middle of the screen, clamped so the view stays on the
        // map.
        int targetX = Math.max(0, Math.min(MAP_WIDTH - screenWidth, ball.x - screenWidth / 2));
        // Uses the drawn height plus PITCH_TOP, so a lofted ball lifts the view as well.
        int targetY = Math.max(0, Math.min(MAP_HEIGHT - viewHeight, ball.drawY + PITCH_TOP - viewHeight / 2));
        // Moves a third of the gap each update: 90 px off moves 30. Integer division lets it stop
        // up to 2 px short.
        viewX += snap ? targetX - viewX : (targetX - viewX) / 3;
        viewY += snap ? targetY - viewY : (targetY - viewY) / 3;
        viewX = Math.max(0, Math.min(MAP_WIDTH - screenWidth, viewX));
        viewY = Math.max(0, Math.min(MAP_HEIGHT - viewHeight, viewY));
        Player2 players[] = playersOnPitch();
        for (int i = 0; i < players.length; i++) {
            players[i].updateMarker();
        }
    }

    // ==================== WHAT PLAYER2 CALLS ====================

    static final int PASS_RANGE = 150;

    /**
     * An away pass: mode 0 looks for the most advanced teammate in range (smallest x), mode 1 the
     * nearest; with none in range, the nearest anywhere. The carrier's ballIndex and kickStrength
     * (the distance) feed its pass animation; passAngle and passPower serve the keeper's throw.
     */
    void cpuPass(int side, int mode) {
        Player2 from = awayTeam[side];
        int best = -1;
        int bestScore = Integer.MAX_VALUE;
        int nearest = -1;
        int nearestDistance = Integer.MAX_VALUE;
        for (int i = 1; i < 6; i++) {
            // The loop skips the passer and starts at 1, so the keeper is never a receiver.
            if (i == side) {
                continue;
            }
            Player2 to = awayTeam[i];
            int d = ball.distance(from.posX, from.posY, to.posX, to.posY);
            if (d < nearestDistance) {
                nearest = i;
                nearestDistance = d;
            }
            // Mode 0 prefers the smallest x, which is the teammate nearest the home goal.
            int score = mode == 0 ? to.posX : d;
            if (d <= PASS_RANGE && score < bestScore) {
                best = i;
                bestScore = score;
            }
        }
        // With nobody in range, the nearest teammate gets the ball.
        if (best < 0) {
            best = nearest;
        }
        Player2 to = awayTeam[best];
        from.ballIndex = (byte) best;
        from.kickStrength = ball.distance(from.posX, from.posY, to.posX, to.posY);
        passAngle = ball.angleTo(ball.x, ball.y, to.posX, to.posY);
        passDistance = from.kickStrength;
        // A receiver 100 px away gives power 20, so the ball leaves at 11 px per update and stops
        // near the receiver.
        passPower = passDistance / 5;
        // The keeper (side 0) only gets passAngle and passPower here, for its throw.
        if (side != 0 && from.hasBall && !from.isPassing) {
            // the passer turns to the receiver, so the ball leaves from in front of it
            from.direction = from.directionForAngle(passAngle);
            from.isPassing = true;
            from.hasKickPending = true;
            from.isMoving = false;
            from.frameCounter = 0;
            from.sprite.frameCursor = 0;
            lastKicker = side;
        }
    }

    /**
     * Called twice per away shot: the AI's call starts the kick animation, and the call from kick
     * frame 4 launches the ball at the home goal.
     */
    void cpuShoot(int side) {
        Player2 p = awayTeam[side];
        if (!p.isKicking) {
            p.isKicking = true;
            p.hasKickPending = true;
            p.isMoving = false;
            p.sprite.frameCursor = 0;
            lastKicker = side;
            return;
        }
        shotPower = 0;
        // Aims 10 px past the left goal line, with a bonus of 10 over a plain home shot.
        launchShot(GOAL_LEFT_X - 10, 10);
    }

    /**
     * A home shot at the away goal: kind 0 is the plain kick, kind 1 a power shot that adds to the
     * speed by its level (lastShotPower).
     */
    void startShot(int side, int kind) {
        shooter = side;
        lastKicker = side;
        if (kind == 0) {
            shotPower = 0;
        }
        // A level 2 power shot adds 32.
        launchShot(GOAL_RIGHT_X + 10, kind == 0 ? 0 : 16 * lastShotPower);
    }

    /**
     * Aims inside the mouth with a random spread; the power grows with the distance (a shot rolls
     * about 5 * power), capped at 90 plus the bonus.
     */
    void launchShot(int goalX, int bonus) {
        int spread = MOUTH_BOTTOM - MOUTH_TOP - 20;
        // spread is 60, so aimY runs from 98 to 157, about 10 px inside each end of the mouth.
        int aimY = (MOUTH_TOP + MOUTH_BOTTOM) / 2 - spread / 2 + Bomb_Item_Manager.random(spread);
        int d = ball.distance(ball.x, ball.y, goalX, aimY);
        shotAngle = ball.angleTo(ball.x, ball.y, goalX, aimY);
        // A shot from 200 px gives 78. From about 250 px on it is capped at 90, and then the bonus
        // is added.
        shotSpeed = Math.min(90, d / 4 + 28) + bonus;
        // The mode is set before kick, which reads it for lift; a shot gets none.
        ball.mode = 4;
        ball.kick(shotSpeed, shotAngle);
    }

    /**
     * A home pass. n >= 0 names the receiver (the keeper's throw); -1 picks the teammate the
     * controlled player faces. Without one, passTarget is -1 and the ball goes along the facing.
     * Control moves to the receiver, who turns to meet the ball.
     */
    void onPass(int n) {
        // A named receiver means the keeper is the passer.
        Player2 from = n >= 0 ? homeTeam[0] : homeTeam[controlledPlayer];
        passTarget = n >= 0 ? n : choosePassTarget(from);
        // With no target, nothing is aimed here and passTarget stays -1.
        if (passTarget < 0) {
            return;
        }
        Player2 to = homeTeam[passTarget];
        passAngle = ball.angleTo(ball.x, ball.y, to.posX, to.posY);
        passDistance = ball.distance(ball.x, ball.y, to.posX, to.posY);
        passPower = passDistance / 5;
        // The receiver turns toward the ball, not toward the passer's facing.
        to.direction = to.directionForAngle(ball.angleTo(to.posX, to.posY, ball.x, ball.y));
        // Control moves now, while the ball is still on its way.
        switchPlayer(passTarget);
    }

    /**
     * Teammates 30 to 160 px away (a pass is capped at about 125 px of roll) within 60 degrees of
     * the passer's facing; the best has the smallest turn, then distance.
     */
    int choosePassTarget(Player2 from) {
        int facing = directionAngles[from.direction];
        int best = -1;
        int bestScore = Integer.MAX_VALUE;
        for (int i = 1; i < 6; i++) {
            Player2 to = homeTeam[i];
            int d = ball.distance(ball.x, ball.y, to.posX, to.posY);
            // The passer itself, and teammates under 30 px or over 160 px away, are skipped.
            if (i == from.side || d < 30 || d > 160) {
                continue;
            }
            // The turn is folded into 0..180: a facing of 0 and a target at 330 give 30.
            int turn = Math.abs(ball.angleTo(ball.x, ball.y, to.posX, to.posY) - facing) % 360;
            if (turn > 180) {
                turn = 360 - turn;
            }
            // Four points per degree and one per 4 px. A teammate 20 degrees off at 100 px scores
            // 105; one straight ahead at 150 px scores 37 and wins.
            if (turn <= 60 && turn * 4 + d / 4 < bestScore) {
                best = i;
                bestScore = turn * 4 + d / 4;
            }
        }
        return best;
    }

    /**
     * Moves control (isControlled) to home side n, or with -1 to the outfield player nearest the
     * ball other than the current one.
     */
    void switchPlayer(int n) {
        if (n < 0) {
            // -1 means the nearest outfield player other than the current one.
            n = nearestToBall(homeTeam, controlledPlayer);
        }
        for (int i = 0; i < 6; i++) {
            // Exactly one home player is controlled afterwards.
            homeTeam[i].isControlled = false;
        }
        homeTeam[n].isControlled = true;
        controlledPlayer = n;
    }

    /**
     * The tutorial's fixed passes between trainingPlayers, whatever way the passer faces: it
     * turns to the receiver, the ball goes from 15 px in front of it, and the receiver turns to
     * meet it.
     */
    void trainingPass(int from, int to) {
        Player2 a = trainingPlayers[from];
        Player2 b = trainingPlayers[to];
        passTarget = to;
        passAngle = ball.angleTo(a.posX, a.posY, b.posX, b.posY);
        passDistance = ball.distance(a.posX, a.posY, b.posX, b.posY);
        passPower = passDistance / 5;
        a.direction = a.directionForAngle(passAngle);
        // 15 px along the pass angle: angle 0 puts the ball 15 px to the right, and angle 90 puts
        // it 15 px up the screen.
        ball.place(a.posX + 15 * Geometry.cos(passAngle) / 1024, a.posY - 15 * Geometry.sin(passAngle) / 1024);
        b.direction = b.directionForAngle(ball.angleTo(b.posX, b.posY, ball.x, ball.y));
    }

    // ==================== DRAWING THE PITCH ====================

    static final int MARKER_COLORS[] = {0x2040ff, 0xff2020};

    void paintPlay(Graphics g) {
        g.setColor(0x2a7a2a);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Before the first match or tutorial there is no ball, so only the grass and an empty bar
        // show.
        if (ball == null) {
            drawSoftkeys(g, null, null);
            return;
        }
        // The tile map is drawn shifted by the camera.
        TileMap.offsetX = -viewX;
        TileMap.offsetY = -viewY;
        tileMap.drawLayers(g, true, false);
        g.setClip(0, 0, screenWidth, screenHeight);
        Player2 players[] = playersOnPitch();
        // insertion sort by posY, so nearer players are drawn over farther ones
        for (int i = 1; i < players.length; i++) {
            Player2 p = players[i];
            int k = i - 1;
            while (k >= 0 && players[k].posY > p.posY) {
                players[k + 1] = players[k];
                k--;
            }
            players[k + 1] = p;
        }
        for (int i = 0; i < players.length; i++) {
            Player2 p = players[i];
            int sx = p.posX - viewX;
            // Pitch to screen: subtract the camera position and add PITCH_TOP.
            int sy = p.posY - viewY + PITCH_TOP;
            if (p.roleType == 0) {
                p.paintSimple(g, sx, sy, p.height);
            } else {
                p.paint(g, sx, sy, p.height);
            }
            // Painting a player may change the clip, so it is reset before the marker is drawn.
            g.setClip(0, 0, screenWidth, screenHeight);
            if (p.isControlled) {
                // the player the keys control
                g.setColor(0xffff00);
                // A triangle 35 to 40 px above the player's lifted position.
                g.fillTriangle(sx - 4, sy - p.height - 40, sx + 4, sy - p.height - 40, sx, sy - p.height - 35);
            }
        }
        if (ball.airborne) {
            g.setColor(0x104010);
            // An airborne ball gets a shadow at its ground point.
            g.fillArc(ball.x - viewX - 4, ball.y - viewY + PITCH_TOP - 2, 8, 4, 0, 360);
        }
        ballImage.drawFrameClipped(g, ball.drawX - viewX, ball.drawY - viewY + PITCH_TOP, ball.frame, 2 | 32);
        paintHud(g, players);
        specialCutscene.paint(g);
        skillBanner.paint(g);
        drawSoftkeys(g, null, "Menu");
    }

    /**
     * Everyone on the pitch, gathered once per match or tutorial stage: the carrier and player
     * searches run several times a tick. Painting sorts it by y in place, so its order is not the
     * teams' order.
     */
    Player2[] playersOnPitch() {
        return onPitch;
    }

    void gatherPlayers() {
        if (trainingMode) {
            // A copy, because painting sorts onPitch in place; homeTeam, awayTeam and
            // trainingPlayers keep their side order for indexing.
            onPitch = new Player2[trainingPlayers.length];
            System.arraycopy(trainingPlayers, 0, onPitch, 0, onPitch.length);
        } else {
            onPitch = new Player2[12];
            // Home players fill 0 to 5 and away players 6 to 11, until the first paint sorts them.
            System.arraycopy(homeTeam, 0, onPitch, 0, 6);
            System.arraycopy(awayTeam, 0, onPitch, 6, 6);
        }
    }

    /**
     * Score with both names, the clock, the power gauge (the tick marks powerCost), markers for
     * players off the screen, and the loading, goal and full-time notes.
     */
    void paintHud(Graphics g, Player2 players[]) {
        for (int i = 0; i < players.length; i++) {
            Player2 p = players[i];
            if (!p.isVisible) {
                g.setColor(MARKER_COLORS[p.team]);
                // Off-screen markers stay between half of PITCH_TOP and 20 px above the bottom of
                // the view.
                int y = Math.max(PITCH_TOP / 2, Math.min(viewHeight - 20, p.markerY + PITCH_TOP));
                // markerSide 1 puts the marker at the left edge; any other value puts it at the
                // right.
                int x = p.markerSide == 1 ? 2 : screenWidth - 8;
                g.fillTriangle(x + 3, y, x, y + 6, x + 6, y + 6);
            }
        }
        if (trainingMode) {
            paintTrainingHud(g);
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, fontLineHeight + 2);
        String score = HOME_NAME + " " + homeGoals + " - " + awayGoals + " " + GameTextData.teamNames[opponentTeam];
        TextRenderer.drawOutlinedText(g, score, 2, 1, 0, 0xffffff);
        // clock / 20, so clock 900 shows 45'.
        String minute = clock * 90 / MATCH_UPDATES + "'";
        TextRenderer.drawOutlinedText(g, minute, screenWidth - 2 - TextRenderer.font.stringWidth(minute), 1, 0, 0xffff00);
        paintGauge(g);
        if (matchPhase == 1) {
            paintNote(g, loadingLine);
        } else if (matchPhase == 4 || matchPhase == 5) {
            // Both the goal celebration and full time show the score.
            paintNote(g, homeGoals + " - " + awayGoals);
        }
    }

    void paintGauge(Graphics g) {
        int y = viewHeight - 10;
        g.setColor(0);
        g.fillRect(4, y, 102, 8);
        // Red once the gauge can pay powerCost, orange before that.
        g.setColor(powerGauge >= powerCost ? 0xff3000 : 0xffa000);
        // Scaled to 100 px: a gauge of 150 fills 50.
        g.fillRect(5, y + 1, powerGauge * 100 / powerFull, 6);
        g.setColor(0xffffff);
        g.drawRect(4, y, 101, 7);
        // The powerCost tick sits at 5 + 33 = 38 px.
        g.drawLine(5 + powerCost * 100 / powerFull, y, 5 + powerCost * 100 / powerFull, y + 7);
        if (chargeDisplay > 0) {
            g.setColor(0x00ffff);
            // The charge bar is up to 50 px wide.
            g.fillRect(110, y + 1, chargeDisplay / 2, 6);
        }
        TextRenderer.drawOutlinedText(g, "Lv" + level, 170, y - 4, 0, 0xffffff);
    }

    void paintNote(Graphics g, String text) {
        String lines[] = TextRenderer.wrapText(text, screenWidth - 24);
        // Centres the block of lines vertically in the view.
        int top = viewHeight / 2 - lines.length * fontLineHeight / 2;
        g.setColor(0x000000);
        g.fillRect(8, top - 6, screenWidth - 16, lines.length * fontLineHeight + 12);
        for (int i = 0; i < lines.length; i++) {
            drawCentered(g, lines[i], top + i * fontLineHeight, 0xffffff);
        }
    }

    // ==================== TUTORIAL ====================

    static final int TRAINING_INTRO = 0;
    static final int TRAINING_LIVE = 1;
    static final int TRAINING_DONE = 2;
    /**
     * Indices into trainingPlayers, not side numbers; the teammates are indices 1 to 3.
     */
    static final int TRAINEE = 0;
    static final int COACH = 4;
    static final int TRAINING_KEEPER = 5;
    /**
     * Stages in the order they are played: move, pass, hop, tackle, shoot, power up, kill shot,
     * the passing kill shot (stage 8), then the closing stage 7.
     */
    static final int STAGE_ORDER[] = {0, 1, 2, 3, 4, 5, 6, 8, 7};
    /**
     * TRAINING_INTRO shows the explanation, TRAINING_LIVE plays, and TRAINING_DONE waits 20
     * updates before the next stage.
     */
    int trainingPhase;
    int trainingTimer;
    /**
     * Position in STAGE_ORDER.
     */
    int trainingIndex;
    /**
     * Set once the ball has been shot (mode 4) in this stage, and kept until the stage is set up
     * again.
     */
    boolean shotTaken;
    /**
     * The trainee's starting x; stage 0 is done once the trainee is 60 px away from it.
     */
    int startX;
    /**
     * Walk targets, indexed by the teammates' trainingPlayers indices 1 to 3.
     */
    int spotX[] = new int[4];
    int spotY[] = new int[4];

    void startTutorial() {
        playScene(8);
    }

    /**
     * The cast: the trainee (side 4; side 1 for the power-up stage), teammates of sides 2, 3 and
     * 5 for the passes, the coach (the old man) and the training keeper in the right-hand goal.
     */
    void beginTutorial() {
        gameMode = 7;
        trainingMode = true;
        cupMode = false;
        opponentTeam = 0;
        difficulty = 0;
        stage = 0;
        ensurePitch();
        ball = new Ball(420, 128);
        trainingPlayers = new Player2[6];
        // Index 0 is the trainee (side 4), 1 to 3 are teammates of sides 2, 3 and 5, COACH is side
        // 8, and the keeper is side 0.
        final int sides[] = {4, 2, 3, 5, 8, 0};
        for (int i = 0; i < 6; i++) {
            trainingPlayers[i] = new Player2(this, (byte) sides[i], 0);
        }
        // The coach stays at a fixed place; updateTraining never updates it.
        trainingPlayers[COACH].setPosition(300, 14, 0, (byte) 0);
        chargeEffect = new SpriteAnimator(new String[]{"/effect.png"}, "/effect.crd");
        kickoff = false;
        matchPhase = 3;
        matchActive = true;
        trainingIndex = 0;
        // STAGE_ORDER[0] is the move stage.
        setTrainingStage(STAGE_ORDER[0]);
        setScreen(SCREEN_PLAY);
    }

    /**
     * Sets up a stage's players and ball; its explanation (gameTips) shows until a key.
     */
    void setTrainingStage(int s) {
        trainingStage = s;
        // Stage 8 starts its chain of passes at step 7.
        trainingStep = s == 8 ? 7 : 0;
        trainingResult = 0;
        trainingPhase = TRAINING_INTRO;
        trainingTimer = 0;
        shotTaken = false;
        int side = s == 5 ? 1 : 4;
        // A new trainee is made only when the side changes: side 1 for stage 5, side 4 otherwise.
        if (trainingPlayers[TRAINEE].side != side) {
            trainingPlayers[TRAINEE] = new Player2(this, (byte) side, 0);
        }
        // Gathered after the swap, so onPitch holds the current trainee.
        gatherPlayers();
        for (int i = 0; i < 6; i++) {
            Player2 p = trainingPlayers[i];
            // The coach keeps its state.
            if (i != COACH) {
                p.clearFlags();
                p.recoverTimer = 0;
                p.isSpeedBoosted = false;
                p.isPowerShot = false;
                p.powerLevel = 0;
                p.isFlagged = false;
            }
        }
        Player2 trainee = trainingPlayers[TRAINEE];
        // The shooting stages 4 and 6 start at x 560, closer to the right-hand goal.
        int x = s == 4 || s == 6 ? 560 : 420;
        trainee.setPosition(x, 128, 0, (byte) 6);
        trainee.isControlled = true;
        startX = x;
        trainingPlayers[TRAINING_KEEPER].setPosition(715, 110, 0, (byte) 2);
        // Default spots along the top of the pitch, out of the way; the cases below bring teammate
        // 1, and in stage 8 all three, into play.
        setSpot(1, 470, 40);
        setSpot(2, 520, 40);
        setSpot(3, 570, 40);
        // The trainee starts with the ball for the pass, hop and shoot stages (1, 2 and 4).
        boolean traineeHasBall = s == 1 || s == 2 || s == 4;
        switch (s) {
            case 1:
                setSpot(1, 520, 128);
                break;
            case 3:
                setSpot(1, 470, 128);
                trainingPlayers[1].direction = 2;
                trainingPlayers[1].hasBall = true;
                break;
            case 6:
                setSpot(1, 560, 60);
                trainingPlayers[1].direction = 0;
                trainingPlayers[1].hasBall = true;
                break;
            case 8:
                setSpot(1, 600, 128);
                setSpot(2, 500, 70);
                setSpot(3, 420, 200);
                trainingPlayers[3].direction = 4;
                trainingPlayers[3].hasBall = true;
                break;
        }
        for (int i = 1; i <= 3; i++) {
            trainingPlayers[i].setPosition(spotX[i], spotY[i], 0, trainingPlayers[i].direction);
        }
        trainee.hasBall = traineeHasBall;
        // The ball lies 15 px ahead of the trainee, or at x 480 in stage 5.
        ball.place(s == 5 ? 480 : x + 15, 128);
        // From stage 5 on, the gauge starts full.
        powerGauge = s >= 5 ? powerFull : 0;
        chargeStarted = false;
        jumpCharging = false;
        skillActive = false;
        specialFreeze = 0;
        shotPower = 0;
        chargeDisplay = 0;
        // The camera jumps to the new stage at once.
        updateView(true);
    }

    void setSpot(int i, int x, int y) {
        spotX[i] = x;
        spotY[i] = y;
        // A new spot clears isFlagged, so the teammate walks there.
        trainingPlayers[i].isFlagged = false;
    }

    /**
     * Moves control to trainingPlayers[i].
     */
    void trainingControl(int i) {
        for (int k = 0; k < 6; k++) {
            trainingPlayers[k].isControlled = false;
        }
        trainingPlayers[i].isControlled = true;
    }

    /**
     * Starts trainingPlayers[from]'s pass animation; Player2 kicks on its pass frame.
     */
    void trainingPassBy(int from, int to) {
        Player2 p = trainingPlayers[from];
        // With to -1, nothing is aimed here.
        if (to >= 0) {
            trainingPass(from, to);
        }
        // The passer lets go of the ball at once, before its pass frame.
        p.hasBall = false;
        p.isPassing = true;
        p.hasKickPending = true;
        p.isMoving = false;
        p.frameCounter = 0;
        p.sprite.frameCursor = 0;
    }

    void updateTraining() {
        if (cutscenePlays()) {
            return;
        }
        if (trainingPhase == TRAINING_INTRO) {
            if (isKeyPressed(-1)) {
                // Spent so that the press closing the explanation does not also kick.
                spendKeys();
                // Stage 7 is the closing stage: its key leaves the tutorial, so trainingIndex
                // never runs past STAGE_ORDER.
                if (trainingStage == 7) {
                    leaveMatch();
                    return;
                }
                trainingPhase = TRAINING_LIVE;
                // Stages 6 and 8 open with a teammate's pass.
                if (trainingStage == 6) {
                    trainingPassBy(1, -1);
                } else if (trainingStage == 8) {
                    trainingPassBy(3, 0);
                }
            }
            return;
        }
        // teammates off the keys and the ball walk to their spots; isFlagged says they are there
        for (int i = 0; i <= 3; i++) {
            Player2 p = trainingPlayers[i];
            if (p.isControlled || p.isPassing) {
                continue;
            }
            // The trainee moves only by the keys, and a teammate holding the ball stays put.
            if (i == TRAINEE || p.hasBall || p.isFlagged) {
                p.isMoving = false;
            } else {
                p.moveTo(spotX[i], spotY[i]);
            }
        }
        startHop();
        for (int i = 0; i < 6; i++) {
            // The coach is not updated.
            if (i != COACH) {
                trainingPlayers[i].update();
            }
        }
        moveBall();
        updateView(false);
        if (trainingPhase == TRAINING_DONE) {
            // 20 updates after a success, the next stage begins.
            if (++trainingTimer > 20) {
                trainingIndex++;
                setTrainingStage(STAGE_ORDER[trainingIndex]);
            }
            return;
        }
        if (trainingDone()) {
            trainingPhase = TRAINING_DONE;
            trainingTimer = 0;
        }
    }

    /**
     * Whether the trainee has done what the stage's hint asks; shots and power-ups that fail
     * are set up again.
     */
    boolean trainingDone() {
        Player2 trainee = trainingPlayers[TRAINEE];
        Player2 keeper = trainingPlayers[TRAINING_KEEPER];
        // Once the ball is shot, it stays counted until the stage is set up again.
        shotTaken |= ball.mode == 4;
        // A goal only at the right-hand goal, by the same test checkGoal uses.
        boolean goal = carrier() == null && ball.x >= GOAL_RIGHT_X && ball.y >= MOUTH_TOP && ball.y <= MOUTH_BOTTOM && ball.height < CROSSBAR;
        // a shot is over when the ball stops or leaves, or when the keeper gives back a caught one
        boolean shotOver = shotTaken && (carrier() == null && (ball.speed == 0 || ball.x >= GOAL_RIGHT_X) || trainee.hasBall);
        switch (trainingStage) {
            case 0:
                // 60 px from the start in either direction.
                return Math.abs(trainee.posX - startX) > 60 || Math.abs(trainee.posY - 128) > 60;
            case 1:
                return trainingPlayers[1].hasBall;
            case 2:
                // The hop must lift the trainee 10 px.
                return trainee.height >= 10;
            case 3:
                if (trainee.hasBall) {
                    // Once the trainee has tackled, teammate 1 loses its flag, so only one player
                    // holds the ball.
                    trainingPlayers[1].hasBall = false;
                }
                return trainee.hasBall;
            case 4:
                // The keeper in state 6, a goal, or any ended shot completes the plain shot.
                return keeper.state == 6 || goal || shotOver;
            case 5:
                // the jump (animState 19) and its boost are over, and the gauge pays for no other
                if (!trainee.hasBall && powerGauge < powerCost && trainee.animState != 19 && !trainee.isSpeedBoosted) {
                    retryStage();
                }
                return trainee.hasBall;
            case 6:
                // the teammate's pass is handed to the trainee
                if (carrier() == null && ball.mode != 4 && ball.distance(trainee.posX, trainee.posY, ball.x, ball.y) < 16) {
                    trainee.hasBall = true;
                }
                // Only a goal from a power shot of level 1 or more completes this stage.
                if (goal && lastShotPower >= 1) {
                    return true;
                }
                // A goal without power, or an ended shot while the keeper is not in state 6,
                // restarts the stage with its opening pass.
                if (goal || shotOver && keeper.state != 6) {
                    retryStage();
                }
                return false;
            case 8:
                return passingKillShot(goal, shotOver);
        }
        return false;
    }

    /**
     * Stage 8: teammate 3's pass to the trainee (step 7), passes 0 to 2, 2 to 3 and 3 to 1
     * (steps 8 to 10), teammate 1 gives it back, and the trainee's power shot (step 5) must beat
     * the keeper.
     */
    boolean passingKillShot(boolean goal, boolean shotOver) {
        final int holders[] = {TRAINEE, 2, 3, 1};
        Player2 trainee = trainingPlayers[TRAINEE];
        // the holder gets the keys once the next receiver stands on its spot
        if (trainingStep >= 7 && trainingStep <= 10 && trainingPlayers[holders[trainingStep - 7]].hasBall
                && (trainingStep == 10 || trainingPlayers[holders[trainingStep - 6]].isFlagged)) {
            // Step 7 needs the trainee holding the ball and teammate 2 on its spot, step 8 needs
            // teammate 2 holding and teammate 3 placed, and step 9 needs teammate 3 holding and
            // teammate 1 placed; step 10 needs only teammate 1 holding.
            if (trainingStep == 10) {
                // Teammate 1 passes back and the trainee gets the keys; the step stays at 10 until
                // the ball arrives.
                trainingPassBy(1, TRAINEE);
                trainingControl(TRAINEE);
            } else {
                trainingControl(holders[trainingStep - 7]);
                if (trainingStep == 7) {
                    // a home pass rolls at most about 125 px
                    setSpot(3, 540, 180);
                }
                trainingStep++;
            }
        }
        if (trainingStep == 10 && trainee.hasBall) {
            // The shooting step, with a full gauge for the kill shot.
            trainingStep = 5;
            powerGauge = powerFull;
        }
        if (trainingResult == 9) {
            trainingResult = 0;
        }
        // A goal wins only while trainingResult is 5; any other goal or ended shot restarts the
        // stage.
        if (trainingStep == 5 && goal && trainingResult == 5) {
            return true;
        }
        if (trainingStep == 5 && (goal || shotOver)) {
            retryStage();
        }
        return false;
    }

    void retryStage() {
        setTrainingStage(trainingStage);
        // Restarts without the explanation, and replays the opening pass of stages 6 and 8.
        trainingPhase = TRAINING_LIVE;
        if (trainingStage == 6) {
            trainingPassBy(1, -1);
        } else if (trainingStage == 8) {
            trainingPassBy(3, 0);
        }
    }

    /**
     * The stage's hint on top, its explanation until a key, and the gauge from the power-up on.
     */
    void paintTrainingHud(Graphics g) {
        String lines[] = TextRenderer.wrapText(GameTextData.tutorialHints[trainingStage], screenWidth - 8);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, lines.length * fontLineHeight + 2);
        for (int i = 0; i < lines.length; i++) {
            TextRenderer.drawOutlinedText(g, lines[i], 4, 1 + i * fontLineHeight, 0, 0xffff00);
        }
        // The gauge shows from the power-up stage on.
        if (trainingStage >= 5) {
            paintGauge(g);
        }
        if (trainingPhase == TRAINING_INTRO) {
            // stage 8 asks for the kill shot again (its hint repeats stage 6's)
            paintNote(g, GameTextData.gameTips[trainingStage == 8 ? 6 : trainingStage]);
        }
    }
}
