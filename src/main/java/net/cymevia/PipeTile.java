/*
 * One square of the pipe grid, holding its grid position, a mask of open sides (1 top, 2 right, 4
 * bottom, 8 left) and a powered flag. Drawing either copies a pre-cut image indexed by the mask,
 * lit when powered, or falls back to filled shapes. The tile size and its derived pixel sizes are
 * static and shared by all tiles. After a size change, each tile's position is refreshed only when
 * setColumn, setRow, updateX or updateY runs, and new images are cut only when loadImages runs.
 */
package net.cymevia;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PipeTile {
  private int x, y;
  private int column, row;
  private byte connections = 0;
  private boolean powered = false;

  private static int tileSize = 9;
  private static final int[] validSizes = { 42, 21, 15, 9 };

  private static Image[] normalImages = null, litImages = null;
  private static boolean imagesLoaded = false;
  public final void draw(Graphics g, boolean drawingImages) {
    if (drawingImages) {
      // drawTile picks the lit image only for 0xFF00, so the colour choice here also selects the
      // image set.
      drawTile(g, (powered) ? 0xFF00 : 0xFF0000, true);
    } else {
      drawTile(g, (powered) ? 0x6600 : 0x660000, false);
    }
  }

  private static Image cropImage(Image source, int x, int y,
      int width, int height) {
    Image image = Image.createImage(width, height);
    Graphics g = image.getGraphics();
    g.drawImage(source, -x, -y, Graphics.LEFT | Graphics.TOP);
    return image;
  }

  private void drawTile(Graphics g, int connectedColour, boolean drawingImages) {
    if (drawingImages && imagesLoaded) {
      if (connectedColour == 0xFF00) { // poweredAndConnected
        // connections must be 0 to 15, because it indexes the 16 images cut by loadImages.
        g.drawImage(litImages[connections], x, y, Graphics.TOP | Graphics.LEFT);
      } else {
        g.drawImage(normalImages[connections], x, y, Graphics.TOP | Graphics.LEFT);
      }
    } else {
      // Fill background
      g.setColor(0);
      g.fillRect(x, y, tileSize, tileSize);
      // Draw connection
      g.setColor(connectedColour);
      // Draw center
      g.fillArc(x + thirdSize, y + thirdSize, thirdSize, thirdSize, 0, 360);

      // Draw connection to top
      if (hasConnection(1)) {
        g.fillRect(x + thirdSize, y, thirdSize, halfSize);
      }

      // Draw connection to bottom
      if (hasConnection(4)) {
        // The bottom and right arms get an extra pixel for the odd remainder: with tileSize 9,
        // halfSize 4 plus a length of 5 reaches the far edge at offset 9.
        g.fillRect(x + thirdSize, y + halfSize, thirdSize, halfSize + 1);
      }

      // Draw connection to the right
      if (hasConnection(2)) {
        g.fillRect(x + halfSize, y + thirdSize, halfSize + 1, thirdSize);
      }

      // Draw connection to the left
      if (hasConnection(8)) {
        g.fillRect(x, y + thirdSize, halfSize, thirdSize);
      }
    }
  }

  public final void setConnectionBit(int direction, boolean open) {
    if (open) {
      connections |= direction;
    } else {
      connections &= ~direction;
    }
  }

  public final void rotate(boolean clockwise) {
    if (clockwise) {
      // Example: top and left (9) shifts to 18, then bit 16 moves to 1, giving 3, which is top and
      // right.
      connections <<= 1;

      // The left bit shifted out to 16 wraps around to the top bit
      if (hasConnection(16)) {
        setConnectionBit(16, false);
        setConnectionBit(1, true);
      }
    } else {
      // The top bit moves to 16 so the shift wraps it to the left bit
      if (hasConnection(1)) {
        setConnectionBit(16, true);
      }

      // Example: top and right (3) becomes 19 with bit 16 set, and the shift gives 9, which is top
      // and left, while bit 1 drops off.
      connections >>= 1;
    }
  }

  public final boolean hasConnection(int direction) {
    if ((connections & direction) == direction) {
      return true;
    }
    return false;
  }

  public final boolean isPowered() {
    return powered;
  }

  public final void setPowered(boolean powered) {
    this.powered = powered;
  }

  public final void updateX() {
    // tileStep leaves a one-pixel gap after each tile, and the +1 adds a margin, so with tileSize
    // 9, column 2 sits at x 21.
    x = (column * tileStep) + 1;
  }

  public final void updateY() {
    y = (row * tileStep) + 1;
  }

  public final int getX() {
    return x;
  }

  public final int getY() {
    return y;
  }

  public final int getColumn() {
    return column;
  }

  public final void setColumn(int c) {
    column = c;
    updateX();
  }

  public final int getRow() {
    return row;
  }

  public final void setRow(int r) {
    row = r;
    updateY();
  }

  public final byte getConnections() {
    return connections;
  }

  public final void setConnections(byte c) {
    connections = c;
  }

  public final static int getTileSize() {
    return tileSize;
  }

  public final static int setTileSize(int requestedSize) {
    tileSize = requestedSize;

    // Set to biggest size in validSizes[] that is not above 'requestedSize'
    int newSize = 0;
    // validSizes is sorted largest first, so the first entry not above requestedSize is the biggest
    // that fits.
    for (int idx = 0; idx < validSizes.length; idx++) {
      // Example: a request of 30 gives 21, while a request of 5 matches no entry and tileSize
      // stays 5.
      if (validSizes[idx] <= requestedSize) {
        newSize = validSizes[idx];
        break;
      }
    }
    if (newSize > 0) {
      tileSize = newSize;
    }
    tileStep = tileSize + 1;
    halfSize = tileSize / 2;
    thirdSize = tileSize / 3;
    // If no valid size fits, tileSize keeps the requested value

    return tileSize;
  }

  public final static int increaseTileSize() {
    int idx;
    int nextSize = tileSize;
    for (idx = 0; idx < validSizes.length; idx++) {
      // With no break, the last larger entry wins. Because the list is in descending order, that
      // is the next size up: 15 becomes 21, and 42 stays 42.
      if (validSizes[idx] > tileSize) {
        nextSize = validSizes[idx];
      }
    }
    return setTileSize(nextSize);
  }

  public final static int decreaseTileSize() {
    // setTileSize snaps the request down, so 21 goes to 15. From 9, the request of 8 matches no
    // entry, so tileSize becomes 8.
    return setTileSize(tileSize - 1);
  }

  public final static int loadImages() {
    if (tileSize > 0) {
      try {
        Image conns = Image.createImage("/" + tileSize + ".png");
        litImages = new Image[16];
        normalImages = new Image[16];

        for (int idx = 0; idx < 16; idx++) {
          // The image holds 16 tiles side by side, normal in the top row and lit in the row below,
          // so column idx matches mask value idx.
          normalImages[idx] = cropImage(conns, idx * tileSize, 0, tileSize, tileSize);
          litImages[idx] = cropImage(conns, idx * tileSize, tileSize, tileSize, tileSize);
        }
        imagesLoaded = true;
        return tileSize;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // If loading fails partway, the arrays may be partly filled, but this flag keeps drawTile on
    // the shape fallback.
    imagesLoaded = false;
    return 0;
  }

  /**
   * Static initializers run in textual order, so these values see tileSize 9 and start at 10, 4
   * and 3.
   */
  private static int tileStep = tileSize + 1;
  private static int halfSize = tileSize / 2;
  private static int thirdSize = tileSize / 3;
}
