/*
 * Plays matches through GameCanvas and the Support helpers: tests tick the game, press or hold
 * keys, sometimes set Player2 or ball fields directly, and then check teams, ball mode, score and
 * screen. Support.runUntil returns whether its condition came true within the tick budget, so
 * wrapping it in assertTrue makes a timeout fail the test. Tests that change static team stats
 * restore them in finally blocks, since those statics outlive a single GameCanvas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * A match played through GameCanvas and Player2 as the program joins them.
 */
public class MatchTest {

    @Test
    public void quickStartPlacesBothTeamsAndTheirSpritesAnimate() throws Exception {
        GameCanvas game = Support.newGame();
        Support.menu(game, 0);
        assertEquals(GameCanvas.SCREEN_PLAY, GameCanvas.currentScreen);
        Support.runUntil(game, 100, () -> game.matchPhase == 2);
        assertTrue(game.kickoff);
        for (int side = 0; side < 6; side++) {
            // Home players start at the even entries of zoneTableC; away players mirror zoneTableD
            // across the pitch, so an entry of 100 would put them at FIELD_WIDTH - 100.
            assertEquals(Player2.zoneTableC[side * 2], game.homeTeam[side].posX);
            assertEquals(Player2.FIELD_WIDTH - Player2.zoneTableD[side * 2], game.awayTeam[side].posX);
        }
        assertTrue(game.homeTeam[4].hasBall);
        assertTrue(game.homeTeam[4].isControlled);
        // The frame cursor is recorded so the loop can show the sprite advanced during eight tick
        // and paint rounds.
        int cursor = game.homeTeam[4].sprite.frameCursor;
        Image screen = Image.createImage(240, 320);
        boolean moved = false;
        for (int i = 0; i < 8; i++) {
            game.tick();
            game.paint(screen.getGraphics());
            moved |= game.homeTeam[4].sprite.frameCursor != cursor;
        }
        assertTrue(moved);
        // the kickoff taker is drawn in the home colour
        int rgb[] = new int[1];
        // Pitch coordinates become screen coordinates by subtracting the view origin and adding
        // PITCH_TOP; the sample is 8 pixels above the player's position.
        screen.getRGB(rgb, 0, 1, game.homeTeam[4].posX - GameCanvas.viewX, game.homeTeam[4].posY - GameCanvas.viewY + GameCanvas.PITCH_TOP - 8, 1, 1);
        assertEquals(0x2050d0, rgb[0] & 0xffffff);
    }

    @Test
    public void kickoffPassMovesControlAndThePlayerRunsInEightDirections() throws Exception {
        GameCanvas game = Support.kickoff(0);
        Support.press(game, '5');
        Support.runUntil(game, 40, () -> !game.kickoff && game.homeTeam[5].hasBall);
        assertEquals(3, game.matchPhase);
        assertEquals(5, game.controlledPlayer);
        Player2 p = game.homeTeam[5];
        // Parallel tables pair each keypad key with the expected sign of the x and y change, so
        // '1' is up-left (-1, -1) and '6' is right (1, 0).
        int keys[] = {'1', '2', '3', '6', '9', '8', '7', '4'};
        int dx[] = {-1, 0, 1, 1, 1, 0, -1, -1};
        int dy[] = {-1, -1, -1, 0, 1, 1, 1, 0};
        for (int i = 0; i < keys.length; i++) {
            int x = p.posX;
            int y = p.posY;
            game.keyPressed(keys[i]);
            // Each key is held four ticks and released for two more before the position is
            // compared; signum keeps only the direction, not the distance.
            Support.ticks(game, 4);
            game.keyReleased(keys[i]);
            Support.ticks(game, 2);
            assertEquals("key " + (char) keys[i], dx[i], Integer.signum(p.posX - x));
            assertEquals("key " + (char) keys[i], dy[i], Integer.signum(p.posY - y));
        }
        assertTrue(p.hasBall);
    }

    /** The kickoff pass received by side 5, then side 5 put in front of the away goal. */
    static GameCanvas inFrontOfGoal() throws Exception {
        GameCanvas game = Support.kickoff(0);
        Support.press(game, '5');
        Support.runUntil(game, 40, () -> game.homeTeam[5].hasBall);
        Player2 p = game.homeTeam[5];
        p.posX = 600;
        p.posY = 128;
        p.direction = 6;
        Support.ticks(game, 1);
        return game;
    }

