/*
 * Builds the new-account screen inside the host activity. The constructor swaps in the newuser
 * layout, marks the view status as Register, styles the three text fields and two buttons with the
 * shared typeface and drawables, wires the listeners, and fades the layout in. The Create button
 * and Enter on the password field both lead into register(). register() trims the e-mail, user
 * name and password, then either passes them to the host's Register call or shows a dialog and
 * focuses the first empty field. Back and guest taps route to the host's Welcome view or guest
 * login. BGNewUser_Dispose releases the drawables, and afterwards onClick does nothing because bg
 * is null.
 */
package com.misavo.systemUI;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavo.gamewithpals.BGOnline;
import com.misavo.gamewithpals.R;

/**
 * Serves as the single click listener for the Create, guest login and title back buttons, and
 * onClick tells them apart by view id.
 */
public class BGNewUser implements View.OnClickListener {
	private BGOnline bg;
	private Drawable game_title_start,back_button;
	private FrameLayout Title_Back;
	private TextView Title_Back_Button;
	private LinearLayout Title_Back_Rect;
	private Drawable game_title_start_rect;
	
	private Drawable item_edit_back,item_edit_start,item_edit_end,item1,item2;
	private Drawable item_head,item_head2;
	private LinearLayout Resign_Editback,Resign_layout;
	private FrameLayout Resign_createNewUser_Image;
	private TextView Resign_createNewUser_Text;
	private Button Resign_Guest_Login,Resign_create;
	private EditText Resign_e_Mail_EditText,Resign_userName_EditText,Resign_passWords_EditText;
	private ImageView Resign_EditBack_Start,Resign_EditBack_End;
	/**
	 * Hold the trimmed values read by the latest register() call.
	 */
	private String un,mail,pw;

