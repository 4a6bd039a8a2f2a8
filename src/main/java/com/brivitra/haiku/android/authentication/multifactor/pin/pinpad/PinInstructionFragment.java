/*
 * Shows the instruction text from the PIN setup response, with a Continue button, an animated
 * view, and a barcode view placed first in its container. The text travels in the secure
 * arguments, so it is read again after recreation. Continue is passed on to the host's
 * InstructionListener. The animation runs only while the fragment is resumed: it starts in
 * onResume and is cleared in onPause.
 */
package com.brivitra.haiku.android.authentication.multifactor.pin.pinpad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitra.haiku.android.AnimationResources;
import com.brivitra.haiku.android.AppDrawables;
import com.brivitra.haiku.android.ResourceIds;
import com.brivitra.haiku.android.ViewIds;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.view.BarcodeView;

public class PinInstructionFragment extends BaseFragment<Object, PinInstructionFragment.InstructionListener> {

    private String instruction;
    private View animatedView;

    public static PinInstructionFragment newInstance(String instruction) {
        Bundle args = new Bundle();
        // Read back under the same key in onCreateSecure.
        args.putString("firstStepInstruction", instruction);

        PinInstructionFragment fragment = new PinInstructionFragment();
        fragment.setSecureArguments(args);

        return fragment;
    }

    @Override
    public void onCreateSecure(Bundle savedInstanceState) {
        super.onCreateSecure(savedInstanceState);

        instruction = getSecureArguments().getString("firstStepInstruction");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceIds.pinInstructionFragment, container, false);
        TextView title = rootView.findViewById(ViewIds.pinInstruction);
        title.setText(instruction);
        // Kept for the animation calls; onResume runs after onCreateView, so this is set before
        // startAnimation uses it.
        animatedView = rootView.findViewById(ViewIds.pinInstructionAnimation);

        View btn = rootView.findViewById(ViewIds.pinContinueButton);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentHost().onContinue();
            }
        });

        RelativeLayout parentContainer = rootView.findViewById(ViewIds.pinInstructionContainer);
        BarcodeView qrCodeView =
                new BarcodeView(this.getContext(), AppDrawables.barcodePin, BarcodeView.Type.BarcodePin);
        // Index 0 puts the barcode view beneath the other children in drawing order.
        parentContainer.addView(qrCodeView,0);

        return rootView;
    }

    private void startAnimation() {
        // The animation is loaded anew on every resume.
        Animation animation = AnimationUtils.loadAnimation(getContext(), AnimationResources.pinInstruction);
        animatedView.startAnimation(animation);
    }

    private void stopAnimation() {
        // Clearing it on pause stops the animation while the screen is not in the foreground.
        animatedView.clearAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAnimation();
    }

    public interface InstructionListener {
        void onContinue();
    }

}
