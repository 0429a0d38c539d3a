/*
 * Creates a click Observable for a non-null view; no listener is attached until someone
 * subscribes.
 */
package view.click;

import android.view.View;

import com.jakewharton.rxbinding2.internal.Preconditions;

import io.reactivex.Observable;

public final class ViewClicks {

  public static Observable<Object> clicks(View view) {
    Preconditions.checkNotNull(view, "view == null");
    return new ViewClickObservable(view);
  }
}
