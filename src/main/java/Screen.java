/**
 * Canvas base that, when built, turns on frameLimited, keeps its controller and registers itself
 * through setRootScreen as both current and pending screen.
 */
public abstract class Screen extends TickingCanvas {
    public boolean fullScreen;

    public Screen(MidletController midlet) {
        frameLimited = true;
        this.midlet = midlet;
        this.midlet.setRootScreen(this);
    }

    public abstract void onEnter(Label label);

    public abstract GameState createState(MidletController midlet);

    public void prepareFrame() {
    }
}
