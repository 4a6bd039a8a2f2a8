/*
 * Callback that shows or hides loading and reports save or onCancel2.
 */
package com.brivitra.clinical.components.callbacks;

public interface LoadingListener {

    void showLoading();

    void hideLoading();

    void onSave();

    void onCancel2();
}
