/*
 * Prepares the environment at three points. When the class loads, one JVM-wide content handler is
 * set. When a runner is made for a test class, StandInServer starts. For each test, the extra
 * shadows are added and HostShadows.phone runs inside that test's sandbox.
 */
package com.sysavan.host;

import com.sysavan.standin.StandInServer;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric as the phone the app was written for: the host shadows in every test, the phone's location
 * (HostShadows.phone) and the stand-in server. Tests and the start use @RunWith(HostRunner.class).
 */
public class HostRunner extends RobolectricTestRunner {
	static {
		// URL.getContent() gives the body's stream whatever its type, as on the phone (the JDK's makes AWT images).
		URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
			// A JVM accepts only one content handler factory and throws if one is set again, which
			// is why it is set in the static block that runs once.
			@Override
			public Object getContent(URLConnection c) throws IOException {
				// The stream is returned unread, and the caller must close it.
				return c.getInputStream();
			}
		});
	}

	public HostRunner(Class<?> c) throws InitializationError {
		super(c);
		// Runs once per runner, so once per test class, after Robolectric's own set-up in super.
		StandInServer.start();
	}

	@Override
	protected Class<?>[] getExtraShadows(FrameworkMethod m) {
		// Copied into an ArrayList because Arrays.asList gives a list of fixed size.
		List<Class<?>> l = new ArrayList<>(Arrays.asList(super.getExtraShadows(m)));
		// getClasses returns every public nested class of HostShadows, so a new public shadow
		// there is picked up with no change here.
		l.addAll(Arrays.asList(HostShadows.class.getClasses()));
		l.add(ShadowLoadingWebView.class);
		return l.toArray(new Class<?>[0]);
	}

	@Override
	protected void beforeTest(Sandbox s, FrameworkMethod m, Method b) throws Throwable {
		super.beforeTest(s, m, b);
		// Called through the sandbox's own copy of HostShadows, because the test runs in
		// Robolectric's class loader; the host's copy would set up a different application.
		s.bootstrappedClass(HostShadows.class).getMethod("phone").invoke(null);
	}
}
