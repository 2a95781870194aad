package com.valtavik.main;

public final class R {
  public static final class xml {
    public static final int image_cache_paths=0x7f050000;
  }
  public static final class styleable {
    public static final int[] AdsAttrs={
      0x7f010023, 0x7f010024, 0x7f010025
    };
    public static final int AdsAttrs_adSize=0;
    public static final int AdsAttrs_adSizes=1;
    public static final int AdsAttrs_adUnitId=2;
    public static final int[] FontFamily={
      0x7f0100cf, 0x7f0100d0, 0x7f0100d1, 0x7f0100d2,
      0x7f0100d3, 0x7f0100d4
    };
    public static final int[] FontFamilyFont={
      0x01010532, 0x01010533, 0x0101053f, 0x7f0100d5,
      0x7f0100d6, 0x7f0100d7
    };
    public static final int FontFamilyFont_android_font=0;
    public static final int FontFamilyFont_android_fontStyle=2;
    public static final int FontFamilyFont_android_fontWeight=1;
    public static final int FontFamilyFont_font=4;
    public static final int FontFamilyFont_fontStyle=3;
    public static final int FontFamilyFont_fontWeight=5;
    public static final int FontFamily_fontProviderAuthority=0;
    public static final int FontFamily_fontProviderCerts=3;
    public static final int FontFamily_fontProviderFetchStrategy=4;
    public static final int FontFamily_fontProviderFetchTimeout=5;
    public static final int FontFamily_fontProviderPackage=1;
    public static final int FontFamily_fontProviderQuery=2;
    public static final int[] LoadingImageView={
      0x7f0100db, 0x7f0100dc, 0x7f0100dd
    };
    public static final int LoadingImageView_circleCrop=2;
    public static final int LoadingImageView_imageAspectRatio=1;
    public static final int LoadingImageView_imageAspectRatioAdjust=0;
    public static final int[] SignInButton={
      0x7f010104, 0x7f010105, 0x7f010106
    };
    public static final int SignInButton_buttonSize=0;
    public static final int SignInButton_colorScheme=1;
    public static final int SignInButton_scopeUris=2;
  }
  public static final class style {
    public static final int AppTheme=0x7f080095;
    public static final int Keyboard_Dialog=0x7f0800cd;
    public static final int Keyboard_Dialog_Animation=0x7f0800ce;
    public static final int NoAnimationStyle=0x7f0800dd;
    public static final int TextAppearance_Compat_Notification=0x7f080074;
    public static final int TextAppearance_Compat_Notification_Info=0x7f080075;
    public static final int TextAppearance_Compat_Notification_Info_Media=0x7f080076;
    public static final int TextAppearance_Compat_Notification_Line2=0x7f08010e;
    public static final int TextAppearance_Compat_Notification_Line2_Media=0x7f08010f;
    public static final int TextAppearance_Compat_Notification_Media=0x7f080077;
    public static final int TextAppearance_Compat_Notification_Time=0x7f080078;
    public static final int TextAppearance_Compat_Notification_Time_Media=0x7f080079;
    public static final int TextAppearance_Compat_Notification_Title=0x7f08007a;
    public static final int TextAppearance_Compat_Notification_Title_Media=0x7f08007b;
    public static final int Theme_IAPTheme=0x7f080121;
    public static final int TuneModalTheme=0x7f080129;
    public static final int VersionSpecificTheme=0x7f08012b;
    public static final int Widget_Compat_NotificationActionContainer=0x7f08007c;
    public static final int Widget_Compat_NotificationActionText=0x7f08007d;
  }
  public static final class string {
    public static final int app_name=0x7f060049;
    public static final int common_google_play_services_enable_button=0x7f060027;
    public static final int common_google_play_services_enable_text=0x7f060028;
    public static final int common_google_play_services_enable_title=0x7f060029;
    public static final int common_google_play_services_install_button=0x7f06002a;
    public static final int common_google_play_services_install_text=0x7f06002b;
    public static final int common_google_play_services_install_title=0x7f06002c;
    public static final int common_google_play_services_notification_ticker=0x7f06002d;
    public static final int common_google_play_services_unknown_issue=0x7f06002e;
    public static final int common_google_play_services_unsupported_text=0x7f06002f;
    public static final int common_google_play_services_update_button=0x7f060030;
    public static final int common_google_play_services_update_text=0x7f060031;
    public static final int common_google_play_services_update_title=0x7f060032;
    public static final int common_google_play_services_updating_text=0x7f060033;
    public static final int common_google_play_services_wear_update_text=0x7f060034;
    public static final int common_open_on_phone=0x7f060035;
    public static final int common_signin_button_text=0x7f060036;
    public static final int common_signin_button_text_long=0x7f060037;
    public static final int gcm_fallback_notification_channel_label=0x7f060038;
    public static final int kilobytes_per_second=0x7f060058;
    public static final int missing_lang=0x7f060059;
    public static final int notification_download_complete=0x7f06005a;
    public static final int notification_download_failed=0x7f06005b;
    public static final int s1=0x7f06003a;
    public static final int s2=0x7f06003b;
    public static final int s3=0x7f06003c;
    public static final int s4=0x7f06003d;
    public static final int s5=0x7f06003e;
    public static final int s6=0x7f06003f;
    public static final int s7=0x7f060040;
    public static final int state_completed=0x7f06005c;
    public static final int state_connecting=0x7f06005d;
    public static final int state_downloading=0x7f06005e;
    public static final int state_failed=0x7f06005f;
    public static final int state_failed_cancelled=0x7f060060;
    public static final int state_failed_fetching_url=0x7f060061;
    public static final int state_failed_sdcard_full=0x7f060062;
    public static final int state_failed_unlicensed=0x7f060063;
    public static final int state_fetching_url=0x7f060064;
    public static final int state_idle=0x7f060065;
    public static final int state_paused_by_request=0x7f060066;
    public static final int state_paused_network_setup_failure=0x7f060067;
    public static final int state_paused_network_unavailable=0x7f060068;
    public static final int state_paused_roaming=0x7f060069;
    public static final int state_paused_sdcard_unavailable=0x7f06006a;
    public static final int state_paused_wifi_disabled=0x7f06006b;
    public static final int state_paused_wifi_unavailable=0x7f06006c;
    public static final int state_unknown=0x7f06006d;
    public static final int status_bar_notification_info_overflow=0x7f060042;
    public static final int time_remaining=0x7f06006e;
    public static final int time_remaining_notification=0x7f06006f;
  }
  public static final class layout {
    public static final int activity_barber=0x7f03001b;
    public static final int big_custom_notification_view=0x7f03001c;
    public static final int custom_notification_view=0x7f030024;
    public static final int notification_action=0x7f03002c;
    public static final int notification_action_tombstone=0x7f03002d;
    public static final int notification_media_action=0x7f03002e;
    public static final int notification_media_cancel_action=0x7f03002f;
    public static final int notification_template_big_media=0x7f030030;
    public static final int notification_template_big_media_custom=0x7f030031;
    public static final int notification_template_big_media_narrow=0x7f030032;
    public static final int notification_template_big_media_narrow_custom=0x7f030033;
    public static final int notification_template_custom_big=0x7f030034;
    public static final int notification_template_icon_group=0x7f030035;
    public static final int notification_template_lines_media=0x7f030036;
    public static final int notification_template_media=0x7f030037;
    public static final int notification_template_media_custom=0x7f030038;
    public static final int notification_template_part_chronometer=0x7f030039;
    public static final int notification_template_part_time=0x7f03003a;
  }
  public static final class integer {
    public static final int cancel_button_image_alpha=0x7f0c0002;
    public static final int google_play_services_version=0x7f0c0004;
    public static final int status_bar_notification_info_maxnum=0x7f0c0005;
  }
  public static final class id {
    public static final int action0=0x7f0b00af;
    public static final int action_container=0x7f0b00ac;
    public static final int action_divider=0x7f0b00b3;
    public static final int action_image=0x7f0b00ad;
    public static final int action_text=0x7f0b00ae;
    public static final int actions=0x7f0b00bc;
    public static final int adjust_height=0x7f0b0037;
    public static final int adjust_width=0x7f0b0038;
    public static final int async=0x7f0b0031;
    public static final int auto=0x7f0b0047;
    public static final int barber_actual_view=0x7f0b008a;
    public static final int barber_buttons_layout=0x7f0b008d;
    public static final int barber_image_main=0x7f0b0088;
    public static final int barber_main_layout=0x7f0b0087;
    public static final int barber_middle_square=0x7f0b0089;
    public static final int barber_splash=0x7f0b008e;
    public static final int barber_transparent_left=0x7f0b008b;
    public static final int barber_transparent_right=0x7f0b008c;
    public static final int blocking=0x7f0b0032;
    public static final int cancel_action=0x7f0b00b0;
    public static final int chronometer=0x7f0b00b8;
    public static final int dark=0x7f0b0048;
    public static final int end_padder=0x7f0b00be;
    public static final int forever=0x7f0b0033;
    public static final int icon=0x7f0b005d;
    public static final int icon_group=0x7f0b00bd;
    public static final int icon_only=0x7f0b0044;
    public static final int info=0x7f0b00b9;
    public static final int italic=0x7f0b0034;
    public static final int light=0x7f0b0049;
    public static final int line1=0x7f0b0006;
    public static final int line3=0x7f0b0007;
    public static final int media_actions=0x7f0b00b2;
    public static final int none=0x7f0b0015;
    public static final int normal=0x7f0b0011;
    public static final int notification_background=0x7f0b00ba;
    public static final int notification_background_center=0x7f0b0092;
    public static final int notification_background_left=0x7f0b0093;
    public static final int notification_background_right=0x7f0b0091;
    public static final int notification_icon=0x7f0b0094;
    public static final int notification_layout=0x7f0b0090;
    public static final int notification_main_column=0x7f0b00b5;
    public static final int notification_main_column_container=0x7f0b00b4;
    public static final int notification_text=0x7f0b0096;
    public static final int notification_title=0x7f0b0095;
    public static final int progressBar=0x7f0b008f;
    public static final int right_icon=0x7f0b00bb;
    public static final int right_side=0x7f0b00b6;
    public static final int standard=0x7f0b0045;
    public static final int status_bar_latest_event_content=0x7f0b00b1;
    public static final int tag_transition_group=0x7f0b000b;
    public static final int text=0x7f0b000c;
    public static final int text2=0x7f0b000d;
    public static final int time=0x7f0b00b7;
    public static final int title=0x7f0b000e;
    public static final int wide=0x7f0b0046;
  }
  public static final class drawable {
    public static final int clear_text_field=0x7f020055;
    public static final int common_full_open_on_phone=0x7f020072;
    public static final int common_google_signin_btn_icon_dark=0x7f020073;
    public static final int common_google_signin_btn_icon_dark_focused=0x7f020074;
    public static final int common_google_signin_btn_icon_dark_normal=0x7f020075;
    public static final int common_google_signin_btn_icon_dark_normal_background=0x7f020076;
    public static final int common_google_signin_btn_icon_disabled=0x7f020077;
    public static final int common_google_signin_btn_icon_light=0x7f020078;
    public static final int common_google_signin_btn_icon_light_focused=0x7f020079;
    public static final int common_google_signin_btn_icon_light_normal=0x7f02007a;
    public static final int common_google_signin_btn_icon_light_normal_background=0x7f02007b;
    public static final int common_google_signin_btn_text_dark=0x7f02007c;
    public static final int common_google_signin_btn_text_dark_focused=0x7f02007d;
    public static final int common_google_signin_btn_text_dark_normal=0x7f02007e;
    public static final int common_google_signin_btn_text_dark_normal_background=0x7f02007f;
    public static final int common_google_signin_btn_text_disabled=0x7f020080;
    public static final int common_google_signin_btn_text_light=0x7f020081;
    public static final int common_google_signin_btn_text_light_focused=0x7f020082;
    public static final int common_google_signin_btn_text_light_normal=0x7f020083;
    public static final int common_google_signin_btn_text_light_normal_background=0x7f020084;
    public static final int cropper_cancel=0x7f020085;
    public static final int cropper_ok=0x7f020086;
    public static final int googleg_disabled_color_18=0x7f020087;
    public static final int googleg_standard_color_18=0x7f020088;
    public static final int imgframe=0x7f020089;
    public static final int notification_action_background=0x7f020093;
    public static final int notification_bg=0x7f020094;
    public static final int notification_bg_low=0x7f020095;
    public static final int notification_bg_low_normal=0x7f020096;
    public static final int notification_bg_low_pressed=0x7f020097;
    public static final int notification_bg_normal=0x7f020098;
    public static final int notification_bg_normal_pressed=0x7f020099;
    public static final int notification_icon_background=0x7f02009b;
    public static final int notification_template_icon_bg=0x7f0200a1;
    public static final int notification_template_icon_low_bg=0x7f0200a2;
    public static final int notification_tile_bg=0x7f02009c;
    public static final int notify_panel_notification_icon_bg=0x7f02009d;
  }
  public static final class dimen {
    public static final int compat_button_inset_horizontal_material=0x7f07006b;
    public static final int compat_button_inset_vertical_material=0x7f07006c;
    public static final int compat_button_padding_horizontal_material=0x7f07006d;
    public static final int compat_button_padding_vertical_material=0x7f07006e;
    public static final int compat_control_corner_material=0x7f07006f;
    public static final int notification_action_icon_size=0x7f07007f;
    public static final int notification_action_text_size=0x7f070080;
    public static final int notification_big_circle_margin=0x7f070081;
    public static final int notification_content_margin_start=0x7f070012;
    public static final int notification_large_icon_height=0x7f070082;
    public static final int notification_large_icon_width=0x7f070083;
    public static final int notification_main_column_padding_top=0x7f070013;
    public static final int notification_media_narrow_margin=0x7f070014;
    public static final int notification_right_icon_size=0x7f070084;
    public static final int notification_right_side_padding_top=0x7f070010;
    public static final int notification_small_icon_background_padding=0x7f070085;
    public static final int notification_small_icon_size_as_large=0x7f070086;
    public static final int notification_subtext_size=0x7f070087;
    public static final int notification_top_pad=0x7f070088;
    public static final int notification_top_pad_large_text=0x7f070089;
  }
  public static final class color {
    public static final int common_google_signin_btn_text_dark=0x7f0a0078;
    public static final int common_google_signin_btn_text_dark_default=0x7f0a002f;
    public static final int common_google_signin_btn_text_dark_disabled=0x7f0a0030;
    public static final int common_google_signin_btn_text_dark_focused=0x7f0a0031;
    public static final int common_google_signin_btn_text_dark_pressed=0x7f0a0032;
    public static final int common_google_signin_btn_text_light=0x7f0a0079;
    public static final int common_google_signin_btn_text_light_default=0x7f0a0033;
    public static final int common_google_signin_btn_text_light_disabled=0x7f0a0034;
    public static final int common_google_signin_btn_text_light_focused=0x7f0a0035;
    public static final int common_google_signin_btn_text_light_pressed=0x7f0a0036;
    public static final int common_google_signin_btn_tint=0x7f0a007a;
    public static final int notification_action_color_filter=0x7f0a0000;
    public static final int notification_icon_bg_color=0x7f0a004c;
    public static final int notification_material_background_media_default_color=0x7f0a004d;
    public static final int primary_text_default_material_dark=0x7f0a0052;
    public static final int ripple_material_light=0x7f0a0057;
    public static final int secondary_text_default_material_dark=0x7f0a0058;
    public static final int secondary_text_default_material_light=0x7f0a0059;
  }
  public static final class bool {
    public static final int abc_action_bar_embed_tabs=0x7f090000;
  }
  public static final class attr {
    public static final int adSize=0x7f010023;
    public static final int adSizes=0x7f010024;
    public static final int adUnitId=0x7f010025;
    public static final int buttonSize=0x7f010104;
    public static final int circleCrop=0x7f0100dd;
    public static final int colorScheme=0x7f010105;
    public static final int font=0x7f0100d6;
    public static final int fontProviderAuthority=0x7f0100cf;
    public static final int fontProviderCerts=0x7f0100d2;
    public static final int fontProviderFetchStrategy=0x7f0100d3;
    public static final int fontProviderFetchTimeout=0x7f0100d4;
    public static final int fontProviderPackage=0x7f0100d0;
    public static final int fontProviderQuery=0x7f0100d1;
    public static final int fontStyle=0x7f0100d5;
    public static final int fontWeight=0x7f0100d7;
    public static final int imageAspectRatio=0x7f0100dc;
    public static final int imageAspectRatioAdjust=0x7f0100db;
    public static final int scopeUris=0x7f010106;
  }
  public static final class anim {
    public static final int dialog_enter=0x7f04000c;
    public static final int dialog_exit=0x7f04000d;
    public static final int slide_in_bottom=0x7f04000e;
    public static final int slide_in_left=0x7f04000f;
    public static final int slide_in_right=0x7f040010;
    public static final int slide_in_top=0x7f040011;
    public static final int slide_out_bottom=0x7f040012;
    public static final int slide_out_left=0x7f040013;
    public static final int slide_out_right=0x7f040014;
    public static final int slide_out_top=0x7f040015;
  }
}
