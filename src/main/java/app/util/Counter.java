package app.util;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The step by which the countdown of remaining places goes down on each tick.
 */
public class Counter {

    public static final Counter INSTANCE = new Counter();

    public static final AtomicReference<Integer> value = new AtomicReference<>(1);

    private Counter() {
    }

    public Integer nextValue() {
        return value.get();
    }
}
