/*
 * Builds the tic-tac-toe help screen on top of the BGOnline activity and later releases its
 * images. The constructor installs the tictactoe_help layout, loads drawables through
 * bg.getdrawable, and looks up the views of three help pages, giving each a background and, for
 * text, a maximum width. It then wires the title back button and starts a fade animation on the
 * help container. Because the constructor calls setContentView before any findViewById, every
 * lookup resolves against this layout. Dispose detaches and nulls each loaded drawable; it can run
 * only once, since a second call would call setCallback on null fields and throw.
 */
package com.misavo.tictactoe.base;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavo.gameboard.BGSet;
import com.misavo.gamewithpals.BGOnline;
import com.misavo.systemUI.BGHelp;

// 帮助元素类
// Help element class
public class BGTicTacToeHelp extends BGHelp {
	// 图片资源
	// Image resources
	private Drawable game_title_start;
	/**
	 * Title-bar images, loaded near the end of the constructor from game_title_start.png and
	 * game_title_start_rect.png.
	 */
	private Drawable game_title_start_rect;
	private Drawable back_button;
	private Drawable item_head;
	private Drawable item_head2;
	/**
	 * Plain help row background; its intrinsic width is the base for both maximum text widths
	 * below.
	 */
	private Drawable help_item;
	private Drawable help_item_start;
	private Drawable help_item_end;
	/**
	 * These three fields are loaded from the same help_item_mid.png, and each becomes the middle
	 * background of one page-two row (items 1, 2 and 5).
	 */
	private Drawable help_item_mid;
	private Drawable help_item_mid1;
	private Drawable help_item_mid2;
	private Drawable item_edit_start;
	private Drawable item_edit_end;
	private Drawable item_edit_back;
	/**
	 * Like the mid fields, these three come from one file and serve as the edit backgrounds of
	 * pages one, two and three respectively.
	 */
	private Drawable item_edit_back2;
	private Drawable item_edit_back3;
	private Drawable help_image1;
	private Drawable help_image2;
	private Drawable help_image3;
	// 帮助条目文字最大宽度,这个数值是根据帮助条目图片宽度确定的
	// Maximum width of the help item text, determined by the width of the help item picture
	private int Help_Item_Max_Width;
	/**
	 * Narrower limit used only on page two, where rows with start and end caps leave less room; it
	 * is 30 dp smaller than Help_Item_Max_Width.
	 */
	private int Help_Item_Max_Width2;
	// Online主画面,对战画面
	// Online main screen, battle screen
	private BGOnline bg;
	// 标题的背景和返回按钮
	// Title background and back button
	private FrameLayout Title_Back;
	private TextView Title_Back_Button;
	private LinearLayout Title_Back_Rect;
	// 帮助动画
	// Help animation
	private LinearLayout Help_Animation;
	// 帮助第一页
	// First Page of Help
	private TextView Help_Part1_ItemHead_Text;
	private FrameLayout Help_Part1_ItemHead_Image;
	private LinearLayout Help_Part1_Text_Edit_Back;
	private ImageView Help_Part1_Start;
	private ImageView Help_Part1_End;
	private TextView Help_Part1_Item1_Text;
	private LinearLayout Help_Part1_Item1_Text_Rect;
	private TextView Help_Part1_Item2_Text;
	private LinearLayout Help_Part1_Item2_Text_Rect;
	private TextView Help_Part1_Item3_Text;
	private LinearLayout Help_Part1_Item3_Text_Rect;
	private TextView Help_Part1_Item4_Text;
	private LinearLayout Help_Part1_Item4_Text_Rect;
	private TextView Help_Part1_Item5_Text;
	private LinearLayout Help_Part1_Item5_Text_Rect;
	// 帮助第二页
	// The Second Page of Help
	private TextView Help_Part2_ItemHead_Text;
	private FrameLayout Help_Part2_ItemHead_Image;
	private LinearLayout Help_Part2_Text_Edit_Back;
	private ImageView Help_Part2_Start;
    private ImageView Help_Part2_End;
	private TextView Help_Part2_Item1_Text;
	private LinearLayout Help_Part2_Item1_Text_Rect;
	private TextView Help_Part2_Item2_Text;
	private LinearLayout Help_Part2_Item2_Text_Rect;
	private TextView Help_Part2_Item3_Text;
	private LinearLayout Help_Part2_Item3_Text_Rect;
	private TextView Help_Part2_Item4_Text;
	private LinearLayout Help_Part2_Item4_Text_Rect;
	private TextView Help_Part2_Item5_Text;
	private LinearLayout Help_Part2_Item5_Text_Rect;
	private ImageView Help_Part2_Image1;
	private ImageView Help_Part2_Image2;
	private ImageView Help_Part2_Image3;
	private ImageView Help_Part2_Item1_Start;
	private ImageView Help_Part2_Item1_End;
	private ImageView Help_Part2_Item2_Start;
    private ImageView Help_Part2_Item2_End;
	private ImageView Help_Part2_Item5_Start;
    private ImageView Help_Part2_Item5_End;
	// 帮助第三页
	// The Third Page of Help
	private TextView Help_Part3_ItemHead_Text;
	private FrameLayout Help_Part3_ItemHead_Image;
	private LinearLayout Help_Part3_Text_Edit_Back;
	private ImageView Help_Part3_Start;
	private ImageView Help_Part3_End;
	private TextView Help_Part3_Item1_Text;
	private LinearLayout Help_Part3_Item1_Text_Rect;
	private TextView Help_Part3_Item2_Text;
	private LinearLayout Help_Part3_Item2_Text_Rect;
	private TextView Help_Part3_Item3_Text;
	private LinearLayout Help_Part3_Item3_Text_Rect;
	
