package BandB.Tool.QuickUninstaller;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f040001;
        public static final int white=0x7f040000;
    }
    public static final class drawable {
        public static final int about=0x7f020000;
        public static final int aboutbg=0x7f020001;
        public static final int aboutbutton=0x7f020002;
        public static final int app_restore=0x7f020003;
        public static final int check_box_check=0x7f020004;
        public static final int check_box_checked=0x7f020005;
        public static final int check_box_unchecked=0x7f020006;
        public static final int feedbackemail=0x7f020007;
        public static final int grid_view=0x7f020008;
        public static final int ic_menu_batch_backup=0x7f020009;
        public static final int ic_menu_batch_uninstall=0x7f02000a;
        public static final int ic_menu_by_date=0x7f02000b;
        public static final int ic_menu_by_name=0x7f02000c;
        public static final int ic_menu_by_size=0x7f02000d;
        public static final int ic_menu_recover=0x7f02000e;
        public static final int ic_menu_select_all=0x7f02000f;
        public static final int ic_menu_select_none=0x7f020010;
        public static final int ic_menu_setting=0x7f020011;
        public static final int icon=0x7f020012;
        public static final int icon_app_manager=0x7f020013;
        public static final int list_bg=0x7f020014;
        public static final int list_view=0x7f020015;
        public static final int more=0x7f020016;
        public static final int more_btn_bg=0x7f020017;
        public static final int more_btn_bg_click=0x7f020018;
        public static final int more_btn_bg_selected=0x7f020019;
        public static final int onlinefeedback=0x7f02001a;
        public static final int show_all=0x7f02001b;
        public static final int show_apponly=0x7f02001c;
        public static final int sort_by=0x7f02001d;
        public static final int tip=0x7f02001e;
        public static final int title=0x7f02001f;
        public static final int votingforus=0x7f020020;
    }
    public static final class id {
        public static final int RelativeLayout01=0x7f08001a;
        public static final int Sort=0x7f080029;
        public static final int TextView01=0x7f080001;
        public static final int TextView02=0x7f080005;
        public static final int TextView03=0x7f080000;
        public static final int apk_size=0x7f080011;
        public static final int app_check_box=0x7f080021;
        public static final int app_date=0x7f080020;
        public static final int app_icon=0x7f08001d;
        public static final int app_info=0x7f08001e;
        public static final int app_name=0x7f08000e;
        public static final int app_size=0x7f08001f;
        public static final int app_version=0x7f08000f;
        public static final int backup_date=0x7f080010;
        public static final int btnBacklistMore=0x7f080013;
        public static final int cancel_button=0x7f08000a;
        public static final int checkbox_different_version=0x7f080006;
        public static final int confirm_button=0x7f080009;
        public static final int emailbutton=0x7f080014;
        public static final int gridViewUninstaller=0x7f080018;
        public static final int imgViewBackUpList=0x7f08000d;
        public static final int item_backup=0x7f080039;
        public static final int item_batch_uninstall=0x7f080038;
        public static final int item_feedback=0x7f08003d;
        public static final int item_moreapps=0x7f08003c;
        public static final int item_select_all=0x7f08003a;
        public static final int item_select_none=0x7f08003b;
        public static final int item_setting=0x7f08003e;
        public static final int item_show_recover=0x7f08002f;
        public static final int menu_about=0x7f080036;
        public static final int menu_backup=0x7f080022;
        public static final int menu_delete=0x7f080028;
        public static final int menu_grid_view=0x7f080035;
        public static final int menu_item_about=0x7f080030;
        public static final int menu_item_listview=0x7f08002e;
        public static final int menu_item_more=0x7f080031;
        public static final int menu_more=0x7f080037;
        public static final int menu_recover=0x7f080024;
        public static final int menu_select_all=0x7f080025;
        public static final int menu_select_none=0x7f080026;
        public static final int menu_setting=0x7f080027;
        public static final int menu_uninstall=0x7f080023;
        public static final int more_feedback=0x7f080033;
        public static final int more_moreapps=0x7f080032;
        public static final int moreappsbutton=0x7f080004;
        public static final int moresetting=0x7f080034;
        public static final int no_backup=0x7f08000b;
        public static final int officialbutton=0x7f080002;
        public static final int onlinefeedback=0x7f080015;
        public static final int path_text=0x7f080008;
        public static final int produtcbutton=0x7f080003;
        public static final int recover_checkbox=0x7f080012;
        public static final int root_text=0x7f080007;
        public static final int setting_checkbox=0x7f080017;
        public static final int show_mode=0x7f08002d;
        public static final int sort_by_date=0x7f08002c;
        public static final int sort_by_name=0x7f08002a;
        public static final int sort_by_size=0x7f08002b;
        public static final int txtLoading=0x7f080019;
        public static final int txtViewBackupLoading=0x7f08000c;
        public static final int uninstaller_icon=0x7f08001b;
        public static final int uninstaller_name=0x7f08001c;
        public static final int votingbutton=0x7f080016;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int app_setting_view=0x7f030001;
        public static final int backup_list=0x7f030002;
        public static final int backup_list_item=0x7f030003;
        public static final int backup_more=0x7f030004;
        public static final int backup_more_line=0x7f030005;
        public static final int feedback=0x7f030006;
        public static final int setting_dialog=0x7f030007;
        public static final int uninstaller_grid=0x7f030008;
        public static final int uninstaller_grid_item=0x7f030009;
        public static final int uninstaller_list=0x7f03000a;
        public static final int uninstaller_list_item=0x7f03000b;
    }
    public static final class menu {
        public static final int app_menu=0x7f070000;
        public static final int backup_menu=0x7f070001;
        public static final int grid_menu=0x7f070002;
        public static final int list_menu=0x7f070003;
    }
    public static final class string {
        public static final int MENU_ITEM_BACKUP_TITLE=0x7f05001c;
        public static final int MENU_ITEM_CREATE_SHORTCUT_TITLE=0x7f050018;
        public static final int MENU_ITEM_ClearCache_TITLE=0x7f05001d;
        public static final int MENU_ITEM_DETAILS_TITLE=0x7f05001b;
        public static final int MENU_ITEM_LAUNCH_TITLE=0x7f05001e;
        public static final int MENU_ITEM_PIN_TO_STATUS_BAR_TITLE=0x7f050019;
        public static final int MENU_ITEM_UNINSTALL_TITLE=0x7f05001a;
        public static final int about=0x7f050017;
        public static final int app_name=0x7f050005;
        public static final int cancel_button=0x7f050016;
        public static final int confirm_button=0x7f050015;
        public static final int enable_different_version=0x7f050000;
        public static final int hello=0x7f050004;
        public static final int menu_resore=0x7f050010;
        public static final int menu_setting=0x7f050011;
        public static final int menu_show_all=0x7f05000e;
        public static final int menu_show_app=0x7f05000f;
        public static final int menu_sort_by=0x7f05000a;
        public static final int menu_sort_by_date=0x7f05000d;
        public static final int menu_sort_by_name=0x7f05000c;
        public static final int menu_sort_by_size=0x7f05000b;
        public static final int more=0x7f050001;
        public static final int no=0x7f050009;
        public static final int notification_setting_lable=0x7f050014;
        public static final int ok=0x7f050013;
        public static final int pin_to_noti=0x7f050003;
        public static final int sdcard_not_available=0x7f050012;
        public static final int searching=0x7f050002;
        public static final int system_app=0x7f050007;
        public static final int warning=0x7f050006;
        public static final int yes=0x7f050008;
    }
    public static final class style {
        public static final int TextAppearance_Theme_PlainText=0x7f060000;
        public static final int listS=0x7f060002;
        public static final int theme=0x7f060001;
    }
}
