// Stand-in for Cloth Config's config entry: one labelled value on the screen. A refused edit leaves
// the value as it was and stays as the entry's error until the entry is set again or reset.
package me.shedaniel.clothconfig2.api;

import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.class_2561;

public class AbstractConfigListEntry<T> {
    private final class_2561 fieldName;
    private final T defaultValue;
    private final Function<String, T> parser;
    private final Consumer<T> saveConsumer;
    private T value;
    private String error;

    /** parser throws IllegalArgumentException, with the reason, for text the entry refuses. */
    public AbstractConfigListEntry(class_2561 fieldName, T value, T defaultValue, Function<String, T> parser, Consumer<T> saveConsumer) {
        this.fieldName = fieldName;
        this.value = value;
        this.defaultValue = defaultValue;
        this.parser = parser;
        this.saveConsumer = saveConsumer;
    }

    public class_2561 getFieldName() {
        return fieldName;
    }

    /** The reason the last edit was refused, or null. */
    public String getError() {
        return error;
    }

    /** Returns the reason it is refused, or null once taken. */
    public String setValue(String text) {
        try {
            value = parser.apply(text);
            error = null;
        } catch (IllegalArgumentException e) {
            error = e.getMessage();
        }
        return error;
    }

    /** Returns false, changing nothing, when the entry has no default. */
    public boolean resetToDefault() {
        if (defaultValue == null) return false;
        value = defaultValue;
        error = null;
        return true;
    }

    public void save() {
        if (saveConsumer != null) saveConsumer.accept(value);
    }

    @Override
    public String toString() {
        return fieldName.getString() + ": " + value + (error == null ? "" : "  (refused: " + error + ")");
    }
}
