/*
 * Renders command parameters as list rows whose widget depends on each item's type string (radio,
 * select or time-select, switch, input or input-number, checkbox, button, or anything else), and
 * writes the user's choices back into the same ComTypeMsg objects. Items that share a name form
 * one parameter: radio and checkbox clicks copy the new value to every item with that name through
 * notifyListData, and typing does the same through notifyData(name, value). A select row either
 * starts another activity, whose result comes back through notifyData(position, value, name), or
 * picks a time in a dialog shown with the given FragmentManager. The context must be a
 * GetDeviceCommedMsgActivity, because the constructor casts it.
 */
package com.lorrono.operator.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrono.operator.client.R;
import com.lorrono.operator.client.bean.ComTypeMsg;
import com.lorrono.operator.client.order.ISendOrder;
import com.lorrono.operator.client.ui.command.GetDeviceCommedMsgActivity;
import com.lorrono.operator.client.ui.command.ItemListDeviceCommandActivity;
import com.lorrono.operator.client.utils.ConfirmPwdUtils;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ComTypeAdapter extends BaseAdapter {

    Context context;
    private final LayoutInflater from;
    ArrayList<ComTypeMsg> msgArrayList;
    /**
     * Holder of the most recently bound input row. It is overwritten on each bind of a type-3 row,
     * and getView uses it only for the row it is binding at that moment.
     */
    private MyTextHolder myTextHolder;
    private final GetDeviceCommedMsgActivity getDeviceCommedMsgActivity;
    /**
     * Position of the input row last touched, or -2 when none has been touched yet. getView uses
     * it to give focus back to that row after a refresh.
     */
    private int index = -2;
    FragmentManager fragmentManager;

    public ComTypeAdapter(Context context, ArrayList<ComTypeMsg> devices, FragmentManager fragmentManager) {
        this.context = context;
        // Throws ClassCastException for any other kind of context. The activity is kept so that
        // select rows can call startActivityForResult on it.
        this.getDeviceCommedMsgActivity = (GetDeviceCommedMsgActivity) this.context;
        this.msgArrayList = devices;
        this.fragmentManager = fragmentManager;
        from = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return msgArrayList == null ? 0 : msgArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return msgArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Covers return values 0 to 6 of getItemViewType. The list recycles a view only into a row
        // of the same type, so this count must include every value that method can return.
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        // Several type strings share a layout: "time-select" maps to 1 like "select",
        // "input-number" maps to 3 like "input", and any unknown type such as "label" falls
        // through to 6.
        ComTypeMsg comTypeMsg = msgArrayList.get(position);
        String type = comTypeMsg.getType();
        if (type.equals("radio")) {
            return 0;
        } else if (type.equals("select") || type.equals("time-select")) {

            return 1;

        } else if (type.equals("switch")) {

            return 2;

        } else if (type.equals("input") || type.equals("input-number")) {

            return 3;

        } else if (type.equals("checkbox")) {

            return 4;
        } else if (type.equals("button")) {
            return 5;

        }
        return 6;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        MyRadioHolder myRadioHolder = null;
        MySelectHolder mySelectHolder = null;
        MySwitchHolder mySwitchHolder = null;
        MyButtonHolder myButtionHolder = null;
        ComTypeMsg comTypeMsg = msgArrayList.get(position);
        // A view is inflated and its holder stored as the tag only when nothing is recycled.
        // Because recycled views come only from rows of the same type, the casts in the else
        // branch match the holder that was stored.
        if (convertView == null) {
            switch (viewType) {
                case 0:
                    myRadioHolder = new MyRadioHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_type_radio, null);
                    myRadioHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_param);
                    myRadioHolder.img_radio = (ImageView) convertView.findViewById(R.id.img_radio);
                    myRadioHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_name);
                    convertView.setTag(myRadioHolder);
                    break;
                case 1:
                    mySelectHolder = new MySelectHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_type_select, null);
                    mySelectHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_param);
                    mySelectHolder.tv_param_value = (TextView) convertView.findViewById(R.id.tv_param_value);
                    convertView.setTag(mySelectHolder);
                    break;
                case 2:
                    mySwitchHolder = new MySwitchHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_reset_switch, null);
                    mySwitchHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_param);
                    mySwitchHolder.img_switch = (ImageView) convertView.findViewById(R.id.img_radio);
                    convertView.setTag(mySwitchHolder);
                    break;
                case 3:
                    myTextHolder = new MyTextHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_set_ssophone, null);
                    myTextHolder.ed_name = (EditText) convertView.findViewById(R.id.ed_phone);
                    myTextHolder.tv_mode_name = (TextView) convertView.findViewById(R.id.tv_mode_value);
                    convertView.setTag(myTextHolder);
                    break;
                case 4:
                    myRadioHolder = new MyRadioHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_type_radio, null);
                    myRadioHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_param);
                    myRadioHolder.img_radio = (ImageView) convertView.findViewById(R.id.img_radio);
                    myRadioHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_name);
                    convertView.setTag(myRadioHolder);

                    break;

                case 5:
                    myButtionHolder = new MyButtonHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_reset_device, null);
                    myButtionHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_param);
                    convertView.setTag(myButtionHolder);
                    break;
                default:
                    // Any other type has no row layout here: it gets an empty row and its value is
                    // sent as given.
                    convertView = new View(context);
                    break;
            }

        } else {
            // Type 6 has no case here: its plain View carries no tag and needs no holder.
            switch (viewType) {
                case 0:
                    myRadioHolder = (MyRadioHolder) convertView.getTag();
                    break;
                case 1:
                    mySelectHolder = (MySelectHolder) convertView.getTag();
                    break;
                case 2:
                    mySwitchHolder = (MySwitchHolder) convertView.getTag();
                    break;
                case 3:
                    myTextHolder = (MyTextHolder) convertView.getTag();
                    break;
                case 4:
                    myRadioHolder = (MyRadioHolder) convertView.getTag();
                    break;
                case 5:
                    myButtionHolder = (MyButtonHolder) convertView.getTag();
                    break;
            }
        }

        switch (viewType) {
            case 0:

                // Only the item flagged as first in its group shows the group label as a red
                // heading. The other items hide it, so one parameter reads as a single titled
                // block.
                if (comTypeMsg.isFrist()) {
                    myRadioHolder.tv_type.setText(comTypeMsg.getLabel());
                    myRadioHolder.tv_type.setVisibility(View.VISIBLE);
                    myRadioHolder.tv_type.setTextColor(Color.RED);
                } else {
                    myRadioHolder.tv_type.setVisibility(View.GONE);
                }

                myRadioHolder.tv_name.setText(comTypeMsg.getParamName());

                // Items with the same name share one value, so only the item whose own paramValue
                // equals it is checked. Example: items with paramValues "1", "2" and "3" and a
                // shared value of "2" show only the middle one checked.
                if (comTypeMsg.getValue().equals(comTypeMsg.getParamValue())) {
                    myRadioHolder.img_radio.setImageResource(R.mipmap.ic_radio_check);
                } else {
                    myRadioHolder.img_radio.setImageResource(R.mipmap.ic_radio_uncheck);
                }

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sets this item first, then copies the value to every item with the same
                        // name and refreshes. Clicking the "3" item from the example therefore
                        // unchecks "2" and checks "3".
                        comTypeMsg.setValue(comTypeMsg.getParamValue());
                        notifyListData(comTypeMsg.getName(), comTypeMsg.getParamValue());
                    }
                });

                break;
            case 1:
                // The red label names the parameter, and tv_param_value shows the chosen entry's
                // display text rather than its raw value.
                mySelectHolder.tv_name.setText(comTypeMsg.getLabel());
                mySelectHolder.tv_name.setTextColor(Color.RED);
                mySelectHolder.tv_param_value.setText(comTypeMsg.getShowName());
                convertView.setOnClickListener(new View.OnClickListener() {
                    // Kept in the listener so the date callback can dismiss the dialog it belongs
                    // to. Each click builds and shows a new dialog.
                    private TimePickerDialog dialogHourMins;

                    @Override
                    public void onClick(View view) {
                        // Tag 0 opens a list screen and passes the item and its position, so the
                        // screen's result can come back through notifyData(position, value, name).
                        // Any other tag opens an hour-minute picker.
                        if (comTypeMsg.getTag() == 0) {
                            Intent intent = new Intent(context, ItemListDeviceCommandActivity.class);
                            intent.putExtra("comtypemsg", comTypeMsg);
                            intent.putExtra("position", position);
                            getDeviceCommedMsgActivity.startActivityForResult(intent, 0);
                        } else {

                            // The dialog offers hours and minutes only, with a black theme and an
                            // empty title.
                            TimePickerDialog.Builder builder = new TimePickerDialog.Builder();
                            builder.setType(Type.HOURS_MINS);
                            builder.setThemeColor(Color.BLACK);
                            builder.setTitleStringId("");
                            builder.setCallBack(new OnDateSetListener() {
                                @Override
                                public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                    Date date = new Date(millseconds);
                                    // The picked time is formatted with a date and then split on
                                    // the space to keep only "HH:mm". Example: a time of 14:05
                                    // formats as "yyyy-MM-dd 14:05" and keeps "14:05", which
                                    // becomes both the shown text and the value.
                                    String time = simpleDateFormat.format(date).split(" ")[1];
                                    comTypeMsg.setShowName(time);
                                    comTypeMsg.setValue(time);
                                    notifyDataSetChanged();
                                    dialogHourMins.dismiss();
                                }
                            });
                            dialogHourMins = builder.build();
                            dialogHourMins.show(fragmentManager, "HOURS_MINS");

                        }
                    }
                });
                break;
            case 2:
                mySwitchHolder.tv_name.setText(comTypeMsg.getLabel());
                mySwitchHolder.tv_name.setTextColor(Color.RED);
                // Only the exact value "engineStop" shows the off icon. Any other value, including
                // an empty one, shows on.
                if (comTypeMsg.getValue().equals("engineStop")) {
                    mySwitchHolder.img_switch.setImageResource(R.mipmap.ic_switch_off);
                } else {
                    mySwitchHolder.img_switch.setImageResource(R.mipmap.ic_switch_on);
                }
                // The listener sits on the icon, not the row. A tap flips between "engineStop" and
                // "engineResume" (any value other than "engineStop" becomes "engineStop"), updates
                // every item of that name, then refreshes so the icon is redrawn.
                mySwitchHolder.img_switch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (comTypeMsg.getValue().equals("engineStop")) {
                            comTypeMsg.setValue("engineResume");
                        } else {
                            comTypeMsg.setValue("engineStop");
                        }
                        notifyData(comTypeMsg.getName(), comTypeMsg.getValue());
                        notifyDataSetChanged();
                    }
                });
                break;
            case 3:

                // A recycled EditText still carries the watcher of the row it showed before.
                myTextHolder.ed_name.removeTextChangedListener(myTextHolder.watcher);
                // An empty value clears the field and shows the label as a hint. Without the
                // setText("") a recycled field would keep the previous row's text.
                if (TextUtils.isEmpty(comTypeMsg.getValue())) {
                    myTextHolder.ed_name.setText("");
                    myTextHolder.ed_name.setHint(comTypeMsg.getLabel());
                } else {
                    myTextHolder.ed_name.setText(comTypeMsg.getValue());
                }

                if (!TextUtils.isEmpty(comTypeMsg.getLabel())) {
                    myTextHolder.tv_mode_name.setText(comTypeMsg.getLabel());
                    myTextHolder.tv_mode_name.setVisibility(View.VISIBLE);
                } else {
                    myTextHolder.tv_mode_name.setVisibility(View.GONE);
                }
                myTextHolder.ed_name.addTextChangedListener(myTextHolder.watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        // The typed text is stored as this item's paramValue, while the value
                        // stays the field that getView shows back.
                        comTypeMsg.setParamValue(charSequence.toString());
                        String strValu = "";
                        // Finds the last item with this name and takes its paramValue. With a
                        // single item of that name, this is simply the text just typed.
                        for (int j = 0; j < msgArrayList.size(); j++) {
                            if (msgArrayList.get(j).getName().equals(comTypeMsg.getName())) {
                                strValu = msgArrayList.get(j).getParamValue();
                            }
                        }
                        // This overload does not refresh the list. The EditText being typed in is
                        // therefore not rebuilt on every keystroke.
                        notifyData(comTypeMsg.getName(), strValu);
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                // Remember the touched row so its input keeps focus after a refresh
                myTextHolder.ed_name.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only ACTION_UP records the row. Returning false leaves the event to the
                        // EditText, so it still takes focus and places the cursor.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            ComTypeAdapter.this.index = position;
                        }
                        return false;
                    }
                });
                // Every bound input loses focus, and only the row recorded by the touch listener
                // asks for it again. Without this, a recycled field could keep focus for a
                // different row.
                myTextHolder.ed_name.clearFocus();
                if (index != -2 && index == position) {
                    myTextHolder.ed_name.requestFocus();
                }

                break;
            case 4:

                myRadioHolder.tv_name.setText(comTypeMsg.getParamName());

                boolean isFrist = comTypeMsg.isFrist();
                if (isFrist) {
                    myRadioHolder.tv_title.setVisibility(View.VISIBLE);
                    myRadioHolder.tv_title.setText(comTypeMsg.getLabel());
                    myRadioHolder.tv_title.setTextColor(Color.RED);
                } else {
                    myRadioHolder.tv_title.setVisibility(View.GONE);
                }

                // The shared value is a comma-separated list, and the box is checked when it holds
                // this item's paramValue as a whole entry. Example: value "a,c" checks items "a"
                // and "c" but not "b". A value of "12" does not check item "1".
                if (Arrays.asList(TextUtils.split(comTypeMsg.getValue(), ",")).contains(comTypeMsg.getParamValue())) {
                    myRadioHolder.img_radio.setImageResource(R.mipmap.ic_check);
                } else {
                    myRadioHolder.img_radio.setImageResource(R.mipmap.ic_uncheck);
                }

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Order matters: this item's value is toggled first, then its new list is
                        // copied to every item with the same name so all boxes in the group agree.
                        notyCommandData(comTypeMsg);
                        notifyListData(comTypeMsg.getName(), comTypeMsg.getValue());
                    }
                });

                break;
            case 5:
                // The click is on the text view, not the row. The password dialog's success
                // callback only refreshes the list.
                myButtionHolder.tv_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new ConfirmPwdUtils(context, new ISendOrder() {
                            @Override
                            public void onSendOrderScussful() {
                                notifyDataSetChanged();

                            }
                        });
                    }
                });
                break;
        }
        // Show the divider only where the view type changes from the previous row
        View lv_line = convertView.findViewById(R.id.lv_line);
        if (position != 0) {
            if (lv_line != null) {
                int itemType = getItemViewType(position - 1);
                if (itemType == viewType) {
                    lv_line.setVisibility(View.GONE);
                } else {
                    lv_line.setVisibility(View.VISIBLE);
                }
            }

        }

        return convertView;
    }

    // Toggles this item's param value inside the comma-separated checkbox value
    private void notyCommandData(ComTypeMsg comTypeMsg) {
        // Worked example. Toggling "b" in "a,b,c" gives "a,c". Toggling "a" in "a,b,c" gives
        // "b,c". Toggling "a" in "a" gives "". Adding "d" to "a,c" gives "a,c,d", and adding it to
        // "" gives "d". Entries are compared whole, so "1" is not found in "12".
        List<String> values = new ArrayList<>(Arrays.asList(TextUtils.split(comTypeMsg.getValue(), ",")));
        if (values.contains(comTypeMsg.getParamValue())) {
            values.remove(comTypeMsg.getParamValue());
            comTypeMsg.setValue(TextUtils.join(",", values));
        } else {
            String vlaue;
            if (comTypeMsg.getValue().length() > 0) {
                vlaue = comTypeMsg.getValue() + "," + comTypeMsg.getParamValue();
            } else {
                vlaue = comTypeMsg.getParamValue();
            }
            comTypeMsg.setValue(vlaue);
        }


    }

    /**
     * Used by both radio and checkbox rows. Radio rows bind R.id.tv_name as tv_type and checkbox
     * rows bind it as tv_title, so each case reads only the field it set.
     */
    class MyRadioHolder {
        ImageView img_radio;
        TextView tv_name;
        TextView tv_type;
        TextView tv_title;
    }

    class MySelectHolder {
        TextView tv_name;
        TextView tv_param_value;
    }

    class MySwitchHolder {
        TextView tv_name;
        ImageView img_switch;
    }

    class MyTextHolder {
        TextView tv_mode_name;
        EditText ed_name;
        /**
         * Kept so the next bind of this view can remove the old watcher before it sets new text.
         */
        TextWatcher watcher;
    }

    class MyButtonHolder {
        TextView tv_name;
    }

    /**
     * Sets the value of every item whose name matches, then redraws. This is how one radio or
     * checkbox click updates its whole group.
     */
    public void notifyListData(String name, String value) {
        for (int i = 0; i < msgArrayList.size(); i++) {
            ComTypeMsg comTypeMsg = msgArrayList.get(i);
            if (comTypeMsg.getName().equals(name)) {
                comTypeMsg.setValue(value);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Used for results from the list screen. It sets the value and display text of the item at
     * that position only, then redraws, and throws if the position is out of range.
     */
    public void notifyData(int position, String value, String name) {
        ComTypeMsg comTypeMsg = msgArrayList.get(position);
        comTypeMsg.setValue(value);
        comTypeMsg.setShowName(name);
        notifyDataSetChanged();
    }

    /**
     * Same name-wide update as notifyListData but without notifyDataSetChanged. Callers that need
     * the rows redrawn must refresh themselves, as the switch click does.
     */
    public void notifyData(String name, String value) {

        for (int i = 0; i < msgArrayList.size(); i++) {
            ComTypeMsg comTypeMsg = msgArrayList.get(i);
            if (comTypeMsg.getName().equals(name)) {
                comTypeMsg.setValue(value);
            }
        }
    }

}
