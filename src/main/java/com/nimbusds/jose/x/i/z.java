package com.nimbusds.jose.x.i;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import com.nimbusds.jose.JWSAlgorithm;

/**
 * Provider base with a fixed set of supported values.
 */
public abstract class z extends com.nimbusds.jose.crypto.impl.BaseJWSProvider {
	
	
	/**
	 * The supported values, passed to the base provider.
	 */
	public static final Set<JWSAlgorithm> c;
	
	
	static {
		Set<JWSAlgorithm> values = new LinkedHashSet<>();
		values.add(JWSAlgorithm.RS256);
		values.add(JWSAlgorithm.RS384);
		values.add(JWSAlgorithm.RS512);
		values.add(JWSAlgorithm.PS256);
		values.add(JWSAlgorithm.PS384);
		values.add(JWSAlgorithm.PS512);
		// LinkedHashSet keeps the insertion order above, and the unmodifiable wrapper stops
		// changes through c.
		c = Collections.unmodifiableSet(values);
	}
	
	
	protected z() {
	
		super(c);
	}
}
