/**
 * Tableau pile.
 */
public final class TableauPile extends Pile {

    /**
     * Holds at most 20 cards; a push beyond that is rejected by Pile.push.
     */
    public TableauPile(int pile) {
        capacity = 20;
        count = 0;
        index = pile;
        cards = new int[capacity];
    }

    public final boolean canAccept(int card) {
        if (card < 0) {
            return false;
        }

        // Any non-negative card may start an empty tableau.
        if (count == 0) {
            return true;
        }
        else {
            return isSequence(cards[count - 1], card);
        }
    }

    public final int sequenceLength() {
        if (count <= 1) {
            return count;
        }
        int ret = 1;

        // Compute maximum sequence length
        //
        for (int i = count - 1; i > 0; i--) {
            if (!isSequence(cards[i - 1], cards[i])) {
                break;
            }
            ret++;
        }
        return ret;
    }

    public final boolean push(int card) {
        return super.push(card);
    }

    public final int pop() {
        return super.pop();
    }

    // Check the given cards are sequence
    //
    private static boolean isSequence(int card1, int card2) {
        if (card1 < 0 || card2 < 0) {
            return false;
        }
        int rank1 = (card1 % 13) + 1;
        // Colour is suit parity, so suits 0 and 2 share one colour and suits 1 and 3 the other.
        int colo1 = (card1 / 13) % 2;
        int rank2 = (card2 % 13) + 1;
        int colo2 = (card2 / 13) % 2;

        // For example, 26 (rank 1, suit 2) onto 14 (rank 2, suit 1) passes: the ranks differ by
        // one and the colours are 0 and 1.
        return ((rank1 == rank2 + 1) && !(colo1 == colo2));
    }
}
