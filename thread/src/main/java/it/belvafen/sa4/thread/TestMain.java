/*
 * Shows that two getInstance calls on the main thread return the same object, so values set
 * through the first reference can be read through the second.
 */
package it.belvafen.sa4.thread;

import java.util.HashMap;

public class TestMain {

	public static void main(String[] args) {
		
		CcsThreadShared ccsShared =(CcsThreadShared) CcsThreadShared.getInstance(); 
		String sessionId = "213231";
		ccsShared.setSessionId(sessionId);
		ccsShared.setUtente("");
		HashMap hp = new HashMap();
		hp.put("sessionId", "12345");
		ccsShared.setAttributes(hp);
		
		CcsThreadShared ccsShared1 =(CcsThreadShared) CcsThreadShared.getInstance(); 
		System.out.println(ccsShared1.getSessionId());
		// Prints 12345, the value stored in the map, not the session id 213231.
		System.out.println(ccsShared1.getAttributes().get("sessionId"));
	    
	}
}
