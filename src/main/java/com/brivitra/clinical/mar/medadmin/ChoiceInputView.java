/*
 * Single-choice question widget: a spinner of option titles, plus a text field shown beside it
 * when the chosen option equals the entry's getOtherText value. bind wraps the CategoryDataEntry
 * in a ChoiceViewModelBinder: spinner positions become applyValue calls and typed text setDetail
 * calls. bindSpinner and bindOtherEditText push the entry's options, requirement, selection
 * and enabled state into the widgets and install listeners that write changes back. The binder and
 * adapter are replaced on every bind, and every listener and onInterceptTouchEvent goes through
 * them, so bind must run before the view gets any events.
 */
package com.brivitra.clinical.mar.medadmin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.brivitra.clinical.components.callbacks.ValueCallback;
import com.brivitra.clinical.controls.InputControls.RequirementSpinnerAdapter;
import com.brivitra.clinical.controls.InputControls.RoverEditText;
import com.brivitra.clinical.controls.InputControls.RoverSpinner;
import com.brivitra.clinical.mar.MarColorIds;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.dataentry.CategoryDataEntry;
import com.brivitra.clinical.mar.dataentry.DataEntry;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.haiku.android.text.KeyboardUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ChoiceInputView extends InflatingLinearLayout {
    /**
     * Rebuilt on every bind. The selection listener reads it through adapterOf.
     */
    private RequirementSpinnerAdapter<?> adapter;
    /**
     * Null until bind runs. Every accessor that reaches it earlier throws
     * UninitializedPropertyAccessException.
     */
    private ChoiceViewModelBinder binder;
    private final RoverEditText otherEditText;
    private final RoverSpinner spinner;

    /**
     * Translates between spinner positions and the CategoryDataEntry. Position -1 means no
     * selection throughout.
     */
    private final class ChoiceViewModelBinder {
        private final CategoryDataEntry viewModel;

        public ChoiceViewModelBinder(CategoryDataEntry categoryDataEntry) {
            Intrinsics.checkParameterIsNotNull(categoryDataEntry, "viewModel");
            this.viewModel = categoryDataEntry;
        }

        public final String getAnswerText() {
            return this.viewModel.getDetail();
        }

        public final List<String> getOptions() {
            List<String> options = this.viewModel.getOptions();
            Intrinsics.checkExpressionValueIsNotNull(options, "viewModel.options");
            return options;
        }

        public final String getOtherText() {
            return this.viewModel.getValue();
        }

        public final DataRequirement getRequirement() {
            // The requirement is reported only while the entry is unset. Once the entry has a
            // value, the widgets receive None.
            return this.viewModel.isUnset() ? this.viewModel.getRequirement() : DataRequirement.None;
        }

        public final int getSelectedIndex() {
            // Returns -1 when there is no display value or it is not among the options. For
            // example, options [A, B] with display value B give 1.
            return this.viewModel.getDisplayValue() != null ? this.viewModel.getOptions().indexOf(this.viewModel.getDisplayValue()) : -1;
        }

        public final boolean isDisabled() {
            return this.viewModel.isReadOnly();
        }

        /**
         * The index must be -1 or inside the options. -1 applies null and clears the value, and
         * any other index applies that option's text.
         */
        public final void selectOption(int i) {
            CategoryDataEntry categoryDataEntry = this.viewModel;
            String value = null;
            if (i != -1) {
                value = categoryDataEntry.getOptions().get(i);
            }
            categoryDataEntry.applyValue(value);
        }

        public final void setAnswerText(String str) {
            Intrinsics.checkParameterIsNotNull(str, "text");
            // Typed text is kept as the entry's detail, which bindOtherEditText shows again, so the
            // chosen option stays the value.
            this.viewModel.setDetail(str);
        }
    }

    /**
     * Default-argument constructor: bit 2 of mask replaces attributeSet with null and bit 4
     * replaces i with 0. Mask 6, which createInputView passes, therefore gives (context, null, 0).
     */
    public ChoiceInputView(Context context, AttributeSet attributeSet, int i, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : i);
    }

    /**
     * Refreshes the text field from the binder: requirement, detail text and enabled state. It
     * then installs a change listener that applies each edit.
     */
    private final void bindOtherEditText() {
        RoverEditText roverEditText = this.otherEditText;
        ChoiceViewModelBinder choiceViewModelBinder = this.binder;
        if (choiceViewModelBinder != null) {
            roverEditText.setRequirement(choiceViewModelBinder.getRequirement());
            ChoiceViewModelBinder choiceViewModelBinder2 = this.binder;
            if (choiceViewModelBinder2 != null) {
                roverEditText.setText(choiceViewModelBinder2.getAnswerText());
                ChoiceViewModelBinder choiceViewModelBinder3 = this.binder;
                if (choiceViewModelBinder3 != null) {
                    roverEditText.setEnabled(!choiceViewModelBinder3.isDisabled());
                    // Each bind installs a new listener. The listener looks the binder up when it
                    // fires, so each edit goes to whichever entry is bound at that moment.
                    roverEditText.setChangeListener(new ValueCallback<Object>() {
                        @Override
                        public final void accept(Object value) {
                            ChoiceInputView.binderOf(ChoiceInputView.this).setAnswerText(value.toString());
                        }
                    });
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("binder");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("binder");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("binder");
        throw null;
    }

    @SuppressLint({"ClickableViewAccessibility"})
    private final void bindSpinner() {
        ChoiceViewModelBinder choiceViewModelBinder = this.binder;
        if (choiceViewModelBinder != null) {
            // Enables or disables the whole layout; the spinner itself is set further down.
            setEnabled(!choiceViewModelBinder.isDisabled());
            ChoiceViewModelBinder choiceViewModelBinder2 = this.binder;
            if (choiceViewModelBinder2 != null) {
                // A disabled entry gets the disabled tint. Otherwise the color is 0, which is
                // fully transparent, so SRC_ATOP leaves the background as drawn.
                int tintColor = choiceViewModelBinder2.isDisabled() ? androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(getContext(), MarColorIds.disabledTint) : 0;
                Spinner spinner2 = this.spinner;
                Intrinsics.checkExpressionValueIsNotNull(spinner2, "spinner");
                Drawable background = spinner2.getBackground();
                Intrinsics.checkExpressionValueIsNotNull(background, "spinner.background");
                // The filter reaches only this spinner, because the constructor gave it its own
                // mutated copy of the background.
                background.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP));
                Context context = getContext();
                ChoiceViewModelBinder choiceViewModelBinder3 = this.binder;
                if (choiceViewModelBinder3 != null) {
                    List<String> options = choiceViewModelBinder3.getOptions();
                    ChoiceViewModelBinder choiceViewModelBinder4 = this.binder;
                    if (choiceViewModelBinder4 != null) {
                        // A fresh adapter on every bind carries the options and the requirement,
                        // which depends on whether the entry is unset.
                        this.adapter = new RequirementSpinnerAdapter<>(context, options, choiceViewModelBinder4.getRequirement());
                        Spinner spinner3 = this.spinner;
                        Intrinsics.checkExpressionValueIsNotNull(spinner3, "spinner");
                        RequirementSpinnerAdapter<?> requirementSpinnerAdapter = this.adapter;
                        if (requirementSpinnerAdapter != null) {
                            spinner3.setAdapter(requirementSpinnerAdapter);
                            RoverSpinner roverSpinner = this.spinner;
                            ChoiceViewModelBinder choiceViewModelBinder5 = this.binder;
                            if (choiceViewModelBinder5 != null) {
                                // The starting position comes from the entry's display value, or
                                // -1 when nothing matches.
                                roverSpinner.setSelection(choiceViewModelBinder5.getSelectedIndex());
                                RoverSpinner roverSpinner2 = this.spinner;
                                Intrinsics.checkExpressionValueIsNotNull(roverSpinner2, "spinner");
                                ChoiceViewModelBinder choiceViewModelBinder6 = this.binder;
                                if (choiceViewModelBinder6 != null) {
                                    roverSpinner2.setEnabled(!choiceViewModelBinder6.isDisabled());
                                    // Hides the soft keyboard when a press starts (action 0 is
                                    // ACTION_DOWN). Returning false lets the spinner handle the
                                    // touch and open as usual.
                                    this.spinner.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public final boolean onTouch(View view, MotionEvent motionEvent) {
                                            Intrinsics.checkExpressionValueIsNotNull(motionEvent, "motionEvent");
                                            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                                KeyboardUtils.hideKeyboard(ChoiceInputView.this.getContext(), view);
                                            }
                                            return false;
                                        }
                                    });
                                    Spinner spinner4 = this.spinner;
                                    Intrinsics.checkExpressionValueIsNotNull(spinner4, "spinner");
                                    spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override // android.widget.AdapterView.OnItemSelectedListener
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                                            // The position is read from the adapter rather than
                                            // from the callback's index. The adapter is then
                                            // refreshed, and the binder applies that option or
                                            // clears the value for -1.
                                            int selectedPosition = ChoiceInputView.adapterOf(ChoiceInputView.this).getSelectedPosition();
                                            ChoiceInputView.adapterOf(ChoiceInputView.this).notifyDataSetChanged();
                                            ChoiceInputView.binderOf(ChoiceInputView.this).selectOption(selectedPosition);
                                            boolean isOther = false;
                                            // The text field is needed only when a real position
                                            // is selected, the entry reports non-null other text,
                                            // and the selected option equals that text.
                                            if (!(selectedPosition == -1 || ChoiceInputView.binderOf(ChoiceInputView.this).getOtherText() == null || !Intrinsics.areEqual(ChoiceInputView.binderOf(ChoiceInputView.this).getOptions().get(selectedPosition), ChoiceInputView.binderOf(ChoiceInputView.this).getOtherText()))) {
                                                isOther = true;
                                            }
                                            if (isOther) {
                                                Spinner spinnerOf = ChoiceInputView.spinnerOf(ChoiceInputView.this);
                                                Intrinsics.checkExpressionValueIsNotNull(spinnerOf, "spinner");
                                                // Width 0 with weight 4 lets the spinner share the
                                                // row with the text field, which is made visible
                                                // (visibility 0 is VISIBLE). The field then takes
                                                // focus and opens the keyboard for typing.
                                                spinnerOf.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4.0f));
                                                RoverEditText otherEditTextOf = ChoiceInputView.otherEditTextOf(ChoiceInputView.this);
                                                Intrinsics.checkExpressionValueIsNotNull(otherEditTextOf, "otherEditText");
                                                otherEditTextOf.setVisibility(View.VISIBLE);
                                                otherEditTextOf.setEnabled(!ChoiceInputView.binderOf(ChoiceInputView.this).isDisabled());
                                                ChoiceInputView.otherEditTextOf(ChoiceInputView.this).requestFocus();
                                                KeyboardUtils.showKeyboard(ChoiceInputView.this.getContext(), ChoiceInputView.otherEditTextOf(ChoiceInputView.this));
                                                return;
                                            }
                                            // Any other choice hides the keyboard, gives the
                                            // spinner weight 10 and sets the text field to GONE
                                            // and disabled. bindOtherEditText sets its enabled
                                            // state from the entry again on the next bind.
                                            KeyboardUtils.hideKeyboard(ChoiceInputView.this.getContext(), ChoiceInputView.otherEditTextOf(ChoiceInputView.this));
                                            Spinner spinnerOf2 = ChoiceInputView.spinnerOf(ChoiceInputView.this);
                                            Intrinsics.checkExpressionValueIsNotNull(spinnerOf2, "spinner");
                                            spinnerOf2.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 10.0f));
                                            RoverEditText otherEditTextOf2 = ChoiceInputView.otherEditTextOf(ChoiceInputView.this);
                                            Intrinsics.checkExpressionValueIsNotNull(otherEditTextOf2, "otherEditText");
                                            otherEditTextOf2.setVisibility(View.GONE);
                                            RoverEditText otherEditTextOf3 = ChoiceInputView.otherEditTextOf(ChoiceInputView.this);
                                            Intrinsics.checkExpressionValueIsNotNull(otherEditTextOf3, "otherEditText");
                                            otherEditTextOf3.setEnabled(false);
                                        }

                                        @Override // android.widget.AdapterView.OnItemSelectedListener
                                        public void onNothingSelected(AdapterView<?> adapterView) {
                                            // When the spinner reports no selection, the entry's
                                            // value is cleared.
                                            ChoiceInputView.binderOf(ChoiceInputView.this).selectOption(-1);
                                        }
                                    });
                                    return;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("binder");
                                throw null;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("binder");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("adapter");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("binder");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("binder");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("binder");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("binder");
        throw null;
    }

    /**
     * Static accessors used by the listeners. adapterOf and binderOf throw
     * UninitializedPropertyAccessException if bind has not run yet.
     */
    public static final RequirementSpinnerAdapter adapterOf(ChoiceInputView choiceInputView) {
        RequirementSpinnerAdapter<?> requirementSpinnerAdapter = choiceInputView.adapter;
        if (requirementSpinnerAdapter != null) {
            return requirementSpinnerAdapter;
        }
        Intrinsics.throwUninitializedPropertyAccessException("adapter");
        throw null;
    }

    public static final ChoiceViewModelBinder binderOf(ChoiceInputView choiceInputView) {
        ChoiceViewModelBinder choiceViewModelBinder = choiceInputView.binder;
        if (choiceViewModelBinder != null) {
            return choiceViewModelBinder;
        }
        Intrinsics.throwUninitializedPropertyAccessException("binder");
        throw null;
    }

    public static final RoverEditText otherEditTextOf(ChoiceInputView choiceInputView) {
        return choiceInputView.otherEditText;
    }

    public static final RoverSpinner spinnerOf(ChoiceInputView choiceInputView) {
        return choiceInputView.spinner;
    }

    @Override // com.brivitra.clinical.mar.medadmin.InflatingLinearLayout
    public <T extends DataEntry> void bind(T t) {
        // The cast needs a CategoryDataEntry, which is what bindQuestion builds for this view
        // type; any other entry throws ClassCastException. The spinner is bound before the text
        // field.
        Intrinsics.checkParameterIsNotNull(t, "viewModel");
        this.binder = new ChoiceViewModelBinder((CategoryDataEntry) t);
        bindSpinner();
        bindOtherEditText();
    }

    @Override // com.brivitra.clinical.mar.medadmin.InflatingLinearLayout
    public int getLayoutToInflate() {
        // This layout must contain MarIds.spinner and MarIds.otherEditText, because the
        // constructor looks them up.
        return MarLayouts.choiceInputView;
    }

    @Override // android.view.ViewGroup, com.brivitra.clinical.mar.medadmin.InflatingLinearLayout
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Every touch first goes through ViewFocusKt.captureFocus. A disabled entry then returns
        // true, so the spinner and text field receive no touches, while an enabled one lets
        // touches through to them.
        ViewFocusKt.captureFocus(this, true);
        ChoiceViewModelBinder choiceViewModelBinder = this.binder;
        if (choiceViewModelBinder != null) {
            return choiceViewModelBinder.isDisabled();
        }
        Intrinsics.throwUninitializedPropertyAccessException("binder");
        throw null;
    }

    public ChoiceInputView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        Intrinsics.checkParameterIsNotNull(context, "context");
        // The child views are looked up right after the super call, so the layout must already be
        // inflated by then.
        RoverSpinner roverSpinner = (RoverSpinner) findViewById(MarIds.spinner);
        Drawable background = roverSpinner.getBackground();
        Intrinsics.checkExpressionValueIsNotNull(background, "background");
        // The background is replaced with a new copy of its constant state and mutated. This keeps
        // the color filter set in bindSpinner from spreading to other drawables that share that
        // state.
        Drawable.ConstantState constantState = background.getConstantState();
        Drawable newDrawable = constantState == null ? null : constantState.newDrawable();
        roverSpinner.setBackground(newDrawable == null ? null : newDrawable.mutate());
        this.spinner = roverSpinner;
        this.otherEditText = (RoverEditText) findViewById(MarIds.otherEditText);
    }
}
