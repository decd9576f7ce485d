/*
 * Static helpers that filter HTML with one OWASP policy allowing formatting, table, block and
 * style markup, pass pages to HtmlCrypt to rewrite links and add a hidden form token, and wrap
 * SanCrypter Base64 encryption. The crypt methods return the input unchanged if rewriting throws.
 * The Base64 helpers build a new SanCrypter per call and return "" on any exception.
 */
package it.belvafen.sa4;

import it.belvafen.sa4.crypto.SanCrypter;
import it.belvafen.sa4.htmlparser.HtmlCrypt;

import org.jsoup.Jsoup;
import org.owasp.html.PolicyFactory;
import org.owasp.html.Sanitizers;

public class Sanitizer {
	
	public static String sanitize( String html ) {
		PolicyFactory sanitizer = Sanitizers.FORMATTING.and(Sanitizers.TABLES).and(Sanitizers.BLOCKS).and(Sanitizers.STYLES);
		return sanitizer.sanitize(html);
	}
	public static String sanitizeCrypt( String html ) {
		PolicyFactory sanitizer = Sanitizers.FORMATTING.and(Sanitizers.TABLES).and(Sanitizers.BLOCKS).and(Sanitizers.STYLES);
		html = sanitizer.sanitize(html);
		// Parsing the filtered markup with jsoup and keeping only its text drops every tag that
		// survived the policy.
		return Jsoup.parse(html, "UTF-8").text();
	}

	public static String cryptAndCSRF( String html, String tokenAntiCSRF, boolean cryptHref ) { 
		try {
			HtmlCrypt parse=new HtmlCrypt(html);
			if( cryptHref ) parse.cryptHref();
			if( tokenAntiCSRF != null  ) parse.addTokenAntiCSRF( tokenAntiCSRF );
			return parse.getContent();
		} catch( Exception e ) {
			e.printStackTrace();
		}
		return html;
	}

	public static String cryptAndCSRFNoForm( String html, String tokenAntiCSRF, boolean cryptHref ) { 
		try {
			HtmlCrypt parse=new HtmlCrypt(html);
			// Form actions stay as written, but the CSRF token is still added to each form.
			parse.setCryptForm(false);
			if( cryptHref ) parse.cryptHref();
			if( tokenAntiCSRF != null  ) parse.addTokenAntiCSRF( tokenAntiCSRF );
			return parse.getContent();
		} catch( Exception e ) {
			e.printStackTrace();
		}
		return html;
	}

	public static String encryptB64( String toEncrypt ) {
		try {
			return new SanCrypter().encryptB64(toEncrypt);
		} catch( Exception e ) {
			return "";
		}
	}	

	public static String decryptB64( String toDecrypt ) {
		try {
			return new SanCrypter().decryptB64(toDecrypt);
		} catch( Exception e ) {
			return "";
		}
	}	

	public static String decryptB64URL( String toDecrypt ) {
		try {
			return new SanCrypter().decryptB64URL(toDecrypt);
		} catch( Exception e ) {
			return "";
		}
	}
	
	/**
	 * The last occurrence of param wins. A missing name, or one without =, gives "". Only the
	 * first = splits, so "a=1&b=x=y" with "b" yields "x=y".
	 */
	public static String getParamValue( String queryString, String param ) {
		String value="";
		String s[] = queryString.split("&");
		for( int i=0; i < s.length ; i++ ) {
			String kv[] = s[i].split("=", 2);
			if( kv[0].equals(param) ) value = kv.length > 1 ? kv[1] : "";
		}
		return value;
	}
}
