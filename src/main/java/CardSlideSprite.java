/*
 * Animates a card sliding in a straight line. startMove sets the endpoints, places the sprite at
 * the start and derives a frame count from the distance. Each later advance call moves it one
 * linearly interpolated step and returns false once it rests at the end point.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class CardSlideSprite extends Sprite {

    public int startX, startY;
    public int endX, endY;
    public int step, frames;
    public int card;

    public CardSlideSprite(int card, Image image) {
        super(image);
        this.card = card;
        frames = 1;
    }

    public final boolean advance() {
        step++;

        if ((step < frames) && frames > 0) {
            int x0 = startX + (endX - startX) * step / frames;
            int y0 = startY + (endY - startY) * step / frames;

            setPosition(x0, y0);
            return true;
        }
        setPosition(endX, endY);
        return false;
    }

    // Move the card from known position to another
    //
    public final void startMove(int sX, int sY, int eX, int eY) {
        startX = sX;
        startY = sY;
        endX = eX;
        endY = eY;
        step = 0;

        int dist = (int)Math.sqrt(((endX - startX) * (endX - startX)) +
                              ((endY - startY) * (endY - startY)));

        // One frame per started 70 pixels of distance, plus one. For example, 150 pixels gives 3
        // frames, so x runs 0, 50, 100, then snaps to 150; zero distance gives 1 frame.
        frames = dist / 70 + 1;
        setPosition(startX, startY);
    }
}
