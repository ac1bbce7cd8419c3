/*
 * Each test gets a new game from the @Before method and ends it in @After, so no menu state
 * carries over from one test to the next. Taps use the 320x480 layout, and after each tap the
 * tests read GameRenderer's mode number to see which screen is showing.
 */
package game.fruited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each title button leads to its screen and Back returns as GameView.onSelect says. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private Game game;

    @Before
    public void start() throws Exception {
        game = Game.start();
    }

    @After
    public void stop() throws Exception {
        game.stop();
    }

    /**
     * Every screen these tests visit takes Back with a tap at (27, 414), not with the back key.
     */
    private void back() {
        game.tap(27, 414);
    }

    @Test
    public void titleButtonsOpenTheirScreensAndBackReturns() {
        // The tap at (67,116) opens mode 1, (228,233) opens mode 3 and (166,168) opens mode 2, and
        // Back from each of them returns to mode 0.
        game.tap(67, 116);
        assertEquals(1, GameRenderer.getMode());
        back();
        assertEquals(0, GameRenderer.getMode());
        game.tap(228, 233);
        assertEquals(3, GameRenderer.getMode());
        back();
        game.tap(166, 168);
        assertEquals(2, GameRenderer.getMode());
        back();
        assertEquals(0, GameRenderer.getMode());
        // A press that is released outside the button fires nothing.
        game.touch(MotionEvent.ACTION_DOWN, 67, 116);
        game.touch(MotionEvent.ACTION_UP, 300, 20);
        assertEquals(0, GameRenderer.getMode());
    }

    @Test
    public void helpPagesScrollWithDragsAndBackGoesUpOneScreen() {
        // Help is mode 50, and its pages are 501 and 502. Back from a page goes to 50, not to the
        // title, which is why two Backs are needed at the end.
        game.tap(262, 357);
        assertEquals(50, GameRenderer.getMode());
        game.tap(148, 192);
        assertEquals(501, GameRenderer.getMode());
        // A 50-pixel upward drag, from y 300 to y 250, must leave dragOffset below zero.
        game.touch(MotionEvent.ACTION_DOWN, 160, 300);
        game.touch(MotionEvent.ACTION_MOVE, 160, 250);
        game.touch(MotionEvent.ACTION_UP, 160, 250);
        assertTrue(GameRenderer.dragOffset < 0);
        back();
        assertEquals(50, GameRenderer.getMode());
        game.tap(231, 290);
        assertEquals(502, GameRenderer.getMode());
        back();
        back();
        assertEquals(0, GameRenderer.getMode());
    }

    @Test
    public void creditsScrollAndPauseOnTouch() {
        game.tap(258, 409);
        assertEquals(51, GameRenderer.getMode());
        // After 300 ms of frames the scroll position must differ from 308 by more than 0.01.
        game.run(300);
        float scrolled = GameRenderer.creditsScrollY;
        assertNotEquals(308f, scrolled, 0.01f);
        // Pressing down must set creditsPaused, and releasing must clear it again.
        game.touch(MotionEvent.ACTION_DOWN, 160, 240);
        assertTrue(GameRenderer.creditsPaused);
        game.touch(MotionEvent.ACTION_UP, 160, 240);
        assertFalse(GameRenderer.creditsPaused);
        back();
        assertEquals(0, GameRenderer.getMode());
    }

    @Test
    public void moreGamesStoresTheFirstVisitAndDropsTheBadge() {
        // The flag is true on a new start. The tap at (255, 301) must clear it and store a nonzero
        // time under the cn_newtimeout key in gamePrefs.
        assertTrue(GameView.firstMoreGamesVisit);
        game.tap(255, 301);
        assertFalse(GameView.firstMoreGamesVisit);
        assertNotEquals(0L, GameActivity.gamePrefs.getLong("fruited2v1.0.0_cn_newtimeout", 0L));
    }
}
