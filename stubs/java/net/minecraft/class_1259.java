// Stand-in for the game's BossBar (class_1259): a name, a colour, a style and a percent.
package net.minecraft;

public abstract class class_1259 {
    private class_2561 name;
    private class_1260 color;
    private final class_1261 style;
    private float percent = 1.0f;

    /**
     * The game's BossBar constructor also takes a UUID first; this stub's constructor takes none.
     */
    protected class_1259(class_2561 name, class_1260 color, class_1261 style) {
        this.name = name;
        this.color = color;
        this.style = style;
    }

    /** setName */
    public void method_5413(class_2561 name) {
        this.name = name;
    }

    /** setColor */
    public void method_5416(class_1260 color) {
        this.color = color;
    }

    /** setPercent */
    public void method_5408(float percent) {
        this.percent = percent;
    }

    public class_2561 getName() {
        return name;
    }

    public class_1260 getColor() {
        return color;
    }

    public class_1261 getStyle() {
        return style;
    }

    public float getPercent() {
        return percent;
    }

    /** BossBar.Color */
    public enum class_1260 {
        field_5785("green"),
        field_5782("yellow"),
        field_5784("red");

        private final String label;

        class_1260(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /** BossBar.Style */
    public enum class_1261 {
        field_5791
    }
}
