package com.rallalia.saipan55;

public final class R {
    public static final class attr {
        public static final int mapType=0x7f010000;
        public static final int cameraBearing=0x7f010001;
        public static final int cameraTargetLat=0x7f010002;
        public static final int cameraTargetLng=0x7f010003;
        public static final int cameraTilt=0x7f010004;
        public static final int cameraZoom=0x7f010005;
        public static final int uiCompass=0x7f010006;
        public static final int uiRotateGestures=0x7f010007;
        public static final int uiScrollGestures=0x7f010008;
        public static final int uiTiltGestures=0x7f010009;
        public static final int uiZoomControls=0x7f01000a;
        public static final int uiZoomGestures=0x7f01000b;
        public static final int useViewLifecycle=0x7f01000c;
        public static final int zOrderOnTop=0x7f01000d;
    }
    public static final class color {
        public static final int common_action_bar_splitter=0x7f040009;
        public static final int black=0x7f04000b;
        public static final int blue=0x7f040010;
        public static final int clear=0x7f040012;
        public static final int darkblue=0x7f040011;
        public static final int darkgray=0x7f04000c;
        public static final int green=0x7f04000d;
        public static final int orange=0x7f04000e;
        public static final int lightgray=0x7f04000f;
        public static final int common_signin_btn_light_text_default=0x7f040004;
        public static final int common_signin_btn_default_background=0x7f040008;
        public static final int common_signin_btn_dark_text_pressed=0x7f040001;
        public static final int common_signin_btn_text_light=0x7f040014;
        public static final int common_signin_btn_light_text_pressed=0x7f040005;
        public static final int common_signin_btn_light_text_disabled=0x7f040006;
        public static final int white=0x7f04000a;
        public static final int common_signin_btn_dark_text_focused=0x7f040003;
        public static final int common_signin_btn_light_text_focused=0x7f040007;
        public static final int common_signin_btn_dark_text_disabled=0x7f040002;
        public static final int common_signin_btn_text_dark=0x7f040013;
        public static final int common_signin_btn_dark_text_default=0x7f040000;
    }
    public static final class dimen {
        public static final int activity_vertical_margin=0x7f070001;
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int dp4=0x7f070002;
    }
    public static final class drawable {
        public static final int cat18=0x7f020014;
        public static final int pin5_on=0x7f020088;
        public static final int tab1=0x7f020092;
        public static final int pin7_on=0x7f02008c;
        public static final int illustmap1=0x7f020063;
        public static final int pin13_on=0x7f020071;
        public static final int pin2=0x7f02007f;
        public static final int cat7_on=0x7f020026;
        public static final int cat2=0x7f020019;
        public static final int cat20_on=0x7f02001b;
        public static final int loading=0x7f020065;
        public static final int pin19=0x7f02007c;
        public static final int info_window_background=0x7f020064;
        public static final int pin20=0x7f020080;
        public static final int pin7=0x7f02008b;
        public static final int xml_cat17=0x7f0200a5;
        public static final int cat8_on=0x7f020028;
        public static final int xml_cat18=0x7f0200a6;
        public static final int ic_plusone_standard_off_client=0x7f02005f;
        public static final int cat6=0x7f020023;
        public static final int pin5=0x7f020087;
        public static final int cat15=0x7f02000e;
        public static final int pin13=0x7f020070;
        public static final int tab3=0x7f020096;
        public static final int cat3=0x7f02001d;
        public static final int cat9=0x7f020029;
        public static final int xml_cat5=0x7f0200ab;
        public static final int xml_cat6=0x7f0200ac;
        public static final int tab2_on=0x7f020095;
        public static final int pin17=0x7f020078;
        public static final int cat17=0x7f020012;
        public static final int cat10=0x7f020004;
        public static final int cat6_on=0x7f020024;
        public static final int pin14=0x7f020072;
        public static final int pin8_on=0x7f02008e;
        public static final int cat16=0x7f020010;
        public static final int pin3=0x7f020083;
        public static final int pin6_on=0x7f02008a;
        public static final int pin14_on=0x7f020073;
        public static final int pin16_on=0x7f020077;
        public static final int cat2_on=0x7f02001c;
        public static final int cat7=0x7f020025;
        public static final int cat19=0x7f020016;
        public static final int cat12_on=0x7f020009;
        public static final int cat15_on=0x7f02000f;
        public static final int pin6=0x7f020089;
        public static final int cat5=0x7f020021;
        public static final int cat16_on=0x7f020011;
        public static final int tab1_on=0x7f020093;
        public static final int tab5=0x7f02009a;
        public static final int pin10=0x7f02006a;
        public static final int cat17_on=0x7f020013;
        public static final int tab2=0x7f020094;
        public static final int pin18=0x7f02007a;
        public static final int ic_plusone_tall_off_client=0x7f020060;
        public static final int cat4=0x7f02001f;
        public static final int xml_cat12=0x7f0200a0;
        public static final int cat13=0x7f02000a;
        public static final int cat20=0x7f02001a;
        public static final int cat10_on=0x7f020005;
        public static final int tab4=0x7f020098;
        public static final int ic_plusone_medium_off_client=0x7f02005d;
        public static final int cat11=0x7f020006;
        public static final int cat12=0x7f020008;
        public static final int pin16=0x7f020076;
        public static final int pin10_on=0x7f02006b;
        public static final int tab4_on=0x7f020099;
        public static final int cat3_on=0x7f02001e;
        public static final int cat5_on=0x7f020022;
        public static final int pin12=0x7f02006e;
        public static final int cat11_on=0x7f020007;
        public static final int pin2_on=0x7f020082;
        public static final int pin19_on=0x7f02007d;
        public static final int pin3_on=0x7f020084;
        public static final int cat13_on=0x7f02000b;
        public static final int cat14_on=0x7f02000d;
        public static final int xml_cat16=0x7f0200a4;
        public static final int xml_cat8=0x7f0200ae;
        public static final int tab5_on=0x7f02009b;
        public static final int xml_cat1=0x7f02009d;
        public static final int xml_cat20=0x7f0200a9;
        public static final int ic_plusone_small_off_client=0x7f02005e;
        public static final int ic_launcher=0x7f02005c;
        public static final int xml_cat11=0x7f02009f;
        public static final int xml_cat13=0x7f0200a1;
        public static final int cat8=0x7f020027;
        public static final int cat4_on=0x7f020020;
        public static final int xml_cat19=0x7f0200a7;
        public static final int xml_cat15=0x7f0200a3;
        public static final int pin1_on=0x7f02007e;
        public static final int xml_cat7=0x7f0200ad;
        public static final int pin4_on=0x7f020086;
        public static final int pin17_on=0x7f020079;
        public static final int cat1=0x7f020003;
        public static final int pin9=0x7f02008f;
        public static final int pin4=0x7f020085;
        public static final int pin8=0x7f02008d;
        public static final int pin1=0x7f020069;
        public static final int xml_cat14=0x7f0200a2;
        public static final int cat9_on=0x7f02002a;
        public static final int xml_cat2=0x7f0200a8;
        public static final int cat19_on=0x7f020017;
        public static final int nachan=0x7f020066;
        public static final int tab3_on=0x7f020097;
        public static final int xml_cat10=0x7f02009e;
        public static final int cat1_on=0x7f020018;
        public static final int pin11_on=0x7f02006d;
        public static final int cat14=0x7f02000c;
        public static final int xml_cat4=0x7f0200aa;
        public static final int pin12_on=0x7f02006f;
        public static final int pin18_on=0x7f02007b;
        public static final int xml_cat9=0x7f0200af;
        public static final int pin9_on=0x7f020090;
        public static final int pin15=0x7f020074;
        public static final int coupon1=0x7f020045;
        public static final int coupon3=0x7f020052;
        public static final int coupon=0x7f020044;
        public static final int coupon2=0x7f020050;
        public static final int coupon5=0x7f020054;
        public static final int coupon4=0x7f020053;
        public static final int coupon6=0x7f020055;
        public static final int coupon8=0x7f020057;
        public static final int coupon7=0x7f020056;
        public static final int coupon10=0x7f020046;
        public static final int coupon12=0x7f020048;
        public static final int coupon11=0x7f020047;
        public static final int pin15_on=0x7f020075;
        public static final int coupon13=0x7f020049;
        public static final int xml_tab2=0x7f0200b1;
        public static final int coupon15=0x7f02004b;
        public static final int coupon17=0x7f02004d;
        public static final int coupon16=0x7f02004c;
        public static final int close=0x7f02002b;
        public static final int next_detail=0x7f020067;
        public static final int to_next=0x7f02009c;
        public static final int xml_tab3=0x7f0200b2;
        public static final int bar1=0x7f020000;
        public static final int bar2=0x7f020001;
        public static final int button_background=0x7f020002;
        public static final int cat18_on=0x7f020015;
        public static final int common_signin_btn_icon_dark=0x7f02002c;
        public static final int common_signin_btn_icon_disabled_dark=0x7f02002d;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f02002e;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f02002f;
        public static final int common_signin_btn_icon_disabled_light=0x7f020030;
        public static final int common_signin_btn_icon_focus_dark=0x7f020031;
        public static final int common_signin_btn_icon_focus_light=0x7f020032;
        public static final int common_signin_btn_icon_light=0x7f020033;
        public static final int common_signin_btn_icon_normal_dark=0x7f020034;
        public static final int common_signin_btn_icon_normal_light=0x7f020035;
        public static final int common_signin_btn_icon_pressed_dark=0x7f020036;
        public static final int common_signin_btn_icon_pressed_light=0x7f020037;
        public static final int common_signin_btn_text_dark=0x7f020038;
        public static final int common_signin_btn_text_disabled_dark=0x7f020039;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f02003a;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f02003b;
        public static final int common_signin_btn_text_disabled_light=0x7f02003c;
        public static final int common_signin_btn_text_focus_dark=0x7f02003d;
        public static final int common_signin_btn_text_focus_light=0x7f02003e;
        public static final int common_signin_btn_text_light=0x7f02003f;
        public static final int common_signin_btn_text_normal_dark=0x7f020040;
        public static final int common_signin_btn_text_normal_light=0x7f020041;
        public static final int common_signin_btn_text_pressed_dark=0x7f020042;
        public static final int common_signin_btn_text_pressed_light=0x7f020043;
        public static final int coupon14=0x7f02004a;
        public static final int coupon18=0x7f02004e;
        public static final int coupon19=0x7f02004f;
        public static final int coupon20=0x7f020051;
        public static final int coupon9=0x7f020058;
        public static final int coupon_background=0x7f020059;
        public static final int coupon_flag=0x7f02005a;
        public static final int detail_phone_bg=0x7f02005b;
        public static final int illustmap=0x7f020061;
        public static final int illustmap0=0x7f020062;
        public static final int phone=0x7f020068;
        public static final int pin11=0x7f02006c;
        public static final int pin20_on=0x7f020081;
        public static final int setting_group_background=0x7f020091;
        public static final int xml_tab1=0x7f0200b0;
        public static final int xml_tab4=0x7f0200b3;
        public static final int xml_tab5=0x7f0200b4;
    }
    public static final class id {
        public static final int lbl_home_select_pin20=0x7f0500a8;
        public static final int lbl_home_select_pin16=0x7f0500a0;
        public static final int lbl_detail_address=0x7f05001c;
        public static final int lbl_detail_time=0x7f05001f;
        public static final int lbl_detail_holiday=0x7f050022;
        public static final int view_detail_photo_head=0x7f05002e;
        public static final int btn_detail_photo1=0x7f050017;
        public static final int view_detail_language=0x7f050023;
        public static final int lbl_detail_service=0x7f050028;
        public static final int img_detail_photo2=0x7f050031;
        public static final int img_detail_flags19=0x7f05002a;
        public static final int lbl_detail_copy=0x7f05002d;
        public static final int img_detail_photo5=0x7f050038;
        public static final int img_detail_photo3=0x7f050033;
        public static final int img_detail_photo4=0x7f050036;
        public static final int ChildTextView02=0x7f050067;
        public static final int GroupIcon01=0x7f05006a;
        public static final int ChildTextView01=0x7f050066;
        public static final int lbl_home_select_pin1=0x7f050084;
        public static final int btn_home_select_pin10=0x7f050093;
        public static final int lbl_home_select_pin10=0x7f050094;
        public static final int lbl_home_select_pin13=0x7f05009a;
        public static final int lbl_home_select_pin11=0x7f050096;
        public static final int lbl_home_select_pin14=0x7f05009c;
        public static final int lbl_home_select_pin17=0x7f0500a2;
        public static final int lbl_home_select_pin12=0x7f050098;
        public static final int lbl_home_select_pin15=0x7f05009e;
        public static final int lbl_home_select_pin18=0x7f0500a4;
        public static final int view_info_photo1=0x7f050045;
        public static final int img_home_illustmap=0x7f050079;
        public static final int img_info_photo4=0x7f05004f;
        public static final int view_info_photo4=0x7f05004e;
        public static final int img_info_photo5=0x7f050052;
        public static final int view_info_photo5=0x7f050051;
        public static final int lbl_info_body=0x7f050044;
        public static final int img_info_photo2=0x7f050049;
        public static final int img_info_photo3=0x7f05004c;
        public static final int view_info_photo2=0x7f050048;
        public static final int view_info_photo3=0x7f05004b;
        public static final int lbl_info_title=0x7f050043;
        public static final int btn_detail_photo3=0x7f050034;
        public static final int btn_detail_photo5=0x7f050039;
        public static final int btn_detail_photo2=0x7f050032;
        public static final int btn_detail_photo4=0x7f050037;
        public static final int view_detail_photoline1=0x7f050030;
        public static final int view_detail_photoline2=0x7f050035;
        public static final int btn_about_link2=0x7f05000f;
        public static final int textView1=0x7f050005;
        public static final int textView2=0x7f050008;
        public static final int progress_loading=0x7f05005a;
        public static final int textView3=0x7f05000a;
        public static final int textView4=0x7f05000b;
        public static final int textView5=0x7f05000c;
        public static final int lbl_about_version=0x7f050009;
        public static final int textView6=0x7f05000e;
        public static final int imageView1=0x7f050007;
        public static final int lbl_home_maptype=0x7f05007b;
        public static final int lbl_detail_name1=0x7f050014;
        public static final int lbl_detail_name2=0x7f050015;
        public static final int img_coupon_flag=0x7f050068;
        public static final int btn_detail_phone1=0x7f050019;
        public static final int btn_detail_phone2=0x7f05001a;
        public static final int img_detail_photo1=0x7f050016;
        public static final int view_detail_flags=0x7f050029;
        public static final int logo_bar2=0x7f05005b;
        public static final int img_detail_bar=0x7f050012;
        public static final int img_news_item=0x7f05006f;
        public static final int view_detail_time=0x7f05001d;
        public static final int view_detail_service=0x7f050026;
        public static final int btn_detail_coupon=0x7f050018;
        public static final int mapView=0x7f050077;
        public static final int view_detail_address=0x7f05001b;
        public static final int btn_detail_back=0x7f050010;
        public static final int content=0x7f05005c;
        public static final int btn_loading_yes=0x7f050056;
        public static final int view_home_scrollbase_pin=0x7f050082;
        public static final int btn_home_head=0x7f050074;
        public static final int mapView2=0x7f05005f;
        public static final int scroll_photo=0x7f050061;
        public static final int lbl_news_item_date=0x7f050072;
        public static final int img_photo=0x7f050062;
        public static final int lbl_news_item_title=0x7f050071;
        public static final int lbl_news_item_from=0x7f050070;
        public static final int btn_photo_back=0x7f050060;
        public static final int btn_loading_no=0x7f050057;
        public static final int btn_home_zoomout=0x7f050073;
        public static final int btn_home_zoomin=0x7f050075;
        public static final int btn_home_maptype4=0x7f05007f;
        public static final int lbl_home_select_pin4=0x7f050088;
        public static final int btn_home_maptype1=0x7f05007c;
        public static final int lbl_home_select_pin2=0x7f050086;
        public static final int btn_home_maptype3=0x7f05007e;
        public static final int lbl_home_select_pin5=0x7f05008a;
        public static final int lbl_home_select_pin19=0x7f0500a6;
        public static final int btn_home_select_pin20=0x7f0500a7;
        public static final int btn_home_maptype2=0x7f05007d;
        public static final int btn_home_select_pin18=0x7f0500a3;
        public static final int btn_home_select_pin19=0x7f0500a5;
        public static final int btn_home_select_pin16=0x7f05009f;
        public static final int btn_home_select_pin14=0x7f05009b;
        public static final int btn_home_select_pin15=0x7f05009d;
        public static final int btn_home_select_pin13=0x7f050099;
        public static final int btn_home_select_pin17=0x7f0500a1;
        public static final int scrollView1=0x7f050011;
        public static final int dialog_root=0x7f050063;
        public static final int lbl_home_select_pin7=0x7f05008e;
        public static final int btn_home_select_pin2=0x7f050085;
        public static final int lbl_home_select_pin6=0x7f05008c;
        public static final int btn_home_select_pin12=0x7f050097;
        public static final int lbl_home_select_pin9=0x7f050092;
        public static final int btn_home_select_pin1=0x7f050083;
        public static final int view_home_illustmap=0x7f050078;
        public static final int btn_home_select_pin6=0x7f05008b;
        public static final int btn_home_select_pin11=0x7f050095;
        public static final int btn_home_select_pin9=0x7f050091;
        public static final int btn_home_select_pin8=0x7f05008f;
        public static final int btn_home_select_pin7=0x7f05008d;
        public static final int lbl_home_select_pin8=0x7f050090;
        public static final int ChildLinearLayout=0x7f050065;
        public static final int btn_home_select_pin5=0x7f050089;
        public static final int btn_home_select_pin4=0x7f050087;
        public static final int img_detail_flags20=0x7f05002b;
        public static final int lbl_detail_group=0x7f050013;
        public static final int lbl_info_from=0x7f050041;
        public static final int btn_setting_help=0x7f0500b4;
        public static final int GroupLinearLayout=0x7f050069;
        public static final int GroupTextView01=0x7f05006b;
        public static final int TextView01=0x7f050080;
        public static final int TextView02=0x7f05001e;
        public static final int TextView04=0x7f050021;
        public static final int TextView05=0x7f050024;
        public static final int TextView08=0x7f050027;
        public static final int btn_about_back=0x7f050006;
        public static final int btn_about_link1=0x7f05000d;
        public static final int btn_help_back=0x7f05003a;
        public static final int btn_info_back=0x7f050040;
        public static final int btn_info_detail=0x7f050042;
        public static final int btn_info_photo1=0x7f050047;
        public static final int btn_info_photo2=0x7f05004a;
        public static final int btn_info_photo3=0x7f05004d;
        public static final int btn_info_photo4=0x7f050050;
        public static final int btn_info_photo5=0x7f050053;
        public static final int btn_info_update=0x7f0500a9;
        public static final int btn_infowin=0x7f05006e;
        public static final int btn_map_back=0x7f05005d;
        public static final int btn_map_next=0x7f05005e;
        public static final int btn_route=0x7f05002c;
        public static final int btn_setting_about=0x7f0500b5;
        public static final int btn_setting_contact=0x7f0500b3;
        public static final int btn_setting_facebook=0x7f0500b6;
        public static final int btn_setting_init=0x7f0500b1;
        public static final int btn_setting_updatenow=0x7f0500af;
        public static final int cbx_setting_use_gps=0x7f0500ab;
        public static final int cbx_setting_use_update=0x7f0500ad;
        public static final int hybrid=0x7f050004;
        public static final int imageView4=0x7f05002f;
        public static final int img_info_photo1=0x7f050046;
        public static final int indicator_loading=0x7f050059;
        public static final int lbl_coupon_text=0x7f050064;
        public static final int lbl_detail_language=0x7f050025;
        public static final int lbl_help_text1=0x7f05003c;
        public static final int lbl_help_text2=0x7f05003d;
        public static final int lbl_help_text3=0x7f05003e;
        public static final int lbl_help_text4=0x7f05003f;
        public static final int lbl_infowin1=0x7f05006c;
        public static final int lbl_infowin2=0x7f05006d;
        public static final int lbl_msg1=0x7f050055;
        public static final int lbl_msg2=0x7f050058;
        public static final int lbl_setting_group_etc_label_id=0x7f0500b2;
        public static final int lbl_setting_init_label_id=0x7f0500b0;
        public static final int lbl_setting_updatenow_label_id=0x7f0500ae;
        public static final int lbl_setting_use_update_id=0x7f0500ac;
        public static final int list_info=0x7f0500aa;
        public static final int list_shop=0x7f0500b7;
        public static final int none=0x7f050000;
        public static final int normal=0x7f050001;
        public static final int satellite=0x7f050002;
        public static final int scroll_home_pin=0x7f050081;
        public static final int terrain=0x7f050003;
        public static final int v_msg=0x7f050054;
        public static final int view_detail_holiday=0x7f050020;
        public static final int view_help=0x7f05003b;
        public static final int view_home_mapbase=0x7f050076;
        public static final int view_home_pin=0x7f05007a;
    }
    public static final class layout {
        public static final int tab_home=0x7f03000d;
        public static final int news_item=0x7f03000c;
        public static final int activity_loading=0x7f030004;
        public static final int activity_info=0x7f030003;
        public static final int activity_help=0x7f030002;
        public static final int activity_photo=0x7f030007;
        public static final int expandable_child=0x7f030009;
        public static final int info_window=0x7f03000b;
        public static final int expandable_group=0x7f03000a;
        public static final int coupon=0x7f030008;
        public static final int activity_main=0x7f030005;
        public static final int activity_about=0x7f030000;
        public static final int activity_detail=0x7f030001;
        public static final int activity_map=0x7f030006;
        public static final int tab_info=0x7f03000e;
        public static final int tab_setting=0x7f03000f;
        public static final int tab_shop=0x7f030010;
    }
    public static final class string {
        public static final int btn_setting_contact=0x7f060032;
        public static final int app_id=0x7f060019;
        public static final int btn_setting_help=0x7f060033;
        public static final int common_google_play_services_invalid_account_title=0x7f06000b;
        public static final int app_name=0x7f06001a;
        public static final int common_google_play_services_network_error_text=0x7f06000a;
        public static final int common_google_play_services_enable_text=0x7f060005;
        public static final int lbl_setting_group_etc=0x7f06002c;
        public static final int btn_route=0x7f060021;
        public static final int common_google_play_services_enable_button=0x7f060006;
        public static final int auth_client_play_services_err_notification_msg=0x7f060017;
        public static final int lbl_holiday=0x7f060024;
        public static final int btn_submit=0x7f060031;
        public static final int btn_update=0x7f060020;
        public static final int common_signin_button_text=0x7f060011;
        public static final int lbl_help_text1=0x7f06003c;
        public static final int btn_next=0x7f06001f;
        public static final int btn_setting_about=0x7f060034;
        public static final int lbl_about_link_label2=0x7f06003a;
        public static final int btn_detail=0x7f06001e;
        public static final int lbl_addr=0x7f060022;
        public static final int btn_setting_facebook=0x7f060035;
        public static final int lbl_setting_use_update=0x7f06002e;
        public static final int auth_client_requested_by_msg=0x7f060018;
        public static final int lbl_info_title=0x7f060028;
        public static final int common_google_play_services_unsupported_text=0x7f06000f;
        public static final int btn_about_link_url1=0x7f060039;
        public static final int lbl_setting_title=0x7f060029;
        public static final int lbl_photo=0x7f060027;
        public static final int lbl_help_text3=0x7f06003e;
        public static final int lbl_setting_use_gps=0x7f06002d;
        public static final int lbl_setting_init=0x7f060030;
        public static final int dummy=0x7f06001b;
        public static final int common_google_play_services_update_button=0x7f060010;
        public static final int lbl_time=0x7f060023;
        public static final int lbl_help_text4=0x7f06003f;
        public static final int auth_client_needs_enabling_title=0x7f060014;
        public static final int lbl_setting_group_update=0x7f06002b;
        public static final int no_image=0x7f06001c;
        public static final int lbl_setting_group_location=0x7f06002a;
        public static final int lbl_about_text2=0x7f060037;
        public static final int common_google_play_services_unsupported_title=0x7f06000e;
        public static final int common_google_play_services_unknown_issue=0x7f06000d;
        public static final int btn_back=0x7f06001d;
        public static final int common_google_play_services_network_error_title=0x7f060009;
        public static final int auth_client_needs_installation_title=0x7f060015;
        public static final int lbl_service=0x7f060026;
        public static final int common_google_play_services_install_text_tablet=0x7f060002;
        public static final int lbl_about_text1=0x7f060036;
        public static final int auth_client_needs_update_title=0x7f060016;
        public static final int auth_client_using_bad_version_title=0x7f060013;
        public static final int common_google_play_services_invalid_account_text=0x7f06000c;
        public static final int lbl_about_link_label1=0x7f060038;
        public static final int btn_about_link_url2=0x7f06003b;
        public static final int common_google_play_services_enable_title=0x7f060004;
        public static final int common_google_play_services_install_button=0x7f060003;
        public static final int common_google_play_services_install_text_phone=0x7f060001;
        public static final int common_google_play_services_install_title=0x7f060000;
        public static final int common_google_play_services_update_text=0x7f060008;
        public static final int common_google_play_services_update_title=0x7f060007;
        public static final int common_signin_button_text_long=0x7f060012;
        public static final int lbl_help_text2=0x7f06003d;
        public static final int lbl_language=0x7f060025;
        public static final int lbl_setting_updatenow=0x7f06002f;
    }
    public static final class style {
        public static final int AppTheme=0x7f080001;
        public static final int AppBaseTheme=0x7f080000;
    }
    public static final class styleable {
        /** 
         Attributes that can be used with a Map fragment or the <code>&lt;fragment></code> tag.

	      Included attributes include:
        <ul>
          <li>{@link com.rallalia.saipan55.R.attr#cameraBearing com.rallalia.saipan55:cameraBearing}</li>
          <li>{@link com.rallalia.saipan55.R.attr#cameraTargetLat com.rallalia.saipan55:cameraTargetLat}</li>
          <li>{@link com.rallalia.saipan55.R.attr#cameraTargetLng com.rallalia.saipan55:cameraTargetLng}</li>
          <li>{@link com.rallalia.saipan55.R.attr#cameraTilt com.rallalia.saipan55:cameraTilt}</li>
          <li>{@link com.rallalia.saipan55.R.attr#cameraZoom com.rallalia.saipan55:cameraZoom}</li>
          <li>{@link com.rallalia.saipan55.R.attr#mapType com.rallalia.saipan55:mapType}</li>
          <li>{@link com.rallalia.saipan55.R.attr#uiCompass com.rallalia.saipan55:uiCompass}</li>
          <li>{@link com.rallalia.saipan55.R.attr#uiRotateGestures com.rallalia.saipan55:uiRotateGestures}</li>
          <li>{@link com.rallalia.saipan55.R.attr#uiScrollGestures com.rallalia.saipan55:uiScrollGestures}</li>
          <li>{@link com.rallalia.saipan55.R.attr#uiTiltGestures com.rallalia.saipan55:uiTiltGestures}</li>
          <li>{@link com.rallalia.saipan55.R.attr#uiZoomControls com.rallalia.saipan55:uiZoomControls}</li>
          <li>{@link com.rallalia.saipan55.R.attr#uiZoomGestures com.rallalia.saipan55:uiZoomGestures}</li>
          <li>{@link com.rallalia.saipan55.R.attr#useViewLifecycle com.rallalia.saipan55:useViewLifecycle}</li>
          <li>{@link com.rallalia.saipan55.R.attr#zOrderOnTop com.rallalia.saipan55:zOrderOnTop}</li>
          </ul>
          @see #MapAttrs_cameraBearing
          @see #MapAttrs_cameraTargetLat
          @see #MapAttrs_cameraTargetLng
          @see #MapAttrs_cameraTilt
          @see #MapAttrs_cameraZoom
          @see #MapAttrs_mapType
          @see #MapAttrs_uiCompass
          @see #MapAttrs_uiRotateGestures
          @see #MapAttrs_uiScrollGestures
          @see #MapAttrs_uiTiltGestures
          @see #MapAttrs_uiZoomControls
          @see #MapAttrs_uiZoomGestures
          @see #MapAttrs_useViewLifecycle
          @see #MapAttrs_zOrderOnTop
         */
        public static final int[] MapAttrs = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d
        };
        /**
          <p>This symbol is the offset where the {@link com.rallalia.saipan55.R.attr#mapType}
          attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_mapType = 0;
        /**
          <p>This symbol is the offset where the {@link com.rallalia.saipan55.R.attr#cameraBearing}
          attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_cameraBearing = 1;
        /**
          <p>This symbol is the offset where the {@link com.rallalia.saipan55.R.attr#cameraTargetLat}
          attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_cameraTargetLat = 2;
        /**
          <p>This symbol is the offset where the {@link com.rallalia.saipan55.R.attr#cameraTargetLng}
          attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_cameraTargetLng = 3;
        /**
          <p>This symbol is the offset where the {@link com.rallalia.saipan55.R.attr#cameraTilt}
          attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_cameraTilt = 4;
        /**
          <p>This symbol is the offset where the {@link com.rallalia.saipan55.R.attr#cameraZoom}
          attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_cameraZoom = 5;
        /**
          <p>This symbol is the offset where the {@link com.rallalia.saipan55.R.attr#uiCompass}
          attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_uiCompass = 6;
        /**
          <p>This symbol is the offset where the {@link com.rallalia.saipan55.R.attr#uiRotateGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_uiRotateGestures = 7;
        /**
          <p>This symbol is the offset where the {@link com.rallalia.saipan55.R.attr#uiScrollGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_uiScrollGestures = 8;
        /**
          <p>This symbol is the offset where the {@link com.rallalia.saipan55.R.attr#uiTiltGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_uiTiltGestures = 9;
        /**
          <p>This symbol is the offset where the {@link com.rallalia.saipan55.R.attr#uiZoomControls}
          attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_uiZoomControls = 10;
        /**
          <p>This symbol is the offset where the {@link com.rallalia.saipan55.R.attr#uiZoomGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_uiZoomGestures = 11;
        /**
          <p>This symbol is the offset where the {@link com.rallalia.saipan55.R.attr#useViewLifecycle}
          attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_useViewLifecycle = 12;
        /**
          <p>This symbol is the offset where the {@link com.rallalia.saipan55.R.attr#zOrderOnTop}
          attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_zOrderOnTop = 13;
    };
}
