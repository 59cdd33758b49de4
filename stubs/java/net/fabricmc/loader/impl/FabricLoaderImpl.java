// Stand-in for Fabric Loader's own implementation: reads fabric.mod.json from the class path and
// starts the mod through its entrypoints, as the game does. The mixins were applied before this
// class loaded, by MixinAgent.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private final Path gameDir = Paths.get("").toAbsolutePath();
    private boolean mainStarted;
    private boolean clientStarted;

    private FabricLoaderImpl() {
    }

    @Override
    public Path getGameDir() {
        return gameDir;
    }

    @Override
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    /** Runs every `main` entrypoint, once per process. */
    public synchronized void startMain() {
        if (mainStarted) return;
        mainStarted = true;
        for (ModInitializer initializer : getEntrypoints("main", ModInitializer.class)) {
            initializer.onInitialize();
        }
    }

    /** Runs the `main` entrypoints if not yet run, then every `client` entrypoint, once. */
    public synchronized void startClient() {
        startMain();
        if (clientStarted) return;
        clientStarted = true;
        for (ClientModInitializer initializer : getEntrypoints("client", ClientModInitializer.class)) {
            initializer.onInitializeClient();
        }
    }

    @Override
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (JsonObject mod : readModFiles()) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) continue;
            for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
                String adapter = "default";
                String value;
                if (entry.isJsonObject()) {
                    JsonObject object = entry.getAsJsonObject();
                    if (object.has("adapter")) adapter = object.get("adapter").getAsString();
                    value = object.get("value").getAsString();
                } else {
                    value = entry.getAsString();
                }
                result.add(type.cast(instantiate(adapter, value)));
            }
        }
        return result;
    }

    /** The `mixins` that each fabric.mod.json on the class path lists. */
    public static List<String> mixinConfigs() {
        List<String> result = new ArrayList<>();
        for (JsonObject mod : readModFiles()) {
            if (!mod.has("mixins")) continue;
            for (JsonElement entry : mod.getAsJsonArray("mixins")) {
                result.add(entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString());
            }
        }
        return result;
    }

    /**
     * With the `kotlin` adapter, a Kotlin object is its INSTANCE field; anything else is
     * constructed with its no-argument constructor.
     */
    private static Object instantiate(String adapter, String className) {
        try {
            Class<?> type = Class.forName(className);
            if (adapter.equals("kotlin")) {
                try {
                    return type.getField("INSTANCE").get(null);
                } catch (NoSuchFieldException notAnObject) {
                    // A plain class under the kotlin adapter is constructed as usual.
                }
            }
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }

    private static List<JsonObject> readModFiles() {
        try {
            List<JsonObject> mods = new ArrayList<>();
            for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
            return mods;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
