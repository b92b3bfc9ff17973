package com.talrirel.mobilepay.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption of card data for the payment server, which holds the private half of the key.
 */
public class RSAEncrypt {

	/** The payment server's 2048-bit RSA public key, X.509 (SubjectPublicKeyInfo) DER in Base64. */
	private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArGeKamf2ma6iL3Oxg2pQ"
			+ "wiXc7tCM+7jqAFK5j18v3JDP57y+wbFNEXARuWdk01OveI8179OIve5C5PEWDx5mJ2TxZMRFxX+gOVzcMB53JuqLSYkcUilA41De"
			+ "jTTOAnW+M120w2JV2zBMHpmFGmJDS6K+UCJV4KSMLJKoCx+T5w4ke31aEXTdguXVtadfvtWmWxY2pQVeJJ8m7AaZImrXc0IoySN+j5"
			+ "6cGF8XPrUzOHMp5lSd4wR3pkT4Cn/QDUoB5Y5Zcs+piOIntOuJQx46A6OhzDAWiT+9Ov1vYRjqfXVRtijR3opSfBEgff5eDZGHiU2D"
			+ "BiE2Cy6oAnVIbyA7SwIDAQAB";

	/**
	 * @return the server's public key in Base64
	 */
	public static String getString() {
		return PUBLIC_KEY;
	}

	/**
	 * Encrypts the UTF-8 bytes of plain with RSA/ECB/PKCS1Padding.
	 * @param publicKey the key as getString() returns it
	 * @return the cipher text in Base64, on one line
	 */
	public static String encrypt(String publicKey, String plain) throws Exception {
		byte[] der = Base64.decode(publicKey, Base64.DEFAULT);
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
