/*
 * Builds the project settings from an optional bundled XML properties resource, validating the ID,
 * realm addresses, MPQ entries and every URL before returning. load walks the numbered key groups
 * server.N, pack.N, news.N and store.N. It passes realm addresses to WowClient.validRealm, passes
 * MPQ fields to the WowProjectPatch constructor, and sends every URL through link, so only https
 * links with a host and no user info survive. Any invalid entry aborts the whole load with an
 * IOException instead of being skipped.
 */
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Project configuration read from the bundled /wow-project.xml resource; an empty
 * demo project is returned when the resource is absent.
 */
record WowProject(
    String id,
    String title,
    String subtitle,
    String forum,
    String store,
    String transmog,
    String notes,
    List<WowServers.Realm> realms,
    List<WowProjectPatch> patches,
    List<Link> news,
    List<Link> products
) {
    /**
     * Named link with a detail line; url is either empty or an https URL accepted by link.
     */
    record Link(String name, String detail, String url) {}

    static WowProject load() throws IOException {
        try (InputStream in = WowProject.class.getResourceAsStream("/wow-project.xml")) {
            // A missing resource yields the demo project, whose empty id makes demo() true.
            if (in == null) {
                return new WowProject(
                    "", "", "", "", "", "", "", List.of(), List.of(), List.of(), List.of());
            }

            var properties = new Properties();
            properties.loadFromXML(in);
            String id = properties.getProperty("project.id", "");
            // The ID must be exactly 32 lowercase hex characters, so an absent id in a present
            // resource is an error; only a missing resource produces a demo project.
            if (!id.matches("[0-9a-f]{32}")) {
                throw new IOException("Invalid WoW project ID");
            }

            List<WowServers.Realm> realms = new ArrayList<>();
            List<WowProjectPatch> patches = new ArrayList<>();
            // Realm and pack slots 1 to 20 are scanned independently, and an empty slot is skipped
            // rather than ending the scan, so server.1 and server.3 both load when server.2 is
            // absent.
            for (int i = 1; i <= 20; i++) {
                String prefix = "server." + i + ".";
                String realm = get(properties, prefix + "address");
                if (!realm.isEmpty()) {
                    if (!WowClient.validRealm(realm)) {
                        throw new IOException("Invalid WoW realm");
                    }
                    realms.add(new WowServers.Realm(
                        get(properties, prefix + "name"),
                        realm,
                        WowServers.Category.ALL,
                        WowIcon.SERVER,
                        "Сервер проєкту",
                        "Project realm",
                        false));
                }

                String packPrefix = "pack." + i + ".";
                String fileName = get(properties, packPrefix + "filename");
                if (!fileName.isEmpty()) {
                    // Bad URI syntax, a missing or non-numeric size such as Long.parseLong of an
                    // empty string, an unknown category, or metadata rejected by the
                    // WowProjectPatch constructor all surface as IllegalArgumentException. These
                    // become one IOException; an invalid URL found by link throws its own
                    // IOException directly.
                    try {
                        patches.add(new WowProjectPatch(
                            get(properties, packPrefix + "name"),
                            fileName,
                            get(properties, packPrefix + "description"),
                            URI.create(link(properties, packPrefix + "url")),
                            get(properties, packPrefix + "sha256"),
                            Long.parseLong(get(properties, packPrefix + "size")),
                            WowProjectPatch.category(get(properties, packPrefix + "category"))));
                    } catch (IllegalArgumentException error) {
                        throw new IOException("Invalid WoW MPQ entry", error);
                    }
                }
            }
            // The key store.url holds the store link, while store.N entries form the product list
            // read by links.
            return new WowProject(
                id,
                get(properties, "title"),
                get(properties, "subtitle"),
                link(properties, "forum"),
                link(properties, "store.url"),
                link(properties, "transmog.url"),
                get(properties, "notes"),
                List.copyOf(realms),
                List.copyOf(patches),
                links(properties, "news", "description"),
                links(properties, "store", "price"));
        }
    }

    boolean demo() { return id.isEmpty(); }

    /**
     * Unlike realms and packs, these lists stop at the first slot without a name, so news.1,
     * news.2 and news.4 yield only two links.
     */
    private static List<Link> links(
        Properties properties,
        String section,
        String detailKey
    ) throws IOException {
        List<Link> links = new ArrayList<>();
        for (int i = 1; i <= 20; i++) {
            String prefix = section + "." + i + ".";
            String name = get(properties, prefix + "name");
            if (name.isEmpty()) {
                break;
            }
            links.add(new Link(
                name,
                get(properties, prefix + detailKey),
                link(properties, prefix + "url")));
        }
        return List.copyOf(links);
    }

    /**
     * Empty values pass through unchanged; anything else must parse as a URI with the https
     * scheme, a host and no user info, so an http URL reaches the final throw.
     */
    private static String link(Properties properties, String key) throws IOException {
        String raw = get(properties, key);
        if (raw.isEmpty()) {
            return raw;
        }
        try {
            URI uri = URI.create(raw);
            if ("https".equals(uri.getScheme())
                && uri.getHost() != null
                && uri.getUserInfo() == null) {
                return raw;
            }
        } catch (IllegalArgumentException error) {
            throw new IOException("Invalid project URL", error);
        }
        throw new IOException("Invalid project URL");
    }

    /**
     * Missing keys read as empty strings, which every caller treats as not set.
     */
    private static String get(Properties properties, String key) {
        return properties.getProperty(key, "");
    }
}
