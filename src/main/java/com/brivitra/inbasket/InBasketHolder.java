/*
 * Keeps the signed-in user's loaded in-basket for every screen of the session: the folder load
 * resets it and puts the new one in, the folder, list and message screens read it.
 */
package com.brivitra.inbasket;

import com.brivitra.communication.EpicSettings;

public class InBasketHolder {
    private InBasketResponse inBasket;

    public static InBasketResponse getInBasket(EpicSettings settings) {
        return settings.sharedObject(InBasketHolder.class).inBasket;
    }

    public static void setInBasket(EpicSettings settings, InBasketResponse inBasket) {
        settings.sharedObject(InBasketHolder.class).inBasket = inBasket;
    }

    public static void resetInBasket(EpicSettings settings) {
        setInBasket(settings, null);
    }
}
