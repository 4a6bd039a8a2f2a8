/*
 * Base for every cell binding: it keeps the inflated view for its lifetime and the view model most
 * recently bound to it.
 */
package com.brivitra.clinical.brain.viewmodel;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public abstract class CellBinding<ViewModelType extends CellViewModel> {

    private ViewModelType viewModel;

    private final View view;

    /**
     * Throws NullPointerException if called before the first bind.
     */
    public final ViewModelType getViewModel() {
        ViewModelType modelType = viewModel;
        if (modelType == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        return modelType;
    }

    public final View getView() {
        return view;
    }

    /**
     * Stores the model before calling bindView, so subclasses can read getViewModel there. Binding
     * again replaces the model, which lets one view be reused for another cell.
     */
    public final void bind(ViewModelType value) {
        Intrinsics.checkParameterIsNotNull(value, "value");
        viewModel = value;
        bindView();
    }

    public abstract void bindView();

    public CellBinding(View view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        this.view = view;
    }
}
