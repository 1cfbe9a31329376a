/*
 * Checks that a browsable VIEW intent carrying a magnet link resolves to MangetParseActivity, that
 * the link shows in its field, and that pressing parse starts AddMagnetActivity with the same link
 * filled in. An emptied field gets an error on the wrapper, and a launch with no link finishes
 * during setup.
 */
package com.zaldefen.lixianpan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MangetParseActivityTest {

    @Test
    public void magnetFromOtherAppOpensAddMagnetFilledIn() {
        String link = "magnet:?xt=urn:btih:0123456789ABCDEF0123456789ABCDEF01234567&dn=x";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // The query goes through the manifest's intent filters; if nothing matches, get(0) throws
        // IndexOutOfBoundsException.
        assertEquals(MangetParseActivity.class.getName(), TestEnv.context().getPackageManager()
                .queryIntentActivities(view, 0).get(0).activityInfo.name);
        // Made explicit so buildActivity creates exactly this class while keeping the intent's
        // data.
        view.setClass(TestEnv.context(), MangetParseActivity.class);
        MangetParseActivity a = Robolectric.buildActivity(MangetParseActivity.class, view).setup().get();
        TextInputLayout field = a.findViewById(R.id.magnetcodeWrapper);
        assertEquals(link, field.getEditText().getText().toString());
        a.findViewById(R.id.parse).performClick();
        // The intent recorded by the parse click is replayed into a real AddMagnetActivity, so the
        // link must survive the trip through that intent.
        Intent add = shadowOf(a).getNextStartedActivity();
        AddMagnetActivity b = Robolectric.buildActivity(AddMagnetActivity.class, add).setup().get();
        assertEquals(link, ((EditText) b.findViewById(R.id.up_btih_edit)).getText().toString());

        field.getEditText().setText("");
        a.findViewById(R.id.parse).performClick();
        assertEquals("格式不正确", field.getError().toString());
        // Built without any intent data, the activity finishes during setup.
        assertTrue(Robolectric.buildActivity(MangetParseActivity.class).setup().get().isFinishing());
    }
}
