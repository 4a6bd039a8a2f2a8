/*
 * One list of the MAR (a tab of the med list, the cart, or a pending session's admins): its
 * sections of rows and the tab it is shown on.
 */
package com.brivitra.clinical.model.mar;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MedList implements Serializable {
    private ArrayList<ListSection> sections = new ArrayList<>();
    private Tab tab;
    private boolean isCart;
    boolean isPendingSessionList;
    /** The cart this list shows (forCart): its rows follow the cart's admins. */
    private Cart cart;

    public List<ListSection> getSections() {
        if (cart != null) {
            ListSection section = new ListSection();
            for (Admin admin : cart.getAdmins().values()) {
                section.getItems().add(new ListItem(admin.getOrderID(), admin.getInstantAdministered(), null));
            }
            sections.clear();
            if (!section.getItems().isEmpty()) {
                sections.add(section);
            }
        }
        return sections;
    }

    public Tab getTab() {
        return tab;
    }

    public void setTab(Tab tab) {
        this.tab = tab;
    }

    public boolean isCart() {
        return isCart;
    }

    public boolean isCartOrPendingSessionList() {
        return isCart || isPendingSessionList;
    }

    /**
     * @return the rows of all sections.
     */
    public int getTotalItems() {
        int total = 0;
        for (ListSection section : getSections()) {
            total += section.getItems().size();
        }
        return total;
    }

    /**
     * Gives each section without a header its name as header.
     */
    public void updateLocalizedStrings(Context context, MARSession session) {
        for (ListSection section : sections) {
            section.localize();
        }
    }

    /**
     * The cart as a list: one section with a row per admin in the cart (in the cart's order), as
     * the cart holds them when the list is read; none while the cart is empty.
     */
    public static MedList forCart(Cart cart) {
        MedList list = new MedList();
        list.isCart = true;
        list.tab = new Tab();
        list.cart = cart;
        return list;
    }
}
