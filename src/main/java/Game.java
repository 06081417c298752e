/**
 * FreeCell game model.
 */
public final class Game {

    /**
     * Indices 0-7 are tableau piles, 8-11 free cells and 12-15 foundations; every method below
     * relies on these ranges.
     */
    private Pile[] piles;
    private GameState history;

    public Game() {
        piles = new Pile[16];
        history = new GameState();

        // Initialize piles
        //
        for (int i = 0 ; i < 8; i++) {
            piles[i] = new TableauPile(i);
        }

        for (int i = 8 ; i < 12; i++) {
            piles[i] = new FreeCellPile();
        }

        for (int i = 12 ; i < 16; i++) {
            piles[i] = new FoundationPile(i);
        }
    }

    // Private method to shuffle and deal
    //
    private long deal(long seed) {
        // Seed 0 picks a time-based seed; the returned seed, stored in history, replays the same
        // deal on restart.
        int[] deck = new int[52];

        // Init seed
        //
        if (seed == 0) {
            seed = System.currentTimeMillis() % 100000L;
            // A stored seed of 0 would make restartGame deal a new random game, so 0 is replaced.
            if (seed == 0) {
                seed = 981239;
            }
        }
        else if (seed < 0) {
            // Negative seeds are made positive; a negative remainder would make k negative.
            seed *= -1;
        }
        long first = seed;

        // Clear piles
        //
        for (int i = 0; i <= 15; i++) {
            piles[i].clear();
        }

        // Initialize deck
        //
        for (int i = 0; i < 52; i++) {
            deck[i] = i;
        }

        // Shuffle cards
        //
        int k;
        for (int i = 0; i < 52; i++) {
            // The generator stays in 0..99999, so first * 93421 stays below 10^10, well within
            // long.
            first = ((first * 93421 + 1) % 100000L);
            // k falls in 0..51-i, the unpicked part of the deck. Example: first 93422 at i 0 gives
            // k = 93422*52/100000 = 48.
            k = (int)(first * (52 - i) / 100000L);

            // Dealt round-robin, so piles 0-3 get 7 cards and piles 4-7 get 6.
            piles[i % 8].push(deck[k]);
            // The last unpicked card fills the gap, so each card is dealt exactly once.
            deck[k] = deck[52 - i - 1];
        }

        // Save seed
        //
        history.newSeed(seed);
        // newSeed clears current and backup first, so the dealt layout is the only saved state and
        // nothing can be undone.
        saveState(history.current);

        return seed;
    }

    public final void newGame() {
        // Call deal() with seed 0
        //
        deal(0);
    }

    public final void restartGame() {
        // Call deal() with the stored seed
        //
        deal(history.seed);
    }

    public final void load(byte[] data) {
        history.deserialize(data);
        restoreState(history.current);
    }

    public final int movableCount(int pile, int target) {
        // Only tableau piles and free cells can be sources; foundations and out-of-range indices
        // move nothing.
        if ((pile < 0) || (12 <= pile)) {
            return 0;
        }
        else if (piles[pile].count == 0) {
            return 0;
        }

        if ((0 <= target) && (target <= 11)) {
            // Only can be moved a sequence of cards that exist in the pile
            //
            int maxSequence = piles[pile].sequenceLength();

            // Maximum capacity of player is computed by cell/empty tableau count
            //
            int maxCount = maxMoveCapacity(target);

            // A free cell holds one card, so at most one card can move into it.
            if (piles[target].capacity == 1) {
                maxSequence = 1;
            }

            if (maxCount < maxSequence) {
                maxSequence = maxCount;
            }

            // Adjust to fit the target pile
            //
            for (int i = maxSequence; i > 0; i--) {
                // Tries the longest tail first; the card at count - i is the bottom card of an
                // i-card tail.
                int card = piles[pile].cardAt(piles[pile].count - i);

                if (piles[target].canAccept(card)) {
                    return i;
                }
            }
            return 0;
        }
        else if ((12 <= target) && (target <= 15)) {
            // Any foundation accepting the top card will do
            //
            int card = piles[pile].topCard();

            // The requested foundation is ignored; pushCard places the card on whichever
            // foundation accepts it.
            for (int i = 12; i <= 15; i++) {
                if (piles[i].canAccept(card)) {
                    return 1;
                }
            }
            return 0;
        }
        return 0;
    }

    public final int cardCount(int pile) {
        return piles[pile].count;
    }

    public final int cardAt(int pile, int index) {
        return piles[pile].cardAt(index);
    }

    public final int topCard(int pile) {
        return piles[pile].topCard();
    }

    public final int popCard(int pile) {
        return piles[pile].pop();
    }

