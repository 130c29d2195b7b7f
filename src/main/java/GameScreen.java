import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that drives a GameState once per tick and turns key events into action bits. heldActions
 * keeps a bit set while its key is down. pressedActions collects every press since the last
 * update.
 */
public class GameScreen extends TickingCanvas implements SceneListener {
   public Renderer3D scene;
   public GameState engine;
   private boolean needsRedraw;
   private boolean started = false;
   private volatile int heldActions = 0;
   /**
    * Written by the key callbacks and cleared by update on the loop thread. A key pressed and
    * released between two ticks still reaches advance once.
    */
   private volatile int pressedActions = 0;

   public GameScreen(GameState engine, MidletController midlet) {
      // With no frame cap the loop only yields between frames. With quitEnabled false the quit key
      // pushes its label and pauses, but never calls midlet.exit.
      this.frameLimited = false;
      this.quitEnabled = false;
      this.engine = engine;
      this.midlet = midlet;
      // The engine's action flags decide which keys TickingCanvas.keyPressed intercepts. Bit 1
      // enables the rightSoftKey quit, bit 2 the leftSoftKey handling, and bit 4 makes
      // leftSoftKey toggle pause instead of starting a game.
      this.actionFlags = engine.getActionFlags();
      Viewport.screenWidth = this.getWidth();
      Viewport.screenHeight = this.getHeight();
   }

   public void initScene() {
      this.scene = new Renderer3D();
      this.engine.configureRenderer(this.scene);
   }

   /**
    * Marks the next render as loop-driven. System repaints arrive through paint() with needsRedraw
    * false, so they skip the 3D layers.
    */
   public void prepareFrame() {
      Renderer3D.beginFrame(this);
      this.needsRedraw = true;
   }

   public void render(Graphics graphics) {
      try {
         boolean paintEngine = true;
         if (this.needsRedraw) {
            try {
               // Layers are painted only while this canvas is the one on the Display.
               if (Display.getDisplay(MidletController.midlet).getCurrent() == this) {
                  Renderer3D.paintLayers(this, graphics);
               }
            } catch (Exception e) {
               // A failure in the layers also skips the engine paint for this frame.
               paintEngine = false;
            }
         }

         if (paintEngine) {
            // firstPaint is set once by gameLoop before its first repaint. It is cleared here, so
            // only that first engine paint is forced by it.
            this.engine.paint(graphics, this.frameReady | this.firstPaint);
            this.firstPaint = false;
         }
      } catch (Exception e) {
      }

      // Cleared even when painting threw, so the next system paint does not draw the layers.
      this.needsRedraw = false;
   }

   public void update(int time) {
      // time is milliseconds since the clock reset, minus the time spent suspended. It stays
      // frozen while suspended.
      int pressed;
      // Read and cleared together, so each press is reported to advance exactly once, even one
      // that a key callback adds meanwhile.
      synchronized (this) {
         pressed = this.pressedActions;
         this.pressedActions = 0;
      }
      Label result = this.engine.advance(this.heldActions, pressed, time);
      if (result.code != 0) {
         this.midlet.pushScreen(result);
      }

   }

   public void onStart() {
      // gameLoop calls onStart every time it is entered, including after each resume. The scene is
      // built and engine.begin runs only on the first entry.
      if (!this.started) {
         this.started = true;
         this.initScene();
         this.engine.begin();
      }

   }

   public void onShow() {
      this.engine.onShow();
   }

   public void onExit() {
      this.engine.onHide();
   }

   public void onResume() {
      this.engine.onResume();
   }

   public void updateBackground() {
      this.engine.updateBackground(this.scene);
   }

   public void renderScene() {
      this.engine.renderScene(this.scene);
   }

