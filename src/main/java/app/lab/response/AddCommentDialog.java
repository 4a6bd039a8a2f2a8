/*
 * Lets the user type or edit one comment in a modal alert dialog and hands it back to the target
 * fragment. The caller builds arguments with createArguments, sets a target fragment that
 * implements CommentListener, and then shows the dialog. onAttach captures that fragment as the
 * listener, and onCreateDialog reads the comment and the answer index. On a configuration change
 * the text typed so far is saved under its own key, and it is used instead of the initial comment
 * when the dialog is rebuilt. Done sends the text and the index to the listener; Cancel or
 * dismissal sends nothing.
 */
package app.lab.response;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.brivitra.clinical.components.dialogs.NavigationAwareDialog;
import com.brivitra.haiku.android.text.KeyboardUtils;

import app.resource.ids.AppIds;
import app.resource.ids.AppLayouts;
import app.resource.ids.AppStrings;
import app.alerts.core.LabDialogs;

/**
 * Represents a dialog where users can enter or edit comments.
 */
public class AddCommentDialog extends NavigationAwareDialog {

//region Constants

    /// <summary>
    /// The key for the arguments bundle containing the initial comment.
    /// </summary>
    protected static final String ArgInitialComment = "AddCommentDialogInitialComment";

    /// <summary>
    /// The key for the arguments bundle containing the index of the question's answer to which
    /// the comment will apply.
    /// </summary>
    protected static final String ArgAnswerIndex = "AddCommentDialogAnswerIndex";

    /// <summary>
    /// The key for the bundle containing the comment that has been entered. This is in its own key because
    /// we want to store what has been typed to the bundle in onSaveInstanceState() so it persists.
    /// </summary>
    protected static final String ArgCurrentComment = "AddCommentDialogCurrentComment";

//endregion

//region Fields

    /// <summary>
    /// The input field at which the user enters the comment.
    /// </summary>
    private EditText commentInput;

    /// <summary>
    /// The listener that the comment should be sent to.
    /// </summary>
    private CommentListener listener;

    /// <summary>
    /// The 0-based index of the answer within the question's list of answers to which this comment
    /// will be applied. It is passed by the client that created the dialog as ArgAnswerIndex.
    /// </summary>
    private int answerIndex;

//endregion

//region Public Methods

    /// <summary>
    /// Creates an arguments bundle of the correct type with the given initial comment.
    /// </summary>
    public static Bundle createArguments(String initialComment, int answerIndex) {
        // Only the initial comment and the index go in here. ArgCurrentComment is written only by
        // onSaveInstanceState, so a fresh dialog always starts from the initial comment.
        Bundle bundle = new Bundle();
        bundle.putString(ArgInitialComment, initialComment);
        bundle.putInt(ArgAnswerIndex, answerIndex);
        return bundle;
    }

//endregion

//region Overrides

