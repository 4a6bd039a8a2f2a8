/*
 * Supplies the twelve keys of the PIN pad and forwards presses to a Listener. The position decides
 * the view type: positions 0–8 are the digits 1–9, 9 is an invisible placeholder, 10 is the digit
 * 0 and 11 is the delete key. In a three-column grid this gives the usual phone layout, with 0 in
 * the middle of the last row. A digit key reports its own button text, so the label shown is the
 * value sent.
 */
package com.brivitra.haiku.android.authentication.multifactor.pin.pinpad;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.haiku.android.ResourceIds;

public class PinPadAdapter extends RecyclerView.Adapter<PinPadAdapter.PinViewHolder> {

    static class DigitHolder extends PinViewHolder {

        private final Button button = (Button) itemView;

        public DigitHolder(final ViewGroup parent, final Listener listener) {
            super(LayoutInflater.from(parent.getContext()).inflate(ResourceIds.pinPadDigitKey, parent, false));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the clicked button's current text, which bind set from the position.
                    listener.onDigit(((Button) v).getText());
                }
            });
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void bind(int index) {
            // Position 10 is the only digit holder that reaches the else branch, so it shows "0";
            // position 4, for example, shows "5".
            if (index < 9)
                button.setText(Integer.toString(index + 1));
            else
                button.setText("0");
        }
    }

    static class DeleteHolder extends PinViewHolder {

        public DeleteHolder(ViewGroup parent, final Listener listener) {
            super(LayoutInflater.from(parent.getContext()).inflate(ResourceIds.pinPadDeleteKey, parent, false));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onDelete();
                }
            });
        }

        @Override
        public void bind(int index) {
        }

    }

    static class HiddenHolder extends PinViewHolder {

        public HiddenHolder(ViewGroup parent) {
            // A bare view kept GONE fills position 9 without showing anything.
            super(new View(parent.getContext()));
            itemView.setVisibility(View.GONE);
        }

        @Override
        public void bind(int index) {
        }

    }

    static abstract class PinViewHolder extends RecyclerView.ViewHolder {

        public PinViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(int index);

    }

    public interface Listener {

        void onDigit(CharSequence value);
        void onDelete();

    }

    private final Listener listener;

    public PinPadAdapter(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The count is fixed; getItemViewType and bind both rely on positions 0 to 11.
        return 12;
    }

    @Override
    public int getItemViewType(int index) {
        switch (index) {
            case 9: return 2;
            case 11: return 1;
            default: return 0;
        }
    }

    @Override
    public PinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0: return new DigitHolder(parent, listener);
            case 1: return new DeleteHolder(parent, listener);
            case 2: return new HiddenHolder(parent);
            // An unknown type falls back to a digit key.
            default: return new DigitHolder(parent, listener);
        }
    }

    @Override
    public void onBindViewHolder(PinViewHolder holder, int index) {
        holder.bind(index);
    }
}
