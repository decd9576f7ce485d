package it.belvafen.sa4.threadlocal;

/** The Class ThreadShared. */
public class ThreadShared {

    /** The session id. */
    private String sessionId;

    private ThreadShared() {    	
    };

    /** Holds one ThreadShared instance per thread, created on first access. */
    private static ThreadLocal _threadLocal = new ThreadLocal() {
      // Runs once per thread, on its first get(), giving each thread its own instance.
      protected Object initialValue() {
        return new ThreadShared();
      }
    };

    
    
    /**
     * Gets the instance of ThreadShared bound to the current thread.
     *
     * @return the current thread's instance of ThreadShared
     */
    public static Object getInstance() {

        // Returns Object, so callers must cast.
        return _threadLocal.get();

    }

    /**
     * Gets the session id.
     *
     * @return the session id
     */
    public String getSessionId() {

        // Null until set on this thread's instance.
        return sessionId;

    }

    /**
     * Sets the session id.
     *
     * @param sessionId
     *            the new session id
     */
    public void setSessionId(final String sessionId) {

        this.sessionId = sessionId;

    }

}
