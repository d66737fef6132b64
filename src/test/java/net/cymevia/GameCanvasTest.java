/*
 * Tests GameCanvas through the headless phone: a new game's shape and solvability, turns in both
 * directions, the menu round trip, the solved-board message, and zoom. The tests for turning and
 * the solved message build on comb's known board rather than a random one.
 */
package net.cymevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class GameCanvasTest {
  private GameCanvas game;

  @Before
  public void startGame() throws InterruptedException {
    game = Phone.startGame();
  }

  private int lit() {
    int lit = 0;
    for (int i = 0; i < 81; i++) {
      lit += game.tiles[i / 9][i % 9].isPowered() ? 1 : 0;
    }
    return lit;
  }

  /** Lays a solved board: a pipe along the centre row, with one down each column. */
  private void comb() {
    for (int row = 0; row < 9; row++) {
      for (int column = 0; column < 9; column++) {
        // Every tile opens top and bottom except at the board's edges, and row 4 also opens left
        // and right. The result is a tree that lights every tile.
        int sides = (row > 0 ? 1 : 0) | (row < 8 ? 4 : 0);
        if (row == 4) {
          sides |= (column > 0 ? 8 : 0) | (column < 8 ? 2 : 0);
        }
        game.tiles[row][column].setConnections((byte) sides);
      }
    }
  }

  private boolean fits(int row, int column) {
    PipeTile tile = game.tiles[row][column];
    // Only the top and left neighbours are compared, since solve sets tiles in index order. A
    // tile's bottom and right sides are checked when the later tile is fitted. Sides facing off
    // the board must be closed.
    return (row == 0 ? !tile.hasConnection(1)
        : tile.hasConnection(1) == game.tiles[row - 1][column].hasConnection(4))
        && (column == 0 ? !tile.hasConnection(8)
            : tile.hasConnection(8) == game.tiles[row][column - 1].hasConnection(2))
        && (row < 8 || !tile.hasConnection(4)) && (column < 8 || !tile.hasConnection(2));
  }

  /** Turns the tiles from index on until all sides meet and the game lights every tile. */
  private boolean solve(int index) {
    if (index == 81) {
      // Four FIRE presses take the centre tile round a full turn through keyPressed, so
      // updatePower runs. Once the state leaves 0, the remaining presses turn nothing.
      for (int turn = 0; turn < 4; turn++) {
        game.keyPressed(game.getKeyCode(Canvas.FIRE));
      }
      return lit() == 81;
    }
    PipeTile tile = game.tiles[index / 9][index % 9];
    int tried = 0;
    for (int turn = 0; turn < 4; turn++) {
      tile.rotate(true);
      // tried is a 16-bit mask over connection values 0–15. It skips turns that repeat a layout
      // already tried; a straight pipe, for example, has only two distinct turns.
      if ((tried & 1 << tile.getConnections()) == 0 && fits(index / 9, index % 9)
          && solve(index + 1)) {
        return true;
      }
      tried |= 1 << tile.getConnections();
    }
    return false;
  }

  @Test
  public void newGameIsOneScrambledTreeThatCanBeLit() {
    // 160 open sides is two per edge of an 80-edge tree over 81 tiles.
    assertEquals(160, Phone.openSides(game));
    assertTrue(game.tiles[4][4].isPowered());
    assertTrue(lit() < 81);
    assertTrue(solve(0));
    assertEquals(1, game.getState());
  }

  @Test
  public void turnsBothWaysChangeWhatIsLitAndTheBoardWaitsBehindTheMenu()
      throws InterruptedException {
    comb();
    Phone.action(Canvas.UP);
    Phone.action(Canvas.FIRE);
    // Turning the straight pipe 5 at row 3, column 4 clockwise gives 10, which cuts off rows 0–3
    // of column 4. That leaves 81 − 4 = 77 tiles lit.
    assertEquals(10, game.tiles[3][4].getConnections());
    assertEquals(77, lit());
    Phone.key(Canvas.KEY_NUM1);
    assertEquals(81, lit());
    Phone.key(Canvas.KEY_STAR);
    assertTrue(Phone.current() instanceof MenuCanvas);
    Phone.action(Canvas.FIRE);
    assertSame(game, Phone.current());
    assertEquals(5, game.tiles[3][4].getConnections());
  }

  @Test
  public void solvedBoardShowsItsMessageAndFireStartsANewGame() throws InterruptedException {
    comb();
    // The centre tile in comb is 15, which still reads 15 after a turn, so this press lights the
    // whole board and sets state 1.
    Phone.action(Canvas.FIRE);
    assertEquals(1, game.getState());
    Phone.action(Canvas.UP);
    Phone.action(Canvas.FIRE);
    // In state 1 the FIRE press is ignored, so the tile is still 5.
    assertEquals(5, game.tiles[3][4].getConnections());
    Thread.sleep(2000);
    assertEquals(4, game.getState());
    Phone.action(Canvas.FIRE);
    assertEquals(0, game.getState());
    assertEquals(4, game.cursorRow);
    assertFalse(lit() == 81);
  }

  @Test
  public void zoomChangesTileSizeAndPositions() throws InterruptedException {
    PipeTile corner = game.tiles[8][8];
    assertEquals(21, PipeTile.getTileSize());
    Phone.key(Canvas.KEY_NUM9);
    assertEquals(42, PipeTile.getTileSize());
    // Each tile takes its size plus one pixel, and the first tile starts at 1. So the corner sits
    // at 8 × 43 + 1 at size 42, and zooming out twice steps 42 to 21 to 15.
    assertEquals(8 * 43 + 1, corner.getX());
    Phone.key(Canvas.KEY_NUM7);
    Phone.key(Canvas.KEY_NUM7);
    assertEquals(15, PipeTile.getTileSize());
    assertEquals(8 * 16 + 1, corner.getY());
  }
}
