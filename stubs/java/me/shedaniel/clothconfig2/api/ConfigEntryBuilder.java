// Stand-in for Cloth Config's ConfigEntryBuilder: starts the builder of each kind of entry the mod
// uses, with the text each kind accepts.
package me.shedaniel.clothconfig2.api;

import java.util.Arrays;
import java.util.stream.Collectors;

import me.shedaniel.clothconfig2.impl.builders.FieldBuilder;
import net.minecraft.class_2561;

public final class ConfigEntryBuilder {
    ConfigEntryBuilder() {
    }

    /**
     * Cloth Config edits these through widgets such as a toggle button or a cycling selector; this
     * stub parses typed text and refuses anything but exact true or false, a number, or a
     * constant's exact name.
     */
    public FieldBuilder<Boolean> startBooleanToggle(class_2561 fieldName, boolean value) {
        return new FieldBuilder<>(fieldName, value, "true or false", text -> {
            if (!text.equals("true") && !text.equals("false")) throw new IllegalArgumentException();
            return text.equals("true");
        });
    }

    public FieldBuilder<Integer> startIntField(class_2561 fieldName, int value) {
        return new FieldBuilder<>(fieldName, value, "a whole number", Integer::valueOf);
    }

    public FieldBuilder<Double> startDoubleField(class_2561 fieldName, double value) {
        return new FieldBuilder<>(fieldName, value, "a number", Double::valueOf);
    }

    public <T extends Enum<T>> FieldBuilder<T> startEnumSelector(class_2561 fieldName, Class<T> type, T value) {
        String names = Arrays.stream(type.getEnumConstants()).map(Enum::name).collect(Collectors.joining(", "));
        return new FieldBuilder<>(fieldName, value, "one of " + names, text -> Enum.valueOf(type, text));
    }
}
