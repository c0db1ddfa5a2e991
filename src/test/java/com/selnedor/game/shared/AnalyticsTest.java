/*
 * Checks that analytics calls on the launched activity reach each analytics service, by matching
 * the lines each service writes to EngineLog. Every test clears the log after launch, so only
 * output from the calls under test is matched. Each expected line must be followed by a newline,
 * which pins its end and stops it matching a longer line.
 */
package com.selnedor.game.shared;

import com.selnedor.game.EngineLog;
import com.selnedor.game.Launch;
import com.selnedor.game.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	private static void expect(String... lines) {
		String log = EngineLog.text();
		for (String line : lines)
			assertTrue(line + " missing from:\n" + log, log.contains(line + "\n"));
	}

	@Test
	public void eventReachesEachServiceWithParsedParamsAndCutName() {
		LauncherActivity a = Launch.start().get();
		EngineLog.clear();
		// This name has 44 characters; two services get it whole and two get only its first 40.
		String name = "an_event_name_longer_than_forty_characters_x";
		// Pairs are split on ';' and each pair on ':'. "nocolon", ":v" and "k3:" are dropped, and
		// "k4:v4:extra" keeps only v4, which gives {k1=v1, k2=v2, k4=v4}.
		a.logAnalitycsEvent(name, "k1:v1;k2:v2;nocolon;:v;k3:;k4:v4:extra");
		String params = " {k1=v1, k2=v2, k4=v4}";
		expect("analytics: flurry " + name + params, "analytics: answers " + name + params,
				"analytics: firebase " + name.substring(0, 40) + params,
				"analytics: facebook " + name.substring(0, 40) + params);
		EngineLog.clear();
		a.logAnalyticsEvent("e0");
		// The varargs are read as key, value pairs: a=1, b=2, c=3.
		a.logAnalyticsEvent("e3", "a", "1", "b", "2", "c", "3");
		expect("analytics: firebase e0 {}", "analytics: facebook e0 {}", "analytics: flurry e0 {}",
				"analytics: answers e3 {a=1, b=2, c=3}", "analytics: facebook e3 {a=1, b=2, c=3}");
	}

	@Test
	public void typedEventsReachTheirServices() {
		LauncherActivity a = Launch.start().get();
		EngineLog.clear();
		a.logAnalitycsLevelStart("L1");
		a.logAnalitycsLevelEnd("L1", 7, true);
		a.logAnalitycsMenuPageSelected("shop");
		a.logAnalitycsTutorialCompletedOrFailed("story", false);
		((GameActivityBaseCore) a).logAnalyticsAdImpression("banner");
		a.logAnalyticsMoneySpent("pack", "USD", 1.5f);
		a.logAnalyticsUnlockedAchievement("ach");
		a.logAnalyticsVirtualCurrencySpent("sku", "gems", 3f);
		// Each typed call maps to event names and keys specific to each service. For example,
		// level end gives the score only to answers, and firebase gets success as 1 rather than
		// true.
		expect("analytics: answers level_start {level_name=L1}",
				"analytics: firebase level_start {level_name=L1}",
				"analytics: facebook fb_mobile_level_achieved {fb_level=L1}",
				"analytics: answers level_end {level_name=L1, score=7, success=true}",
				"analytics: firebase level_end {level_name=L1, success=1}",
				"analytics: flurry page_view {}",
				"analytics: firebase screen {screen_class=null, screen_name=shop}",
				"analytics: facebook fb_mobile_tutorial_completion {fb_content_id=story, fb_success=0}",
				"analytics: facebook AdImpression {ad_type=banner}",
				"analytics: answers purchase {currency=USD, item_name=pack, item_price=1.5, success=true}",
				"analytics: facebook purchase {amount=1.5, currency=USD, fb_content=pack}",
				"analytics: firebase unlock_achievement {achievement_id=ach}",
				"analytics: facebook fb_mobile_achievement_unlocked {fb_content=ach}",
				"analytics: firebase spend_virtual_currency {item_name=sku, value=3.0, virtual_currency_name=gems}");
		// A failed tutorial reaches facebook with fb_success=0, but firebase must log no tutorial
		// completion.
		assertFalse(EngineLog.text().contains("firebase tutorial_complete"));
	}
}
