/*
 * Full-screen splash that shows a centred image on black until three seconds pass or a key is
 * pressed. Whichever comes first calls splashScreenDone on the MIDlet, and it is called only once.
 */
package net.cymevia;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable {
  private final PipesMIDlet midlet;
  private Image splashImage;
  private volatile boolean dismissed = false;

  public SplashCanvas(PipesMIDlet midlet) {
    this.midlet = midlet;
    setFullScreenMode(true);
    try {
      splashImage = Image.createImage("/splash.png");
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }
    new Thread(this).start();
  }

  public final void run() {
    synchronized (this) {
      try {
        // wait releases the monitor, so keyPressed can run during the delay. Both paths reach
        // dismissSplash under this object's lock, and the dismissed flag lets only the first one
        // count.
        wait(3000L);
      } catch (InterruptedException ie) {

      }
      dismissSplash();
    }
  }

  public final void paint(Graphics g) {
    int width = this.getWidth(), height = this.getHeight();

    g.setColor(0x0);
    g.fillRect(0, 0, width, height);
    if (splashImage != null) {
      g.drawImage(splashImage, width / 2, height / 2,
          Graphics.VCENTER | Graphics.HCENTER);
      // The image reference is cleared after the first paint, so later repaints show only black.
      splashImage = null;
    }

    g.setColor(0x969696);
    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));

  }

  public final synchronized void keyPressed(int keynum) {
    dismissSplash();
  }

  private void dismissSplash() {
    if (!dismissed) {
      dismissed = true;
      midlet.splashScreenDone();
    }
  }
}
