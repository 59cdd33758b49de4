// Stand-in for the game's WireOrientation (class_9904): only passed along to the wire's update.
package net.minecraft;

public class class_9904 {
}
