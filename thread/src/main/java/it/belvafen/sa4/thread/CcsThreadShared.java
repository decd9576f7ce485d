/*
 * Holds client and session details for the current thread and turns them into one SQL select that
 * calls ad4.si4_session.set_client with those values. Each thread gets its own instance from a
 * ThreadLocal, created on that thread's first getInstance call, so values set on one thread are
 * only seen by later calls on that same thread. Callers must fill the fields with the setters
 * before calling getSql, because getSql reads whatever is set at that moment.
 */
package it.belvafen.sa4.thread;

import java.util.HashMap;

public class CcsThreadShared {

	private String sessionId;
	private String clientIp;
	private String clientName;
	private String httpRequest;
	/**
	 * getSql never reads this map; it stays null until setAttributes is called.
	 */
	private HashMap attributes;
	private String progetto;
	private String istanza;
	private String modulo;
	private String utente;
	
	/**
	 * Private, so in this class instances are only created by the ThreadLocal below.
	 */
	private CcsThreadShared(){
	}
	 
	// one instance per thread
	private static ThreadLocal _threadLocal =
	      new ThreadLocal(){
	        // Runs on a thread's first get, so each thread starts with every field null.
	        protected Object initialValue() {
	          return new CcsThreadShared();
	        }
	};
	  
	/**
	 * Returns Object because the ThreadLocal is raw, so callers must cast the result to
	 * CcsThreadShared.
	 */
	public static Object getInstance(){
	   return _threadLocal.get();
	}
	
	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public HashMap getAttributes() {
		return attributes;
	}

	public void setAttributes(HashMap attributes) {
		this.attributes = attributes;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public String getHttpRequest() {
		return httpRequest;
	}

	public void setHttpRequest(String httpRequest) {
		this.httpRequest = httpRequest;
	}
	
	public String getIstanza() {
		return istanza;
	}

	public void setIstanza(String istanza) {
		this.istanza = istanza;
	}

	public String getModulo() {
		return modulo;
	}

	public void setModulo(String modulo) {
		this.modulo = modulo;
	}

	public String getProgetto() {
		return progetto;
	}

	public void setProgetto(String progetto) {
		this.progetto = progetto;
	}

	public String getUtente() {
		return utente;
	}

	public void setUtente(String utente) {
		this.utente = utente;
	}

	// doubles single quotes so the value stays inside its SQL string literal
	private static String quote(String value) {
		// String.valueOf turns a null field into the text null, so an unset value reaches SQL as
		// 'null'. For example, O'Brien becomes O''Brien.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Passes ten quoted arguments in a fixed order that must match the function's parameters. The
	 * fourth and sixth arguments are constant texts, not fields.
	 */
	public String getSql(){
		return new StringBuffer()
				.append("select ad4.si4_session.set_client(")
				.append("'").append(quote(getSessionId())).append("'")
				.append(",").append("'").append(quote(getClientIp())).append("'")
				.append(",").append("'").append(quote(getClientName())).append("'")
				.append(",").append("'").append("CCS").append("'")
				.append(",").append("'").append(quote(getHttpRequest())).append("'")
				.append(",").append("'").append("TODO").append("'")
				.append(",").append("'").append(quote(getProgetto())).append("'")
				.append(",").append("'").append(quote(getIstanza())).append("'")
				.append(",").append("'").append(quote(getModulo())).append("'")
				.append(",").append("'").append(quote(getUtente())).append("'")
				.append(") from dual").toString();
	}
}
