/*
 * Checks the dashboard after sign-in against the seeded server data: counters, merchant name and
 * id, logo, banner indicators and the banner that advances by itself. It also covers writing off a
 * typed voucher code, the refusal of bad codes, the side menu toggle, and the large merchant photo
 * screen.
 */
package com.syreria.business.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syreria.business.R;
import com.syreria.business.StubServerTest;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DashboardJobsTest extends StubServerTest {

    /**
     * Also used by ListJobsTest.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Signs in and waits for the dashboard to show the server's data. */
    static MainActivity dashboard(String password) {
        // The title shows the merchant name only after the server's reply has been applied, so the
        // data checks that follow can run at once.
        MainActivity main = signIn(password);
        waitFor(() -> text(main, R.id.title).equals("好味小厨"));
        return main;
    }

    private String logo() {
        // The stub serves the logo from its files folder on its own port, and this is the address
        // the app receives.
        return "http://127.0.0.1:" + server.port() + "/files/logo.png";
    }

    @Test
    public void dashboardShowsTheMerchantCountersAndAdvancingBanners() {
        MainActivity main = dashboard(PASSWORD);
        // Seeded values: 0 write-offs today, 11 orders, 243 in the write-off total; two indicator
        // points mean two ads.
        assertEquals("0", text(main, R.id.day));
        assertEquals("11", text(main, R.id.totalOrder));
        assertEquals("243", text(main, R.id.totalWtiteOff));
        assertEquals("好味小厨", text(main, R.id.userName));
        assertEquals("商户ID：M10001", text(main, R.id.userId));
        assertTrue(((SimpleDraweeView) main.findViewById(R.id.imageHeader)).getController().toString().contains(logo()));
        assertEquals(2, ((LinearLayout) main.findViewById(R.id.ll_points)).getChildCount());

        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // The banner starts at 20000, which is even and so shows ad 0 with room to move both ways;
        // each 3 seconds on the main looper moves it one page.
        assertEquals(20000, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(20001, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(20002, pager.getCurrentItem());
    }

    @Test
    public void typedCodeIsWrittenOffAndTheCountersGrow() {
        MainActivity main = dashboard(PASSWORD);
        // A00012 is an unused 1-yuan voucher; writing it off clears the field and raises today
        // from 0 to 1, orders from 11 to 12, and the total from 243 to 244.
        type(main, R.id.code, "A00012");
        click(main, R.id.ok);
        waitForToast("1元券核销成功");
        assertEquals("", text(main, R.id.code));
        waitFor(() -> text(main, R.id.day).equals("1"));
        assertEquals("12", text(main, R.id.totalOrder));
        assertEquals("244", text(main, R.id.totalWtiteOff));
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // The banner must keep advancing after the dashboard reloads its counters.
        int page = pager.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(page + 1, pager.getCurrentItem());
    }

    @Test
    public void writeOffRefusesEmptyUnknownAndUsedCodes() {
        MainActivity main = dashboard(PASSWORD);
        // A blank code is refused on the device with an immediate toast; unknown and already used
        // codes are refused by the server, and the order count stays at 11.
        type(main, R.id.code, "  ");
        click(main, R.id.ok);
        assertEquals("核销码不能为空", ShadowToast.getTextOfLatestToast());
        type(main, R.id.code, "ZZ999");
        click(main, R.id.ok);
        waitForToast("核销码不存在");
        type(main, R.id.code, "A00001");
        click(main, R.id.ok);
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("该券已于"));
        assertEquals("11", text(main, R.id.totalOrder));
    }

    @Test
    public void headerImageTogglesTheSideMenu() {
        MainActivity main = dashboard(PASSWORD);
        // The sign-out entry sits in the side menu, so whether it is shown tells whether the menu
        // is open.
        assertFalse(main.findViewById(R.id.loginOut).isShown());
        click(main, R.id.imageHeader);
        assertTrue(main.findViewById(R.id.loginOut).isShown());
        click(main, R.id.imageHeader);
        assertFalse(main.findViewById(R.id.loginOut).isShown());
    }

    @Test
    public void menuPhotoOpensTheMerchantPhotoLarge() {
        MainActivity main = dashboard(PASSWORD);
        click(main, R.id.imageHeader);
        click(main, R.id.userIcon);
        // Tapping the menu photo passes the logo address as photoUrl, and the photo screen loads
        // that same address.
        Intent intent = started(main, SelectPhotoActivity.class);
        assertEquals(logo(), intent.getStringExtra("photoUrl"));
        SelectPhotoActivity photo = Robolectric.buildActivity(SelectPhotoActivity.class, intent).setup().get();
        assertTrue(((SimpleDraweeView) photo.findViewById(R.id.photo)).getController().toString().contains(logo()));
        // The back button finishes the photo screen.
        click(photo, R.id.back);
        assertTrue(photo.isFinishing());
    }
}
