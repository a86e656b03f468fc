/*
 * Checks that choosing Chinese stores "zh" under "type", goes on through the login screen to the
 * map screen, and that both the map screen and a reopened language screen then show Chinese texts
 * with the Chinese button checked.
 */
package com.lorrono.operator.client.set;

import android.widget.RadioButton;

import com.lorrono.operator.client.AppTestBase;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.manager.DeviceWarpManager;
import com.lorrono.operator.client.ui.LoginActivity;
import com.lorrono.operator.client.ui.MainActivity;
import com.lorrono.operator.client.ui.SetActivety;
import com.lorrono.operator.client.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SetLanguageActivityTest extends AppTestBase {
    private static SetLanguageActivity open() {
        SetActivety set = Robolectric.buildActivity(SetActivety.class).setup().get();
        click(set.findViewById(R.id.set_language));
        return next(set, SetLanguageActivity.class);
    }

    @Test
    public void theChosenLanguageIsSavedAndTheScreensShowIt() {
        // A stored token lets the login screen move straight on to the map screen.
        SPUtil.put("token", store.user("admin").token);
        SetLanguageActivity language = open();
        click(language.findViewById(R.id.rb_china));
        assertEquals("zh", SPUtil.get("type", ""));
        MainActivity main = next(next(language, LoginActivity.class), MainActivity.class);
        // Waits for five devices to be loaded before the title is read.
        idleUntil(() -> DeviceWarpManager.getDeviceWarpManager().getDeviceMap().size() == 5);
        assertEquals("全部设备", text(main, R.id.deviceName));
        language = open();
        assertEquals("语言设置", text(language, R.id.text_title));
        assertTrue(((RadioButton) language.findViewById(R.id.rb_china)).isChecked());
    }
}
