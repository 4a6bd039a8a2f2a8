/*
 * A horizontal control whose decrement and increment buttons move an integer value by a fixed step
 * and keep it between a minimum and a maximum. Limits and step are read from styled attributes at
 * construction; the buttons are looked up and wired in onFinishInflate, and until then
 * updateButtons does nothing. Each press goes through step, which clamps, refreshes which buttons
 * are enabled and then tells the delegate; the setters change the value without notifying it.
 */
package com.brivitra.clinical.lab.orderinquiry;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.resource.ids.AppColors;
import com.brivitra.haiku.android.AppDrawables;
import app.resource.ids.AppIds;
import app.resource.ids.AppLayouts;
import app.resource.ids.ResourceIds;

public class PrintLabelStepper extends LinearLayout
{
    /**
     * Called after every button press, even when clamping left the value unchanged; read the new
     * value with getValue.
     */
    public interface ChangeListener
    {
        void onValueChanged();
    }

    private Button decrementButton;
    private Button incrementButton;
    private ChangeListener delegate;
    private int maximumValue;
    private int minimumValue;
    private int stepValue;
    /**
     * Starts at 0; the minimum and maximum setters pull it into range.
     */
    private int value;

    public PrintLabelStepper(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, AppColors.print_label_stepper_style);
    }

    public PrintLabelStepper(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initLayout(context);
        readAttributes(context, attributeSet);
    }

    private void initLayout(Context context)
    {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(AppLayouts.print_label_stepper,this);
        setOrientation(LinearLayout.HORIZONTAL);
        setBaselineAligned(false);
    }

    private void readAttributes(Context context, AttributeSet attributeSet)
    {
        // Missing attributes fall back to the full int range and a step of 1.
        TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(attributeSet, ResourceIds.ATTRS_FIRST, 0, 0);
        try {
            // The minimum is applied before the maximum, so with a minimum of 5 the starting 0
            // becomes 5, and a maximum of 3 would then lower it to 3 while the minimum stays 5.
            setMinimumValue(obtainStyledAttributes.getInteger(ResourceIds.OPTION_SECOND, Integer.MIN_VALUE));
            setMaximumValue(obtainStyledAttributes.getInteger(ResourceIds.OPTION_FIRST, Integer.MAX_VALUE));
            setStepValue(obtainStyledAttributes.getInteger(ResourceIds.OPTION_THIRD, 1));
        } finally {
            // The TypedArray must be recycled even if reading throws, hence the finally.
            obtainStyledAttributes.recycle();
        }
    }

    private void step(boolean forward)
    {
        // Example: minimum 1, maximum 10, step 3 and value 9; a forward step gives 12, which is
        // clamped to 10, and the increment button is then disabled.
        int incrementAmount = (this.stepValue * (forward ? 1 : -1));

        this.value = this.value + incrementAmount;

        if (this.value < this.minimumValue) {
            value = minimumValue;
        } else if (this.value > this.maximumValue) {
            value = this.maximumValue;
        }

        updateButtons();

        ChangeListener changeListener = this.delegate;
        if (changeListener != null) {
            changeListener.onValueChanged();
        }
    }

    private void updateButtons()
    {
        Button button = this.decrementButton;
        // Both buttons are null until onFinishInflate finds them, so calls from the constructor's
        // setters change only the value.
        if (button != null && this.incrementButton != null) {
            boolean canIncrement = false;
            button.setEnabled(this.value > this.minimumValue);
            Button plusButton = this.incrementButton;
            if (this.value < this.maximumValue) {
                canIncrement = true;
            }
            plusButton.setEnabled(canIncrement);
        }
    }

    public ChangeListener getDelegate() {
        return this.delegate;
    }

    public int getMaximumValue() {
        return this.maximumValue;
    }

    public int getMinimumValue() {
        return this.minimumValue;
    }

    public int getStepValue() {
        return this.stepValue;
    }

    public int getValue() {
        return this.value;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.decrementButton = (Button) findViewById(AppIds.stepper_decrement_button);
        // Button clicks are the only path into step, and so the only path that notifies the
        // delegate.
        this.decrementButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                step(false);
            }
        });
        this.incrementButton = (Button) findViewById(AppIds.stepper_increment_button);
        this.incrementButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                step(true);
            }
        });
        if (Build.VERSION.SDK_INT < 23) {
            this.decrementButton.setBackground(getResources().getDrawable(AppDrawables.stepper_decrement_background));
            this.incrementButton.setBackground(getResources().getDrawable(AppDrawables.stepper_increment_background));
        }
        // Sets the initial enabled state now that both buttons exist; a value at the minimum, for
        // example, leaves decrement disabled.
        updateButtons();
    }

    public void setDelegate(ChangeListener changeListener) {
        this.delegate = changeListener;
    }

    public void setMaximumValue(int max) {
        this.maximumValue = max;
        int current = this.value;
        if (current > max) {
            this.value = max;
            updateButtons();
        }
    }

    public void setMinimumValue(int min) {
        this.minimumValue = min;
        int current = this.value;
        if (current < min) {
            this.value = min;
            updateButtons();
        }
    }

    public void setStepValue(int step) {
        this.stepValue = step;
    }

    public void setValue(int newValue) {
        // Out-of-range values are ignored without error, leaving the current value in place.
        if (newValue >= this.minimumValue && newValue <= this.maximumValue) {
            this.value = newValue;
            updateButtons();
        }
    }
}
