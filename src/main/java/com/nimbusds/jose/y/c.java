package com.nimbusds.jose.y;

import java.security.Provider;
import java.security.SecureRandom;

/**
 * Extended JCA context that specifies three separate JCA providers, each
 * falling back to the general provider when not set.
 *
 */
public final class c extends b {
	
	
	/**
	 * The second JCA provider given to the constructor.
	 */
	private Provider c;
	
	
	/**
	 * The third JCA provider given to the constructor.
	 */
	private Provider d;
	
	
	/**
	 * The fourth JCA provider given to the constructor.
	 */
	private Provider e;

	
	/**
	 * Creates a new security context with no specified providers and 
	 * secure random.
	 */
	public c() {
	
		this(null, null, null, null, null);
	}
	
	
	/**
	 * Gets the third provider.
	 *
	 * @return The third provider, the general provider if not specified.
	 */
	public Provider c() {
	
		// Method c() reads field d. Getters and fields are offset by one letter, as assigned in
		// the constructor.
		return d != null ? d : a();
	}
	
	
	/**
	 * Gets the second provider.
	 *
	 * @return The second provider, the general provider if not specified.
	 */
	public Provider d() {
	
		// Falls back to a(), which can itself be null, so the result may be null.
		return c != null ? c : a();
	}
	
	
	/**
	 * Gets the fourth provider.
	 *
	 * @return The fourth provider, the general provider if not specified.
	 */
	public Provider e() {
	
		// The fallback is resolved on each call, so a general provider set later with a(Provider)
		// is used.
		return e != null ? e : a();
	}
	
	
	/**
	 * Creates a new security context with the specified JCA providers and
	 * secure random.
	 *
	 * @param provider       The general JCA provider, {@code null} if not 
	 *                       specified.
	 * @param secondProvider The second JCA provider, {@code null} if not
	 *                       specified.
	 * @param thirdProvider  The third JCA provider, {@code null} if not
	 *                       specified.
	 * @param fourthProvider The fourth JCA provider, {@code null} if not
	 *                       specified.
	 * @param secureRandom   The secure random, {@code null} if not
	 *                       specified.
	 */
	public c(final Provider provider,
		 final Provider secondProvider,
		 final Provider thirdProvider,
		 final Provider fourthProvider,
		 final SecureRandom secureRandom) {
	
		super(provider, secureRandom);
		// The second, third and fourth providers go into fields c, d and e.
		this.c = secondProvider;
		this.d = thirdProvider;
		this.e = fourthProvider;
	}
}
