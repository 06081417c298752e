/*
 * Checks the rules of Game directly, without the emulator. Each test either deals with newGame or
 * loads a layout through a save record written by Records. It then moves cards with popCard and
 * pushCard and asks Game for legal move sizes, hints, deadlock, clear, undo and the win and
 * restart counts. Piles 0-7 are columns, 8-11 free cells and 12-15 foundations. Cards run from 0
 * to 51, read in the layout comments as suit card/13 and rank card%13. pushCard places a card on
 * any pile it is given, as the clear test shows with a king on the foundation of suit 0.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The rules that the jobs rest on: the deal, moves, hints, deadlock, clear, undo, stats and the
 * save format.
 */
public class GameTest {

    /**
     * Loads a record with zero wins and restarts and state 3, so a test starts from a chosen
     * layout instead of a deal.
     */
    static Game game(int[][] piles) {
        Game game = new Game();
        game.load(Records.record(piles, 0, 0));
        return game;
    }

    // Column 0 holds the run Q0 J1 10-0 9-1, which fits only the king of suit 3 in column 1.
    // Columns 2-7 and free cells 8-11 are empty as asked, the others hold a card.
    static Game run(int freeCells, int emptyColumns) {
        int[][] piles = Records.piles(0, new int[] {11, 23, 9, 21}, 1, new int[] {51});
        // Filler cards 42-47 occupy the columns past the empty ones, so only columns 2 to
        // 1+emptyColumns stay empty.
        for (int p = 2 + emptyColumns; p < 8; p++) {
            piles[p] = new int[] {40 + p};
        }
        // With freeCells 3, cells 8-10 stay empty and cell 11 gets card 31.
        for (int p = 8 + freeCells; p < 12; p++) {
            piles[p] = new int[] {20 + p};
        }
        return game(piles);
    }

    @Test
    public void dealPutsEveryCardOnceAndRestartRepeatsIt() {
        Game game = new Game();
        game.newGame();
        int[][] dealt = Records.layout(game);
        boolean[] seen = new boolean[52];
        for (int p = 0; p < 16; p++) {
            // Columns 0-3 get 7 cards and 4-7 get 6, 52 in all. Since no card is seen twice, each
            // of the 52 appears exactly once.
            assertEquals(p < 4 ? 7 : p < 8 ? 6 : 0, dealt[p].length);
            for (int card : dealt[p]) {
                assertFalse(seen[card]);
                seen[card] = true;
            }
        }
        // A move first, so the restart has to go back to the deal rather than keep the current
        // layout.
        game.pushCard(8, game.popCard(0));
        game.restartGame();
        assertArrayEquals(dealt, Records.layout(game));
    }

    @Test
    public void runsAreLimitedByFreeCellsAndEmptyColumns() {
        // The counts match the limit (free cells + 1) × 2 per empty column. Four cells give 5,
        // which covers the run of 4. One cell and one empty column give 4. One cell alone gives 2,
        // and then 0 moves, since only the whole run, led by the queen, fits the king.
        assertEquals(4, run(4, 0).movableCount(0, 1));
        assertEquals(4, run(1, 1).movableCount(0, 1));
        assertEquals(0, run(1, 0).movableCount(0, 1));
        // The empty target column does not count toward its own move.
        assertEquals(2, run(1, 1).movableCount(0, 2));
    }

    @Test
    public void freeCellsFoundationsAndRefusedMoves() {
        Game game = run(3, 0);
        // A free cell takes a single card, cell 11 already holds card 31, and the empty foundation
        // 12 has nothing to give.
        assertEquals(1, game.movableCount(0, 8));
        assertEquals(0, game.movableCount(0, 11));
        assertEquals(0, game.movableCount(12, 0));
        game.pushCard(8, 37);
        assertEquals(1, game.movableCount(8, 1));
        // Any foundation that takes the top card will do; an empty source moves nothing.
        game = game(Records.piles(0, new int[] {39}, 1, new int[] {40}));
        assertEquals(1, game.movableCount(0, 12));
        // A two cannot start an empty foundation.
        assertEquals(0, game.movableCount(1, 15));
        assertEquals(0, game.movableCount(2, 15));
    }

