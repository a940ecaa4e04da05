/*
 * Gives the app module's generated resource ids a second name, with one nested holder per resource
 * type: layouts, view ids, drawables, colors, strings and arrays, and the dialog style. Code that
 * is handed AppResources ids therefore reaches the app's own resources. Each field copies the R
 * field of the same name with no computing or remapping, so adding a resource means adding a
 * matching line beside the others. Every line refers to R, so a renamed or deleted resource stops
 * this class from compiling instead of failing later at lookup. The holders contain only static
 * fields.
 */
package app.config;

import com.velretix.contacts.helper.R;

/**
 * The app's own resources as the library files read them; each value is the app's R id.
 * The Excel import template is the asset "contacts_template.xlsx" (src/main/assets); shared files go
 * through the FileProvider "com.velretix.contacts.helper.fileprovider" (res/xml/file_paths.xml).
 */
public final class AppResources {
    /**
     * Layout ids for setContentView or LayoutInflater.inflate. An inflated view contains only the
     * view ids that its own layout XML declares.
     */
    public static final class LayoutRes {
        public static final int activity_permission_manager = R.layout.activity_permission_manager;
        public static final int activity_user_device_list = R.layout.activity_user_device_list;
        public static final int activity_web_view = R.layout.activity_web_view;
        public static final int baseactivity = R.layout.baseactivity;
        public static final int bottom_sheet_parse_exception = R.layout.bottom_sheet_parse_exception;
        public static final int dialog_top = R.layout.dialog_top;
        public static final int item_app = R.layout.item_app;
        public static final int item_call_log = R.layout.item_call_log;
        public static final int item_contacts_show = R.layout.item_contacts_show;
        public static final int item_dial_search_action = R.layout.item_dial_search_action;
        public static final int item_img_text_horizontal = R.layout.item_img_text_horizontal;
        public static final int item_img_text_vertical = R.layout.item_img_text_vertical;
        public static final int item_permission = R.layout.item_permission;
        public static final int item_user_device_list = R.layout.item_user_device_list;
    }

    /**
     * View ids. An id is not tied to one layout, and findViewById returns null when the inflated
     * layout does not declare it, so code using one of these must have inflated a layout that
     * does.
     */
    public static final class IdRes {
        /**
         * Each field holds the same int as the R field it copies, so AppResources ids and R ids
         * are interchangeable and compare equal, for example against v.getId() in a click handler.
         */
        public static final int bt_delete = R.id.bt_delete;
        public static final int container = R.id.container;
        public static final int iv = R.id.iv;
        public static final int iv_avatar = R.id.iv_avatar;
        public static final int iv_check = R.id.iv_check;
        public static final int iv_more = R.id.iv_more;
        public static final int iv_type = R.id.iv_type;
        public static final int ll = R.id.ll;
        public static final int permissionNameTextView = R.id.permissionNameTextView;
        public static final int recyclerView = R.id.recyclerView;
        public static final int root = R.id.root;
        public static final int t1 = R.id.t1;
        public static final int toolbar = R.id.toolbar;
        public static final int tv = R.id.tv;
        public static final int tv_action_hint = R.id.tv_action_hint;
        public static final int tv_action_title = R.id.tv_action_title;
        public static final int tv_allow = R.id.tv_allow;
        public static final int tv_comment = R.id.tv_comment;
        public static final int tv_content = R.id.tv_content;
        public static final int tv_date = R.id.tv_date;
        public static final int tv_des = R.id.tv_des;
        public static final int tv_duration = R.id.tv_duration;
        public static final int tv_money = R.id.tv_money;
        public static final int tv_name = R.id.tv_name;
        public static final int tv_order = R.id.tv_order;
        public static final int tv_phone = R.id.tv_phone;
        public static final int tv_platform = R.id.tv_platform;
        public static final int tv_price = R.id.tv_price;
        public static final int tv_purpose = R.id.tv_purpose;
        public static final int tv_status = R.id.tv_status;
        public static final int tv_time = R.id.tv_time;
        public static final int tv_title = R.id.tv_title;
        public static final int tv_type = R.id.tv_type;
    }

    /**
     * Drawable ids, resolved through a Context or Resources where they are used, for example as an
     * ImageView source or a view background.
     */
    public static final class DrawableRes {
        /**
         * These are plain drawable references. Which one an item shows is decided by the code that
         * reads them, not here.
         */
        public static final int call_made_24 = R.drawable.call_made_24;
        public static final int call_missed_24 = R.drawable.call_missed_24;
        public static final int call_missed_outgoing_24 = R.drawable.call_missed_outgoing_24;
        public static final int call_received_24 = R.drawable.call_received_24;
        public static final int divider_light = R.drawable.divider_light;
        public static final int file_24 = R.drawable.file_24;
        public static final int ic_back = R.drawable.ic_back;
        public static final int ic_default = R.drawable.ic_default;
        public static final int play_24 = R.drawable.play_24;
        public static final int shape_pay_item_nor = R.drawable.shape_pay_item_nor;
        public static final int shape_pay_item_sel = R.drawable.shape_pay_item_sel;
        public static final int tab_person_24 = R.drawable.tab_person_24;
    }

