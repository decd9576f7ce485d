/*
 * Tests that ThreadShared keeps one instance per thread, and that the ThreadLocalSetter demo
 * prints null.
 */
package it.belvafen.sa4.threadlocal;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ThreadSharedTest {

	@Test
	public void oneInstancePerThread() throws Exception {
		ThreadShared shared = (ThreadShared) ThreadShared.getInstance();
		shared.setSessionId("213231");
		assertSame(shared, ThreadShared.getInstance());
		final Object[] other = new Object[1];
		// The second thread gets its own instance, which starts with no session id.
		Thread thread = new Thread() {
			public void run() {
				other[0] = ThreadShared.getInstance();
			}
		};
		thread.start();
		thread.join();
		assertNotSame(shared, other[0]);
		assertNull(((ThreadShared) other[0]).getSessionId());
	}

	@Test
	public void threadLocalSetterMainPrintsNull() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			ThreadLocalSetter.main(new String[0]);
		} finally {
			// Restoring System.out in finally keeps later tests printing normally.
			System.setOut(out);
		}
		// The reader creates its own ThreadLocal, separate from the setter's, so it reads null
		// even on the same thread.
		assertEquals("threadLocalValue:null", printed.toString().trim());
	}
}
