/*
 * The wire names of annotated transport classes: names from annotations on fields, getters and
 * setters, property names for the rest, local members kept off the wire, nested lists both ways.
 */
package com.brivitra.communication.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.brivitra.clinical.mar.releasingblood.ReleasableBloodOrder;
import com.brivitra.clinical.mar.services.GetReleasableBloodOrdersDetails;
import com.brivitra.communication.transport.TransportField;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.messages.MessageField;

public class TransportNamesTest {
    /**
     * The shared Gson from TransportNames applies the transport naming rules in both directions.
     */
    private final Gson gson = TransportNames.getGson();

    /**
     * Each member takes its name from a different source: an annotated field, an annotated getter,
     * an annotated setter, and an unannotated list.
     */
    static final class Item {
        @MessageField(transportName = "ITEM_ID")
        String mItemId;
        private List<Item> _children;
        private String _draft;
        private int _count;

        @TransportField(local = true)
        public String getDraft() {
            return _draft;
        }

        @TransportField(transportName = "Total")
        public void setCount(int count) {
            _count = count;
        }
    }

    @Test
    public void namesLocalFieldsAndNestedLists() {
        Item child = new Item();
        child.mItemId = "C";
        Item item = new Item();
        item.mItemId = "P";
        item._draft = "not sent";
        item._count = 3;
        item._children = new ArrayList<>(Arrays.asList(child));

        // Serializing gives ITEM_ID from the field annotation, Total from the setter annotation,
        // no Draft because its getter is marked local, and Children for the unannotated list.
        JsonObject json = gson.toJsonTree(item).getAsJsonObject();
        assertEquals("P", json.get("ITEM_ID").getAsString());
        assertEquals(3, json.get("Total").getAsInt());
        assertFalse(json.has("Draft"));
        assertEquals("C", json.getAsJsonArray("Children").get(0).getAsJsonObject().get("ITEM_ID").getAsString());

        // Draft is added to the JSON so the local rule can be checked on reading too: _draft stays
        // null.
        json.addProperty("Draft", "from server");
        Item back = gson.fromJson(json, Item.class);
        // The nested list reads back into Item objects with their own ITEM_ID.
        assertEquals("C", back._children.get(0).mItemId);
        assertEquals(3, back._count);
        assertNull(back._draft);
    }

    @Test
    public void appTransportClassesRoundTrip() {
        ReleasableBloodOrder order = new ReleasableBloodOrder();
        order.setOrderID("O1");
        order.setTransfuse(true);
        order.setSpecialRequirements(new ArrayList<>(Arrays.asList("Irradiated")));
        GetReleasableBloodOrdersDetails.Response response = new GetReleasableBloodOrdersDetails.Response();
        response.setBloodOrdersToRelease(new ArrayList<>(Arrays.asList(order)));

        String json = gson.toJson(response);
        JsonObject sent = gson.fromJson(json, JsonObject.class).getAsJsonArray("BloodOrdersToRelease").get(0).getAsJsonObject();
        // The transfuse flag is written under IsTransfuse, the same key the command test's server
        // reply uses.
        assertEquals(true, sent.get("IsTransfuse").getAsBoolean());
        assertEquals("Irradiated", sent.getAsJsonArray("SpecialRequirements").get(0).getAsString());
        ReleasableBloodOrder back = gson.fromJson(json, GetReleasableBloodOrdersDetails.Response.class).getBloodOrdersToRelease().get(0);
        assertEquals("O1", back.getOrderID());
        // className gives the wire name of a transport class, here the full server-side name.
        assertEquals("Epic.Mobile.MAR.Blood.ReleasableBloodOrder", TransportNames.className(ReleasableBloodOrder.class));
    }
}
