/*
 * Calls Sanitizer and reads HtmlCrypt's token name through reflection by class name, so callers
 * need no compile-time reference to either class. Each method falls back when reflection or the
 * call fails: to the unchanged input, or to the literal "sa4tk" for the token name.
 */
package it.belvafen.sa4.htmlparser;

import java.lang.reflect.Method;

public class TestReflection {
	
	public static String cryptAndCSRFTest( String content, String tokenAntiCSRF ) { 
		return cryptAndCSRFTest( content, tokenAntiCSRF, true );
	}
	
	public static String cryptAndCSRFTest( String content, String tokenAntiCSRF, boolean cryptHref ) { 
		try {
			Class c =Class.forName("it.belvafen.sa4.Sanitizer");
			Class[] argTypes = new Class[] { String.class, String.class, boolean.class };
			Method m = c.getDeclaredMethod("cryptAndCSRF",argTypes);
			// The boolean is boxed because invoke takes Object arguments; the lookup by
			// boolean.class still matches the primitive parameter.
			Object[] argValue = new Object[] { content, tokenAntiCSRF, new Boolean(cryptHref) };
			Object result = m.invoke(null, argValue);
			return result.toString();
		} catch( Exception e ) {
			
		}
		return content;
	}
	
	public static String decryptB64( String toDecrypt ) {
		try {
			Class c =Class.forName("it.belvafen.sa4.Sanitizer");
			Class[] argTypes = new Class[] { String.class };
			Method m = c.getDeclaredMethod("decryptB64",argTypes);
			Object[] argValue = new Object[] { toDecrypt };
			Object result = m.invoke(null, argValue);
			return result.toString();
		} catch( Exception e ) {
			
		}
		return toDecrypt;
	}	
	
	public static String TOKEN_ANTI_CSRF() {
	    try {  
	    	Class clazz = Class.forName("it.belvafen.sa4.htmlparser.HtmlCrypt"); 
	        // getField finds public fields only, and the argument to get is ignored for a static
	        // field.
	        return (String) clazz.getField ("TOKEN_ANTI_CSRF").get(Class.forName("it.belvafen.sa4.htmlparser.HtmlCrypt"));
	    } catch ( Exception e) {
	        // Matches the HtmlCrypt constant and is used when the class or field cannot be
	        // reached.
	        return "sa4tk";
	    }  		
	}	

	/**
	 * Prints the token name, runs the link rewrite on a sample table row, and decrypts a sample
	 * value.
	 */
	public static void main(String args[]) { 
	    try {  
	        System.out.println( "Constants for: " + Class.forName("it.belvafen.sa4.htmlparser.HtmlCrypt").getField ("TOKEN_ANTI_CSRF").get(Class.forName("it.belvafen.sa4.htmlparser.HtmlCrypt"))); 
	    } catch( Exception f) { 
	        System.out.println("Exception: " + f.toString());
	    }  

	    String html="    <tr><td class=\"AFCDataTD\">2159</td>       <td class=\"AFCDataTD\"><a class=\"AFCDataLink\" title=\"Modifica contesto\" href=\"?MVPG=SanUtentiImposta&UTENTE=2159\">CARLO BIANCHI</a>&nbsp;</td>       <td class=\"AFCDataTD\" nowrap>BIANCHI&nbsp;</td>       <td class=\"AFCDataTD\">CARLO &nbsp;</td>     </tr>";
	    System.out.println( cryptAndCSRFTest(html, "ddd", true) );
	    System.out.println("sessionid?" + decryptB64("HI3UfaN15JglvD86ps31PwBh0ataCvjFCAyF3oIHkdXnJ78XJo7Zf1s4vg7eEkCq"));
	}	
	
}
