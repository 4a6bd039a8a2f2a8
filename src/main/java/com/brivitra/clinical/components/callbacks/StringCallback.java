package com.brivitra.clinical.components.callbacks;

/**
 * String callback; it only redeclares accept with its own parameter name.
 */
public interface StringCallback extends ValueCallback<String> {

    void accept(String list);
}
