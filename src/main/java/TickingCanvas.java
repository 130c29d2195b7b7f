/*
 * Base canvas that runs a timed game loop on one shared LoopTask thread for subclasses that supply
 * update, render and lifecycle callbacks. resume restarts the clock or ends a suspension, then
 * hands the canvas to the thread. gameLoop waits until the canvas is current, paints once and
 * calls onStart and onShow. It then repeats update, prepareFrame, render and flushGraphics until
 * pause clears running. The time given to update is milliseconds since reset minus time spent
 * suspended. Pause and suspend state changes under one static lock.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public abstract class TickingCanvas extends GameCanvas {
   /**
    * Shared by every canvas. The first constructed canvas creates it, and shutdown stops and
    * clears it so the next constructor makes a new one.
    */
   private static LoopTask loopThread = null;
   private Graphics graphics;
   public MidletController midlet;
   public volatile boolean running = true;
   public volatile boolean stopRequested = false;
   private boolean restartRequested;
   private boolean paused = false;
   private boolean frozen = false;
   private boolean suspended = false;
   private boolean hidden = false;
   private boolean suspendRequested = false;
   private int suspendStart = 0;
   /**
    * A single static lock for all canvases guards the pause, suspend and time fields across the
    * host, key and loop threads.
    */
   private static Boolean lock = new Boolean(true);
   public int frameNumber = 1;
   public int framesCounter = 1;
   public int fps;
   public boolean frameLimited = true;
   public volatile boolean frameReady;
   private volatile long startTime;
   /**
    * -1 means no frame has been timed since reset; gameLoop then starts the clock on entry.
    */
   private volatile int lastTime = -1;
   private volatile int pausedTime;
   private long nextFpsTime;
   public volatile boolean firstPaint = false;
   private static volatile int instanceCount = 0;
   public int actionFlags = 3;
   public boolean quitEnabled = true;
   private boolean pauseToggle = false;
   private int lastKey = 0;

   public static void shutdown() {
      // loopThread is null before any canvas is built and after a previous shutdown, so the call
      // needs a canvas constructed since then.
      loopThread.stop();
      loopThread = null;
   }

   public TickingCanvas() {
      super(false);
      this.setFullScreenMode(true);
      // Taken after full-screen mode, which gives a GameCanvas a new buffer.
      this.graphics = this.getGraphics();
      if (loopThread == null) {
         loopThread = new LoopTask(this);
      }

      this.restartRequested = false;
   }

   public void resume() {
      synchronized(lock) {
         // paused is true once the canvas has been handed to the loop, so repeated showNotify
         // calls submit it only once.
         if (!this.paused) {
            if (this.suspended) {
               if (!this.suspendRequested) {
                  this.suspended = false;
                  // onResume may suspend the canvas again, and in that case endSuspend is skipped.
                  this.onResume();
                  if (!this.suspended) {
                     this.endSuspend();
                  }
               }
            } else {
               // A canvas that was never suspended starts its clock afresh.
               this.reset();
            }

            this.running = true;
            loopThread.setPending(this);
            this.paused = true;
         }
      }
   }

   public void suspend() {
      synchronized(lock) {
         this.hidden = false;
         this.suspendRequested = true;
         if (!this.suspended) {
            this.suspendStart = this.lastTime;
         }

         this.suspended = true;
      }
   }

   public void endSuspend() {
      synchronized(lock) {
         this.suspended = false;
         this.suspendRequested = false;
         // For example, with suspendStart 5000 and 8000 ms elapsed now, pausedTime grows by 3000,
         // so update's time continues from 5000.
         this.pausedTime += (int)(System.currentTimeMillis() - this.startTime) - this.suspendStart;
      }
   }

   public void requestRestart() {
      this.restartRequested = true;
   }

   public void pause() {
      synchronized(lock) {
         this.running = false;
         this.stopRequested = true;
         this.paused = false;
         this.hidden = true;
         // A second pause keeps the time of the first suspension.
         if (!this.suspended) {
            this.suspendStart = this.lastTime;
         }

         this.suspended = true;
      }
   }

   public void hideNotify() {
      this.flushGraphics();
      this.pause();
   }

   public void showNotify() {
      this.resume();
      // The host may call this before the canvas is current, when flushing has no screen to go to.
      if (Display.getDisplay(MidletController.midlet).getCurrent() == this) {
         this.flushGraphics();
      }
   }

   /**
    * Ends this canvas's gameLoop and waits until the loop thread has left it, so onExit has run.
    */
   public void stop() {
      this.pause();
      LoopTask loop = loopThread;
      // Called from the loop thread itself, this would wait on itself forever, so that case
      // returns at once.
      while (loop != null && loop.busy && loop.thread.isAlive() && Thread.currentThread() != loop.thread) {
         Thread.yield();
      }
   }

   public void reset() {
      this.startTime = System.currentTimeMillis();
      this.nextFpsTime = this.startTime;
      this.pausedTime = 0;
      this.lastTime = -1;
   }

   public void onStart() {
   }

   public void gameLoop() {
      this.getWidth();
      this.getHeight();
      this.frameReady = true;
      while(Display.getDisplay(MidletController.midlet).getCurrent() != this) {
         Thread.yield();
      }

      this.firstPaint = true;
      this.repaint();
      this.serviceRepaints();
      this.onStart();
      this.onShow();
      // A suspended canvas keeps suspendStart instead of starting the clock here.
      if (!this.suspended && this.lastTime == -1) {
         this.lastTime = (int)(System.currentTimeMillis() - this.startTime);
      }

      while(this.running & !this.stopRequested) {
         int time = -1;
         synchronized(lock) {
            int elapsed = (int)(System.currentTimeMillis() - this.startTime);
            // While suspended, time stays at suspendStart. For example, elapsed 9000 and
            // pausedTime 3000 give 6000.
            time = (this.suspended ? this.suspendStart : elapsed) - this.pausedTime;
            this.lastTime = elapsed;
         }

         this.update(time);
         // If update cleared running, no further frame is drawn.
         if (!this.running) {
            break;
         }

         this.prepareFrame();
         this.render(this.graphics);
         this.flushGraphics();
         this.frameReady = true;
         ++this.frameNumber;
         ++this.framesCounter;
         if (System.currentTimeMillis() - this.nextFpsTime > 1000L) {
            this.fps = this.framesCounter;
            this.framesCounter = 0;
            // Advancing by exactly 1000 keeps later one-second windows from drifting when a check
            // runs late.
            this.nextFpsTime += 1000L;
         }

         if (this.frameLimited) {
            // Caps the loop at one frame per 100 ms of the time not spent paused or suspended.
            while(System.currentTimeMillis() < this.startTime + this.pausedTime + (long)(100 * this.frameNumber)) {
               Thread.yield();
            }
         } else {
            Thread.yield();
         }
      }

      // Cleared so a later gameLoop of this canvas can enter its while loop.
      this.stopRequested = false;
      if (this.restartRequested) {
         this.onRestart();
      } else {
         this.onExit();
      }

   }

   public abstract void render(Graphics graphics);

   public void keyPressed(int keyCode) {
      this.lastKey = keyCode;
      boolean handled = false;
      if (keyCode == MidletController.rightSoftKey) {
         // With flag bit 1 set, the key shows the quit label, pauses, and exits the midlet only if
         // quitEnabled. It then skips onKeyDown.
         if (0 != (this.actionFlags & 1)) {
            this.midlet.pushScreen(new Label("You quit", 4, 0, 0));
            this.pause();
            if (this.quitEnabled) {
               this.midlet.exit();
            }

            handled = true;
         }
      } else if (keyCode == MidletController.leftSoftKey && 0 != (this.actionFlags & 2)) {
         // With bit 4 set, the key toggles between pause and resume, and handled stays false, so
         // onKeyDown still receives it.
         if (0 == (this.actionFlags & 4)) {
            this.midlet.startGame();
            handled = true;
         } else {
            if (this.pauseToggle) {
               this.resume();
            } else {
               this.pause();
            }

            this.pauseToggle = !this.pauseToggle;
         }
      }

      if (!handled) {
         this.onKeyDown(keyCode);
      }

   }

   public void keyReleased(int keyCode) {
      this.onKeyUp(keyCode);
   }

   public void onKeyDown(int keyCode) {
   }

   public void onKeyUp(int keyCode) {
   }

   public abstract void update(int time);

   public abstract void onShow();

   public abstract void onExit();

   public abstract void onResume();

   public void onRestart() {
   }

   /**
    * The host's flushGraphics repaints through here, so this shows the buffer that the loop's
    * render drew, as system repaints do.
    */
   public final void paint(Graphics graphics) {
      super.paint(graphics);
   }

   public abstract void prepareFrame();
}
