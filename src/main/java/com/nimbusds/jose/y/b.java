package com.nimbusds.jose.y;

import java.security.Provider;
import java.security.SecureRandom;

/**
 * JCA context.
 *
 */
public class b {

	
	/**
	 * The JCA provider.
	 */
	private Provider a;
	
	
	/**
	 * The secure random.
	 */
	private SecureRandom b;

	
	/**
	 * Creates a new JCA context with no specified {@link Provider} or 
	 * {@link SecureRandom}.
	 */
	public b() {
	
		// With both null, a() returns null and b() makes a new SecureRandom on each call.
		this(null, null);
	}
	
	
	/**
	 * Gets the specified JCA provider.
	 *
	 * @return The JCA provider, {@code null} if not specified.
	 */
	public Provider a() {
	
		// Returned as it is; unlike b(), no default replaces null.
		return a;
	}
	
	
	/**
	 * Gets the specified secure random.
	 *
	 * @return The secure random, a new {@link SecureRandom} if not
	 *         specified.
	 */
	public SecureRandom b() {
	
		// The fallback is not cached, so each call made without a set value returns a distinct
		// instance.
		return b != null ? b : new SecureRandom();
	}

	
	/**
	 * Creates a new JCA context with the specified {@link Provider} and
	 * {@link SecureRandom}.
	 *
	 * @param provider     The JCA provider, {@code null} if not specified.
	 * @param secureRandom The secure random, {@code null} if not specified.
	 */
	public b(final Provider provider, final SecureRandom secureRandom) {
	
		this.a = provider;
		this.b = secureRandom;
	}
	
	
	/**
	 * Sets the specified JCA provider.
	 *
	 * @param provider The JCA provider, {@code null} if not specified.
	 */
	public void a(final Provider provider) {
	
		this.a = provider;
	}
	
	
	/**
	 * Sets the specified secure random.
	 *
	 * @param secureRandom The secure random, {@code null} if not specified.
	 */
	public void a(final SecureRandom secureRandom) {
	
		this.b = secureRandom;
	}
}
