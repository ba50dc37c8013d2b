/*
 * Checks the three write-off lists opened from the dashboard (today's, all orders, and income
 * between two dates) against the seeded server. It covers counts per voucher kind, row contents,
 * paging ten rows at a time through AutoListView, pull-to-refresh, retrying a failed page, and the
 * order rules of the two date pickers.
 */
package com.syreria.business.activity;

import static com.syreria.business.activity.DashboardJobsTest.dashboard;
import static com.syreria.business.activity.DashboardJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.syreria.business.R;
import com.syreria.business.StubServerTest;
import com.syreria.business.model.WriteOffModel;
import com.syreria.business.tools.Utils;
import com.syreria.business.view.AutoListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ListJobsTest extends StubServerTest {

    private static AutoListView list(Activity activity) {
        return (AutoListView) activity.findViewById(R.id.list);
    }

    /**
     * The adapter count includes AutoListView's footer, which is subtracted to give data rows.
     */
    private static int rows(Activity activity) {
        return list(activity).getAdapter().getCount() - list(activity).getFooterViewsCount();
    }

    /**
     * Twenty half-height scrolls reach the end of every list in these tests, and each scroll gives
     * onScroll a chance to start a load.
     */
    private static void scrollToEnd(Activity activity) {
        for (int i = 0; i < 20; i++) {
            list(activity).scrollListBy(list(activity).getHeight() / 2);
        }
    }

    private static void writeOff(MainActivity main, String code) {
        type(main, R.id.code, code);
        click(main, R.id.ok);
        // The toasts are reset after a success, so the next call cannot match this earlier toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().endsWith("核销成功"));
        ShadowToast.reset();
    }

    /**
     * A depth-first walk finds the number wheels in layout order.
     */
    private static void collect(View view, List<NumberPicker> wheels) {
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }

    /**
     * Takes the first three wheels as year, month and day; confirming runs the picker's callback
     * on the main looper.
     */
    private static void pickDate(Activity activity, int id, int year, int month, int day) {
        click(activity, id);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), wheels);
        wheels.get(0).setValue(year);
        wheels.get(1).setValue(month);
        wheels.get(2).setValue(day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void todaysWriteOffsAreCountedListedAndRefreshed() throws Exception {
        MainActivity main = dashboard(PASSWORD);
        writeOff(main, "A00012");
        DayOrdersActivity day = open(main, R.id.dayView, DayOrdersActivity.class);
        // Only the write-off just made is from today, so the list has one row and the counts show
        // one 1-yuan voucher and no 10-yuan ones.
        waitFor(() -> rows(day) == 1);
        assertEquals("1元：1张", text(day, R.id.oneyuan));
        assertEquals("10元：0张", text(day, R.id.tenyuan));
        assertEquals("A00012", ((WriteOffModel) list(day).getItemAtPosition(0)).getCode());

        writeOff(main, "A00013");
        // SwipeRefreshLayout has no public way to fire its listener, so the test reads the private
        // mListener field and calls onRefresh as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(day.findViewById(R.id.swip))).onRefresh();
        waitFor(() -> rows(day) == 2);
        assertEquals("10元：1张", text(day, R.id.tenyuan));
        // After the refresh the newer A00013 is in the first row, and the 10-yuan count becomes 1.
        assertEquals("A00013", ((WriteOffModel) list(day).getItemAtPosition(0)).getCode());
    }

    @Test
    public void allWriteOffsAreCountedAndListedAPageAtATime() {
        MainActivity main = dashboard(PASSWORD);
        TotalOrdersActivity all = open(main, R.id.totalOrderView, TotalOrdersActivity.class);
        // The seed holds 11 write-offs (3 + 4 + 4 by kind), and the first page shows 10 of them.
        waitFor(() -> rows(all) == 10);
        assertEquals("1元：3张", text(all, R.id.oneyuan));
        assertEquals("10元：4张", text(all, R.id.tenyuan));
        assertEquals("现金券：4张", text(all, R.id.lz));
    }

    @Test
    public void incomeIsListedForThePickedDates() {
        MainActivity main = dashboard(PASSWORD);
        TotalWriteoffActivity income = open(main, R.id.totalWtiteOffView, TotalWriteoffActivity.class);
        // The income range starts at a fixed first day and ends today.
        assertEquals("2016-12-01", text(income, R.id.startTime));
        assertEquals(Utils.getCurrentTime(), text(income, R.id.endTime));
        waitFor(() -> rows(income) == 10);
        scrollToEnd(income);
        // Scrolling to the end loads the second page, which holds the one remaining row.
        waitFor(() -> rows(income) == 11);

        pickDate(income, R.id.endTime, 2025, 12, 31);
        // A newly picked date reloads the list from the first page; for this range the stub
        // returns no rows and zero counts.
        waitFor(() -> rows(income) == 0);
        assertEquals("2025-12-31", text(income, R.id.endTime));
        assertEquals("现金券：0张", text(income, R.id.lz));
    }

    @Test
    public void aFailedLoadOfTheNextPageCanBeTriedAgain() throws Exception {
        MainActivity main = dashboard(PASSWORD);
        TotalWriteoffActivity income = open(main, R.id.totalWtiteOffView, TotalWriteoffActivity.class);
        waitFor(() -> rows(income) == 10);
        // With the server down the next-page request fails; waiting a second lets that failure
        // arrive.
        server.close();
        scrollToEnd(income);
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);

        // The new server has no session, so signing in again gives the shared cookie store a
        // session the still-open income screen can use.
        startServer();
        signIn(PASSWORD);
        // Scrolling away and back gives onScroll a new pass at the end, and the load is expected
        // to fire again and bring row A00011.
        list(income).scrollListBy(-list(income).getHeight());
        scrollToEnd(income);
        waitFor(() -> rows(income) == 11);
        assertEquals("A00011", ((WriteOffModel) list(income).getItemAtPosition(10)).getCode());
    }

    @Test
    public void listsPageOnlyWhileAPageIsFullAndDatesMustBeInOrder() {
        MainActivity main = dashboard(PASSWORD);
        TotalOrdersActivity all = open(main, R.id.totalOrderView, TotalOrdersActivity.class);
        waitFor(() -> rows(all) == 10);
        scrollToEnd(all);
        waitFor(() -> rows(all) == 11);
        assertEquals("A00011", ((WriteOffModel) list(all).getItemAtPosition(10)).getCode());
        // The second page had 1 row, fewer than ten, so another scroll must not load; after a
        // second the count is still 11.
        scrollToEnd(all);
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(11, rows(all));

        TotalWriteoffActivity income = open(main, R.id.totalWtiteOffView, TotalWriteoffActivity.class);
        waitFor(() -> rows(income) == 10);
        // An end date before the start date is refused with a toast, and the old end date is kept.
        pickDate(income, R.id.endTime, 2016, 11, 30);
        assertEquals("末始时间不能小于初始时间！", ShadowToast.getTextOfLatestToast());
        assertEquals(Utils.getCurrentTime(), text(income, R.id.endTime));
        pickDate(income, R.id.endTime, 2025, 6, 1);
        waitFor(() -> rows(income) == 0);
        // A start date after the end date, which is now mid-year, is refused, and the start date
        // is kept.
        pickDate(income, R.id.startTime, 2025, 7, 1);
        assertEquals("初始时间不能大于末始时间！", ShadowToast.getTextOfLatestToast());
        assertEquals("2016-12-01", text(income, R.id.startTime));
    }
}
