/*
 * A PIN keypad screen that collects exactly requiredPinLength digits and publishes them on
 * onPinEntered. Each keypad press appends a digit and refreshes the dot row. Once the length is
 * reached, the PIN is emitted and input is locked until refreshUI clears the PIN and unlocks it.
 * refreshUI runs when the view is created, from showFeedback, and after the shake from
 * showVerifyPinFailed. Cancel emits null and completes. title, description and requiredPinLength
 * must be set before the view is created, since onCreateView reads them.
 */
package com.mellarel.security.mobileaccess;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import rx.subjects.PublishSubject;

public class FidoAuthenticatorPinAuthenticationFragment extends Fragment {

    String title = null;
    String description = null;
    /**
     * Left at 0, the dot row is empty and the very first keypress emits a one-digit PIN, because a
     * length of 1 is already at least 0.
     */
    int requiredPinLength = 0;
    PublishSubject<String> onPinEntered = PublishSubject.create();
    /**
     * A string resource id, not text. refreshFeedbackView shows whatever id was last stored here.
     */
    int feedbackMessage = R.string.ggl_pin_enter;

    GridLayout mKeypadCodeGrid;
    TextView mFeedbackTextView;

    private String mPin = "";
    /**
     * Becomes false once a full PIN has been emitted, so extra presses are ignored until refreshUI
     * sets it back to true.
     */
    private Boolean mCanEnterPin = true;

    /**
     * Shrinks and fades the dot row out, then restores it and switches the prompt to the verify
     * message. Through showFeedback, this also clears the PIN and unlocks input for a second
     * entry.
     */
    void showVerifyPin() {
        animateOutIn(mKeypadCodeGrid, new Runnable() {
            @Override
            public void run() {
                showFeedback(R.string.ggl_pin_verify);
            }
        });
    }

    /**
     * Shakes the dots, then clears the PIN and unlocks input while keeping the current feedback
     * message.
     */
    void showVerifyPinFailed() {
        animateShake(mKeypadCodeGrid, new Runnable() {
            @Override
            public void run() {
                refreshUI();
            }
        });
    }

    void showFeedback(int stringResource) {
        feedbackMessage = stringResource;
        refreshUI();
    }

    private void onKeypadItemClicked(KeypadItem keypadItem) {
        if (!mCanEnterPin) {
            return;
        }

        // Digits are joined as text. For example, with a required length of 4, pressing 1, 2, 3, 4
        // emits "1234" on the fourth press.
        mPin += keypadItem.getValue();
        refreshKeypadCodeDots();

        // After the emit, input locks, so the PIN cannot grow past the required length.
        if (mPin.length() >= requiredPinLength) {
            onPinEntered.onNext(mPin);
            mCanEnterPin = false;
        }
    }

    private void onBackspaceClicked() {
        // Backspace on an empty or one-digit PIN leaves an empty string.
        mPin = mPin.length() <= 1
                ? ""
                : mPin.substring(0, mPin.length() - 1);
        refreshKeypadCodeDots();
    }

    private void onCancelledClicked() {
        // A null PIN tells the subscriber the user cancelled, which keeps it distinct from any
        // entered PIN. Completing the subject ends the stream.
        onPinEntered.onNext(null);
        onPinEntered.onCompleted();
    }

    private void refreshUI() {
        // The PIN is cleared and input unlocked together, so every refresh starts a fresh entry.
        mPin = "";
        refreshKeypadCodeDots();
        refreshFeedbackView();
        mCanEnterPin = true;
    }

    private void refreshKeypadCodeDots() {
        for (int i = 0; i < mKeypadCodeGrid.getChildCount(); i++) {
            ImageView view = (ImageView) mKeypadCodeGrid.getChildAt(i);
            // Dot i is filled when i is less than the PIN length. For example, "12" with four dots
            // fills the first two.
            view.setImageResource(mPin.length() <= i
                    ? R.drawable.ic_ggl_pin_circle
                    : R.drawable.ic_ggl_pin_circle_fill);
        }
    }

