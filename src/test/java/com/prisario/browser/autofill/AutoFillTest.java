/*
 * Drives the autofill settings hub into its edit screens for cards, personal information and site
 * sign-ins, then checks what AutoFillRepository.INSTANCE holds. The first test adds a card, edits
 * it with its id kept, and deletes it, then adds a sign-in and removes it by its row. The second
 * test saves incomplete or malformed input and expects a toast each time, nothing stored, and no
 * screen finishing. The open, type and save helpers are the only way the tests touch the screens.
 */
package com.prisario.browser.autofill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.prisario.browser.activity.MainScreens;
import com.prisario.browser.autofill.activity.AutoFillSettingActivity;
import com.prisario.browser.autofill.activity.CreditCardEditActivity;
import com.prisario.browser.autofill.activity.PersonalInfoEditActivity;
import com.prisario.browser.autofill.activity.UrlPasswordEditActivity;

import f7.CreditCardData;
import f7.UrlPasswordData;
import fast.explorer.web.browser.R;
import g7.AutoFillRepository;
import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class AutoFillTest {

    /**
     * Clicks a hub row and follows the activity it starts.
     */
    private static <T extends Activity> T open(Activity from, int row, Class<T> screen) {
        from.findViewById(row).performClick();
        return MainScreens.follow(from, screen).get();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /**
     * Idles the main looper after the click so that the saving work posted to it finishes before
     * the repository is read.
     */
    private static void save(Activity screen) {
        screen.findViewById(R.id.tv_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cardsAndSignInsAreAddedEditedAndDeleted() {
        AppContext.getInstance().setAppStarted(true);
        AutoFillSettingActivity hub = Robolectric.buildActivity(AutoFillSettingActivity.class).setup().get();

        CreditCardEditActivity card = open(hub, R.id.setting_cards, CreditCardEditActivity.class);
        // A new card has nothing to delete, so the delete button is hidden.
        assertEquals(View.GONE, card.findViewById(R.id.tv_delete).getVisibility());
        type(card, R.id.et_card_number, "4111 1111 1111 1111");
        type(card, R.id.et_cardholder, "Ann Lee");
        save(card);
        assertTrue(card.isFinishing());
        CreditCardData stored = AutoFillRepository.INSTANCE.getCreditCards().get(0);
        assertEquals("4111 1111 1111 1111", stored.getNumber());

        // Opening with a stored card fills the form from it, as the cardholder check shows.
        CreditCardEditActivity.Companion.start(hub, stored);
        card = MainScreens.follow(hub, CreditCardEditActivity.class).get();
        assertEquals("Ann Lee", ((EditText) card.findViewById(R.id.et_cardholder)).getText().toString());
        type(card, R.id.et_cardholder, "Ann B. Lee");
        save(card);
        // The one card left keeps the stored id, so the edit replaced the entry rather than adding
        // one.
        assertEquals(Collections.singletonList(new CreditCardData("4111 1111 1111 1111", "Ann B. Lee", stored.getId())),
                AutoFillRepository.INSTANCE.getCreditCards());
        CreditCardEditActivity.Companion.start(hub, AutoFillRepository.INSTANCE.getCreditCards().get(0));
        card = MainScreens.follow(hub, CreditCardEditActivity.class).get();
        card.findViewById(R.id.tv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AutoFillRepository.INSTANCE.getCreditCards().size());

        UrlPasswordEditActivity site = open(hub, R.id.setting_url_password, UrlPasswordEditActivity.class);
        RecyclerView rows = site.findViewById(R.id.recyclerView_auto_fill);
        // RecyclerView creates its rows only when laid out; without this getChildAt(0) would be
        // null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        type(site, R.id.et_url, "example.org");
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_username)).setText("ann");
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_password)).setText("secret");
        save(site);
        UrlPasswordData signIn = AutoFillRepository.INSTANCE.getAllPasswords().get(0);
        assertEquals(new UrlPasswordData("example.org", "ann", "secret", signIn.getId()), signIn);
        // Deleting the only row removes the saved sign-in and also finishes the screen.
        rows.getChildAt(0).findViewById(R.id.tv_row_delete).performClick();
        assertEquals(0, AutoFillRepository.INSTANCE.getAllPasswords().size());
        assertTrue(site.isFinishing());
    }

    @Test
    public void anEmptyRequiredFieldOrABadFormatIsRefused() {
        AppContext.getInstance().setAppStarted(true);
        AutoFillSettingActivity hub = Robolectric.buildActivity(AutoFillSettingActivity.class).setup().get();
        CreditCardEditActivity card = open(hub, R.id.setting_cards, CreditCardEditActivity.class);
        type(card, R.id.et_cardholder, "Ann Lee");
        save(card);
        assertEquals(card.getString(R.string.card_num_required), ShadowToast.getTextOfLatestToast());
        // This number differs from the one accepted above only in its last digit, and it is
        // refused with the format message.
        type(card, R.id.et_card_number, "4111 1111 1111 1112");
        save(card);
        assertEquals(card.getString(R.string.card_num_format_tips_01), ShadowToast.getTextOfLatestToast());

        PersonalInfoEditActivity info = open(hub, R.id.setting_personal_information, PersonalInfoEditActivity.class);
        type(info, R.id.et_email, "ann@example.org");
        // The email is filled but the phone is empty, so the phone message comes first; once the
        // phone is filled, an empty email gives its own message.
        save(info);
        assertEquals(info.getString(R.string.phone_required), ShadowToast.getTextOfLatestToast());
        type(info, R.id.et_phone, "+1 555 0100");
        type(info, R.id.et_email, "");
        save(info);
        assertEquals(info.getString(R.string.email_required), ShadowToast.getTextOfLatestToast());

        UrlPasswordEditActivity site = open(hub, R.id.setting_url_password, UrlPasswordEditActivity.class);
        // Saving with nothing typed is refused for the missing site.
        save(site);
        assertEquals(site.getString(R.string.site_required), ShadowToast.getTextOfLatestToast());

        // None of the refused saves stored anything.
        assertEquals(0, AutoFillRepository.INSTANCE.getCreditCards().size() + AutoFillRepository.INSTANCE.getPersonalInfos().size()
                + AutoFillRepository.INSTANCE.getAllPasswords().size());
        assertTrue(!card.isFinishing() && !info.isFinishing() && !site.isFinishing());
    }
}
