/*
 * Checks the match's core rules straight on Ball and GameCanvas: how a kicked ball moves in each
 * mode, the angle and distance helpers, goal-line scoring and restarts, how home and away passes
 * pick a receiver, and the order of opponent stats. Ball tests build a bare Ball and set its mode
 * field before kick, since update moves the ball by that mode. Match tests start from
 * Support.kickoff(0), which plays a friendly up to matchPhase 2. They then place the players and
 * the ball by hand and call the method under test directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules the match rests on: the goal line, the ball's flight, and the choice of a pass's
 * receiver.
 */
public class RulesTest {

    @Test
    public void ballSlowsToRestAboutFiveTimesItsPowerAway() {
        Ball ball = new Ball(100, 100);
        // Mode is set before kick. Once speed reaches 0, the test expects the ball back in mode 1
        // and free.
        ball.mode = 2;
        ball.kick(40, 0);
        int last = ball.speed;
        int updates = 0;
        // The 200-update cap keeps the loop finite if speed never reaches 0, and the check inside
        // fails on any update that raises speed.
        while (ball.speed > 0 && updates < 200) {
            ball.update();
            assertTrue(ball.speed <= last);
            last = ball.speed;
            updates++;
        }
        assertEquals(1, ball.mode);
        assertTrue(ball.free);
        assertEquals(100, ball.y);
        // Power 40 should come to rest about 5 × 40 = 200 pixels past x 100, give or take 15;
        // angle 0 moves only along x, so y stays 100.
        assertTrue("rolled " + (ball.x - 100), Math.abs(ball.x - 100 - 200) <= 15);
        // a short pass still reaches its receiver
        ball = new Ball(0, 100);
        ball.mode = 2;
        // 32 / 5 is integer 6, the power a 32-pixel pass gets from distance / 5; the ball must
        // still stop within 8 of x 32 despite the rounding down.
        ball.kick(32 / 5, 0);
        while (ball.speed > 0) {
            ball.update();
        }
        assertTrue("rolled " + ball.x, Math.abs(ball.x - 32) <= 8);
    }

    @Test
    public void loftedBallRisesAndLandsAndTheSideLineTurnsIt() {
        Ball ball = new Ball(300, 20);
        ball.mode = 3;
        // Angle 90 is up the screen toward y 0, so from y 20 the ball meets the side line and must
        // turn back, ending at angle 270 below where it started.
        ball.kick(40, 90);
        int highest = 0;
        boolean sawAirborne = false;
        for (int i = 0; i < 100; i++) {
            ball.update();
            highest = Math.max(highest, ball.height);
            sawAirborne |= ball.airborne;
            assertTrue(ball.y >= 0);
            // drawY is the ground position lifted by the height, so a lofted ball is painted above
            // the point it is over.
            assertEquals(ball.y - ball.height, ball.drawY);
        }
        assertTrue(sawAirborne);
        // A height above 16 at some update shows mode 3 lifts the ball; after 100 updates it must
        // be down again.
        assertTrue(highest > 16);
        assertEquals(0, ball.height);
        assertFalse(ball.airborne);
        assertTrue(ball.y > 20);
        assertEquals(270, ball.angle);
    }

    @Test
    public void shotIsNotFreeUntilItLeavesTheKicker() {
        Ball ball = new Ball(100, 100);
        ball.mode = 4;
        ball.kick(10, 0);
        // A shot is still not free after its first update but is free by the sixth.
        ball.update();
        assertFalse(ball.free);
        for (int i = 0; i < 5; i++) {
            ball.update();
        }
        assertTrue(ball.free);
    }

    @Test
    public void angleAndDistanceFollowTheScreen() {
        Ball ball = new Ball(0, 0);
        // Angles are in degrees counterclockwise from +x with y growing down the screen: (10,10)
        // to (10,0) is 90 and to (0,20) is 225.
        assertEquals(0, ball.angleTo(10, 10, 20, 10));
        assertEquals(90, ball.angleTo(10, 10, 10, 0));
        assertEquals(180, ball.angleTo(10, 10, 0, 10));
        assertEquals(225, ball.angleTo(10, 10, 0, 20));
        // The 3-4-5 triangle gives an exact integer distance.
        assertEquals(5, ball.distance(0, 0, 3, 4));
    }

