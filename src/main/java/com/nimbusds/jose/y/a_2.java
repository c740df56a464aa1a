package com.nimbusds.jose.y;

/**
 * Provides a {@link b JCA context}.
 *
 */
public interface a_2<T extends b> {

	/**
	 * Gets the JCA context.
	 *
	 * @return The JCA context.
	 */
	T a();
}
