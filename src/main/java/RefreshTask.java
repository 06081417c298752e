/*
 * Timer task that refreshes the shared game canvas on each run.
 */
import java.util.TimerTask;

/**
 * Canvas refresh task.
 */
public final class RefreshTask extends TimerTask {

    public final void run() {
        HzFreeCell.canvas.refresh();
    }
}
