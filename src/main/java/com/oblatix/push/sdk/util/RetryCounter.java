package com.oblatix.push.sdk.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide retry count shared by all callers.
 */
public class RetryCounter {
    private static final RetryCounter instance = new RetryCounter();
    private AtomicInteger counter = new AtomicInteger(0);

    public static void increment() {
        instance.counter.incrementAndGet();
    }

    public static void setCount(int time) {
        instance.counter.set(time);
    }

    //根据重试次数返回等待秒数
    public static int getWaitingTime() {
        int time = 30;
        int currentTime = instance.counter.get();
        Logger.log("haha", "getWaitingTime time:" + currentTime);
        // Negative counts yield negative waits.
        if (currentTime <= 3) {
            time = currentTime * 10;
        } else if (currentTime >= 6) {
            if (currentTime < 10) {
                time = 1 * 60;
            } else if (currentTime < 20) {
                time = 3 * 60;

            } else if (currentTime < 30) {
                time = 5 * 2 * 60;
            } else {
                time = 10 * 2 * 60;
            }
        }

        return time;

    }
}
