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
        StandIn.idleUntil(10, () -> answers.size() == 1);
        // from memory: answered at once
        DomainFetcher.getInstance().getDomain(answers::add);
        assertEquals(2, answers.size());

        DomainFetcher.getInstance().reset();
        DomainFetcher.getInstance().getDomain(answers::add);
        assertEquals(2, answers.size());
        StandIn.idleUntil(10, () -> answers.size() == 3);
        assertEquals(java.util.Arrays.asList(domain, domain, domain), answers);
    }
}