	public BGNewUser(BGOnline bgonline){
		bg = bgonline;
		// The content must be replaced before the findViewById lookups below, since they search
		// the layout set here.
		bg.setContentView(R.layout.newuser);//connect to resource
		// Records on the host which screen is currently shown.
		bg.NowViewStatus = BGOnline.Register;
		
		//getting object from xml
		Resign_layout = (LinearLayout)bg.findViewById(R.id.newuserLayout);
		Resign_Guest_Login = (Button)bg.findViewById(R.id.NewUser_GuestLogin);
		Resign_create = (Button)bg.findViewById(R.id.CreateButton);
		Resign_e_Mail_EditText = (EditText)bg.findViewById(R.id.NewUser_E_MailEdit);
		Resign_userName_EditText = (EditText)bg.findViewById(R.id.NewUser_UserNameEdit);
		Resign_passWords_EditText = (EditText)bg.findViewById(R.id.NewUser_PassWordsEdit);
		Resign_Editback = (LinearLayout)bg.findViewById(R.id.NewUser_Editback);
		Resign_EditBack_Start = (ImageView)bg.findViewById(R.id.NewUser_Item_Start);
		Resign_EditBack_End = (ImageView)bg.findViewById(R.id.NewUser_EditBack_End);
		Resign_createNewUser_Image = (FrameLayout)bg.findViewById(R.id.ItemHead_Image);
		Resign_createNewUser_Text = (TextView)bg.findViewById(R.id.ItemHead_Text);
		
		//set text settings
		Resign_createNewUser_Text.setText(R.string.NewUser);
		
		//initialize typeface
		Resign_e_Mail_EditText.setTypeface(bg.tf);
		Resign_userName_EditText.setTypeface(bg.tf);
		Resign_passWords_EditText.setTypeface(bg.tf);
		Resign_createNewUser_Text.setTypeface(bg.tf);
		Resign_create.setTypeface(bg.tf);
		Resign_Guest_Login.setTypeface(bg.tf);

		
		//getting resource of image
		item_edit_back = bg.getdrawable("/item_edit_back.png");
		item_edit_end  = bg.getdrawable("/item_edit_end.png");
		item_edit_start= bg.getdrawable("/item_edit_start.png");
		item_head = bg.getdrawable("/item_head.png");
		item_head2= bg.getdrawable("/item_head2.png");
		// Each button gets its own getButtonDrawable call from the same image pair: item1 goes to
		// Create and item2 to guest login.
		item1 = bg.getButtonDrawable("/item_button.png", "/item_button_press.png");
		item2 = bg.getButtonDrawable("/item_button.png", "/item_button_press.png");
		
		//setting resource to object
		Resign_createNewUser_Image.setBackgroundDrawable(item_head);
		Resign_createNewUser_Text.setBackgroundDrawable(item_head2);
		Resign_Guest_Login.setBackgroundDrawable(item2);
		Resign_EditBack_Start.setBackgroundDrawable(item_edit_start);
		Resign_Editback.setBackgroundDrawable(item_edit_back);
		Resign_EditBack_End.setBackgroundDrawable(item_edit_end);
		Resign_create.setBackgroundDrawable(item1);
		
		/******************** back button on title ************************/
		//getting object from xml
		Title_Back = (FrameLayout)bg.findViewById(R.id.Title_Back);
		Title_Back_Button = (TextView)bg.findViewById(R.id.Title_Back_Button);
		Title_Back_Rect = (LinearLayout)bg.findViewById(R.id.Title_Back_Rect);
		
		//getting resource of image
		game_title_start = bg.getdrawable("/game_title_start.png");
		game_title_start_rect = bg.getdrawable("/game_title_start_rect.png");
		back_button = bg.getButtonDrawable("/back_button.png", "/back_button_press.png");
		
		//setting resource to object
		Title_Back.setBackgroundDrawable(game_title_start);
		Title_Back_Button.setBackgroundDrawable(back_button);
		Title_Back_Rect.setBackgroundDrawable(game_title_start_rect);
		/******************** end setting back button on title ******************/

		//enter on the password field hides the keyboard and registers
		Resign_passWords_EditText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Only the key-down half of Enter acts, so one press registers once rather than
				// once for down and again for up.
				if(KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN){
					InputMethodManager im = (InputMethodManager) bg.getSystemService(Context.INPUT_METHOD_SERVICE);
		            // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
		            im.hideSoftInputFromWindow(bg.getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					register();
					handled = true;
				}
				// Returning false for any other key lets the EditText handle typing normally,
				// while true consumes the Enter press.
				return handled;
			}
		});
		
		Resign_create.setOnClickListener(this);
		Resign_Guest_Login.setOnClickListener(this);
		Title_Back_Button.setOnClickListener(this);
		//getting animation from resource
		Animation animation = AnimationUtils.loadAnimation(bg, R.anim.fade);
		// The fade runs on the whole form container, so every field appears together.
		Resign_layout.startAnimation(animation);
	}
	//release references to drawables and views
	public void BGNewUser_Dispose(){
		// Each drawable's callback is cleared so it no longer points back at the view it was drawn
		// on. The field is nulled afterwards, and nulling bg is what makes later onClick calls
		// no-ops.
		game_title_start.setCallback(null);
		game_title_start = null;
		game_title_start_rect.setCallback(null);
		game_title_start_rect = null;
		back_button.setCallback(null);
		back_button = null;
		bg = null;
		
		item_head.setCallback(null);
		item_head2.setCallback(null);
		item_edit_start.setCallback(null);
		item_edit_back.setCallback(null);
		item_edit_end.setCallback(null);
		item1.setCallback(null);
		item2.setCallback(null);
		item_head = null;
		item_head2 = null;
		item_edit_start = null;
		item_edit_end = null;
		item_edit_back = null;
		item1 = null;
		item2 = null;
		
		Resign_create = null;
		Resign_e_Mail_EditText = null;
		Resign_userName_EditText = null;
		Resign_passWords_EditText = null;
		Resign_createNewUser_Text = null;
		Resign_layout = null;
		Resign_Editback = null;
		Resign_createNewUser_Image = null;
	}
	
	private void register(){
		// Trimming means a field holding only spaces counts as empty.
		un = Resign_userName_EditText.getText().toString().trim();
		mail = Resign_e_Mail_EditText.getText().toString().trim();
		pw = Resign_passWords_EditText.getText().toString().trim();
		//empty field?
		if((un.equals("")) || (pw.equals("")) || (mail.equals(""))){
			//there is an empty field. add message and show
			bg.inviteDialog.SetDialog(bg.getString(R.string.NewUser_Message1), 3);
			bg.inviteDialog.show();
			// Focus goes to the first empty field in the order e-mail, user name, password. For
			// example, with the e-mail filled but the user name and password blank, the user name
			// field gets focus.
			if (mail.equals(""))  SetFocusOnEmail(); else if(un.equals(""))  SetFocusOnUserName(); else if(pw.equals("")) SetFocusOnPasswd();
		}else{
			// Reached only when all three values are non-empty, and they are passed in mail,
			// password, user name order.
			bg.Register(mail, pw, un);
		}
	}

	/**
	 * Every tap first hides the keyboard and calls Media(1), then branches on the clicked id.
	 */
	@Override
	public void onClick(View v) {
		if (bg!=null){
			InputMethodManager im = (InputMethodManager) bg.getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus returns null when no view has focus, so the keyboard is hidden only
			// when a focused view exists.
			if (bg.getCurrentFocus()!=null) im.hideSoftInputFromWindow(bg.getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			bg.Media(1);
			if (v.getId() == R.id.CreateButton){
				register();
			}else if (v.getId() == R.id.Title_Back_Button){
				bg.SetView(BGOnline.Welcome);
			}else if (v.getId() == R.id.NewUser_GuestLogin){
				bg.LoginWithGuest();
			}
		}
	}
	public void SetFocusOnEmail(){
		// Making the field focusable in touch mode as well lets it keep the requested focus when
		// the user is interacting by touch.
		Resign_e_Mail_EditText.requestFocus();
		Resign_e_Mail_EditText.setFocusableInTouchMode(true);
	}
	public void SetFocusOnUserName(){
		System.out.println("this is username focus request run");
		Resign_userName_EditText.requestFocus();
		Resign_userName_EditText.setFocusableInTouchMode(true);
	}
	public void SetFocusOnPasswd(){
		Resign_passWords_EditText.requestFocus();
		Resign_passWords_EditText.setFocusableInTouchMode(true);
	}
}
