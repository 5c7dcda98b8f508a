package com.briravia.caigou.utils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * Countdown for the SMS code buttons.
 */
public class RxCountDown {

    /**
     * Emits the seconds left on the main thread, once a second: time right away, then time - 1,
     * ... down to 0, after which it completes. For 60 that is 61 values over 60 seconds. A negative
     * time counts as 0.
     */
    public static Observable<Integer> countdown(int time) {
        if (time < 0) {
            time = 0;
        }
        final int countTime = time;
        return Observable.interval(0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long increaseTime) {
                        return countTime - increaseTime.intValue();
                    }
                })
                .take(countTime + 1);
    }
}
