package app.grid;

/** A grid of black (true) and white modules, as the finder scan reads it. */
public final class BitGrid {
    public final int width;
    public final int height;
    public final boolean[] bits;

    public BitGrid(int width, int height) {
        this.width = width;
        this.height = height;
        this.bits = new boolean[width * height];
    }

    public boolean get(int x, int y) {
        return bits[y * width + x];
    }
}
