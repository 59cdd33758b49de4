// Stand-in for the game's PlayerEntity (class_1657): an entity, not a mob.
package net.minecraft;

public class class_1657 extends class_1297 {
    public class_1657(String kind, class_2338 pos) {
        super(kind, pos);
    }
}
