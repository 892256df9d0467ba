/*
 * Maps the names of boolean resources to the int identifiers that Android code passes to lookups
 * such as Resources.getBoolean to read each flag's configured true or false value. Every member is
 * a static final int constant and the class cannot be instantiated, so it serves only as a
 * namespace for these identifiers.
 */
package fi.hs.android.library;

/**
 * All fields are compile-time constants, so javac copies their values into each class that reads
 * them, and a class compiled against other values keeps those until it is rebuilt.
 */
public final class R$bool {
	/**
	 * Each identifier follows the Android package, type and entry layout: for 0x7f050000 the top
	 * byte 0x7f is the application package, the next byte 0x05 is the resource type shared by
	 * every field here, and the low 16 bits, 0x0000, are the entry index.
	 */
	public static final int abc_action_bar_embed_tabs=0x7f050000;
	/**
	 * Entry indexes grow as the field names go in alphabetical order, so
	 * abc_config_actionMenuItemAllCaps at 0x0001 sorts after abc_action_bar_embed_tabs at 0x0000.
	 */
	public static final int abc_config_actionMenuItemAllCaps=0x7f050001;
	public static final int article_saving_enabled=0x7f050003;
	public static final int audiobooks_show_progress_header=0x7f050004;
	public static final int audiobooks_show_progressbar_in_toc=0x7f050005;
	public static final int audiobooks_show_total_duration_footer=0x7f050006;
	public static final int audiobooks_use_books_app_layout=0x7f050007;
	public static final int audiobooks_use_icons_in_toc=0x7f050008;
	public static final int booklibraryui_all_books_full_list_on_top=0x7f050009;
	public static final int booklibraryui_all_books_list_is_search=0x7f05000a;
	public static final int booklibraryui_blurred_background_cover_enabled=0x7f05000b;
	public static final int booklibraryui_book_detail_view_detail_title_all_caps=0x7f05000c;
	public static final int booklibraryui_book_detail_view_transparent_action_bar=0x7f05000d;
	public static final int booklibraryui_bottom_tab_bar_show_labels=0x7f05000e;
	public static final int booklibraryui_composition_book_item_icons_should_use_text_color=0x7f05000f;
	public static final int booklibraryui_composition_list_feature_item_gradient=0x7f050010;
	public static final int booklibraryui_composition_list_item_round_feature_image=0x7f050011;
	public static final int booklibraryui_detail_title_author_above_cover=0x7f050012;
	public static final int booklibraryui_fill_book_list_cover_images=0x7f050013;
	public static final int booklibraryui_hide_search_top_bar=0x7f050014;
	public static final int booklibraryui_library_edit_mode_enabled=0x7f050015;
	public static final int booklibraryui_miniplayer_enabled=0x7f050016;
	public static final int booklibraryui_only_books_and_audiobooks_in_all_books=0x7f050017;
	public static final int booklibraryui_only_books_and_audiobooks_in_top_level_search=0x7f050018;
	public static final int booklibraryui_progress_overlay_enabled=0x7f050019;
	public static final int booklibraryui_reading_list_requires_login=0x7f05001a;
	public static final int booklibraryui_search_button_in_composition_category=0x7f05001b;
	public static final int booklibraryui_show_category_list_title=0x7f05001c;
	public static final int booklibraryui_show_category_list_top_divider=0x7f05001d;
	public static final int booklibraryui_show_featured_logo=0x7f05001e;
	public static final int booklibraryui_show_full_book_list_item_in_composition=0x7f05001f;
	public static final int booklibraryui_show_list_separator_in_composition=0x7f050020;
	public static final int booklibraryui_show_non_reading_list_downloads_in_downloaded_tab=0x7f050021;
	public static final int booklibraryui_show_podcast_items_in_featured=0x7f050022;
	public static final int booklibraryui_show_review_count_container=0x7f050023;
	public static final int booklibraryui_show_secondary_gradient=0x7f050024;
	public static final int booklibraryui_use_horizontal_book_list_unified_cover_container_height=0x7f050025;
	public static final int centerThemeDialog=0x7f050026;
	public static final int default_circle_indicator_centered=0x7f050028;
	public static final int default_circle_indicator_snap=0x7f050029;
	public static final int enable_system_alarm_service_default=0x7f05002b;
	public static final int enable_system_foreground_service_default=0x7f05002c;
	public static final int enable_system_job_service_default=0x7f05002d;
	public static final int enabled_spns=0x7f05002e;
	public static final int error_reporting_enabled_by_default=0x7f05002f;
	public static final int error_reporting_feature_enabled=0x7f050030;
	public static final int fullWidthTocView=0x7f050031;
	public static final int glimr_in_use=0x7f050032;
	public static final int mtrl_btn_textappearance_all_caps=0x7f050034;
	public static final int onboarding_video=0x7f050036;
	public static final int phone=0x7f050037;
	public static final int showTitleInActionBar=0x7f050039;
	public static final int tts_enabled=0x7f05003a;
	public static final int workmanager_test_configuration=0x7f05003c;
	/**
	 * The private constructor blocks instantiation, and the final modifier blocks subclassing,
	 * because the class only holds static identifiers.
	 */
	private R$bool() {}
}