    /**
     * These are resource ids, not ARGB values. A color int comes from resolving the id, as
     * AgreementDialogFragment does with getColor, and passing the raw id where a color is expected
     * paints a wrong color without any error.
     */
    public static final class ColorRes {
        public static final int colorPrimary = R.color.colorPrimary;
        public static final int import_green = R.color.import_green;
        public static final int import_red = R.color.import_red;
        public static final int textColorPrimary = R.color.textColorPrimary;
    }

    /**
     * Mixes two resource types under one holder. The first group are R.array ids and the second
     * R.string ids, so the right Resources getter depends on the group, not on the holder's name.
     */
    public static final class StringRes {
        // Excel header names: string arrays, read with getStringArray
        public static final int address = R.array.address;
        public static final int birthday = R.array.birthday;
        public static final int company = R.array.company;
        public static final int follow = R.array.follow;
        public static final int group = R.array.group;
        public static final int job_title = R.array.job_title;
        public static final int more_phone = R.array.more_phone;
        public static final int name = R.array.name;
        public static final int phone = R.array.phone;
        public static final int remark = R.array.remark;

        /**
         * From here on each id is an R.string, read with getString or getText. Calling
         * getStringArray on one of these throws Resources.NotFoundException, as does getString on
         * the arrays above.
         */
        public static final int common_permission_alert = R.string.common_permission_alert;
        public static final int common_permission_allow_all_option = R.string.common_permission_allow_all_option;
        public static final int common_permission_allow_all_the_time_option = R.string.common_permission_allow_all_the_time_option;
        public static final int common_permission_and = R.string.common_permission_and;
        public static final int common_permission_body_sensors = R.string.common_permission_body_sensors;
        public static final int common_permission_body_sensors_background = R.string.common_permission_body_sensors_background;
        public static final int common_permission_fail_assign_hint_1 = R.string.common_permission_fail_assign_hint_1;
        public static final int common_permission_fail_assign_hint_2 = R.string.common_permission_fail_assign_hint_2;
        public static final int common_permission_fail_hint_1 = R.string.common_permission_fail_hint_1;
        public static final int common_permission_fail_hint_2 = R.string.common_permission_fail_hint_2;
        public static final int common_permission_fail_hint_3 = R.string.common_permission_fail_hint_3;
        public static final int common_permission_go_to_authorization = R.string.common_permission_go_to_authorization;
        public static final int common_permission_health_data = R.string.common_permission_health_data;
        public static final int common_permission_health_data_background = R.string.common_permission_health_data_background;
        public static final int common_permission_health_data_background_option = R.string.common_permission_health_data_background_option;
        public static final int common_permission_health_data_past = R.string.common_permission_health_data_past;
        public static final int common_permission_health_data_past_option = R.string.common_permission_health_data_past_option;
        public static final int common_permission_location = R.string.common_permission_location;
        public static final int common_permission_location_background = R.string.common_permission_location_background;
        public static final int common_permission_location_fine = R.string.common_permission_location_fine;
        public static final int common_permission_location_fine_option = R.string.common_permission_location_fine_option;
        public static final int default_permission_explanation = R.string.default_permission_explanation;
        public static final int permission_access_coarse_location_explanation = R.string.permission_access_coarse_location_explanation;
        public static final int permission_access_fine_location_explanation = R.string.permission_access_fine_location_explanation;
        public static final int permission_bluetooth_admin_explanation = R.string.permission_bluetooth_admin_explanation;
        public static final int permission_bluetooth_explanation = R.string.permission_bluetooth_explanation;
        public static final int permission_call_phone_explanation = R.string.permission_call_phone_explanation;
        public static final int permission_camera_explanation = R.string.permission_camera_explanation;
        public static final int permission_get_accounts_explanation = R.string.permission_get_accounts_explanation;
        public static final int permission_read_call_log_explanation = R.string.permission_read_call_log_explanation;
        public static final int permission_read_contacts_explanation = R.string.permission_read_contacts_explanation;
        public static final int permission_read_external_storage_explanation = R.string.permission_read_external_storage_explanation;
        public static final int permission_read_phone_state_explanation = R.string.permission_read_phone_state_explanation;
        public static final int permission_read_sms_explanation = R.string.permission_read_sms_explanation;
        public static final int permission_receive_sms_explanation = R.string.permission_receive_sms_explanation;
        public static final int permission_record_audio_explanation = R.string.permission_record_audio_explanation;
        public static final int permission_send_sms_explanation = R.string.permission_send_sms_explanation;
        public static final int permission_write_call_log_explanation = R.string.permission_write_call_log_explanation;
        public static final int permission_write_contacts_explanation = R.string.permission_write_contacts_explanation;
        public static final int permission_write_external_storage_explanation = R.string.permission_write_external_storage_explanation;
    }

    /**
     * A style resource id for APIs that take a theme or style id, such as a Dialog constructor. It
     * is neither a color nor a layout and resolves only through the theme system.
     */
    public static final class StyleRes {
        public static final int TopDialogStyle = R.style.TopDialogStyle;
    }
}
