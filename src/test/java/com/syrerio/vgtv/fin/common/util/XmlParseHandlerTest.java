/*
 * Parses small update XML strings through XmlParseHandler into AppUpdateInfo. Property keys fill
 * fields whatever their letter case, and unknown keys are ignored. With the data element's status
 * at 1 the fields are filled; with status 0 they stay null.
 */
package com.syrerio.vgtv.fin.common.util;

import android.util.Xml;

import com.syrerio.vgtv.fin.common.bean.xml.AppUpdateInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class XmlParseHandlerTest {

    @Test
    public void propertiesFillTheFieldsByKeyInAnyCaseOnlyUnderAnAvailableDataElement() throws Exception {
        AppUpdateInfo info = parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data status=\"1\">"
                + "<property key=\"Version\" value=\"1.001\"/><property key=\"MINVER\" value=\"1.000\"/>"
                + "<property key=\"path\" value=\"http://res.example/a.apk\"/><property key=\"other\" value=\"x\"/></data>");
        assertEquals("1.001", info.getVersion());
        assertEquals("1.000", info.getMinVer());
        assertEquals("http://res.example/a.apk", info.getPath());
        // No info property was given, so that field keeps its null default.
        assertNull(info.getInfo());

        AppUpdateInfo closed = parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data status=\"0\">"
                + "<property key=\"version\" value=\"1.001\"/></data>");
        assertNull(closed.getVersion());
    }

    private static AppUpdateInfo parse(String xml) throws Exception {
        // A one-element array carries the result out of the anonymous listener, which can only
        // capture effectively final locals. The listener must have run by the time Xml.parse
        // returns.
        final Object[] result = new Object[1];
        Xml.parse(xml, new XmlParseHandler(AppUpdateInfo.class, new XmlParseHandler.OnXmlParseListener() {
            @Override
            public void onResult(boolean success, Object obj) {
                result[0] = obj;
            }
        }));
        return (AppUpdateInfo) result[0];
    }
}
