/*
 * Buys out a whole period, then checks that the reveal tab first lists it without a winner. Once
 * the server has drawn and the client countdown has run, the tab and the period's detail screen
 * must show the winner and the lucky number. The server's countdown is cut to 3 s for this class,
 * so real waiting stays short.
 */
package com.zalvolin.project.base.cart;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zalvolin.project.base.AppTestBase;
import com.zalvolin.project.base.ModelA2MainActivity;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.activity.common.ShopDetailActivity;
import com.zalvolin.project.base.app.activity.tabfour.PayMainActivity;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

/** A full period counts down and is revealed; the server here counts down for 3 s. */
public class RevealTest extends AppTestBase {

	@BeforeClass
	public static void shortCountdown() {
		// Runs once before any test, so every purchase here starts a 3000 ms countdown on the
		// server.
		shortCountdown(3000);
	}

	@Test
	public void fullPeriodCountsDownThenRevealTabAndDetailShowWinner() {
		signUpAndLogin("reveal@example.com", "secret1");
		ModelA2MainActivity main = Robolectric.buildActivity(ModelA2MainActivity.class).setup().get();
		main.findViewById(R.id.tab_bottom_two_btn).performClick();
		View tab = main.findViewById(R.id.frag_two);
		PayMainActivity pay = Robolectric.buildActivity(PayMainActivity.class,
				order("10", "5", "(Period 1) $5 Phone Credit")).setup().get();
		waitFor(() -> pay.findViewById(R.id.sureTv).isEnabled());
		pay.findViewById(R.id.sureTv).performClick();
		waitFor(() -> texts(tab).contains("$5 Phone Credit"));
		assertFalse(texts(tab).contains("Test User"));

		// win_num stays empty until the server draws.
		waitFor(() -> !period("10").getString("win_num").isEmpty());
		String winNum = period("10").getString("win_num");
		// The client's own countdown still needs 3 s of main-looper time, which idleFor supplies
		// without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> texts(tab).contains("Test User") && texts(tab).contains(winNum));

		ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class,
				new Intent().putExtra("fight_id", "10")).setup().get();
		waitFor(() -> texts(detail.getWindow().getDecorView()).contains(winNum));
		assertTrue(texts(detail.getWindow().getDecorView()).contains("Test User"));
	}
}