	// dp转像素
	// Dp to pixels
	private int dipToPixels(int dip) {
	    // Needs bg to be set already, so the constructor assigns it before the first call.
	    Resources r = bg.getResources();
	    // applyDimension multiplies dip by the display density, so 5 dp at density 1.5 is 7.5 px,
	    // and the int cast below truncates that to 7.
	    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dip,r.getDisplayMetrics());
	    return (int)px;
	}
	
	
	// 类初始化
	// Class Initialization
	public BGTicTacToeHelp(BGOnline bg) {
		// Must come first: dipToPixels and every getdrawable call read this field.
		this.bg = bg;
		
		// 设置布局
		// Set layout
		this.bg.setContentView(R.layout.tictactoe_help);
		
		// 装载图片资源
		// Load Image Resources
		item_head = this.bg.getdrawable("/item_head.png");
		item_head2 = this.bg.getdrawable("/item_head2.png");
		help_item = this.bg.getdrawable("/help_item.png");
		help_item_start = this.bg.getdrawable("/help_item_start.png");
		help_item_end = this.bg.getdrawable("/help_item_end.png");
		help_item_mid = this.bg.getdrawable("/help_item_mid.png");
		help_item_mid1 = this.bg.getdrawable("/help_item_mid.png");
        help_item_mid2 = this.bg.getdrawable("/help_item_mid.png");
		item_edit_start = this.bg.getdrawable("/item_edit_start.png");
		item_edit_end = this.bg.getdrawable("/item_edit_end.png");
		item_edit_back = this.bg.getdrawable("/item_edit_back.png");
		item_edit_back2 = this.bg.getdrawable("/item_edit_back.png");
		item_edit_back3 = this.bg.getdrawable("/item_edit_back.png");
		help_image1 = this.bg.getdrawable("/tictactoe_help1.png");
		help_image2 = this.bg.getdrawable("/tictactoe_help2.png");
		help_image3 = this.bg.getdrawable("/tictactoe_help3.png");
		// With a 300 px wide help_item at density 2.0, this gives 300 - 10 = 290 px, and the next
		// line gives 300 - 70 = 230 px.
		Help_Item_Max_Width = help_item.getIntrinsicWidth() - dipToPixels(5);
		Help_Item_Max_Width2 =  help_item.getIntrinsicWidth() - dipToPixels(35);
		
		//　定义各组件
		//　Define components
		Help_Animation = (LinearLayout)this.bg.findViewById(R.id.Help_Animation);
		// Page-one ids carry no Part1 prefix, whereas pages two and three use ids ending in 2 and
		// 3 or containing Part2 and Part3.
		Help_Part1_ItemHead_Image = (FrameLayout)this.bg.findViewById(R.id.Help_ItemHead_Image);
		Help_Part1_ItemHead_Text = (TextView)this.bg.findViewById(R.id.Help_ItemHead_Text);
		Help_Part1_Item1_Text = (TextView)this.bg.findViewById(R.id.Help_Item1_Text);
		Help_Part1_Item1_Text_Rect = (LinearLayout)this.bg.findViewById(R.id.Help_Item1_Text_Rect);
		Help_Part1_Item2_Text = (TextView)this.bg.findViewById(R.id.Help_Item2_Text);
		Help_Part1_Item2_Text_Rect = (LinearLayout)this.bg.findViewById(R.id.Help_Item2_Text_Rect);
		Help_Part1_Item3_Text = (TextView)this.bg.findViewById(R.id.Help_Item3_Text);
		Help_Part1_Item3_Text_Rect = (LinearLayout)this.bg.findViewById(R.id.Help_Item3_Text_Rect);
		Help_Part1_Item4_Text = (TextView)this.bg.findViewById(R.id.Help_Item4_Text);
		Help_Part1_Item4_Text_Rect = (LinearLayout)this.bg.findViewById(R.id.Help_Item4_Text_Rect);
		Help_Part1_Item5_Text = (TextView)this.bg.findViewById(R.id.Help_Item5_Text);
		Help_Part1_Item5_Text_Rect = (LinearLayout)this.bg.findViewById(R.id.Help_Item5_Text_Rect);
		Help_Part1_Start = (ImageView)this.bg.findViewById(R.id.Help_Edit_Start);
        Help_Part1_End = (ImageView)this.bg.findViewById(R.id.Help_Part1_End);
		Help_Part1_Text_Edit_Back = (LinearLayout)this.bg.findViewById(R.id.Help_Text_Edit_Back);
		
		// 设置宽度和背景
		// Set width and background
		Help_Part1_Item1_Text.setMaxWidth(Help_Item_Max_Width);
		// Same limit on all five page-one texts, so long lines wrap inside the row image instead
		// of overflowing it.
		Help_Part1_Item2_Text.setMaxWidth(Help_Item_Max_Width);
		Help_Part1_Item3_Text.setMaxWidth(Help_Item_Max_Width);
		Help_Part1_Item4_Text.setMaxWidth(Help_Item_Max_Width);
		Help_Part1_Item5_Text.setMaxWidth(Help_Item_Max_Width);
		// The single help_item drawable is shared as the background of every plain row on pages
		// one, two and three.
		Help_Part1_Item1_Text_Rect.setBackgroundDrawable(help_item);
		Help_Part1_Item2_Text_Rect.setBackgroundDrawable(help_item);
		Help_Part1_Item3_Text_Rect.setBackgroundDrawable(help_item);
		Help_Part1_Item4_Text_Rect.setBackgroundDrawable(help_item);
		Help_Part1_Item5_Text_Rect.setBackgroundDrawable(help_item);
		Help_Part1_ItemHead_Image.setBackgroundDrawable(item_head);
		Help_Part1_ItemHead_Text.setBackgroundDrawable(item_head2);
		Help_Part1_Start.setBackgroundDrawable(item_edit_start);
		Help_Part1_End.setBackgroundDrawable(item_edit_end);
		Help_Part1_Text_Edit_Back.setBackgroundDrawable(item_edit_back);
		
		// 定义各组件
		// Define components
		Help_Part2_End = (ImageView)this.bg.findViewById(R.id.Help_Part2_End);
		Help_Part2_Item1_Text = (TextView)this.bg.findViewById(R.id.Help_Part2_Item1_Text);
		Help_Part2_Item1_Text_Rect = (LinearLayout)this.bg.findViewById(R.id.Help_Part2_Item1_Text_Rect);
		Help_Part2_Item2_Text = (TextView)this.bg.findViewById(R.id.Help_Part2_Item2_Text);
        Help_Part2_Item3_Text = (TextView)this.bg.findViewById(R.id.Help_Part2_Item3_Text);
        Help_Part2_Item4_Text = (TextView)this.bg.findViewById(R.id.Help_Part2_Item4_Text);
        Help_Part2_Item5_Text = (TextView)this.bg.findViewById(R.id.Help_Part2_Item5_Text);
		Help_Part2_Item2_Text_Rect = (LinearLayout)this.bg.findViewById(R.id.Help_Part2_Item2_Text_Rect);
		Help_Part2_Item3_Text_Rect = (LinearLayout)this.bg.findViewById(R.id.Help_Part2_Item3_Text_Rect);
		Help_Part2_Item4_Text_Rect = (LinearLayout)this.bg.findViewById(R.id.Help_Part2_Item4_Text_Rect);
		Help_Part2_Item5_Text_Rect = (LinearLayout)this.bg.findViewById(R.id.Help_Part2_Item5_Text_Rect);
		Help_Part2_Image1 = (ImageView)this.bg.findViewById(R.id.Help_Part2_Image);
		Help_Part2_Image2 = (ImageView)this.bg.findViewById(R.id.Help_Part2_Image2);
		Help_Part2_Image3 = (ImageView)this.bg.findViewById(R.id.Help_Part2_Image3);
		// The three screenshot images are applied as backgrounds of the ImageViews, not as their
		// image source.
		Help_Part2_Image1.setBackgroundDrawable(help_image1);
        Help_Part2_Image2.setBackgroundDrawable(help_image2);
        Help_Part2_Image3.setBackgroundDrawable(help_image3);
		Help_Part2_Item1_Start = (ImageView)this.bg.findViewById(R.id.Help_Part2_Item1_Start);
		Help_Part2_Item1_End = (ImageView)this.bg.findViewById(R.id.Help_Part2_Item1_End);
		Help_Part2_Item2_Start = (ImageView)this.bg.findViewById(R.id.Help_Part2_Item2_Start);
        Help_Part2_Item2_End = (ImageView)this.bg.findViewById(R.id.Help_Part2_Item2_End);
        Help_Part2_Item5_Start = (ImageView)this.bg.findViewById(R.id.Help_Part2_Item5_Start);
        Help_Part2_Item5_End = (ImageView)this.bg.findViewById(R.id.Help_Part2_Item5_End);
		Help_Part2_ItemHead_Text = (TextView)this.bg.findViewById(R.id.Help_ItemHead_Text2);
		Help_Part2_ItemHead_Image = (FrameLayout)this.bg.findViewById(R.id.Help_ItemHead_Image2);
		Help_Part2_Start = (ImageView)this.bg.findViewById(R.id.Help_Edit_Start2);
		Help_Part2_Text_Edit_Back = (LinearLayout)this.bg.findViewById(R.id.Help_Text_Edit_Back2);
		
		// 设置宽度和背景
		// Set width and background
		Help_Part2_Item1_Text.setMaxWidth(Help_Item_Max_Width2);
		// All page-two texts use the narrower width, including items 3 and 4, which have no caps.
		Help_Part2_Item2_Text.setMaxWidth(Help_Item_Max_Width2);
		Help_Part2_Item3_Text.setMaxWidth(Help_Item_Max_Width2);
        Help_Part2_Item4_Text.setMaxWidth(Help_Item_Max_Width2);
        Help_Part2_Item5_Text.setMaxWidth(Help_Item_Max_Width2);
		// Items 1, 2 and 5 form three-piece rows: the start cap here, the mid drawable on the text
		// rect, and the end cap. Items 3 and 4 use plain help_item.
		Help_Part2_Item1_Start.setBackgroundDrawable(help_item_start);
        Help_Part2_Item2_Start.setBackgroundDrawable(help_item_start);
        Help_Part2_Item5_Start.setBackgroundDrawable(help_item_start);
		Help_Part2_Item1_Text_Rect.setBackgroundDrawable(help_item_mid);
		Help_Part2_Item2_Text_Rect.setBackgroundDrawable(help_item_mid1);
        Help_Part2_Item3_Text_Rect.setBackgroundDrawable(help_item);
        Help_Part2_Item4_Text_Rect.setBackgroundDrawable(help_item);
        Help_Part2_Item5_Text_Rect.setBackgroundDrawable(help_item_mid2);
		Help_Part2_Item1_End.setBackgroundDrawable(help_item_end);
        Help_Part2_Item2_End.setBackgroundDrawable(help_item_end);
        Help_Part2_Item5_End.setBackgroundDrawable(help_item_end);
		Help_Part2_ItemHead_Image.setBackgroundDrawable(item_head);
		Help_Part2_ItemHead_Text.setBackgroundDrawable(item_head2);
		Help_Part2_Start.setBackgroundDrawable(item_edit_start);
		Help_Part2_End.setBackgroundDrawable(item_edit_end);
		Help_Part2_Text_Edit_Back.setBackgroundDrawable(item_edit_back2);
		
		// 定义各组件
		// Define components
		Help_Part3_End = (ImageView)this.bg.findViewById(R.id.Help_Part3_End);
		Help_Part3_Item1_Text = (TextView)this.bg.findViewById(R.id.Help_Part3_Item1_Text);
		Help_Part3_Item1_Text_Rect = (LinearLayout)this.bg.findViewById(R.id.Help_Part3_Item1_Text_Rect);
		Help_Part3_Item2_Text = (TextView)this.bg.findViewById(R.id.Help_Part3_Item2_Text);
		Help_Part3_Item2_Text_Rect = (LinearLayout)this.bg.findViewById(R.id.Help_Part3_Item2_Text_Rect);
		Help_Part3_Item3_Text = (TextView)this.bg.findViewById(R.id.Help_Part3_Item3_Text);
		Help_Part3_Item3_Text_Rect = (LinearLayout)this.bg.findViewById(R.id.Help_Part3_Item3_Text_Rect);
		Help_Part3_ItemHead_Image = (FrameLayout)this.bg.findViewById(R.id.Help_ItemHead_Image3);
		Help_Part3_ItemHead_Text = (TextView)this.bg.findViewById(R.id.Help_ItemHead_Text3);
		Help_Part3_Start = (ImageView)this.bg.findViewById(R.id.Help_Edit_Start3);
		Help_Part3_Text_Edit_Back = (LinearLayout)this.bg.findViewById(R.id.Help_Text_Edit_Back3);
        
		// These four page-three views are set to GONE so they take no layout space; the
		// backgrounds assigned to them later stay invisible while they remain hidden.
		Help_Part3_End.setVisibility(View.GONE);
		Help_Part3_Text_Edit_Back.setVisibility(View.GONE);
		Help_Part3_ItemHead_Image.setVisibility(View.GONE);
		Help_Part3_Start.setVisibility(View.GONE);
		
		// 设置宽度和背景
		// Set width and background
		Help_Part3_Item1_Text.setMaxWidth(Help_Item_Max_Width);
		// Page three shares page one's wider limit because its rows have no caps.
		Help_Part3_Item2_Text.setMaxWidth(Help_Item_Max_Width);
		Help_Part3_Item3_Text.setMaxWidth(Help_Item_Max_Width);
		Help_Part3_Item1_Text_Rect.setBackgroundDrawable(help_item);
		Help_Part3_Item2_Text_Rect.setBackgroundDrawable(help_item);
		Help_Part3_Item3_Text_Rect.setBackgroundDrawable(help_item);
		Help_Part3_ItemHead_Image.setBackgroundDrawable(item_head);
		Help_Part3_ItemHead_Text.setBackgroundDrawable(item_head2);
		Help_Part3_Start.setBackgroundDrawable(item_edit_start);
		Help_Part3_End.setBackgroundDrawable(item_edit_end);
		Help_Part3_Text_Edit_Back.setBackgroundDrawable(item_edit_back3);
		
		// 定义各组件
		// Define components
		Title_Back = (FrameLayout)this.bg.findViewById(R.id.Title_Back);
		Title_Back_Button = (TextView)this.bg.findViewById(R.id.Title_Back_Button);
		Title_Back_Rect = (LinearLayout)this.bg.findViewById(R.id.Title_Back_Rect);
		
		// 装载图片资源
		// Load Image Resources
		game_title_start = this.bg.getdrawable("/game_title_start.png");
		game_title_start_rect = this.bg.getdrawable("/game_title_start_rect.png");
		// The back button drawable combines a normal and a pressed image, taken from the two paths
		// passed in.
		back_button = this.bg.getButtonDrawable("/back_button.png", "/back_button_press.png");
		
		// 设置按钮
		// Set Button
		Title_Back.setBackgroundDrawable(game_title_start);
		Title_Back_Button.setBackgroundDrawable(back_button);
		Title_Back_Rect.setBackgroundDrawable(game_title_start_rect);
		// The listener reads the bg field when clicked. It plays sound 1, then returns to the
		// game-selection page, passing BGOnline.Help, when BGSet.AllInOne is set. Otherwise it
		// switches to BGOnline.Main.
		Title_Back_Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 播放点击音乐
				// Play click sound
				bg.Media(1);
				
				// 根据参数判断返回游戏选择页面还是主画面
				// The game selection page or the main screen is returned according to the parameter.
				if(BGSet.AllInOne)
					bg.ShowSelectGame(BGOnline.Help);
				else
					bg.SetView(BGOnline.Main);
			}
		});
		
		// 帮助的动画效果
		// Help animation effect
		Animation animation = AnimationUtils.loadAnimation(bg, R.anim.fade);
		// The fade from R.anim.fade runs on the whole help container, so all three pages animate
		// together.
		Help_Animation.startAnimation(animation);
	}
	
	// 清除资源
	// Clear resource
	@Override
	public void Dispose() {
		// Each drawable first gets a null callback so it stops referring back to a view, and only
		// then is its field dropped. The views themselves keep their background references.
		game_title_start.setCallback(null);
		game_title_start = null;
		game_title_start_rect.setCallback(null);
		game_title_start_rect = null;
		back_button.setCallback(null);
		back_button = null;
		item_head.setCallback(null);
		item_head = null;
		item_head2.setCallback(null);
		item_head2 = null;
		help_item.setCallback(null);
		help_item = null;
		help_item_start.setCallback(null);
		help_item_start = null;
		help_item_end.setCallback(null);
		help_item_end = null;
		help_item_mid.setCallback(null);
		help_item_mid = null;
		help_item_mid1.setCallback(null);
		help_item_mid1 = null;
		help_item_mid2.setCallback(null);
		help_item_mid2 = null;
		help_image1.setCallback(null);
        help_image1 = null;
        help_image2.setCallback(null);
        help_image2 = null;
        help_image3.setCallback(null);
        help_image3 = null;
		item_edit_start.setCallback(null);
		item_edit_start = null;
		item_edit_back.setCallback(null);
		item_edit_back = null;
		item_edit_back2.setCallback(null);
		item_edit_back2 = null;
		item_edit_back3.setCallback(null);
		item_edit_back3 = null;
		item_edit_end.setCallback(null);
		item_edit_end = null;
	}
	
};
