/*
 * Drives the whole MIDlet in MicroEmulator without a display. Each test starts it with START,
 * waits for the canvas, and sends keys or commands on the emulator's event thread. It then checks
 * the canvas's state number, cursor, message, drawn pixels and Game. press and act both go through
 * onEvents, which also waits until any moving run or flying cards stop, so each check sees a
 * settled screen. Layouts from Records are loaded on the event thread. The record store is kept in
 * memory, so saving and resuming can be checked within one run.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * One test for each job of the game, with the MIDlet started by MicroEmulator as the README starts
 * it, but headless and with the record store in memory.
 */
public class JobsTest {

    /**
     * System class loader, in-memory record store, device description and JAD properties, then the
     * MIDlet class to start.
     */
    static final String[] START = {"--appclassloader", "system", "--rms", "memory",
            "-d", "org/microemu/device/default/HzFreeCell.xml",
            "--propertiesjad", "src/main/jad/HzFreeCell.jad", "HzFreeCell"};
    /**
     * Which soft key opens the menu and which exits depends on the platform flags, as the last two
     * tests show.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    /**
     * The '0' key, used to cancel a selection or the menu and, after a move, to open the undo
     * question.
     */
    static final int OTHER = '0';

    FreeCellCanvas canvas;

    @Before
    public void start() throws Exception {
        Headless.main(START);
        started();
    }

    @After
    public void end() {
        // The exit tests end the MIDlet themselves, so it is ended here only if still current.
        if (MIDletBridge.getCurrentMIDlet() == FreeCellCanvas.midlet) {
            FreeCellCanvas.midlet.notifyDestroyed();
        }
    }

    // Waits for showNotify, which the emulator runs after the MIDlet's constructor.
    void started() throws Exception {
        // Read anew each time, since starting again makes a new canvas.
        canvas = HzFreeCell.canvas;
        onEvents(() -> { });
    }

