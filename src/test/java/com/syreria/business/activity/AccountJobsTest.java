package com.syreria.business.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.syreria.business.R;
import com.syreria.business.StubServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AccountJobsTest extends StubServerTest {

    private static SharedPreferences user() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    @Test
    public void signInSavesTheUserAndOpensTheDashboard() {
        MainActivity main = signIn(PASSWORD);
        waitFor(() -> "好味小厨".equals(((android.widget.TextView) main.findViewById(R.id.title)).getText().toString()));
        assertEquals("1", user().getString("userId", ""));
        assertEquals(PHONE, user().getString("username", ""));

        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        EditText password = (EditText) again.findViewById(R.id.password);
        assertEquals(PHONE, ((EditText) again.findViewById(R.id.phone)).getText().toString());
        click(again, R.id.showPwd);
        assertTrue(password.getTransformationMethod() != PasswordTransformationMethod.getInstance());
        click(again, R.id.showPwd);
        assertTrue(password.getTransformationMethod() == PasswordTransformationMethod.getInstance());
    }
}
