package tr.com.galvevo.androidcore;

public final class R {
    public static final class array {
        public static final int supported_devices = 2131165184;
    }
    public static final class drawable {
        public static final int ic_launcher = 2130837507;
    }
    public static final class id {
        public static final int menu_settings = 2131493002;
    }
    public static final class layout {
        public static final int activity_main = 2130903042;
    }
    public static final class menu {
        public static final int activity_main = 2131427329;
    }
    public static final class raw {
        public static final int avea_bulutt = 2131034112;
        public static final int aveabulutt = 2131034113;
        public static final int mycert2 = 2131034114;
        public static final int turktelekom = 2131034115;
    }
    public static final class string {
        public static final int app_name = 2131099648;
        public static final int byt = 2131099666;
        public static final int changed = 2131099651;
        public static final int copy_file_string = 2131099671;
        public static final int copy_folder_string = 2131099672;
        public static final int create_backup_string = 2131099683;
        public static final int create_folder_string = 2131099670;
        public static final int day_ago = 2131099659;
        public static final int days_ago = 2131099658;
        public static final int delete_permanently_file_string = 2131099679;
        public static final int delete_permanently_folder_string = 2131099680;
        public static final int download_file_string = 2131099685;
        public static final int download_folder_string = 2131099686;
        public static final int gb = 2131099669;
        public static final int hello_world = 2131099649;
        public static final int hour_ago = 2131099661;
        public static final int hours_ago = 2131099660;
        public static final int kb = 2131099667;
        public static final int mb = 2131099668;
        public static final int menu_settings = 2131099650;
        public static final int minute_ago = 2131099663;
        public static final int minutes_ago = 2131099662;
        public static final int month_ago = 2131099655;
        public static final int months_ago = 2131099654;
        public static final int move_file_string = 2131099675;
        public static final int move_folder_string = 2131099676;
        public static final int recover_file_string = 2131099681;
        public static final int recover_folder_string = 2131099682;
        public static final int remove_file_string = 2131099677;
        public static final int remove_folder_string = 2131099678;
        public static final int rename_file_string = 2131099673;
        public static final int rename_folder_string = 2131099674;
        public static final int second_ago = 2131099665;
        public static final int seconds_ago = 2131099664;
        public static final int share_file_string = 2131099687;
        public static final int share_folder_string = 2131099688;
        public static final int upload_file_string = 2131099684;
        public static final int week_ago = 2131099657;
        public static final int weeks_ago = 2131099656;
        public static final int year_ago = 2131099653;
        public static final int years_ago = 2131099652;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
    }
}
