// Stand-in for the game's HostileEntity (class_1588).
package net.minecraft;

public class class_1588 extends class_1308 {
    public class_1588(String kind, class_2338 pos) {
        super(kind, pos);
    }
}
