/*
 * Checks that OrderInquiryNavigationDetails.getAccessLevel reports Unavailable when the server
 * lists no capabilities, and that once LAB_ANDROID_PHLEBOTOMY is listed it returns the level set
 * for the OrderInquiry security point.
 */
package com.brivitra.clinical.lab.orderinquiry;

import static org.junit.Assert.assertEquals;

import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;
import com.google.gson.Gson;

import org.junit.Test;

/** The order inquiry page is offered only on servers with the phlebotomy capability, and then as far as the OrderInquiry security point allows. */
public class OrderInquiryNavigationDetailsTest {
    @Test
    public void accessNeedsThePhlebotomyCapabilityAndFollowsTheSecurityPoint() {
        // The cast to EpicSettings picks which constructor receives the null.
        EpicSettings settings = new EpicSettings((EpicSettings) null);
        settings.setAccessibility(HaikuSecurityPoint.OrderInquiry, AccessLevel.Enabled);
        settings.setServerInfo(new ServerInfo());
        OrderInquiryNavigationDetails details = new OrderInquiryNavigationDetails();
        // A default ServerInfo lists no capabilities, so the page stays Unavailable even though
        // the security point is Enabled.
        assertEquals(AccessLevel.Unavailable, details.getAccessLevel(settings));

        // Gson builds a ServerInfo whose capabilities hold only LAB_ANDROID_PHLEBOTOMY.
        settings.setServerInfo(new Gson().fromJson("{\"capabilities\":[\"LAB_ANDROID_PHLEBOTOMY\"]}", ServerInfo.class));
        assertEquals(AccessLevel.Enabled, details.getAccessLevel(settings));
        // With the capability present, lowering the security point to Disabled comes back
        // unchanged.
        settings.setAccessibility(HaikuSecurityPoint.OrderInquiry, AccessLevel.Disabled);
        assertEquals(AccessLevel.Disabled, details.getAccessLevel(settings));
    }
}
