/*
 * Checks that TestReflection's static wrappers give the same results as calling Sanitizer
 * directly; the two-argument cryptAndCSRFTest must equal the three-argument call with true.
 */
package it.belvafen.sa4.htmlparser;

import static org.junit.Assert.*;

import it.belvafen.sa4.Sanitizer;

import org.junit.Test;

public class TestReflectionTest {

	private static final String HTML = "<a href=\"?UTENTE=2159\">x</a><form action=\"?m=1\"></form>";

	@Test
	public void callsSanitizerByName() {
		String expected = Sanitizer.cryptAndCSRF(HTML, "ddd", true);
		assertNotEquals(HTML, expected);
		assertEquals(expected, TestReflection.cryptAndCSRFTest(HTML, "ddd", true));
		assertEquals(expected, TestReflection.cryptAndCSRFTest(HTML, "ddd"));
		assertEquals("sessionid", TestReflection.decryptB64(Sanitizer.encryptB64("sessionid")));
		assertEquals("sa4tk", TestReflection.TOKEN_ANTI_CSRF());
	}
}
