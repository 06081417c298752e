/**
 * Pile to manage cards.
 */
public abstract class Pile {

    // Card pile
    //
    public int[] cards;
    public int capacity;
    public int count;

    // Pile index
    //
    public int index;

    /**
     * A full pile (count at capacity) is left unchanged and the card is rejected.
     */
    public boolean push(int card) {
        if (capacity <= count) {
            return false;
        }
        cards[count] = card;
        count++;

        return true;
    }

    public abstract boolean canAccept(int card);
    public abstract int sequenceLength();

    /**
     * Empty piles yield -1, the same no-card value cardAt and topCard return.
     */
    public int pop() {
        if (count == 0) {
            return -1;
        }
        count--;
        return cards[count];
    }

    public final int cardAt(int index) {
        if (count <= index) {
            return -1;
        }
        return cards[index];
    }

    public final int topCard() {
        if (count == 0) {
            return -1;
        }
        return cards[count - 1];
    }

    /**
     * Only count is reset; old values stay in cards but are unreachable, since every read is
     * bounded by count.
     */
    public final void clear() {
        count = 0;
    }
}
