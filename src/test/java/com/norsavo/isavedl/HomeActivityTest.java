package com.norsavo.isavedl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startsWithItsButtonsAndHidesTheSectionWhileTheStatusIsUnreachable() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        assertEquals(View.VISIBLE, home.findViewById(R.id.goBox).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.godBox).getVisibility());
        assertNotEquals(View.VISIBLE, home.findViewById(R.id.viewDown).getVisibility());
        assertFalse(home.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("setup", false));
    }
}
