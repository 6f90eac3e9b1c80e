/*
 * Runs AuthorizeProcessor twice. The first run has the cache off but results kept; the second has
 * the cache on while the test holds the server's monitor, so its answer must come from the file
 * kept under the app's HTTP cache dir. That file is named by the MD5 of the request URL.
 */
package com.talvanix.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lornedor.erp.AppTestSupport;
import com.lornedor.erp.ErpApplication;
import com.lornedor.erp.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.talvanix.core.app.BaseApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class HttpCacheTest extends AppTestSupport {

	private final ErpApplication app = (ErpApplication) RuntimeEnvironment.getApplication();

	/** Runs the authorize request and waits for its answer. */
	private AuthorizeProcessor.Authorize authorize(boolean cacheEnabled, boolean cacheResult) {
		// The one-element array lets the listener hand its result back to this method, which
		// returns once waitFor sees it set.
		AuthorizeProcessor.Authorize[] answer = new AuthorizeProcessor.Authorize[1];
		AuthorizeProcessor processor = new AuthorizeProcessor(app);
		processor.setCacheEnabled(cacheEnabled);
		processor.setCacheResult(cacheResult);
		processor.setOnResponseListener(new BaseHttpProcessor.ResponseListener<AuthorizeProcessor.Authorize>() {
			public void onResponseSuccess(AuthorizeProcessor.Authorize result) {
				answer[0] = result;
			}

			public void onResponseError(int statusCode, Throwable error) {
				throw new AssertionError("request failed: " + statusCode, error);
			}
		});
		processor.execute();
		waitFor(() -> answer[0] != null);
		return answer[0];
	}

	@Test
	public void aCachedGetIsAnsweredFromTheCacheWhenTheServerCannotAnswer() {
		// from the server, keeping the body
		String ticket = authorize(false, true).ticket;
		assertFalse(ticket.isEmpty());
		File cached = new File(new File(app.getCacheDir(), app.getHTTPCacheDir()),
				new Md5FileNameGenerator().generate(BaseApplication.API3_URL + "/global/authorize"));
		// The cache file's existence is waited for rather than asserted at once.
		waitFor(cached::isFile);
		// a tab switch clears the image cache, which shares the app's cache dir
		login(ADMIN, ADMIN_PWD).findViewById(R.id.tab_me).performClick();

		// the server is held busy: any request that reached it would get no answer
		synchronized (server) {
			// Getting the first ticket back again also shows that the cached file outlived the
			// image-cache clearing above.
			assertEquals(ticket, authorize(true, true).ticket);
		}
	}
}
