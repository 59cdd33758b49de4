// Stand-in for the game's PassiveEntity (class_1296).
package net.minecraft;

public class class_1296 extends class_1308 {
    public class_1296(String kind, class_2338 pos) {
        super(kind, pos);
    }
}
