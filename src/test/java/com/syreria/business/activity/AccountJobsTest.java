/*
 * Runs sign-in, sign-out, session expiry, password change and password recovery end to end against
 * the stub server under Robolectric. Each test starts with a freshly seeded server and drives real
 * activities by typing and clicking. It waits on the main looper for the server replies, then
 * checks toasts, started intents and the user SharedPreferences file.
 */
package com.syreria.business.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.method.PasswordTransformationMethod;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syreria.business.R;
import com.syreria.business.StubServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountJobsTest extends StubServerTest {

    /**
     * The app keeps the signed-in userId and username in this file; an empty userId means no one
     * is signed in.
     */
    private static SharedPreferences user() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * Returns while the request may still be in flight, so callers wait for the button text or a
     * toast.
     */
    private FindPwdActivity sendCodeTo(String phone) {
        FindPwdActivity find = Robolectric.setupActivity(FindPwdActivity.class);
        type(find, R.id.etPhone, phone);
        click(find, R.id.getCodes);
        return find;
    }

    private static String buttonText(FindPwdActivity find) {
        return ((Button) find.findViewById(R.id.getCodes)).getText().toString();
    }

    @Test
    public void signInSavesTheUserAndOpensTheDashboard() {
        MainActivity main = signIn(PASSWORD);
        // The merchant name in the title shows that the dashboard loaded server data with the
        // stored session.
        waitFor(() -> "好味小厨".equals(((TextView) main.findViewById(R.id.title)).getText().toString()));
        // The seeded account has userId 1.
        assertEquals("1", user().getString("userId", ""));
        assertEquals(PHONE, user().getString("username", ""));

        // A new login screen fills in the phone from the saved username.
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        EditText password = (EditText) again.findViewById(R.id.password);
        assertEquals(PHONE, ((EditText) again.findViewById(R.id.phone)).getText().toString());
        // Each click on showPwd switches between plain text and the password transformation, so
        // two clicks hide the password again.
        click(again, R.id.showPwd);
        assertNotSame(PasswordTransformationMethod.getInstance(), password.getTransformationMethod());
        click(again, R.id.showPwd);
        assertSame(PasswordTransformationMethod.getInstance(), password.getTransformationMethod());
    }

    @Test
    public void signOutEndsTheSessionAndOpensLogin() {
        MainActivity main = signIn(PASSWORD);
        click(main, R.id.loginOut);
        waitFor(main::isFinishing);
        // The next activity started must be LoginActivity, and the stored userId must be cleared.
        started(main, LoginActivity.class);
        assertEquals("", user().getString("userId", ""));

        // Restoring only the userId gives no server session, so the dashboard's request is refused
        // and the app reports the login as expired.
        user().edit().putString("userId", "1").commit();
        Robolectric.setupActivity(MainActivity.class);
        waitForToast("登录已失效，请重新登录");
    }

    @Test
    public void expiredSessionClosesEveryScreenAndOpensLogin() throws Exception {
        MainActivity main = signIn(PASSWORD);
        waitFor(() -> !((TextView) main.findViewById(R.id.title)).getText().toString().isEmpty());
        // Restarting the server drops its sessions, so the cookie the client still holds is no
        // longer accepted.
        server.close();
        startServer();
        // The day screen's request fails on the expired session, and that must finish the
        // dashboard as well, open login from the day screen, show the expiry toast and clear the
        // userId.
        DayOrdersActivity day = open(main, R.id.dayView, DayOrdersActivity.class);
        waitFor(day::isFinishing);
        assertTrue(main.isFinishing());
        started(day, LoginActivity.class);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", user().getString("userId", ""));
    }

    @Test
    public void forgottenPasswordIsSetAgainWithTheSmsCode() {
        FindPwdActivity find = sendCodeTo(PHONE);
        // The countdown text on the send button appears only after the server has accepted the
        // request.
        waitFor(() -> buttonText(find).endsWith("秒后重新发送"));
        // server.lastCode reads the SMS code the stub generated for this phone.
        type(find, R.id.etCode, server.lastCode(PHONE));
        click(find, R.id.next);
        waitFor(find::isFinishing);
        // The phone number travels to the password screen as the phone extra.
        Intent setting = started(find, SettingPwdActivity.class);
        assertEquals(PHONE, setting.getStringExtra("phone"));

        SettingPwdActivity set = Robolectric.buildActivity(SettingPwdActivity.class, setting).setup().get();
        type(set, R.id.inputPwd, "abc888");
        type(set, R.id.againInputPwd, "abc888");
        click(set, R.id.ok);
        waitFor(set::isFinishing);
        started(set, LoginActivity.class);

        // After the reset, the old password must be refused and the new one accepted.
        tryLogin(PHONE, PASSWORD);
        waitForToast("账号或密码错误");
        signIn("abc888");
    }

    @Test
    public void changedPasswordSignsInAfterwards() {
        MainActivity main = signIn(PASSWORD);
        ModifyPwdActivity modify = open(main, R.id.modifyPwd, ModifyPwdActivity.class);
        type(modify, R.id.originalPwd, PASSWORD);
        type(modify, R.id.inputPwd, "new999");
        type(modify, R.id.againInputPwd, "new999");
        click(modify, R.id.ok);
        waitFor(modify::isFinishing);
        started(modify, LoginActivity.class);
        signIn("new999");
    }

    @Test
    public void signInAndPasswordFormsRefuseWhatIsWrong() {
        // The empty phone and the blank password are refused on the device with no request, so the
        // toast is there at once and nothing is stored.
        tryLogin("", PASSWORD);
        assertEquals("电话号码不能为空或格式错误！", ShadowToast.getTextOfLatestToast());
        tryLogin(PHONE, " ");
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals("", user().getString("userId", ""));
        // A wrong password reaches the server and is refused there, so the test waits for the
        // toast.
        tryLogin(PHONE, "wrong");
        waitForToast("账号或密码错误");

        MainActivity main = signIn(PASSWORD);
        ModifyPwdActivity modify = open(main, R.id.modifyPwd, ModifyPwdActivity.class);
        type(modify, R.id.originalPwd, "wrong");
        type(modify, R.id.inputPwd, "new999");
        type(modify, R.id.againInputPwd, "new998");
        click(modify, R.id.ok);
        // Mismatched new passwords are caught on the device; after that, a wrong original password
        // is refused by the server and the screen stays open.
        assertEquals("输入的新密码不同！", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.againInputPwd, "new999");
        click(modify, R.id.ok);
        waitForToast("原密码错误");
        assertFalse(modify.isFinishing());
    }

    @Test
    public void forgottenPasswordRefusesBadPhonesAndCodesAndSendsAgainAfterAFailure() {
        // Ten digits fail the local phone format check.
        FindPwdActivity find = sendCodeTo("1380000000");
        assertEquals("电话号码不能为空或格式错误！", ShadowToast.getTextOfLatestToast());
        type(find, R.id.etPhone, "13900000009");
        click(find, R.id.getCodes);
        // A well-formed number that is not registered is refused by the server.
        waitForToast("该手机号未注册");
        type(find, R.id.etPhone, PHONE);
        click(find, R.id.getCodes);
        waitFor(() -> buttonText(find).endsWith("秒后重新发送"));

        // Picks a code that surely differs from the real one, whatever the stub sent.
        type(find, R.id.etCode, "000000".equals(server.lastCode(PHONE)) ? "111111" : "000000");
        click(find, R.id.next);
        waitForToast("验证码错误");
        assertFalse(find.isFinishing());

        // The password screen is started directly with a phone extra, so only the mismatch check
        // is exercised.
        SettingPwdActivity set = Robolectric.buildActivity(SettingPwdActivity.class,
                new Intent().putExtra("phone", PHONE)).setup().get();
        type(set, R.id.inputPwd, "abc888");
        type(set, R.id.againInputPwd, "abc889");
        click(set, R.id.ok);
        assertEquals("输入的新密码不同！", ShadowToast.getTextOfLatestToast());
        assertFalse(set.isFinishing());
    }
}