    @Test
    public void aTappedZeroShootsAndScoresThenTheAwaySideKicksOff() throws Exception {
        GameCanvas game = inFrontOfGoal();
        int saves = GameCanvas.teamStats[0][GameCanvas.tackleStat];
        // The stat is raised for this shot only and put back in finally, because teamStats is
        // static and shared with later tests.
        GameCanvas.teamStats[0][GameCanvas.tackleStat] = 100;
        try {
            Support.press(game, '0');
            assertTrue(Support.runUntil(game, 60, () -> game.ball.mode == 4));
            assertTrue(Support.runUntil(game, 40, () -> game.matchPhase == 4));
        } finally {
            GameCanvas.teamStats[0][GameCanvas.tackleStat] = saves;
        }
        assertEquals(1, game.homeGoals);
        assertTrue(game.homeScored);
        // After the goal the match returns to phase 2 with the away side's number 4 holding the
        // ball and homeScored cleared.
        assertTrue(Support.runUntil(game, 60, () -> game.matchPhase == 2));
        assertTrue(game.awayInPossession);
        assertTrue(game.awayTeam[4].hasBall);
        assertFalse(game.homeScored);
    }

    @Test
    public void aHeldZeroChargesALevelOnePowerShotThatSpendsTheGauge() throws Exception {
        GameCanvas game = inFrontOfGoal();
        game.powerGauge = game.powerFull;
        // A full gauge keeps the charge from being cut short; a hold of 450 reaches level 1, while
        // the next test holds 1150 for level 2.
        Support.hold(game, '0', 450);
        assertEquals(1, game.homeTeam[5].powerLevel);
        assertTrue(game.chargeEffectVisible);
        Support.ticks(game, 1);
        // One tick after release the gauge is below full minus powerCost plus 10, so the shot
        // spent about powerCost with less than 10 regained.
        assertTrue(game.powerGauge < game.powerFull - game.powerCost + 10);
        assertTrue(Support.runUntil(game, 60, () -> game.ball.mode == 4));
        assertEquals(1, game.lastShotPower);
        assertEquals(1, game.shotPower);
    }

    @Test
    public void aLevelTwoShotPlaysTheCutsceneThenLaunches() throws Exception {
        GameCanvas game = inFrontOfGoal();
        game.powerGauge = game.powerFull;
        Support.hold(game, '0', 1150);
        assertEquals(2, game.homeTeam[5].powerLevel);
        Support.ticks(game, 1);
        assertTrue(game.specialCutscene.active);
        assertEquals(1, game.specialFreeze);
        // The level 2 shot empties the gauge: at most speed remains, the amount PurchaseTest shows
        // it gains in one tick at maxSpeed.
        assertTrue(game.powerGauge <= game.speed);
        int cursor = game.homeTeam[5].sprite.frameCursor;
        // A condition that is never true just runs all 10 ticks; the unchanged frame cursor shows
        // the shooter's animation is held while the cutscene plays.
        Support.runUntil(game, 10, () -> false);
        assertEquals(cursor, game.homeTeam[5].sprite.frameCursor);
        assertTrue(Support.runUntil(game, 40, () -> !game.specialCutscene.active));
        assertEquals(0, game.specialFreeze);
        assertTrue(Support.runUntil(game, 60, () -> game.ball.mode == 4));
        assertEquals(2, game.shotPower);
    }

    /** Hands the ball to away side at (x, y), as a steal would. */
    static Player2 awayBall(GameCanvas game, int side, int x, int y) {
        // Possession is cleared on both teams and every away state reset to 0, so afterwards only
        // the chosen player holds the ball.
        for (int i = 0; i < 6; i++) {
            game.homeTeam[i].hasBall = false;
            game.awayTeam[i].hasBall = false;
            game.awayTeam[i].state = 0;
        }
        Player2 p = game.awayTeam[side];
        RulesTest.place(p, x, y);
        p.hasBall = true;
        game.awayInPossession = true;
        return p;
    }

    @Test
    public void theOpponentsTakeTheBallPassAndShoot() throws Exception {
        GameCanvas game = Support.kickoff(0);
        Support.press(game, '5');
        assertTrue(Support.runUntil(game, 1500, () -> game.carrier() != null && game.carrier().team == 1));
        // a defender (role 1) in midfield, facing its own goal, turns and passes to a teammate
        Player2 back = awayBall(game, 3, 450, 128);
        back.direction = 6;
        assertTrue(Support.runUntil(game, 100, () -> back.isPassing));
        assertTrue(back.ballIndex > 0);
        assertTrue(Support.runUntil(game, 20, () -> game.ball.mode == 2 || game.ball.mode == 3));
        assertFalse(Support.runUntil(game, 8, () -> back.hasBall));
        // a striker near the home goal shoots (a seed of its own, whatever the pass drew)
        Bomb_Item_Manager.rand = new java.util.Random(7);
        Player2 striker = awayBall(game, 5, 200, 128);
        assertTrue(Support.runUntil(game, 300, () -> striker.isKicking));
        assertTrue(Support.runUntil(game, 20, () -> game.ball.mode == 4));
        // Between 90 and 270 degrees cos is negative in Geometry, so the shot heads toward smaller
        // x, the home goal's end.
        assertTrue(game.ball.angle > 90 && game.ball.angle < 270);
    }

