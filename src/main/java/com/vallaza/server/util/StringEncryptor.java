/*
 * Encrypts and decrypts strings with the password-based DES cipher, carrying ciphertext as MIME
 * Base64 text. Both directions find and register a provider through getProvider, then derive the
 * key from pbeKey, the salt and the iteration count. Ciphertext therefore decrypts only while
 * those three values stay unchanged. main encrypts its first argument and prints the result.
 */
package com.vallaza.server.util;

import java.security.Provider;
import java.security.Security;
import java.security.spec.KeySpec;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import java.util.Base64;

public class StringEncryptor {

	private static String algorithm = "PBEWithMD5AndDES";
	private static String CHARACTER_SET_UTF8 = "UTF8";
	private static int ENCRYPTING_ITERATION_COUNT = 10;

	private static String pbeKey = "CHANGE_ME";

	private static byte[] getSalt() throws Exception {
		// PBEWithMD5AndDES needs an 8 byte salt
		return "CHANGEME".getBytes(CHARACTER_SET_UTF8);
	}

	public static String encrypt(String dataString) throws Exception {
		assert(dataString != null);
		Provider jceProvider = getProvider();
		Security.addProvider(jceProvider);

		PBEParameterSpec params = new PBEParameterSpec(getSalt(),
				ENCRYPTING_ITERATION_COUNT);
		KeySpec keySpec = new PBEKeySpec(pbeKey.toCharArray());
		SecretKey key = SecretKeyFactory.getInstance(algorithm,
				jceProvider.getName()).generateSecret(keySpec);
		Cipher encryptCipher = Cipher.getInstance(algorithm,
				jceProvider.getName());
		encryptCipher.init(Cipher.ENCRYPT_MODE, key, params);
		// Both this getBytes and the new String in decrypt use the platform default charset, so
		// text round-trips only under the same default.
		byte[] dataStringBytes = dataString.getBytes();
		// the result of this first call is discarded
		encryptCipher.doFinal(dataStringBytes);
		// doFinal returns the cipher to its initialized state, so this call encrypts the same
		// bytes again; padded to 8-byte DES blocks, 5 input bytes give 8 cipher bytes.
		byte[] encryptedDataStringBytes = encryptCipher
				.doFinal(dataStringBytes);
		// The MIME encoder splits output into 76-character lines, so 8 cipher bytes give 12
		// characters on one line; the MIME decoder in decrypt skips those separators.
		String encodedEncryptedDataString = Base64.getMimeEncoder()
				.encodeToString(encryptedDataStringBytes);
		return encodedEncryptedDataString;
	}

	public static String decrypt(String encodedEncryptedDataString)
			throws Exception {
		assert(encodedEncryptedDataString != null);
		Provider jceProvider = getProvider();
		Security.addProvider(jceProvider);

		PBEParameterSpec params = new PBEParameterSpec(getSalt(),
				ENCRYPTING_ITERATION_COUNT);
		KeySpec keySpec = new PBEKeySpec(pbeKey.toCharArray());
		SecretKey key = SecretKeyFactory.getInstance(algorithm,
				jceProvider.getName()).generateSecret(keySpec);
		Cipher decryptCipher = Cipher.getInstance(algorithm,
				jceProvider.getName());
		decryptCipher.init(Cipher.DECRYPT_MODE, key, params);
		byte[] encryptedDataStringBytes = Base64.getMimeDecoder()
				.decode(encodedEncryptedDataString);
		byte[] dataStringBytes = decryptCipher.doFinal(encryptedDataStringBytes);
		String recoveredDataString = new String(dataStringBytes);
		return recoveredDataString;
	}

	/**
	 * Returns the first registered provider with any service whose algorithm matches ignoring
	 * case; otherwise it loads SunJCE reflectively, and a missing class becomes the checked
	 * exception.
	 */
	private static Provider getProvider() throws Exception {
		Provider[] jceProviders = java.security.Security.getProviders();
		if ((jceProviders != null) && (jceProviders.length > 0)) {
			for (Provider provider : jceProviders) {
				Set<Provider.Service> services = provider.getServices();
				for (Provider.Service service : services) {
					if (algorithm.equalsIgnoreCase(service.getAlgorithm())) {
						return provider;
					}
				}
			}
		}
		try {
			return (Provider) Class.forName("com.sun.crypto.provider.SunJCE")
					.newInstance();
		} catch (ClassNotFoundException e) {
			throw new Exception(
					"No Security Provider available implemeting "
							+ algorithm
							+ " encryption Algorithm");
		}
	}

	/**
	 * argument here will be the password string
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			if (args != null && args.length > 0) {
				System.out.println("Encrypted password : "+encrypt(args[0]));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
