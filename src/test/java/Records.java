/**
 * Layouts for the tests, written in the save format of GameState.serialize: version 1, state 3
 * (a game in progress), seed, wins, restarts, then the current layout (a length byte, and for
 * each of the 16 piles its count and its cards, bottom first) and an empty backup.
 */
final class Records {

    static final int SEED = 98765;

    // Nothing is home but three cards in the free cells; every top card is of one colour and no
    // ace, so moving 30 from column 0 into free cell 11 leaves no move.
    static final int[][] DEADLOCK = piles(0, new int[] {4, 30}, 1, new int[] {5}, 2, new int[] {6},
            3, new int[] {7}, 4, new int[] {8}, 5, new int[] {27}, 6, new int[] {28}, 7, new int[] {29},
            8, new int[] {1}, 9, new int[] {2}, 10, new int[] {3});
    // Every card is home but the king of suit 3 at the top of column 0.
    static final int[][] CLEAR = piles(0, new int[] {51}, 12, range(0, 13), 13, range(13, 26),
            14, range(26, 39), 15, range(39, 51));
    // Suit 0 is home up to 8; moving its king off column 0 lets 9 and 10 go home, and the queen
    // still covers the jack in column 1.
    static final int[][] CHAIN = piles(0, new int[] {9, 8, 12}, 1, new int[] {10, 11},
            12, range(0, 8), 13, range(13, 26), 14, range(26, 39), 15, range(39, 52));

    static byte[] record(int[][] piles, int wins, int restarts) {
        byte[] data = new byte[154];
        data[0] = 1;
        data[1] = 3;
        for (int b = 0; b < 4; b++) {
            data[2 + b] = (byte) (SEED >> (24 - 8 * b));
            data[6 + b] = (byte) (wins >> (24 - 8 * b));
            data[10 + b] = (byte) (restarts >> (24 - 8 * b));
        }
        int i = 15;
        for (int[] pile : piles) {
            data[i++] = (byte) pile.length;
            for (int card : pile) {
                data[i++] = (byte) card;
            }
        }
        data[14] = (byte) (i - 14);
        return data;
    }

    // 16 empty piles but those given as index, cards, index, cards, ...
    static int[][] piles(Object... given) {
        int[][] piles = new int[16][0];
        for (int i = 0; i < given.length; i += 2) {
            piles[(Integer) given[i]] = (int[]) given[i + 1];
        }
        return piles;
    }

    static int[] range(int from, int to) {
        int[] cards = new int[to - from];
        for (int i = 0; i < cards.length; i++) {
            cards[i] = from + i;
        }
        return cards;
    }

    static int[][] layout(Game game) {
        int[][] piles = new int[16][];
        for (int p = 0; p < 16; p++) {
            piles[p] = new int[game.cardCount(p)];
            for (int i = 0; i < piles[p].length; i++) {
                piles[p][i] = game.cardAt(p, i);
            }
        }
        return piles;
    }
}
