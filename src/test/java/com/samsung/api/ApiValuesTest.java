package com.samsung.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

/* Values the controllers parse from a renderer's replies. */
public class ApiValuesTest {

    @Test
    public void protocolInfoSplitsFieldsAndDlnaFeatures() {
        ProtocolInfo info = ProtocolInfo.ParseProtocolInfo("http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;BAD");
        assertEquals("audio/mpeg", info.get3rdField());
        assertEquals("MP3", info.getDlnaPN());
        assertEquals("01", info.getDlnaOP());
        assertNull(info.getDlnaFlags());
        assertNull(ProtocolInfo.ParseProtocolInfo("http-get::audio/mpeg:*"));
    }

    @Test
    public void positionInfoKeepsTheLastValidValue() throws DMCAPIException {
        ContentPositionInfo position = new ContentPositionInfo();
        position.setRelTime("01:02:03.500");
        assertEquals(3723, position.getRelTimeInt());
        position.setRelTime("NOT_IMPLEMENTED");
        assertEquals(0, position.getRelTimeInt());
        for (String bad : new String[] { "00:61:00", "abc", "" }) {
            try {
                position.setRelTime(bad);
                fail(bad);
            }
            catch (DMCAPIException e) {
                assertEquals(2, e.getErrorCode());
            }
        }
        assertEquals("NOT_IMPLEMENTED", position.getRelTime());
        try {
            position.setRelCount("x");
            fail();
        }
        catch (DMCAPIException e) {
            assertEquals(2, e.getErrorCode());
        }
    }
}
