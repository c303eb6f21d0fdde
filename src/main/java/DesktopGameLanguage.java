/*
 * Reads and writes a game window's language under the "language" key of a preferences node the
 * caller supplies. It looks up strings first in two game tables and then falls back to
 * LauncherLanguage's shared tables.
 */
import java.util.Map;
import java.util.prefs.Preferences;

final class DesktopGameLanguage {
    private static final Map<String, String[]> TEXT = LauncherLanguage.load("/locales/rust-wow.tsv", 9);
    private static final Map<String, String[]> DAYZ = LauncherLanguage.load("/locales/dayz.tsv", 9);

    private DesktopGameLanguage() {
    }

    /**
     * The stored tag is matched case-insensitively against each locale tag. An unknown tag falls
     * back to the launcher-wide stored choice, or to UK if none is stored.
     */
    static LauncherLanguage read(Preferences preferences, String defaultTag) {
        String tag = preferences.get("language", defaultTag);
        for (LauncherLanguage language : LauncherLanguage.values()) {
            if (language.locale().toLanguageTag().equalsIgnoreCase(tag)) return language;
        }
        return LauncherLanguage.read(LauncherLanguage.UK);
    }

    static void save(Preferences preferences, LauncherLanguage language) {
        preferences.put("language", language.locale().toLanguageTag());
    }

    static String text(LauncherLanguage language, String ukrainian, String english) {
        if (language == LauncherLanguage.UK || language == LauncherLanguage.EN) {
            return language.text(ukrainian, english);
        }
        // Rows are keyed by English text. When both tables hold the same key, the rust-wow table
        // wins.
        String[] translations = TEXT.get(english);
        if (translations == null) translations = DAYZ.get(english);
        return translations == null ? language.text(ukrainian, english) : language.translation(translations);
    }

    static String code(LauncherLanguage language) {
        // UK shows as "UA"; every other language uses the first two letters of its tag.
        return language == LauncherLanguage.UK ? "UA" : language.menuCode();
    }
}