    /// <summary>
    /// Verifies that a target fragment was set and that it implements the listener interface.
    /// </summary>
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A missing target fragment is null and also fails this check, so showing the dialog
        // without setTargetFragment throws as soon as the dialog attaches.
        if (!(getTargetFragment() instanceof CommentListener)) {
            throw new IllegalStateException(AddCommentDialog.class.getName() +
                    " should have a target fragment that implements " +
                    CommentListener.class.getName());
        }
        this.listener = (CommentListener) getTargetFragment();
    }

    /// <summary>
    /// Builds the dialog.
    /// </summary>
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() == null) {
            throw new IllegalStateException("Required arguments were not passed to " +
                    AddCommentDialog.class.getName());
        }

        //
        // Pick up the comment, whether it's preexisting or was entered before a config change.
        //
        String comment;
        // Saved state wins over the arguments. If the initial comment was "abc" and the user had
        // typed "abcd" before rotating, the rebuilt dialog shows "abcd".
        if (savedInstanceState != null) {
            comment = savedInstanceState.getString(ArgCurrentComment);
        }
        else {
            comment = getArguments().getString(ArgInitialComment);
        }

        // This is read on every build; getInt yields 0 if the key is absent.
        this.answerIndex = getArguments().getInt(ArgAnswerIndex);

        // The layout is inflated with no parent because builder.setView below places it inside the
        // dialog.
        View layout = getHostActivity().getLayoutInflater().inflate(
                AppLayouts.AlertDialogEditText, null);

        //Just like comment card we want to close the keyboard when user tap outside text field
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes touches on the layout background, so they only dismiss
                // the keyboard.
                KeyboardUtils.hideKeyboard(getContext(), v);
                return true;
            }
        });

        //
        // Set up the comment input.
        //
        this.commentInput = (EditText) layout.findViewById(AppIds.EditTextValue);

        LabDialogs.styleEditText(getContext(),
                this.commentInput);
        // With the Done action and single-line, sentence-capitalized text, the keyboard offers
        // Done instead of a new-line key.
        this.commentInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        this.commentInput.setRawInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // The filter is installed before setText, so an initial or restored comment longer than
        // 2000 characters is cut to 2000, just like typed or pasted input.
        this.commentInput.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(2000)
        });
        // A null comment, such as one from arguments built with null, leaves the field empty.
        this.commentInput.setText(comment);

        //
        // Set up the dialog.
        //
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        builder.setPositiveButton(getString(AppStrings.Done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //
                // When the user hits Done, hide the keyboard and pass the comment to the listener.
                //
                KeyboardUtils.hideKeyboard(getContext(), commentInput);
                // The listener is cleared in onDetach, so a click that arrives after detachment is
                // dropped instead of reaching a detached fragment.
                if (listener != null) {
                    // The text is sent exactly as it stands, even when empty. Clearing the field
                    // and pressing Done submits "" rather than keeping the old comment.
                    listener.onCommentSubmitted(commentInput.getText().toString(), answerIndex);
                }
            }
        });
        // With a null listener, Cancel only dismisses the dialog and reports nothing.
        builder.setNegativeButton(getString(AppStrings.Cancel),  null);

        builder.setView(layout);
        // Both the builder and the dialog fragment are made cancelable, so a back press dismisses
        // the dialog without calling the listener.
        builder.setCancelable(true);
        setCancelable(true);
        return builder.create();
    }

    /// <summary>
    /// Drops the listener when detached.
    /// </summary>
    @Override
    public void onDetach() {
        super.onDetach();
        // This pairs with the null check in the Done handler.
        this.listener = null;
    }

    /// <summary>
    /// Hide the keyboard.
    /// </summary>
    @Override
    public void onPause() {
        super.onPause();
        // This runs on every pause, rotation included, so the keyboard does not stay open over
        // whatever is shown next.
        KeyboardUtils.hideKeyboard(getContext(), commentInput);
    }

    /// <summary>
    /// If there is already text in the text field, show it, but don't let the user edit it until
    /// it is touched. Otherwise, let the user edit and show the keyboard.
    /// </summary>
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onResume() {
        super.onResume();

        // Resize mode lets the dialog shrink so it stays above the keyboard.
        getDialog().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //
        // If is does not contain text, show the keyboard.
        //
        if (TextUtils.isEmpty(commentInput.getText().toString())) {
            // onResume runs on every resume, so this branch is chosen again each time from the
            // current text, not only when the dialog first appears.
            commentInput.setFocusable(true);
            commentInput.requestFocus();
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED opens the keyboard without waiting for a tap on the empty field.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        //
        // If it's got text in it, let the user read it but not edit it.
        //
        else {
            // ALWAYS_HIDDEN keeps the keyboard closed when the field already holds text.
            getDialog().getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // While the field is not focusable it cannot be edited or take a cursor; the touch
            // listener below turns focus back on.
            commentInput.setFocusable(false);
            commentInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The first touch makes the field focusable in touch mode. Returning false
                    // lets the EditText still handle that same touch, so it can take focus.
                    commentInput.setFocusableInTouchMode(true);
                    return false;
                }
            });
        }
    }

    /// <summary>
    /// Save the comment so it persists across orientation changes.
    /// </summary>
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The text is saved under ArgCurrentComment before super is called, and onCreateDialog
        // reads it back ahead of ArgInitialComment.
        outState.putString(ArgCurrentComment, this.commentInput.getText().toString());
        super.onSaveInstanceState(outState);
    }

//endregion

//region Nested Types

    /// <summary>
    /// Describes an object that can receive a comment from the AddCommentDialog. The dialog's
    /// target fragment must implement it.
    /// </summary>
    public interface CommentListener {

        /// <summary>
        /// Called when a comment has been entered, passing along the new comment and the index
        /// of the question's answer to which this comment applies.
        /// </summary>
        /// <param name="comment"> The comment that was entered. </param>
        /// <param name="answerIndex"> The 0-based index of the question's current answer list to which this comment applies. </param>
        public void onCommentSubmitted(String comment, int answerIndex);
    }

//endregion
}
