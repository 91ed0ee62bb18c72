/*
 * Robolectric tests of how UrlResolver treats address bar input. Text with a scheme is trimmed and
 * kept, and a bare host gets http. Plain words become a search on the engine chosen in AppPrefs,
 * with spaces encoded as %20. The scheme is lower-cased while the host keeps its case.
 */
package app.search;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.AppPrefs;
import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class UrlResolverTest {

    @Before
    public void setUp() {
        // Runs before each test, so AppContext holds the Robolectric application.
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void urlOpensAsTypedAndWordsBecomeASearch() {
        // Only the outer spaces are trimmed; the inner space in a URL stays as typed, unlike in a
        // search.
        assertEquals("https://example.com/a b", UrlResolver.resolveUrl("  https://example.com/a b "));
        assertEquals("http://example.com/", UrlResolver.resolveUrl("example.com"));
        assertEquals("https://www.google.com/search?q=cheap%20flights", UrlResolver.resolveUrl("cheap flights"));
        // With false, resolveInput returns plain words unchanged instead of a search URL.
        assertEquals("cheap flights", UrlResolver.resolveInput("cheap flights", false));
    }

    @Test
    public void schemeIsLowerCasedAndTheChosenEngineSearches() {
        assertEquals("http://Example.com", UrlResolver.resolveUrl("HTTP://Example.com"));
        // Engine 4 is stored under the same key that AddressBoxTest sets.
        AppPrefs.getInstance().putInt("prisario_search_engine", 4);
        assertEquals("https://duckduckgo.com/?q=news", UrlResolver.resolveUrl("news"));
    }
}
