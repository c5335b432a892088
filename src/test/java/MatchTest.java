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
            assertEquals(Player2.zoneXTableC[side * 2], game.homeTeam[side].posX);
            assertEquals(768 - Player2.zoneXTableD[side * 2], game.awayTeam[side].posX);
        }
        assertTrue(game.homeTeam[4].hasBall);
        assertTrue(game.homeTeam[4].isBallNearby);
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
        int keys[] = {'1', '2', '3', '6', '9', '8', '7', '4'};
        int dx[] = {-1, 0, 1, 1, 1, 0, -1, -1};
        int dy[] = {-1, -1, -1, 0, 1, 1, 1, 0};
        for (int i = 0; i < keys.length; i++) {
            int x = p.posX;
            int y = p.posY;
            game.keyPressed(keys[i]);
            Support.ticks(game, 4);
            game.keyReleased(keys[i]);
            Support.ticks(game, 2);
            assertEquals("key " + (char) keys[i], dx[i], Integer.signum(p.posX - x));
            assertEquals("key " + (char) keys[i], dy[i], Integer.signum(p.posY - y));
        }
        assertTrue(p.hasBall);
    }
}
