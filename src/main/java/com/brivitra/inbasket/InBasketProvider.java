/*
 * A screen that holds the loaded in-basket for the screens inside it.
 */
package com.brivitra.inbasket;

public interface InBasketProvider {
    InBasketResponse getInBasket();
}
