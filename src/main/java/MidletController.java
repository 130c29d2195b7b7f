/*
 * Switches the MIDlet's Display between screens and forwards lifecycle calls to them. It keeps
 * three links: the canvas now shown, a pending Screen to start a game from or return to, and the
 * GameScreen while a game runs. A Screen registers itself through setRootScreen. startGame
 * replaces that screen with a GameScreen built from its state, and pushScreen leaves the game for
 * the screen the engine creates. The public static fields hold key codes and key-handling switches
 * with their defaults.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MidletController {
    public static int leftSoftKey = -6;
    public static int rightSoftKey = -7;
    public static boolean gameActionsOnly = false;
    /**
     * The default key codes are the keypad characters: 50 is '2', 42 is '*' and 35 is '#'.
     */
    public static int key2 = 50;
    public static int key2Alt = 64;
    public static int key8 = 56;
    public static int key8Alt = 64;
    public static int key4 = 52;
    public static int key4Alt = 64;
    public static int key6 = 54;
    public static int key6Alt = 64;
    public static int key5 = 53;
    public static int key5Alt = 64;
    public static int key7 = 55;
    public static int key7Alt = 64;
    public static int key9 = 57;
    public static int key9Alt = 64;
    public static int keyStar = 42;
    public static int keyStarAlt = 64;
    public static int keyPound = 35;
    public static int keyPoundAlt = 64;
    public static boolean mapUnlistedKeys = true;
    public static boolean digitsSkipGameActions = false;
    public static int key1 = 49;
    public static int key1Alt = 64;
    public static int key3 = 51;
    public static int key3Alt = 64;
    private GameScreen activeGame;
    private Screen pendingScreen;
    private TickingCanvas currentScreen;
    public static MIDlet midlet;
    public boolean soundOn;

    public MidletController(MIDlet midlet) {
        // The field is static, so building another controller replaces it for every reader.
        MidletController.midlet = midlet;
        activeGame = null;
    }

    public void setRootScreen(Screen screen) {
        currentScreen = pendingScreen = screen;
    }

    public void showCurrent() {
        Display.getDisplay(midlet).setCurrent(currentScreen);
        currentScreen.resume();
    }

    public void pauseScreen() {
        currentScreen.pause();
    }

    public void shutdownGame() {
        // Stops and pauses the canvas, then calls TickingCanvas.shutdown and releases Renderer3D's
        // static Graphics3D; a later Renderer3D constructor makes a fresh one.
        currentScreen.stop();
        currentScreen.pause();
        TickingCanvas.shutdown();
        Renderer3D.releaseGraphics();
    }

    public void exit() {
        shutdownGame();
        midlet.notifyDestroyed();
    }

    public void pauseOverlay() {
        if (activeGame != null) {
            activeGame.suspend();
        }
    }

    public void resumeOverlay() {
        if (activeGame != null) {
            activeGame.endSuspend();
        }
    }

    public void pushScreen(Label requestedLabel) {
        switchScreen(false, requestedLabel);
    }

    public void startGame() {
        switchScreen(true, null);
    }

    /**
     * With newGame true, the pending screen's state becomes a new GameScreen and pendingScreen is
     * cleared, so the next game start needs a new pending screen. With newGame false, the game
     * is left and the engine's new scene is shown, or the pending screen if no game is active.
     */
    private void switchScreen(boolean newGame, Label requestedLabel) {
        // Any exception is printed and the switch stops where it threw; the old screen stays
        // paused and is not redisplayed.
        try {
            currentScreen.pause();
            TickingCanvas nextScreen;
            if (newGame) {
                GameState gameState = pendingScreen.createState(this);
                gameState.setOwner(this);
                pendingScreen = null;
                nextScreen = activeGame = new GameScreen(gameState, this);
            } else {
                if (activeGame != null) {
                    activeGame.pause();
                    activeGame.scene = null;
                    // The scene is dropped and the engine reset before createNextScreen builds the
                    // screen to return to.
                    activeGame.engine.reset();
                    pendingScreen = activeGame.engine.createNextScreen();
                    activeGame = null;
                    currentScreen = null;
                    // Only this path calls onEnter, with the label given to pushScreen; when no
                    // game is active, the pending screen is shown without it.
                    pendingScreen.onEnter(requestedLabel);
                }
                nextScreen = pendingScreen;
            }
            currentScreen = nextScreen;
            Display.getDisplay(midlet).setCurrent(currentScreen);
        } catch (Exception e) {
            System.out.println("Ooopsie " + e.getClass().getName() + "\"" + e.getMessage() + "\"");
        }
    }

    public void resetClock() {
        currentScreen.reset();
    }
}
