/*
 * Drives the pause menu, the store list and the SMS purchase flow through GameCanvas and
 * MessageScreen, checking MessageScreen.state after each confirm and the unlock fields it sets.
 * SmsBilling.answerPaid decides whether a send succeeds, and the @After hook sets it back to
 * unpaid so every test starts with failing sends unless it pays. A second GameCanvas shows
 * purchases coming back in a fresh instance.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * The pause menu, the Game Store and the SMS purchases, with the billing stand-in unpaid unless a
 * test sets it, and the progress they save.
 */
public class PurchaseTest {

    @After
    public void unpaid() {
        SmsBilling.answerPaid(false);
    }

    static GameCanvas inStore() throws Exception {
        // RIGHT_SOFT during play opens the pause menu, and its entry 4 is the Game Store.
        GameCanvas game = Support.kickoff(0);
        Support.press(game, Support.RIGHT_SOFT);
        Support.menu(game, 4);
        return game;
    }

    @Test
    public void storeListsTheSkillsAndOpensTheHighlightedOne() throws Exception {
        GameCanvas game = inStore();
        assertEquals(GameCanvas.SCREEN_MESSAGE, GameCanvas.currentScreen);
        assertEquals(15, MessageScreen.state);
        assertEquals(GameTextData.skillNames, MessageScreen.listItems);
        // One DOWN from the starting highlight lands on item 2, and FIRE opens its message in
        // state 0.
        Support.press(game, Support.DOWN);
        Support.press(game, Support.FIRE);
        assertEquals(2, MessageScreen.selectedItem);
        assertEquals(0, MessageScreen.state);
        // The lines are joined with nothing between them, so the contains checks do not depend on
        // where the text wraps.
        String text = String.join("", MessageScreen.currentLines);
        assertTrue(text.contains(AppConfig.serverHost));
        assertTrue(text.contains(MessageScreen.packageNames[2]));
        // unpaid: the send fails, and any key goes back to the pause menu
        Support.confirm(game);
        assertEquals(3, MessageScreen.state);
        assertFalse(game.superUnlocked);
        Support.press(game, '1');
        assertEquals(GameCanvas.SCREEN_PAUSE, GameCanvas.currentScreen);
        Support.press(game, Support.FIRE);
        assertEquals(GameCanvas.SCREEN_PLAY, GameCanvas.currentScreen);
    }

    @Test
    public void storeBackLeavesToThePauseMenu() throws Exception {
        GameCanvas game = inStore();
        Support.press(game, Support.RIGHT_SOFT);
        assertEquals(GameCanvas.SCREEN_PAUSE, GameCanvas.currentScreen);
    }

    @Test
    public void unpaidEveryItemThatConfirmsEndsInTheFailureState() throws Exception {
        GameCanvas game = Support.newGame();
        // Each item, opened from the main menu, confirms once and must end in state 3; none of
        // them may leave a reward, a level or the box unlock behind.
        int items[] = {0, 2, 5, 7};
        for (int i = 0; i < items.length; i++) {
            game.openMessage(items[i], GameCanvas.SCREEN_MENU);
            Support.confirm(game);
            assertEquals("item " + items[i], 3, MessageScreen.state);
        }
        assertEquals(0, GameCanvas.rewardFlag);
        assertEquals(0, game.level);
        assertFalse(game.boxUnlocked);
    }

    @Test
    public void paidBoxUnlocksSuperAndANewGameReadsItBack() throws Exception {
        GameCanvas game = Support.newGame();
        SmsBilling.answerPaid(true);
        game.openMessage(2, GameCanvas.SCREEN_MENU);
        Support.confirm(game);
        // State 2 marks success; buying item 2 sets both boxUnlocked and superUnlocked, and a
        // fresh GameCanvas reads both back while level stays 0.
        assertEquals(2, MessageScreen.state);
        assertTrue(game.boxUnlocked);
        assertTrue(game.superUnlocked);
        GameCanvas again = new GameCanvas(null);
        assertTrue(again.boxUnlocked);
        assertTrue(again.superUnlocked);
        assertEquals(0, again.level);
    }

