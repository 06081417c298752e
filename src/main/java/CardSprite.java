import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Card sprite.
 */
public final class CardSprite extends Sprite {

    public int startX, startY;
    public int endX, endY;
    public int step, frames = 1;
    public int screenWidth;

    public CardSprite(Image image, int screenWidth) {
        super(image);
        this.screenWidth = screenWidth;
    }

    /**
     * Returns true while the card is between positions and false once it is placed at the end.
     */
    public final boolean advance() {
        step++;

        if ((step < frames) && frames > 0) {
            // Linear steps, e.g. start 0, end 30 over 3 frames: step 1 lands at 10.
            int x0 = startX + (endX - startX) * step / frames;
            int y0 = startY + (endY - startY) * step / frames;

            setPosition(x0, y0);
            return true;
        }
        setPosition(endX, endY);
        return false;
    }

    // Set up a move from the start to the end position over the given frames
    //
    public final void startMove(int sX, int sY, int eX, int eY, int total) {
        startX = sX;
        startY = sY;
        endX = eX;
        endY = eY;
        frames = total;
        step = 0;

        // Keeps advance from dividing by zero.
        if (frames == 0) {
            frames = 1;
        }
        // Horizontal moves longer than two thirds of the screen width jump in a single frame.
        if (abs(startX - endX) > screenWidth * 2 / 3) {
            frames = 1;
        }
        setPosition(startX, startY);
    }

    private static int abs(int a) {
        if (a < 0) {
            return -1 * a;
        }
        return a;
    }
}