    // Runs on the emulator's event thread after what is queued there, as a key event would.
    void onEvents(Runnable task) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially queues the task behind pending events, so earlier keys and repaints run
        // first.
        Display.getDisplay(FreeCellCanvas.midlet).callSerially(() -> {
            task.run();
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Then polls up to 2000 × 5 ms = 10 s until neither a run moves nor cards fly. Both flags
        // are read under the canvas's lock so they are seen together.
        for (int i = 0; i < 2000; i++) {
            synchronized (canvas) {
                if (!canvas.moveInProgress && !canvas.cardsFlying) {
                    return;
                }
            }
            Thread.sleep(5);
        }
        throw new AssertionError("animation did not end");
    }

    void press(int... keys) throws Exception {
        for (int key : keys) {
            // One onEvents per key, so each key finds the previous one's animation finished.
            onEvents(() -> canvas.keyPressed(key));
        }
    }

    void act(int... gameActions) throws Exception {
        for (int action : gameActions) {
            // getKeyCode turns a game action into the device's key code, so the tests follow its
            // key map.
            press(canvas.getKeyCode(action));
        }
    }

    void choose(int option) throws Exception {
        // Only a menu or question, state not 0, has options.
        assertTrue(canvas.state != 0);
        // DOWN wraps past the last option, so any index is reached.
        while (canvas.optionIndex != option) {
            act(Canvas.DOWN);
        }
        act(Canvas.FIRE);
    }

    void menu(int item) throws Exception {
        press(RIGHT_SOFT);
        choose(item);
    }

    void load(int[][] piles, int wins, int restarts) throws Exception {
        onEvents(() -> canvas.game.load(Records.record(piles, wins, restarts)));
    }

    // Moves the top card of column 0 into free cell 8.
    void moveToFreeCell() throws Exception {
        // The final DOWN returns the cursor to column 0, so the helper can be repeated.
        act(Canvas.FIRE, Canvas.UP, Canvas.FIRE, Canvas.DOWN);
    }

    int pixel(int x, int y) {
        int[] rgb = new int[1];
        canvas.bufferImage.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops alpha, so the value compares with plain RGB constants.
        return rgb[0] & 0xffffff;
    }

    // Free cell 8 drawn empty, as cell.png shows it.
    boolean cellDrawnEmpty() {
        return pixel(Layout.pileX(8) + 13, canvas.layout.cardY(8, 0, 1) + 30) == 0x286e46;
    }

    boolean ended() {
        return MIDletBridge.getCurrentMIDlet() != FreeCellCanvas.midlet;
    }

    @Test
    public void startDealsANewGame() {
        assertEquals(0, canvas.state);
        assertTrue(canvas.cursorSprite.isVisible());
        for (int p = 0; p < 8; p++) {
            assertEquals(p < 4 ? 7 : 6, canvas.game.cardCount(p));
        }
        // The last card of column 7, index 5 of 6, is drawn, so a point inside it is white.
        assertEquals(0xffffff, pixel(Layout.pileX(7) + 13, canvas.layout.cardY(7, 5, 6) + 30));
    }

    @Test
    public void arrowKeysMoveTheCursor() throws Exception {
        int[] keys = {Canvas.LEFT, Canvas.RIGHT, Canvas.UP, Canvas.LEFT, Canvas.LEFT, Canvas.RIGHT,
                Canvas.RIGHT, Canvas.DOWN};
        // Each row wraps. Left from cell 8 reaches foundation 15, left from 15 reaches cell 11,
        // and right from 12 returns to cell 8.
        int[] expected = {7, 0, 8, 15, 11, 12, 8, 0};
        for (int i = 0; i < keys.length; i++) {
            act(keys[i]);
            int index = canvas.cursorIndex;
            assertEquals(expected[i], index);
            assertEquals(Layout.cursorX(index), canvas.cursorSprite.getX());
            // The sprite's y depends on how many cards the pile holds.
            assertEquals(canvas.layout.cursorY(index, canvas.game.cardCount(index)), canvas.cursorSprite.getY());
        }
    }

    @Test
    public void fireSelectsPreviewsAndCancels() throws Exception {
        int x = Layout.pileX(0) + 13;
        int y = canvas.layout.cardY(0, 6, 7) + 30;
        act(Canvas.FIRE);
        assertEquals(0, canvas.selectedIndex);
        assertTrue(canvas.selectorSprite.isVisible());
        assertEquals(0xffffff, pixel(x, y));
        act(Canvas.UP);
        // With the cursor on empty cell 8, the selected card changes colour to show what would
        // move.
        assertEquals(0xfff0a0, pixel(x, y));
        // FIRE on the selected pile itself cancels.
        act(Canvas.DOWN, Canvas.FIRE);
        assertEquals(-1, canvas.selectedIndex);
        assertFalse(canvas.selectorSprite.isVisible());
        act(Canvas.FIRE);
        press(OTHER);
        assertEquals(-1, canvas.selectedIndex);
        assertEquals(0, canvas.state);
    }

    @Test
    public void fireOnATargetMovesTheRun() throws Exception {
        load(Records.piles(0, new int[] {5, 11, 23}, 1, new int[] {51}), 0, 0);
        // The queen of suit 0 and jack of suit 1 move as a two-card run onto the king, leaving the
        // 6.
        act(Canvas.FIRE, Canvas.RIGHT, Canvas.FIRE);
        assertArrayEquals(new int[] {51, 11, 23}, Records.layout(canvas.game)[1]);
        int[][] before = Records.layout(canvas.game);
        // The 6 cannot go on the jack, so nothing changes.
        act(Canvas.LEFT, Canvas.FIRE, Canvas.RIGHT, Canvas.FIRE);
        assertArrayEquals(before, Records.layout(canvas.game));
    }

    @Test
    public void cardsFlyHomeAfterAMove() throws Exception {
        load(Records.CHAIN, 0, 0);
        moveToFreeCell();
        // Moving the king frees the 9 and 10 of suit 0, which fly home: 8 + 2 = 10.
        assertEquals(10, canvas.game.cardCount(12));
        assertEquals(0, canvas.game.cardCount(0));
        assertEquals(12, canvas.game.topCard(8));
        assertTrue(canvas.game.canUndo());
    }

    @Test
    public void noMoveLeftShowsDeadlock() throws Exception {
        load(Records.DEADLOCK, 0, 0);
        // Card 30 goes from column 0 via column 3 up to cell 11, leaving no move.
        act(Canvas.FIRE, Canvas.RIGHT, Canvas.RIGHT, Canvas.RIGHT, Canvas.UP, Canvas.FIRE);
        assertEquals(12, canvas.state);
        assertEquals("手詰まりです。", canvas.message);
    }

    @Test
    public void clearCountsTheWinAndOffersANewGame() throws Exception {
        load(Records.CLEAR, 0, 0);
        // Up from column 0 reaches cell 8, and left wraps to foundation 15, where the king
        // completes suit 3.
        act(Canvas.FIRE, Canvas.UP, Canvas.LEFT, Canvas.FIRE);
        assertEquals(7, canvas.state);
        assertEquals(1, canvas.game.getWins());
        // Option 1 declines a new game and keeps the cleared layout.
        choose(1);
        assertEquals(0, canvas.state);
        assertEquals(13, canvas.game.cardCount(15));
        act(Canvas.DOWN, Canvas.RIGHT); // back to column 0
        load(Records.CLEAR, 0, 0);
        act(Canvas.FIRE, Canvas.UP, Canvas.LEFT, Canvas.FIRE);
        choose(0);
        assertEquals(0, canvas.state);
        assertEquals(7, canvas.game.cardCount(0));
        assertEquals(0, canvas.game.cardCount(15));
    }

    @Test
    public void menuOpensMovesAndCloses() throws Exception {
        press(RIGHT_SOFT);
        assertEquals(1, canvas.state);
        assertEquals(6, canvas.options.length);
        int[] keys = {Canvas.GAME_B, Canvas.DOWN, Canvas.GAME_A, Canvas.UP, Canvas.UP, Canvas.DOWN};
        // GAME_B and GAME_A act as down and up. Up from 0 gives 5, and down from 5 gives 0.
        int[] expected = {1, 2, 1, 0, 5, 0};
        for (int i = 0; i < keys.length; i++) {
            act(keys[i]);
            assertEquals(expected[i], canvas.optionIndex);
        }
        press(RIGHT_SOFT);
        assertEquals(0, canvas.state);
        press(RIGHT_SOFT, OTHER);
        assertEquals(0, canvas.state);
    }

    @Test
    public void undoTakesBackTheLastMove() throws Exception {
        int[][] dealt = Records.layout(canvas.game);
        moveToFreeCell();
        press(OTHER);
        // State 2 is the undo question. Option 0 confirms it.
        assertEquals(2, canvas.state);
        choose(0);
        assertEquals(0, canvas.state);
        assertArrayEquals(dealt, Records.layout(canvas.game));
        moveToFreeCell();
        act(Canvas.FIRE);
        menu(0);
        choose(0);
        // The cell must be redrawn empty, not only emptied in Game.
        assertTrue(cellDrawnEmpty());
        // A second undo in a row is refused with state 4, as only one step is kept.
        menu(0);
        assertEquals(4, canvas.state);
        assertEquals("戻せません。", canvas.message);
    }

    @Test
    public void restartDealsTheSameGameAndCountsIt() throws Exception {
        int[][] dealt = Records.layout(canvas.game);
        moveToFreeCell();
        act(Canvas.FIRE);
        menu(1);
        // Option 0 of state 8 deals the same cards and counts a restart, since a move was made.
        assertEquals(8, canvas.state);
        choose(0);
        assertArrayEquals(dealt, Records.layout(canvas.game));
        assertTrue(cellDrawnEmpty());
        assertEquals(1, canvas.game.getRestarts());
    }

    @Test
    public void newGameDealsAnotherSeed() throws Exception {
        moveToFreeCell();
        int[][] dealt = Records.layout(canvas.game);
        act(Canvas.FIRE);
        menu(2);
        assertEquals(6, canvas.state);
        choose(0);
        assertEquals(0, canvas.state);
        assertTrue(cellDrawnEmpty());
        assertFalse(Arrays.deepEquals(dealt, Records.layout(canvas.game)));
    }

    @Test
    public void statsShowGamesWinsAndRate() throws Exception {
        menu(3);
        assertEquals(9, canvas.state);
        assertTrue(canvas.message.endsWith("勝率 ： -- %"));
        act(Canvas.FIRE);
        load(Records.CHAIN, 3, 1);
        menu(3);
        // Games are wins plus restarts, 3 + 1 = 4, and the rate is 3 / 4 = 75 %.
        assertEquals("　ゲーム回数 ： 4 回\n　　勝利回数 ： 3 回\n　　　　勝率 ： 75 %", canvas.message);
    }

    @Test
    public void resetStatsClearsThem() throws Exception {
        load(Records.CHAIN, 3, 1);
        menu(4);
        assertEquals(10, canvas.state);
        choose(0);
        assertEquals(0, canvas.game.getWins());
        assertEquals(0, canvas.game.getRestarts());
    }

    @Test
    public void versionShowsTheSuite() throws Exception {
        menu(5);
        assertEquals(5, canvas.state);
        assertEquals("HzFreeCell\nVer 1.0.0\n(c) 2005-2008 Example Games", canvas.message);
    }

    @Test
    public void gameDInTheMenuShowsMemoryAndPlatform() throws Exception {
        press(RIGHT_SOFT);
        act(Canvas.GAME_D);
        // GAME_D pressed in the menu opens state 13.
        assertEquals(13, canvas.state);
        assertTrue(canvas.message.startsWith("memory\n"));
        assertTrue(canvas.message.endsWith("platform\nSunMicrosystems_wtk\n"));
    }

    @Test
    public void exitSavesAndEnds() throws Exception {
        moveToFreeCell();
        // On the default platform the left soft key saves the game as record 1 and exits.
        press(LEFT_SOFT);
        assertTrue(ended());
        RecordStore store = RecordStore.openRecordStore("HzFreeCell.db", false);
        assertArrayEquals(canvas.game.serialize(), store.getRecord(1));
        store.closeRecordStore();
    }

    // The emulator ends the MIDlet through destroyApp and starts it again.
    void endAndStartAgain() throws Exception {
        FreeCellCanvas before = canvas;
        // Ends through destroyApp, then builds a new MIDlet in the same emulator, whose in-memory
        // store still holds the save.
        MIDletBridge.getMIDletAccess(FreeCellCanvas.midlet).destroyApp(true);
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        started();
        assertNotSame(before, canvas);
        assertEquals(11, canvas.state);
        assertEquals("前回の続きから始めますか？", canvas.message);
    }

    @Test
    public void nextStartOffersToResume() throws Exception {
        moveToFreeCell();
        int[][] first = Records.layout(canvas.game);
        endAndStartAgain();
        // Declining deals a new game, and the saved game's move counts as a restart.
        choose(1);
        assertEquals(1, canvas.game.getRestarts());
        assertFalse(Arrays.deepEquals(first, Records.layout(canvas.game)));
        moveToFreeCell();
        int[][] second = Records.layout(canvas.game);
        endAndStartAgain();
        choose(0);
        assertEquals(0, canvas.state);
        assertArrayEquals(second, Records.layout(canvas.game));
        assertEquals(1, canvas.game.getRestarts());
        // The backup was saved with the game, so undo still works after resuming.
        assertTrue(canvas.game.canUndo());
    }

    @Test
    public void platformPicksTheSoftKeys() throws Exception {
        assertEquals(0xa8bfee, pixel(120, canvas.getHeight() - 2));
        canvas.isSunPlatform = false;
        // With isSeries60, the left soft key opens and closes the menu and the right one exits.
        canvas.isSeries60 = true;
        press(LEFT_SOFT);
        assertEquals(1, canvas.state);
        press(LEFT_SOFT, RIGHT_SOFT);
        assertEquals(0, canvas.state);
        assertTrue(ended());
    }

    @Test
    public void otherPlatformsUseTheCommands() throws Exception {
        canvas.isSunPlatform = false;
        act(Canvas.UP, Canvas.FIRE);
        // Without the soft-key bar, the bottom row shows another colour.
        assertEquals(0x7aa0e6, pixel(120, canvas.getHeight() - 2));
        // The menu command toggles the menu as the soft key does.
        onEvents(() -> canvas.commandAction(new Command("ﾒﾆｭｰ", Command.ITEM, 1), canvas));
        assertEquals(1, canvas.state);
        onEvents(() -> canvas.commandAction(new Command("ﾒﾆｭｰ", Command.ITEM, 1), canvas));
        assertEquals(0, canvas.state);
        onEvents(() -> canvas.commandAction(new Command("やめる", Command.EXIT, 0), canvas));
        assertTrue(ended());
    }
}
