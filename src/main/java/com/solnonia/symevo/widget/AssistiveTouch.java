/*
 * Shows a draggable floating button in a PopupWindow over the activity, built from a button-bar
 * reply fetched in the background. show runs the fetch off the UI thread and builds the views in
 * onPostExecute, which runs only when the fetch was not cancelled. Releasing a drag animates the
 * button to the nearer side edge. A tap either launches a package found at construction time or
 * toggles a row of menu icons; each icon opens a dialog of submenu entries or fetches a token and
 * opens a service URL. The last icon in the row asks for confirmation and then dismisses the
 * window.
 */
package com.solnonia.symevo.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.solnonia.symevo.R;
import com.solnonia.symevo.app.SymeVo;
import com.solnonia.symevo.business.LoginInfo;
import com.solnonia.symevo.service.MyplayService;
import com.solnonia.symevo.util.ResUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssistiveTouch {
	private Activity activity;
	private int totalRelease;
	private String floatIconUrl;
	private String floatIconOpenedUrl;
	private String closeIconUrl;
	private ArrayList<MenuItem> menuItems;
	private LayoutInflater inflater;
	private LinearLayout windowLayout;
	private ViewGroup.LayoutParams iconLp;
	private ImageView menu;
	private PopupWindow window;
	private LinearLayout lv1menu;
	private Picasso picasso;
	private AlertDialog lv2menu;
	private DisplayMetrics metrics;
	private MyplayService mps;
	private ResUtil res;
	private boolean isSyntrendVersion;

	/**
	 * The launch-intent check runs once here, so installing or removing that package later does
	 * not change the button's behaviour.
	 */
	public AssistiveTouch(Activity activity) {
		this.activity = activity;
		this.picasso = Picasso.with(activity);
		PackageManager pm = activity.getPackageManager();
		
		/* 已安裝 air.myplay1 時，隱藏懸浮球選單，
		 * 點懸浮球直接打開該 App */
		Intent launchIntent = pm.getLaunchIntentForPackage("air.myplay1");
		isSyntrendVersion = launchIntent != null;
		res = new ResUtil(activity);
	}
	
	public void show() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... nothing) {
				try {
					mps = MyplayService.getInstance();
					
					JSONObject jo = mps.getButtonbar();
					
					String returnCode = jo.getString("RETURN_CODE");
					// Cancelling keeps onPostExecute from running, so the button appears only for
					// a "-100" reply that parsed without error.
					if (!"-100".equals(returnCode)) {
						this.cancel(true);
						return null;
					}
					
					totalRelease = jo.getInt("TOTAL_RELEASE");
					MenuItem.customerRelease = jo.getString("CUSTOMER_RELEASE");
					floatIconUrl = jo.getString("ROOT_ICON_URL");
					floatIconOpenedUrl = jo.getString("ROOT_ICON_OPEN_URL");
					closeIconUrl = jo.getString("CLOSE_ICON_URL");
					
					JSONArray ja = jo.optJSONArray("BUTTON_INFO");
					menuItems = new ArrayList<>();
					// A reply without BUTTON_INFO leaves an empty list, so the row holds only the
					// close button.
					if (ja == null) {
						return null;
					}
					
					for (int i = 0; i < ja.length(); i++) {
						JSONObject itemInfo = ja.getJSONObject(i);
						menuItems.add(new MenuItem(itemInfo));
					}
					// Orders the icons by MenuItem's own natural ordering.
					Collections.sort(menuItems);
					
				} catch (IOException | JSONException e) {
					e.printStackTrace();
					this.cancel(true);
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void nothing) {
				inflater = LayoutInflater.from(activity);
				windowLayout = (LinearLayout) inflater.inflate(res.getLayoutId("window_layout"), null);
				menu = (ImageView) windowLayout.findViewById(res.getId("menu_icon"));
				iconLp = menu.getLayoutParams();
				createMenu();
				
				// Skipped in the launch mode, where lv1menu stays unset; toggleMenu is only
				// reached when this row was built.
				if (!isSyntrendVersion) {
					createLv1Menu();
				}
				
				View parent = activity.findViewById(android.R.id.content);
				metrics = activity.getResources().getDisplayMetrics();
				window = new PopupWindow(windowLayout,
										 LinearLayout.LayoutParams.WRAP_CONTENT,
										 LinearLayout.LayoutParams.WRAP_CONTENT);
				// Starts at the left edge at half the screen height, e.g. y 960 on a
				// 1920-pixel-high display.
				window.showAtLocation(parent, Gravity.NO_GRAVITY, 0, metrics.heightPixels / 2);
			}
		}.execute();
	}
	
	private void createMenu() {
		// On the 0 to 255 scale, 165 dims the closed button; toggleMenu sets 255 while the row is
		// open.
		menu.setAlpha(165);
		
		menu.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Subtracting half the view size centres the button under the finger.
				int x_cordinate = (int) event.getRawX() - (v.getWidth() / 2);
				int y_cordinate = (int) event.getRawY() - (v.getHeight() / 2);
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					break;
				}
				
				case MotionEvent.ACTION_UP: {
					alignNearestSide(event, y_cordinate);
					break;
				}
				
				case MotionEvent.ACTION_MOVE: {
					// The window follows the finger only while the centred x is not past the
					// screen width.
					if (x_cordinate <= metrics.widthPixels)
						window.update(x_cordinate, y_cordinate, -1, -1);
					break;
				}
				
				}
				// Returning false lets the view's own touch handling run, so a tap still reaches
				// the click listener.
				return false;
			}

			// Chooses by the raw release x, e.g. on a 1080-pixel-wide screen x 400 animates to 0
			// and x 700 to 1080, with y held at the release height.
			private void alignNearestSide(MotionEvent event, final int y_cordinate) {
				int x = 0;
				int rightX = metrics.widthPixels;
				int middleX = metrics.widthPixels / 2;
				if (event.getRawX() < middleX)
					x = 0;
				else
					x = rightX;
				
				ValueAnimator animation = ValueAnimator.ofInt((int) event.getRawX(), x);
				animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						Integer value = (Integer) animation.getAnimatedValue();
						window.update(value.intValue(), y_cordinate, -1, -1);
					}
				});
				animation.start();
			}
		});
		
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSyntrendVersion) {
					startHomeApp();
				} else {
					toggleMenu();
				}
			}
		});
		
		picasso.load(floatIconUrl)
			   .fit()
			   .into(menu);
	}

	private void startHomeApp() {
		PackageManager pm = activity.getPackageManager();
		Intent launchIntent = pm.getLaunchIntentForPackage("air.myplay1");
		activity.startActivity(launchIntent);
	}
	
	private void createLv1Menu() {
		lv1menu = (LinearLayout) windowLayout.findViewById(res.getId("lv1menu"));
		
		for (final MenuItem menuItem: menuItems) {
			final ImageView lv1Button = createLv1MenuButton(menuItem);
			
			lv1menu.addView(lv1Button);
		}
		
		ImageView close = createCloseButton();
		lv1menu.addView(close);
	}

	private ImageView createLv1MenuButton(final MenuItem menuItem) {
		final ImageView button = new ImageView(activity);
		button.setLayoutParams(iconLp);
		
		picasso.load(menuItem.getIconUrl())
			   .fit()
			   .into(button);
		
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon is reloaded after this flag is set, so the button shows whatever
				// getIconUrl returns now.
				menuItem.setEverClicked(true);
				toggleMenu();
				
				Picasso.with(activity)
					   .load(menuItem.getIconUrl())
					   .fit()
					   .into(button);
				
				if (menuItem.hasSubmenu()) {
					AlertDialog dialog = createLv2Menu(menuItem);
					dialog.show();
				} else {
					new AsyncTask<Void, Void, String>() {
						@Override
						protected String doInBackground(Void... nothing) {
							// Stays empty when the token call fails or its RETURN_CODE is not
							// "-100"; the service URL is still built and opened.
							String myplayToken = "";
							try {
								JSONObject jo = MyplayService.getInstance().getCoopToken(LoginInfo.getPgid());
								
								String returnCode = jo.optString("RETURN_CODE");
								if ("-100".equals(returnCode)) {
									myplayToken = jo.optString("TOKEN");
								}
							} catch (IOException | JSONException e) {
								e.printStackTrace();
							}
							return menuItem.getServiceUrl(myplayToken);
						}
						
						@Override
						protected void onPostExecute(String url) {
							SymeVo.getInstance().showMemberPageWith(url);
						}
					}.execute();
				}
			}
		});
		return button;
	}
	
	private AlertDialog createLv2Menu(final MenuItem menuItem) {
		final List<SubmenuItem> submenuItemList = menuItem.getSubmenuItemList();
		
		RelativeLayout titlebar = (RelativeLayout) inflater.inflate(res.getLayoutId("lv2menu_titlebar"), null);
		ImageView icon = (ImageView) titlebar.findViewById(res.getId("lv2menu_icon"));
		ImageView close = (ImageView) titlebar.findViewById(res.getId("lv2menu_close"));
		TextView title = (TextView) titlebar.findViewById(res.getId("lv2menu_title"));
		
		// close icon set onClickListener at create method
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses whichever dialog this method created last, since lv2menu is
				// overwritten on each call.
				lv2menu.dismiss();
			}
		});
		
		title.setText(menuItem.getSubmenuTitle());
		
		picasso.load(menuItem.getSubmenuIconUrl())
			   .fit()
			   .into(icon);
		picasso.load(res.getDrawableId("btn_close"))
			   .fit()
			   .into(close);
		
		// Names are kept in list order, so the tapped position indexes the matching submenu item.
		String[] items = new String[submenuItemList.size()];
		
		for (int i = 0; i < submenuItemList.size(); i++) {
			items[i] = submenuItemList.get(i).getName();
		}

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new AsyncTask<Integer, Void, String>() {
					@Override
					protected String doInBackground(Integer... which) {
						String myplayToken = "";
						try {
							JSONObject jo = MyplayService.getInstance().getCoopToken(LoginInfo.getPgid());
							
							String returnCode = jo.optString("RETURN_CODE");
							if ("-100".equals(returnCode)) {
								myplayToken = jo.optString("TOKEN");
							}
						} catch (IOException | JSONException e) {
							e.printStackTrace();
						}
						// The tapped position is passed through execute and picks the submenu item
						// whose URL is built.
						return submenuItemList.get(which[0]).getServiceUrl(myplayToken);
					}
					
					@SuppressWarnings("deprecation")
					@Override
					protected void onPostExecute(String url) {
						SymeVo.getInstance().showMemberPageWith(url);
					}
				}.execute(which);
			}
		};
		
		/**
		 * createFromResource only applies with a single
         * selection list.
         * AlertDialog.Builder.setSingleChoiceItems() also 
         * requires a list selected-item.
         * Use setAdapter here.
		 */
		ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, 
														  res.getLayoutId("lv2menu_item"),
														  res.getId("lv2menu_message"), 
														  items);
		
        lv2menu = new AlertDialog.Builder(activity)
        			  .setCustomTitle(titlebar)
        			  .setAdapter(adapter, listener)
        			  .create();
		
		return lv2menu;
	}
	
	private ImageView createCloseButton() {
		ImageView close = new ImageView(activity);
		close.setLayoutParams(iconLp);
		
		picasso.load(closeIconUrl)
			   .fit()
			   .into(close);
		
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(activity)
					.setMessage(R.string.close_assistiveTouch_msg)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// Only hides the popup; a later show builds a new window.
									window.dismiss();
								}
							})
					.setNegativeButton(R.string.button_cancel, null)
					.show();
			}
		});
		return close;
	}

	private void toggleMenu() {
		if (lv1menu.getVisibility() == View.VISIBLE) {
			lv1menu.setVisibility(View.GONE);
			picasso.load(floatIconUrl)
				   .fit()
				   .into(menu);
			menu.setAlpha(165);
		} else {
			lv1menu.setVisibility(View.VISIBLE);
			picasso.load(floatIconOpenedUrl)
				   .fit()
				   .into(menu);
			menu.setAlpha(255);
		}
	}
	
	public void dismiss() {
		// window is set only in onPostExecute, which never runs when the fetch is cancelled.
		if (window != null)
			window.dismiss();
	}
}
