package it.belvafen.sa4.threadlocal;

public class NewClass1 {
	
	private ThreadLocal myThreadLocal;
	
	public NewClass1() {
		
		// The value set below is visible only to this thread.
		myThreadLocal = new ThreadLocal();
		 
		myThreadLocal.set("Prova valore");
        
    }
    public static void main(String[] args) {
    	NewClass1 nc1 = new NewClass1();
    	NewClass2 nc2 = new NewClass2();
    }
}
