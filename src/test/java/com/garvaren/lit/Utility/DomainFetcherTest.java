/*
 * Checks DomainFetcher's cached answer. The first getDomain call asks the server in the
 * background, and later calls answer from memory until reset. A failed lookup answers null and
 * caches nothing, so the next call asks again. Failure is forced either by pointing
 * ServerConfig.fortunePort at a closed port or by switching the backend to 502 answers. Both are
 * undone in finally so the following calls and tests reach the real server.
 */
package com.garvaren.lit.Utility;

import static org.junit.Assert.assertEquals;

import com.garvaren.lit.StandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DomainFetcherTest {

    @Test
    public void domainIsFetchedOnceUntilReset() {
        StandIn.start();
        List<String> answers = new ArrayList<>();
        String domain = ServerConfig.fortuneHost + ":" + ServerConfig.fortunePort;

        DomainFetcher.getInstance().getDomain(answers::add);
        // The first answer arrives asynchronously, so the test waits for it.
        StandIn.idleUntil(10, () -> answers.size() == 1);
        // from memory: answered at once
        DomainFetcher.getInstance().getDomain(answers::add);
        assertEquals(2, answers.size());

        DomainFetcher.getInstance().reset();
        DomainFetcher.getInstance().getDomain(answers::add);
        // After reset the answer is not delivered inside the call, so the list stays at 2 until
        // the new fetch completes.
        assertEquals(2, answers.size());
        StandIn.idleUntil(10, () -> answers.size() == 3);
        assertEquals(java.util.Arrays.asList(domain, domain, domain), answers);
    }

    @Test
    public void unreachableHostAnswersNoDomainAndIsAskedAgain() throws Exception {
        StandIn.start();
        DomainFetcher.getInstance().reset();
        List<String> answers = new ArrayList<>();
        int port = ServerConfig.fortunePort;
        // Binding port 0 yields a free port. Closing the socket at once leaves nothing listening
        // there, so connecting to it is refused.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            ServerConfig.fortunePort = closed.getLocalPort();
        }
        try {
            DomainFetcher.getInstance().getDomain(answers::add);
            StandIn.idleUntil(10, () -> answers.size() == 1);
        } finally {
            ServerConfig.fortunePort = port;
        }
        // The failed lookup cached nothing, so this call queries the restored port and gets the
        // real host and port.
        DomainFetcher.getInstance().getDomain(answers::add);
        StandIn.idleUntil(10, () -> answers.size() == 2);
        assertEquals(java.util.Arrays.asList(null, ServerConfig.fortuneHost + ":" + port), answers);
    }

    @Test
    public void errorPageIsNotTakenForTheDomain() throws Exception {
        StandIn.start();
        DomainFetcher.getInstance().reset();
        List<String> answers = new ArrayList<>();
        // While the backend answers 502, the error body must not be handed back as the domain;
        // null is expected instead.
        backendDown(true);
        try {
            DomainFetcher.getInstance().getDomain(answers::add);
            StandIn.idleUntil(10, () -> answers.size() == 1);
        } finally {
            backendDown(false);
        }
        DomainFetcher.getInstance().getDomain(answers::add);
        StandIn.idleUntil(10, () -> answers.size() == 2);
        assertEquals(java.util.Arrays.asList(null, ServerConfig.fortuneHost + ":" + ServerConfig.fortunePort), answers);
    }

    /** The stand-in server's hook: the backend answers 502, or answers again. */
    private static void backendDown(boolean down) throws Exception {
        // The POST carries an empty body. The response is closed straight away because only the
        // side effect on the server matters.
        new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(ServerConfig.apiUrl + "/stub/down?on=" + down)
                .post(okhttp3.RequestBody.create(null, new byte[0])).build()).execute().close();
    }
}
