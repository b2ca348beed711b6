package com.renlezo;

public final class R {
    public static final class styleable {
        /**
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #LoadingImageView_circleCrop com.renlezo:circleCrop}</code></td><td></td></tr>
         * <tr><td><code>{@link #LoadingImageView_imageAspectRatio com.renlezo:imageAspectRatio}</code></td><td></td></tr>
         * <tr><td><code>{@link #LoadingImageView_imageAspectRatioAdjust com.renlezo:imageAspectRatioAdjust}</code></td><td></td></tr>
         * </table>
         * @see #LoadingImageView_circleCrop
         * @see #LoadingImageView_imageAspectRatio
         * @see #LoadingImageView_imageAspectRatioAdjust
         */
        public static final int[] LoadingImageView = {
                0x7f010000, 0x7f010001, 0x7f010002
        };
        /**
         * <p>This symbol is the offset where the {@link com.renlezo.R.attr#circleCrop}
         * attribute's value can be found in the {@link #LoadingImageView} array.
         *
         * @attr name com.renlezo:circleCrop
         */
        public static final int LoadingImageView_circleCrop = 2;
        /**
         * <p>This symbol is the offset where the {@link com.renlezo.R.attr#imageAspectRatio}
         * attribute's value can be found in the {@link #LoadingImageView} array.
         *
         * @attr name com.renlezo:imageAspectRatio
         */
        public static final int LoadingImageView_imageAspectRatio = 1;
        /**
         * <p>This symbol is the offset where the {@link com.renlezo.R.attr#imageAspectRatioAdjust}
         * attribute's value can be found in the {@link #LoadingImageView} array.
         *
         * @attr name com.renlezo:imageAspectRatioAdjust
         */
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        /**
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #MapAttrs_cameraBearing com.renlezo:cameraBearing}</code></td><td></td></tr>
         * <tr><td><code>{@link #MapAttrs_cameraTargetLat com.renlezo:cameraTargetLat}</code></td><td></td></tr>
         * <tr><td><code>{@link #MapAttrs_cameraTargetLng com.renlezo:cameraTargetLng}</code></td><td></td></tr>
         * <tr><td><code>{@link #MapAttrs_cameraTilt com.renlezo:cameraTilt}</code></td><td></td></tr>
         * <tr><td><code>{@link #MapAttrs_cameraZoom com.renlezo:cameraZoom}</code></td><td></td></tr>
         * <tr><td><code>{@link #MapAttrs_liteMode com.renlezo:liteMode}</code></td><td></td></tr>
         * <tr><td><code>{@link #MapAttrs_mapType com.renlezo:mapType}</code></td><td></td></tr>
         * <tr><td><code>{@link #MapAttrs_uiCompass com.renlezo:uiCompass}</code></td><td></td></tr>
         * <tr><td><code>{@link #MapAttrs_uiMapToolbar com.renlezo:uiMapToolbar}</code></td><td></td></tr>
         * <tr><td><code>{@link #MapAttrs_uiRotateGestures com.renlezo:uiRotateGestures}</code></td><td></td></tr>
         * <tr><td><code>{@link #MapAttrs_uiScrollGestures com.renlezo:uiScrollGestures}</code></td><td></td></tr>
         * <tr><td><code>{@link #MapAttrs_uiTiltGestures com.renlezo:uiTiltGestures}</code></td><td></td></tr>
         * <tr><td><code>{@link #MapAttrs_uiZoomControls com.renlezo:uiZoomControls}</code></td><td></td></tr>
         * <tr><td><code>{@link #MapAttrs_uiZoomGestures com.renlezo:uiZoomGestures}</code></td><td></td></tr>
         * <tr><td><code>{@link #MapAttrs_useViewLifecycle com.renlezo:useViewLifecycle}</code></td><td></td></tr>
         * <tr><td><code>{@link #MapAttrs_zOrderOnTop com.renlezo:zOrderOnTop}</code></td><td></td></tr>
         * </table>
         * @see #MapAttrs_cameraBearing
         * @see #MapAttrs_cameraTargetLat
         * @see #MapAttrs_cameraTargetLng
         * @see #MapAttrs_cameraTilt
         * @see #MapAttrs_cameraZoom
         * @see #MapAttrs_liteMode
         * @see #MapAttrs_mapType
         * @see #MapAttrs_uiCompass
         * @see #MapAttrs_uiMapToolbar
         * @see #MapAttrs_uiRotateGestures
         * @see #MapAttrs_uiScrollGestures
         * @see #MapAttrs_uiTiltGestures
         * @see #MapAttrs_uiZoomControls
         * @see #MapAttrs_uiZoomGestures
         * @see #MapAttrs_useViewLifecycle
         * @see #MapAttrs_zOrderOnTop
         */
        public static final int[] MapAttrs = {
                0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
                0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
                0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
                0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012
        };
        /**
         * <p>This symbol is the offset where the {@link com.renlezo.R.attr#cameraBearing}
         * attribute's value can be found in the {@link #MapAttrs} array.
         *
         * @attr name com.renlezo:cameraBearing
         */
        public static final int MapAttrs_cameraBearing = 1;
        /**
         * <p>This symbol is the offset where the {@link com.renlezo.R.attr#cameraTargetLat}
         * attribute's value can be found in the {@link #MapAttrs} array.
         *
         * @attr name com.renlezo:cameraTargetLat
         */
        public static final int MapAttrs_cameraTargetLat = 2;
        /**
         * <p>This symbol is the offset where the {@link com.renlezo.R.attr#cameraTargetLng}
         * attribute's value can be found in the {@link #MapAttrs} array.
         *
         * @attr name com.renlezo:cameraTargetLng
         */
        public static final int MapAttrs_cameraTargetLng = 3;
        /**
         * <p>This symbol is the offset where the {@link com.renlezo.R.attr#cameraTilt}
         * attribute's value can be found in the {@link #MapAttrs} array.
         *
         * @attr name com.renlezo:cameraTilt
         */
        public static final int MapAttrs_cameraTilt = 4;
        /**
         * <p>This symbol is the offset where the {@link com.renlezo.R.attr#cameraZoom}
         * attribute's value can be found in the {@link #MapAttrs} array.
         *
         * @attr name com.renlezo:cameraZoom
         */
        public static final int MapAttrs_cameraZoom = 5;
        /**
         * <p>This symbol is the offset where the {@link com.renlezo.R.attr#liteMode}
         * attribute's value can be found in the {@link #MapAttrs} array.
         *
         * @attr name com.renlezo:liteMode
         */
        public static final int MapAttrs_liteMode = 6;
        /**
         * <p>This symbol is the offset where the {@link com.renlezo.R.attr#mapType}
         * attribute's value can be found in the {@link #MapAttrs} array.
         *
         * @attr name com.renlezo:mapType
         */
        public static final int MapAttrs_mapType = 0;
        /**
         * <p>This symbol is the offset where the {@link com.renlezo.R.attr#uiCompass}
         * attribute's value can be found in the {@link #MapAttrs} array.
         *
         * @attr name com.renlezo:uiCompass
         */
        public static final int MapAttrs_uiCompass = 7;
        /**
         * <p>This symbol is the offset where the {@link com.renlezo.R.attr#uiMapToolbar}
         * attribute's value can be found in the {@link #MapAttrs} array.
         *
         * @attr name com.renlezo:uiMapToolbar
         */
        public static final int MapAttrs_uiMapToolbar = 15;
        /**
         * <p>This symbol is the offset where the {@link com.renlezo.R.attr#uiRotateGestures}
         * attribute's value can be found in the {@link #MapAttrs} array.
         *
         * @attr name com.renlezo:uiRotateGestures
         */
        public static final int MapAttrs_uiRotateGestures = 8;
        /**
         * <p>This symbol is the offset where the {@link com.renlezo.R.attr#uiScrollGestures}
         * attribute's value can be found in the {@link #MapAttrs} array.
         *
         * @attr name com.renlezo:uiScrollGestures
         */
        public static final int MapAttrs_uiScrollGestures = 9;
        /**
         * <p>This symbol is the offset where the {@link com.renlezo.R.attr#uiTiltGestures}
         * attribute's value can be found in the {@link #MapAttrs} array.
         *
         * @attr name com.renlezo:uiTiltGestures
         */
        public static final int MapAttrs_uiTiltGestures = 10;
        /**
         * <p>This symbol is the offset where the {@link com.renlezo.R.attr#uiZoomControls}
         * attribute's value can be found in the {@link #MapAttrs} array.
         *
         * @attr name com.renlezo:uiZoomControls
         */
        public static final int MapAttrs_uiZoomControls = 11;
        /**
         * <p>This symbol is the offset where the {@link com.renlezo.R.attr#uiZoomGestures}
         * attribute's value can be found in the {@link #MapAttrs} array.
         *
         * @attr name com.renlezo:uiZoomGestures
         */
        public static final int MapAttrs_uiZoomGestures = 12;
        /**
         * <p>This symbol is the offset where the {@link com.renlezo.R.attr#useViewLifecycle}
         * attribute's value can be found in the {@link #MapAttrs} array.
         *
         * @attr name com.renlezo:useViewLifecycle
         */
        public static final int MapAttrs_useViewLifecycle = 13;
        /**
         * <p>This symbol is the offset where the {@link com.renlezo.R.attr#zOrderOnTop}
         * attribute's value can be found in the {@link #MapAttrs} array.
         *
         * @attr name com.renlezo:zOrderOnTop
         */
        public static final int MapAttrs_zOrderOnTop = 14;
    }
    public static final class xml {
        public static final int account_authenticator = 0x7f040000;
        public static final int account_preferences = 0x7f040001;
        public static final int analytics_global_config = 0x7f040002;
        public static final int analytics_tracker = 0x7f040003;
        public static final int sync_adapter = 0x7f040004;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0a0005;
        public static final int RenleZoAppTheme = 0x7f0a0001;
        public static final int Tag = 0x7f0a0000;
        public static final int ampm_label = 0x7f0a0002;
        public static final int day_of_week_label_condensed = 0x7f0a0003;
        public static final int time_label = 0x7f0a0004;
        public static final int time_label_thin = 0x7f0a0007;
        public static final int done_button_light = 0x7f0a0006;
    }
    public static final class string {
        public static final int action_refresh = 0x7f090000;
        public static final int action_settings = 0x7f090001;
        public static final int action_title_login = 0x7f090002;
        public static final int action_title_new_moment = 0x7f090003;
        public static final int action_title_register = 0x7f090004;
        public static final int activity_title_conversation_activity = 0x7f090005;
        public static final int activity_title_moment_activity = 0x7f090006;
        public static final int ampm_circle_radius_multiplier = 0x7f090007;
        public static final int app_account_name = 0x7f090008;
        public static final int app_name = 0x7f090009;
        public static final int auth_token_name = 0x7f09000a;
        public static final int button_comment = 0x7f09000b;
        public static final int button_confirm_friend = 0x7f09000c;
        public static final int button_label_cancel = 0x7f09000d;
        public static final int button_label_choose_permission_groups = 0x7f09000e;
        public static final int button_label_delete = 0x7f09000f;
        public static final int button_label_done = 0x7f090010;
        public static final int button_label_reset = 0x7f090011;
        public static final int button_message = 0x7f090012;
        public static final int circle_radius_multiplier = 0x7f090013;
        public static final int circle_radius_multiplier_24HourMode = 0x7f090014;
        public static final int com_crashlytics_android_build_id = 0x7f090015;
        public static final int common_android_wear_notification_needs_update_text = 0x7f090016;
        public static final int common_android_wear_update_text = 0x7f090017;
        public static final int common_android_wear_update_title = 0x7f090018;
        public static final int common_google_play_services_enable_button = 0x7f090019;
        public static final int common_google_play_services_enable_text = 0x7f09001a;
        public static final int common_google_play_services_enable_title = 0x7f09001b;
        public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f09001c;
        public static final int common_google_play_services_install_button = 0x7f09001d;
        public static final int common_google_play_services_install_text_phone = 0x7f09001e;
        public static final int common_google_play_services_install_text_tablet = 0x7f09001f;
        public static final int common_google_play_services_install_title = 0x7f090020;
        public static final int common_google_play_services_invalid_account_text = 0x7f090021;
        public static final int common_google_play_services_invalid_account_title = 0x7f090022;
        public static final int common_google_play_services_needs_enabling_title = 0x7f090023;
        public static final int common_google_play_services_network_error_text = 0x7f090024;
        public static final int common_google_play_services_network_error_title = 0x7f090025;
        public static final int common_google_play_services_notification_needs_installation_title = 0x7f090026;
        public static final int common_google_play_services_notification_needs_update_title = 0x7f090027;
        public static final int common_google_play_services_notification_ticker = 0x7f090028;
        public static final int common_google_play_services_sign_in_failed_text = 0x7f090029;
        public static final int common_google_play_services_sign_in_failed_title = 0x7f09002a;
        public static final int common_google_play_services_unknown_issue = 0x7f09002b;
        public static final int common_google_play_services_unsupported_text = 0x7f09002c;
        public static final int common_google_play_services_unsupported_title = 0x7f09002d;
        public static final int common_google_play_services_update_button = 0x7f09002e;
        public static final int common_google_play_services_update_text = 0x7f09002f;
        public static final int common_google_play_services_update_title = 0x7f090030;
        public static final int common_open_on_phone = 0x7f090031;
        public static final int common_signin_button_text = 0x7f090032;
        public static final int common_signin_button_text_long = 0x7f090033;
        public static final int commono_google_play_services_api_unavailable_text = 0x7f090034;
        public static final int content_description_add_image_to_moment_image_button = 0x7f090035;
        public static final int content_description_avatar = 0x7f090036;
        public static final int content_description_guess_my_location_image_button = 0x7f090037;
        public static final int conversation_with = 0x7f090038;
        public static final int day_of_week_label_typeface = 0x7f090039;
        public static final int day_picker_description = 0x7f09003a;
        public static final int deleted_key = 0x7f09003b;
        public static final int description_message_conversation_type_indicator = 0x7f09003c;
        public static final int description_moment_for_upload = 0x7f09003d;
        public static final int dialog_add_friendship = 0x7f09003e;
        public static final int dialog_are_you_sure_delete_moment = 0x7f09003f;
        public static final int dialog_chat_detail = 0x7f090040;
        public static final int dialog_chat_header = 0x7f090041;
        public static final int dialog_conversation_detail = 0x7f090042;
        public static final int dialog_conversation_header = 0x7f090043;
        public static final int dialog_edit_friendship = 0x7f090044;
        public static final int dialog_title_filter_form = 0x7f090045;
        public static final int dialog_title_map_filter_form = 0x7f090046;
        public static final int dialog_title_permission_group = 0x7f090047;
        public static final int dialog_title_send_message_to = 0x7f090048;
        public static final int done_label = 0x7f090049;
        public static final int error_geolocation_network_fail = 0x7f09004a;
        public static final int error_location_no_address = 0x7f09004b;
        public static final int error_location_no_title = 0x7f09004c;
        public static final int error_no_location = 0x7f09004d;
        public static final int error_retrieve_public_moments = 0x7f09004e;
        public static final int fragment_page_title_conversation_fragment = 0x7f09004f;
        public static final int fragment_page_title_moment_fragment = 0x7f090050;
        public static final int global_absolute_base_app_url = 0x7f090051;
        public static final int global_account_type = 0x7f090052;
        public static final int global_auth_token_type = 0x7f090053;
        public static final int global_content_authority = 0x7f090054;
        public static final int global_invitation_url_template = 0x7f090055;
        public static final int global_placeholder_profile_image_url = 0x7f090056;
        public static final int global_root_api_url = 0x7f090057;
        public static final int hint_location_address = 0x7f090058;
        public static final int hint_location_name = 0x7f090059;
        public static final int hint_moment_text = 0x7f09005a;
        public static final int hour_picker_description = 0x7f09005b;
        public static final int item_is_selected = 0x7f09005c;
        public static final int label_date = 0x7f09005d;
        public static final int label_email = 0x7f09005e;
        public static final int label_field_birthdate = 0x7f09005f;
        public static final int label_field_password = 0x7f090060;
        public static final int label_fullname = 0x7f090061;
        public static final int label_group = 0x7f090062;
        public static final int label_handle = 0x7f090063;
        public static final int label_login_instead = 0x7f090064;
        public static final int label_register_instead = 0x7f090065;
        public static final int label_shared_with = 0x7f090066;
        public static final int label_tags = 0x7f090067;
        public static final int label_tags_list = 0x7f090068;
        public static final int label_time = 0x7f090069;
        public static final int legal = 0x7f09006a;
        public static final int menu_action_title_chat = 0x7f09006b;
        public static final int menu_action_title_delete_conversaation = 0x7f09006c;
        public static final int menu_action_title_edit = 0x7f09006d;
        public static final int menu_action_title_filter = 0x7f09006e;
        public static final int menu_action_title_map_filter = 0x7f09006f;
        public static final int menu_action_title_remove = 0x7f090070;
        public static final int menu_action_title_share = 0x7f090071;
        public static final int menu_title_add_friend = 0x7f090072;
        public static final int menu_title_invite_friend = 0x7f090073;
        public static final int message_subtitle_user_says = 0x7f090074;
        public static final int messages_last_user_handle = 0x7f090075;
        public static final int messages_title_in_x_moment = 0x7f090076;
        public static final int messages_title_private_conversation = 0x7f090077;
        public static final int minimoment_header = 0x7f090078;
        public static final int minimoment_map_image_description = 0x7f090079;
        public static final int minute_picker_description = 0x7f09007a;
        public static final int moment_comment_prompt = 0x7f09007b;
        public static final int moment_image_source_selector_title = 0x7f09007c;
        public static final int moment_tag_prompt = 0x7f09007d;
        public static final int new_message_notification_placeholder_text_template = 0x7f09007e;
        public static final int new_message_notification_title_template = 0x7f09007f;
        public static final int numbers_radius_multiplier_inner = 0x7f090080;
        public static final int numbers_radius_multiplier_normal = 0x7f090081;
        public static final int numbers_radius_multiplier_outer = 0x7f090082;
        public static final int pending = 0x7f090083;
        public static final int public_handle = 0x7f090084;
        public static final int radial_numbers_typeface = 0x7f090085;
        public static final int sans_serif = 0x7f090086;
        public static final int select_day = 0x7f090087;
        public static final int select_hours = 0x7f090088;
        public static final int select_minutes = 0x7f090089;
        public static final int select_year = 0x7f09008a;
        public static final int selection_radius_multiplier = 0x7f09008b;
        public static final int tab_title_conversation = 0x7f09008c;
        public static final int tab_title_friends = 0x7f09008d;
        public static final int tab_title_map = 0x7f09008e;
        public static final int tab_title_messages = 0x7f09008f;
        public static final int tab_title_moment = 0x7f090090;
        public static final int tab_title_timeline = 0x7f090091;
        public static final int tags_list_start = 0x7f090092;
        public static final int template_invite_chooser_title = 0x7f090093;
        public static final int template_invite_html_text = 0x7f090094;
        public static final int template_invite_subject = 0x7f090095;
        public static final int template_invite_text = 0x7f090096;
        public static final int text_size_multiplier_inner = 0x7f090097;
        public static final int text_size_multiplier_normal = 0x7f090098;
        public static final int text_size_multiplier_outer = 0x7f090099;
        public static final int time_placeholder = 0x7f09009a;
        public static final int time_separator = 0x7f09009b;
        public static final int timeline_empty_text = 0x7f09009c;
        public static final int timeline_empty_title = 0x7f09009d;
        public static final int timeline_moment_dexcription_avatar = 0x7f09009e;
        public static final int timeline_moment_label_by = 0x7f09009f;
        public static final int title_activity_add_friend = 0x7f0900a0;
        public static final int title_activity_create_moment = 0x7f0900a1;
        public static final int title_activity_edit_moment = 0x7f0900a2;
        public static final int title_activity_friends_list = 0x7f0900a3;
        public static final int title_activity_main = 0x7f0900a4;
        public static final int title_activity_map = 0x7f0900a5;
        public static final int title_activity_message_list = 0x7f0900a6;
        public static final int title_activity_moment_detail = 0x7f0900a7;
        public static final int title_activity_timeline = 0x7f0900a8;
        public static final int title_authentication_screen = 0x7f0900a9;
        public static final int title_location_name = 0x7f0900aa;
        public static final int title_moment_text = 0x7f0900ab;
        public static final int toast_find_new_conversation_in_inbox = 0x7f0900ac;
        public static final int toast_moment_upload_failed = 0x7f0900ad;
        public static final int toggle_button_is_public_text_off = 0x7f0900ae;
        public static final int toggle_button_is_public_text_on = 0x7f0900af;
        public static final int upload_moment_action_text = 0x7f0900b0;
        public static final int year_picker_description = 0x7f0900b1;
    }
    public static final class raw {
        public static final int gtm_analytics = 0x7f050000;
        public static final int ormlite_config = 0x7f050001;
    }
    public static final class menu {
        public static final int add_friend = 0x7f0b0000;
        public static final int conversation_fragment = 0x7f0b0001;
        public static final int create_moment = 0x7f0b0002;
        public static final int friend_list = 0x7f0b0003;
        public static final int map = 0x7f0b0004;
        public static final int messages_context_menu = 0x7f0b0005;
        public static final int moment_conversation = 0x7f0b0006;
        public static final int moment_detail = 0x7f0b0007;
        public static final int moment_root = 0x7f0b0008;
        public static final int timeline = 0x7f0b0009;
    }
    public static final class layout {
        public static final int aaa_background_to_fill_fragments_in_ide = 0x7f030000;
        public static final int aaa_for_style_development = 0x7f030001;
        public static final int activity_authenticator = 0x7f030002;
        public static final int activity_conversation = 0x7f030003;
        public static final int activity_create_moment = 0x7f030004;
        public static final int activity_moment = 0x7f030005;
        public static final int activity_root = 0x7f030006;
        public static final int date_picker_dialog = 0x7f030007;
        public static final int date_picker_done_button = 0x7f030008;
        public static final int date_picker_header_view = 0x7f030009;
        public static final int date_picker_selected_date = 0x7f03000a;
        public static final int date_picker_view_animator = 0x7f03000b;
        public static final int dialog_create_conversation = 0x7f03000c;
        public static final int dialog_filter_form = 0x7f03000d;
        public static final int dialog_send_message = 0x7f03000e;
        public static final int fragment_add_friend_dialog = 0x7f03000f;
        public static final int fragment_conversation = 0x7f030010;
        public static final int fragment_conversation_view = 0x7f030011;
        public static final int fragment_friend_list = 0x7f030012;
        public static final int fragment_message_list = 0x7f030013;
        public static final int fragment_mini_moment = 0x7f030014;
        public static final int fragment_moment_map = 0x7f030015;
        public static final int fragment_moment_view = 0x7f030016;
        public static final int fragment_timeline = 0x7f030017;
        public static final int layout_comment = 0x7f030018;
        public static final int layout_conversation = 0x7f030019;
        public static final int layout_empty_timeline = 0x7f03001a;
        public static final int layout_friend = 0x7f03001b;
        public static final int layout_image_with_progress = 0x7f03001c;
        public static final int layout_map_info_window = 0x7f03001d;
        public static final int layout_message = 0x7f03001e;
        public static final int layout_tag = 0x7f03001f;
        public static final int layout_timeline_moment = 0x7f030020;
        public static final int time_header_label = 0x7f030021;
        public static final int time_picker_dialog = 0x7f030022;
        public static final int year_label_text_view = 0x7f030023;
    }
    public static final class integer {
        public static final int friendList_numColumns = 0x7f080000;
        public static final int google_play_services_version = 0x7f080001;
        public static final int timeline_numColumns = 0x7f080002;
    }
    public static final class id {
        public static final int action_settings = 0x7f0c0083;
        public static final int adjust_height = 0x7f0c0000;
        public static final int adjust_width = 0x7f0c0001;
        public static final int ampm_hitspace = 0x7f0c007d;
        public static final int ampm_label = 0x7f0c007e;
        public static final int animator = 0x7f0c002a;
        public static final int b_add_comment = 0x7f0c003c;
        public static final int b_birthdate = 0x7f0c000f;
        public static final int b_date = 0x7f0c0016;
        public static final int b_date_after = 0x7f0c0033;
        public static final int b_date_before = 0x7f0c0034;
        public static final int b_select_permission_groups = 0x7f0c001d;
        public static final int b_send_message = 0x7f0c0069;
        public static final int b_submit = 0x7f0c0012;
        public static final int b_time = 0x7f0c0017;
        public static final int center_view = 0x7f0c0077;
        public static final int comment_avatar = 0x7f0c0061;
        public static final int comment_handle = 0x7f0c0062;
        public static final int comment_text = 0x7f0c0063;
        public static final int container_is_public_switch = 0x7f0c0030;
        public static final int context_menu_action_delete_conversation = 0x7f0c0088;
        public static final int conversation_container = 0x7f0c0042;
        public static final int conversation_fragment = 0x7f0c0014;
        public static final int date_picker_day = 0x7f0c0028;
        public static final int date_picker_header = 0x7f0c0024;
        public static final int date_picker_month = 0x7f0c0027;
        public static final int date_picker_month_and_day = 0x7f0c0026;
        public static final int date_picker_year = 0x7f0c0029;
        public static final int datetime = 0x7f0c0053;
        public static final int day_picker_selected_date_layout = 0x7f0c0025;
        public static final int done = 0x7f0c0023;
        public static final int done_button = 0x7f0c0081;
        public static final int et_email = 0x7f0c000a;
        public static final int et_fullname = 0x7f0c000e;
        public static final int et_handle = 0x7f0c000d;
        public static final int et_message_text = 0x7f0c002c;
        public static final int et_moment_text = 0x7f0c001a;
        public static final int et_password = 0x7f0c000b;
        public static final int et_tags = 0x7f0c002d;
        public static final int et_to_handle = 0x7f0c0037;
        public static final int fl_mini_moment = 0x7f0c004a;
        public static final int form_map = 0x7f0c0018;
        public static final int form_map_center_marker = 0x7f0c0019;
        public static final int friends_swipe_refresh = 0x7f0c0046;
        public static final int group_indicator = 0x7f0c0073;
        public static final int gv_friend_container = 0x7f0c0047;
        public static final int handle = 0x7f0c0052;
        public static final int horizontalScrollView = 0x7f0c005d;
        public static final int horizontalScrollView2 = 0x7f0c0054;
        public static final int hour_space = 0x7f0c0078;
        public static final int hours = 0x7f0c007a;
        public static final int hsv_image_container = 0x7f0c001f;
        public static final int hybrid = 0x7f0c0003;
        public static final int ib_add_media = 0x7f0c0021;
        public static final int image_container = 0x7f0c005e;
        public static final int iv_avatar = 0x7f0c006c;
        public static final int iv_conversation_moment_avatar = 0x7f0c003d;
        public static final int iv_current_user_avatar = 0x7f0c0043;
        public static final int iv_image = 0x7f0c006e;
        public static final int iv_image_for_upload = 0x7f0c006a;
        public static final int iv_moment_map = 0x7f0c004b;
        public static final int labelNoMoments = 0x7f0c0064;
        public static final int labelTags = 0x7f0c001b;
        public static final int label_handle = 0x7f0c0038;
        public static final int label_relationship = 0x7f0c0039;
        public static final int label_send_message_to = 0x7f0c0036;
        public static final int lblAddress = 0x7f0c0056;
        public static final int lbl_by = 0x7f0c0075;
        public static final int leave_a_comment_button = 0x7f0c0041;
        public static final int legalCheck = 0x7f0c0010;
        public static final int legalText = 0x7f0c0011;
        public static final int ll_image_container = 0x7f0c0020;
        public static final int ll_permission_groups_container = 0x7f0c002e;
        public static final int ll_registration_container = 0x7f0c000c;
        public static final int ll_tag_container = 0x7f0c0055;
        public static final int ll_to_row = 0x7f0c0035;
        public static final int lv_conversation_comment_container = 0x7f0c003b;
        public static final int lv_timeline = 0x7f0c0060;
        public static final int mactv_add_tag = 0x7f0c001c;
        public static final int map_fragment = 0x7f0c004e;
        public static final int map_image = 0x7f0c0050;
        public static final int menu_action_add_friend = 0x7f0c0085;
        public static final int menu_action_delete_moment = 0x7f0c008b;
        public static final int menu_action_edit_moment = 0x7f0c008a;
        public static final int menu_action_filter = 0x7f0c008e;
        public static final int menu_action_invite_friend = 0x7f0c0086;
        public static final int menu_action_map_filter = 0x7f0c0087;
        public static final int menu_action_new_moment = 0x7f0c008d;
        public static final int menu_action_share_moment = 0x7f0c008c;
        public static final int menu_action_start_chat = 0x7f0c0089;
        public static final int message_list_container = 0x7f0c0049;
        public static final int messages_swipe_refresh = 0x7f0c0048;
        public static final int mini_moment_fragment = 0x7f0c0013;
        public static final int minutes = 0x7f0c007c;
        public static final int minutes_space = 0x7f0c007b;
        public static final int month_text_view = 0x7f0c0082;
        public static final int none = 0x7f0c0002;
        public static final int normal = 0x7f0c0004;
        public static final int pager = 0x7f0c0022;
        public static final int permission_groups = 0x7f0c0076;
        public static final int permissions_layout = 0x7f0c005a;
        public static final int progress = 0x7f0c004f;
        public static final int progress_uploading_image = 0x7f0c006b;
        public static final int row_time = 0x7f0c0015;
        public static final int s_permission_groups = 0x7f0c003a;
        public static final int s_public = 0x7f0c0031;
        public static final int satellite = 0x7f0c0005;
        public static final int separator = 0x7f0c0079;
        public static final int tb_is_public = 0x7f0c001e;
        public static final int terrain = 0x7f0c0006;
        public static final int text = 0x7f0c005c;
        public static final int textView = 0x7f0c0007;
        public static final int textView2 = 0x7f0c0032;
        public static final int textView3 = 0x7f0c0051;
        public static final int time_picker = 0x7f0c0080;
        public static final int time_picker_dialog = 0x7f0c007f;
        public static final int timeline_swipe_refresh = 0x7f0c005f;
        public static final int toggle_mine = 0x7f0c002f;
        public static final int tvNoMomentsText = 0x7f0c0065;
        public static final int tv_full_name = 0x7f0c0066;
        public static final int tv_handle = 0x7f0c0067;
        public static final int tv_address_city = 0x7f0c0058;
        public static final int tv_address_state = 0x7f0c0059;
        public static final int tv_address_street = 0x7f0c0057;
        public static final int tv_conversation_moment_datetime = 0x7f0c003f;
        public static final int tv_conversation_moment_handle = 0x7f0c003e;
        public static final int tv_conversation_moment_text = 0x7f0c0040;
        public static final int tv_current_user_fullname = 0x7f0c0045;
        public static final int tv_current_user_handle = 0x7f0c0044;
        public static final int tv_datetime = 0x7f0c006d;
        public static final int tv_friendship_type = 0x7f0c0068;
        public static final int tv_info_text = 0x7f0c002b;
        public static final int tv_last_message_subtitle = 0x7f0c0071;
        public static final int tv_message_datetime = 0x7f0c0070;
        public static final int tv_message_text = 0x7f0c0072;
        public static final int tv_message_title = 0x7f0c006f;
        public static final int tv_moment_date = 0x7f0c004c;
        public static final int tv_moment_text = 0x7f0c004d;
        public static final int tv_permission_groups = 0x7f0c005b;
        public static final int tv_register_instead = 0x7f0c0009;
        public static final int tv_tag = 0x7f0c0074;
        public static final int upload_moment = 0x7f0c0084;
        public static final int user_credentiala = 0x7f0c0008;
    }
    public static final class drawable {
        public static final int background_with_shadow = 0x7f020000;
        public static final int common_full_open_on_phone = 0x7f020001;
        public static final int common_ic_googleplayservices = 0x7f020002;
        public static final int common_signin_btn_icon_dark = 0x7f020003;
        public static final int common_signin_btn_icon_disabled_dark = 0x7f020004;
        public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020005;
        public static final int common_signin_btn_icon_disabled_focus_light = 0x7f020006;
        public static final int common_signin_btn_icon_disabled_light = 0x7f020007;
        public static final int common_signin_btn_icon_focus_dark = 0x7f020008;
        public static final int common_signin_btn_icon_focus_light = 0x7f020009;
        public static final int common_signin_btn_icon_light = 0x7f02000a;
        public static final int common_signin_btn_icon_normal_dark = 0x7f02000b;
        public static final int common_signin_btn_icon_normal_light = 0x7f02000c;
        public static final int common_signin_btn_icon_pressed_dark = 0x7f02000d;
        public static final int common_signin_btn_icon_pressed_light = 0x7f02000e;
        public static final int common_signin_btn_text_dark = 0x7f02000f;
        public static final int common_signin_btn_text_disabled_dark = 0x7f020010;
        public static final int common_signin_btn_text_disabled_focus_dark = 0x7f020011;
        public static final int common_signin_btn_text_disabled_focus_light = 0x7f020012;
        public static final int common_signin_btn_text_disabled_light = 0x7f020013;
        public static final int common_signin_btn_text_focus_dark = 0x7f020014;
        public static final int common_signin_btn_text_focus_light = 0x7f020015;
        public static final int common_signin_btn_text_light = 0x7f020016;
        public static final int common_signin_btn_text_normal_dark = 0x7f020017;
        public static final int common_signin_btn_text_normal_light = 0x7f020018;
        public static final int common_signin_btn_text_pressed_dark = 0x7f020019;
        public static final int common_signin_btn_text_pressed_light = 0x7f02001a;
        public static final int dummy_map_view = 0x7f02001b;
        public static final int dummy_map_view_300 = 0x7f02001c;
        public static final int dummy_profile_pic = 0x7f02001d;
        public static final int example_picture = 0x7f02001e;
        public static final int hairline_black_rounded_border = 0x7f02001f;
        public static final int ic_action_action_account_circle = 0x7f020020;
        public static final int ic_action_chat = 0x7f020021;
        public static final int ic_action_content_new = 0x7f020022;
        public static final int ic_action_content_new_email = 0x7f020023;
        public static final int ic_action_content_new_event = 0x7f020024;
        public static final int ic_action_edit = 0x7f020025;
        public static final int ic_action_group_light = 0x7f020026;
        public static final int ic_action_navigation_accept = 0x7f020027;
        public static final int ic_action_navigation_refresh = 0x7f020028;
        public static final int ic_action_person_light = 0x7f020029;
        public static final int ic_action_remove = 0x7f02002a;
        public static final int ic_action_search = 0x7f02002b;
        public static final int ic_action_social_add_person = 0x7f02002c;
        public static final int ic_action_social_group = 0x7f02002d;
        public static final int ic_notification_new_message = 0x7f02002e;
        public static final int ic_plusone_medium_off_client = 0x7f02002f;
        public static final int ic_plusone_small_off_client = 0x7f020030;
        public static final int ic_plusone_standard_off_client = 0x7f020031;
        public static final int ic_plusone_tall_off_client = 0x7f020032;
        public static final int ic_stat_ic_notification_new_message = 0x7f020033;
        public static final int icon = 0x7f020034;
        public static final int list_divider = 0x7f020035;
        public static final int map_icon = 0x7f020036;
        public static final int map_icon_public = 0x7f020037;
        public static final int moment_location_default = 0x7f020038;
        public static final int moment_location_edit = 0x7f020039;
        public static final int moment_location_set = 0x7f02003a;
        public static final int placeholder_image = 0x7f02003b;
        public static final int raw_tag_blue = 0x7f02003c;
        public static final int tag_background = 0x7f02003d;
        public static final int tag_blue = 0x7f02003e;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f070000;
        public static final int activity_vertical_margin = 0x7f070001;
        public static final int ampm_label_size = 0x7f070002;
        public static final int ampm_left_padding = 0x7f070003;
        public static final int date_picker_component_width = 0x7f070004;
        public static final int date_picker_header_height = 0x7f070005;
        public static final int date_picker_header_text_size = 0x7f070006;
        public static final int date_picker_view_animator_height = 0x7f070007;
        public static final int day_number_select_circle_radius = 0x7f070008;
        public static final int day_number_size = 0x7f070009;
        public static final int dialog_height = 0x7f070022;
        public static final int done_button_height = 0x7f07000a;
        public static final int done_label_size = 0x7f07000b;
        public static final int extra_time_label_margin = 0x7f07000c;
        public static final int footer_height = 0x7f07000d;
        public static final int header_height = 0x7f07000e;
        public static final int left_side_width = 0x7f070023;
        public static final int map_dx = 0x7f07000f;
        public static final int map_dy = 0x7f070010;
        public static final int minimum_margin_sides = 0x7f070011;
        public static final int minimum_margin_top_bottom = 0x7f070012;
        public static final int month_day_label_text_size = 0x7f070013;
        public static final int month_label_size = 0x7f070014;
        public static final int month_list_item_header_height = 0x7f070015;
        public static final int month_list_item_padding = 0x7f070024;
        public static final int month_list_item_size = 0x7f070025;
        public static final int month_select_circle_radius = 0x7f070016;
        public static final int notification_icon_height = 0x7f070017;
        public static final int notification_icon_width = 0x7f070018;
        public static final int picker_dimen = 0x7f070019;
        public static final int selected_calendar_layout_height = 0x7f07001a;
        public static final int selected_date_day_size = 0x7f07001b;
        public static final int selected_date_month_size = 0x7f07001c;
        public static final int selected_date_year_size = 0x7f07001d;
        public static final int separator_padding = 0x7f07001e;
        public static final int time_label_size = 0x7f07001f;
        public static final int year_label_height = 0x7f070020;
        public static final int year_label_text_size = 0x7f070021;
        public static final int time_label_right_padding = 0x7f070026;
    }
    public static final class color {
        public static final int ampm_text_color = 0x7f060000;
        public static final int done_text_color = 0x7f060033;
        public static final int date_picker_view_animator = 0x7f060028;
        public static final int blue = 0x7f060001;
        public static final int c_blue_1 = 0x7f060003;
        public static final int c_dark_blue = 0x7f060008;
        public static final int c_light_blue = 0x7f06000e;
        public static final int calendar_header = 0x7f060019;
        public static final int circle_background = 0x7f06001b;
        public static final int common_action_bar_splitter = 0x7f06001c;
        public static final int common_signin_btn_dark_text_default = 0x7f06001d;
        public static final int common_signin_btn_dark_text_disabled = 0x7f06001e;
        public static final int common_signin_btn_dark_text_focused = 0x7f06001f;
        public static final int common_signin_btn_dark_text_pressed = 0x7f060020;
        public static final int common_signin_btn_default_background = 0x7f060021;
        public static final int common_signin_btn_light_text_default = 0x7f060022;
        public static final int common_signin_btn_light_text_disabled = 0x7f060023;
        public static final int common_signin_btn_light_text_focused = 0x7f060024;
        public static final int common_signin_btn_light_text_pressed = 0x7f060025;
        public static final int common_signin_btn_text_dark = 0x7f06002f;
        public static final int common_signin_btn_text_light = 0x7f060030;
        public static final int darker_blue = 0x7f060026;
        public static final int date_picker_text_normal = 0x7f060027;
        public static final int transparent_black = 0x7f06002d;
        public static final int date_picker_selector = 0x7f060031;
        public static final int numbers_text_color = 0x7f06002c;
        public static final int calendar_selected_date_text = 0x7f06001a;
        public static final int done_text_color_normal = 0x7f06002a;
        public static final int line_background = 0x7f06002b;
        public static final int c_black = 0x7f060002;
        public static final int done_text_color_disabled = 0x7f060029;
        public static final int c_blue_3 = 0x7f060005;
        public static final int c_blue_2 = 0x7f060004;
        public static final int c_green_1 = 0x7f060009;
        public static final int c_green_3 = 0x7f06000b;
        public static final int c_green_2 = 0x7f06000a;
        public static final int c_green_5 = 0x7f06000d;
        public static final int c_green_4 = 0x7f06000c;
        public static final int c_orange_1 = 0x7f06000f;
        public static final int c_orange_3 = 0x7f060011;
        public static final int c_orange_2 = 0x7f060010;
        public static final int c_orange_5 = 0x7f060013;
        public static final int white = 0x7f06002e;
        public static final int c_orange_4 = 0x7f060012;
        public static final int c_purple_1 = 0x7f060014;
        public static final int c_purple_3 = 0x7f060016;
        public static final int c_purple_2 = 0x7f060015;
        public static final int c_purple_5 = 0x7f060018;
        public static final int c_purple_4 = 0x7f060017;
        public static final int c_blue_5 = 0x7f060007;
        public static final int c_blue_4 = 0x7f060006;
        public static final int date_picker_year_selector = 0x7f060032;
    }
    public static final class attr {
        public static final int imageAspectRatio = 0x7f010001;
        public static final int imageAspectRatioAdjust = 0x7f010000;
        public static final int cameraBearing = 0x7f010004;
        public static final int mapType = 0x7f010003;
        public static final int cameraTargetLat = 0x7f010005;
        public static final int cameraTilt = 0x7f010007;
        public static final int circleCrop = 0x7f010002;
        public static final int cameraZoom = 0x7f010008;
        public static final int liteMode = 0x7f010009;
        public static final int uiCompass = 0x7f01000a;
        public static final int uiZoomGestures = 0x7f01000f;
        public static final int uiScrollGestures = 0x7f01000c;
        public static final int zOrderOnTop = 0x7f010011;
        public static final int cameraTargetLng = 0x7f010006;
        public static final int uiTiltGestures = 0x7f01000d;
        public static final int uiZoomControls = 0x7f01000e;
        public static final int useViewLifecycle = 0x7f010010;
        public static final int uiRotateGestures = 0x7f01000b;
        public static final int uiMapToolbar = 0x7f010012;
    }
}
