/*
 * Checks ASLMConfig against aslm.json in the loader's config folder: first load, partial and
 * broken files, copying with updateFrom, profile presets and profile lookup by name. restore saves
 * defaults after each test, so every test and later classes find a default file.
 */
package aslm.notbetable70.mod.config

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import net.fabricmc.loader.api.FabricLoader
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ConfigTest {
    private val file = FabricLoader.getInstance().configDir.resolve("aslm.json").toFile()

    @AfterEach
    fun restore() = ASLMConfig().save()

    @Test
    fun firstLoadWritesTheDefaults() {
        // With no file, load has to both give and write the defaults.
        file.delete()
        assertEquals(ASLMConfig(), ASLMConfig.load())
        assertTrue(file.exists())
        assertEquals(ASLMConfig(), Gson().fromJson(file.readText(), ASLMConfig::class.java))
    }

    @Test
    fun keysMissingFromTheFileKeepTheirDefaults() {
        // Only two keys are given; load must fill the rest from the defaults.
        file.writeText("""{ "maxRenderDistance": 20, "activeProfile": "QUALITY" }""")
        assertEquals(ASLMConfig(maxRenderDistance = 20, activeProfile = "QUALITY"), ASLMConfig.load())
    }

    @Test
    fun aBrokenFileGivesTheDefaults() {
        // Truncated JSON cannot be parsed, so load gives the defaults.
        file.writeText("{ \"maxRenderDistance\": ")
        assertEquals(ASLMConfig(), ASLMConfig.load())
    }

    @Test
    fun updateFromCarriesEveryField() {
        // Every field of the other config differs from its default.
        val changed = JsonObject()
        // Serializing the defaults yields every field Gson writes; asJsonPrimitive throws on any
        // non-primitive field, so this relies on the config holding only booleans, numbers and
        // strings.
        for ((key, value) in Gson().toJsonTree(ASLMConfig()).asJsonObject.entrySet()) {
            val primitive = value.asJsonPrimitive
            changed.add(key, when {
                primitive.isBoolean -> JsonPrimitive(!primitive.asBoolean)
                // For example, a maxRenderDistance of 16 becomes 17.0, which Gson reads back into
                // the int field as 17.
                primitive.isNumber -> JsonPrimitive(primitive.asDouble + 1)
                else -> JsonPrimitive(primitive.asString + "X")
            })
        }
        val other = Gson().fromJson(changed, ASLMConfig::class.java)
        val config = ASLMConfig().apply { updateFrom(other) }
        assertEquals(other, config)
    }

    @Test
    fun applySetsEachPresetValue() {
        val config = ASLMConfig().apply { ASLMProfile.PERFORMANCE.apply(this) }
        val expected = ASLMConfig(
            maxRenderDistance = 8, minRenderDistance = 2,
            fpsThresholdHigh = 45, fpsThresholdMedium = 30, fpsThresholdLow = 20, fpsThresholdCritical = 10,
            tpsThresholdHealthy = 18.5, tpsThresholdLight = 16.0, tpsThresholdModerate = 12.0, tpsThresholdHeavy = 8.0,
            entityHibernationDistance = 32, redstoneThresholdPerChunk = 60
        )
        assertEquals(expected, config)
    }

    @Test
    fun customChangesNothing() {
        val config = ASLMConfig(maxRenderDistance = 30, tpsThresholdHeavy = 3.0)
        ASLMProfile.CUSTOM.apply(config)
        assertEquals(ASLMConfig(maxRenderDistance = 30, tpsThresholdHeavy = 3.0), config)
    }

    @Test
    fun fromStringTakesExactNamesAndFallsBackToBalanced() {
        assertEquals(ASLMProfile.QUALITY, ASLMProfile.fromString("QUALITY"))
        // Lookup is case-sensitive, so "quality" falls back to BALANCED, as any unknown name does.
        assertEquals(ASLMProfile.BALANCED, ASLMProfile.fromString("quality"))
        assertEquals(ASLMProfile.BALANCED, ASLMProfile.fromString("none"))
    }
}