   /**
    * leftSoftKey and rightSoftKey always map to 512 and 1024. While
    * MidletController.gameActionsOnly is false, a fixed table of two key codes per bit applies.
    * Otherwise, or for an unlisted key while mapUnlistedKeys is set, the MIDP game action decides.
    */
   public void onKeyDown(int keyCode) {
      int action = 0;
      // These keys reach here only when keyPressed did not consume them, because the matching
      // actionFlags bit is clear.
      if (keyCode == MidletController.leftSoftKey) {
         action = 512;
      } else if (keyCode == MidletController.rightSoftKey) {
         action = 1024;
      } else {
         boolean useGameAction = true;
         if (!MidletController.gameActionsOnly) {
            useGameAction = false;
            if (keyCode == MidletController.key2 || keyCode == MidletController.key2Alt) {
               action = 1;
            } else if (keyCode == MidletController.key8 || keyCode == MidletController.key8Alt) {
               action = 2;
            } else if (keyCode == MidletController.key4 || keyCode == MidletController.key4Alt) {
               action = 4;
            } else if (keyCode == MidletController.key6 || keyCode == MidletController.key6Alt) {
               action = 8;
            } else if (keyCode == MidletController.key5 || keyCode == MidletController.key5Alt) {
               action = 16;
            } else if (keyCode == MidletController.key7 || keyCode == MidletController.key7Alt) {
               action = 32;
            } else if (keyCode == MidletController.key9 || keyCode == MidletController.key9Alt) {
               action = 64;
            } else if (keyCode == MidletController.keyStar || keyCode == MidletController.keyStarAlt) {
               action = 128;
            } else if (keyCode == MidletController.keyPound || keyCode == MidletController.keyPoundAlt) {
               action = 256;
            } else if (keyCode == MidletController.key1 || keyCode == MidletController.key1Alt) {
               action = 2048;
            } else if (keyCode == MidletController.key3 || keyCode == MidletController.key3Alt) {
               action = 4096;
            } else {
               // An unlisted key is mapped by game action only while mapUnlistedKeys is set.
               // Otherwise it sets no bit.
               useGameAction = MidletController.mapUnlistedKeys;
            }
         }

         if (useGameAction) {
            // Digit, '#' and '*' keys skip the game-action mapping when digitsSkipGameActions is
            // set; the listed special keys always do.
            if ((!MidletController.digitsSkipGameActions || (keyCode < 48 || keyCode > 57) && keyCode != 35 && keyCode != 42)
                  && keyCode != -6 && keyCode != -7 && keyCode != -8 && keyCode != -11) {
               // UP, LEFT, RIGHT, DOWN, FIRE and GAME_A to GAME_D become bits 1, 4, 8, 2, 16 and 32
               // to 256.
               switch (this.getGameAction(keyCode)) {
                  case Canvas.UP:
                     action = 1;
                     break;
                  case Canvas.LEFT:
                     action = 4;
                     break;
                  case Canvas.RIGHT:
                     action = 8;
                     break;
                  case Canvas.DOWN:
                     action = 2;
                     break;
                  case Canvas.FIRE:
                     action = 16;
                     break;
                  case Canvas.GAME_A:
                     action = 32;
                     break;
                  case Canvas.GAME_B:
                     action = 64;
                     break;
                  case Canvas.GAME_C:
                     action = 128;
                     break;
                  case Canvas.GAME_D:
                     action = 256;
                     break;
                  default:
                     break;
               }
            }

            // These checks come after the switch, so these two keys replace any game-action bit
            // with 2048 or 4096.
            if (keyCode == MidletController.key1) {
               action = 2048;
            }

            if (keyCode == MidletController.key3) {
               action = 4096;
            }
         }
      }

      // Bits are ORed, so several keys held together, or pressed between ticks, all survive to the
      // next update.
      synchronized (this) {
         this.pressedActions |= action;
      }
      this.heldActions |= action;
   }

   /**
    * Mirrors onKeyDown by clearing the bit that the same key set. Each mask is the complement of
    * that bit, e.g. -2049 is ~2048.
    */
   public void onKeyUp(int keyCode) {
      if (keyCode == MidletController.leftSoftKey) {
         this.heldActions &= -513;
      } else if (keyCode == MidletController.rightSoftKey) {
         this.heldActions &= -1025;
      }

      boolean useGameAction = true;
      if (!MidletController.gameActionsOnly) {
         useGameAction = false;
         if (keyCode == MidletController.key2 || keyCode == MidletController.key2Alt) {
            this.heldActions &= -2;
         } else if (keyCode == MidletController.key8 || keyCode == MidletController.key8Alt) {
            this.heldActions &= -3;
         } else if (keyCode == MidletController.key4 || keyCode == MidletController.key4Alt) {
            this.heldActions &= -5;
         } else if (keyCode == MidletController.key6 || keyCode == MidletController.key6Alt) {
            this.heldActions &= -9;
         } else if (keyCode == MidletController.key5 || keyCode == MidletController.key5Alt) {
            this.heldActions &= -17;
         } else if (keyCode == MidletController.key7 || keyCode == MidletController.key7Alt) {
            this.heldActions &= -33;
         } else if (keyCode == MidletController.key9 || keyCode == MidletController.key9Alt) {
            this.heldActions &= -65;
         } else if (keyCode == MidletController.keyStar || keyCode == MidletController.keyStarAlt) {
            this.heldActions &= -129;
         } else if (keyCode == MidletController.keyPound || keyCode == MidletController.keyPoundAlt) {
            this.heldActions &= -257;
         } else if (keyCode == MidletController.key1 || keyCode == MidletController.key1Alt) {
            this.heldActions &= -2049;
         } else if (keyCode == MidletController.key3 || keyCode == MidletController.key3Alt) {
            this.heldActions &= -4097;
         } else {
            useGameAction = MidletController.mapUnlistedKeys;
         }
      }

      if (useGameAction) {
         if (keyCode != -6 && keyCode != -7 && keyCode != -8 && keyCode != -11) {
            switch (this.getGameAction(keyCode)) {
               case Canvas.UP:
                  this.heldActions &= -2;
                  break;
               case Canvas.LEFT:
                  this.heldActions &= -5;
                  break;
               case Canvas.RIGHT:
                  this.heldActions &= -9;
                  break;
               case Canvas.DOWN:
                  this.heldActions &= -3;
                  break;
               case Canvas.FIRE:
                  this.heldActions &= -17;
                  break;
               case Canvas.GAME_A:
                  this.heldActions &= -33;
                  break;
               case Canvas.GAME_B:
                  this.heldActions &= -65;
                  break;
               case Canvas.GAME_C:
                  this.heldActions &= -129;
                  break;
               case Canvas.GAME_D:
                  this.heldActions &= -257;
                  break;
               default:
                  break;
            }
         }

         if (keyCode == MidletController.key1) {
            this.heldActions &= -2049;
         }

         if (keyCode == MidletController.key3) {
            this.heldActions &= -4097;
         }
      }

   }
}
