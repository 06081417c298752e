/**
 * Foundation pile.
 */
public final class FoundationPile extends Pile {

    public FoundationPile(int pile) {
        capacity = 13;
        count = 0;
        index = pile;
        cards = new int[capacity];
    }

    public final boolean canAccept(int card) {
        // Cards run 0 to 51: rank is card%13+1 (1 to 13) and suit is card/13, so card 27 has rank
        // 2 and suit 2.
        int rank = (card % 13) + 1;
        int suit = card / 13;

        if (count == 0) {
            // An empty pile takes only the ace whose suit equals index-12, so the pile with index
            // 12 holds suit 0.
            return ((suit == index - 12) && (rank == 1));
        }
        else {
            // return true if target card follows the top card
            //
            int rankOnPile = (cards[count - 1] % 13) + 1;
            int suitOnPile = cards[count - 1] / 13;

            // Otherwise the card must match the top card's suit and be exactly one rank higher.
            return ((rank - 1 == rankOnPile) && (suit == suitOnPile));
        }
    }

    public final int sequenceLength() { return 0; }

    public final boolean push(int card) {
        return super.push(card);
    }

    public final int pop() {
        return super.pop();
    }
}