    @Test
    public void goalLineScoresInsideTheMouthAndGivesAGoalKickOutside() throws Exception {
        GameCanvas game = Support.kickoff(0);
        // Phase 3 is set by hand so checkGoal judges the line; a goal is expected to move it to 4.
        game.matchPhase = 3;
        // Home player 4 holds the ball after the kickoff, so possession is dropped to leave the
        // ball loose on the line.
        game.homeTeam[4].hasBall = false;
        game.ball.place(GameCanvas.GOAL_RIGHT_X, 130);
        game.checkGoal();
        assertEquals(1, game.homeGoals);
        assertEquals(4, game.matchPhase);

        game.matchPhase = 3;
        // One pixel above MOUTH_TOP on the left line is wide. There is no away goal, home player 0
        // gets the ball in state 5, and the away side is not in possession.
        game.ball.place(GameCanvas.GOAL_LEFT_X, GameCanvas.MOUTH_TOP - 1);
        game.checkGoal();
        assertEquals(0, game.awayGoals);
        assertTrue(game.homeTeam[0].hasBall);
        assertEquals(5, game.homeTeam[0].state);
        assertFalse(game.awayInPossession);

        game.homeTeam[0].hasBall = false;
        game.ball.place(GameCanvas.GOAL_RIGHT_X + 5, 128);
        // Past the right line but at CROSSBAR height there is no goal: the home score stays 1 and
        // away player 0 restarts.
        game.ball.height = GameCanvas.CROSSBAR;
        game.checkGoal();
        assertEquals(1, game.homeGoals);
        assertTrue(game.awayTeam[0].hasBall);
        assertTrue(game.awayInPossession);

        game.awayTeam[0].hasBall = false;
        // One pixel short of the right line nothing is decided: the score and phase 3 stay as they
        // were.
        game.ball.place(GameCanvas.GOAL_RIGHT_X - 1, 128);
        game.checkGoal();
        assertEquals(1, game.homeGoals);
        assertEquals(3, game.matchPhase);
    }

    @Test
    public void passGoesToTheTeammateTheCarrierFaces() throws Exception {
        GameCanvas game = Support.kickoff(0);
        Player2 from = game.homeTeam[4];
        from.posX = 300;
        from.posY = 128;
        // The expected answers fit direction 6 facing toward larger x, where player 5 lies dead
        // ahead at (410,128) with no turn.
        from.direction = 6;
        game.ball.place(315, 128);
        place(game.homeTeam[1], 250, 128);
        place(game.homeTeam[2], 330, 40);
        place(game.homeTeam[3], 440, 150);
        place(game.homeTeam[5], 410, 128);
        assertEquals(5, game.choosePassTarget(from));
        // a smaller turn wins over a shorter distance
        place(game.homeTeam[3], 360, 110);
        assertEquals(5, game.choosePassTarget(from));
        // facing down, nobody lies within 60 degrees; facing up, side 2 does
        from.direction = 0;
        // -1 means no receiver.
        assertEquals(-1, game.choosePassTarget(from));
        from.direction = 4;
        assertEquals(2, game.choosePassTarget(from));
        // the pass then carries distance / 5 and hands control to the receiver
        game.controlledPlayer = 4;
        // onPass(-1) chooses the receiver itself; with direction 4 that is player 2, and control
        // moves from the carrier to them.
        game.onPass(-1);
        assertEquals(2, game.passTarget);
        // Power is distance / 5, the same ratio the rolling test checks: a ball rests about five
        // times its power away.
        assertEquals(game.passDistance / 5, game.passPower);
        assertEquals(2, game.controlledPlayer);
        assertTrue(game.homeTeam[2].isControlled);
        assertFalse(from.isControlled);
    }

    @Test
    public void awayPassPicksTheMostAdvancedOrTheNearestTeammateInRange() throws Exception {
        GameCanvas game = Support.kickoff(0);
        Player2 from = game.awayTeam[3];
        place(from, 400, 128);
        from.hasBall = true;
        place(game.awayTeam[1], 520, 128);
        place(game.awayTeam[2], 300, 60);
        place(game.awayTeam[4], 430, 140);
        place(game.awayTeam[5], 200, 128);
        game.ball.place(390, 128);
        // With 0, away player 3 picks player 2 at (300,60), about 121 away; player 5 has a smaller
        // x but is 200 away, so by the test's name it is out of range.
        game.cpuPass(3, 0);
        assertEquals(2, from.ballIndex);
        // Unlike a home pass, kickStrength here is the whole distance to the receiver, not
        // distance / 5.
        assertEquals(game.ball.distance(400, 128, 300, 60), from.kickStrength);
        assertTrue(from.isPassing);
        // isPassing is cleared by hand so the second call starts from the same carrier state.
        from.isPassing = false;
        game.cpuPass(3, 1);
        // With 1, the nearest teammate wins: player 4 at about 13 pixels.
        assertEquals(4, from.ballIndex);
    }

    static void place(Player2 p, int x, int y) {
        p.posX = x;
        p.posY = y;
    }

    @Test
    public void laterOpponentsAreStrongerInEveryColumn() {
        // Row t is the t-th opponent. The keeper column and column 8 grow while the tackle and
        // power columns shrink, so for those two a lower number is stronger.
        for (int t = 1; t < 6; t++) {
            int stats[] = GameCanvas.teamStats[t];
            int weaker[] = GameCanvas.teamStats[t - 1];
            assertTrue(stats[GameCanvas.keeperStat] > weaker[GameCanvas.keeperStat]);
            assertTrue(stats[GameCanvas.tackleStat] < weaker[GameCanvas.tackleStat]);
            assertTrue(stats[GameCanvas.powerStat] < weaker[GameCanvas.powerStat]);
            assertTrue(stats[8] > weaker[8]);
        }
        assertTrue(GameCanvas.difficultyBonus[2] > GameCanvas.difficultyBonus[0]);
    }
}
