package net.cymevia;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** Runs the real MIDlet in MicroEmulator's headless host, with a new in-memory record store, and hands it keys as the phone does. */
final class Phone {
  /**
   * Prefix of the host's message text; the URL follows it.
   */
  private static final String REQUEST = "MIDlet requests that the device handle the following URL: ";
  /** The URLs that the MIDlet handed to the phone, in order. */
  static final BlockingQueue<String> urls = new LinkedBlockingQueue<String>();

  static {
    // Registered once per class load and kept for all tests.
    Message.addListener(new MessageListener() {
      public void showMessage(int level, String title, String text, Throwable throwable) {
        if (text.startsWith(REQUEST)) {
          urls.add(text.substring(REQUEST.length()));
        }
      }
    });
  }

  static PipesMIDlet start() throws InterruptedException {
    // Ends the last test's MIDlet unsaved: the host would save it into the new record store.
    PipesMIDlet last = PipesMIDlet.getInstance();
    // Only a MIDlet still running is ended.
    if (last != null && MIDletBridge.getCurrentMIDlet() == last) {
      last.notifyDestroyed();
    }
    // The tests' sizes, such as the starting tile size 21, rest on the screen this device gives.
    Headless.main(new String[] { "--usesystemclassloader", "--device",
        "org/microemu/device/large/device.xml", PipesMIDlet.class.getName() });
    settle();
    return PipesMIDlet.getInstance();
  }

  /** Starts the MIDlet and goes from the splash through "Oyunu Başlat" to the game. */
  static GameCanvas startGame() throws InterruptedException {
    start();
    // Key 0 skips the splash to the menu; FIRE picks its first item.
    key(Canvas.KEY_NUM0);
    action(Canvas.FIRE);
    return (GameCanvas) current();
  }

  static Displayable current() {
    return Display.getDisplay(PipesMIDlet.getInstance()).getCurrent();
  }

  static void key(int keyCode) throws InterruptedException {
    MIDletBridge.getMIDletAccess(PipesMIDlet.getInstance()).getDisplayAccess().keyPressed(keyCode);
    settle();
  }

  static void action(int gameAction) throws InterruptedException {
    key(((Canvas) current()).getKeyCode(gameAction));
  }

  /** Waits until the host has handled the events queued so far, and those that they queue. */
  private static void settle() throws InterruptedException {
    // The second round waits for events that the first round's events queued, such as a screen
    // change.
    for (int round = 0; round < 2; round++) {
      final Object done = new Object();
      // The lock is held from before callSerially until wait releases it, so the notify cannot
      // come before the wait.
      synchronized (done) {
        Display.getDisplay(PipesMIDlet.getInstance()).callSerially(new Runnable() {
          public void run() {
            synchronized (done) {
              done.notify();
            }
          }
        });
        // The timeout keeps a stalled host from hanging the test.
        done.wait(5000);
      }
    }
  }

  /** Sums the open sides of every tile on the board. */
  static int openSides(GameCanvas game) {
    int sides = 0;
    for (int i = 0; i < 81; i++) {
      sides += Integer.bitCount(game.tiles[i / 9][i % 9].getConnections());
    }
    return sides;
  }
}
