/*
 * Checks that pausing and restarting the MIDlet bring back the exact board and cursor, and that a
 * saved record too short to hold a board leads to a fresh game.
 */
package net.cymevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveTest {
  private static byte[] board(GameCanvas game) {
    // This copies saveGame's 83-byte layout so that whole boards can be compared.
    byte[] board = new byte[83];
    for (int i = 0; i < 81; i++) {
      board[i] = game.tiles[i / 9][i % 9].getConnections();
    }
    board[81] = (byte) game.cursorColumn;
    board[82] = (byte) game.cursorRow;
    return board;
  }

  @Test
  public void pauseAndStartBringBackTheBoardAndCursor() throws InterruptedException {
    GameCanvas game = Phone.startGame();
    PipesMIDlet.getInstance().pauseApp();
    Phone.action(Canvas.LEFT);
    Phone.action(Canvas.FIRE);
    Phone.action(Canvas.DOWN);
    byte[] saved = board(game);
    // The second pause is expected to save the moved cursor and turned tile. newGame then
    // scrambles the board, and startApp should restore it.
    PipesMIDlet.getInstance().pauseApp();
    game.newGame();
    PipesMIDlet.getInstance().startApp();
    assertArrayEquals(saved, board(game));
  }

  @Test
  public void absentOrShortRecordGivesANewGame() throws Exception {
    GameCanvas game = Phone.startGame();
    assertEquals(160, Phone.openSides(game));
    RecordStore store = RecordStore.openRecordStore("pipes", true);
    // Only 3 of the 83 bytes are written here. After startApp the test expects a fresh tree of 160
    // sides and the cursor back at the centre row, though UP had moved it to row 3.
    store.addRecord(new byte[] { 15, 15, 15 }, 0, 3);
    store.closeRecordStore();
    Phone.action(Canvas.UP);
    PipesMIDlet.getInstance().startApp();
    assertEquals(160, Phone.openSides(game));
    assertEquals(4, game.cursorRow);
  }
}
