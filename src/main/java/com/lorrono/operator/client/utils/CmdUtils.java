/*
 * Caches command definitions fetched from the server and answers which command JSON objects belong
 * to a device type. getDeviceMsg stores each entry of data.views under its numeric id as a string
 * key. It also stores each entry of data.commandIdsByType as typeId mapped to the commandIds value
 * as text. getTypeCMDView later joins the two maps, so it returns null until getDeviceMsg has
 * succeeded at least once. The state lives in one lazily created instance shared through
 * getInstanceCMD.
 */
package com.lorrono.operator.client.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lorrono.operator.client.api.NetUrl;
import com.lorrono.operator.client.api.okhttp.OkHttpHelper;

import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmdUtils {
    private static CmdUtils cmdUtils;
    /**
     * Device type id mapped to the commandIds value as text, which getTypeCMDView splits on
     * commas.
     */
    private HashMap<String, String> mHashMap = new HashMap<>();
    /**
     * View id, as a string, mapped to its raw JSON object from data.views.
     */
    private HashMap<String, JSONObject> viewHashMap = new HashMap<>();

    /**
     * Creates the instance on the first call, and later calls return the same object.
     */
    public static CmdUtils getInstanceCMD() {
        if (cmdUtils == null) {
            synchronized (CmdUtils.class) {
                cmdUtils = new CmdUtils();
            }
        }
        return cmdUtils;
    }

    public void getDeviceMsg(final Context context) {
        OkHttpHelper.getAsyn(NetUrl.CMDVIEW, new OkHttpHelper.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // On failure the shared progress dialog from DisplayUtils is closed, and the maps
                // keep their earlier contents.
                DisplayUtils.closePopwindow();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray views = data.getJSONArray("views");
                    // A later response overwrites entries with the same id but keeps ids it no
                    // longer lists.
                    for (int i = 0; i < views.length(); i++) {
                        JSONObject item = views.getJSONObject(i);
                        // getInt throws JSONException for a missing or non-numeric id, which stops
                        // parsing the rest of the response; entries already put stay.
                        int id = item.getInt("id");
                        viewHashMap.put(id + "", item);
                    }

                    //按设备类型保存对应的指令ID
                    JSONArray commandIdsByType = data.getJSONArray("commandIdsByType");
                    for (int j = 0; j < commandIdsByType.length(); j++) {
                        JSONObject item = commandIdsByType.getJSONObject(j);
                        // String.valueOf turns a numeric typeId such as 5 into the key "5", so
                        // callers must pass the type id in the same text form.
                        String typeID = String.valueOf(item.get("typeId"));
                        //获取所有指令的ID
                        String commandIds = item.get("commandIds").toString();
                        mHashMap.put(typeID, commandIds);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }
        });
    }

    public JSONArray getTypeCMDView(String type) {
        // Returns null until at least one type is loaded, and for a type whose id list is missing
        // or empty. Ids without a cached view are left out.
        if (mHashMap.keySet().size() > 0) {
            //根据设备类型找到所有的命令Ids
            String s = mHashMap.get(type);
            if (TextUtils.isEmpty(s)) {
                return null;
            }
            JSONArray cmdList = new JSONArray();
            //将所有的指令存到数组里
            String[] split = s.split(",");
            // For example, commandIds "3,7" with only view 3 cached gives an array of one object.
            for (int i = 0; i < split.length; i++) {
                //每个指令的ID
                String cmd = split[i];
                //根据ID名称找到具体的命令对象，将新的数据结构添加到List集合里
                JSONObject jsonObject = viewHashMap.get(cmd);
                if (jsonObject != null) {
                    cmdList.put(jsonObject);
                }
            }
            return cmdList;
        }
        return null;
    }

    public interface ISendCMD {
        void onFail();

        void onSuccess();
    }
}
