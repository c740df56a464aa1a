package com.nimbusds.jose.x.i;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JWEAlgorithm;

/**
 * Provider base with a fixed set of supported values.
 */
public abstract class x extends g_2 {
	
	
	/**
	 * The supported values, passed to the base provider.
	 */
	public static final Set<JWEAlgorithm> d;
	
	
	static {
		Set<EncryptionMethod> baseValues = com.nimbusds.jose.crypto.impl.ContentCryptoProvider.SUPPORTED_ENCRYPTION_METHODS;
		Set<JWEAlgorithm> values = new LinkedHashSet<>();
		values.add(JWEAlgorithm.RSA1_5);
		values.add(JWEAlgorithm.RSA_OAEP);
		values.add(JWEAlgorithm.RSA_OAEP_256);
		d = Collections.unmodifiableSet(values);
	}

	
	protected x() {
	
		// Every instance shares the same unmodifiable set d, so no caller can add values through
		// it.
		super(d, com.nimbusds.jose.crypto.impl.ContentCryptoProvider.SUPPORTED_ENCRYPTION_METHODS);
	}	
}
