/*
 * Stores a session id in the calling thread's ThreadShared, then fetches that same per-thread
 * instance again and prints the id.
 */
package it.belvafen.sa4.threadlocal;

public class TestMain {

	public static void main(String[] args) {
		 ThreadShared tl = (ThreadShared) ThreadShared.getInstance();
	        tl.setSessionId("213231");
	        
	        ThreadShared tl1 = (ThreadShared) ThreadShared.getInstance();
	        System.out.println(tl1.getSessionId());

	}

}
