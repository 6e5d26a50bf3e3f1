package hr.velneto.loyaltybonus.activity;

import android.app.Activity;

import org.junit.Test;

import hr.velneto.loyaltybonus.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartAndSignInTest extends AppTestBase {
    @Test
    public void logInWithEmailOpensHomeWithTheUsersCards() {
        Activity home = logIn("anna@example.com", "sunny2024");
        assertEquals(HomeActivity.class, home.getClass());
        String text = screenText(home);
        System.out.println(text);
        assertTrue(text, text.contains("Blue Anchor Card"));
    }
}
