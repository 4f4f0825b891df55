package elvetec.Shipian;

public final class R {
    public static final class anim {
        public static final int fade_in=0x7f040000;
        public static final int fade_out=0x7f040001;
        public static final int fade_out_hint=0x7f040002;
        public static final int func_enter=0x7f040003;
        public static final int func_exit=0x7f040004;
        public static final int popup_enter=0x7f040005;
        public static final int popup_enter_up=0x7f040006;
        public static final int popup_exit=0x7f040007;
        public static final int popup_exit_up=0x7f040008;
        public static final int popup_list_enter=0x7f040009;
        public static final int popup_list_enter_up=0x7f04000a;
        public static final int popup_list_exit=0x7f04000b;
        public static final int popup_list_exit_up=0x7f04000c;
        public static final int slide_left_in=0x7f04000d;
        public static final int slide_left_out=0x7f04000e;
        public static final int slide_right_in=0x7f04000f;
        public static final int slide_right_out=0x7f040010;
        public static final int tab_slide_left_in=0x7f040011;
        public static final int tab_slide_right_in=0x7f040012;
        public static final int trans_down=0x7f040013;
        public static final int trans_up=0x7f040014;
    }
    public static final class array {
        public static final int select_dialog_days=0x7f050001;
        public static final int select_dialog_items2=0x7f050000;
        public static final int select_dialog_operators=0x7f050003;
        public static final int select_dialog_province=0x7f050002;

