/*
 * Checks that CrashHandler, installed as the default uncaught-exception handler, writes a log for
 * an uncaught exception under ErpConfig.DIR_CRASH on external storage. The log holds the thread
 * name, the exception and its stack. The handler then passes the throwable on to the handler that
 * was in place before its init.
 */
package com.talvanix.core.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.lornedor.erp.AppTestSupport;
import com.lornedor.erp.config.ErpConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class CrashHandlerTest extends AppTestSupport {

	@Test
	public void anUncaughtExceptionIsWrittenUnderTheCrashDir() throws Exception {
		CrashHandler handler = CrashHandler.getInstance();
		assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
		// On a device the platform's handler is in place before the application starts and gets the
		// crash after it is logged; here one is put first and the application's init is run again.
		List<Throwable> platform = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> platform.add(e));
		// Because init runs after the recording handler is set, the recorder is the handler that
		// CrashHandler passes crashes on to.
		handler.init(RuntimeEnvironment.getApplication(), ErpConfig.DIR_CRASH);

		Thread worker = new Thread(() -> {
			throw new IllegalStateException("lesson list broke");
		}, "lesson-loader");
		worker.start();
		// join returns only after the thread has died, which happens after the uncaught handler
		// returns, so the log already exists when the directory is listed.
		worker.join();

		File[] logs = new File(Environment.getExternalStorageDirectory(), ErpConfig.DIR_CRASH).listFiles();
		assertEquals(1, logs.length);
		String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(log, log.contains("thread: lesson-loader"));
		assertTrue(log, log.contains("java.lang.IllegalStateException: lesson list broke"));
		// The stack frames are written too, and they name the class that encloses the throwing
		// lambda.
		assertTrue(log, log.contains("at " + CrashHandlerTest.class.getName()));
		assertEquals("lesson list broke", platform.get(0).getMessage());
	}
}
