package com.nimbusds.jose.x.j;

/**
 * Constant time utilities.
 *
 * <p>These methods mitigate timing attacks.
 *
 */
public class a_2 {

	
	/**
	 * Checks (in constant time) whether two arrays of bytes are equal.
	 *
	 * <p>The algorithm mitigates timing attacks.
	 *
	 * @param first  The first array. Must not be {@code null}.
	 * @param second The second array. Must not be {@code null}.
	 *
	 * @return {@code true} If the arrays are equal, {@code false}
	 *         otherwise.
	 */
	public static boolean a(final byte[] first, final byte[] second) {
		
		// Only the lengths can show in timing; arrays of different lengths never reach the loop.
		if (first.length != second.length) {
			return false;
		}
		
		int xor = 0;
		
		for (int i = 0; i < first.length; i++) {
			// There is no early exit: every byte is compared, so the run time depends only on the
			// length.
			xor |= first[i] ^ second[i];
		}
		
		return (0 == xor);
	}
}
