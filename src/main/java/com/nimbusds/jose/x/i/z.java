package com.nimbusds.jose.x.i;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import com.nimbusds.jose.q_2;

/**
 * Provider base with a fixed set of supported values.
 */
public abstract class z extends h_2 {
	
	
	/**
	 * The supported values, passed to the base provider.
	 */
	public static final Set<q_2> c;
	
	
	static {
		Set<q_2> values = new LinkedHashSet<>();
		values.add(q_2.f);
		values.add(q_2.g);
		values.add(q_2.q);
		values.add(q_2.Y1);
		values.add(q_2.Z1);
		values.add(q_2.a2);
		// LinkedHashSet keeps the insertion order above, and the unmodifiable wrapper stops
		// changes through c.
		c = Collections.unmodifiableSet(values);
	}
	
	
	protected z() {
	
		super(c);
	}
}
