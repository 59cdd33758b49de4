// Stand-in for the game's SimpleOption (class_7172): one option value, with a callback run when it
// changes.
package net.minecraft;

import java.util.Objects;
import java.util.function.Consumer;

public class class_7172<T> {
    private final Consumer<T> changeCallback;
    private T value;

    public class_7172(T value, Consumer<T> changeCallback) {
        this.value = value;
        this.changeCallback = changeCallback;
    }

    /** getValue */
    public T method_41753() {
        return value;
    }

    /** setValue: an equal value is no change. */
    public void method_41748(T value) {
        if (Objects.equals(this.value, value)) return;
        this.value = value;
        changeCallback.accept(value);
    }
}
