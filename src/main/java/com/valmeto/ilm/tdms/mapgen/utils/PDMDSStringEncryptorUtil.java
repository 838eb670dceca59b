package com.valmeto.ilm.tdms.mapgen.utils;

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

/*
 * Utility that provides encryption and decryption of strings.
 */
public class PDMDSStringEncryptorUtil {

	private static String algorithm = "PBEWithMD5AndDES";

	private static String CHARACTER_SET_UTF8 = "UTF8";

	private static int ENCRYPTING_ITERATION_COUNT = 10;

	private static String pbeKey = "<PBE_KEY>";

	/**
	 * @return byte[]
	 * @throws Exception
	 */
	private static byte[] getSalt() throws Exception {
		return ("CHANGEME").getBytes(CHARACTER_SET_UTF8);
	}

	/**
	 * Encrypt the dataString with PBEWithMD5AndDES password based encryption.
	 * 
	 * @param dataString
	 * @return A base 64 encoded encrypted data string
	 * @throws Exception
	 */
	public static String encrypt(String dataString) throws Exception {
		assert dataString != null;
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
		byte[] dataStringBytes = dataString.getBytes();
		byte[] encryptedDataStringBytes = encryptCipher.doFinal(dataStringBytes);
		encryptedDataStringBytes = encryptCipher.doFinal(dataStringBytes);
		String encodedEncryptedDataString = Base64.getMimeEncoder(76, System.lineSeparator().getBytes())
				.encodeToString(encryptedDataStringBytes);
		return encodedEncryptedDataString;
	}

	/**
	 * Decrypt the base 64 encoded data string that had been encrypted with
	 * PBEWithMD5AndDES password based encryption.
	 * 
	 * @param encodedEncryptedDataString
	 *            Base 64 encoded string that has been encrypted using
	 *            PBEWithMD5AndDES password based encryption
	 * @return An unencrypted data string
	 * @throws Exception
	 */
	public static String decrypt(String encodedEncryptedDataString)
			throws Exception {
		assert encodedEncryptedDataString != null;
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
		return new String(dataStringBytes);
	}

	/**
	 * Finds a security provider offering the algorithm, falling back to SunJCE.
	 * 
	 * @return
	 * @throws Exception
	 */
	private static Provider getProvider() throws Exception {
		Provider[] jceProviders = Security.getProviders();
		if (jceProviders != null && jceProviders.length > 0) {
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
					"No Security Provider available implemeting PBEWithMD5AndDES encryption Algorithm");
		}
	}
}
