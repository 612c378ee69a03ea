/*
 * Encrypts and decrypts strings with AES using the class key, exchanging ciphertext as Base64
 * text. encode turns text into UTF-8 bytes, encrypts them and Base64-encodes the result, and
 * decode undoes those steps in reverse order. Both byte-level methods build the 16-byte key the
 * same way, so decode can read what encode wrote. A failure inside the cipher steps is printed and
 * comes back as null from encode or decode.
 */
package jp.milanor.shared.utility;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class EncryptionUtility {
    private final static String key = "aaaaaaaaaabbbbbb";

    private final static String cryptType = "AES";

    /**
     * Stringを暗号化
     */
    public static String encode(String text) {
    	String encryptedText = null;
    	try {
    			encryptedText = encrypt(key,text,"UTF-8");
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    	}
    	return encryptedText;

    }

    /**
     * Stringを復号
     */
    public static String decode(String text) {
    	String decryptedText = null ;
		try {
			decryptedText = decrypt(key,text,"UTF-8");
		} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
		}
    	return decryptedText;
    }

    /**
     * byte配列を暗号化
     */
	private static byte[] encrypt(String secretkey, byte[] data )  {
		try {
			byte[] arrayBytes = new byte[16];
			byte[] secretBytes = secretkey.getBytes("UTF-8");
			// The key is fitted to exactly 16 bytes, the AES-128 key size: a 10-character ASCII
			// key fills bytes 0 to 9 and leaves 10 to 15 zero, and a 20-character ASCII key keeps
			// only its first 16 bytes.
			for(int i=0;i<secretkey.length() && i < arrayBytes.length;i++) {
				arrayBytes[i] = secretBytes[i];
			}
			var sksSpec = new SecretKeySpec(arrayBytes, cryptType);
			var cipher = Cipher.getInstance(cryptType);

			cipher.init(Cipher.ENCRYPT_MODE, sksSpec);
			var raw = cipher.doFinal(data);
			// Base64 output is ASCII, so turning it into a UTF-8 String later loses nothing.
			return Base64.encodeBase64(raw);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * byte配列を復号
     */
	private static byte[] decrypt(String secretkey, byte[] data )  {
		try{

			 byte[] arrayBytes = new byte[16];
             byte[] secretBytes = secretkey.getBytes("UTF-8");
             for(int i=0;i<secretkey.length() && i < arrayBytes.length;i++) {
                 arrayBytes[i] = secretBytes[i];
             }
			var sksSpec = new SecretKeySpec(arrayBytes, cryptType);
			var cipher = Cipher.getInstance(cryptType);
			cipher.init(Cipher.DECRYPT_MODE, sksSpec);
			// The input is the Base64 text made by encrypt, so it must be decoded before
			// deciphering.
			var raw = Base64.decodeBase64(data);


			return cipher.doFinal(raw);
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}


    private static String encrypt(String secretkey, String text, String charsetName) throws UnsupportedEncodingException {
    	// A null text is not caught here; getBytes throws NullPointerException to the caller.
    	final var inputBytes = text.getBytes(charsetName);
		var outputBytes = encrypt(secretkey,inputBytes);
		// Null from the byte-level step means the error was already printed, and it is passed on
		// unchanged.
		if (outputBytes == null) {
			return null;
		}
		return new String(outputBytes , charsetName);
	}

    private static String decrypt(String secretkey, String text, String charsetName) throws UnsupportedEncodingException {
    	var inputBytes = text.getBytes(charsetName);
		var outputBytes = decrypt(secretkey, inputBytes);
		if (outputBytes == null) {
			return null;
		}
		return new String(outputBytes , charsetName);
	}
}
