/*
 * Checks that the transaction contexts registered through TSIdentification travel on the request
 * and back on the reply, and that nothing travels either way when no sender is registered.
 */
package jeus.ejb.interop;

import static org.junit.Assert.assertEquals;

import example.Main;

import org.junit.Test;

public class OTSTest extends TwoORBs {

    @Test
    public void theContextTravelsBothWays() throws Exception {
        options("timeout", "30", "otid", "tx-1", "replyTimeout", "5", "replyOtid", "tx-1-reply");
        assertEquals("caller: none\nserver received: timeout 30, otid tx-1\nclient received: timeout 5, otid tx-1-reply",
                Main.ots());
    }

    @Test
    public void withoutASenderNoContextIsSent() throws Exception {
        options("sender", "false");
        assertEquals("caller: none\nserver received: nothing\nclient received: nothing", Main.ots());
    }
}
