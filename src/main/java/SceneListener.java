/**
 * GameScreen implements this by passing its scene to the engine's renderBack and renderFront.
 */
public interface SceneListener {
   void showScene();

   void hideScene();
}
