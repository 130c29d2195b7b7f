import javax.microedition.lcdui.Graphics;

/**
 * Per-game state handed to a GameScreen; switchScreen sets its owner right after createState.
 */
public abstract class GameState {
    public MidletController owner;

    public final void setOwner(MidletController owner) {
        this.owner = owner;
    }

    /**
     * Layer 3 unless a subclass overrides it.
     */
    public int getLayer() {
        return 3;
    }

    public abstract void update();

    public abstract void paint(Graphics g, boolean isDrawing);

    public abstract Label hitTest(int x, int y, int mode);

    public abstract void renderBack(Renderer3D renderer);

    public abstract void renderFront(Renderer3D renderer);

    public abstract void renderOverlay(Renderer3D renderer);

    public abstract Screen createScene();

    public abstract void reset();

    public void onShow() {
    }

    public void onHide() {
    }

    public void onResume() {
    }
}
