package unnamed;

/**
 * Accumulates the combined bounds of a number of rectangles.
 */
public final class Bounds {

  /**
   * The start values mean any first rectangle replaces all four limits.
   */
  private int minX = Integer.MAX_VALUE;
  private int minY = Integer.MAX_VALUE;
  private int maxX = Integer.MIN_VALUE;
  private int maxY = Integer.MIN_VALUE;

  private boolean filled;

  /**
   * Clear all existing bounds
   */
  public final void clear() {
    minX = Integer.MAX_VALUE;
    minY = Integer.MAX_VALUE;
    maxX = Integer.MIN_VALUE;
    maxY = Integer.MIN_VALUE;
    filled = false;
  }

  /**
   * Update the bounds
   */
  public final void add(int x, int y, int w, int h) {
    if (x < minX) minX = x;
    if (y < minY) minY = y;
    // Right and bottom edges are exclusive: add(2,3,4,5) gives maxX 6 and maxY 8, width 4, height
    // 5.
    if (x + w > maxX) maxX = x + w;
    if (y + h > maxY) maxY = y + h;
    filled = true;
  }

  /**
   * Returns true once any rectangle has been added.
   */
  public final boolean isFilled() {
    return filled;
  }

  /**
   * The getters return 0 while nothing has been added.
   */
  public final int getMinX() {
    if (minX == Integer.MAX_VALUE) {
      return 0;
    } else {
      return minX;
    }
  }

  public final int getMinY() {
    if (minY == Integer.MAX_VALUE) {
      return 0;
    } else {
      return minY;
    }
  }

  /**
   * Empty bounds give 0 rather than overflowing MIN_VALUE minus MAX_VALUE.
   */
  public final int getWidth() {
    if (maxX == Integer.MIN_VALUE) {
      return 0;
    } else {
      return maxX - minX;
    }
  }

  public final int getHeight() {
    if (maxY == Integer.MIN_VALUE) {
      return 0;
    } else {
      return maxY - minY;
    }
  }
}
