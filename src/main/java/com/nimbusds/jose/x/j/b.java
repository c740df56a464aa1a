package com.nimbusds.jose.x.j;

import java.math.BigInteger;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

/**
 * Elliptic Curve Public Key validator.
 *
 */
public class b {


	/**
	 * Checks if the specified EC public is on the specified curve.
	 *
	 * @param publicKey The EC public key to check. Must not be
	 *                  {@code null}.
	 * @param curve     The EC curve. Must not be {@code null}.
	 *
	 * @return {@code true} if the EC public key is on the curve
	 *         {@code false} otherwise.
	 */
	public static boolean a(final ECPublicKey publicKey, final ECParameterSpec curve) {

		ECPoint point = publicKey.getW();
		BigInteger x = point.getAffineX();
		BigInteger y = point.getAffineY();

		// The key is tested against the given curve, not against its own parameters.
		return a(x, y, curve);
	}


	/**
	 * Checks if the specified a point (x,y) is on the specified curve.
	 *
	 * @param x     The x coordinate of the point. Must not be
	 *              {@code null}.
	 * @param y     The y coordinate of the point. Must not be
	 *              {@code null}.
	 * @param curve The EC curve. Must not be {@code null}.
	 *
	 * @return {@code true} if the EC point is on the curve {@code false}
	 *         otherwise.
	 */
	public static boolean a(final BigInteger x, final BigInteger y, final ECParameterSpec curve) {

		EllipticCurve ellipticCurve = curve.getCurve();
		BigInteger a = ellipticCurve.getA();
		BigInteger b = ellipticCurve.getB();
		// Only prime-field curves work here; any other field type makes this cast throw
		// ClassCastException.
		BigInteger p = ((ECFieldFp) ellipticCurve.getField()).getP();

		// Tests y^2 = x^3 + ax + b (mod p). Example: with p=7, a=0, b=3, the point (1,2) gives 4
		// on both sides.
		BigInteger leftSide = y.pow(2).mod(p);
		BigInteger rightSide = x.pow(3).add(a.multiply(x)).add(b).mod(p);

		return leftSide.equals(rightSide);
	}

}
