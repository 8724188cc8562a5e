package com.garleza.server.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class CryptMethodsClient {

	/**
	 * Decrypts RSA data made of segments, each prefixed by its length byte
	 * (0 standing for 256).
	 * Returns null if a crypto or stream error occurs.
	 * @param { byte[] }  dataToDecrypt
	 *   the data to decrypt
	 * @param { publicKey } publicKey
	 * @return { byte[] } clear data decrypted by key <code>publicKey</code>
	 */
	public static byte[] decryptRSA( byte[] dataToDecrypt, PublicKey publicKey ) 
	{
		byte[] ret = null;
		try 
		{
			// Decrypting with a public key recovers data encrypted with the matching private key.
			Cipher cipherDecode = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
			cipherDecode.init(Cipher.DECRYPT_MODE, publicKey);
			ByteArrayInputStream dataToDeCryptStream = new ByteArrayInputStream(dataToDecrypt);
			ByteArrayOutputStream decryptedResultBuilder = new ByteArrayOutputStream();
			int offset = 0;
			do
			{
				// The prefix value is 0..255, or -1 at end of stream; a value of 0 means a
				// 256-byte segment, as with a 2048-bit key.
				int segmentLength = dataToDeCryptStream.read();
				if ( segmentLength <= -1 )
				{
					// End of stream ends the loop whether or not offset has reached the data
					// length. Empty input breaks on the first pass and yields an empty array.
					break;
				}	
				if ( segmentLength == 0 )
				{
					segmentLength = 256;
				}
				// The length is at most 256 here, so the bound never lowers it.
				int maxLength = Math.min( segmentLength, 256 );
				byte[] dataToDecryptSegment = new byte[maxLength];
				int lengthRead = dataToDeCryptStream.read(dataToDecryptSegment);
				// Every segment is decrypted on its own with the same cipher; doFinal resets the
				// cipher for the next one.
				byte[] tmpDecrypted = cipherDecode.doFinal(dataToDecryptSegment);
				decryptedResultBuilder.write(tmpDecrypted);
				offset += lengthRead;
			}
			while ( offset < dataToDecrypt.length );
			ret = decryptedResultBuilder.toByteArray();
			decryptedResultBuilder.flush();
		} 
		catch (InvalidKeyException e) 
		{
			e.printStackTrace();
		} 
		catch (NoSuchAlgorithmException e) 
		{
			e.printStackTrace();
		} 
		catch (NoSuchPaddingException e) 
		{
			e.printStackTrace();
		} 
		catch (IllegalBlockSizeException e) 
		{
			e.printStackTrace();
		} 
		catch (BadPaddingException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Creates the RSA public key from its embedded base64 encoding.
	 * @return the generated public key
	 * @throws Exception 
	 */
	public static PublicKey createPublicKeyFromPEMFormat () throws Exception 
	{
	
		byte[] publicKeyByteDecoded;
		String publicKeyFinal = 	"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzF09yjK7mXrG80Nl2yq08RNF6XdQff5LcMjlhyVegKEDoozJD+13bMtpL6zeYkOoqG4pf9Xe6TCMUuyQOtq8MLf1iXh6sp0DHf/2bIljXl31wu1lQOSk+4AJJ2vIx5BGm8Pv06uMvJLe2BryjeyCUSU1UvjFm6ivr9+CJxeHqKDEwQbvWxXAnV40WfvbJXHzy6OW4BSzxiyXRaNyeFO0k2IUUhmfW6OWGMnyhm/yYkj8z9RWB3Sj42x3J40+z6h7z43/RIN6NraVi919errH28YVEjdYHDvcXTqeFC+c99usTOLY0Yy7UD90uvIor8KkgL5j7JYDgpSsMfbttP+5QQIDAQAB";

		// The key is rebuilt from this string on every call, as a DER X.509 SubjectPublicKeyInfo.
		publicKeyByteDecoded = Base64.decode(publicKeyFinal.getBytes("utf-8"));
		
		X509EncodedKeySpec spec = new X509EncodedKeySpec(publicKeyByteDecoded);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey key = keyFactory.generatePublic(spec);
		
		return key;
	}
	
	/**
	 * Decrypts a base64 encoded, RSA encrypted string.
	 * @param encodedString a base64 string
	 * @return the decoded string, or null on failure
	 */
	public static String decode(String encodedString)
	{
		// A null input returns null without touching the key.
		if (encodedString != null)
		{
			try 
			{
				PublicKey publicKey = createPublicKeyFromPEMFormat();
				byte[] codedStringBytes = Base64.decode(encodedString);
				// If decryptRSA returns null, new String throws, and the catch below turns that
				// into a null result.
				byte[] decodedStringBytes = decryptRSA(codedStringBytes, publicKey);
				// Bytes are turned into text with the platform default charset.
				return new String(decodedStringBytes);
				
			} 
			catch (Exception e) {}
		}
		return null;
	}

}
