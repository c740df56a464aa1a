// Stands in for RxSearchView of com.jakewharton.rxbinding:rxbinding-appcompat-v7 1.0.1, whose
// served build takes the old Support Library SearchView; this one takes the AndroidX SearchView the
// app holds. It emits the current query on subscribe, then every change.
package com.jakewharton.rxbinding.support.v7.widget;

import androidx.appcompat.widget.SearchView;
import rx.Observable;
import rx.android.MainThreadSubscription;

public final class RxSearchView {
    public static Observable<CharSequence> queryTextChanges(SearchView view) {
        return Observable.create(subscriber -> {
            MainThreadSubscription.verifyMainThread();
            view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    if (subscriber.isUnsubscribed()) return false;
                    subscriber.onNext(newText);
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }
            });
            subscriber.add(new MainThreadSubscription() {
                @Override
                protected void onUnsubscribe() {
                    view.setOnQueryTextListener(null);
                }
            });
            subscriber.onNext(view.getQuery());
        });
    }
}
