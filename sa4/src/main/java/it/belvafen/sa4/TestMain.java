/*
 * Exercises Sanitizer by hand: the text-only filter on a fragment, sanitize called through
 * reflection with its result printed, and getParamValue on a sample query string, which prints
 * "adm".
 */
package it.belvafen.sa4;

import java.lang.reflect.Method;

public class TestMain {
	public static void main( String[] args ) {
		
		try {
			Sanitizer.sanitizeCrypt(" <W7PEZB>9TOVE[!+!]</W7PEZB>");
			
			String html = "title=Manutenzione <W7PEZB>9TOVE[!+!]</W7PEZB>";
			Class c =Class.forName("it.belvafen.sa4.Sanitizer");
			Class[] argTypes = new Class[] { String.class };
			Method m = c.getDeclaredMethod("sanitize",argTypes);
			Object[] argValue = new Object[] { html };
			Object result = m.invoke(null, argValue);
			System.out.println( result );
			
			System.out.println( Sanitizer.getParamValue("MVPD=0&MVL1=adm&MVVC=adm", "MVL1") );
		} catch(Exception e ) {
			e.printStackTrace();
		}
	}
}
