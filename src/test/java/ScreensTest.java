/*
 * Drives GameCanvas through key events as the phone would, checking the start-menu screens. These
 * are the sound prompt, menu movement, help and about text, settings, exit, text helpers, choosing
 * a friendly's opponent and the key-state cycle. Each test starts from Support.newGame, which
 * deletes the record store first, so saved settings never carry from one test into another.
 * currentScreen is static and is read on the class. Keys go through Support.press, which spans two
 * ticks, so each tap is seen pressed and then released.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The screens a new player meets, driven by key events through GameCanvas as the MIDlet makes it.
 */
public class ScreensTest {

    @Test
    public void soundPromptSetsMusicThenOpensTheMenuAndOffersTheSavedAnswerNextTime() throws Exception {
        GameCanvas game = Support.newGame();
        assertFalse(game.musicOn);
        assertEquals(GameCanvas.SCREEN_MENU, GameCanvas.currentScreen);
        // A second canvas on the same record store asks again, with the cursor on 1, the answer
        // saved by the first game, so FIRE keeps music off.
        GameCanvas again = new GameCanvas(null);
        assertEquals(GameCanvas.SCREEN_PROMPT, GameCanvas.currentScreen);
        assertEquals(1, again.menuIndex);
        Support.press(again, Support.FIRE);
        assertFalse(again.musicOn);
    }

    @Test
    public void menuMovesWithArrowsAndDigitsAndWraps() throws Exception {
        GameCanvas game = Support.newGame();
        Support.press(game, Support.DOWN);
        // From index 1 the digit '8' moves down to 2; '2' then moves up to 1, and two UP presses
        // go to 0 and wrap to the last entry.
        Support.press(game, '8');
        assertEquals(2, game.menuIndex);
        Support.press(game, '2');
        Support.press(game, Support.UP);
        Support.press(game, Support.UP);
        assertEquals(GameTextData.startMenuLabels.length - 1, game.menuIndex);
    }

    @Test
    public void helpPagesThroughItsTextAndGoesBack() throws Exception {
        GameCanvas game = Support.newGame();
        Support.menu(game, 5);
        assertEquals(GameCanvas.SCREEN_TEXT, GameCanvas.currentScreen);
        assertTrue(game.textLines.length > 5);
        // The help text's '/n' sequences are turned into line breaks, so none is left in a line.
        assertTrue(game.textLines[0].indexOf("/n") < 0);
        // a line that wrapped keeps to the width: the character that opened it counts
        for (int i = 0; i < game.textLines.length; i++) {
            // The width limit is the screen less 16 pixels, measured with the same font the
            // renderer draws with.
            assertTrue(game.textLines[i], TextRenderer.font.stringWidth(game.textLines[i]) < GameCanvas.screenWidth - 16);
        }
        int pages = game.textPages();
        // Two more FIRE presses than there are pages show that paging stops at the last page
        // instead of leaving the screen.
        for (int i = 0; i < pages + 2; i++) {
            Support.press(game, Support.FIRE);
        }
        assertEquals(pages - 1, game.textPage);
        Support.press(game, Support.LEFT);
        // LEFT goes back one page but not below 0 when there is only one page.
        assertEquals(Math.max(0, pages - 2), game.textPage);
        Support.press(game, Support.RIGHT_SOFT);
        assertEquals(GameCanvas.SCREEN_MENU, GameCanvas.currentScreen);
    }

    @Test
    public void aboutShowsTheStory() throws Exception {
        GameCanvas game = Support.newGame();
        Support.menu(game, 6);
        assertEquals(GameCanvas.SCREEN_TEXT, GameCanvas.currentScreen);
        // The about screen wraps gameTips[8], so its first line is a prefix of that tip.
        assertTrue(GameTextData.gameTips[8].startsWith(game.textLines[0]));
    }

    @Test
    public void settingsTogglesMusicAndSavesIt() throws Exception {
        GameCanvas game = Support.newGame();
        Support.menu(game, 4);
        // On the settings entry, FIRE turns music on, and a new canvas reads it back from the
        // record store.
        Support.press(game, Support.FIRE);
        assertTrue(game.musicOn);
        Support.press(game, Support.RIGHT_SOFT);
        assertEquals(GameCanvas.SCREEN_MENU, GameCanvas.currentScreen);
        GameCanvas again = new GameCanvas(null);
        assertTrue(again.musicOn);
    }