    @Test
    public void hintPicksOnlyTheLowestRankNeeded() {
        Game game = game(Records.piles(0, new int[] {15}, 13, new int[] {13, 14}));
        // Suit 1 is home up to its two, but aces are still needed, so its three is not hinted.
        // Once an ace lies on column 3, the ace is the hint.
        assertEquals(-1, game.findHint());
        game.pushCard(3, 0);
        assertEquals(3, game.findHint());
        game = game(Records.piles(0, new int[] {41}, 1, new int[] {1}, 12, new int[] {0},
                13, new int[] {13}, 14, new int[] {26}, 15, new int[] {39, 40}));
        // Every foundation has its ace, so rank two is the lowest needed. The two in column 1 is
        // hinted over the three of suit 3, which could also go home.
        assertEquals(1, game.findHint());
    }

    @Test
    public void deadlockNeedsEveryPileFullAndNoMove() {
        Game game = game(Records.DEADLOCK);
        // Free cell 11 is still empty, so a move remains.
        assertFalse(game.isDeadlocked());
        game.pushCard(11, game.popCard(0));
        assertTrue(game.isDeadlocked());
        // A 7 of suit 1 takes the 6 of suit 0 from column 1; an ace goes home.
        game.pushCard(2, 19);
        assertFalse(game.isDeadlocked());
        // Taking the 7 back restores the deadlock, so only the ace decides the next check.
        game.popCard(2);
        game.pushCard(2, 0);
        assertFalse(game.isDeadlocked());
    }

    @Test
    public void clearedWhenOnlyFoundationsHoldCards() {
        Game game = game(Records.CLEAR);
        assertFalse(game.isCleared());
        // A card in a free cell keeps the game from being cleared.
        game.pushCard(8, game.popCard(0));
        assertFalse(game.isCleared());
        game.pushCard(12, game.popCard(8));
        assertTrue(game.isCleared());
    }

    @Test
    public void undoTakesBackOneStepOnly() {
        Game game = new Game();
        game.newGame();
        assertFalse(game.canUndo());
        game.pushCard(8, game.popCard(0));
        // Backup is saved after each move. Undo returns one step, and a second undo finds nothing
        // left and leaves the layout unchanged.
        game.saveBackup();
        int[][] first = Records.layout(game);
        game.pushCard(9, game.popCard(1));
        game.saveBackup();
        game.undo();
        assertArrayEquals(first, Records.layout(game));
        assertFalse(game.canUndo());
        game.undo();
        assertArrayEquals(first, Records.layout(game));
    }

    @Test
    public void restartsCountOnlyAfterAMoveAndWinsWhenRecorded() {
        Game game = new Game();
        game.newGame();
        game.restartGame();
        assertEquals(0, game.getRestarts());
        game.pushCard(8, game.popCard(0));
        game.restartGame();
        game.pushCard(8, game.popCard(0));
        // A new game after a move counts as a restart too, making 2.
        game.newGame();
        assertEquals(2, game.getRestarts());
        game.pushCard(8, game.popCard(0));
        // The recorded win keeps the next newGame from counting as a restart.
        game.recordWin();
        game.newGame();
        assertEquals(1, game.getWins());
        assertEquals(2, game.getRestarts());
        game.resetStats();
        assertEquals(0, game.getWins() + game.getRestarts());
    }

    @Test
    public void savedGameLoadsBackAndNewerVersionsAreIgnored() {
        // 70000 needs three bytes and 300 needs two, so the four-byte big-endian fields are
        // checked whole.
        byte[] data = Records.record(Records.CHAIN, 70000, 300);
        Game game = new Game();
        game.load(data);
        assertArrayEquals(Records.CHAIN, Records.layout(game));
        assertEquals(3, game.getState());
        assertEquals(70000, game.getWins());
        assertEquals(300, game.getRestarts());
        // Only the first 154 bytes, the record's length, are compared.
        assertArrayEquals(data, Arrays.copyOf(game.serialize(), data.length));

        // Version 2 is not read: state is 1 and foundation 15 stays empty, as no layout is loaded.
        data[0] = 2;
        Game newer = new Game();
        newer.load(data);
        assertEquals(1, newer.getState());
        assertEquals(0, newer.cardCount(15));
    }
}
