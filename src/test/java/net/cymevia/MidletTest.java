/*
 * Tests the whole MIDlet through the headless phone. It starts on the splash and reaches the menu,
 * KEY_NUM0 leads to the menu, and the ten menu rows wrap in both directions. The first row opens
 * the game, the link rows pass their URLs to the phone, and the last row saves the game and ends
 * the MIDlet.
 */
package net.cymevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MidletTest {
  private PipesMIDlet midlet;

  @Before
  public void launch() throws InterruptedException {
    midlet = Phone.start();
    assertTrue(Phone.current() instanceof SplashCanvas);
  }

  /** Returns the menu row drawn in red. */
  private static int highlighted() {
    // Paints the menu into a 240×320 image and takes the first pure red pixel. Its row is counted
    // as (y − 40) / 25, so a red pixel at y 90 means row 2.
    Image image = Image.createImage(240, 320);
    ((MenuCanvas) Phone.current()).paint(image.getGraphics());
    int[] rgb = new int[240 * 320];
    image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
    for (int i = 0; i < rgb.length; i++) {
      if ((rgb[i] & 0xFFFFFF) == 0xFF0000) {
        return (i / 240 - 40) / 25;
      }
    }
    return -1;
  }

  @Test
  public void splashGivesWayToMenuAfterThreeSeconds() throws InterruptedException {
    Thread.sleep(3500);
    assertEquals(0, highlighted());
  }

  @Test
  public void menuHighlightWrapsBothWays() throws InterruptedException {
    Phone.key(Canvas.KEY_NUM0);
    Phone.action(Canvas.UP);
    // UP from the first row wraps to the tenth.
    assertEquals(9, highlighted());
    Phone.action(Canvas.DOWN);
    assertEquals(0, highlighted());
    Phone.action(Canvas.DOWN);
    assertEquals(1, highlighted());
  }

  @Test
  public void firstItemShowsTheGame() throws InterruptedException {
    Phone.key(Canvas.KEY_NUM0);
    Phone.action(Canvas.FIRE);
    assertTrue(Phone.current() instanceof GameCanvas);
  }

  @Test
  public void linkItemsHandTheirUrlsToThePhone() throws InterruptedException {
    // These are rows 1 to 8 in menu order; each DOWN then FIRE opens the next one and should leave
    // the menu showing.
    String[] links = { "http://more.example", "http://chat.example", "http://music.example",
        "http://adult.example", "http://friends.example", "http://sites.example",
        "http://picvote.example", MenuCanvas.homeUrl };
    Phone.key(Canvas.KEY_NUM0);
    Phone.urls.clear();
    for (int i = 0; i < links.length; i++) {
      Phone.action(Canvas.DOWN);
      Phone.action(Canvas.FIRE);
      assertEquals(links[i], Phone.urls.poll(5, TimeUnit.SECONDS));
      assertTrue(Phone.current() instanceof MenuCanvas);
    }
  }

  @Test
  public void exitSavesTheGameAndEndsTheMidlet() throws Exception {
    Phone.key(Canvas.KEY_NUM0);
    // UP from the first row reaches the last row, the exit.
    Phone.action(Canvas.UP);
    MenuCanvas menu = (MenuCanvas) Phone.current();
    menu.keyPressed(menu.getKeyCode(Canvas.FIRE));
    assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    RecordStore store = RecordStore.openRecordStore("pipes", false);
    // Exit should leave exactly one saved record in the store.
    assertEquals(1, store.getNumRecords());
    store.closeRecordStore();
  }
}