    @Test
    public void exitConfirmsShowsTheExitTextThenEnds() throws Exception {
        GameCanvas game = Support.newGame();
        // newGame starts no thread, so running is set by hand to see exit clear it.
        game.running = true;
        Support.menu(game, 7);
        Support.press(game, Support.DOWN);
        // DOWN then FIRE picks the confirmation's second answer, which goes back to the menu.
        Support.press(game, Support.FIRE);
        assertEquals(GameCanvas.SCREEN_MENU, GameCanvas.currentScreen);
        Support.menu(game, 7);
        Support.press(game, Support.FIRE);
        assertEquals(GameCanvas.SCREEN_MESSAGE, GameCanvas.currentScreen);
        assertEquals(4, MessageScreen.state);
        assertEquals(4, MessageScreen.messageKind);
        assertTrue(game.running);
        // A key on the exit message ends the game by clearing running.
        Support.press(game, '3');
        assertFalse(game.running);
    }

    @Test
    public void textSplitsAndWrapsKeepEveryPartAndMeasureWithNoSizeSet() throws Exception {
        Support.setUp();
        assertArrayEquals(new String[]{"abc"}, TextRenderer.splitByCharTrimmed("abc", ','));
        // A trailing separator keeps an empty last part: "a,b," gives three parts and "," alone
        // gives two empty ones.
        assertArrayEquals(new String[]{"a", "b", ""}, TextRenderer.splitByCharTrimmed("a,b,", ','));
        assertArrayEquals(new String[]{"", ""}, TextRenderer.splitByCharTrimmed(",", ','));
        // A lone newline wraps into two empty lines.
        assertArrayEquals(new String[]{"", ""}, TextRenderer.wrapText("\n", 100));
        // with no size chosen yet (-1) the line height still comes from a font
        Font font = TextRenderer.font;
        // setFontSize replaces the shared static font, so the finally puts it back for later
        // tests.
        TextRenderer.setFontSize(-1);
        try {
            assertTrue(TextRenderer.getLineHeight() > 3);
        } finally {
            TextRenderer.font = font;
        }
    }

    @Test
    public void friendlyAsksForTheOpponent() throws Exception {
        GameCanvas game = Support.newGame();
        Support.menu(game, 2);
        assertEquals(GameCanvas.SCREEN_OPPONENT, GameCanvas.currentScreen);
        Support.menu(game, 3);
        // Choosing entry 3 on the opponent screen sets opponentTeam 3 and starts play in gameMode
        // 6.
        assertEquals(GameCanvas.SCREEN_PLAY, GameCanvas.currentScreen);
        assertEquals(3, game.opponentTeam);
        assertEquals(6, GameCanvas.gameMode);
    }

    @Test
    public void keyStatesCountHeldKeysAndKeepEachReleaseForOneUpdate() throws Exception {
        GameCanvas game = Support.newGame();
        game.keyPressed('0');
        // pollKeys records the press; '0' maps to index 6.
        game.pollKeys();
        assertTrue(GameCanvas.isKeyPressed(6));
        game.ageKeys();
        // After ageKeys and a tick, the held key reads 3 and no longer counts as newly pressed.
        game.tick();
        assertFalse(GameCanvas.isKeyPressed(6));
        assertEquals(3, GameCanvas.keyStates[6]);
        game.keyReleased('0');
        game.pollKeys();
        // On release the index reads -1 until the next ageKeys sets it to 0.
        assertEquals(-1, GameCanvas.keyStates[6]);
        game.ageKeys();
        assertEquals(0, GameCanvas.keyStates[6]);
        // a -1 written during an update (as Player2 does) survives into the next one
        GameCanvas.keyStates[11] = -1;
        game.tick();
        assertEquals(-1, GameCanvas.keyStates[11]);
        game.tick();
        assertEquals(0, GameCanvas.keyStates[11]);
        // a tap inside one tick is seen pressed, then released on the next
        game.keyPressed('5');
        game.keyReleased('5');
        game.pollKeys();
        assertTrue(GameCanvas.isKeyPressed(-1));
        game.ageKeys();
        game.pollKeys();
        assertEquals(-1, GameCanvas.keyStates[11]);
    }

    @Test
    public void aKeyHeldWhileTheScreenChangesIsSpentForThePlayBehindIt() throws Exception {
        GameCanvas game = Support.kickoff(0);
        Support.press(game, Support.RIGHT_SOFT);
        assertEquals(GameCanvas.SCREEN_PAUSE, GameCanvas.currentScreen);
        // continue with fire held over several updates, as an ordinary press is
        game.keyPressed(Support.FIRE);
        Support.ticks(game, 4);
        assertEquals(GameCanvas.SCREEN_PLAY, GameCanvas.currentScreen);
        game.keyReleased(Support.FIRE);
        Support.ticks(game, 4);
        assertTrue(game.kickoff);
        assertTrue(game.homeTeam[4].hasBall);
    }
}
