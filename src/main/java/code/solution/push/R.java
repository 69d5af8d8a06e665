package code.solution.push;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int hwpush_bgcolor = 0x7f06013e;
        public static final int hwpush_black = 0x7f06013f;
        public static final int hwpush_black_color = 0x7f060140;
        public static final int hwpush_bt_txt_nor = 0x7f060141;
        public static final int hwpush_select_color = 0x7f060142;
        public static final int hwpush_text_color_history_url = 0x7f060143;
        public static final int hwpush_text_color_snapshot_title = 0x7f060144;
        public static final int hwpush_white = 0x7f060145;
    }


    public static final class plurals {
        private plurals() {
        }

        public static final int hwpush_delete_tip = 0x7f0f0000;
    }


    public static final class string {
        private string() {
        }

        public static final int HUAWEI_APP_ID = 0x7f110000;
        public static final int XIAOMI_APP_ID = 0x7f110001;
        public static final int XIAOMI_APP_KEY = 0x7f110002;
        public static final int app_name = 0x7f110174;
        public static final int cloudpush_app_name = 0x7f1101bb;
        public static final int hwpush_ability_value = 0x7f11028e;
        public static final int hwpush_cancel = 0x7f11028f;
        public static final int hwpush_collect = 0x7f110290;
        public static final int hwpush_collect_tip = 0x7f110291;
        public static final int hwpush_collect_tip_known = 0x7f110292;
        public static final int hwpush_delete = 0x7f110293;
        public static final int hwpush_deltitle = 0x7f110294;
        public static final int hwpush_dialog_limit_message = 0x7f110295;
        public static final int hwpush_dialog_limit_ok = 0x7f110296;
        public static final int hwpush_dialog_limit_title = 0x7f110297;
        public static final int hwpush_forward = 0x7f110298;
        public static final int hwpush_goback = 0x7f110299;
        public static final int hwpush_loading_title = 0x7f11029a;
        public static final int hwpush_msg_collect = 0x7f11029b;
        public static final int hwpush_msg_favorites = 0x7f11029c;
        public static final int hwpush_no_collection = 0x7f11029d;
        public static final int hwpush_refresh = 0x7f11029e;
        public static final int hwpush_request_provider_permission = 0x7f11029f;
        public static final int hwpush_richmedia = 0x7f1102a0;
        public static final int hwpush_selectall = 0x7f1102a1;
        public static final int hwpush_unselectall = 0x7f1102a2;
    }


    public static final class style {
        private style() {
        }

        public static final int hwpush_NoActionBar = 0x7f120351;
    }
}
