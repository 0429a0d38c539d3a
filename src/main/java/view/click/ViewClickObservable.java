/*
 * Observable that emits Notification.INSTANCE for each click on its view, by installing a click
 * listener per subscription and clearing it on dispose.
 */
package view.click;

import android.view.View;

import com.jakewharton.rxbinding2.internal.Notification;
import com.jakewharton.rxbinding2.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

final class ViewClickObservable extends Observable<Object> {
  private final View view;

  ViewClickObservable(View view) {
    this.view = view;
  }

  @Override protected void subscribeActual(Observer<? super Object> observer) {
    // Off the main thread the check reports an error to the observer and returns false, so no
    // listener is set.
    if (!Preconditions.checkMainThread(observer)) {
      return;
    }
    Listener listener = new Listener(view, observer);
    // onSubscribe comes first so the observer holds the disposable before any click arrives.
    observer.onSubscribe(listener);
    // Replaces any listener already on the view, including one from an earlier subscription.
    view.setOnClickListener(listener);
  }

  static final class Listener extends MainThreadDisposable implements View.OnClickListener {
    private final View view;
    private final Observer<? super Object> observer;

    Listener(View view, Observer<? super Object> observer) {
      this.view = view;
      this.observer = observer;
    }

    @Override protected void onDispose() {
      view.setOnClickListener(null);
    }

    @Override public void onClick(View v) {
      // Drops clicks that arrive after disposal.
      if (!isDisposed()) {
        observer.onNext(Notification.INSTANCE);
      }
    }
  }
}
