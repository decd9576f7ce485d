/*
 * Encrypts strings with AES/ECB/NoPadding and carries them as Base64. Each constructor derives one
 * key and initialises an encrypting Cipher and a decrypting Cipher with it, and every later call
 * reuses both. encrypt pads text with spaces to whole 16-byte blocks, and the Base64 decrypt
 * methods trim that padding off.
 */
package it.belvafen.sa4.crypto;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class SanCrypter {
	private String passPhrase = null;
	private Cipher ec = null;
	private Cipher dc = null;

	public SanCrypter() throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, UnsupportedEncodingException {
		this.passPhrase = "CHANGE_ME_PASSPHRASE";
		MessageDigest md = MessageDigest.getInstance("MD5"); 
		// MD5 yields 16 bytes, which is a valid AES-128 key length.
		byte[] keyBytes = md.digest(this.passPhrase.getBytes("UTF8"));
		SecretKey key = new SecretKeySpec(keyBytes, "AES");
		this.ec = Cipher.getInstance("AES/ECB/NoPadding");
		this.dc = Cipher.getInstance("AES/ECB/NoPadding");
		this.ec.init(Cipher.ENCRYPT_MODE, key);
		this.dc.init(Cipher.DECRYPT_MODE, key);
	}
	
	public SanCrypter( String passphraseExt ) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, UnsupportedEncodingException {
		// The UTF-8 bytes of passphraseExt become the key as they are, so their length must be a
		// valid AES key length such as 16, or init throws InvalidKeyException.
		byte[] keyBytes = passphraseExt.getBytes("UTF8");
		SecretKey key = new SecretKeySpec(keyBytes, "AES");
        this.ec = Cipher.getInstance("AES/ECB/NoPadding");
		this.dc = Cipher.getInstance("AES/ECB/NoPadding");
		this.ec.init(Cipher.ENCRYPT_MODE, key);
		this.dc.init(Cipher.DECRYPT_MODE, key);
	}

	private String rpad(String s) {
		int rest = s.length() % 16;
		if( rest == 0 ) return s;
		StringBuffer sb = new StringBuffer(s);
		for( int i = 0; i < 16 - rest; i++ )
			sb.append(" ");
		return sb.toString();
	}
	
	public byte[] encrypt( String text ) throws IllegalBlockSizeException, BadPaddingException {
		// pad with spaces until the UTF-8 bytes are a multiple of the AES block size (cipher uses NoPadding)
		int rest = text.getBytes(StandardCharsets.UTF_8).length % 16;
		// Padding counts bytes, not characters: text of 20 UTF-8 bytes gets 12 one-byte spaces and
		// reaches exactly 32.
		if( rest != 0 ) {
			StringBuffer sb = new StringBuffer(text);
			for( int i = 0; i < 16 - rest; i++ )
				sb.append(" ");
			text = sb.toString();
		}
		return this.ec.doFinal(text.getBytes(StandardCharsets.UTF_8));
	}

	public String encryptB64( String text ) throws IllegalBlockSizeException, BadPaddingException {
        Base64 b = new Base64();
		// Encodes without line breaks in the standard alphabet, so the text can hold +, / and =,
		// which callers escape for URLs.
		return new String(b.encode(encrypt(text))); 
	}
	
	public String decrypt(byte[] ciphered) throws IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
		// The result keeps any trailing padding spaces. Input whose length is not a multiple of 16
		// makes doFinal throw IllegalBlockSizeException.
		return new String(this.dc.doFinal(ciphered), "UTF8");
	}

	public String decryptB64(String ciphered) throws IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
		return decrypt( Base64.decodeBase64(ciphered.getBytes()) ).trim();
	}

	public String decryptB64URL(String ciphered) throws IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
		// Undoes the %3D escape that HtmlCrypt applies to = and a %2F escape for /. Other escapes,
		// such as %2B, are left for the caller to undo.
		ciphered = ciphered.replaceAll("%3D","=" );
		ciphered = ciphered.replaceAll("%2F","/" );
		return decrypt( Base64.decodeBase64(ciphered.getBytes()) ).trim();
	}

	
	/**
	 * Manual check that decrypts one input through decryptB64URL and prints either the result or
	 * the stack trace.
	 */
	public static void main(String[] args) {
		try {
			new SanCrypter();
			String url = "s_TIPO_ASSISTITO=L&s_ELIMINATI=1&s_ASSISTITO=ferri&s_TIPO_SOGGETTO=1&_h=GF+C9Z0OtVn/QEftbTRlLzp7Dix/BQem8a0eDcAhSk+okNyiWB+HykwlkqEhkUXYZd3I4LYeo+GDmLirnhqHhw%3D%3D";
			String debug= "OOBjxIMWUe2iBR+MejsJNjnDKHaVXQXvobhGbhfxqtYPiqju5xMJCEaGl6a7Y9ciCsnshpgrlXzQDsykDfZxz+GCXhx4WxctZQLYVYYWexU%3D";
			String input="GRUPPI_SOA_GET_TA".replaceAll("%2B", "+");
			
			String decr=new SanCrypter().decryptB64URL(input);
			System.out.println( decr );
		} catch( Exception e ) {
			e.printStackTrace();
		}
	} 	
}
