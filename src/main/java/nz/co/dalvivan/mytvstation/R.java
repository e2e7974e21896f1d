package nz.co.dalvivan.mytvstation;

public final class R {
    public static final class array {
        public static final int refresh_delays_entries=0x7f060000;
        public static final int refresh_delays_values=0x7f060001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_menu_preferences=0x7f020000;
        public static final int ic_menu_refresh=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int tv=0x7f020003;
    }
    public static final class id {
        public static final int Layout=0x7f080004;
        public static final int LinearLayout01=0x7f080006;
        public static final int ListView01=0x7f080005;
        public static final int browse_item_row_name=0x7f080000;
        public static final int btnSeek=0x7f080009;
        public static final int channel_row_media_filename=0x7f080002;
        public static final int channel_row_media_status=0x7f080003;
        public static final int channel_row_name=0x7f080001;
        public static final int miChannelBroadcast=0x7f08000b;
        public static final int miChannelLoadMedia=0x7f08000a;
        public static final int miChannelPause=0x7f08000d;
        public static final int miChannelSeek=0x7f08000e;
        public static final int miChannelStop=0x7f08000f;
        public static final int miChannelView=0x7f08000c;
        public static final int miRefresh=0x7f080011;
        public static final int miSettings=0x7f080010;
        public static final int sbSeekPercent=0x7f080008;
        public static final int txtSeekPosition=0x7f080007;
    }
    public static final class layout {
        public static final int browse_item_row=0x7f030000;
        public static final int channel_row=0x7f030001;
        public static final int main=0x7f030002;
        public static final int player=0x7f030003;
        public static final int seek_dialog=0x7f030004;
    }
    public static final class menu {
        public static final int channel_context_menu=0x7f070000;
        public static final int main_menu=0x7f070001;
    }
    public static final class string {
        public static final int app_name=0x7f05000b;
        public static final int broadcast=0x7f050008;
        public static final int connection_timeout=0x7f050000;
        public static final int error_receiving_channels=0x7f050017;
        public static final int exit=0x7f050010;
        public static final int host_address=0x7f05000c;
        public static final int host_port=0x7f05000d;
        public static final int load_media=0x7f050006;
        public static final int media_loading=0x7f050012;
        public static final int new_channel=0x7f050003;
        public static final int pause=0x7f050005;
        public static final int player=0x7f05000f;
        public static final int read_timeout=0x7f050001;
        public static final int refresh=0x7f050009;
        public static final int refresh_delay=0x7f05000a;
        public static final int retry=0x7f050011;
        public static final int seek=0x7f050004;
        public static final int server_out_of_date_message=0x7f050016;
        public static final int server_out_of_date_title=0x7f050015;
        public static final int settings=0x7f05000e;
        public static final int settings_help=0x7f050013;
        public static final int settings_instructions=0x7f050014;
        public static final int stop=0x7f050007;
        public static final int view=0x7f050002;
    }
    public static final class xml {
        public static final int settings=0x7f040000;
    }
}
