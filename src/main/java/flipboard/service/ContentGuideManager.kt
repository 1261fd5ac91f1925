/*
 * Loads the content guide from the static file cache, validates it and publishes it as shared
 * state. fetchContentGuide pipes each loaded payload through ContentGuideParser, which yields an
 * empty Optional for unusable data. ContentGuideApplier then stores editions and currentEdition
 * and emits on guideUpdates, but only for a present guide; parse errors are logged and still
 * passed on. The language and locale getters and setters keep user overrides in global shared
 * preferences, and a sentinel value clears the override.
 */
package flipboard.service

import android.util.Log
import androidx.core.content.edit
import app.di.LocaleOverride
import flipboard.model.ConfigContentGuide
import flipboard.model.ConfigEdition
import flipboard.util.Logger
import io.reactivex.rxjava3.core.Observable
import json.ItemDebugger
import rx.Optional
import rx.Subject
import java.util.Locale

object ContentGuideManager {
    /**
     * Emits one ContentGuideHolder per accepted guide; empty Optionals emit nothing.
     */
    @JvmStatic val guideUpdates: Subject<ContentGuideHolder> = Subject()
    /**
     * Starts empty and is replaced only when a valid guide is applied.
     */
    var editions: List<ConfigEdition> = emptyList()
    /**
     * First edition flagged currentEdition in the last applied guide, or null if none is flagged
     * or no guide has been applied yet.
     */
    @JvmStatic var currentEdition: ConfigEdition? = null

    @JvmStatic
    fun fetchContentGuide(): Observable<Optional<ConfigContentGuide>> {
        // doOnNext and doOnError only add side effects: subscribers still receive every Optional,
        // empty ones included, and any error.
        return StaticFileCache.getInstance(StaticFileInfo.CONTENT_GUIDE)
            .load()
            .map(ContentGuideParser::parseContentGuide)
            .doOnNext(ContentGuideApplier::applyContentGuide)
            .doOnError(ContentGuideErrorLogger::logParseError)
    }

    @JvmStatic
    fun getContentGuideLanguage(): String {
        // A stored override wins; otherwise the device default language code, such as "en", is
        // returned.
        return GlobalPrefs.getGlobalSharedPrefs().getString("content_guide_language", null)
            ?: Locale.getDefault().language
    }

    @JvmStatic
    fun setContentGuideLanguage(language: String) {
        // edit applies the change asynchronously; the sentinel removes the key, so the getter
        // falls back to Locale.getDefault().
        GlobalPrefs.getGlobalSharedPrefs().edit {
            if (language == "use_system_default") {
                remove("content_guide_language")
            } else {
                putString("content_guide_language", language)
            }
        }
    }

    @JvmStatic
    fun getContentGuideLocale(): String {
        return GlobalPrefs.getGlobalSharedPrefs().getString("content_guide_locale", null)
            ?: LocaleOverride.getAppLocale()
    }

    @JvmStatic
    fun setContentGuideLocale(locale: String) {
        GlobalPrefs.getGlobalSharedPrefs().edit {
            // Removing the key makes getContentGuideLocale fall back to
            // LocaleOverride.getAppLocale().
            if (locale == "use_system_default") {
                remove("content_guide_locale")
            } else {
                putString("content_guide_locale", locale)
            }
        }
    }

    private object ContentGuideParser {
        // A guide is only accepted when it has both sections and editions
        fun parseContentGuide(e: FlagBase): Optional<ConfigContentGuide> {
            var returnValue: ConfigContentGuide? = null
            // Payloads of any other type, or with null bytes, leave returnValue null and produce
            // an empty Optional.
            val bytes: ByteArray? = (e as? ByteArrayPayload)?.bytes
            if (bytes != null) {
                val contentGuide: ConfigContentGuide? = ItemDebugger.parse(bytes, ConfigContentGuide::class.java)
                if (contentGuide != null && !contentGuide.sections.isNullOrEmpty() && !contentGuide.editions.isNullOrEmpty()) {
                    returnValue = contentGuide
                }
            }
            return Optional(returnValue)
        }
    }

    private object ContentGuideApplier {
        fun applyContentGuide(optionalContentGuide: Optional<ConfigContentGuide>) {
            // An empty Optional is skipped, so the state and listeners keep the previous guide.
            optionalContentGuide.get()?.let {
                editions = it.editions
                currentEdition = it.editions.firstOrNull { edition -> edition.currentEdition }
                guideUpdates.onNext(ContentGuideHolder(it))
            }
        }
    }

    private object ContentGuideErrorLogger {
        fun logParseError(e: Throwable) {
            val log = StaticFileCache.log
            if (log.isEnabled) {
                val msg = "[" + StaticFileInfo.CONTENT_GUIDE.filename + "] Error parsing file"
                // The root logger uses the bare Logger.tag; any other logger appends its prefix to
                // that tag.
                Log.d(if (log == Logger.ROOT) Logger.tag else Logger.tag + ": " + log.prefix, msg, e)
            }
        }
    }
}
