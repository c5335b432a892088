import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ScreensTest {

    @Test
    public void smoke() throws Exception {
        GameCanvas game = Support.newGame();
        assertEquals(GameCanvas.SCREEN_MENU, GameCanvas.currentScreen);
        Support.menu(game, 0);
        assertEquals(GameCanvas.SCREEN_PLAY, GameCanvas.currentScreen);
        Image screen = Image.createImage(240, 320);
        for (int i = 0; i < 400; i++) {
            game.tick();
            game.paint(screen.getGraphics());
        }
        System.out.println("phase " + game.matchPhase + " ball " + game.ball.x + "," + game.ball.y + " score " + game.homeGoals + "-" + game.awayGoals);
    }
}
