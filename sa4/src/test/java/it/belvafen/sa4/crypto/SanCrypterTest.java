/*
 * Checks that a SanCrypter built from a 16-character key encrypts differently from the no-argument
 * instance yet still decrypts its own output, and that a key of any other length is refused with
 * InvalidKeyException.
 */
package it.belvafen.sa4.crypto;

import static org.junit.Assert.*;

import java.security.InvalidKeyException;

import org.junit.Test;

public class SanCrypterTest {

	@Test
	public void externalKeyRoundTrip() throws Exception {
		SanCrypter crypter = new SanCrypter("0123456789abcdef");
		String encrypted = crypter.encryptB64("UTENTE=2159");
		assertNotEquals(new SanCrypter().encryptB64("UTENTE=2159"), encrypted);
		assertEquals("UTENTE=2159", crypter.decryptB64(encrypted));
	}

	@Test(expected = InvalidKeyException.class)
	public void keyOfOtherLengthIsRefused() throws Exception {
		new SanCrypter("short key");
	}
}
