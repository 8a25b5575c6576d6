/*
 * Loads typefaces from app assets and, from Android Q on, gives each one the two symbol fonts as
 * custom fallbacks, so glyphs missing from the requested font can still be drawn. getTypeface is
 * the entry point and keeps one Typeface per asset path. It hands construction to createTypeface,
 * which always builds a plain version first and then tries the fallback build. The fallback
 * families are built once and shared by every typeface through a volatile field. Load errors are
 * logged and produce a simpler result rather than being thrown.
 */
package fonts

import android.content.res.AssetManager
import android.graphics.Typeface
import android.graphics.fonts.Font
import android.graphics.fonts.FontFamily
import android.os.Build
import androidx.annotation.RequiresApi
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import app.logging.ErrorLogger

object FontLoader {
    /**
     * Fallbacks are added in this order, so the first listed font that has a glyph supplies it.
     */
    private val fontPaths = listOf(
        "fonts/NotoSansSymbols2-Regular.ttf",
        "fonts/NotoSansSymbols-Regular.ttf"
    )

    private val typefaceCache = ConcurrentHashMap<String, Typeface>()

    @Volatile
    private var cachedFontFamilies: List<FontFamily>? = null

    private fun createTypeface(assetManager: AssetManager, fontPath: String): Typeface {
        // Built before the version check so it serves both as the result below Q and as the
        // substitute when the fallback build throws.
        val baseTypeface = Typeface.create(
            Typeface.createFromAsset(assetManager, fontPath),
            Typeface.NORMAL
        )

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return baseTypeface
        }

        return try {
            createFallbackTypeface(assetManager, fontPath)
        } catch (e: IOException) {
            ErrorLogger.logException(e)
            baseTypeface
        } catch (e: IllegalArgumentException) {
            ErrorLogger.logException(e)
            baseTypeface
        }
    }

    @JvmStatic
    fun getTypeface(assets: AssetManager, path: String): Typeface {
        val cached = typefaceCache[path]
        if (cached != null) {
            return cached
        }
        val typeface = createTypeface(assets, path)
        // Check-then-create is not atomic, so two threads may both build a typeface; putIfAbsent
        // keeps the first one stored, and both callers return that same instance.
        val existing = typefaceCache.putIfAbsent(path, typeface)
        return existing ?: typeface
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun loadFallbackFamilies(assetManager: AssetManager): List<FontFamily> {
        val cached = cachedFontFamilies
        if (cached != null) {
            return cached
        }

        // Fonts that fail to load are skipped
        val loaded = fontPaths.mapNotNull { fontPath ->
            try {
                val fontHandle = Font.Builder(assetManager, fontPath).build()
                FontFamily.Builder(fontHandle).build()
            } catch (e: IOException) {
                ErrorLogger.logException(e)
                null
            } catch (e: IllegalArgumentException) {
                ErrorLogger.logException(e)
                null
            }
        }

        // An empty list is cached too, so a font that failed once is never retried. Concurrent
        // first calls may each build a list, and the last write wins.
        cachedFontFamilies = loaded
        return loaded
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    @Throws(IOException::class)
    private fun createFallbackTypeface(assetManager: AssetManager, fontPath: String): Typeface {
        val baseFont = Font.Builder(assetManager, fontPath).build()

        val mainFontFamily = FontFamily.Builder(baseFont).build()
        val typefaceBuilder = Typeface.CustomFallbackBuilder(mainFontFamily)

        // The requested font is the primary family, and the shared fallback families are appended
        // after it in fontPaths order.
        val fallbackFamilies = loadFallbackFamilies(assetManager)
        fallbackFamilies.forEach { typefaceBuilder.addCustomFallback(it) }

        return typefaceBuilder.build()
    }
}
