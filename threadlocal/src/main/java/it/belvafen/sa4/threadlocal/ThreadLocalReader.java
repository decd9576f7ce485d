/*
 * Prints the current thread's value from a newly created ThreadLocal.
 */
package it.belvafen.sa4.threadlocal;

public class ThreadLocalReader {

    public ThreadLocalReader() {
    	ThreadLocal myThreadLocal = new ThreadLocal();
    	// A new ThreadLocal with nothing set and no initialValue override returns null.
    	String threadLocalValue = (String) myThreadLocal.get();
    	System.out.println("threadLocalValue:" + threadLocalValue);
    }

}
