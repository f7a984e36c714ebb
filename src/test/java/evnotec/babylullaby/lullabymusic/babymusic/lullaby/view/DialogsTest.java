/*
 * Robolectric tests for the app's popup dialogs and list widgets, each run against a freshly
 * launched SettingsActivity. Button, selection and dismiss callbacks append short strings to the
 * shared heard list, and each test compares that list in order, so the tests pin down both what
 * fires and in what sequence. Rows are read through row(), which calls idle(0) before asking the
 * RecyclerView for a holder, and checked() reads a row's check mark from its text drawable. The
 * last test measures the list widgets on their own, outside any dialog.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.core.BasePopupView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.AppHarness;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.AppTestCase;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.R;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.activity.SettingsActivity;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.entity.SelectMusic;

public class DialogsTest extends AppTestCase {
    private Activity activity;
    /**
     * Log of callback events in firing order; it starts empty for every test because JUnit 4
     * builds a new test instance for each test method.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void openScreen() {
        activity = AppHarness.launch(SettingsActivity.class).get();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position with no laid-out holder, so
     * idle(0) runs first; a position past the item count would then fail with a
     * NullPointerException on itemView.
     */
    private static View row(BasePopupView popup, int position) {
        idle(0);
        RecyclerView list = popup.findViewById(R.id.recycler_view);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Index 2 of getCompoundDrawables is the right-hand drawable, so a row counts as checked
     * exactly when its name text carries one there, whatever that drawable looks like.
     */
    private static boolean checked(View row) {
        return ((TextView) row.findViewById(R.id.folder_name_tv)).getCompoundDrawables()[2] != null;
    }

    /**
     * Builds a dialog without showing it, with three buttons and a dismiss listener that each log
     * to heard; the button listeners log the which code they receive, so a button reporting the
     * wrong code shows up in the log.
     */
    private XDialog.Builder threeButtons() {
        return new XDialog.Builder(activity)
                .setTitle("Title")
                .setMessage(R.string.rate_us_msg)
                .setPositiveButton("Yes", (popup, which) -> heard.add("positive " + which))
                .setNegativeButton(R.string.cancel, (popup, which) -> heard.add("negative " + which))
                .setNeutralButton("Later", (popup, which) -> heard.add("neutral " + which))
                .setOnDismissListener(dialog -> heard.add("dismissed"));
    }

    @Test
    public void xDialogButtonsReportTheirNumberAfterClosing() {
        // -1, -2 and -3 are the values of Android's DialogInterface BUTTON_POSITIVE,
        // BUTTON_NEGATIVE and BUTTON_NEUTRAL; a new dialog is shown for each pass because a click
        // closes it.
        for (int which : new int[]{-1, -2, -3}) {
            XDialog dialog = threeButtons().show();
            assertEquals("Title", ((TextView) dialog.findViewById(R.id.title_tv)).getText().toString());
            assertEquals(activity.getString(R.string.rate_us_msg), ((TextView) dialog.findViewById(R.id.content_tv)).getText().toString());
            dialog.getButton(which).performClick();
            assertFalse(dialog.isShow());
        }
        // Each click logs the dismissal before the button's own callback, e.g. clicking -1 adds
        // "dismissed" then "positive -1", so a button listener runs after the dialog has already
        // closed.
        assertEquals(List.of("dismissed", "positive -1", "dismissed", "negative -2", "dismissed", "neutral -3"), heard);
    }

    @Test
    public void xDialogShowsItsViewAndHidesButtonsWithoutText() {
        View custom = new View(activity);
        // Only the positive button gets text, and it has a null listener, so this also checks that
        // a click with no listener still closes the dialog.
        XDialog dialog = new XDialog.Builder(activity).setView(custom).setPositiveButton(R.string.sure, null).show();

        assertTrue(dialog.isShow());
        assertEquals(dialog.findViewById(R.id.custom_fl), custom.getParent());
        assertEquals(View.VISIBLE, dialog.getButton(-1).getVisibility());
        assertEquals(View.GONE, dialog.getButton(-2).getVisibility());
        assertNull(dialog.getButton(0));
        dialog.getButton(-1).performClick();
        assertFalse(dialog.isShow());
    }

    @Test
    public void backAndOutsideTapCloseOnlyACancelableDialog() {
        // With setCancelable(false) neither the back key nor a click on the popup view closes it;
        // only the explicit dismiss() does, and that still fires the dismiss listener, giving the
        // first "dismissed".
        XDialog fixed = threeButtons().setCancelable(false).show();
        idle(0);
        fixed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        fixed.performClick();
        assertTrue(fixed.isShow());
        fixed.dismiss();

        XDialog cancelable = threeButtons().show();
        idle(0);
        cancelable.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(cancelable.isShow());
        // A click on the popup view itself stands for the outside tap; the three "dismissed"
        // entries come from dismiss(), the back key and this tap, and no button callback runs.
        threeButtons().show().performClick();
        assertEquals(List.of("dismissed", "dismissed", "dismissed"), heard);
    }

    @Test
    public void timerMenuChecksTheSelectedItemAndReportsATap() {
        // build() creates the menu without showing it, and setSelection(2, ...) marks row 2 as
        // checked before any tap.
        XMenuDialog menu = new XMenuDialog.Builder(activity).setItems("No timer", "Custom", "10 minutes")
                .setSelection(2, (dialog, view, which, text) -> heard.add(which + " " + text)).build();
        assertFalse(menu.isShowing());
        menu.show();
        assertTrue(menu.isShowing());
        assertFalse(checked(row(menu, 0)));
        assertTrue(checked(row(menu, 2)));

        // Tapping a row closes the menu and reports its index and text, e.g. row 1 gives "1
        // Custom"; the preset selection itself is never reported.
        row(menu, 1).performClick();

        assertFalse(menu.isShowing());
        assertEquals(List.of("1 Custom"), heard);
    }

    @Test
    public void trackListHighlightsPremiumTracksAndMovesTheCheck() {
        XMenuDialog2 list = new XMenuDialog2.Builder(activity).setItems("Serene Night", "Snooze Time", "Siesta")
                .setSelection(0, (dialog, view, which, text) -> heard.add(which + " " + text))
                .setButtonClickListener((dialog, which) -> heard.add("button " + which + (dialog.isShow() ? " open" : " closed")))
                .setNeutralText(R.string.sure).show();
        TextView premium = row(list, 1).findViewById(R.id.folder_name_tv);
        // Only row 1 is expected to carry the 0xFFFFEB3B text colour, while row 0 stays white.
        assertEquals(0xFFFFEB3B, premium.getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) row(list, 0).findViewById(R.id.folder_name_tv)).getCurrentTextColor());
        assertTrue(checked(row(list, 0)));

        // A row tap moves the single check from row 0 to row 2 and reports "2 Siesta".
        row(list, 2).performClick();
        assertTrue(checked(row(list, 2)));
        assertFalse(checked(row(list, 0)));
        // Here the neutral button reports 0 and the negative reports 1, not the negative codes
        // XDialog uses, and the dialog is already closed when the button listener runs.
        list.findViewById(R.id.neutral_tv).performClick();

        assertEquals(List.of("2 Siesta", "button 0 closed"), heard);
        // show() returns the dialog itself, so it can be reopened and clicked in one chain; the
        // third log entry must be "button 1 closed".
        list.show().findViewById(R.id.negative_tv).performClick();
        assertEquals("button 1 closed", heard.get(2));
    }

    @Test
    public void slotListMarksTheSelectedSlotAndMovesTheMark() {
        MusicSelectDialog dialog = new MusicSelectDialog.Builder(activity).setTitle("Slots")
                .setMusics(new SelectMusic("Siesta", 0), new SelectMusic("Nod Off", 1))
                .setSelectedIndex(1, (d, view, which, text) -> heard.add(which + " " + text))
                .setButtonClickListener((d, which) -> heard.add("button " + which))
                .setNeutralText("OK").show();
        assertEquals("Nod Off", ((TextView) row(dialog, 1).findViewById(R.id.music_name_tv)).getText().toString());
        assertNotNull(((android.widget.ImageView) row(dialog, 0).findViewById(R.id.music_iv)));
        // The mark image is visible only on the row at the selected index, 1 here.
        assertEquals(View.GONE, row(dialog, 0).findViewById(R.id.mark_iv).getVisibility());
        assertEquals(View.VISIBLE, row(dialog, 1).findViewById(R.id.mark_iv).getVisibility());

        // Tapping row 0 logs "0 Siesta" and moves the mark; neutral then reports button 0 and
        // negative, after reopening with show(), button 1, the same numbering as XMenuDialog2.
        row(dialog, 0).performClick();
        assertEquals(View.VISIBLE, row(dialog, 0).findViewById(R.id.mark_iv).getVisibility());
        assertEquals(View.GONE, row(dialog, 1).findViewById(R.id.mark_iv).getVisibility());
        dialog.findViewById(R.id.neutral_tv).performClick();
        dialog.show().findViewById(R.id.negative_tv).performClick();

        assertEquals(List.of("0 Siesta", "button 0", "button 1"), heard);
        assertFalse(dialog.isShow());

        // With a null selection listener and no button listener, the negative button must still
        // close the dialog without any callback.
        MusicSelectDialog noButtonListener = new MusicSelectDialog.Builder(activity)
                .setMusics(new SelectMusic("Siesta", 0)).setSelectedIndex(0, null).show();
        idle(0);
        noButtonListener.findViewById(R.id.negative_tv).performClick();
        assertFalse(noButtonListener.isShow());
    }

    @Test
    public void progressDialogShowsItsMessageUntilHidden() {
        // showProgressDialog, hideProgressDialog and the progressDialog field are reached through
        // AppHarness by the names given here as strings.
        AppHarness.call(activity, "showProgressDialog", "Please wait");
        XProcessDialog progress = (XProcessDialog) AppHarness.get(activity, "progressDialog");
        idle(0);
        assertTrue(progress.isShowing());
        assertEquals("Please wait", ((TextView) progress.findViewById(R.id.content_tv)).getText().toString());
        // Neither the back key nor a tap closes the progress dialog; only hideProgressDialog does.
        progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        progress.performClick();
        assertTrue(progress.isShowing());

        AppHarness.call(activity, "hideProgressDialog");
        assertFalse(progress.isShowing());
        // The same progress object shows again for a second message, so the activity reuses one
        // dialog instance.
        AppHarness.call(activity, "showProgressDialog", "Again");
        assertTrue(progress.isShowing());
    }

    @Test
    public void listViewsKeepTheirRules() {
        MaxHeightRecyclerView capped = (MaxHeightRecyclerView) activity.getLayoutInflater().inflate(R.layout.custom_dialog_x_menu, null)
                .findViewById(R.id.recycler_view);
        capped.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(activity));
        capped.setAdapter(new evnotec.babylullaby.lullabymusic.babymusic.lullaby.adapter.XMenuDialogAdapter(activity,
                new ArrayList<>(java.util.Collections.nCopies(60, "Siesta")), null));
        capped.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The list must cap at 360 dp in pixels, e.g. density 2 gives 720 px; with 60 rows and no
        // height limit from the parent, the measured height shows the cap rather than the
        // content's height.
        int maxHeight = (int) (360 * activity.getResources().getDisplayMetrics().density);
        assertEquals(maxHeight, capped.getMeasuredHeight());

        ScrollTextView title = new ScrollTextView(activity, null);
        // A ScrollTextView reports itself focused straight after construction, with no focus
        // request.
        assertTrue(title.isFocused());

        // No assertion follows: the test passes only if measure and layout return normally
        // although BrokenAdapter throws IndexOutOfBoundsException whenever a row is created, so
        // WrapContentGridLayoutManager must absorb that exception.
        WrapContentGridLayoutManager grid = new WrapContentGridLayoutManager(activity, null, 0, 0);
        RecyclerView broken = new RecyclerView(activity);
        broken.setLayoutManager(grid);
        broken.setAdapter(new BrokenAdapter());
        broken.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        broken.layout(0, 0, 500, 500);
    }

    /**
     * Reports 3 items so that layout has to try to create rows, and every creation fails.
     */
    private static class BrokenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
            throw new IndexOutOfBoundsException("no row");
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return 3;
        }
    }
}
