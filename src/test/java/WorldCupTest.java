/*
 * Plays the World Cup from the start menu, forcing each match's score and full time to test what
 * follows. It checks the order of scenes, how stage and opponent advance, the difficulty curve,
 * the offer after a lost match and the paid gate after stage 1. The After method sets SmsBilling
 * back to unpaid, since that answer is static and would reach later tests. The helpers chain: cup
 * enters the cup, scene pages a story scene, result ends a match, and toTheGate wins stages 0 and
 * 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * The World Cup's stages, story scenes and trial gate, played from the start menu.
 */
public class WorldCupTest {

    @After
    public void unpaid() {
        SmsBilling.answerPaid(false);
    }

    static GameCanvas cup() throws Exception {
        GameCanvas game = Support.newGame();
        Support.menu(game, 1);
        return game;
    }

    /** Pages through the scene on the screen, checking it is the expected one. */
    static void scene(GameCanvas game, int scene) {
        assertEquals(GameCanvas.SCREEN_STORY, GameCanvas.currentScreen);
        assertEquals(scene, game.storyScene);
        // One '5' per entry of the scene's sequence reaches its end.
        for (int i = 0; i < GameTextData.sequenceTable[scene].length; i++) {
            Support.press(game, '5');
        }
    }

    /** Ends the current match with this score and presses a key on the result. */
    static void result(GameCanvas game, int home, int away) {
        assertEquals(GameCanvas.SCREEN_PLAY, GameCanvas.currentScreen);
        game.homeGoals = home;
        game.awayGoals = away;
        // fullTime ends the match with the forced score, and 12 ticks bring up the result before
        // FIRE leaves it.
        game.fullTime();
        Support.ticks(game, 12);
        Support.press(game, Support.FIRE);
    }

    @Test
    public void stagesFollowTheTeamsWithTheirScenes() throws Exception {
        GameCanvas game = cup();
        scene(game, 0);
        scene(game, 1);
        assertEquals(0, game.stage);
        assertEquals(0, game.opponentTeam);
        // With rewardFlag at 1, the gate after stage 1 lets play go on with no purchase.
        GameCanvas.rewardFlag = 1;
        for (int stage = 1; stage <= 5; stage++) {
            result(game, 1, 0);
            scene(game, stage + 1);
            assertEquals(stage, game.stage);
            assertEquals(stage, game.opponentTeam);
            // Integer halving gives difficulty 0 at stage 1, 1 at stages 2 and 3, and 2 at stages
            // 4 and 5.
            assertEquals(stage / 2, game.difficulty);
        }
        // Winning the last stage shows scene 7, then the menu with cupMode off.
        result(game, 3, 2);
        scene(game, 7);
        assertEquals(GameCanvas.SCREEN_MENU, GameCanvas.currentScreen);
        assertFalse(game.cupMode);
    }

    @Test
    public void aLossOffersTheSuperPackThenReplaysTheStage() throws Exception {
        GameCanvas game = cup();
        scene(game, 0);
        scene(game, 1);
        // A 0-0 draw is not a win, so the promotion prompt follows.
        result(game, 0, 0);
        assertEquals(GameCanvas.SCREEN_PROMPT, GameCanvas.currentScreen);
        assertEquals(GameCanvas.PROMPT_PROMO, game.promptKind);
        Support.press(game, Support.FIRE);
        assertEquals(GameCanvas.SCREEN_MESSAGE, GameCanvas.currentScreen);
        // FIRE on the prompt opens the purchase of item 5, and a confirmed but unpaid purchase
        // reaches state 3.
        assertEquals(5, MessageScreen.selectedItem);
        Support.confirm(game);
        assertEquals(3, MessageScreen.state);
        Support.press(game, '5');
        // One more tick after '5' restarts the same stage against opponent 0.
        Support.ticks(game, 1);
        assertEquals(GameCanvas.SCREEN_PLAY, GameCanvas.currentScreen);
        assertTrue(game.matchActive);
        assertEquals(0, game.stage);
        assertEquals(0, game.opponentTeam);
        // refused outright, the stage is replayed too
        result(game, 1, 2);
        // DOWN then FIRE refuses the prompt, and the stage is replayed just the same.
        Support.press(game, Support.DOWN);
        Support.press(game, Support.FIRE);
        Support.ticks(game, 1);
        assertTrue(game.matchActive);
        assertEquals(0, game.opponentTeam);
    }

    /** Wins stages 0 and 1, which leads an unpaid player to the open-point purchase. */
    static GameCanvas toTheGate() throws Exception {
        GameCanvas game = cup();
        scene(game, 0);
        scene(game, 1);
        result(game, 2, 0);
        scene(game, 2);
        result(game, 1, 0);
        return game;
    }

    @Test
    public void theGateStopsAnUnpaidPlayerAfterStageOne() throws Exception {
        GameCanvas game = toTheGate();
        assertEquals(GameCanvas.SCREEN_MESSAGE, GameCanvas.currentScreen);
        assertEquals(0, MessageScreen.selectedItem);
        Support.confirm(game);
        assertEquals(3, MessageScreen.state);
        Support.press(game, '5');
        assertEquals(GameCanvas.SCREEN_MENU, GameCanvas.currentScreen);
        assertEquals(0, GameCanvas.rewardFlag);
    }

    @Test
    public void aPaidOpenPointGoesOnToStageTwo() throws Exception {
        GameCanvas game = toTheGate();
        // The paid answer is set before confirming. Two confirms reach state 2, set rewardFlag to
        // 1 and lead on to scene 3 and opponent 2.
        SmsBilling.answerPaid(true);
        Support.confirm(game);
        Support.confirm(game);
        assertEquals(2, MessageScreen.state);
        assertEquals(1, GameCanvas.rewardFlag);
        Support.press(game, '5');
        Support.ticks(game, 1);
        scene(game, 3);
        assertEquals(GameCanvas.SCREEN_PLAY, GameCanvas.currentScreen);
        assertEquals(2, game.opponentTeam);
    }

    @Test
    public void leavingACupMatchAsksFirst() throws Exception {
        GameCanvas game = cup();
        scene(game, 0);
        scene(game, 1);
        // The right softkey pauses, and pause entry 3 asks before quitting the cup.
        Support.press(game, Support.RIGHT_SOFT);
        Support.menu(game, 3);
        assertEquals(GameCanvas.SCREEN_PROMPT, GameCanvas.currentScreen);
        assertEquals(GameCanvas.PROMPT_QUIT_CUP, game.promptKind);
        // The right softkey on the question goes back to the pause screen; choosing the entry
        // again and answering with FIRE leaves for the menu with the cup and match both ended.
        Support.press(game, Support.RIGHT_SOFT);
        assertEquals(GameCanvas.SCREEN_PAUSE, GameCanvas.currentScreen);
        Support.menu(game, 3);
        Support.press(game, Support.FIRE);
        assertEquals(GameCanvas.SCREEN_MENU, GameCanvas.currentScreen);
        assertFalse(game.cupMode);
        assertFalse(game.matchActive);
    }
}
