package com.sec.android.app.tmserver;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ejectmlicon=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int settingsicon=0x7f020002;
        public static final int terminal_h=0x7f020003;
        public static final int terminal_w=0x7f020004;
    }
    public static final class id {
        public static final int AppName=0x7f050005;
        public static final int DownloadButton=0x7f050004;
        public static final int Exit=0x7f050003;
        public static final int Text1=0x7f050002;
        public static final int buildversionmenu=0x7f050009;
        public static final int ejectml=0x7f05000a;
        public static final int imageView1=0x7f050001;
        public static final int relativeLayout1=0x7f050000;
        public static final int settingsmenu=0x7f050008;
        public static final int startButton=0x7f050006;
        public static final int stopButton=0x7f050007;
    }
    public static final class layout {
        public static final int dwnld=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class string {
        public static final int Download=0x7f06001f;
        public static final int Exit=0x7f060020;
        public static final int TMServerAppName=0x7f060000;
        public static final int app_name=0x7f060001;
        public static final int app_restricted_mode=0x7f06001c;
        public static final int apps_in_restricted_mode=0x7f06001d;
        public static final int auto_launch_string=0x7f060019;
        public static final int bt_ConnectionInitateEnable=0x7f060012;
        public static final int bt_CustomAppkey=0x7f060011;
        public static final int buildversionmenu=0x7f060006;
        public static final int car_mac=0x7f060018;
        public static final int dap_passw=0x7f060014;
        public static final int dap_self_port=0x7f060013;
        public static final int downloadscm=0x7f06001e;
        public static final int ejectml=0x7f06001b;
        public static final int encodingmode=0x7f060009;
        public static final int nwk_type=0x7f06000a;
        public static final int rtp_client_payload_key=0x7f060010;
        public static final int rtp_client_self_port=0x7f06000c;
        public static final int rtp_remote_ip_key=0x7f06000e;
        public static final int rtp_remote_port=0x7f06000d;
        public static final int rtp_server_payload_key=0x7f06000f;
        public static final int rtp_server_self_port=0x7f06000b;
        public static final int screenmode=0x7f060007;
        public static final int settings=0x7f060004;
        public static final int settingsmenu=0x7f060005;
        public static final int start=0x7f060002;
        public static final int stop=0x7f060003;
        public static final int test_cts_string=0x7f06001a;
        public static final int upnp_mcastip=0x7f060015;
        public static final int usbt=0x7f060016;
        public static final int usbut=0x7f060017;
        public static final int vnc_port=0x7f060008;
    }
    public static final class array {
        public static final int encoding_mode_values=0x7f070003;
        public static final int encoding_modes_entries=0x7f070002;
        public static final int nwk_type=0x7f070004;
        public static final int screen_mode_values=0x7f070001;
        public static final int screen_modes_entries=0x7f070000;
    }
    public static final class xml {
        public static final int settings=0x7f040000;
        public static final int settingxml=0x7f040001;
    }
}
