/*
 * Stores a string in its own ThreadLocal, then runs ThreadLocalReader on the same thread.
 */
package it.belvafen.sa4.threadlocal;

public class ThreadLocalSetter {
	
	private ThreadLocal myThreadLocal;
	
	public ThreadLocalSetter() {
		
		myThreadLocal = new ThreadLocal();
		 
		myThreadLocal.set("Prova valore");
        
    }
    public static void main(String[] args) {
    	new ThreadLocalSetter();
    	// The reader builds a separate ThreadLocal, so it prints null, not "Prova valore".
    	new ThreadLocalReader();
    }
}
