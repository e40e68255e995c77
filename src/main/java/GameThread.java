/*
 * Runs a frame loop on its own thread: start sets the volatile running flag and spawns the thread,
 * and halt clears it, so the loop ends once its current frame is done.
 */
import javax.microedition.lcdui.Canvas;

/**
 * Frame loop: repaints the canvas it drives about every 50 ms until halted.
 */
public class GameThread implements Runnable {
	private Canvas				canvas;
	private volatile boolean	running;

	public GameThread(MainMidlet midlet, Canvas canvas) {
		this.canvas = canvas;
	}

	public void start() {
		running = true;
		new Thread(this).start();
	}

	public void halt() {
		running = false;
	}

	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			canvas.repaint();
			canvas.serviceRepaints();
			// Subtracts the frame's own time from a 50 ms budget, so a 30 ms frame sleeps 20 ms
			// and one of 45 ms or more sleeps 5 ms.
			long wait = 50 - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 5 ? wait : 5);
			} catch (InterruptedException e) {
			}
		}
	}
}
