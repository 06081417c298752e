/**
 * FreeCell layout manager.
 */
public final class Layout {

    public int offset;

    // Constructor
    //
    public Layout(int height) {
        // offset is the vertical room for spreading tableau cards, e.g. height 208 gives 125.
        offset = height - 40 - 3;
        offset -= 40;
    }

    // Retrieve pile's position on x-axis
    //
    public static int pileX(int index) {
        final int margin = 5;
        final int cardSize = 29;

        if ((0 <= index) && (index <= 7)) {
            return margin + cardSize * index;
        }
        else if ((8 <= index) && (index <= 11)) {
            // Free cells are spaced 28 pixels apart from the left margin.
            return margin + (cardSize - 1) * (index - 8);
        }
        else if ((12 <= index) && (index <= 15)) {
            // Foundations continue the free-cell row after an 8-pixel gap, e.g. index 12 gives 5 +
            // 8 + 28*4 = 125.
            return margin + 8 + (cardSize - 1) * (index - 8);
        }
        return margin;
    }

    // Retrieve cursor's position on x-axis over the pile
    //
    public static int cursorX(int index) {
        final int margin = 5;
        final int cardSize = 29;

        if ((12 <= index) && (index <= 15)) {
            return 167;
        }
        else if ((0 <= index) && (index <= 7)) {
            return margin + cardSize * index;
        }
        else if ((8 <= index) && (index <= 11)) {
            return margin + (cardSize - 1) * (index - 8);
        }
        return margin;
    }

    // Retrieve card's position on y-axis according to its index and the length
    //
    public final int cardY(int panel, int cardIndex, int cardCount) {
        final int margin = 5;
        final int minInterval = 13;
        final int initialY = 43;

        // User space for movable cards area
        //
        if ((0 <= panel) && (panel <= 7)) {
            // Cards
            //
            if (cardCount * minInterval < offset) {
                // Cards step 13 pixels while the pile fits in offset, otherwise the step shrinks
                // to offset / cardCount. Example: offset 125 and 12 cards put card 6 at 48 +
                // 125*6/12 = 110.
                return margin + initialY + (minInterval * cardIndex);
            }
            else {
                return margin + initialY + offset * cardIndex / cardCount;
            }
        }
        return margin;
    }

    // Retrieve cursor's position on y-axis over the last card according to the length
    //
    public final int cursorY(int panel, int cardCount) {
        final int margin = 5 + 25;
        final int minInterval = 13;
        final int initialY = 43;

        // User space for movable cards area
        //
        if ((0 <= panel) && (panel <= 7)) {
            // Cards
            //
            if (cardCount * minInterval < offset) {
                // 25 pixels below the top of the last card, using the same spacing rule as cardY.
                return margin + initialY + (minInterval * (cardCount - 1));
            }
            else {
                return margin + initialY + offset * (cardCount - 1) / cardCount;
            }
        }
        return margin;
    }
}
