/**
 * Free cell pile.
 */
public final class FreeCellPile extends Pile {

    public FreeCellPile() {
        // One slot; any card is accepted only while the cell is empty.
        capacity = 1;
        count = 0;
        cards = new int[capacity];
    }

    public final boolean canAccept(int card) {
        return (count == 0);
    }

    public final int sequenceLength() {
        // Cell can be moved ignoring the previous sequence
        //
        return count;
    }

    public final boolean push(int card) {
        return super.push(card);
    }

    public final int pop() {
        return super.pop();
    }
}