        public static final int sms_cmd_array=0x7f050004;
    }
    public static final class attr {
        public static final int adType=0x7f01000c;
        public static final int app_id=0x7f010007;
        public static final int app_key=0x7f010008;
        public static final int backgroundColor=0x7f010009;
        public static final int backgroundTransparent=0x7f01000b;
        public static final int background_color=0x7f010001;
        public static final int content_color=0x7f010003;
        public static final int name_color=0x7f010002;
        public static final int overlay_color=0x7f010005;
        public static final int refresh_interval=0x7f010000;
        public static final int textColor=0x7f01000a;
        public static final int tips_color=0x7f010004;
        public static final int transition=0x7f010006;
    }
    public static final class color {
        public static final int solid_blue=0x7f070002;
        public static final int solid_green=0x7f070003;
        public static final int solid_red=0x7f070001;
        public static final int solid_yellow=0x7f070004;
        public static final int white=0x7f070000;
    }
    public static final class drawable {
        public static final int aboutbg=0x7f020000;
        public static final int addblack=0x7f020001;
        public static final int addblack_button=0x7f020002;
        public static final int addblack_pressed=0x7f020003;
        public static final int addwhite=0x7f020004;
        public static final int addwhite_button=0x7f020005;
        public static final int addwhite_pressed=0x7f020006;
        public static final int altidx=0x7f020007;
        public static final int altidx1=0x7f020008;
        public static final int altidx2=0x7f020009;
        public static final int attribution_style_black_line=0x7f02000a;
        public static final int back=0x7f02000b;
        public static final int back_button=0x7f02000c;
        public static final int back_pressed=0x7f02000d;
        public static final int bg=0x7f02000e;
        public static final int black=0x7f0200ac;
        public static final int blue=0x7f0200a8;
        public static final int brown=0x7f0200ab;
        public static final int bg_edittext=0x7f02000f;
        public static final int bg_edittext_focused=0x7f020010;
        public static final int bg_edittext_normal=0x7f020011;
        public static final int black_white=0x7f020012;
        public static final int black_white_button=0x7f020013;
        public static final int black_white_pressed=0x7f020014;
        public static final int block=0x7f020015;
        public static final int block_button=0x7f020016;
        public static final int block_pressed=0x7f020017;
        public static final int callicon=0x7f020018;
        public static final int close=0x7f020019;
        public static final int close_button=0x7f02001a;
        public static final int close_press=0x7f02001b;
        public static final int config=0x7f02001c;
        public static final int config_button=0x7f02001d;
        public static final int config_pressed=0x7f02001e;
        public static final int delete=0x7f02001f;
        public static final int divide=0x7f020020;
        public static final int divider=0x7f020021;
        public static final int down_arrows=0x7f020022;
        public static final int dropdown_button=0x7f020023;
        public static final int dropdownbg=0x7f020024;
        public static final int dropdownbg_pressed=0x7f020025;
        public static final int flash=0x7f020026;
        public static final int float_bg=0x7f020027;
        public static final int follow=0x7f020028;
        public static final int follow_button=0x7f020029;
        public static final int follow_pressed=0x7f02002a;
        public static final int forward=0x7f02002b;
        public static final int forward_button=0x7f02002c;
        public static final int forwardpress=0x7f02002d;
        public static final int funcbg=0x7f02002e;
        public static final int gray_gradient=0x7f02002f;
        public static final int grey=0x7f0200ad;
        public static final int green=0x7f0200a9;
        public static final int ic_arrow=0x7f020030;
        public static final int ic_more_item_bottom_default=0x7f020031;
        public static final int ic_more_item_bottom_pressed=0x7f020032;
        public static final int ic_more_item_default=0x7f020033;
        public static final int ic_more_item_middle_default=0x7f020034;
        public static final int ic_more_item_middle_pressed=0x7f020035;
        public static final int ic_more_item_pressed=0x7f020036;
        public static final int ic_more_item_top_default=0x7f020037;
        public static final int ic_more_item_top_pressed=0x7f020038;
        public static final int icon=0x7f020039;
        public static final int in=0x7f02003a;
        public static final int index_off=0x7f02003b;
        public static final int index_on=0x7f02003c;
        public static final int infobg=0x7f02003d;
        public static final int item_bottom=0x7f02003e;
        public static final int item_top=0x7f02003f;
        public static final int item_top_traffic=0x7f020040;
        public static final int itembottom_traffic=0x7f020041;
        public static final int list_proc=0x7f020042;
        public static final int logo_m_h=0x7f020043;
        public static final int more_button=0x7f020044;
        public static final int moreinfo=0x7f020045;
        public static final int moreinfo_pressed=0x7f020046;
        public static final int moremenu=0x7f020047;
        public static final int moremenu_button=0x7f020048;
        public static final int moremenupress=0x7f020049;
        public static final int msicon=0x7f02004a;
        public static final int net_notify_line=0x7f02004b;
        public static final int newmsg=0x7f02004c;
        public static final int newmsg_button=0x7f02004d;
        public static final int newmsg_pressed=0x7f02004e;
        public static final int normal_button=0x7f02004f;
        public static final int note=0x7f020050;
        public static final int notibar=0x7f020051;
        public static final int out=0x7f020052;
        public static final int poplistmenu_bg=0x7f020053;
        public static final int poplistmenu_bg2=0x7f020054;
        public static final int poplistmenu_bg3=0x7f020055;
        public static final int poplistmenu_down_bg=0x7f020056;
        public static final int poplistmenu_down_bg_l=0x7f020057;
        public static final int popmenu_bg=0x7f020058;
        public static final int popmenu_bg_up=0x7f020059;
        public static final int popup_menu_item_about=0x7f02005a;
        public static final int popup_menu_item_addblack=0x7f02005b;
        public static final int popup_menu_item_addto=0x7f02005c;
        public static final int popup_menu_item_addwhite=0x7f02005d;
        public static final int popup_menu_item_advice=0x7f02005e;
        public static final int popup_menu_item_black_white=0x7f02005f;
        public static final int popup_menu_item_blocked=0x7f020060;
        public static final int popup_menu_item_callit=0x7f020061;
        public static final int popup_menu_item_delete=0x7f020062;
        public static final int popup_menu_item_edit=0x7f020063;
        public static final int popup_menu_item_follow=0x7f020064;
        public static final int popup_menu_item_friend=0x7f020065;
        public static final int popup_menu_item_help=0x7f020066;
        public static final int popup_menu_item_moreinfo=0x7f020067;
        public static final int popup_menu_item_myfollow=0x7f020068;
        public static final int popup_menu_item_reportit=0x7f020069;
        public static final int popup_menu_item_restore=0x7f02006a;
        public static final int popup_menu_item_select=0x7f02006b;
        public static final int popup_menu_item_sendmsg=0x7f02006c;
        public static final int popup_menu_item_setting=0x7f02006d;
        public static final int popup_menu_item_update=0x7f02006e;
        public static final int popwinbg=0x7f02006f;
        public static final int progressbar_color=0x7f020070;
        public static final int progressbar_warn_color=0x7f020071;
        public static final int recycle=0x7f020072;
        public static final int red=0x7f0200a7;
        public static final int refresh=0x7f020073;
        public static final int refresh_button=0x7f020074;
        public static final int refresh_pressed=0x7f020075;
        public static final int search=0x7f020076;
        public static final int setting_item_press=0x7f020077;
        public static final int setting_itembottom_press=0x7f020078;
        public static final int setting_itemmiddle_press=0x7f020079;
        public static final int setting_itemtop_press=0x7f02007a;
        public static final int shape_button=0x7f02007b;
        public static final int shape_darkgray=0x7f02007c;
        public static final int shape_gray=0x7f02007d;
        public static final int share2apk_button=0x7f02007e;
        public static final int share2more=0x7f02007f;
        public static final int share2more_button=0x7f020080;
        public static final int share2morepress=0x7f020081;
        public static final int share2sms_button=0x7f020082;
        public static final int share_apk=0x7f020083;
        public static final int share_apk_press=0x7f020084;
        public static final int share_to_sms=0x7f020085;
        public static final int share_to_tqq=0x7f020086;
        public static final int share_to_weibo=0x7f020087;
        public static final int show_free_drag=0x7f020088;
        public static final int sina_button=0x7f020089;
        public static final int slip_bg_off=0x7f02008a;
        public static final int slip_bg_on=0x7f02008b;
        public static final int smspress=0x7f02008c;
        public static final int tab=0x7f02008d;
        public static final int tab_blackpeople=0x7f02008e;
        public static final int tab_intercept_call=0x7f02008f;
        public static final int tab_intercept_call2=0x7f020090;
        public static final int tab_intercept_sms=0x7f020091;
        public static final int tab_intercept_sms2=0x7f020092;
        public static final int tab_notintercept_call=0x7f020093;
        public static final int tab_notintercept_sms=0x7f020094;
        public static final int tab_whitepeople=0x7f020095;
        public static final int tabline=0x7f020096;
        public static final int tabnormal=0x7f020097;
        public static final int tabnormal_button=0x7f020098;
        public static final int tabselected_button=0x7f020099;
        public static final int title=0x7f02009a;
        public static final int title_reload_button=0x7f02009b;
        public static final int title_reload_normal=0x7f02009c;
        public static final int title_reload_selected=0x7f02009d;
        public static final int titlebg=0x7f02009e;
        public static final int tqq_button=0x7f02009f;
        public static final int tqqpress=0x7f0200a0;
        public static final int viewinfo_pressed=0x7f0200a1;
        public static final int warning=0x7f0200a2;
        public static final int weibopress=0x7f0200a3;
        public static final int white=0x7f0200ae;
        public static final int winbg=0x7f0200a4;
        public static final int xcall_button_default=0x7f0200a5;
        public static final int xcall_button_pressed=0x7f0200a6;
        public static final int yellow=0x7f0200aa;
        public static final int blue2=0x7f0200af;