    public final int findFoundation(final int pile) {
        // Returns -1 when no foundation accepts the top card, including when the pile is empty.
        int card = piles[pile].topCard();
        int ret = -1;

        // Find foundation which can accept the top card
        //
        for (int i = 12; i <= 15; i++) {
            if (piles[i].canAccept(card)) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    public final boolean pushCard(int pile, int card) {
        // Sets state 3 on every push; a deal made after this and before recordWin counts as a
        // restart.
        history.markInProgress();
        boolean ret = false;

        if ((12 <= pile) && (pile <= 15)) {
            // Foundation preferred
            //
            for (int i = 12; i <= 15; i++) {
                // The first accepting foundation takes the card; false is returned if none accepts
                // it.
                if (piles[i].canAccept(card)) {
                    return piles[i].push(card);
                }
            }
        }
        else {
            // Pile.push checks only capacity, not whether this pile accepts the card.
            ret = piles[pile].push(card);
        }
        return ret;
    }

    public final boolean isValidSource(int sel) {
        if (sel < 0) {
            return false;
        }
        else if (12 <= sel) {
            return false;
        }
        else if (piles[sel].count == 0) {
            return false;
        }
        return true;
    }

    // Private method to compute maximum move count
    // Player capacity is computed by (cells + 1) * (empty-sources + 1)
    //
    private int maxMoveCapacity(int exclude) {
        int empty = 0;
        int cells = 0;

        for (int i = 0; i < 8; i++) {
            // The target is excluded, so an empty target tableau does not count toward its own
            // move. Example: 2 free cells and 1 other empty tableau give (2+1)*(1+1) = 6.
            if (piles[i].count == 0 && i != exclude) {
                empty++;
            }
        }
        for (int i = 8; i < 12; i++) {
            if (piles[i].count == 0 && i != exclude) {
                cells++;
            }
        }
        return ((cells + 1) * (empty + 1));
    }

    public final int findHint() {
        // minRank ends as the lowest rank any foundation needs next; an empty foundation needs an
        // ace.
        int minRank = 13;
        int ret = -1;

        // Check foundation state
        //
        for (int i = 12; i <= 15; i++) {
            int c = piles[i].topCard();

            if (c == -1) {
                minRank = 1;
            }
            else {
                // c % 13 + 2 is the rank after the top card, e.g. a top card of rank 4 needs a 5.
                if (c % 13 + 2 < minRank) {
                    minRank = c % 13 + 2;
                }
            }
        }

        // Check cards that can be moved to foundations
        //
        for (int i = 0; i <= 11; i++) {
            int c = piles[i].topCard();

            if (c >= 0) {
                // No foundation is below minRank, so any card of that rank still outside fits one;
                // -1 is returned if no top card has it.
                if ((c % 13) + 1 == minRank) {
                    ret = i;
                    break;
                }
            }
        }
        return ret;
    }

    public final boolean isCleared() {
        boolean ret = true;

        // Foundations are not checked: the game is cleared once tableau piles and free cells are
        // empty.
        for (int i = 0; i < 12; i++) {
            if (piles[i].count != 0) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    public final void recordWin() {
        history.recordWin();
    }

    public final void resetStats() {
        history.resetStats();
    }

    public final int getWins() {
        return history.wins;
    }

    public final int getRestarts() {
        return history.restarts;
    }

    // Restore game state
    //
    private void restoreState(final byte[] data) {
        if (data == null) {
            return;
        }
        // Byte 0 holds the total length written by saveState; 0 means no state is stored.
        byte length = data[0];

        if (length == 0) {
            return;
        }

        // Current pile and its card count
        //
        int panel = -1;
        byte count = 0;

        // Read card info
        //
        for (int i = 1; i < length; i++) {
            // Each pile is a count byte followed by its cards; an empty pile's count of 0 uses one
            // byte, and the next byte is read as the next pile's count.
            if (count == 0) {
                // Read card count of the next pile
                //
                count = data[i];
                panel++;
                piles[panel].clear();
            }
            else {
                // Read card info
                //
                piles[panel].push(data[i]);
                if (piles[panel].count == count) {
                    count = 0;
                }
            }
        }
    }

    // Save game state
    //
    private void saveState(byte[] data) {
        if (data == null) {
            return;
        }

        // Save data
        //
        int i = 1;

        // 1 length byte, 16 count bytes and 52 cards make 69, which fits the 70-byte arrays and a
        // positive byte.
        for (int panel = 0; panel < 16; panel++) {
            // Save card count
            //
            data[i++] = (byte)piles[panel].count;

            // Save card info
            //
            for (int n = 0; n < piles[panel].count; n++) {
                data[i++] = (byte)piles[panel].cardAt(n);
            }
        }
        data[0] = (byte)i; // Set length
    }

    public final void saveBackup() {
        // The previously saved layout becomes the backup before the present layout overwrites
        // current.
        history.backupState();
        saveState(history.current);
    }

    public final void undo() {
        // Restoring clears the backup, so only one step can be undone.
        history.restoreBackup();
        restoreState(history.current);
    }

    public final boolean canUndo() {
        return history.hasBackup();
    }

    public final byte[] serialize() {
        return history.serialize();
    }

    public final byte getState() {
        return history.state;
    }

    public final boolean isDeadlocked() {
        // An empty tableau pile or free cell leaves a move
        //
        for (int i = 0; i < 12; i++) {
            if (piles[i].count == 0) {
                return false;
            }
        }

        // Check whether any top card can be moved to another pile
        //
        for (int i = 0; i < 12; i++) {
            // Every pile 0-11 is non-empty here, so c0 is never -1 and no free cell can accept.
            for (int j = 0; j < 16; j++) {
                int c0 = piles[i].topCard();

                if (i != j) {
                    if (piles[j].canAccept(c0)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
