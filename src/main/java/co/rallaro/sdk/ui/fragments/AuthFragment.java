package co.rallaro.sdk.ui.fragments;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import co.rallaro.sdk.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import timber.log.Timber;

/**
 * Base for the auth screens. The host activity must implement AuthFragmentListener, and subclasses
 * report their results to it through listener.
 */
public abstract class AuthFragment extends Fragment implements TextView.OnEditorActionListener {

    protected AuthFragmentListener listener;

    /**
     * Returns the layout id used in {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     */
    public abstract int getLayoutId();

    /**
     * Searches 2 levels up in the view hierarchy of a TextInputEditText to find its TextInputLayout
     */
    private TextInputLayout getTextInputLayout(TextInputEditText editText) {
        View view = editText;
        // Checks only the direct parent and the grandparent. The grandparent covers an edit text
        // that TextInputLayout has placed inside its own inner frame. Returns null if neither is a
        // TextInputLayout.
        for (int i = 0; i < 2; i++) {
            ViewParent parent = view.getParent();
            if (parent instanceof TextInputLayout) {
                return (TextInputLayout) parent;
            }
            view = (View) parent;
        }
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast is checked at attach time, so a host that does not implement the listener
            // fails at once rather than on the first callback.
            listener = (AuthFragmentListener) context;
        } catch (ClassCastException e) {
            Timber.e(new Exception(e));
            throw new ClassCastException(context.toString() + " must implement AuthFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * Called by subclasses once a call has failed
     */
    protected void onFailure() {
        // Callbacks can arrive after the user has left, so the toast is shown only while the
        // activity is attached and not finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            Toast.makeText(getActivity(), "Failed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called by subclasses once a call has succeeded
     */
    protected void onSuccess() {

    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // By default the action is not consumed, so the editor's default behaviour runs.
        // VerifyFragment overrides this.
        return false;
    }

    /**
     * If this fragment has content entered by the user, perform relevant validation
     *
     * @return true if valid
     */
    protected boolean validate() {
        // Screens without input fields are always valid.
        return true;
    }

    /**
     * Sets idle button to spin animated drawable indicating that a network operation has started
     */
    void setBusy(TextView button) {
        setBusy(button, true);
    }

    /**
     * Displays an error message at the bottom of a TextInputEditText. This method also hooks up a TextWatcher
     * so that the error is cleared when user starts typing.
     */
    void setError(TextInputEditText target, String error, boolean requestFocus) {
        // parent is null when no TextInputLayout is found. The watcher and focus request still
        // apply.
        TextInputLayout parent = getTextInputLayout(target);
        if (parent != null) {
            parent.setError(error);
        }
        // Each call adds a one-shot watcher that clears the error on the next edit. Repeated calls
        // without typing in between stack several watchers, and each removes itself.
        target.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                final TextWatcher watcher = this;
                // Clearing and removal are posted rather than done inline, so the listener list is
                // not changed while TextView is still dispatching afterTextChanged.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (parent != null) {
                        parent.setError(null);
                    }
                    target.removeTextChangedListener(watcher);
                });
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        if (requestFocus) {
            target.requestFocus();
        }
    }

    /**
     * Sets button to either spin animated drawable (when busy) or idle drawable (when idle) indicating that a
     * network request has started or stopped.
     */
    void setBusy(TextView button, boolean busy) {
        Drawable[] drawables = button.getCompoundDrawablesRelative();
        // Index 2 of the relative compound drawables is the end drawable.
        Drawable drawable = drawables[2];
        // If the end drawable is absent or not animatable, only the enabled state changes.
        if (drawable instanceof Animatable) {
            // mutate() keeps the running animation from affecting other views that share the
            // drawable's state.
            if (busy) {
                ((Animatable) drawable.mutate()).start();
            } else {
                // Going idle loads a fresh chevron drawable instead of stopping the running one,
                // which puts it back in its initial state.
                button.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                    R.drawable.ic_chevron_to_spinner_white_24sp, 0);
            }
        }
        // The button stays disabled while busy, so repeated taps cannot start a second request.
        button.setEnabled(!busy);
    }
}
