// Stand-in for the game's EnderDragonEntity, a boss (class_1510).
package net.minecraft;

public class class_1510 extends class_1308 {
    public class_1510(String kind, class_2338 pos) {
        super(kind, pos);
    }
}
