// Stand-in for Fabric Loader's EnvType: the side a class or game instance belongs to.
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
