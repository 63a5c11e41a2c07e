/*
 * Keeps a polynomial's coefficients with leading zeros cut: copies from the first nonzero entry
 * but always keeps the last one, so {0, 0, 5, 3} becomes {5, 3} and {0, 0} becomes {0}. An empty
 * array throws IllegalArgumentException, and the copy means later changes to the caller's array do
 * not reach it.
 */
package app.browser3;

import app.math.GaloisField;

/** A polynomial over the GaloisField GF(929), highest coefficient first, without leading zeros. */
public final class ConnectionPool {
    public final GaloisField field;
    public final int[] coefficients;

    public ConnectionPool(GaloisField field, int[] coefficients) {
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.field = field;
        int first = 0;
        while (first < coefficients.length - 1 && coefficients[first] == 0) {
            first++;
        }
        this.coefficients = java.util.Arrays.copyOfRange(coefficients, first, coefficients.length);
    }
}
