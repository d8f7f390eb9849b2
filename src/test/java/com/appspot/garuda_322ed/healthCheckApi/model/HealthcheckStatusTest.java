/*
 * Checks the HealthcheckStatus model with the Gson JSON factory. One test round-trips a message
 * through parsing and writing. The other checks that chained set calls and clone keep both the
 * declared key and an extra key.
 */
package com.appspot.garuda_322ed.healthCheckApi.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;

import org.junit.Test;

public class HealthcheckStatusTest {

    private final JsonFactory factory = GsonFactory.getDefaultInstance();

    @Test
    public void parsesAndWritesTheMessage() throws Exception {
        HealthcheckStatus status = factory.fromString("{\"message\":\"all well\"}", HealthcheckStatus.class);
        assertEquals("all well", status.getMessage());
        status.setMessage("busy");
        // Only message is present, so the written JSON holds that single key.
        assertEquals("{\"message\":\"busy\"}", factory.toString(status));
    }

    @Test
    public void setAndCloneKeepTheType() {
        HealthcheckStatus status = new HealthcheckStatus().set("message", "ok").set("uptime", 5);
        HealthcheckStatus copy = status.clone();
        assertNotSame(status, copy);
        assertEquals("ok", copy.getMessage());
        // The expected value boxes to Integer, so this passes only if the stored 5 stays an
        // Integer in the copy.
        assertEquals(5, copy.get("uptime"));
    }
}
