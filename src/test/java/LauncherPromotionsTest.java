/*
 * Checks LauncherPromotions.parse on a hand-built Properties feed. ad writes one campaign as
 * sponsored.<index>.<field> keys, and the test adds nine campaigns at indices 0 to 7 and 9, each
 * unlike a good campaign in one respect. parse is expected to keep just two, in index order.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** The sponsored feed filter. */
class LauncherPromotionsTest {
    private static final String STUDIO = "https://promo-studio.example/launcher-builder/?";

    /**
     * Fields 4 and 5 are never set, so campaigns that pass are expected to do so without them.
     */
    private static void ad(Properties feed, int index, String name, String address, String link, String view, String expires) {
        String prefix = "sponsored." + index + ".";
        feed.setProperty(prefix + "0", name);
        feed.setProperty(prefix + "1", address);
        feed.setProperty(prefix + "2", link);
        feed.setProperty(prefix + "3", view);
        feed.setProperty(prefix + "6", expires);
    }

    @Test
    void onlyWellFormedUnexpiredTrustedAndFirstPerAddressCampaignsPass() {
        // Expiry for campaigns meant to be live; 1000 is used for one meant to have expired.
        String future = "4102444800";
        Properties feed = new Properties();
        ad(feed, 0, "Frostwolf", "logon.frostwolf.example", STUDIO + "adClick=1&adGame=wow", STUDIO + "adView=1", future);
        ad(feed, 1, "Expired", "old.example", STUDIO + "adClick=2&adGame=wow", STUDIO + "adView=2", "1000");
        ad(feed, 2, "Other game", "rust.example", STUDIO + "adClick=3&adGame=wowx", STUDIO + "adView=3", future);
        ad(feed, 3, "Foreign host", "foreign.example", "https://evil.example/?adClick=4&adGame=wow", STUDIO + "adView=4", future);
        ad(feed, 4, "Plain http", "http.example", "http://promo-studio.example/?adClick=5&adGame=wow", STUDIO + "adView=5", future);
        // Same address as index 0, so only the first of the two is expected to survive.
        ad(feed, 5, "Duplicate", "logon.frostwolf.example", STUDIO + "adClick=6&adGame=wow", STUDIO + "adView=6", future);
        ad(feed, 6, "No expiry", "none.example", STUDIO + "adClick=7&adGame=wow", STUDIO + "adView=7", "soon");
        ad(feed, 7, "Stormrage", "play.stormrage.example", STUDIO + "adClick=8&adGame=wow", STUDIO + "adView=8", future);
        // Index 8 is left unset, and the expected list leaves out this campaign after the gap.
        ad(feed, 9, "After a gap", "gap.example", STUDIO + "adClick=9&adGame=wow", STUDIO + "adView=9", future);
        List<LauncherPromotions.Ad> ads = LauncherPromotions.parse(feed, "wow");
        assertEquals(List.of("Frostwolf", "Stormrage"), ads.stream().map(LauncherPromotions.Ad::name).toList());
    }
}
