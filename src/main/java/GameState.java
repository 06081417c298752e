/**
 * FreeCell game state manager.
 */
public final class GameState {

    // Variables
    //
    public long seed;
    public byte[] current; // Card data
    public byte[] backup;  // Card data backup

    public byte[] buffer; // Serialization buffer

    // Statistics
    //
    public int wins;     // Win count
    public int restarts; // Restart count

    // Game state flag
    //
    public byte state;

    public GameState() {
        // Byte 0 of current and backup holds the length of the stored layout; 0 means nothing is
        // stored.
        current = new byte[70];
        backup = new byte[70];
        buffer = new byte[200];

        seed = 0;

        wins = 0;
        restarts = 0;

        // Reset states
        //
        current[0] = 0;
        backup[0] = 0;
        // state is 1 after a win, 2 after a deal and 3 after a card is pushed.
        state = 1;
    }

    public final void newSeed(long seed) {
        this.seed = seed;
        current[0] = 0;
        backup[0] = 0;

        // A new deal while state is 3 counts as a restart.
        if (state == 3) {
            restarts++;
        }
        state = 2;
    }

    public final void recordWin() {
        current[0] = 0;
        backup[0] = 0;
        state = 1;
        wins++;
    }

    public final void markInProgress() {
        state = 3;
    }

    public final void resetStats() {
        wins = 0;
        restarts = 0;
    }

    public final boolean hasBackup() {
        return (backup[0] != 0);
    }

    public final void backupState() {
        // Copies the whole array, length byte included, so hasBackup reflects what current held.
        System.arraycopy(current, 0, backup, 0, current.length);
        current[0] = 0;
    }

    public final void restoreBackup() {
        System.arraycopy(backup, 0, current, 0, backup.length);
        backup[0] = 0;
    }

    // Save current state
    //
    public final byte[] serialize() {
        // The buffer is reused, so each call overwrites the array returned by the previous one.
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = 0;
        }

        // Write headers
        //
        int index = 0;
        // Layout: version byte, state, big-endian seed, wins and restarts, then current and
        // backup: 2 + 12 + 140 = 154 of the 200 bytes.
        buffer[index++] = 0x1;
        buffer[index++] = state;

        // Write seed
        //
        buffer[index++] = (byte)(seed >> 24 & 0xff);
        buffer[index++] = (byte)(seed >> 16 & 0xff);
        buffer[index++] = (byte)(seed >> 8 & 0xff);
        buffer[index++] = (byte)(seed & 0xff);

        // Write game info
        //
        buffer[index++] = (byte)(wins >> 24 & 0xff);
        buffer[index++] = (byte)(wins >> 16 & 0xff);
        buffer[index++] = (byte)(wins >> 8 & 0xff);
        buffer[index++] = (byte)(wins & 0xff);

        buffer[index++] = (byte)(restarts >> 24 & 0xff);
        buffer[index++] = (byte)(restarts >> 16 & 0xff);
        buffer[index++] = (byte)(restarts >> 8 & 0xff);
        buffer[index++] = (byte)(restarts & 0xff);

        for (int i = 0; i < current.length; i++) {
            buffer[index++] = current[i];
        }
        for (int i = 0; i < backup.length; i++) {
            buffer[index++] = backup[i];
        }
        return buffer;
    }

    // Set serialized data
    //
    public final void deserialize(byte[] data) {
        // Data with a version byte above 1 is ignored, leaving the state unchanged.
        if (data[0] > 1) {
            return;
        }
        int value;
        // data must hold at least the 154 bytes written by serialize.
        int index = 1;

        // Set game info
        //
        state = data[index++];

        // Read seed
        //
        value = (data[index++] & 0xff) << 24;
        value += (data[index++] & 0xff) << 16;
        value += (data[index++] & 0xff) << 8;
        seed = (value + (data[index++] & 0xff));

        // Read game info
        //
        value = (data[index++] & 0xff) << 24;
        value += (data[index++] & 0xff) << 16;
        value += (data[index++] & 0xff) << 8;
        wins = (value + (data[index++] & 0xff));

        value = (data[index++] & 0xff) << 24;
        value += (data[index++] & 0xff) << 16;
        value += (data[index++] & 0xff) << 8;
        restarts = (value + (data[index++] & 0xff));

        // Read card data
        //
        for (int i = 0; i < current.length; i++) {
            current[i] = data[index++];
        }
        for (int i = 0; i < backup.length; i++) {
            backup[i] = data[index++];
        }
    }
}
