/*
 * Checks that rotation moves every open side by a quarter turn in either direction, and how tile
 * sizes settle on and step between the sizes PipeTile allows.
 */
package net.cymevia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PipeTileTest {
  @Test
  public void rotateMovesEverySideAndWrapsBothWays() {
    PipeTile tile = new PipeTile();
    // Top and left (1|8) turned clockwise become top and right (1|2). Two counter-clockwise turns
    // then give bottom and left (4|8).
    tile.setConnections((byte) (1 | 8));
    tile.rotate(true);
    assertEquals(1 | 2, tile.getConnections());
    tile.rotate(false);
    tile.rotate(false);
    assertEquals(4 | 8, tile.getConnections());
  }

  @Test
  public void tileSizesStepThroughTheValidSizes() {
    // A requested size settles on an allowed size, so 25 gives 21 and 100 gives 42. Stepping up
    // from 42 stays at 42.
    assertEquals(21, PipeTile.setTileSize(25));
    assertEquals(42, PipeTile.setTileSize(100));
    assertEquals(5, PipeTile.setTileSize(5));
    assertEquals(9, PipeTile.increaseTileSize());
    assertEquals(15, PipeTile.increaseTileSize());
    PipeTile.setTileSize(42);
    assertEquals(42, PipeTile.increaseTileSize());
    assertEquals(21, PipeTile.decreaseTileSize());
    PipeTile.setTileSize(9);
    assertEquals(8, PipeTile.decreaseTileSize());
  }
}
