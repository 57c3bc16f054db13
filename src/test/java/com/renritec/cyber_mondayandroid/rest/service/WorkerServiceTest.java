/*
 * Drives a registration from RequestManager through the started service to a listener, with every
 * HTTP request going through a proxy the test controls. The @Before method points the JVM's proxy
 * settings at a port nothing listens on and drops the RequestManager singleton, and the @After
 * method puts all system properties back. One test keeps that dead proxy. The other swaps in a
 * local HttpServer that answers with HTML. Both go through registerAndExpect, which saves what the
 * listener got into the fields and checks it only after Host has run the queued service.
 */
package com.renritec.cyber_mondayandroid.rest.service;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestListener;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestManager;
import com.renritec.cyber_mondayandroid.testing.Host;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * RequestManager -> WorkerService -> RequestListener, with the backend unreachable or answering
 * what is not JSON: the screens see result code -1 and error 1 (connection) or 2 (parsing).
 */
@RunWith(RobolectricTestRunner.class)
public class WorkerServiceTest {

    private Properties saved;
    /**
     * requestId starts at -2 and stays there when no result arrives, so the id assertion then
     * fails unless registerUser itself returned -2.
     */
    private int requestId = -2, resultCode, error;

    @Before
    public void proxyAtAClosedPort() throws Exception {
        // The copy lets restoreProxy put back every property, including the proxy settings set
        // here; without it, later tests in the same JVM would still send their requests to a dead
        // port.
        saved = (Properties) System.getProperties().clone();
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(Host.closedPort()));
        // Dropping the singleton makes getInstance build a new manager in this test, bound to this
        // test's application and main looper.
        ReflectionHelpers.setStaticField(RequestManager.class, "instance", null);
    }

    @After
    public void restoreProxy() {
        System.setProperties(saved);
    }

    @Test
    public void failedRegistrationReachesTheListenerAsConnectionError() {
        registerAndExpect(1);
    }

    @Test
    public void anAnswerThatIsNotJsonReachesTheListenerAsParsingError() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to become the proxy
        // port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] page = "<html>Service unavailable</html>".getBytes("UTF-8");
            // Status 200 with a body means the connection itself succeeds, so only reading the
            // answer as JSON can fail, which gives error 2 rather than 1.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        // This replaces the closed port set in proxyAtAClosedPort, so the request now reaches this
        // server, whose "/" context answers every path.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            registerAndExpect(2);
        } finally {
            // Stopping in finally frees the port and the server thread even when an assertion
            // above fails.
            server.stop(0);
        }
    }

    private void registerAndExpect(int expectedError) {
        // Because of the reset in @Before, this creates a fresh manager for the Robolectric
        // application.
        RequestManager manager = RequestManager.getInstance(RuntimeEnvironment.getApplication());
        RequestListener listener = new RequestListener() {
            @Override
            public void onRequestResult(int id, int code, Bundle data) {
                requestId = id;
                resultCode = code;
                error = data.getInt("com.renritec.cyber_mondayandroid.rest.renritec.extras.error");
            }
        };
        manager.addListener(listener);

        int id = manager.registerUser();
        // registerUser only queues a startService. This call runs the service and idles the main
        // looper, so the listener has run before the assertions.
        Host.runStartedServices();

        assertEquals(id, requestId);
        assertEquals(-1, resultCode);
        assertEquals(expectedError, error);
        manager.removeListener(listener);
    }
}
