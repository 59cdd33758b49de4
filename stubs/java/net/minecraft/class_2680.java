// Stand-in for the game's BlockState (class_2680): only passed along to the wire's update.
package net.minecraft;

public class class_2680 {
}
