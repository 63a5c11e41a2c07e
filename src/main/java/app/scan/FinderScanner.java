/*
 * Finds bar patterns in a binary grid. findPattern slides a run-length window along one row until
 * the run widths fit a pattern, patternMismatch scores that fit, and findFinderPatterns uses both
 * to locate a pattern's top and bottom rows and returns their four corner points.
 */
package app.scan;

import app.geometry.ScanPoint;

import app.grid.BitGrid;

import java.util.Arrays;

public abstract class FinderScanner {
	public static final int ANGLES[] = {0, 180, 270, 90};
	public static final int ROTATIONS_A[] = {0, 4, 1, 5};
	public static final int ROTATIONS_B[] = {6, 2, 7, 3};
	public static final int START_PATTERN[];
	public static final int STOP_PATTERN[];
	
	static {
		START_PATTERN = new int[]{8, 1, 1, 1, 1, 1, 1, 3};
		STOP_PATTERN = new int[]{7, 1, 1, 3, 1, 1, 1, 2, 1};
	}

	/**
	 * Runs alternate starting with set pixels, and counters must have the pattern's length. After
	 * a failed full window, the first two runs are dropped so the window slides on while still
	 * beginning with a set run. Returns start and end columns, or null if nothing matches before
	 * x0.
	 */
	public static int [] findPattern(BitGrid bitgrid, int x, int y, int x0, int pattern[], int counters[]) {
		int patternLength = pattern.length;
		boolean isWhite = false;
		Arrays.fill(counters, 0, counters.length, 0);
		int pixelDrift = 0;
		// step left over at most three set pixels so the start of the pattern is not missed
		while (bitgrid.get(x, y) && x > 0 && pixelDrift++ < 3)
			x--;
		int patternStart = x;
		int counterPosition = 0;
		while (x < x0) {
			if (bitgrid.get(x, y) != isWhite) {
				counters[counterPosition]++;
			} else {
				if (counterPosition == patternLength - 1) {
					if (patternMismatch(counters, pattern) < 0.42f) {
						return new int[] {
							patternStart,
							x
						};
					}
					patternStart += counters[0] + counters[1];
					System.arraycopy(counters, 2, counters, 0, counterPosition - 1);
					counters[counterPosition - 1] = 0;
					counters[counterPosition] = 0;
					counterPosition--;
				} else {
					counterPosition++;
				}
				counters[counterPosition] = 1;
				isWhite = !isWhite;
			}
			x++;
		}
		if (counterPosition == patternLength - 1 && patternMismatch(counters, pattern) < 0.42f) {
			return new int[] {
				patternStart,
				x - 1
			};
		} else {
			return null;
		}
	}

	/**
	 * Probes every fifth row from start, climbs upward while the match persists at mid, then
	 * follows it downward. The top corners go in points 0 and 1 and the bottom corners in points 2
	 * and 3. All four are null when nothing is found or the span is under 10 rows.
	 */
	public static ScanPoint[] findFinderPatterns(BitGrid bitgrid, int row, int rowEnd, int start, int mid, int[] pattern) {
		ScanPoint points[] = new ScanPoint[4];
		boolean found = false;
		int counters[] = new int[pattern.length];
		int y = start;
		do {
			if (y >= row) {
				break;
			}
			int location[] = findPattern(bitgrid, mid, y, rowEnd, pattern, counters);
			if (location != null) {
				while (y > 0) {
					int last[] = findPattern(bitgrid, mid, y - 1, rowEnd, pattern, counters);
					if (last != null) {
						location = last;
						y--;
					} else {
						break;
					}
				}
				points[0] = new ScanPoint(location[0], y);
				points[1] = new ScanPoint(location[1], y);
				found = true;
				break;
			}
			y += 5;
		} while (true);
		int y2 = y + 1;
		if (found) {
			int last[] = {
				(int) points[0].x,
				(int) points[1].x
			};
			int stopCounter = 0;
			do {
				if (y2 >= row) {
					break;
				}
				int stop[] = findPattern(bitgrid, last[0], y2, rowEnd, pattern, counters);
				// A continuation must begin and end within 4 pixels of the previous row's match.
				if (stop != null && Math.abs(last[0] - stop[0]) < 5 && Math.abs(last[1] - stop[1]) < 5) {
					last = stop;
					stopCounter = 0;
				} else {
					if (stopCounter > 25) {
						break;
					}
					stopCounter++;
				}
				y2++;
			} while (true);
			// Backs up past the trailing misses. With the last match on row 50 and misses on rows
			// 51 to 76, the loop stops at 77 with stopCounter 26, and 77 - 27 gives 50.
			y2 -= stopCounter + 1;
			points[2] = new ScanPoint(last[0], y2);
			points[3] = new ScanPoint(last[1], y2);
		}
		if (y2 - y < 10) {
			Arrays.fill(points, null);
		}
		return points;
	}

	/**
	 * Scales the pattern to the measured width: counters summing 34 against a pattern sum of 17
	 * give 2 pixels per unit. A total below the pattern sum, or any run off by more than 0.8
	 * units, gives infinity. Otherwise the result is the summed deviation divided by the pixel
	 * total.
	 */
	public static float patternMismatch(int counters[], int pattern[]) {
		float unitBarWidth;
		int numCounters = counters.length;
		int counterTotal = 0;
		int patternTotal = 0;
		for (int i = 0; i < numCounters; i++) {
			counterTotal += counters[i];
			patternTotal += pattern[i];
		}

		if (counterTotal < patternTotal)
			return (1.0f / 0.0f);
		unitBarWidth = (float) (counterTotal) / (float) (patternTotal);
		float maxIndividualVariance = unitBarWidth * 0.8f;
		float totalVariance = 0.0f;
		for (int x = 0; x < numCounters; x++) {
			float counter = counters[x];
			float scaledPattern = pattern[x] * unitBarWidth;
			float variance = counter <= scaledPattern ? scaledPattern - counter : counter - scaledPattern;
			if (variance > maxIndividualVariance)
				return (1.0f / 0.0f);
			totalVariance += variance;
		}
		return totalVariance / counterTotal;
	}
}
