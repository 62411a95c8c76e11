/*
 * Helpers for RxJava 2 chains on Android. Two transformers move the subscription to the io
 * scheduler and delivery to the main thread. A converter used with as(...) subscribes and then
 * ties the returned Disposable to an AndroidX Lifecycle. Its bind step registers the lifecycle
 * observer on the main thread, posting there when called from another thread, and disposes at once
 * if the lifecycle is already destroyed.
 */
package com.talneno.gameplatform.http;

import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import io.reactivex.Flowable;
import io.reactivex.FlowableConverter;
import io.reactivex.FlowableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableConverter;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class RxScheduler {

    /**
     * Work on the io scheduler, results on the main thread.
     */
    public static <T> FlowableTransformer<T, T> Flo_io_main() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Observable counterpart of Flo_io_main: subscribeOn picks where the upstream subscription
     * starts, and observeOn picks where onNext and onError run.
     */
    public static <T> ObservableTransformer<T, T> Obs_io_main() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * For as(...): the subscription is disposed when the lifecycle reaches ON_DESTROY.
     */
    public static <T> LifecycleConverter<T> bindLifecycleDestroy(Lifecycle lifecycle) {
        return new LifecycleConverter<>(lifecycle);
    }

    /**
     * Returned by as(bindLifecycleDestroy(...)) in place of the stream; calling subscribe both
     * subscribes and binds the result to the lifecycle.
     */
    public interface LifecycleSubscriber<T> {
        Disposable subscribe(Consumer<? super T> onNext, Consumer<? super Throwable> onError);
    }

    public static class LifecycleConverter<T> implements FlowableConverter<T, LifecycleSubscriber<T>>,
            ObservableConverter<T, LifecycleSubscriber<T>> {

        private final Lifecycle lifecycle;

        LifecycleConverter(Lifecycle lifecycle) {
            this.lifecycle = lifecycle;
        }

        @Override
        public LifecycleSubscriber<T> apply(Flowable<T> upstream) {
            // The subscription starts before the observer is attached, so when bind posts to the
            // main thread, events may arrive before the lifecycle is watched.
            return (onNext, onError) -> bind(upstream.subscribe(onNext, onError));
        }

        @Override
        public LifecycleSubscriber<T> apply(Observable<T> upstream) {
            return (onNext, onError) -> bind(upstream.subscribe(onNext, onError));
        }

        private Disposable bind(Disposable disposable) {
            // Lifecycle observers may only be added on the main thread.
            Runnable observe = () -> {
                // Checked first because an observer added to a destroyed lifecycle never receives
                // ON_DESTROY, which would leave the subscription running.
                if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                    disposable.dispose();
                    return;
                }
                lifecycle.addObserver((LifecycleEventObserver) (source, event) -> {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        disposable.dispose();
                    }
                });
            };
            // For example, a call on an io thread posts observe to the main looper and returns the
            // disposable at once, before the observer is registered.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                observe.run();
            } else {
                AndroidSchedulers.mainThread().scheduleDirect(observe);
            }
            // This is the same disposable that was passed in, so callers can still dispose it
            // early themselves.
            return disposable;
        }
    }
}
