/*
 * Generates a fresh 2048-bit RSA key pair per instance and hands out the public half as Base64 of
 * its encoded form. The peer then sends an AES key encrypted under that public key and
 * Base64-encoded. decryptRSA unwraps it and stores it in aesKey, which encrypt and decrypt then
 * share for Base64 text exchanges. decryptRSA must therefore run before either AES method.
 */
package com.server;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Security {
	private KeyPair keyPair;
	private SecretKeySpec aesKey;
	
	public Security()
	{
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			keyPair = generator.generateKeyPair();
		}
		catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
	
	public String getPublicKey()
	{
		return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
	}
	
	/**
	 * Replaces any earlier AES key, so later encrypt and decrypt calls use only the most recent
	 * key.
	 */
	public void decryptRSA(String encryptedKey) throws Exception
	{
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
		aesKey = new SecretKeySpec(cipher.doFinal(Base64.getDecoder().decode(encryptedKey)), "AES");
	}
	
	public String decrypt(String encrypted) throws Exception
	{
		// Both ends request plain "AES", so the provider's default mode and padding must be the
		// same on each side.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, aesKey);
		return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
	}
	
	public String encrypt(String text) throws Exception
	{
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, aesKey);
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}
}
