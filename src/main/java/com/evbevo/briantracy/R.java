package com.evbevo.briantracy;

public final class R {
	public static final class attr {
	}

	public static final class color {
		public static final int about_text_color = 0x7f040001;
		public static final int main_button_text_color = 0x7f040000;
		public static final int row_fav_text_color = 0x7f040002;
		public static final int row_liststory_text_color = 0x7f040004;
		public static final int row_sreach_text_color = 0x7f040003;
		public static final int search_text_color = 0x7f040005;
		public static final int setting_text_color = 0x7f040006;
		public static final int splash = 0x7f040007;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f050000;
		public static final int activity_vertical_margin = 0x7f050001;
	}

	public static final class drawable {
		public static final int back = 0x7f020000;
		public static final int back2 = 0x7f020001;
		public static final int back3 = 0x7f020002;
		public static final int content = 0x7f020003;
		public static final int dialog_search2 = 0x7f020004;
		public static final int dialog_setting2 = 0x7f020005;
		public static final int fav = 0x7f020006;
		public static final int favdel = 0x7f020007;
		public static final int favoff = 0x7f020008;
		public static final int favon = 0x7f020009;
		public static final int icon = 0x7f02000a;
		public static final int list = 0x7f02000b;
		public static final int other = 0x7f02000c;
		public static final int rate = 0x7f02000d;
		public static final int setting = 0x7f02000e;
		public static final int setting_cancel = 0x7f02000f;
		public static final int setting_save = 0x7f020010;
		public static final int share = 0x7f020011;
		public static final int splash = 0x7f020012;
		public static final int src = 0x7f020013;
		public static final int sreach = 0x7f020014;
	}

	public static final class id {
		public static final int ad = 0x7f0a0006;
		public static final int imgbtn_favorite = 0x7f0a0015;
		public static final int main_image_fav = 0x7f0a000c;
		public static final int main_image_other = 0x7f0a000e;
		public static final int main_image_season = 0x7f0a000b;
		public static final int main_image_src = 0x7f0a000d;
		public static final int main_image_sreach = 0x7f0a000f;
		public static final int main_layout1 = 0x7f0a0011;
		public static final int main_matn_i_next = 0x7f0a0007;
		public static final int main_matn_i_nextt = 0x7f0a0010;
		public static final int main_matn_i_pre = 0x7f0a0008;
		public static final int main_matn_i_pree = 0x7f0a0009;
		public static final int row_fav_del = 0x7f0a0013;
		public static final int row_fav_name = 0x7f0a0012;
		public static final int row_season_name = 0x7f0a0017;
		public static final int scrollView1 = 0x7f0a000a;
		public static final int search_word = 0x7f0a0018;
		public static final int serach_status = 0x7f0a0019;
		public static final int setting1 = 0x7f0a001b;
		public static final int setting2 = 0x7f0a0020;
		public static final int setting3 = 0x7f0a0022;
		public static final int setting_cancel = 0x7f0a0025;
		public static final int setting_koodak = 0x7f0a001f;
		public static final int setting_rb_homa = 0x7f0a001e;
		public static final int setting_rb_nazanin = 0x7f0a001d;
		public static final int setting_rb_system = 0x7f0a001c;
		public static final int setting_save = 0x7f0a0024;
		public static final int setting_sb_size = 0x7f0a0021;
		public static final int setting_sb_space = 0x7f0a0023;
		public static final int setting_testtext = 0x7f0a001a;
		public static final int share = 0x7f0a0016;
		public static final int text1 = 0x7f0a0000;
		public static final int text2 = 0x7f0a0001;
		public static final int text3 = 0x7f0a0002;
		public static final int text4 = 0x7f0a0003;
		public static final int text5 = 0x7f0a0004;
		public static final int text6 = 0x7f0a0005;
		public static final int txt_pdt_name = 0x7f0a0014;
	}

	public static final class integer {
		public static final int max = 0x7f060000;
	}

	public static final class layout {
		public static final int about = 0x7f030000;
		public static final int activity_main = 0x7f030001;
		public static final int list_fav = 0x7f030002;
		public static final int list_story = 0x7f030003;
		public static final int row_fav = 0x7f030004;
		public static final int row_liststory = 0x7f030005;
		public static final int row_sreach = 0x7f030006;
		public static final int search = 0x7f030007;
		public static final int setting = 0x7f030008;
		public static final int splash = 0x7f030009;
	}

	public static final class menu {
		public static final int main = 0x7f090000;
	}

	public static final class string {
		public static final int about_contact_mail = 0x7f070004;
		public static final int about_contact_titr = 0x7f070003;
		public static final int about_resource_link = 0x7f070002;
		public static final int about_resource_titr = 0x7f070001;
		public static final int app_name = 0x7f070000;
		public static final int author = 0x7f070007;
		public static final int button1 = 0x7f070008;
		public static final int button2 = 0x7f070009;
		public static final int button3 = 0x7f07000a;
		public static final int button4 = 0x7f07000b;
		public static final int button5 = 0x7f07000c;
		public static final int button6 = 0x7f07000d;
		public static final int button7 = 0x7f07000e;
		public static final int developer_id = 0x7f070006;
		public static final int rating_market = 0x7f070005;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f080000;
		public static final int AppTheme = 0x7f080001;
	}
}
