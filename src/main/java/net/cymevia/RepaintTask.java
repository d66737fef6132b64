/*
 * When the game canvas is in state 1, this timer task sets it to state 4 and requests a repaint.
 */
package net.cymevia;

import java.util.TimerTask;

final class RepaintTask extends TimerTask {
  private final GameCanvas canvas;

  RepaintTask(GameCanvas gameCanvas) {
    canvas = gameCanvas;
  }

  public final void run() {
    if (canvas.getState() == 1) {
      canvas.setState(4);
      canvas.repaint();
    }
  }
}
