/*
 * A 9×9 pipe-rotation puzzle on a full-screen canvas. newGame joins every tile to the centre in a
 * random tree of open sides, then turns each tile a random number of quarter turns. The player
 * moves a cursor and turns tiles. After each turn, updatePower floods outward from the centre
 * through sides that are open on both tiles, and lighting all 81 tiles moves the state to 1 and
 * schedules a timer task. saveGame and loadGame keep the board and cursor as one 83-byte record in
 * the "pipes" record store. paint scrolls the view to follow the cursor when the board is larger
 * than the screen.
 */
package net.cymevia;

import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends Canvas {
  /** Tiles across and down; the centre tile is the power source. */
  private static final int SIZE = 9;
  /**
   * Integer division gives 4, so the centre is tiles[4][4].
   */
  private static final int CENTRE = SIZE / 2;
  /** Sides in PipeTile's bits: top, right, bottom, left. */
  private static final int[] SIDES = { 1, 2, 4, 8 };
  /**
   * These step tables are indexed by side number in the same order as SIDES. Side 0 (top) moves
   * one row up, and side 1 (right) moves one column right.
   */
  private static final int[] COLUMN_STEPS = { 0, 1, 0, -1 };
  private static final int[] ROW_STEPS = { -1, 0, 1, 0 };

  private final PipesMIDlet midlet;
  /**
   * Indexed [row][column]. It is package-visible because the tests read and set tiles directly.
   */
  final PipeTile[][] tiles = new PipeTile[SIZE][SIZE];
  private final Random random = new Random();
  private final Timer timer = new Timer();
  int cursorColumn, cursorRow;
  /** 0 playing, 1 solved and still shown lit, 4 solved with the message shown. */
  private int state = 0;

  public GameCanvas(PipesMIDlet midlet) {
    this.midlet = midlet;
    setFullScreenMode(true);
    // The size is the smaller screen side over 9, less one pixel for the gap. On a 240-pixel-wide
    // screen this asks for 25, and PipeTileTest shows setTileSize(25) settling on 21.
    PipeTile.setTileSize(Math.min(getWidth(), getHeight()) / SIZE - 1);
    for (int row = 0; row < SIZE; row++) {
      for (int column = 0; column < SIZE; column++) {
        PipeTile tile = new PipeTile();
        tile.setColumn(column);
        tile.setRow(row);
        tiles[row][column] = tile;
      }
    }
    // Images are loaded after the tile size is set, so they are made at that size.
    PipeTile.loadImages();
  }

  int getState() {
    return state;
  }

  void setState(int state) {
    this.state = state;
  }

  /** Returns the tile one step from the given one towards side number 0 to 3, or null at the edge. */
  private PipeTile neighbour(PipeTile tile, int side) {
    int column = tile.getColumn() + COLUMN_STEPS[side];
    int row = tile.getRow() + ROW_STEPS[side];
    if (column < 0 || column >= SIZE || row < 0 || row >= SIZE) {
      return null;
    }
    return tiles[row][column];
  }

  public void newGame() {
    // Marks which tiles the tree has reached so far; only the centre is marked to start.
    boolean[][] inTree = new boolean[SIZE][SIZE];
    for (int row = 0; row < SIZE; row++) {
      for (int column = 0; column < SIZE; column++) {
        // Connections from the last board are cleared so that only the tree's sides end up open.
        tiles[row][column].setConnections((byte) 0);
      }
    }
    // Grows the tree from the centre: a random tile of the tree opens a random side towards a tile
    // not yet in it, until all are joined.
    inTree[CENTRE][CENTRE] = true;
    int joined = 1;
    while (joined < SIZE * SIZE) {
      // Picks that are outside the tree, that point off the board, or that reach a tile already
      // joined are dropped and the loop picks again. Each success adds one tile and one edge, so
      // 81 tiles give 80 edges and 160 open sides.
      PipeTile tile = tiles[random.nextInt(SIZE)][random.nextInt(SIZE)];
      int side = random.nextInt(4);
      PipeTile other = neighbour(tile, side);
      if (inTree[tile.getRow()][tile.getColumn()] && other != null
          && !inTree[other.getRow()][other.getColumn()]) {
        tile.setConnectionBit(SIDES[side], true);
        // (side + 2) % 4 is the facing side, so top 0 pairs with bottom 2 and right 1 with left 3.
        other.setConnectionBit(SIDES[(side + 2) % 4], true);
        inTree[other.getRow()][other.getColumn()] = true;
        joined++;
      }
    }
    for (int row = 0; row < SIZE; row++) {
      for (int column = 0; column < SIZE; column++) {
        // Each tile gets 0 to 3 clockwise turns, so some tiles keep their generated turn. Turning
        // never changes how many sides a tile has open.
        for (int turns = random.nextInt(4); turns > 0; turns--) {
          tiles[row][column].rotate(true);
        }
      }
    }
    cursorColumn = CENTRE;
    cursorRow = CENTRE;
    // The state must be 0 before updatePower, so that a scramble that happens to come out fully
    // lit is still caught as solved.
    state = 0;
    updatePower();
  }

  /**
   * Lights every tile joined to the centre through sides open on both tiles; when all are lit the
   * board is solved and the message follows after a while.
   */
  private void updatePower() {
    for (int row = 0; row < SIZE; row++) {
      for (int column = 0; column < SIZE; column++) {
        tiles[row][column].setPowered(false);
      }
    }
    // Eighty-one slots are enough because a tile is queued only while it is unpowered, and it is
    // powered as it is queued.
    PipeTile[] queue = new PipeTile[SIZE * SIZE];
    queue[0] = tiles[CENTRE][CENTRE];
    queue[0].setPowered(true);
    int lit = 1;
    // This is a breadth-first walk: lit is both the count of powered tiles and the end of the
    // queue, so the loop stops when no new tile was added.
    for (int next = 0; next < lit; next++) {
      for (int side = 0; side < 4; side++) {
        PipeTile other = neighbour(queue[next], side);
        if (other != null && !other.isPowered() && queue[next].hasConnection(SIDES[side])
            && other.hasConnection(SIDES[(side + 2) % 4])) {
          other.setPowered(true);
          queue[lit++] = other;
        }
      }
    }
    // The state == 0 check means a board that stays lit schedules only one timer task.
    if (lit == SIZE * SIZE && state == 0) {
      state = 1;
      timer.schedule(new RepaintTask(this), 1500L);
    }
  }

  public void loadGame() throws RecordStoreException {
    // Passing false makes a missing store throw rather than be created; the exception reaches the
    // caller.
    RecordStore store = RecordStore.openRecordStore("pipes", false);
    try {
      byte[] data = store.getRecord(1);
      for (int i = 0; i < SIZE * SIZE; i++) {
        // Byte i maps to row i / 9, column i % 9, the same row-major order that saveGame writes.
        // For example, byte 40 is the centre tile.
        tiles[i / SIZE][i % SIZE].setConnections(data[i]);
      }
      cursorColumn = data[SIZE * SIZE];
      cursorRow = data[SIZE * SIZE + 1];
    } finally {
      store.closeRecordStore();
    }
    // Power is recomputed from the loaded connections, and a board that loads fully lit goes to
    // state 1.
    state = 0;
    updatePower();
  }

  public void saveGame() throws RecordStoreException {
    // The record holds 81 connection bytes followed by the cursor column and row. The cursor
    // values are 0 to 8, so they fit in a byte.
    byte[] data = new byte[SIZE * SIZE + 2];
    for (int i = 0; i < SIZE * SIZE; i++) {
      data[i] = tiles[i / SIZE][i % SIZE].getConnections();
    }
    data[SIZE * SIZE] = (byte) cursorColumn;
    data[SIZE * SIZE + 1] = (byte) cursorRow;
    RecordStore store = RecordStore.openRecordStore("pipes", true);
    try {
      // The first save adds the record to an empty store; later saves overwrite record 1 in place.
      if (store.getNumRecords() == 0) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(1, data, 0, data.length);
      }
    } finally {
      store.closeRecordStore();
    }
  }

  private void turn(boolean clockwise) {
    // Turns are ignored once the board is solved, so a lit board stays lit.
    if (state == 0) {
      tiles[cursorRow][cursorColumn].rotate(clockwise);
      updatePower();
    }
  }

  private void zoom() {
    for (int row = 0; row < SIZE; row++) {
      for (int column = 0; column < SIZE; column++) {
        // Tile positions depend on the tile size, so they are recomputed before the images are
        // reloaded at the new size.
        tiles[row][column].updateX();
        tiles[row][column].updateY();
      }
    }
    PipeTile.loadImages();
  }

  /**
   * Key 1 turns counter-clockwise, 7 and 9 zoom out and in, and * quits. Other keys go through
   * game actions. The cursor can move in any state and is clamped to 0–8. FIRE starts a new game
   * in state 4 and turns the tile clockwise otherwise. Every key ends with a repaint.
   */
  protected void keyPressed(int key) {
    if (key == KEY_NUM1) {
      turn(false);
    } else if (key == KEY_NUM7) {
      PipeTile.decreaseTileSize();
      zoom();
    } else if (key == KEY_NUM9) {
      PipeTile.increaseTileSize();
      zoom();
    } else if (key == KEY_STAR) {
      midlet.quit();
    } else {
      switch (getGameAction(key)) {
      case UP:
        cursorRow = Math.max(cursorRow - 1, 0);
        break;
      case DOWN:
        cursorRow = Math.min(cursorRow + 1, SIZE - 1);
        break;
      case LEFT:
        cursorColumn = Math.max(cursorColumn - 1, 0);
        break;
      case RIGHT:
        cursorColumn = Math.min(cursorColumn + 1, SIZE - 1);
        break;
      case FIRE:
        if (state == 4) {
          newGame();
        } else {
          turn(true);
        }
        break;
      }
    }
    repaint();
  }

  /** Returns the view's offset on one axis: centred when the board fits, else following the cursor. */
  private static int viewOffset(int board, int screen, int cursor) {
    // A board that fits gives a zero or negative offset, which centres it. For a 200-pixel board
    // on a 240-pixel screen the offset is −20, so the board is drawn 20 pixels in.
    if (board <= screen) {
      return (board - screen) / 2;
    }
    // Otherwise the cursor tile's middle is centred, clamped to 0 through board − screen. With a
    // 42-pixel tile, the board is 388 wide; a cursor at x 345 gives 345 + 21 − 120 = 246, which is
    // clamped to 148.
    int offset = cursor + PipeTile.getTileSize() / 2 - screen / 2;
    return Math.max(0, Math.min(offset, board - screen));
  }

  protected void paint(Graphics g) {
    int width = getWidth(), height = getHeight();
    g.setColor(0);
    g.fillRect(0, 0, width, height);
    PipeTile last = tiles[SIZE - 1][SIZE - 1];
    PipeTile cursor = tiles[cursorRow][cursorColumn];
    // The board extent is the last tile's position plus one tile and one gap pixel.
    int offsetX = viewOffset(last.getX() + PipeTile.getTileSize() + 1, width, cursor.getX());
    int offsetY = viewOffset(last.getY() + PipeTile.getTileSize() + 1, height, cursor.getY());
    // Translating lets tiles and the cursor frame be drawn in board coordinates. The translate
    // back below restores screen coordinates for the message.
    g.translate(-offsetX, -offsetY);
    for (int row = 0; row < SIZE; row++) {
      for (int column = 0; column < SIZE; column++) {
        // The second argument is false only in state 4.
        tiles[row][column].draw(g, state != 4);
      }
    }
    if (state != 4) {
      g.setColor(0xFFFFFF);
      // The frame sits one pixel outside the tile, in the gap between tiles.
      g.drawRect(cursor.getX() - 1, cursor.getY() - 1, PipeTile.getTileSize() + 1,
          PipeTile.getTileSize() + 1);
    }
    g.translate(offsetX, offsetY);
    if (state == 4) {
      g.setColor(0xFFFFFF);
      g.setFont(PipesMIDlet.largeFont);
      // The large line sits above the screen's middle and the small line starts 4 pixels below it.
      g.drawString("Tebrikler!", width / 2, height / 2, Graphics.HCENTER | Graphics.BOTTOM);
      g.setFont(PipesMIDlet.smallFont);
      g.drawString("Yeni oyun için OK tuşuna basın", width / 2, height / 2 + 4,
          Graphics.HCENTER | Graphics.TOP);
    }
  }
}