    @Test
    public void theHomeKeeperDivesCatchesAndThrows() throws Exception {
        GameCanvas game = Support.kickoff(0);
        Support.press(game, '5');
        Support.ticks(game, 10);
        int saves = GameCanvas.teamStats[0][GameCanvas.keeperStat];
        GameCanvas.teamStats[0][GameCanvas.keeperStat] = 0;
        try {
            Player2 shooter = game.awayTeam[4];
            for (int i = 0; i < 6; i++) {
                game.homeTeam[i].hasBall = false;
            }
            shooter.hasBall = true;
            game.awayInPossession = true;
            shooter.posX = 180;
            shooter.posY = 110;
            shooter.direction = 2;
            game.cpuShoot(4);
            assertTrue(Support.runUntil(game, 40, () -> game.ball.mode == 4));
            Player2 keeper = game.homeTeam[0];
            // The catch shows up in two steps: the keeper first becomes isOwner, then holds the
            // ball in state 3.
            assertTrue(Support.runUntil(game, 40, () -> keeper.isOwner));
            assertTrue(Support.runUntil(game, 40, () -> keeper.hasBall && keeper.state == 3));
            assertEquals(0, game.awayGoals);
            assertTrue(keeper.isControlled);
            Support.press(game, '5');
            // With the keeper controlled, '5' releases the ball in mode 6 and control passes to
            // side 1.
            assertTrue(Support.runUntil(game, 40, () -> game.ball.mode == 6));
            assertFalse(keeper.hasBall);
            assertEquals(1, game.controlledPlayer);
        } finally {
            GameCanvas.teamStats[0][GameCanvas.keeperStat] = saves;
        }
    }

    @Test
    public void afterTheAwayKeepersCatchAndThrowTheHomeSideTakesTheLooseBall() throws Exception {
        GameCanvas game = inFrontOfGoal();
        int saves = GameCanvas.teamStats[0][GameCanvas.tackleStat];
        GameCanvas.teamStats[0][GameCanvas.tackleStat] = 0;
        try {
            Support.press(game, '0');
            Player2 keeper = game.awayTeam[0];
            assertTrue(Support.runUntil(game, 100, () -> keeper.hasBall));
            // no more keys: the hold ends, the keeper throws, and somebody takes the ball
            keeper.lastKickTime -= 2000;
            assertTrue(Support.runUntil(game, 40, () -> !keeper.hasBall));
            assertTrue(Support.runUntil(game, 150, () -> game.carrier() != null));
        } finally {
            GameCanvas.teamStats[0][GameCanvas.tackleStat] = saves;
        }
    }

    @Test
    public void aHomePlayerOutOfReachOfAHighBallHoldsItsOwnZone() throws Exception {
        GameCanvas game = inFrontOfGoal();
        // side 2's zone A is at x 448, ahead of it; the away side's mirror of it is behind
        Player2 p = game.homeTeam[2];
        RulesTest.place(p, 384, 128);
        p.state = 1;
        p.isInRange = false;
        // airborne is set only around the direct updateAI call and cleared after it, so later
        // ticks see a grounded ball.
        game.ball.airborne = true;
        p.updateAI();
        game.ball.airborne = false;
        assertTrue(p.isMoving);
        // Direction 6 matches keypad '6', which moved the player toward larger x in the
        // eight-direction test, the way to the zone at 448.
        assertEquals(6, p.direction);
    }

    @Test
    public void fullTimeShowsTheResultAndReturnsToTheMenu() throws Exception {
        GameCanvas game = Support.kickoff(2);
        Support.press(game, '5');
        // The clock starts three updates before MATCH_UPDATES so full time (phase 5) comes within
        // the 10-tick budget, with a 2-1 home lead.
        game.clock = GameCanvas.MATCH_UPDATES - 3;
        game.homeGoals = 2;
        game.awayGoals = 1;
        assertTrue(Support.runUntil(game, 10, () -> game.matchPhase == 5));
        Support.ticks(game, 12);
        Support.press(game, Support.FIRE);
        assertEquals(GameCanvas.SCREEN_MENU, GameCanvas.currentScreen);
        assertFalse(game.matchActive);
    }
}