        public static final int translucent_background=0x7f0200b1;
        public static final int transparent_background=0x7f0200b2;
        public static final int screen_background_black=0x7f0200b0;
    }
    public static final class id {
    	public static final int adview=0x7f06001d;
        public static final int MultiList=0x7f06004f;
        public static final int RelativeLayout01=0x7f060008;
        public static final int SettingTableLayout_Client=0x7f0600c7;
        public static final int SettingTableLayout_Favorite=0x7f0600b2;
        public static final int SettingTableLayout_Follow=0x7f0600c0;
        public static final int SettingTableLayout_notification=0x7f0600af;
        public static final int SettingTableLayout_sms=0x7f0600ba;
        public static final int appnameInfo=0x7f06006b;
        public static final int baiduView=0x7f060004;
        public static final int blacklayout=0x7f060050;
        public static final int bootlist=0x7f060031;
        public static final int bootspeedtip=0x7f06002e;
        public static final int bootspeedtitle=0x7f06002d;
        public static final int btnAdd=0x7f060023;
        public static final int btnAddSMS=0x7f0600a9;
        public static final int btnAppr=0x7f060037;
        public static final int btnBW=0x7f06007f;
        public static final int btnBlackWhite=0x7f060066;
        public static final int btnBlock=0x7f06007d;
        public static final int btnCheckAndUpdate=0x7f0600f0;
        public static final int btnCheckLib=0x7f0600f1;
        public static final int btnCheckVersion=0x7f0600f3;
        public static final int btnClear=0x7f0600a7;
        public static final int btnClearInput=0x7f060084;
        public static final int btnConfig=0x7f060082;
        public static final int btnFollow=0x7f060014;
        public static final int btnForceUpdateLib=0x7f0600f2;
        public static final int btnInOut=0x7f060083;
        public static final int btnMenu=0x7f060044;
        public static final int btnMore=0x7f060086;
        public static final int btnNewMsg=0x7f06005b;
        public static final int btnNext=0x7f0600e2;
        public static final int btnOptions=0x7f060058;
        public static final int btnPost=0x7f0600a6;
        public static final int btnPrev=0x7f0600de;
        public static final int btnRefresh=0x7f06005a;
        public static final int btnReload=0x7f060045;
        public static final int btnSetting=0x7f060065;
        public static final int btnShare=0x7f060036;
        public static final int btnTabBlack=0x7f060024;
        public static final int btnTabCall=0x7f060067;
        public static final int btnTabInfo=0x7f06005c;
        public static final int btnTabOther=0x7f06005d;
        public static final int btnTabSMS=0x7f060068;
        public static final int btnTabWhite=0x7f060025;
        public static final int btn_add=0x7f06004d;
        public static final int btn_cancel=0x7f06004b;
        public static final int btn_del=0x7f06004a;
        public static final int btn_layout=0x7f060048;
        public static final int btn_select=0x7f060049;
        public static final int btnlayout=0x7f060028;
        public static final int btnzone=0x7f0600e9;
        public static final int callimg=0x7f060088;
        public static final int cancelallbtn=0x7f060053;
        public static final int cancelbtn=0x7f06001f;
        public static final int checkBox=0x7f06000a;
        public static final int chk_box=0x7f060043;
        public static final int ckbBlack=0x7f0600a2;
        public static final int ckbFollow=0x7f0600a1;
        public static final int ckbSeg=0x7f060019;
        public static final int ckbSet=0x7f06004e;
        public static final int clearbootbtn=0x7f06002f;
        public static final int closebtn=0x7f060033;
        public static final int comment_linearlayout=0x7f0600c6;
        public static final int comment_tip=0x7f0600c5;
        public static final int contentTextView=0x7f060064;
        public static final int controlview=0x7f060030;
        public static final int ctrlview=0x7f060070;
        public static final int deal_text=0x7f0600b5;
        public static final int deal_type=0x7f0600b6;
        public static final int diandong=0x7f060005;
        public static final int down_tv=0x7f06008d;
        public static final int edittext=0x7f06006c;
        public static final int edtContent=0x7f0600a4;
        public static final int edtNumber=0x7f06009f;
        public static final int fade=0x7f060002;
        public static final int favorite_btn=0x7f0600ae;
        public static final int follow_img=0x7f060040;
        public static final int follow_no=0x7f060041;
        public static final int follow_time=0x7f060042;
        public static final int followbtn=0x7f060073;
        public static final int full_btn=0x7f0600ad;
        public static final int funcview=0x7f06007a;
        public static final int getbtn=0x7f0600eb;
        public static final int grid_img=0x7f06009d;
        public static final int grid_tv=0x7f06009e;
        public static final int groupItem=0x7f06009a;
        public static final int hyperspace=0x7f060003;
        public static final int iconimg=0x7f060009;
        public static final int ictList=0x7f060027;
        public static final int ict_cancel_btn=0x7f06002b;
        public static final int ict_del_btn=0x7f06002a;
        public static final int ict_select_btn=0x7f060029;
        public static final int imageView1=0x7f06008c;
        public static final int img1=0x7f0600df;
        public static final int img2=0x7f0600e0;
        public static final int img3=0x7f0600e1;
        public static final int imgInterCall=0x7f060093;
        public static final int imgLeft=0x7f060060;
        public static final int imgLogo=0x7f060035;
        public static final int imgSetNet=0x7f060096;
        public static final int item_cb=0x7f060099;
        public static final int item_tv=0x7f060098;
        public static final int kid_addto=0x7f0600fb;
        public static final int kid_callit=0x7f0600fa;
        public static final int kid_follow=0x7f0600fe;
        public static final int kid_moreinfo=0x7f0600f7;
        public static final int kid_reportit=0x7f0600f8;
        public static final int kid_restoretocall=0x7f0600fd;
        public static final int kid_restoretomsg=0x7f0600fc;
        public static final int kid_sendmsg=0x7f0600f9;
        public static final int layAdd=0x7f06004c;
        public static final int layBW=0x7f06007e;
        public static final int layBlock=0x7f06007c;
        public static final int layBtnBar=0x7f06007b;
        public static final int layConfig=0x7f060081;
        public static final int layFollow=0x7f060080;
        public static final int layInterCall=0x7f060092;
        public static final int layInterSMS=0x7f060095;
        public static final int layTi=0x7f0600dd;
        public static final int layoutAI=0x7f06000e;
        public static final int layoutBaseInfo=0x7f06000c;
        public static final int layoutContent=0x7f060026;
        public static final int layoutMain=0x7f060069;
        public static final int layoutMore=0x7f0600ec;
        public static final int layoutTitle=0x7f060015;
        public static final int linear_id=0x7f060063;
        public static final int list=0x7f060047;
        public static final int logo=0x7f060034;
        public static final int lvGroupList=0x7f06009b;
        public static final int main_notify_block_status=0x7f060091;
        public static final int main_notify_call=0x7f060094;
        public static final int main_notify_layout=0x7f06008e;
        public static final int main_notify_logo=0x7f06008f;
        public static final int main_notify_sms=0x7f060097;
        public static final int main_notify_text=0x7f060090;
        public static final int memoryMain=0x7f06002c;
        public static final int moreinfo=0x7f060071;
        public static final int moremenu=0x7f06006a;
        public static final int msgimg=0x7f060089;
        public static final int notesTextView=0x7f06008a;
        public static final int notesedit=0x7f06001a;
        public static final int numberedit=0x7f060018;
        public static final int numberspinner=0x7f060017;
        public static final int okbtn=0x7f060052;
        public static final int pb=0x7f06008b;
        public static final int popup_grid=0x7f06009c;
        public static final int progress_main=0x7f06005f;
        public static final int progress_more=0x7f060087;
        public static final int progress_title=0x7f060059;
        public static final int progress_title_reload=0x7f060046;
        public static final int pushleft=0x7f060001;
        public static final int pushup=0x7f060000;
        public static final int rbRank=0x7f0600e6;
        public static final int reject_text=0x7f0600b8;
        public static final int reject_type=0x7f0600b9;
        public static final int report_content=0x7f060007;
        public static final int reportbtn=0x7f060072;
        public static final int resultInfo=0x7f06006e;
        public static final int resultLayout=0x7f06006d;
        public static final int rtbRank=0x7f0600ed;
        public static final int savebtn=0x7f06001e;
        public static final int scrollBox=0x7f06005e;
        public static final int selectallbtn=0x7f060051;
        public static final int setting_doubtful_type_row=0x7f0600b4;
        public static final int setting_latest_lib=0x7f0600db;
        public static final int setting_latest_version=0x7f0600d3;
        public static final int setting_lib_condition=0x7f0600da;
        public static final int setting_lib_text=0x7f0600d9;
        public static final int setting_net_lib=0x7f0600d8;
        public static final int setting_net_ver=0x7f0600d0;
        public static final int setting_rate=0x7f0600d4;
        public static final int setting_reject_type_row=0x7f0600b7;
        public static final int setting_row0=0x7f0600b0;
        public static final int setting_row2=0x7f0600c1;
        public static final int setting_row3=0x7f0600c3;
        public static final int setting_row4=0x7f0600ce;
        public static final int setting_row44=0x7f0600c8;
        public static final int setting_row55=0x7f0600ca;
        public static final int setting_sms_tip_type=0x7f0600bd;
        public static final int setting_sms_tip_type1=0x7f0600bb;
        public static final int settingtitle=0x7f0600aa;
        public static final int setupSmsTipText=0x7f0600be;
        public static final int setupSmsTipType=0x7f0600bf;
        public static final int setup_dl_condition=0x7f0600d2;
        public static final int setup_dl_text=0x7f0600d1;
        public static final int share2more=0x7f060079;
        public static final int share2sms=0x7f060077;
        public static final int shareApk=0x7f060078;
        public static final int shareview=0x7f060074;
        public static final int shmInfo=0x7f0600dc;
        public static final int simple_btn=0x7f0600ac;
        public static final int sina=0x7f060075;
        public static final int slipBtnBar=0x7f0600b1;
        public static final int slipBtn_auto_follow=0x7f0600c9;
        public static final int slipBtn_auto_update=0x7f0600cf;
        public static final int slipBtn_auto_update_lib=0x7f0600d7;
        public static final int slipBtn_call_inte=0x7f0600b3;
        public static final int slipBtn_incall_Location=0x7f0600c2;
        public static final int slipBtn_msg_inte=0x7f0600bc;
        public static final int slipBtn_new_comm=0x7f0600cb;
        public static final int slipBtn_outcall_Location=0x7f0600c4;
        public static final int speed_mode_linearlayout=0x7f0600ab;
        public static final int spnAppraise=0x7f0600a0;
        public static final int stateInfo=0x7f0600ef;
        public static final int submitbtn=0x7f0600ea;
        public static final int sugedit=0x7f0600e5;
        public static final int suggestbtn=0x7f06003b;
        public static final int sugtitle=0x7f0600e4;
        public static final int suggestlayout=0x7f0600e3;
        public static final int tengxun=0x7f060076;
        public static final int textView1=0x7f06001c;
        public static final int textView2=0x7f06003f;
        public static final int textView3=0x7f0600a3;
        public static final int textView5=0x7f060010;
        public static final int timeTextView=0x7f060062;
        public static final int title=0x7f060032;
        public static final int titleBack=0x7f060016;
        public static final int titleImage=0x7f060021;
        public static final int titleInfo=0x7f060020;
        public static final int title_text=0x7f060006;
        public static final int titleimg=0x7f06003e;
        public static final int toolbar=0x7f060022;
        public static final int topTextView=0x7f06000b;
        public static final int txvAlertIndex=0x7f06000f;
        public static final int txvBottom=0x7f06003d;
        public static final int txvBtn=0x7f06003a;
        public static final int txvContent=0x7f060039;
        public static final int txvDevType=0x7f0600ee;
        public static final int txvDo=0x7f060057;
        public static final int txvExpoCount=0x7f06000d;
        public static final int txvFrom=0x7f060056;
        public static final int txvHint=0x7f060013;
        public static final int txvHotCount=0x7f060011;
        public static final int txvInputHint=0x7f0600a8;
        public static final int txvNumber=0x7f0600a5;
        public static final int txvOrigin=0x7f060054;
        public static final int txvShareHint=0x7f060085;
        public static final int txvTime=0x7f060055;
        public static final int txvVersion=0x7f060038;
        public static final int txvWebCount=0x7f060012;
        public static final int typespinner=0x7f06001b;
        public static final int unameedit=0x7f0600e8;
        public static final int unametitle=0x7f0600e7;
        public static final int update_lib_linearlayout=0x7f0600d6;
        public static final int update_lib_tip=0x7f0600d5;
        public static final int update_ver_linearlayout=0x7f0600cd;
        public static final int update_ver_tip=0x7f0600cc;
        public static final int updatebtn=0x7f06003c;
        public static final int vhk_data=0x7f0600f5;
        public static final int vhk_holder=0x7f0600f6;
        public static final int vhk_position=0x7f0600f4;
        public static final int warningbtn=0x7f06006f;
        public static final int web=0x7f0600ff;
        public static final int webview=0x7f060100;
        public static final int zoneTextView=0x7f060061;
    }
    public static final class layout {
        public static final int ad_baidu=0x7f030000;
        public static final int ad_diandong=0x7f030001;
        public static final int add_follow_dialog=0x7f030002;
        public static final int alert_dialog_copy=0x7f030003;
        public static final int autorunitem=0x7f030004;
        public static final int baseinfo=0x7f030005;
        public static final int blackediter=0x7f030006;
        public static final int blackwhite_n=0x7f030007;
        public static final int bootspeed=0x7f030008;
        public static final int dialog_about=0x7f030009;
        public static final int divider=0x7f03000a;
        public static final int flash=0x7f03000b;
        public static final int follow_list_item=0x7f03000c;
        public static final int follow_main=0x7f03000d;
        public static final int importnumber=0x7f03000e;
        public static final int info=0x7f03000f;
        public static final int infos=0x7f030010;
        public static final int intercept_listview_call_style=0x7f030011;
        public static final int intercept_listview_msg_style=0x7f030012;
        public static final int intercept_record_n=0x7f030013;
        public static final int main=0x7f030014;
        public static final int moreitem=0x7f030015;
        public static final int multiitem=0x7f030016;
        public static final int notification_progressbar=0x7f030017;
        public static final int notificationview=0x7f030018;
        public static final int numberitem=0x7f030019;
        public static final int popup_list_item=0x7f03001a;
        public static final int popup_list_menu=0x7f03001b;
        public static final int popupmenu=0x7f03001c;
        public static final int popupmenugrid=0x7f03001d;
        public static final int processitem=0x7f03001e;
        public static final int report=0x7f03001f;
        public static final int setting=0x7f030020;
        public static final int shmsel=0x7f030021;
        public static final int suggest=0x7f030022;
        public static final int suggest_info=0x7f030023;
        public static final int update=0x7f030024;
        public static final int view_holder_key_id=0x7f030025;
        public static final int web=0x7f030026;
        public static final int webview=0x7f030027;
        public static final int whiteediter=0x7f030028;
    }
    public static final class string {
        public static final int CheckAndUpdateLib=0x7f080026;
        public static final int CheckLib=0x7f080003;
        public static final int ForceUpdateLib=0x7f080027;
        public static final int MainHint=0x7f08001c;
        public static final int Query=0x7f080002;
        public static final int UpdateHint=0x7f080028;
        public static final int UpdateLib=0x7f080004;
        public static final int about=0x7f08000d;
        public static final int ad=0x7f0800c9;
        public static final int ad_word=0x7f0800ac;
        public static final int add_to_black=0x7f08009a;
        public static final int add_to_follow=0x7f080098;
        public static final int add_to_white=0x7f08009b;
        public static final int alertindex=0x7f08005f;
        public static final int allblocktype=0x7f08004d;
        public static final int app_name=0x7f080000;
        public static final int appr_0_nop=0x7f08006d;
        public static final int appr_1_seller=0x7f08006b;
        public static final int appr_2_garbage=0x7f08006a;
        public static final int appr_3_harass=0x7f080069;
        public static final int appr_4_fee=0x7f080068;
        public static final int appr_5_faker=0x7f080067;
        public static final int appr_for_app=0x7f0800cc;
        public static final int appr_p3_good=0x7f08006c;
        public static final int back=0x7f0800ad;
        public static final int batteryInfo=0x7f08001b;
        public static final int bgdwversion=0x7f0800c8;
        public static final int black_list_add=0x7f08003c;
        public static final int black_list_tip=0x7f08003d;
        public static final int black_white_list=0x7f08008b;
        public static final int blackhint=0x7f080107;
        public static final int blacklist=0x7f08003a;
        public static final int blacklistformat=0x7f08005b;
        public static final int blockname=0x7f080047;
        public static final int blocknotes=0x7f08004e;
        public static final int blocknumber=0x7f080046;
        public static final int blocktype=0x7f080048;
        public static final int call=0x7f0800bc;
        public static final int callhistroy=0x7f080039;
        public static final int callupdate=0x7f080091;
        public static final int cancel=0x7f080045;
        public static final int cancel_to_follow=0x7f080099;
        public static final int cancelall=0x7f080043;
        public static final int checking=0x7f08002b;
        public static final int clear_content=0x7f080070;
        public static final int clearwarn=0x7f080049;
        public static final int comments=0x7f0800c2;
        public static final int contactway=0x7f0800c0;
        public static final int contast_hint=0x7f0800c7;
        public static final int copyright=0x7f0800aa;
        public static final int copyright_short=0x7f0800ab;
        public static final int delete=0x7f080041;
        public static final int delete_confirm=0x7f0800be;
        public static final int downapkcomplete=0x7f08008f;
        public static final int downapktip=0x7f08008e;
        public static final int editnumbertip=0x7f08004a;
        public static final int edittip=0x7f080006;
        public static final int email=0x7f0800a9;
        public static final int expo_count_str=0x7f08005c;
        public static final int feedback=0x7f0800bf;
        public static final int follow_add=0x7f08007d;
        public static final int follow_add_tip=0x7f08007e;
        public static final int follow_already_exists=0x7f080083;
        public static final int follow_is_maximum=0x7f080084;
        public static final int follow_net_invalid=0x7f08008a;
        public static final int follow_new_comment=0x7f080087;
        public static final int follow_not_new_comment=0x7f080088;
        public static final int follow_notification_context=0x7f080089;
        public static final int follow_notification_title=0x7f080086;
        public static final int follow_number=0x7f080080;
        public static final int follow_number_invalid=0x7f080085;
        public static final int follow_view=0x7f08007c;
        public static final int followfail=0x7f080082;
        public static final int followok=0x7f080081;
        public static final int freedrag_win_msg=0x7f080019;
        public static final int from=0x7f080097;
        public static final int hintForceUpdateLib=0x7f080035;
        public static final int hint_background_doing=0x7f080034;
        public static final int hint_clear_content=0x7f080071;
        public static final int hint_input_appr=0x7f08006f;
        public static final int hint_io_error=0x7f080032;
        public static final int hint_needupdate=0x7f080029;
        public static final int hint_net_error=0x7f080031;
        public static final int hint_normal=0x7f080023;
        public static final int hint_notneedupdate=0x7f08002a;
        public static final int hint_post_content=0x7f080073;
        public static final int hint_progress_start=0x7f080036;
        public static final int hint_share=0x7f0800f3;
        public static final int hint_status_not_ok=0x7f08002f;
        public static final int hint_unknow_error=0x7f080033;
        public static final int hint_update_progress=0x7f080030;
        public static final int hint_warning=0x7f080022;
        public static final int hot_count_str=0x7f08005d;
        public static final int import_contact=0x7f080055;
        public static final int import_message=0x7f080054;
        public static final int import_recentcall=0x7f080053;
        public static final int importnumber=0x7f080052;
        public static final int importok=0x7f080057;
        public static final int incomingcall=0x7f08004b;
        public static final int infos_hint=0x7f080074;
        public static final int infos_hint2=0x7f080075;
        public static final int inneravailstoragesize=0x7f080106;
        public static final int intercall=0x7f080077;
        public static final int intercept_calls=0x7f080062;
        public static final int intercept_msg=0x7f080063;
        public static final int interkeyword=0x7f08007b;
        public static final int intermessage=0x7f080076;
        public static final int internotes=0x7f080078;
        public static final int load_fail=0x7f080066;
        public static final int loading=0x7f080058;
        public static final int location=0x7f080021;
        public static final int main_notify_default_text=0x7f080064;
        public static final int manualinputnumber=0x7f080056;
        public static final int message=0x7f08004c;
        public static final int mmshistory=0x7f080038;
        public static final int mod_inter_mode=0x7f0800bd;
        public static final int monthnetused=0x7f0800f6;
        public static final int moreinfo=0x7f08001d;
        public static final int moreshare=0x7f080012;
        public static final int my_follow=0x7f08007f;
        public static final int net_error=0x7f08009d;
        public static final int net_traffic_acc_day=0x7f0800fe;
        public static final int net_traffic_clear=0x7f0800fd;
        public static final int net_traffic_graphic_label=0x7f0800fa;
        public static final int net_traffic_mobile_label=0x7f0800fb;
        public static final int net_traffic_month_over=0x7f0800f9;
        public static final int net_traffic_month_remained=0x7f0800f8;
        public static final int net_update=0x7f08008c;
        public static final int newestversion=0x7f0800b6;
        public static final int not_any_data=0x7f08009f;
        public static final int notifytip=0x7f080065;
        public static final int number=0x7f080020;
        public static final int number_too_short_or_content_is_empty=0x7f0800a5;
        public static final int numberaddtip=0x7f080050;
        public static final int ok=0x7f08001a;
        public static final int ok_not_data=0x7f0800a0;
        public static final int ok_post=0x7f0800a2;
        public static final int ok_with_count=0x7f0800a1;
        public static final int oldversion=0x7f080093;
        public static final int onecall=0x7f08007a;
        public static final int pls_select_a_sms=0x7f0800a3;
        public static final int pls_select_appr=0x7f08006e;
        public static final int post_content=0x7f080072;
        public static final int powerby=0x7f0800c3;
        public static final int problemnumber=0x7f080079;
        public static final int queryarea=0x7f08000f;
        public static final int recommend=0x7f080011;
        public static final int recordInfo=0x7f08001f;
        public static final int reminder=0x7f080010;
        public static final int report=0x7f080008;
        public static final int report_it=0x7f08009c;
        public static final int restore_after_addto_white=0x7f080040;
        public static final int restore_to=0x7f0800b8;
        public static final int restore_to_call_record=0x7f0800b9;
        public static final int restore_to_sms_inbox=0x7f0800ba;
        public static final int safeguard_win_msg=0x7f080018;
        public static final int save=0x7f080044;
        public static final int saving=0x7f080059;
        public static final int say=0x7f080096;
        public static final int sdstatus=0x7f080095;
        public static final int search=0x7f080007;
        public static final int select_all=0x7f080042;
        public static final int select_mode=0x7f0800b7;
        public static final int selectimportnumber=0x7f080051;
        public static final int sendmsg=0x7f0800bb;
        public static final int setting_center=0x7f08008d;
        public static final int setting_confirm_msg=0x7f0800c5;
        public static final int setting_confirm_title=0x7f0800c4;
        public static final int setting_notificationbar=0x7f0800ca;
        public static final int setting_open_intercept_calls=0x7f0800cb;
        public static final int setting_traffic_stats=0x7f0800f7;
        public static final int setting_window_tip=0x7f0800a6;
        public static final int settingabout=0x7f080017;
        public static final int settingtitle=0x7f08000e;
        public static final int settingupdate=0x7f08001e;
        public static final int share=0x7f080009;
        public static final int share_for_app=0x7f0800f4;
        public static final int sharebtn=0x7f080014;
        public static final int sharefail=0x7f080016;
        public static final int shareok=0x7f080015;
        public static final int sharetip=0x7f080013;
        public static final int short_normal=0x7f080025;
        public static final int short_warning=0x7f080024;
        public static final int shortcutname=0x7f080001;
        public static final int sina=0x7f08000a;
        public static final int sms=0x7f08000c;
        public static final int smshistroy=0x7f080037;
        public static final int status_not_ok=0x7f08009e;
        public static final int submit=0x7f0800b1;
        public static final int submiterror=0x7f0800b5;
        public static final int submitnonet=0x7f0800b2;
        public static final int submitsuccess=0x7f0800b4;
        public static final int submittip=0x7f0800b3;
        public static final int suggest_hint=0x7f0800c6;
        public static final int suggestion=0x7f0800ae;
        public static final int sugtitle=0x7f0800c1;
        public static final int systemautospeed=0x7f0800ed;
        public static final int systemclear=0x7f0800cd;
        public static final int systemclearapp=0x7f0800d5;
        public static final int systemclearappfmt=0x7f0800f1;
        public static final int systemclearappreport=0x7f0800e9;
        public static final int systemclearapptip=0x7f0800ec;
        public static final int systemclearapptotal=0x7f0800ea;
        public static final int systemclearautorun=0x7f0800d6;
        public static final int systemclearautorunafter=0x7f0800d7;
        public static final int systemclearautorunok=0x7f0800dc;
        public static final int systemclearautorunsummary=0x7f0800da;
        public static final int systemclearautoruntip=0x7f0800d8;
        public static final int systemclearavailprocess=0x7f0800df;
        public static final int systemclearbootapps=0x7f0800ef;
        public static final int systemclearbootreport=0x7f0800ee;
        public static final int systemclearcache=0x7f0800e4;
        public static final int systemclearcacheall=0x7f0800f0;
        public static final int systemclearcachefile=0x7f0800e8;
        public static final int systemclearcachetip=0x7f0800e7;
        public static final int systemclearcachetotal=0x7f0800e6;
        public static final int systemclearcpuusage=0x7f0800e2;
        public static final int systemclearend=0x7f0800d0;
        public static final int systemclearlistapp=0x7f0800d4;
        public static final int systemclearloading=0x7f0800ce;
        public static final int systemclearmem=0x7f0800e5;
        public static final int systemclearmemusage=0x7f0800e3;
        public static final int systemclearnocache=0x7f0800e0;
        public static final int systemclearoptitip=0x7f0800d1;
        public static final int systemclearprocessok=0x7f0800de;
        public static final int systemclearrabish=0x7f0800d9;
        public static final int systemclearrabishok=0x7f0800dd;
        public static final int systemclearrabishsummary=0x7f0800db;
        public static final int systemclearselect=0x7f0800e1;
        public static final int systemclearstart=0x7f0800cf;
        public static final int systemcleartip=0x7f0800d3;
        public static final int systemclearuninstall=0x7f080100;
        public static final int systemclearuninstallapp=0x7f0800ff;
        public static final int systemclearuninstallappedittip=0x7f080104;
        public static final int systemclearuninstallappnoselect=0x7f080103;
        public static final int systemclearuninstallappsummary=0x7f080101;
        public static final int systemclearuninstallapptip=0x7f080102;
        public static final int systemclearuninstallsearch=0x7f080105;
        public static final int systemcmemused=0x7f0800f2;
        public static final int systemoneclear=0x7f0800d2;
        public static final int systemonekeyclear=0x7f0800eb;
        public static final int thanks=0x7f0800b0;
        public static final int title=0x7f080005;
        public static final int todaynetused=0x7f0800f5;
        public static final int tqq=0x7f08000b;
        public static final int update_completed=0x7f08002e;
        public static final int updated=0x7f08002d;
        public static final int updatemessage=0x7f080092;
        public static final int updatenotes=0x7f080090;
        public static final int updateversion=0x7f0800af;
        public static final int updating=0x7f08002c;
        public static final int version=0x7f0800a7;
        public static final int versionchkup=0x7f080094;
        public static final int view_more_info=0x7f0800a4;
        public static final int web=0x7f080061;
        public static final int weburl=0x7f0800a8;
        public static final int websc_count_str=0x7f08005e;
        public static final int whassay=0x7f080060;
        public static final int white_list_add=0x7f08003e;
        public static final int white_list_tip=0x7f08003f;
        public static final int whitehint=0x7f080108;
        public static final int whitelist=0x7f08003b;
        public static final int whitelistformat=0x7f08005a;
        public static final int xcall_remind_you=0x7f0800fc;
        public static final int yesok=0x7f08004f;
    }
    public static final class style {
        public static final int PopupAboutAnim=0x7f090004;
        public static final int PopupAnimDown=0x7f090000;
        public static final int PopupAnimUp=0x7f090001;
        public static final int PopupListAnimDown=0x7f090002;
        public static final int PopupListAnimUp=0x7f090003;
        public static final int SpinnerItem=0x7f090006;
        public static final int Theme_WithColoredSpinners=0x7f090005;
    }
    public static final class styleable {
        /** Attributes that can be used with a com_baidu_mobads_AdView.
           <p>Includes the following attributes:</p>
           @see #com_baidu_mobads_AdView_adType
           @see #com_baidu_mobads_AdView_backgroundColor
           @see #com_baidu_mobads_AdView_backgroundTransparent
           @see #com_baidu_mobads_AdView_textColor
         */
        public static final int[] com_baidu_mobads_AdView={
            0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c
        };
        /**
          <p>This symbol is the offset where the {@link R.attr#adType}
          attribute's value can be found in the {@link #com_baidu_mobads_AdView} array.
        */
        public static final int com_baidu_mobads_AdView_adType=3;
        /**
          <p>This symbol is the offset where the {@link R.attr#backgroundColor}
          attribute's value can be found in the {@link #com_baidu_mobads_AdView} array.
        */
        public static final int com_baidu_mobads_AdView_backgroundColor=0;
        /**
          <p>This symbol is the offset where the {@link R.attr#backgroundTransparent}
          attribute's value can be found in the {@link #com_baidu_mobads_AdView} array.
        */
        public static final int com_baidu_mobads_AdView_backgroundTransparent=2;
        /**
          <p>This symbol is the offset where the {@link R.attr#textColor}
          attribute's value can be found in the {@link #com_baidu_mobads_AdView} array.
        */
        public static final int com_baidu_mobads_AdView_textColor=1;
        /** Attributes that can be used with a offerBanner.
           <p>Includes the following attributes:</p>
           @see #offerBanner_app_id
           @see #offerBanner_app_key
           @see #offerBanner_background_color
           @see #offerBanner_content_color
           @see #offerBanner_name_color
           @see #offerBanner_overlay_color
           @see #offerBanner_refresh_interval
           @see #offerBanner_tips_color
           @see #offerBanner_transition
         */
        public static final int[] offerBanner={
            0x7f010000, 0x7f010001, 0x7f010002,
            0x7f010003, 0x7f010004, 0x7f010005,
            0x7f010006, 0x7f010007, 0x7f010008
        };
        /**
          <p>This symbol is the offset where the {@link R.attr#app_id}
          attribute's value can be found in the {@link #offerBanner} array.
        */
        public static final int offerBanner_app_id=7;
        /**
          <p>This symbol is the offset where the {@link R.attr#app_key}
          attribute's value can be found in the {@link #offerBanner} array.
        */
        public static final int offerBanner_app_key=8;
        /**
          <p>This symbol is the offset where the {@link R.attr#background_color}
          attribute's value can be found in the {@link #offerBanner} array.
        */
        public static final int offerBanner_background_color=1;
        /**
          <p>This symbol is the offset where the {@link R.attr#content_color}
          attribute's value can be found in the {@link #offerBanner} array.
        */
        public static final int offerBanner_content_color=3;
        /**
          <p>This symbol is the offset where the {@link R.attr#name_color}
          attribute's value can be found in the {@link #offerBanner} array.
        */
        public static final int offerBanner_name_color=2;
        /**
          <p>This symbol is the offset where the {@link R.attr#overlay_color}
          attribute's value can be found in the {@link #offerBanner} array.
        */
        public static final int offerBanner_overlay_color=5;
        /**
          <p>This symbol is the offset where the {@link R.attr#refresh_interval}
          attribute's value can be found in the {@link #offerBanner} array.
        */
        public static final int offerBanner_refresh_interval=0;
        /**
          <p>This symbol is the offset where the {@link R.attr#tips_color}
          attribute's value can be found in the {@link #offerBanner} array.
        */
        public static final int offerBanner_tips_color=4;
        /**
          <p>This symbol is the offset where the {@link R.attr#transition}
          attribute's value can be found in the {@link #offerBanner} array.
        */
        public static final int offerBanner_transition=6;
    }
}
