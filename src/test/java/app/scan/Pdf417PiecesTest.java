/*
 * Tests two pieces of the PDF417 decoder on their own: GaloisField arithmetic modulo 929, and
 * FinderScanner's search for the start pattern in a BitGrid built in code. grid() draws the
 * pattern on a run of rows. The tests check the pixel span found on one row, the null result on a
 * blank row, and the corner points over the drawn rows.
 */
package app.scan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.geometry.ScanPoint;
import app.grid.BitGrid;
import app.math.GaloisField;

import org.junit.Test;

public class Pdf417PiecesTest {

    private final GaloisField field = GaloisField.INSTANCE;

    @Test
    public void galoisFieldArithmeticIsModulo929() {
        // 900 + 30 = 930, and 930 mod 929 = 1.
        assertEquals(1, field.add(900, 30));
        assertEquals(0, field.multiply(0, 5));
        assertEquals(6, field.multiply(2, 3));
        assertEquals(929 - 1, field.multiply(928, 1));
        // 929 is prime, so each nonzero element has an inverse, and multiplying by it gives 1.
        for (int a = 1; a < 929; a++) {
            assertEquals(1, field.multiply(a, field.inverse(a)));
        }
    }

    @Test(expected = ArithmeticException.class)
    public void zeroHasNoInverse() {
        field.inverse(0);
    }

    /** Draws START_PATTERN (bar first, two pixels a module) from x = 10 on the given rows, then the next codeword's bar. */
    private static BitGrid grid(int fromRow, int toRow) {
        // Bits are stored row by row, so pixel (x, y) is bits[y * width + x].
        BitGrid grid = new BitGrid(80, 40);
        for (int y = fromRow; y < toRow; y++) {
            int x = 10;
            boolean bar = true;
            for (int modules : FinderScanner.START_PATTERN) {
                // Each module is two pixels wide, and bar and space alternate, starting with a
                // bar.
                for (int i = 0; i < modules * 2; i++, x++) {
                    grid.bits[y * grid.width + x] = bar;
                }
                bar = !bar;
            }
            // Four dark pixels, two modules, stand for the next codeword's bar after the pattern.
            for (int i = 0; i < 4; i++, x++) {
                grid.bits[y * grid.width + x] = true;
            }
        }
        return grid;
    }

    @Test
    public void aDrawnStartPatternIsFoundAndABlankRowIsNot() {
        BitGrid grid = grid(5, 30);
        int[] counters = new int[FinderScanner.START_PATTERN.length];
        // The span runs from 10 to 44, which is 34 pixels, or 17 modules at two pixels each: the
        // sum of START_PATTERN's modules. Row 2 lies outside the drawn rows 5 to 29, so nothing is
        // found there.
        assertArrayEquals(new int[]{10, 44}, FinderScanner.findPattern(grid, 10, 6, 80, FinderScanner.START_PATTERN, counters));
        assertNull(FinderScanner.findPattern(grid, 0, 2, 80, FinderScanner.START_PATTERN, counters));

        ScanPoint[] points = FinderScanner.findFinderPatterns(grid, 40, 80, 0, 10, FinderScanner.START_PATTERN);
        assertNotNull(points[0]);
        // points[0] is the pattern's start on the first drawn row, and points[2] lies on the last
        // drawn row, 29, since toRow 30 is exclusive.
        assertEquals(5f, points[0].y, 0f);
        assertEquals(10f, points[0].x, 0f);
        assertEquals(29f, points[2].y, 0f);
    }

    @Test
    public void aTooShortPatternGivesNoPoints() {
        // Only rows 5 to 9 are drawn here, and that run is too short to give a first point.
        ScanPoint[] points = FinderScanner.findFinderPatterns(grid(5, 10), 40, 80, 0, 10, FinderScanner.START_PATTERN);
        assertNull(points[0]);
    }
}
