/*
 * Groups integer constants named after view ids, notification layout parts, tags and alignment or
 * style keywords. They are static final compile-time constants, so code that uses them has the
 * values copied in when it is compiled, and changing a number here means recompiling every user.
 */
package unnamed;

public final class ResourceIds {
	/**
	 * Names are listed alphabetically, and the values rise in the same order.
	 */
	public static final int action_container = 2131296322;
	public static final int action_divider = 2131296324;
	public static final int action_image = 2131296325;
	public static final int action_text = 2131296332;
	public static final int actions = 2131296333;
	public static final int async = 2131296347;
	public static final int blocking = 2131296360;
	public static final int bottom = 2131296361;
	public static final int chronometer = 2131296476;
	public static final int dataBinding = 2131296560;
	public static final int end = 2131296641;
	public static final int forever = 2131296671;
	public static final int icon = 2131296700;
	public static final int icon_group = 2131296701;
	public static final int info = 2131296809;
	public static final int italic = 2131296813;
	public static final int left = 2131296837;
	public static final int line1 = 2131296840;
	public static final int line3 = 2131296842;
	public static final int none = 2131296925;
	public static final int normal = 2131296926;
	public static final int notification_background = 2131296927;
	public static final int notification_main_column = 2131296928;
	public static final int notification_main_column_container = 2131296929;
	public static final int right = 2131297007;
	public static final int right_icon = 2131297008;
	public static final int right_side = 2131297009;
	public static final int start = 2131297089;
	public static final int tag_transition_group = 2131297121;
	public static final int tag_unhandled_key_event_manager = 2131297122;
	public static final int tag_unhandled_key_listeners = 2131297123;
	public static final int text = 2131297126;
	public static final int text2 = 2131297127;
	public static final int time = 2131297177;
	public static final int title = 2131297178;
	public static final int top = 2131297202;
}
