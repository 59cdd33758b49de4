// Stand-in for the game's ServerBossBar (class_3213): a boss bar with its players and visibility.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

public class class_3213 extends class_1259 {
    private final Set<class_3222> players = new LinkedHashSet<>();
    private boolean visible = true;

    public class_3213(class_2561 name, class_1259.class_1260 color, class_1259.class_1261 style) {
        super(name, color, style);
    }

    /** setVisible */
    public void method_14091(boolean visible) {
        // Only the flag changes here; the game's ServerBossBar also shows or hides the bar for its
        // current players right away.
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /** addPlayer */
    public void method_14088(class_3222 player) {
        players.add(player);
        player.getBossBars().add(this);
    }

    /** removePlayer */
    public void method_14089(class_3222 player) {
        players.remove(player);
        player.getBossBars().remove(this);
    }

    /** clearPlayers */
    public void method_14094() {
        for (class_3222 player : players) {
            player.getBossBars().remove(this);
        }
        players.clear();
    }

    public Set<class_3222> getPlayers() {
        return players;
    }
}
