/*
 * Abstract base for one game state. MidletController calls setOwner on the object that a Screen's
 * createState returns. Subclasses supply frame advance, painting, the Renderer3D hooks, reset and
 * the next Screen, while onShow, onHide and onResume default to doing nothing.
 */
import javax.microedition.lcdui.Graphics;

public abstract class GameState {
    public MidletController owner;

    public final void setOwner(MidletController owner) {
        this.owner = owner;
    }

    /**
     * Action flags 3 unless a subclass overrides it.
     */
    public int getActionFlags() {
        return 3;
    }

    public abstract void begin();

    public abstract void paint(Graphics g, boolean isDrawing);

    public abstract Label advance(int held, int pressed, int time);

    public abstract void updateBackground(Renderer3D renderer);

    public abstract void renderScene(Renderer3D renderer);

    public abstract void configureRenderer(Renderer3D renderer);

    public abstract Screen createNextScreen();

    public abstract void reset();

    public void onShow() {
    }

    public void onHide() {
    }

    public void onResume() {
    }
}
