package com.zalvolin.project.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The app's start: the stand-in backend runs (AppTestBase), the splash opens the main screen with the seed's goods. */
public class AppStartTest extends AppTestBase {

	@Test
	public void splashOpensMainScreenWithSeedGoodsAndTabsSwitch() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(ModelA2MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		ModelA2MainActivity main = Robolectric.buildActivity(ModelA2MainActivity.class, next).setup().get();
		View tabOne = main.findViewById(R.id.frag_one);
		waitFor(() -> texts(tabOne).contains("Smartphone X 128GB|"));
		assertTrue(texts(tabOne).contains("New: Smartphone X|"));
		assertEquals(View.GONE, main.findViewById(R.id.frag_two).getVisibility());

		main.findViewById(R.id.tab_bottom_two_btn).performClick();
		assertEquals(View.GONE, tabOne.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.frag_two).getVisibility());
	}
}
