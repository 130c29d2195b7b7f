import javax.microedition.midlet.MIDlet;

// Entry point which kicks off the game
public class RollerBot extends MIDlet {
	// The game's only instance control
	private MidletController controller;

	public RollerBot() {
		// The controller has to exist before the menu screen, which is handed it on construction.
		controller = new MidletController(this);

		// No reference to the menu is kept here; only the controller receives it.
		new MenuScreen(controller);
	}

	// This will be called by the application manager to prepare the MIDlet to
	// run
	public void startApp() {
		controller.showCurrent();
	}

	// This will be called by the application manager to tell the MIDlet that
	// it should pause
	public void pauseApp() {
		controller.pauseScreen();
	}

	// This will be called by the application manager to tell the MIDlet that
	// it is being destroyed and it should release any resources it has
	// obtained
	public void destroyApp(boolean p_unconditional) {
		controller.shutdownGame();
	}

}
