package com.nimbusds.jose.x.i;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import com.nimbusds.jose.e_2;
import com.nimbusds.jose.j_2;

/**
 * Provider base with a fixed set of supported values.
 */
public abstract class x extends g_2 {
	
	
	/**
	 * The supported values, passed to the base provider.
	 */
	public static final Set<j_2> d;
	
	
	static {
		Set<e_2> baseValues = l_2.a;
		Set<j_2> values = new LinkedHashSet<>();
		values.add(j_2.c);
		values.add(j_2.d);
		values.add(j_2.e);
		d = Collections.unmodifiableSet(values);
	}

	
	protected x() {
	
		// Every instance shares the same unmodifiable set d, so no caller can add values through
		// it.
		super(d, l_2.a);
	}	
}
