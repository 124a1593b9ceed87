/*
 * Checks three value types the controllers build from a renderer's replies and device lists,
 * without any network: ProtocolInfo parsing, ContentPositionInfo keeping its times and counts, and
 * DeviceItem ordering and hashing. Each test builds its values directly and asserts on getters, so
 * a failure points straight at the parsing or comparison code.
 */
package com.samsung.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/* Values the controllers parse from a renderer's replies, and the device items they list. */
public class ApiValuesTest {

    @Test
    public void protocolInfoSplitsFieldsAndDlnaFeatures() {
        // The fourth field is split at ';' into DLNA parameters; the trailing BAD has no '=' and
        // must be skipped without failing the parse, and the absent DLNA.ORG_FLAGS reads as null.
        ProtocolInfo info = ProtocolInfo.ParseProtocolInfo("http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;BAD");
        assertEquals("audio/mpeg", info.get3rdField());
        assertEquals("MP3", info.getDlnaPN());
        assertEquals("01", info.getDlnaOP());
        assertNull(info.getDlnaFlags());
        // An empty second field makes the whole string invalid, so the parser gives null rather
        // than a partly filled object.
        assertNull(ProtocolInfo.ParseProtocolInfo("http-get::audio/mpeg:*"));
    }

    @Test
    public void positionInfoKeepsTheLastValidValue() throws DMCAPIException {
        ContentPositionInfo position = new ContentPositionInfo();
        position.setRelTime("01:02:03.500");
        // 01:02:03.500 gives 1*3600 + 2*60 + 3 = 3723 seconds; the fraction .500 is dropped.
        assertEquals(3723, position.getRelTimeInt());
        position.setRelTime("NOT_IMPLEMENTED");
        // NOT_IMPLEMENTED is accepted and stored as text, but counts as 0 seconds.
        assertEquals(0, position.getRelTimeInt());
        // Minute 61, non-digits and the empty string are each refused with code 2, and after each
        // refusal the stored value must still be the last accepted one.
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

    @Test
    public void deviceItemsSortLocalFirstAndHashByUdn() {
        List<DeviceItem> devices = new ArrayList<DeviceItem>();
        for (int n = 0; n < 39; n++) // enough items for the sort to merge runs
            devices.add(new DeviceItem("TV " + n, "uuid:tv-" + n, "", "", "", "192.168.0." + n));
        devices.add(new DeviceItem("Phone", "uuid:phone", "", "", "", "127.0.0.1"));
        // Collections.sort checks the comparator's contract only while merging runs, throwing
        // IllegalArgumentException if compareTo is inconsistent; the loopback device must still
        // sort first.
        Collections.sort(devices);
        assertEquals("uuid:phone", devices.get(0).getUdn());
        HashSet<DeviceItem> set = new HashSet<DeviceItem>(devices);
        // Same UDN under another name: the set stays at 40, so equality and hashing go by UDN
        // alone.
        set.add(new DeviceItem("Phone again", "uuid:phone", "", "", "", "127.0.0.1"));
        assertEquals(40, set.size());
    }
}
