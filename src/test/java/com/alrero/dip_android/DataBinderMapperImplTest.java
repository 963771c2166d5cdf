/*
 * Checks that the generated mapper knows only the _all id and no layouts, and has the base
 * adapters mapper as a dependency.
 */
package com.alrero.dip_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.databinding.DataBinderMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBinderMapperImplTest {
    @Test
    public void mapsOnlyTheAllIdAndNoLayouts() {
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        View view = new View(RuntimeEnvironment.getApplication());

        assertEquals("_all", mapper.convertBrIdToString(BR._all));
        assertNull(mapper.convertBrIdToString(1));
        // An unknown tag and a null tag both give layout id 0.
        assertEquals(0, mapper.getLayoutId("layout/unknown_0"));
        assertEquals(0, mapper.getLayoutId(null));
        // With no layouts, id 1 gives null for both the single-view and the view-array overload.
        assertNull(mapper.getDataBinder(null, view, 1));
        assertNull(mapper.getDataBinder(null, new View[0], 1));
        // get(0) throws on an empty list, so there must be at least one mapper.
        DataBinderMapper dependency = mapper.collectDependencies().get(0);
        assertTrue(dependency instanceof androidx.databinding.library.baseAdapters.DataBinderMapperImpl);
    }
}
