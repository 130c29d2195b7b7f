/**
 * GameScreen implements this by passing its scene to the engine's updateBackground and renderScene.
 */
public interface SceneListener {
   void updateBackground();

   void renderScene();
}
