/*
 * Defines the ten interface languages, each with a BCP 47 tag and a native display name, and
 * resolves UI strings for them. Callers pass the Ukrainian and English text themselves. The other
 * eight languages come from tab-separated resource tables loaded once at enum initialization and
 * keyed by English text. The choice persists in this package's user preferences node and is picked
 * from a popup of radio items.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

enum LauncherLanguage {
    UK("uk", "Українська"),
    EN("en", "English"),
    ZH("zh-CN", "简体中文"),
    ES("es", "Español"),
    PT("pt-BR", "Português (Brasil)"),
    DE("de", "Deutsch"),
    FR("fr", "Français"),
    JA("ja", "日本語"),
    PL("pl", "Polski"),
    KO("ko", "한국어");

    private static final String PREFERENCE = "ui-language";
    /**
     * Sets the column order of the nine-field tables: column 0 is the English key, and each
     * language reads column (its position here + 1).
     */
    private static final List<LauncherLanguage> TRANSLATIONS = List.of(ZH, ES, PT, DE, FR, JA, PL, KO);
    private static final Map<String, String[]> TEXT = load("/locales/interface.tsv", 9);
    private static final Map<String, String[]> GTA = load("/locales/gta-en.tsv", 2);

    private final String tag;
    private final String display;

    LauncherLanguage(String tag, String display) {
        this.tag = tag;
        this.display = display;
    }

    static LauncherLanguage read(LauncherLanguage fallback) {
        String stored = Preferences.userNodeForPackage(LauncherLanguage.class).get(PREFERENCE, fallback.tag);
        // Tags are compared exactly, so a stored value in a different case falls back.
        for (LauncherLanguage language : values()) if (language.tag.equals(stored)) return language;
        return fallback;
    }

    void save() {
        Preferences.userNodeForPackage(LauncherLanguage.class).put(PREFERENCE, tag);
    }

    Locale locale() {
        return Locale.forLanguageTag(tag);
    }

    void applyToSwing() {
        JComponent.setDefaultLocale(locale());
    }

    String menuCode() {
        // "zh-CN" gives "ZH" and "pt-BR" gives "PT".
        return tag.substring(0, 2).toUpperCase(Locale.ROOT);
    }

    String text(String ukrainian, String english) {
        if (this == UK) return ukrainian;
        if (this == EN) return english;
        String[] values = TEXT.get(english);
        return values == null ? english : translation(values);
    }

    String translation(String[] values) {
        // ZH is at index 0 and reads values[1]; KO is at index 7 and reads values[8]. UK or EN
        // would get index -1 and read the English key in values[0].
        return values[TRANSLATIONS.indexOf(this) + 1];
    }

    String gta(String key) {
        if (this == UK) return key;
        // The two-field table maps a key to English in column 1. That English text then goes
        // through text, so the eight other languages can translate it further; unknown keys come
        // back unchanged.
        String[] values = GTA.get(key);
        return values == null ? key : text(key, values[1]);
    }

    String menuLabel() {
        return text("Мова інтерфейсу", "Interface language");
    }

    void showMenu(JButton button, Consumer<LauncherLanguage> selected) {
        showMenu(button, selected, false);
    }

    void showMenu(JButton button, Consumer<LauncherLanguage> selected, boolean showFlag) {
        JPopupMenu popup = new JPopupMenu();
        ButtonGroup group = new ButtonGroup();
        for (LauncherLanguage language : values()) {
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(language.display, this == language);
            if (showFlag) item.setIcon(new LanguageFlag(language));
            // canDisplayUpTo returns -1 only when the font can render the whole name. Otherwise
            // the tag is appended so the item stays identifiable.
            if (item.getFont().canDisplayUpTo(language.display) != -1) {
                item.setText(language.display + " (" + language.tag + ")");
            }
            group.add(item);
            item.addActionListener(event -> {
                // Picking the current language again does not call back.
                if (this != language) selected.accept(language);
            });
            popup.add(item);
        }
        // Lines up the popup's right edge with the button's right edge, just below it.
        popup.show(button, button.getWidth() - popup.getPreferredSize().width, button.getHeight());
    }

    static Map<String, String[]> load(String resource, int fields) {
        HashMap<String, String[]> values = new HashMap<>();
        try (var input = LauncherLanguage.class.getResourceAsStream(resource)) {
            if (input == null) return Map.of();
            try (var reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
                String row;
                while ((row = reader.readLine()) != null) {
                    if (row.isBlank() || row.startsWith("#")) continue;
                    // A limit of -1 keeps trailing empty fields, so a row with blank translations
                    // still passes the column count check.
                    String[] value = row.split("\t", -1);
                    if (value.length != fields) throw new IOException("Invalid launcher translation row: " + row);
                    // Literal backslash-n sequences in the file become real line breaks.
                    for (int i = 0; i < value.length; i++) value[i] = value[i].replace("\\n", "\n");
                    if (values.putIfAbsent(value[0], value) != null) {
                        throw new IOException("Repeated launcher translation: " + value[0]);
                    }
                }
            }
        } catch (IOException error) {
            // The tables load in static initializers, so a malformed or repeated row makes class
            // initialization fail instead of leaving partial text.
            throw new UncheckedIOException(error);
        }
        return Map.copyOf(values);
    }
}
