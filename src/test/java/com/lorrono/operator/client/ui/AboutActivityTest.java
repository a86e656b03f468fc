package com.lorrono.operator.client.ui;


import com.lorrono.operator.client.AppTestBase;
import com.lorrono.operator.client.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class AboutActivityTest extends AppTestBase {
    @Test
    public void aboutShowsTheAppVersion() {
        SetActivety set = Robolectric.buildActivity(SetActivety.class).setup().get();
        click(set.findViewById(R.id.set_about));
        AboutActivity about = next(set, AboutActivity.class);
        assertEquals("1.0", text(about, R.id.version));
    }
}