    @Test
    public void openPointNeedsTwoSendsBeforeTheRewardFlag() throws Exception {
        GameCanvas game = Support.newGame();
        SmsBilling.answerPaid(true);
        game.openMessage(0, GameCanvas.SCREEN_MENU);
        Support.confirm(game);
        // Item 0 takes two sends: the first leaves state 5 with messagesSent at 1 and no reward,
        // the second reaches state 2, sets rewardFlag and resets the counter.
        assertEquals(5, MessageScreen.state);
        assertEquals(1, GameCanvas.messagesSent);
        assertEquals(0, GameCanvas.rewardFlag);
        Support.confirm(game);
        assertEquals(2, MessageScreen.state);
        assertEquals(1, GameCanvas.rewardFlag);
        assertEquals(0, GameCanvas.messagesSent);
        // rewardFlag is cleared by hand, so only loading saved progress in the new GameCanvas can
        // set it back to 1.
        GameCanvas.rewardFlag = 0;
        new GameCanvas(null);
        assertEquals(1, GameCanvas.rewardFlag);
    }

    @Test
    public void paidSuperPackMakesThePowerEndlessInTheNextMatch() throws Exception {
        GameCanvas game = Support.newGame();
        SmsBilling.answerPaid(true);
        game.openMessage(5, GameCanvas.SCREEN_MENU);
        Support.confirm(game);
        // Item 5 raises level to 5 and sets superUnlocked; '1' leaves the message and one tick
        // later the main menu shows.
        assertEquals(5, game.level);
        assertTrue(game.superUnlocked);
        Support.press(game, '1');
        Support.ticks(game, 1);
        assertEquals(GameCanvas.SCREEN_MENU, GameCanvas.currentScreen);
        Support.menu(game, 0);
        assertTrue(game.infinitePower);
        assertEquals(game.powerFull, game.powerGauge);
    }

    @Test
    public void pauseMenuTogglesMusicShowsHelpAndLeavesToTheMenu() throws Exception {
        GameCanvas game = Support.kickoff(0);
        Support.press(game, Support.RIGHT_SOFT);
        Support.menu(game, 2);
        assertEquals(GameCanvas.SCREEN_TEXT, GameCanvas.currentScreen);
        Support.press(game, Support.RIGHT_SOFT);
        assertEquals(GameCanvas.SCREEN_PAUSE, GameCanvas.currentScreen);
        Support.menu(game, 1);
        assertTrue(game.musicOn);
        Support.menu(game, 2);
        assertEquals(GameCanvas.SCREEN_MENU, GameCanvas.currentScreen);
        assertFalse(game.matchActive);
    }

    /** Side 4 charging for the level 2 window in a match, with or without the unlock. */
    static int sideFourLevel(boolean unlocked) throws Exception {
        GameCanvas game = Support.kickoff(0);
        game.superUnlocked = unlocked;
        Support.press(game, '5');
        Support.runUntil(game, 40, () -> game.homeTeam[5].hasBall);
        // Side 5 drops the ball so side 4, placed at (560, 128) facing direction 6 and switched to
        // control, is the only carrier.
        game.homeTeam[5].hasBall = false;
        Player2 girl = game.homeTeam[4];
        RulesTest.place(girl, 560, 128);
        girl.hasBall = true;
        girl.direction = 6;
        game.switchPlayer(4);
        game.powerGauge = game.powerFull;
        Support.ticks(game, 1);
        // The hold of 1150 is the one that reaches level 2 for side 5 in MatchTest, so the result
        // shows what the unlock changes.
        Support.hold(game, '0', 1150);
        return girl.powerLevel;
    }

    @Test
    public void superUnlockGivesSideFourItsLevelTwoShotAndSpeedFillsTheGauge() throws Exception {
        assertEquals(1, sideFourLevel(false));
        assertEquals(2, sideFourLevel(true));
        GameCanvas game = Support.kickoff(0);
        Support.press(game, '5');
        game.speed = game.maxSpeed;
        // With speed at maxSpeed the gauge gains exactly maxSpeed per tick: 10 ticks add 10 *
        // maxSpeed.
        int gauge = game.powerGauge;
        Support.ticks(game, 10);
        assertEquals(gauge + 10 * game.maxSpeed, game.powerGauge);
    }
}
