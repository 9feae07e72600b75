package com.zalvolin.project.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zalvolin.project.base.common.Config;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void splashOpensMainScreenAndTabsSwitch() {
		// No server listens here: the main screen's own requests fail quietly.
		Config.setServer("http://127.0.0.1:9");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(ModelA2MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		ActivityController<ModelA2MainActivity> controller = Robolectric.buildActivity(ModelA2MainActivity.class, next).setup();
		ModelA2MainActivity main = controller.get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.frag_one).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.frag_two).getVisibility());

		main.findViewById(R.id.tab_bottom_two_btn).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.frag_one).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.frag_two).getVisibility());
	}
}
