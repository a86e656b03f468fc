/*
 * Lists the options of one form field so the user can pick one, then returns the pick to the
 * caller. The field arrives as the Serializable "comtypemsg" extra, along with its row "position".
 * A tap sets the field's value, sets the result and closes the screen.
 */
package com.lorrono.operator.client.ui.command;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorrono.operator.client.R;
import com.lorrono.operator.client.adapter.DeviceCommandAdapter;
import com.lorrono.operator.client.api.base.AppBaseTitleBarActivity;
import com.lorrono.operator.client.bean.ComTypeMsg;

public class ItemListDeviceCommandActivity extends AppBaseTitleBarActivity {
    private ListView lv_device;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_list_device_command);
        lv_device = (ListView) findViewById(R.id.lv_device);
        Intent intent = getIntent();
        final int position = intent.getIntExtra("position", -1);
        final ComTypeMsg comtypemsg= (ComTypeMsg) intent.getSerializableExtra("comtypemsg");
        // The comtypemsg extra must be present; its option list feeds the adapter, which is also
        // handed the field itself.
        final DeviceCommandAdapter deviceCommandAdapter  = new DeviceCommandAdapter(ItemListDeviceCommandActivity.this, comtypemsg.getMsgArrayList(), comtypemsg);
        lv_device.setAdapter(deviceCommandAdapter);

        lv_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The list has no header, so index i is the option's index in getMsgArrayList. Its
                // value becomes the field's value, and its params text is returned as name.
                comtypemsg.setValue(comtypemsg.getMsgArrayList().get(i).value);
                deviceCommandAdapter.notifyDataSetChanged();
                // The chosen option goes back as this screen's result, which reaches the form
                // screen through notyData even when the form is created anew after the app's
                // process was killed.
                setResult(RESULT_OK, new Intent().putExtra("comtypemsg", comtypemsg).putExtra("position", position)
                        .putExtra("name", comtypemsg.getMsgArrayList().get(i).params));
                finish();

            }
        });
    }
}
