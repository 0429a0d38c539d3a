/*
 * Base activity for the app's screens. onCreate takes the shared SessionCache from CbreApplication
 * and builds AppPreferences before super.onCreate. It then applies the theme to the status bar,
 * registers the Firebase messaging token while the session is not yet initialized, and pulls a
 * Navigator out of the launching intent. Back presses, including the toolbar home button, go first
 * to a visible CbreFragment in R.id.content, which can consume them. isResumed mirrors onResume
 * and onPause.
 */
package com.dalteza.fusionapplication.common.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import co.rallaro.sdk.R;

import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.repository.NotificationsRepository;
import com.dalteza.fusionapplication.externalrequest.Navigator;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.dalteza.fusionapplication.utility.UserUtils;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import com.dalteza.fusionapplication.data.model.ErrorResponse;
import com.dalteza.fusionapplication.data.model.ThemeModel;

import timber.log.Timber;

public abstract class CbreActivity extends AppCompatActivity {

    protected SessionCache cbreConfig;
    protected Navigator navigator;
    protected boolean isResumed = false;

    protected AppPreferences sharedPrefWrapper;

    /**
     * Runs only for a logged-in user. The token arrives asynchronously. A failed task is logged
     * and dropped, and a failed server call is ignored, so the session stays uninitialized and the
     * next activity's onCreate tries again. Only a successful send sets initialized, which stops
     * later attempts.
     */
    private void sendFirebaseToken() {
        if (UserUtils.isLoggedIn(cbreConfig)) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    Timber.e(task.getException());
                    return;
                }

                // Get the token
                String firebaseToken = task.getResult();
                NotificationsRepository notificationsRepository = new NotificationsRepository();
                notificationsRepository.setNotificationsKey(firebaseToken, new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String token) {
                        cbreConfig.setInitialized(true);
                    }

                    @Override
                    public void onError(ErrorResponse errorResponse) {
                    }
                });
            });
        }
    }

    protected void initStatusBar(ThemeModel theme) {
        if (theme != null) {
            UiUtils.applyStatusBarTheme(this, theme);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        // The fragment returns true when it popped its own back stack; otherwise the activity's
        // default back handling runs.
        if (fragment instanceof CbreFragment && fragment.isVisible()) {
            if (((CbreFragment) fragment).onBackPressed()) {
                return;
            }
        }

        // Any exception from the default back handling is printed and swallowed, leaving the
        // activity as it is.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requires the Application to be a CbreApplication; any other type throws
        // ClassCastException.
        cbreConfig = ((CbreApplication) this.getApplication()).getCbreConfig();
        sharedPrefWrapper = new AppPreferences(this);

        super.onCreate(savedInstanceState);

        initStatusBar(cbreConfig.getTheme());
        if (!cbreConfig.isInitialized()) {
            sendFirebaseToken();
        }

        Intent intent = getIntent();
        if (intent != null) {
            navigator = (Navigator) intent.getSerializableExtra("NAVIGATOR_KEY");
            if (navigator != null) {
                // Removed once read, so later getIntent() reads in this activity no longer return
                // it; setNavigator can still replace the field.
                intent.removeExtra("NAVIGATOR_KEY");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home button routes through onBackPressed, so fragments get the first chance to
        // handle it.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    public void setNavigator(Navigator navigator) {
        this.navigator = navigator;
    }

    public void showError(String message) {
        UiUtils.showErrorMessage(this, message);
    }

    protected void showShortToast(String message) {
        UiUtils.showToast(this, message, Toast.LENGTH_SHORT);
    }
}
