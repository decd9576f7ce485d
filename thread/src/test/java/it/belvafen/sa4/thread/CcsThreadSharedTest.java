/*
 * Checks that CcsThreadShared.getInstance returns one object per thread, with no session id in a
 * fresh thread, and that getSql builds the set_client query from the setter values in a fixed
 * order.
 */
package it.belvafen.sa4.thread;

import static org.junit.Assert.*;

import org.junit.Test;

public class CcsThreadSharedTest {

	@Test
	public void oneInstancePerThread() throws Exception {
		final CcsThreadShared shared = (CcsThreadShared) CcsThreadShared.getInstance();
		shared.setSessionId("213231");
		assertSame(shared, CcsThreadShared.getInstance());
		final Object[] other = new Object[1];
		Thread thread = new Thread() {
			public void run() {
				other[0] = CcsThreadShared.getInstance();
			}
		};
		thread.start();
		thread.join();
		assertNotSame(shared, other[0]);
		assertNull(((CcsThreadShared) other[0]).getSessionId());
	}

	@Test
	public void getSqlQuotesValuesInOrder() {
		CcsThreadShared shared = (CcsThreadShared) CcsThreadShared.getInstance();
		shared.setSessionId("s1");
		shared.setClientIp("127.0.0.1");
		shared.setClientName("pc");
		shared.setHttpRequest("/page?a=1");
		shared.setProgetto("prog");
		shared.setIstanza("ist");
		shared.setModulo(null);
		shared.setUtente("d'annunzio");
		assertEquals("select ad4.si4_session.set_client('s1','127.0.0.1','pc','CCS','/page?a=1','TODO','prog','ist','null','d''annunzio') from dual",
				shared.getSql());
	}
}
