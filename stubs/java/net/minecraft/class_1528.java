// Stand-in for the game's WitherEntity, a hostile boss (class_1528).
package net.minecraft;

public class class_1528 extends class_1588 {
    public class_1528(String kind, class_2338 pos) {
        super(kind, pos);
    }
}
