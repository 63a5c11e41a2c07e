/*
 * Arithmetic modulo the prime 929. Tables of the powers of 3 let multiply and inverse add or
 * negate logarithms modulo 928, and zero and one are ConnectionPool values built over this field
 * from {0} and {1}.
 */
package app.math;

import app.browser3.ConnectionPool;

public final class GaloisField {
	public static final GaloisField INSTANCE = new GaloisField();

	public final int[] expTable = new int[929];
	public final int[] logTable = new int[929];
	public final ConnectionPool zero;
	public final ConnectionPool one;

	public GaloisField() {
		int j = 1;
		int i;
		for (i = 0;i < 929;i++) {
			expTable[i] = j;
			j = (j * 3) % 929;
		}
		for (i = 0;i < 928;i++)
			logTable[expTable[i]] = i;
		zero = new ConnectionPool(this, new int[]{0});
		one = new ConnectionPool(this, new int[]{1});
	}

	public final int add(int a, int b) {
		return (a + b) % 929;
	}

	public final int inverse(int a) {
		if (a == 0)
			throw new ArithmeticException();
		return expTable[928 - logTable[a]];
	}

	public final int multiply(int a, int b) {
		if (a == 0 || b == 0)
			return 0;
		return expTable[(logTable[a] + logTable[b]) % 928];
	}
}
