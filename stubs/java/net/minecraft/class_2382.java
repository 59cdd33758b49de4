// Stand-in for the game's Vec3i (class_2382): a block-grid x, y, z.
package net.minecraft;

public class class_2382 {
    private final int x;
    private final int y;
    private final int z;

    public class_2382(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int method_10263() {
        return x;
    }

    public int method_10264() {
        return y;
    }

    public int method_10260() {
        return z;
    }

    /** getSquaredDistance */
    public double method_10262(class_2382 other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public String toString() {
        // Gives "(x, y, z)", for example "(1, 64, -3)"; the game's Vec3i prints its class name
        // with x=, y= and z= fields instead.
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
