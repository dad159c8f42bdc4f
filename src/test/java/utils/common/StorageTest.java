/*
 * Checks the two local stores the app uses: `LocalDB`, which keeps one JSON string of categories
 * and one of static contents for each language id, and the `AppPreference` singleton with its
 * default values. The database test follows the calling pattern the app needs: check whether a row
 * exists, then update it or insert it.
 */
package utils.common;

import com.rennoria.nowtv.AppHarness;

import org.junit.Test;

import utils.db_functions.LocalDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StorageTest extends AppHarness {

    @Test
    public void localDB_keepsOneRowPerLanguage_throughExistsThenUpdateOrInsert() {
        // `open()` returns the same `LocalDB`, so it can be chained onto the constructor.
        // `close()` at the end releases it.
        LocalDB localDB = new LocalDB(app).open();
        assertFalse(localDB.categoriesAlreadyExists("en"));
        // A language with no row reads back as an empty string, not null.
        assertEquals("", localDB.getCategoriesByLangId("en"));
        localDB.insertingCategories("en", "{\"v\":1}");
        // Rows are keyed by language id, so "en" and "ms" are stored side by side and updating one
        // leaves the other as it was.
        localDB.insertingCategories("ms", "{\"v\":\"ms\"}");
        assertTrue(localDB.categoriesAlreadyExists("en"));
        localDB.updatingCategories("en", "{\"v\":2}");
        assertEquals("{\"v\":2}", localDB.getCategoriesByLangId("en"));
        assertEquals("{\"v\":\"ms\"}", localDB.getCategoriesByLangId("ms"));

        localDB.insertingStaticContents("en", "a");
        // An update replaces the value under an existing key rather than adding a second row. The
        // later read therefore gives "b" alone.
        localDB.updatingStaticContents("en", "b");
        assertEquals("b", localDB.getStaticContentsByLangId("en"));
        assertFalse(localDB.staticContentsAlreadyExists("ms"));
        localDB.close();
    }

    @Test
    public void appPreference_defaults() {
        // Preferences come from a single shared instance obtained through the app context.
        AppPreference preference = AppPreference.getAppPreferenceInstance(app);
        assertEquals("en", preference.readSelectedLanguage());
        // A value made only of blanks counts as unset and reads back as the default "en". A value
        // with text in it is kept exactly, leading space included, as the next two lines show.
        preference.writeSelectedLanguage("  ");
        assertEquals("en", preference.readSelectedLanguage());
        preference.writeSelectedLanguage(" ms");
        assertEquals(" ms", preference.readSelectedLanguage());
        // On a fresh install the subscription and expiry flags are false and the registration id
        // is empty.
        assertFalse(preference.readSubscriptionStatus());
        assertFalse(preference.readExpiryStatusAfterSubs());
        assertEquals("", preference.readRegId());
        preference.writeGT1stHit();
        assertTrue(preference.readGT1stHit());
    }
}
