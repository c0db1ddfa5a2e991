/*
 * Two model tests. The fingerprint provider fills its shared data map when collectData runs on a
 * worker thread and leaves the map alone on the main thread. PromoGroupCollection and EventSink
 * keep what is added, in order, with lookup by group id and by stat type.
 */
package com.my.target;

import android.os.Looper;

import com.my.target.interstitial.model.PromoGroup;
import com.my.target.promo.model.section.EventSink;
import com.my.target.promo.model.section.PromoGroupCollection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyTargetModelsTest {
	@Test
	public void fingerprintIsCollectedOffTheMainThreadOnly() throws Exception {
		FingerprintDataProvider provider = FingerprintDataProvider.getInstance();
		// The map is taken before collecting and read afterwards, so getData hands out the same
		// map that collectData fills in place.
		Map<String, String> data = provider.getData();
		Thread worker = new Thread(() -> provider.collectData(RuntimeEnvironment.getApplication()));
		worker.start();
		// join() waits until collection is done and makes the worker's writes visible to this
		// thread.
		worker.join();
		assertEquals("Android", data.get("os"));
		assertEquals(RuntimeEnvironment.getApplication().getPackageName(), data.get("app"));
		assertTrue(data.containsKey("device") && data.containsKey("w") && data.containsKey("sensors"));

		// On the main thread it refuses and the earlier data stays.
		assertSame(Looper.getMainLooper(), Looper.myLooper());
		// The marker survives the main-thread call, which shows that call neither clears nor
		// refills the map.
		data.put("marker", "kept");
		provider.collectData(RuntimeEnvironment.getApplication());
		assertEquals("kept", data.get("marker"));
	}

	@Test
	public void collectionsKeepGroupsIdsAndStatsByType() {
		PromoGroup first = PromoGroup.create();
		first.id = "group-1";
		PromoGroup second = PromoGroup.create();
		second.id = "group-2";
		PromoGroupCollection groups = PromoGroupCollection.create();
		assertNull(groups.getFirst());
		groups.addGroup(first);
		groups.addGroup(second);
		assertEquals(Arrays.asList(first, second), groups.getGroups());
		assertSame(first, groups.getFirst());
		assertEquals(2, groups.getType());
		// The cache is static, so ids added here stay in it after this collection and this test;
		// "group-2" maps to itself.
		assertEquals("group-2", PromoGroupCollection.getCache().get("group-2"));

		EventSink sink = EventSink.create();
		Stat impression = new Stat("http://127.0.0.1/i", "impression");
		// The MrcStat made with "impression" is also returned by the filter, so it finds 2, in
		// insertion order with the plain Stat first.
		sink.addItems(new ArrayList<>(Arrays.asList(impression, new Stat("http://127.0.0.1/c", "click"), MrcStat.create("impression"))));
		ArrayList<Stat> impressions = sink.getItemsByType("impression");
		assertEquals(2, impressions.size());
		assertSame(impression, impressions.get(0));
		// A type with no stats gives an empty list rather than null.
		assertTrue(sink.getItemsByType("playbackStarted").isEmpty());
	}
}
