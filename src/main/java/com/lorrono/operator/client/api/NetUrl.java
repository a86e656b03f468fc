/*
 * Holds endpoint URLs as static strings, each formed by appending a path to HOST. Constants ending
 * in a slash are prefixes, with an id or similar value appended by the caller. Several pairs hold
 * identical strings: the two unbind URLs, the two bind URLs, the fence add and list URLs, the
 * fence update and delete URLs, the device update and bind URLs, and the two users URLs. Only the
 * constant name tells these apart here.
 */
package com.lorrono.operator.client.api;

public class NetUrl {
    /**
     * HOST is not final, but every other constant copies its value once at class initialization,
     * so reassigning HOST later leaves them on the old host. HttpManager reads HOST as its
     * Retrofit base URL when it is first built.
     */
    public static String HOST = "http://tracker.example:8038/";
    //历史轨迹
    public static String historyRoute = HOST + "positions/history";

    //获取所有设备
    public static String DEVCIEMSG = HOST + "devices";
    //获取设备类型
    public final  static String DEVICETYPE = HOST + "/devicetypes";
    //获取分组
    public final static String DEVICEGROUP = HOST + "/groups";
    //更新某一个设备的属性、
    public final static String UPDATADEVICEMSG = HOST + "/devices/";
    //为某组分配权限
    public final static String UPDATAGROUP = HOST + "/groups/move/";
    //获取所以围栏
    public final static String DEVICE_ALL_FENCE = HOST + "/geofences";

    //获取设备已经绑定的围栏
    public final static String DEVICE_FENCE = HOST + "/devices/geofenceids";

    //解除终端与围栏的绑定
    public final static String DEVICE_UNBIND = HOST + "/geofences/unbind";

    //为终端绑定围栏
    public final static String BIND_FENCE = HOST + "/geofences/bind";

    //添加围栏
    public final static String ADD_FENCE = HOST + "/geofences";

    //修改围栏
    public final static String UPDATE_FENCE = HOST + "/geofences/";

    //删除围栏
    public final static String DELETEFENCE = HOST + "/geofences/";

    //修改密码
    public final static String UPDATAPWD = HOST + "/users/updatepass";

    //获取下发指令列表
    public final static String CMDVIEW = HOST + "/command/views";

    //获取历史下发指令
    public final static String ORDERRECORD = HOST + "/command/records";

    //下发指令
    public final static String SENDCMD = HOST + "/command/send";

    //注册
    public final static String USERREGIRST = HOST + "/users/register";

    //绑定终端
    public final static String BINDDEVICE = HOST + "/devices/";


    //平台首次批量添加终端
    public final static String VERISPLATFOMT = HOST+"/stocks/";


    //批量转移终端
    public final static String tranfromDevice = HOST+"/devices/transfer/";


    //个人中心信息接口
    public final static String PERSONMSG = HOST+"/users";

    //解除终端和电子围栏的绑定
    public final static String REMOVEDEVICEFENCE = HOST+"/geofences/unbind";

    //终端绑定电子围栏
    public final static String DEVICETOFENCE = HOST+"/geofences/bind";

    //根据用户获取电子围栏
    public final static String FENCEBYDEVICED = HOST+"/geofences/deviceids/";


    //企业信息
    public final static String CORPMSG = HOST+"/operators";

    //维修列表
    public final static String maintains = HOST+"/maintains";

    //查找租赁的设备
    public final static String usershares = HOST+"/usershares/";

    //查找告警消息
    public final static String NOTIFYMSG=HOST+"/events/";

    //获取所有用户名
    public final static String USER=HOST+"/users";

    //获取共享的用户
    public final static String  SHAREUSER= HOST+"/usershares/users";


    //别名设备
    public final static String BIEMINGDEVICETYPE = HOST+"/operators/typealias/";

    //忘记密码
    public final static String FORGETPWD = HOST+"/users/resetpwd";

    //获取验证码
    public final static String userCode = HOST+"/api/sendcode";
}
