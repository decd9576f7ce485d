/*
 * Exercises the static Sanitizer helpers: HTML cleaning, rewriting link and form queries into
 * encrypted _h parameters with a hidden sa4tk field, Base64 encryption round trips, and parameter
 * lookup in a query string. Two tests load the same fixture page through HtmlCrypt. The expected
 * query set is read back with SanCrypter.decryptB64URL, so the encryption Sanitizer writes must
 * match what SanCrypter decrypts.
 */
package it.belvafen.sa4;

import static org.junit.Assert.*;

import it.belvafen.sa4.crypto.SanCrypter;
import it.belvafen.sa4.htmlparser.HtmlCrypt;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class SanitizerTest {

	/**
	 * The file name is relative, so it resolves against the working directory and the tests must
	 * run from the module root.
	 */
	private static String page() throws Exception {
		return new HtmlCrypt(new File("testSi4Portal.html")).getContent();
	}

	@Test
	public void sanitizeKeepsMarkupAndDropsScripts() {
		String html = "<b>bold</b><table><tr><td onclick=\"x()\">cell</td></tr></table><script>alert(1)</script>";
		String clean = Sanitizer.sanitize(html);
		assertTrue(clean, clean.contains("<b>bold</b>") && clean.contains("<td>cell</td>"));
		assertFalse(clean, clean.contains("script") || clean.contains("alert") || clean.contains("onclick"));
		// sanitizeCrypt removes every tag and the script text, and leaves the two text pieces
		// separated by a single space.
		assertEquals("bold cell", Sanitizer.sanitizeCrypt(html));
	}

	@Test
	public void cryptAndCSRFEncryptsQueriesAndAddsToken() throws Exception {
		String page = page();
		String out = Sanitizer.cryptAndCSRF(page, "token", true);
		HashSet queries = new HashSet();
		// Encrypted values may carry URL escapes, hence % in the class; decryptB64URL accepts that
		// form, as the %3D case below shows.
		Matcher m = Pattern.compile("_h=([A-Za-z0-9+/%]+)").matcher(out);
		while (m.find())
			queries.add(new SanCrypter().decryptB64URL(m.group(1)));
		// One entry keeps its leading ?, and a set ignores order and duplicates, so a query
		// repeated in the page is counted once.
		HashSet expected = new HashSet(Arrays.asList("MVPG=Home", "MVPG=Elenco&PAGINA=2",
				"?MVPG=SanUtentiImposta&UTENTE=2159", "COGNOME=BIANCHI&NOME=CARLO", "REPORT=7", "MODO=1"));
		assertEquals(expected, queries);
		// These hrefs come out unchanged, so not every link in the page is rewritten.
		assertTrue(out.contains("href=\"/UploadDownload?FILE=12\"") && out.contains("href=\"/portal/sso/login?RETURN=home\"")
				&& out.contains("href=\"guida.jsp\""));
		m = Pattern.compile("name=\"sa4tk\" value=\"([^\"]+)\"></form>").matcher(out);
		assertTrue(m.find());
		assertEquals("token", Sanitizer.decryptB64(m.group(1)));
		// The token field must appear exactly once in the output.
		assertFalse(m.find());

		// A null token leaves out the hidden field, and with false as well the page is returned
		// exactly as given.
		assertFalse(Sanitizer.cryptAndCSRF(page, null, true).contains("sa4tk"));
		assertEquals(page, Sanitizer.cryptAndCSRF(page, null, false));

		// Both an empty query after ? and a query inside a script assignment to window.location
		// get the encrypted parameter.
		out = Sanitizer.cryptAndCSRF("<a href=\"x.jsp?\">x</a><script>window.location = 'y.jsp?A=1';</script><form></form>", "token", true);
		assertTrue(out, out.contains("x.jsp?_h=") && out.contains("'y.jsp?_h=") && out.contains("sa4tk"));
	}

	@Test
	public void cryptAndCSRFNoFormKeepsFormActions() throws Exception {
		String out = Sanitizer.cryptAndCSRFNoForm(page(), "token", true);
		assertTrue(out.contains("action=\"ricerca.jsp?MODO=1\"") && out.contains("name=\"sa4tk\""));
		assertTrue(out.contains("href=\"utenti.jsp?_h="));
	}

	@Test
	public void encryptAndDecryptRoundTrip() {
		String[] texts = { "MVPD=0&MVL1=adm", "NOME=Niccolò" };
		for (int i = 0; i < texts.length; i++) {
			String encrypted = Sanitizer.encryptB64(texts[i]);
			assertNotEquals(texts[i], encrypted);
			assertEquals(texts[i], Sanitizer.decryptB64(encrypted));
			assertEquals(texts[i], Sanitizer.decryptB64URL(encrypted.replaceAll("=", "%3D")));
		}
		// Input that cannot be decrypted yields an empty string rather than an exception.
		assertEquals("", Sanitizer.decryptB64("MVPD=0"));
		assertEquals("", Sanitizer.decryptB64URL("MVPD=0"));
	}

	@Test
	public void getParamValue() {
		assertEquals("adm", Sanitizer.getParamValue("MVPD=0&MVL1=adm&MVVC=adm", "MVL1"));
		assertEquals("", Sanitizer.getParamValue("MVPD=0&MVL1=adm", "MVVC"));
		assertEquals("", Sanitizer.getParamValue("MVPD=&MVL1=adm", "MVPD"));
		// The value is returned raw, with its + and = signs kept.
		assertEquals("GF+C9Z0=", Sanitizer.getParamValue("MVPD=0&_h=GF+C9Z0=", "_h"));
	}
}
