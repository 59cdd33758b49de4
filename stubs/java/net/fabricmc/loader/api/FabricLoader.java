// Stand-in for Fabric Loader's public FabricLoader interface.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    /** The directory the game runs in. */
    Path getGameDir();

    /** `config/` under the game directory. */
    Path getConfigDir();

    /** The entrypoints that fabric.mod.json lists under the key, as instances of the type. */
    <T> List<T> getEntrypoints(String key, Class<T> type);
}
