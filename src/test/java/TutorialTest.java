/*
 * Plays the whole tutorial from the start menu with key events and ticks only, checking after each
 * stage what its hint asks for. nextStage waits for a stage's intro and presses '5' to make it
 * live, and done waits for TRAINING_DONE. Stages run from 0 to 6, then 8, and stage 7 leads back
 * to the menu. trainingPlayers[0] is a different player in some stages, so it is read again at
 * each one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The tutorial walked through by keys alone, from the start menu back to it.
 */
public class TutorialTest {

    static void nextStage(GameCanvas game, int stage) {
        // Up to 200 ticks for the intro of this stage; the message names the stage that never
        // came.
        assertTrue("stage " + stage, Support.runUntil(game, 200, () -> game.trainingStage == stage && game.trainingPhase == GameCanvas.TRAINING_INTRO));
        Support.press(game, '5');
        assertEquals(GameCanvas.TRAINING_LIVE, game.trainingPhase);
    }

    static void done(GameCanvas game) {
        assertTrue("stage " + game.trainingStage + " step " + game.trainingStep, Support.runUntil(game, 150, () -> game.trainingPhase == GameCanvas.TRAINING_DONE));
    }

    @Test
    public void everyStageIsPassedWithTheKeysItsHintNames() throws Exception {
        GameCanvas game = Support.newGame();
        Support.menu(game, 3);
        assertEquals(GameCanvas.SCREEN_STORY, GameCanvas.currentScreen);
        assertEquals(8, game.storyScene);
        // One '5' per entry of sequenceTable[8] pages through the scene into the tutorial.
        for (int i = 0; i < GameTextData.sequenceTable[8].length; i++) {
            Support.press(game, '5');
        }
        assertEquals(GameCanvas.SCREEN_PLAY, GameCanvas.currentScreen);
        assertEquals(7, GameCanvas.gameMode);
        assertTrue(game.trainingMode);
        Player2 trainee = game.trainingPlayers[0];

        nextStage(game, 0);
        game.keyPressed(Support.RIGHT);
        // RIGHT is held for 16 ticks for the running stage.
        Support.ticks(game, 16);
        game.keyReleased(Support.RIGHT);
        done(game);

        nextStage(game, 1);
        Support.press(game, '5');
        done(game);
        assertTrue(game.trainingPlayers[1].hasBall);

        nextStage(game, 2);
        // Two taps of '6' should leave the trainee dribbling.
        Support.press(game, '6');
        Support.press(game, '6');
        done(game);
        assertTrue(trainee.isDribbling);

        nextStage(game, 3);
        // '0' here wins the ball from player 1.
        Support.press(game, '0');
        done(game);
        assertTrue(trainee.hasBall);
        assertFalse(game.trainingPlayers[1].hasBall);

        nextStage(game, 4);
        Support.press(game, '0');
        done(game);

        nextStage(game, 5);
        Player2 strong = game.trainingPlayers[0];
        assertEquals(1, strong.side);
        // the last power-up the gauge pays for, away from the ball: the stage is set up again
        // once its boost is over
        Support.press(game, Support.LEFT);
        // The gauge holds exactly one power-up's cost, so using it leaves it at 0.
        game.powerGauge = game.powerCost;
        Support.hold(game, '0', 600);
        assertTrue(Support.runUntil(game, 80, () -> strong.isSpeedBoosted));
        assertEquals(0, game.powerGauge);
        // With the boost on, a second of LEFT carries the player below x 400.
        Support.hold(game, Support.LEFT, 1000);
        assertTrue(strong.posX < 400);
        // After 4.5 more seconds the boost is over, and the stage is set up again at x 420 with a
        // full gauge.
        Support.hold(game, Support.LEFT, 4500);
        assertTrue(Support.runUntil(game, 20, () -> strong.posX == 420));
        assertEquals(game.powerFull, game.powerGauge);
        Support.hold(game, '0', 600);
        assertTrue(Support.runUntil(game, 80, () -> strong.isSpeedBoosted));
        // RIGHT is held until the stage is done so the boosted player reaches the ball.
        game.keyPressed(Support.RIGHT);
        done(game);
        game.keyReleased(Support.RIGHT);
        assertTrue(strong.hasBall);

        nextStage(game, 6);
        Player2 girl = game.trainingPlayers[0];
        // power shots from far out are caught and given back, and the stage is set up again
        for (int i = 0; i < 3; i++) {
            assertTrue(Support.runUntil(game, 120, () -> girl.hasBall && girl.isControlled));
            // x 300 is far out, and 5 ticks let the move settle before the shot.
            girl.posX = 300;
            Support.ticks(game, 5);
            // an aim that passes within the keeper's reach
            Bomb_Item_Manager.rand = new java.util.Random(1);
            Support.hold(game, '0', 450);
            // After each shot the test waits for player 5 to reach state 6, and then for the ball
            // to come back to her.
            assertTrue(Support.runUntil(game, 100, () -> game.trainingPlayers[5].state == 6));
        }
        assertTrue(Support.runUntil(game, 120, () -> girl.hasBall && girl.isControlled));
        assertEquals(game.powerFull, game.powerGauge);
        Support.ticks(game, 5);
        // A longer hold of 1150 ms charges a harder shot, which must end the stage with
        // lastShotPower at least 1.
        Support.hold(game, '0', 1150);
        done(game);
        assertTrue(game.lastShotPower >= 1);

        nextStage(game, 8);
        Player2 trainee8 = game.trainingPlayers[0];
        // Stage 8 walks steps 8, 9 and 10 with '5' presses: control passes to player 2, then
        // player 1 is flagged, then the trainee has the ball at step 5.
        assertTrue(Support.runUntil(game, 60, () -> game.trainingStep == 8));
        Support.press(game, '5');
        assertTrue(Support.runUntil(game, 80, () -> game.trainingStep == 9));
        assertTrue(game.trainingPlayers[2].isControlled);
        Support.press(game, '5');
        assertTrue(Support.runUntil(game, 80, () -> game.trainingStep == 10));
        assertTrue(Support.runUntil(game, 80, () -> game.trainingPlayers[1].isFlagged));
        Support.press(game, '5');
        assertTrue(Support.runUntil(game, 80, () -> game.trainingStep == 5));
        assertTrue(trainee8.hasBall && trainee8.isControlled);
        Support.ticks(game, 5);
        Support.hold(game, '0', 450);
        done(game);
        // The final shot leaves trainingResult at 5.
        assertEquals(5, game.trainingResult);

        // Stage 7 follows stage 8, and '5' on it closes the tutorial.
        assertTrue(Support.runUntil(game, 60, () -> game.trainingStage == 7));
        Support.press(game, '5');
        assertEquals(GameCanvas.SCREEN_MENU, GameCanvas.currentScreen);
        assertFalse(game.trainingMode);
    }
}
