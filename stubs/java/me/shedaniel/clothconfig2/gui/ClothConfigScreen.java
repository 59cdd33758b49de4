// Stand-in for Cloth Config's config screen: lists its categories and entries and takes edits. Save
// runs every entry's save consumer in screen order, then the saving runnable, and returns to the
// parent screen; it is refused while an entry holds a refused edit. Cancel changes nothing.
package me.shedaniel.clothconfig2.gui;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;

public class ClothConfigScreen extends class_437 {
    private final class_437 parent;
    private final List<ConfigCategory> categories;
    private final Runnable savingRunnable;

    public ClothConfigScreen(class_437 parent, class_2561 title, List<ConfigCategory> categories, Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.categories = categories;
        this.savingRunnable = savingRunnable;
    }

    public String list() {
        StringBuilder out = new StringBuilder(getTitle().getString());
        for (ConfigCategory category : categories) {
            out.append("\n[").append(category.getCategoryKey().getString()).append(']');
            for (AbstractConfigListEntry<?> entry : category.getEntries()) out.append("\n  ").append(entry);
        }
        return out.toString();
    }

    public String set(String label, String text) {
        AbstractConfigListEntry<?> entry = find(label);
        if (entry == null) return "No entry named " + label;
        String error = entry.setValue(text);
        return error == null ? entry.toString() : "Refused: " + error;
    }

    public String reset(String label) {
        AbstractConfigListEntry<?> entry = find(label);
        if (entry == null) return "No entry named " + label;
        return entry.resetToDefault() ? entry.toString() : label + " has no default";
    }

    public String save() {
        for (AbstractConfigListEntry<?> entry : entries()) {
            if (entry.getError() != null) return "Not saved: " + entry;
        }
        for (AbstractConfigListEntry<?> entry : entries()) entry.save();
        if (savingRunnable != null) savingRunnable.run();
        class_310.method_1551().setScreen(parent);
        return "Saved";
    }

    public void cancel() {
        // Cloth Config asks for confirmation before dropping unsaved edits; this stub returns to
        // the parent at once.
        class_310.method_1551().setScreen(parent);
    }

    private List<AbstractConfigListEntry<?>> entries() {
        List<AbstractConfigListEntry<?>> all = new ArrayList<>();
        for (ConfigCategory category : categories) all.addAll(category.getEntries());
        return all;
    }

    private AbstractConfigListEntry<?> find(String label) {
        for (AbstractConfigListEntry<?> entry : entries()) {
            if (entry.getFieldName().getString().equalsIgnoreCase(label.trim())) return entry;
        }
        return null;
    }
}
