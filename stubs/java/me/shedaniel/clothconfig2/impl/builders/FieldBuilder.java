// Stand-in for Cloth Config's field builders (boolean toggle, int field, double field, enum
// selector): the label, starting value, default, bounds and save consumer of one entry.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;
import java.util.function.Function;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;

public class FieldBuilder<T extends Comparable<T>> {
    private final class_2561 fieldName;
    private final T value;
    private final String accepted;
    private final Function<String, T> parser;
    private T defaultValue;
    private T min;
    private T max;
    private Consumer<T> saveConsumer;

    /** parser throws IllegalArgumentException for text that is not `accepted`. */
    public FieldBuilder(class_2561 fieldName, T value, String accepted, Function<String, T> parser) {
        this.fieldName = fieldName;
        this.value = value;
        this.accepted = accepted;
        this.parser = parser;
    }

    public FieldBuilder<T> setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    /** The console shows no tooltips. */
    public FieldBuilder<T> setTooltip(class_2561... tooltip) {
        return this;
    }

    /**
     * Cloth Config offers bounds only on its number fields; this one builder takes them on toggles
     * and enum selectors too, where compareTo puts false before true and enums in declaration
     * order.
     */
    public FieldBuilder<T> setMin(T min) {
        this.min = min;
        return this;
    }

    public FieldBuilder<T> setMax(T max) {
        this.max = max;
        return this;
    }

    public FieldBuilder<T> setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    public AbstractConfigListEntry<T> build() {
        return new AbstractConfigListEntry<>(fieldName, value, defaultValue, this::parse, saveConsumer);
    }

    private T parse(String text) {
        T parsed;
        try {
            parsed = parser.apply(text);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(text + " is not " + accepted);
        }
        if (min != null && parsed.compareTo(min) < 0) throw new IllegalArgumentException(text + " is below the minimum " + min);
        if (max != null && parsed.compareTo(max) > 0) throw new IllegalArgumentException(text + " is above the maximum " + max);
        return parsed;
    }
}