    private void refreshFeedbackView() {
        mFeedbackTextView.setText(feedbackMessage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ggl_pin_screen, container, false);

        // title and description
        ((TextView) view.findViewById(R.id.ggl_pin_title)).setText(title);
        ((TextView) view.findViewById(R.id.ggl_pin_description)).setText(description);

        // buttons
        view.findViewById(R.id.ggl_pin_backspace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackspaceClicked();
            }
        });
        ((TextView) view.findViewById(R.id.ggl_pin_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelledClicked();
            }
        });

        // feedback view
        mFeedbackTextView = (TextView) view.findViewById(R.id.ggl_pin_feedback);

        // keypad
        final GridLayout keypad = (GridLayout) view.findViewById(R.id.ggl_pin_keypad);
        for (int i = 0; i < keypad.getChildCount(); i++) {
            View keypadItem = keypad.getChildAt(i);
            // Keypad children are mapped by index to the enum order ONE to NINE, then ZERO, so the
            // layout's buttons must follow that order. A grid with more than ten children would
            // throw an index exception here.
            final KeypadItem keypadEnumItem = KeypadItem.values()[i];
            keypadItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onKeypadItemClicked(keypadEnumItem);
                }
            });
        }

        // keypad dots
        mKeypadCodeGrid = (GridLayout) view.findViewById(R.id.ggl_pin_keypad_code);
        // One column per required digit, giving a single row of dots.
        mKeypadCodeGrid.setColumnCount(requiredPinLength);
        for (int i = 0; i < requiredPinLength; i++) {
            ImageView childView = (ImageView) inflater.inflate(R.layout.ggl_pin_keypad_code_item, mKeypadCodeGrid, false);
            mKeypadCodeGrid.addView(childView, i);
        }

        setRetainInstance(true);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // refreshUI runs here because it uses mKeypadCodeGrid and mFeedbackTextView, which
        // onCreateView has only just assigned.
        refreshUI();
    }

    private void animateShake(final View view, final Runnable onAnimationEnd) {
        // translationX keyframes in pixels that swing with shrinking size and end at 0, so the
        // grid settles back where it started over 300 ms.
        final float deltas[] = {0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f};

        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", deltas).setDuration(300);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Android calls onAnimationEnd after a cancel as well, so the follow-up step runs
                // either way.
                onAnimationEnd.run();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        animator.start();
    }

    private void animateOutIn(View view, final Runnable onAnimationEnd) {
        // Fades and shrinks the view to nothing over 200 ms, then runs the end action.
        view.animate().alpha(0f).scaleX(0f).scaleY(0f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                // This restores mKeypadCodeGrid rather than the view argument. The two match only
                // when the grid itself is passed, as showVerifyPin does.
                mKeypadCodeGrid.animate().alpha(1f).scaleY(1f).scaleX(1f).setDuration(0);
                onAnimationEnd.run();
            }
        });
    }

    enum KeypadItem {
        ONE,
        TWO,
        THREE,
        FOUR,
        FIVE,
        SIX,
        SEVEN,
        EIGHT,
        NINE,
        ZERO;

        /**
         * Returns the digit that onKeypadItemClicked appends to the PIN.
         */
        String getValue() {
            switch (this) {
                case ONE:
                    return "1";
                case TWO:
                    return "2";
                case THREE:
                    return "3";
                case FOUR:
                    return "4";
                case FIVE:
                    return "5";
                case SIX:
                    return "6";
                case SEVEN:
                    return "7";
                case EIGHT:
                    return "8";
                case NINE:
                    return "9";
                case ZERO:
                    return "0";
            }
            // Not reached for the ten constants, but needed because the compiler does not treat
            // the switch as covering every case.
            throw new FatalError("No value for KeypadItem: " + this);
        }
    }
}
