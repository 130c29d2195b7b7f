/**
 * Runs one background thread that executes gameLoop for whichever TickingCanvas was handed to it
 * last. setPending stores the next canvas and wakes the thread, and takePending blocks until a
 * canvas arrives or stop clears alive. busy is true only while a gameLoop runs, which
 * TickingCanvas.stop polls. The thread ends after stop or an exception.
 */
public class LoopTask implements Runnable {
   public Thread thread;
   private TickingCanvas current;
   private TickingCanvas pending;
   public volatile boolean busy;
   private boolean alive;
   private volatile boolean finished;
   private volatile boolean waiting;
   private final TickingCanvas owner;

   LoopTask(TickingCanvas owner) {
      this.owner = owner;
      this.current = null;
      this.pending = null;
      this.busy = false;
      this.alive = true;
      this.finished = false;
      this.waiting = false;
      this.thread = new Thread(this);
      this.thread.start();
   }

   public void run() {
      try {
         do {
            this.takePending();
            // After stop, takePending can leave current null, so this check must come before
            // gameLoop.
            if (!this.alive) {
               break;
            }

            this.busy = true;
            this.current.gameLoop();
            this.busy = false;
         } while(this.alive);
      } catch (Exception e) {
      }

      this.finish();
   }

   private final synchronized void finish() {
      this.notify();
      this.finished = true;
   }

   private synchronized void takePending() {
      this.waiting = true;
      while(this.alive && this.pending == null) {
         try {
            this.wait();
         } catch (InterruptedException e) {
         }
      }

      this.current = this.pending;
      this.pending = null;
      this.notify();
      this.waiting = false;
   }

   public synchronized void setPending(TickingCanvas canvas) {
      // A second call before the thread takes the canvas replaces the first.
      this.pending = canvas;
      this.notify();
   }

   public synchronized void stop() {
      if (this.current != null) {
         this.current.pause();
      }

      this.alive = false;
      // Wakes takePending, which otherwise waits for a canvas that never comes.
      this.notify();
   }
}
