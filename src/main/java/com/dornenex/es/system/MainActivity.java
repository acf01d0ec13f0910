/*
 * Drives the main screen of a scale app. It shows the latest record of each user for one scale
 * type (body fat, bathroom or baby) as pages in a ViewPager, switches scale tabs and display
 * units, and sends the current user's profile to a Bluetooth scale. Loads start in ProgressThread,
 * mReceiver or scaleClicked, which query recordService and post FIND_ATION to findHandler. On the
 * UI thread, findHandler rebuilds the pages with InitView and creatView, then the dots with
 * Init_Point. A blank page sits at each end of the pager, so pager position i shows rList entry
 * i-1. Many fields are static, and onCreate seeds demo data when the user table is empty.
 */
package com.dornenex.es.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralronex.pro.system.R;
import com.dornenex.es.adapter.MyPageAdapter;
import com.dornenex.es.constant.BluetoolUtil;
import com.dornenex.es.constant.UtilConstants;
import com.dornenex.es.entity.Records;
import com.dornenex.es.entity.UserModel;
import com.dornenex.es.service.BluetoothChatService;
import com.dornenex.es.service.RecordService;
import com.dornenex.es.service.TimeService;
import com.dornenex.es.service.UserService;
import com.dornenex.es.update.UpdateManager;
import com.dornenex.es.util.DisplayUtil;
import com.dornenex.es.util.StringUtils;
import com.dornenex.es.util.Tool;
import com.dornenex.es.util.UtilTooth;
import com.dornenex.es.view.MyTextView;
import com.dornenex.es.view.MyTextView2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {
	/**
	 * Bundle key that carries the scale type string from mReceiver, scaleClicked and
	 * ProgressThread to findHandler.
	 */
	private String message_flag = "scaletype";
	/**
	 * Tab number: 1 body fat, 2 bathroom, 3 baby. scaleClicked sets it from the tab being left.
	 * Handler message 1 and ProgressThread read it when DEL_POINT is set, to choose the tab to
	 * reselect.
	 */
	public static int SCALE_ID = 1;

	/**
	 * Handles the MAINREFRESH broadcast by moving the highlighted tab to a scale type and
	 * reloading that scale's pages. The record's own scale type takes precedence over the
	 * "scaleKind" extra. With neither present, only refreash changes. An unrecognised type
	 * restores the old icon but highlights nothing.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		// Runs on the main thread, so it may change views and post to findHandler directly.
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("test", "onReceive  " + isJump);
			// Set before the early return, so even a broadcast that carries no scale type marks
			// the screen as refreshed.
			refreash = true;
			Records record = (Records) intent
					.getSerializableExtra("freshrecord");
			String scale = intent.getStringExtra("scaleKind");
			if ((null == record || null == record.getScaleType())
					&& null == scale)
				return;

			String scaletype = "";
			if (record != null && record.getScaleType() != null) {
				scaletype = record.getScaleType();
			} else if (scale != null) {
				scaletype = scale;
			}

			// Puts the unselected drawable back on whichever tab was highlighted before the new
			// one is chosen.
			if (lastBtn != null) {
				switch (lastBtn.getId()) {
				case R.id.bodyfat_scale_btn:
					bodyBtn.setImageDrawable(getResources().getDrawable(
							R.drawable.fatscale));
					break;
				case R.id.bathroom_scale_btn:
					bathroomBtn.setImageDrawable(getResources().getDrawable(
							R.drawable.bodyscale));
					break;
				case R.id.baby_scale_btn:
					babyBtn.setImageDrawable(getResources().getDrawable(
							R.drawable.babyscale));
					break;
				}
			}
			// Fills the shared msg and bundle fields, which scaleClicked also uses, so they must
			// only be touched on the UI thread.
			msg = findHandler.obtainMessage();
			bundle = new Bundle();
			if (scaletype.equals(UtilConstants.BODY_SCALE)) {
				UtilConstants.SELECT_SCALE = UtilConstants.BODY_SCALE;
				bodyBtn.setImageDrawable(getResources().getDrawable(
						R.drawable.fatscaled));
				bundle.putString(message_flag, UtilConstants.BODY_SCALE);
				lastBtn = bodyBtn;
			} else if (scaletype.equals(UtilConstants.BATHROOM_SCALE)) {
				UtilConstants.SELECT_SCALE = UtilConstants.BATHROOM_SCALE;
				bathroomBtn.setImageDrawable(getResources().getDrawable(
						R.drawable.bodyscaled));
				bundle.putString(message_flag, UtilConstants.BATHROOM_SCALE);
				lastBtn = bathroomBtn;
			} else if (scaletype.equals(UtilConstants.BABY_SCALE)) {
				UtilConstants.SELECT_SCALE = UtilConstants.BABY_SCALE;
				babyBtn.setImageDrawable(getResources().getDrawable(
						R.drawable.babyscaled));
				bundle.putString(message_flag, UtilConstants.BABY_SCALE);
				lastBtn = babyBtn;
			}
			bundle.putInt("state", FIND_ATION);
			msg.setData(bundle);
			findHandler.sendMessage(msg);

		}
	};

	// Debugging
	private static final String TAG = "BluetoothChat";
	/**
	 * Gates the debug logging in ensureDiscoverable, onStart, firstPaired and onResume.
	 */
	private static final boolean D = true;

	private UserService uservice;
	private RecordService recordService;
	private Button btnTest;
	private Button btnAdd;
	private LayoutInflater inflater;

	private ViewPager pager;
	private ArrayList<View> pageViews;
	private ArrayList<ImageView> imageViews;
	private LinearLayout layout2;

	/**
	 * Pager position last selected, counting the blank first page. When DEL_POINT is set,
	 * findHandler steps back one position from it.
	 */
	public static int MAIN_PAGE_CURRENT_ITEM = 1;
	/**
	 * When true, the next load reselects the tab given by SCALE_ID. Handler message 1 and
	 * ProgressThread clear it after acting on it.
	 */
	public static boolean DEL_POINT = false;
	/**
	 * True when the screen diagonal is at least 6 inches. It picks the larger tab-button size and
	 * the landscape item layout.
	 */
	public static boolean isPad = false;
	/**
	 * Portrait flag: true unless the pixel width exceeded the height when onCreate ran.
	 */
	public static boolean isV = true;
	/**
	 * Set only by the back key. onDestroy stops the chat and time services and cancels
	 * notification 0 only when it is set.
	 */
	public static boolean isD = false;
	/**
	 * Record under the pager, refreshed by getCurrentRecord. It keeps its previous value while a
	 * blank end page is showing.
	 */
	public static Records currentRecord = null;

	/**
	 * Created as a daemon Timer in onCreate and cancelled in onDestroy.
	 */
	private Timer timer;
	private TimerTask task;

	private View jumpView;

	/**
	 * Scale type of the page to land on after a jump, copied from UtilConstants in onResume.
	 * InitView matches it together with uGroup.
	 */
	private String sType = "";
	/**
	 * User group of the jump target. The literal text "null" makes InitView pick the last real
	 * page.
	 */
	private String uGroup = "P0";
	/**
	 * Pager position of the record that matches sType and uGroup, or -1 when InitView finds none.
	 */
	private int checkedIndex = -1;
	/**
	 * Makes the first page ever built reset the global display unit to kg.
	 */
	private boolean isFirstLoad = true;
	private int inum = 0;
	// view
	private ImageView mPage0, mPage1;
	private ImageButton bodyBtn;
	private ImageButton bathroomBtn;
	private ImageButton babyBtn;
	/**
	 * Selected tab number (1, 2 or 3), set by scaleClicked. save2Device sends only when it is 1.
	 */
	public static int SELCCT_SCLE = 1;

	private MyPageAdapter adapter = null;
	private boolean isFirst = true;
	/**
	 * Tab button currently highlighted. It starts as the body fat button, so that tab is the
	 * initial one.
	 */
	private ImageButton lastBtn;
	/**
	 * One square size shared by the three tab buttons; onCreate picks the pad or phone dimension.
	 */
	private LinearLayout.LayoutParams scaleBtnParams;

	/**
	 * Value of the "state" extra that findHandler reacts to. Any other state only runs the
	 * DEL_POINT step.
	 */
	public static final int FIND_ATION = 1;

	/**
	 * Shared message and bundle filled on the UI thread by mReceiver and scaleClicked.
	 * ProgressThread uses its own pair instead.
	 */
	Message msg = null;
	Bundle bundle = null;

	/**
	 * Built with the no-argument constructor during field setup. It therefore binds to the looper
	 * of the thread that creates the activity, the main thread, and may rebuild views.
	 */
	private final Handler findHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.v("tag", "UtilConstants:" + UtilConstants.CHOICE_KG);
			int state = msg.getData().getInt("state");
			switch (state) {
			case FIND_ATION:
				try {
					Log.e("test", "ISjump  " + isJump);
					String scale = msg.getData().getString(message_flag);
					// Queries again on the UI thread, replacing whatever ProgressThread stored in
					// rList.
					rList = recordService.findLastRecordsByScaleType(scale);
					// InitView must run first, because Init_Point sizes the dots from the
					// pageViews list that InitView fills.
					InitView(rList);
					Init_Point();
					if (rList != null && rList.size() > 0) {
						// A jump lands on the checkedIndex that InitView computed. Otherwise
						// position 1, the first real record, because position 0 is blank.
						if (isJump) {
							pager.setCurrentItem(checkedIndex);
						} else {
							Log.e("test", "findHandler  1");
							pager.setCurrentItem(1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.e("test", "case FIND_ATION: end");
				break;
			default:
				break;
			}
			// After a tab reselect, goes back to the page just before the last selected position.
			if (DEL_POINT) {
				pager.setCurrentItem(MAIN_PAGE_CURRENT_ITEM - 1);
				Log.e("test", "if(DEL_POINT)");
			}
		}
	};

	/**
	 * UI-thread handler created in onCreate. Message 1 reselects a tab through scaleClicked.
	 * Message 2 clicks jumpView and ends a jump.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inum = 1;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		UtilConstants.deviceWidth = dm.widthPixels;
		UtilConstants.isMainActivty = true;

		int width = dm.widthPixels;
		int height = dm.heightPixels;
		float density = dm.density;
		// Diagonal in pixels divided by density×160 gives inches, since density 1.0 means 160 dpi.
		// For 1080×1920 at density 3.0: sqrt(1166400+3686400) ≈ 2202.9 px, divided by 480 ≈ 4.59
		// inches, so this becomes a phone locked to portrait.
		double dipi = Math.sqrt(Math.pow(width, 2.0) + Math.pow(height, 2));
		double screenInches = (dipi / (density * 160));
		Log.e("test", "\ufffd\ufffd\u013b\ufffd\u07f4\u78fa" + screenInches + "");

		if (width > height) {
			isV = false;
		} else {
			isV = true;
		}
		// Screens of 6 inches or more follow the user's rotation and pick their layout from the
		// current shape. Smaller screens are locked to portrait.
		if (screenInches >= 6) {
			isPad = true;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			if (isV) {
				setContentView(R.layout.activity_main);
			} else {
				setContentView(R.layout.activity_main_land);
			}
		} else {
			isPad = false;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.activity_main);
		}
		Log.e("test", "==MainActivity== onCreate...");
		// Dimensions come back in pixels; the cast drops the fraction before both sides of the
		// square are set.
		if (isPad) {
			int w = (int) getResources().getDimension(R.dimen.main_scale_btn_pad);
			scaleBtnParams = new LinearLayout.LayoutParams(w, w);
		} else {
			int w = (int) getResources().getDimension(R.dimen.main_scale_btn_size);
			scaleBtnParams = new LinearLayout.LayoutParams(w, w);
		}
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// When DEL_POINT is set, the tab is chosen by SCALE_ID; otherwise, during a jump,
				// by sType; otherwise nothing happens. scaleClicked on the tab that is already
				// lastBtn does not reload, so the first such message from onCreate on the body fat
				// tab changes nothing visible.
				case 1:
					Log.e("test", "=========  case 1");
					if (DEL_POINT) {
						if (SCALE_ID == 1) {
							scaleClicked(bodyBtn);
							Log.e("test", "=========  SCALE_ID 1");
						} else if (SCALE_ID == 2) {
							scaleClicked(bathroomBtn);
							Log.e("test", "=========  SCALE_ID 2");
						} else {
							scaleClicked(babyBtn);
							Log.e("test", "=========  SCALE_ID 3");
						}
						// Cleared here so that a later message 1 or ProgressThread run does not
						// reselect the tab again.
						DEL_POINT = false;

					} else if (isJump) {
						if (sType.equals(UtilConstants.BODY_SCALE)) {
							scaleClicked(bodyBtn);
							Log.e("test", "=========  isJump 1");
						} else if (sType.equals(UtilConstants.BATHROOM_SCALE)) {
							scaleClicked(bathroomBtn);
							Log.e("test", "=========  isJump 2");
						} else {
							scaleClicked(babyBtn);
							Log.e("test", "=========  isJump 3");
						}
					}
					break;
				case 2:
					Log.e("test", "========= handele case 2 " + isJump);
					// jumpView was stored by ProgressThread before this message was posted.
					scaleClicked(jumpView);
					if (isJump) {
						Log.e("test", "========= handele case 2  2");
						// isJump stays true for about one more second. FIND_ATION messages handled
						// in that window still land on checkedIndex and still mark that dot.
						new Thread(new Runnable() {

							public void run() {
								try {
									Thread.sleep(1000);
								} catch (Exception e) {

								}
								isJump = false;
							}
						}).start();

					}

					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		// finish() does not leave this method, so the rest of onCreate still runs after it.
		if (!Tool.isValidate(MainActivity.this)) {
			finish();
		}
		timer = new Timer(true);
		// 初始化控件
		serveIntent = new Intent(this, TimeService.class);
		// serveIntent is kept so that the back key and onDestroy can stop the same service.
		startService(serveIntent);
		recordService = new RecordService(this);
		uservice = new UserService(this);
		// Background seeding: users and records are written only when the user table comes back
		// null or empty.
		new initDateThread().start();

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		btnAdd = (Button) findViewById(R.id.btn_add);
		btnTest = (Button) findViewById(R.id.btn_test);
		pager = (ViewPager) findViewById(R.id.vp_contains);
		layout2 = (LinearLayout) findViewById(R.id.iv_pager);
		// The same button object becomes both lastBtn and bodyBtn, so the first
		// scaleClicked(bodyBtn) sees no tab change.
		lastBtn = (ImageButton) findViewById(R.id.bodyfat_scale_btn);
		lastBtn.setLayoutParams(scaleBtnParams);
		bodyBtn = lastBtn;
		bathroomBtn = (ImageButton) findViewById(R.id.bathroom_scale_btn);
		bathroomBtn.setLayoutParams(scaleBtnParams);
		babyBtn = (ImageButton) findViewById(R.id.baby_scale_btn);
		babyBtn.setLayoutParams(scaleBtnParams);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {
				draw_Point(position);
				// The blank end pages act as walls. With 3 records there are 5 pages (0 to 4);
				// landing on 0 moves to 1 and landing on 4 moves to 3.
				if (pageViews != null && pageViews.size() > 0
						&& (position == (pageViews.size() - 1) || position == 0)) {
					if (position == 0) {
						pager.setCurrentItem(position + 1);
					} else {
						pager.setCurrentItem(position - 1);
					}
				}
				MAIN_PAGE_CURRENT_ITEM = position;
				getCurrentRecord();

			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// Initial load of the body fat records, matching the body fat tab highlighted above.
		new ProgressThread(findHandler, UtilConstants.BODY_SCALE).start();
		// -----注册广播
		IntentFilter intentFilter = new IntentFilter("android.intent.action.MAINREFRESH");
		// Unregistered in onDestroy; a sender wakes it with the MAINREFRESH action.
		registerReceiver(mReceiver, intentFilter);
		checkUpdate();

		// Blocks the UI thread for one second, giving the ProgressThread started above that long
		// before DEL_POINT and SCALE_ID 1 are set and message 1 is queued.
		try {
			if (handler != null) {
				Thread.sleep(1000);
				DEL_POINT = true;
				SCALE_ID = 1;
				handler.sendEmptyMessage(1);
			}

		} catch (Exception ex) {

		}

		// The adapter is null on hardware without Bluetooth. That case skips the enable request,
		// and firstPaired then does nothing.
		BluetoolUtil.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (BluetoolUtil.mBluetoothAdapter != null && !BluetoolUtil.mBluetoothAdapter.isEnabled()) {
			// If BT is not on, request that it be enabled.
			// firstPaired() will then be called during onActivityResult
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// Request code 3 is answered in onActivityResult, which calls firstPaired once the
			// adapter is on.
			startActivityForResult(enableIntent, 3);

		} else {
			firstPaired();
			if (BluetoolUtil.mChatService != null) {
				setupChat();
			}
		}
		inum = 0;
	}

	/**
	 * Pager position minus one indexes rList because of the blank first page. Position 2 sends
	 * rList[1]; the blank pages give -1 or rList.size(), which the range check rejects. The body
	 * is the same as onClickTest.
	 */
	public void sendDate2Scale() {
		if (pager != null) {
			int curItemIndex = pager.getCurrentItem() - 1;
			if (rList.size() > curItemIndex && curItemIndex >= 0) {
				Records curRecord = rList.get(curItemIndex);
				if (curRecord != null) {
					UserModel userModel;
					try {
						userModel = uservice.find(curRecord.getUseId());
						if (userModel != null) {
							save2Device(userModel);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Same index mapping as sendDate2Scale. Out-of-range positions return the previous
	 * currentRecord unchanged.
	 */
	public Records getCurrentRecord() {
		if (pager != null) {
			int curItemIndex = pager.getCurrentItem() - 1;
			if (rList.size() > curItemIndex && curItemIndex >= 0) {
				currentRecord = rList.get(curItemIndex);
			}

		}

		return currentRecord;

	}

	/**
	 * Always adds to the body fat scale. The add screen opens only while the highest group is at
	 * most 10, and it receives that number plus the group code the service proposes.
	 */
	public void onClickAdd(View v) {

		String scale = UtilConstants.BODY_SCALE;
		int maxGroup = uservice.getMaxGroup(scale);
		Log.e("test", "max\ufffd\ufffdP" + maxGroup);
		if (maxGroup <= 10) {

			String addGroup = uservice.getAddUserGroup(scale);
			Intent intent = new Intent();
			intent.putExtra("scaletype", UtilConstants.BODY_SCALE);
			intent.putExtra("group", maxGroup);
			intent.putExtra("addgroup", addGroup);
			intent.setClass(MainActivity.this, UserAddActivity.class);
			startActivity(intent);

		}

	}

	public void onClickTest(View v) {
		if (pager != null) {
			int curItemIndex = pager.getCurrentItem() - 1;
			if (rList.size() > curItemIndex && curItemIndex >= 0) {
				Records curRecord = rList.get(curItemIndex);
				if (curRecord != null) {
					UserModel userModel;
					try {
						userModel = uservice.find(curRecord.getUseId());
						if (userModel != null) {
							save2Device(userModel);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	private void save2Device(UserModel userModel) {
		// Sends only while the body fat tab is selected; other tabs just clear refreash.
		if (userModel != null && SELCCT_SCLE == 1) {
			StringBuffer sb = new StringBuffer();
			// The group's number in two hex digits, like height and age: "P3" gives "03", "P10" "0a".
			int group = UserService.groupNumber(userModel.getGroup());
			if (group > 15) {
				sb.append(Integer.toHexString(group));// 组号
			} else {
				sb.append("0" + Integer.toHexString(group));// 组号
			}
			// Sex and level are each written after a literal "0", so a one-character value such as
			// "1" becomes the byte "01".
			sb.append("0").append(userModel.getSex());// 性别
			sb.append("0").append(userModel.getLevel());// 级别
			// Height is truncated to an int and written as hex: 167 gives "a7", 9 gives "09". A
			// value above 255 would give three digits and lengthen the frame.
			int height = (int) userModel.getBheigth();
			if (height > 15) {
				sb.append(Integer.toHexString(height));// 身高
			} else {
				sb.append("0" + Integer.toHexString(height));// 身高
			}
			// Age uses the same hex rule: 30 gives "1e".
			int age = userModel.getAgeYear();
			if (age > 15) {
				sb.append(Integer.toHexString(age));// 年龄、
			} else {
				sb.append("0" + Integer.toHexString(age));// 年龄、
			}
			// Unit byte: kg 01, lb 02, st and the baby pound unit both 04, anything else 01. With
			// group P3, sex "0", level "1", height 167, age 30 and kg, the payload reads
			// "030001a71e01".
			if (UtilConstants.CHOICE_KG.equals(UtilConstants.UNIT_KG)) {
				sb.append("01");// 单位
			} else if (UtilConstants.CHOICE_KG.equals(UtilConstants.UNIT_LB)) {
				sb.append("02");// 单位
			} else if (UtilConstants.CHOICE_KG.equals(UtilConstants.UNIT_ST)) {
				sb.append("04");// 单位
			} else if (UtilConstants.CHOICE_KG.equals(UtilConstants.UNIT_FATLB)) {
				sb.append("04");// 单位
			} else {
				sb.append("01");// 单位
			}
			Log.e("test", "=================================================");
			Log.e("test", userModel.getUserName() + "_" + userModel.getSex() + "_" + userModel.getBheigth() + "_"
					+ userModel.getAgeYear());
			Log.e("test", sb.toString());

			if (BluetoolUtil.mChatService != null) {
				Log.e("test", "\ufffd\ufffd\u0763\ufffd" + sb.toString());
				// The check value is computed over the payload bytes only. The frame is "FE", then
				// the payload, then that check value.
				String bcc = StringUtils.getBCC(StringUtils.hexStringToByteArray(sb.toString()));
				String out = "FE" + sb.toString() + bcc;
				Log.e("test", "\u0434\ufffd\ufffd\ufffd\ufffd\u0763\ufffd" + out);

				// Both flags are reset before the helper threads start. The pre-incremented
				// sendNumber tags this send, so loops from older sends stop.
				UtilConstants.isError = false;
				isTimeOut = false;
				final int send = ++sendNumber;
				final byte[] dataArray = StringUtils.hexStringToByteArray(out);
				// Resend on error at most twice until the 3 second timeout expires
				new Thread(new Runnable() {
					@Override
					public void run() {
						int count = 0;
						// Polls every 100 ms while the send is current and untimed. Each error
						// reported through UtilConstants.isError is consumed here.
						while (!isTimeOut && send == sendNumber) {
							Log.e("test", "\ufffd\ufffd\ufffd\ufffd\u05f4\u032c\ufffd\ufffd" + UtilConstants.isError);
							if (UtilConstants.isError) {
								UtilConstants.isError = false;
								count++;
								// The first and second errors resend the frame. The third tells
								// TestWaitingActivity through its static handler and ends the
								// loop.
								if (count > 2) {
									try {
										TestWaitingActivity.handler.sendEmptyMessage(1);
									} catch (Exception ex) {

									}
									break;
								}

								boolean b1 = BluetoolUtil.mChatService.write(dataArray);
								// A failed resend is reported the same way but does not end the
								// loop.
								if (!b1) {
									TestWaitingActivity.handler.sendEmptyMessage(1);
								}

							}
							try {
								Thread.sleep(100L);
							} catch (Exception ex) {

							}
						}

					}
				}).start();

				// Sets isTimeOut after 3000 ms, which ends the retry loop, unless a newer send has
				// begun. Errors reported after that are not resent.
				new Thread(new Runnable() {
					@Override
					public void run() {

						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {

						}
						// Only the newest send may set the timeout; an older timer finding a newer
						// sendNumber leaves isTimeOut alone.
						if (send == sendNumber) {
							isTimeOut = true;
						}
					}
				}).start();

				// Pauses the UI thread 200 ms before the first write, while the retry thread is
				// already polling.
				try {
					Thread.sleep(200L);
				} catch (Exception ex) {

				}
				// The first write happens here on the UI thread. Success opens the waiting screen
				// with error "1"; failure shows the bluetooth_plus message.
				boolean b = BluetoolUtil.mChatService.write(dataArray);
				if (b) {
					Intent openDialog = new Intent(MainActivity.this, TestWaitingActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("error", "1");
					openDialog.putExtras(mBundle);
					MainActivity.this.startActivity(openDialog);

				} else {
					Toast.makeText(this, R.string.bluetooth_plus, 10 * 1000).show();
				}

			}

			refreash = false;

			Log.e("test", "=================================================");
		}

	}

	/**
	 * Shared by the UI thread and both helper threads of save2Device. Reset on each send and set 3
	 * s later by the timer thread.
	 */
	private boolean isTimeOut = false;
	/** Counts the sends; a newer send ends the retry loop of an older one. */
	private int sendNumber = 0;

	/**
	 * Delegates the whole update check to UpdateManager with this activity as context.
	 */
	private void checkUpdate() {
		UpdateManager manager = new UpdateManager(this);
		manager.checkUpdate();
	}

	/**
	 * Full screen width in pixels; creatView uses it to size the BMI guide track.
	 */
	public int getWidth(Context context) {
		// 取得窗口属性
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * Seeds fourteen users: ten on the body fat scale with groups P0 to P9, and two each on the
	 * bathroom and baby scales. Those reuse P0 and P1, so a group code is unique only within one
	 * scale type.
	 */
	public void saveUser() throws Exception {

		UserService service = new UserService(this);

		// 体脂秤人员存储
		UserModel userm = new UserModel("Demo A0", "P0", "0", "0", 167.0f, 30, 0, 1,
				UtilConstants.BODY_SCALE, "");
		service.save(userm);
		UserModel userm0 = new UserModel("Demo A1", "P1", "0", "1", 172.0f, 25, 0, 2,
				UtilConstants.BODY_SCALE, "");
		service.save(userm0);
		UserModel userm01 = new UserModel("Demo A2", "P2", "0", "1", 172.0f, 26, 0, 2,
				UtilConstants.BODY_SCALE, "");
		service.save(userm01);
		UserModel userm02 = new UserModel("Demo A3", "P3", "0", "1", 172.0f, 27, 0, 2,
				UtilConstants.BODY_SCALE, "");
		service.save(userm02);
		UserModel userm03 = new UserModel("Demo A4", "P4", "0", "1", 172.0f, 28, 0, 2,
				UtilConstants.BODY_SCALE, "");
		service.save(userm03);
		UserModel userm04 = new UserModel("Demo A5", "P5", "0", "1", 172.0f, 29, 0, 2,
				UtilConstants.BODY_SCALE, "");
		service.save(userm04);
		UserModel userm05 = new UserModel("Demo A6", "P6", "0", "1", 172.0f, 30, 0, 2,
				UtilConstants.BODY_SCALE, "");
		service.save(userm05);
		UserModel userm06 = new UserModel("Demo A7", "P7", "0", "1", 172.0f, 31, 0, 2,
				UtilConstants.BODY_SCALE, "");
		service.save(userm06);
		UserModel userm07 = new UserModel("Demo A8", "P8", "0", "1", 172.0f, 32, 0, 2,
				UtilConstants.BODY_SCALE, "");
		service.save(userm07);
		UserModel userm08 = new UserModel("Demo A9", "P9", "0", "1", 172.0f, 33, 0, 2,
				UtilConstants.BODY_SCALE, "");
		service.save(userm08);

		UserModel userm1 = new UserModel("Demo B0", "P0", "1", "1", 160.0f, 34, 0, 1,
				UtilConstants.BATHROOM_SCALE, "");
		service.save(userm1);

		UserModel userm11 = new UserModel("Demo B1", "P1", "0", "2", 176.0f, 30, 0, 2,
				UtilConstants.BATHROOM_SCALE, "");
		service.save(userm11);

		UserModel userm2 = new UserModel("Demo C0", "P0", "1", "1", 56.0f, 1, 0, 1,
				UtilConstants.BABY_SCALE, "");
		service.save(userm2);

		UserModel userm22 = new UserModel("Demo C1", "P1", "0", "2", 78.0f, 1, 2, 2,
				UtilConstants.BABY_SCALE, "");
		service.save(userm22);

	}

	public void saveRecord() throws Exception {

		Date nowDate = new Date(System.currentTimeMillis());
		// Day offsets use int arithmetic: 86,400,000 and 259,200,000 ms both fit an int. The loops
		// below multiply by 1000L instead.
		Date oldDate = new Date(System.currentTimeMillis() - 1 * 24 * 3600 * 1000);
		Date oldDate2 = new Date(System.currentTimeMillis() - 3 * 24 * 3600 * 1000);
		String date11 = UtilTooth.dateTimeChange(oldDate2);
		String date22 = UtilTooth.dateTimeChange(oldDate);
		String date33 = UtilTooth.dateTimeChange(nowDate);

		Random random = new Random();
		long curTime = System.currentTimeMillis();
		Date nowDate1 = new Date(curTime);

		RecordService service = new RecordService(this);

		// Each pass moves curTime one minute later, then back 1 to 30 whole days. The 90 passes
		// add at most 90 minutes against a shift of at least one day, so the before-now test
		// always passes and every record is saved.
		for (int i = 0; i < 10; i++) {
			curTime = curTime + 1 * 60 * 1000;
			Date newDate = new Date(curTime - 1 * 24 * 3600 * 1000L * (random.nextInt(30) + 1));
			if (newDate.before(nowDate1)) {
				// Random values: nextInt(30)+30 gives 30 to 59, and nextInt(10)+10 gives 10 to 19.
				Records record = new Records(1, UtilConstants.BODY_SCALE, "P0", UtilTooth.dateTimeChange(newDate), "0.2",
						(random.nextInt(30) + 30), (random.nextInt(10) + 10), 10.0f, 10.0f, 0.0f,
						0.0f, 0, 0);
				service.save(record);
			}
		}

		for (int i = 0; i < 20; i++) {
			curTime = curTime + 1 * 60 * 1000;
			Date newDate = new Date(curTime - 1 * 24 * 3600 * 1000L * (random.nextInt(30) + 1));
			if (newDate.before(nowDate1)) {
				Records record = new Records(2, UtilConstants.BODY_SCALE, "P1", UtilTooth.dateTimeChange(newDate), "6.5",
						(random.nextInt(30) + 30), (random.nextInt(10) + 10), 10.0f, 10.0f, 0.0f,
						0.0f, 0, 0);
				service.save(record);
			}
		}

		for (int i = 0; i < 20; i++) {
			curTime = curTime + 1 * 60 * 1000;
			Date newDate = new Date(curTime - 1 * 24 * 3600 * 1000L * (random.nextInt(30) + 1));
			if (newDate.before(nowDate1)) {
				Records record = new Records(11, UtilConstants.BATHROOM_SCALE, "P0", UtilTooth.dateTimeChange(newDate),
						"2.1", (random.nextInt(30) + 30), (random.nextInt(10) + 10), 10.0f, 10.0f,
						0.0f, 0.0f, 0, 0);
				service.save(record);
			}
		}

		for (int i = 0; i < 20; i++) {
			curTime = curTime + 1 * 60 * 1000;
			Date newDate = new Date(curTime - 1 * 24 * 3600 * 1000L * (random.nextInt(30) + 1));
			if (newDate.before(nowDate1)) {
				Records record = new Records(12, UtilConstants.BATHROOM_SCALE, "P1", UtilTooth.dateTimeChange(newDate),
						"0.1", (random.nextInt(30) + 30), (random.nextInt(10) + 10), 10.0f, 10.0f,
						0.0f, 0.0f, 0, 0);
				service.save(record);
			}
		}

		for (int i = 0; i < 20; i++) {
			curTime = curTime + 1 * 60 * 1000;
			// Baby records go back 1 to 205 days, and their first random value is 1 to 20.
			Date newDate = new Date(curTime - 1 * 24 * 3600 * 1000L * (random.nextInt(205) + 1));
			if (newDate.before(nowDate1)) {
				Records record = new Records(13, UtilConstants.BABY_SCALE, "P0", UtilTooth.dateTimeChange(newDate),
						"5.5", (random.nextInt(20) + 1), (random.nextInt(10) + 10), 10.0f, 10.0f,
						0.0f, 0.0f, 0, 0);
				service.save(record);
			}
		}

		// Three fixed baby records dated three days ago, one day ago and now, with fixed values.
		// In total the method saves 93 records.
		Records record1 = new Records(14, UtilConstants.BABY_SCALE, "P1", date11, "", 6.53f, 23.0f,
				20.0f, 10.0f, 0.0f, 0.0f, 0, 0);
		service.save(record1);
		Records record2 = new Records(14, UtilConstants.BABY_SCALE, "P1", date22, "", 9.52f, 24.5f,
				20.0f, 10.0f, 0.0f, 0.0f, 0, 0);
		service.save(record2);
		Records record3 = new Records(14, UtilConstants.BABY_SCALE, "P1", date33, "", 5.36f, 18.5f,
				15.0f, 10.0f, 0.0f, 0.0f, 0, 0);
		service.save(record3);

	}

	/**
	 * Checks for existing users off the UI thread. An exception from either save call is printed
	 * and ends the seeding at that point.
	 */
	private class initDateThread extends Thread {
		@Override
		public void run() {
			try {

				List<UserModel> u = uservice.getAllDatas();
				if (u == null || u.size() == 0) {
					saveUser();
					saveRecord();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts at index 1 because dot 0 belongs to the hidden blank page. The last dot is recolored
	 * too but stays GONE.
	 */
	public void draw_Point(int position) {
		if (imageViews != null) {
			for (int i = 1; i < imageViews.size(); i++) {
				if (position == i) {
					imageViews.get(i).setBackgroundResource(R.drawable.page_now);
				} else {
					imageViews.get(i).setBackgroundResource(R.drawable.page);
				}
			}
		}
	}

	/**
	 * Builds one dot per page, including the blank end pages whose dots are GONE. The marked dot
	 * is 1, or checkedIndex while a jump is running.
	 */
	void Init_Point() {
		Log.e("test", "Init_Point()");
		imageViews = new ArrayList<ImageView>();
		ImageView imageView;
		if (pageViews != null) {
			layout2.removeAllViews();
			int x = 1;
			if (isJump) {
				x = checkedIndex;
			}

			for (int i = 0; i < pageViews.size(); i++) {
				imageView = new ImageView(MainActivity.this);
				// These 5-pixel params are replaced by the wrap-content params passed to addView
				// below.
				imageView.setLayoutParams(new ViewGroup.LayoutParams(5, 5));
				imageView.setBackgroundResource(R.drawable.page);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				layoutParams.leftMargin = 5;
				layoutParams.rightMargin = 5;
				layout2.addView(imageView, layoutParams);
				if (i == 0 || i == pageViews.size() - 1) {
					imageView.setVisibility(View.GONE);
				}
				if (i == x) {
					imageView.setBackgroundResource(R.drawable.page_now);
				}
				imageViews.add(imageView);
			}
		}
	}

	/**
	 * Latest records of the selected scale, with entry i shown at pager position i+1.
	 * ProgressThread writes it on a worker thread and findHandler on the UI thread.
	 */
	private List<Records> rList;

	private void InitView(List<Records> rList) {

		// Reset so that a list without a match falls back to position 1.
		checkedIndex = -1;

		if (pageViews == null) {
			pageViews = new ArrayList<View>();

		} else {
			pageViews.clear();
			pager.removeAllViews();
		}

		if (rList != null && rList.size() > 0) {
			LayoutInflater mLi = LayoutInflater.from(this);
			View view0 = mLi.inflate(R.layout.nullwhats, null);
			pageViews.add(view0);
			for (int i = 0; i < rList.size(); i++) {
				Records record = rList.get(i);
				View view = creatView(record, null);
				pageViews.add(view);
				// A matching record sets position i+1. When uGroup is "null", every non-matching
				// record sets rList.size(), the last real page; with 4 records that is position 4.
				// The last assignment in the loop wins.
				if (record.getScaleType().equals(sType) && record.getUgroup().equals(uGroup)) {
					checkedIndex = (i + 1);
				} else if (uGroup.equals("null")) {
					checkedIndex = rList.size();
				}

			}
			View view00 = mLi.inflate(R.layout.nullwhats, null);
			pageViews.add(view00);
			// A new adapter is built on every load, so the pager always reflects the pageViews
			// list just filled.
			adapter = new MyPageAdapter(pageViews);
			pager.setAdapter(adapter);
			Log.e("test", "InitView " + checkedIndex);
			if (checkedIndex >= 0) {
				pager.setCurrentItem(checkedIndex);
			} else {
				pager.setCurrentItem(1);
			}

		} else {
			// On an empty list the old child views are removed and pageViews stays empty; no
			// adapter is set in this branch.
			pager.removeAllViews();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent serverIntent = null;
		switch (item.getItemId()) {
		// Secure and insecure scans both open DeviceListActivity, with request codes 1 and 2.
		// onActivityResult here has no branch for either code.
		case R.id.secure_connect_scan:
			// Launch the DeviceListActivity to see devices and do scan
			serverIntent = new Intent(this, DeviceListActivity.class);
			startActivityForResult(serverIntent, 1);
			return true;
		case R.id.insecure_connect_scan:
			// Launch the DeviceListActivity to see devices and do scan
			serverIntent = new Intent(this, DeviceListActivity.class);
			startActivityForResult(serverIntent, 2);
			return true;

		case R.id.discoverable:
			// Ensure this device is discoverable by others
			ensureDiscoverable();
			return true;
		}
		return false;
	}

	private void ensureDiscoverable() {
		if (D)
			Log.d(TAG, "ensure discoverable");
		if (BluetoolUtil.mBluetoothAdapter != null
				&& BluetoolUtil.mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			// Asks for 300 seconds of discoverability, and only when the adapter is not already
			// connectable and discoverable.
			discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			startActivity(discoverableIntent);
		}
	}

	/**
	 * Pairing prompt. firstPaired dismisses and rebuilds it on every call.
	 */
	AlertDialog dialog;

	@Override
	public void onStart() {
		super.onStart();
		if (D)
			Log.e(TAG, "++ ON START ++");
		UtilConstants.isMainActivty = true;

	}

	// 首次匹配
	protected synchronized void firstPaired() {
		if (D)
			Log.e("test", "---------------- firstPaired()");
		if (BluetoolUtil.mBluetoothAdapter != null && BluetoolUtil.mBluetoothAdapter.isEnabled()) {
			Set<BluetoothDevice> pairedDevices = BluetoolUtil.mBluetoothAdapter.getBondedDevices();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			dialog = dialog();

			if (pairedDevices.size() > 0) {
				boolean hasConed = false;
				for (BluetoothDevice device : pairedDevices) {
					String deviceName = device.getName();
					if (deviceName != null && deviceName.toLowerCase().contains("scale")) {
						hasConed = true;
					}
				}
				if (!hasConed && !dialog.isShowing()) {
					dialog.show();
				}

			} else {
				if (!dialog.isShowing()) {
					dialog.show();
				}

			}
		}
	}

	private void setupChat() {
		Log.d(TAG, "setupChat()");
		firstPaired();
	}

	/**
	 * The dialog cannot be cancelled by back or outside touch. Yes opens the device list with
	 * request code 1; No only closes it.
	 */
	protected AlertDialog dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setMessage(R.string.pass_tiitle).setTitle(R.string.firstpaired).setCancelable(false)
				.setPositiveButton(R.string.yes_btn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// 连接设备
						// Launch the DeviceListActivity to see devices and do
						// scan

						Intent serverIntent = new Intent(getApplicationContext(), DeviceListActivity.class);
						startActivityForResult(serverIntent, 1);

					}
				}).setNegativeButton(R.string.no_btn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		return builder.create();
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		UtilConstants.isMainActivty = true;
		// Adding is disabled once the highest body fat group exceeds 9, so a maximum of 10 greys
		// the button out.
		int maxGroup = uservice.getMaxGroup(UtilConstants.BODY_SCALE);
		Log.e("test", "max\ufffd\ufffdP" + maxGroup);
		if (maxGroup > 9) {
			if (btnAdd != null) {
				btnAdd.setTextColor(Color.GRAY);
				btnAdd.setEnabled(false);
			}

		} else {
			if (btnAdd != null) {
				btnAdd.setEnabled(true);
				btnAdd.setTextColor(Color.WHITE);
			}

		}

		Log.e("test", "==MainActivity== onResume ");

		// isReLoad only sets the jump target. A load starts only in the isJump branch below, which
		// also copies the target and starts ProgressThread for it.
		if (UtilConstants.isReLoad && lastBtn != null) {
			UtilConstants.isReLoad = false;
			isJump = true;
			sType = UtilConstants.sType;
			uGroup = UtilConstants.uGroup;

		}

		if (UtilConstants.isJump) {

			isJump = true;
			UtilConstants.isJump = false;
			sType = UtilConstants.sType;
			uGroup = UtilConstants.uGroup;
			Log.e("test", ">>>> onResume()" + sType + "_" + uGroup);
			Log.e("test", "ISjump  " + isJump);
			Log.e("test", "$$ 2");
			new ProgressThread(findHandler, sType).start();
		}

		if (D)
			Log.e(TAG, "+ ON RESUME +");
		// Performing this check in onResume() covers the case in which BT was
		// not enabled during onStart(), so we were paused to enable it...
		// onResume() will be called when ACTION_REQUEST_ENABLE activity
		// returns.
		if (BluetoolUtil.mChatService != null) {
			// Only if the state is STATE_NONE, do we know that we
			// haven't started already
			if (BluetoolUtil.mChatService.getState() == BluetoothChatService.STATE_NONE) {
				// Start the Bluetooth chat services
				BluetoolUtil.mChatService.start();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UtilConstants.isMainActivty = false;
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
		timer.cancel();
		// Services and notification 0 are torn down only when the back key has set isD. Any other
		// destroy only clears isMainActivty and releases the receiver and the timer.
		if (isD) {

			Log.e(TAG, "--- ON DESTROY ---");
			// Stop the Bluetooth chat services
			if (BluetoolUtil.mChatService != null) {
				BluetoolUtil.mChatService.stop();

			}
			if (serveIntent != null) {
				stopService(serveIntent);

			}

			NotificationManager mnotification_manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mnotification_manager.cancel(0);
			System.exit(0);

		}
	}

	Intent serveIntent;

	/**
	 * Hands UtilConstants.homeUrl to whatever app handles ACTION_VIEW for it.
	 */
	public void openIntentate(View v) {
		Intent intent = new Intent();
		intent.setData(Uri.parse(UtilConstants.homeUrl));
		intent.setAction("android.intent.action.VIEW");
		startActivity(intent);
	}

	/**
	 * The tag is the Records object that creatView attached. Request code 5 is sent, but
	 * onActivityResult checks for a result code of 5.
	 */
	public void onClickPersonItem(View v) {
		if (v != null && v.getTag() != null) {
			Records reco = (Records) v.getTag();
			if (reco != null) {
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("record", reco);
				intent.putExtras(mBundle);
				intent.setClass(MainActivity.this, RecordTypesActivity.class);

				startActivityForResult(intent, 5);
			}
		}
	}

	/**
	 * Brings HelperActivity forward with IsHelp set; this activity keeps running.
	 */
	public void onClickBack(View v) {
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, HelperActivity.class);
		intent.putExtra("IsHelp", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	/**
	 * 点击单位资料
	 * 
	 * @param v
	 */

	public void unitClick(View v) {
		// Cycles the global unit by the text on the clicked unit button. Body fat and bathroom go
		// kg → lb → st → kg; baby goes kg ↔ the baby pound unit. A button showing lb sets st and
		// rewrites every page with changeKgToStText.
		Button btn = (Button) v;
		if (v != null && btn.getText() != null && lastBtn != null && lastBtn.getId() != v.getId()) {
			switch (lastBtn.getId()) {
			case R.id.bodyfat_scale_btn:
				if (btn.getText().equals(UtilConstants.UNIT_KG)) {
					UtilConstants.CHOICE_KG = UtilConstants.UNIT_LB;
					changeKgToLbViewText();

				} else if (btn.getText().equals(UtilConstants.UNIT_LB)) {
					UtilConstants.CHOICE_KG = UtilConstants.UNIT_ST;
					changeKgToStText();
				} else if (btn.getText().equals(UtilConstants.UNIT_ST)) {
					UtilConstants.CHOICE_KG = UtilConstants.UNIT_KG;
					changeStTokg();
				}
				break;
			case R.id.bathroom_scale_btn:
				if (btn.getText().equals(UtilConstants.UNIT_KG)) {
					Log.e("tag", "<1>");
					UtilConstants.CHOICE_KG = UtilConstants.UNIT_LB;
					changeKgToLbViewText();

				} else if (btn.getText().equals(UtilConstants.UNIT_LB)) {
					Log.e("tag", "<2>");
					UtilConstants.CHOICE_KG = UtilConstants.UNIT_ST;
					changeKgToStText();
				} else if (btn.getText().equals(UtilConstants.UNIT_ST)) {
					Log.e("tag", "<3>");
					UtilConstants.CHOICE_KG = UtilConstants.UNIT_KG;
					changeStTokg();
				}
				break;
			case R.id.baby_scale_btn:
				if (btn.getText().equals(UtilConstants.UNIT_KG)) {
					UtilConstants.CHOICE_KG = UtilConstants.UNIT_FATLB;
					changeKgToLbViewText();

				} else if (btn.getText().equals(UtilConstants.UNIT_FATLB)) {
					UtilConstants.CHOICE_KG = UtilConstants.UNIT_KG;
					changeStTokg();
				}
				break;

			}
		}
	}

	/**
	 * Pages without a tagged unit button, the blank end pages, are skipped, as are records flagged
	 * isNull. A blank comparison is stored back on the record as "0".
	 */
	public void changeStTokg() {
		if (pageViews != null && pageViews.size() > 0) {
			for (View view : pageViews) {
				MyTextView tv_weightkg = (MyTextView) view.findViewById(R.id.tv_weightkg);
				Button unitBtn = (Button) view.findViewById(R.id.unit_btn);
				MyTextView2 tv_comparekg = (MyTextView2) view.findViewById(R.id.tv_comparekg);
				if (unitBtn != null && unitBtn.getTag() != null) {
					Records record = (Records) unitBtn.getTag();
					if (record.isNull)
						continue;

					if (tv_weightkg != null) {
						tv_weightkg.setTexts(record.getRweight() + "", null);
					}
					if (unitBtn != null) {
						unitBtn.setText(UtilConstants.UNIT_KG);
					}

					if (tv_comparekg != null) {

						if (record.getCompareRecord() == null || "".equals(record.getCompareRecord().trim())) {
							record.setCompareRecord("0");
							tv_comparekg.setTexts("0" + " kg", null);
						} else {
							// The difference is rounded to 2 places, half up. "-1.234" becomes
							// -1.23 and shows a down arrow with 1.23 kg; a value that rounds to 0
							// shows "0 kg".
							BigDecimal b = new BigDecimal(Double.parseDouble(record.getCompareRecord()));
							float cr = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
							if (cr > 0) {
								tv_comparekg.setTexts("↑" + UtilTooth.myroundString3(Math.abs(cr) + "") + " kg", null);
							} else if (cr < 0) {
								tv_comparekg.setTexts("↓" + UtilTooth.myroundString3(Math.abs(cr) + "") + " kg", null);
							} else {
								tv_comparekg.setTexts("0" + " kg", null);
							}
						}

					}

				}
			}
		}
	}

	public void changeKgToLbViewText() {
		if (pageViews != null && pageViews.size() > 0) {
			for (View view : pageViews) {
				MyTextView tv_weightkg = (MyTextView) view.findViewById(R.id.tv_weightkg);
				Button unitBtn = (Button) view.findViewById(R.id.unit_btn);
				MyTextView2 tv_comparekg = (MyTextView2) view.findViewById(R.id.tv_comparekg);
				if (unitBtn != null && unitBtn.getTag() != null) {
					Records record = (Records) unitBtn.getTag();
					if (record.isNull)
						continue;
					// Baby weights come as one string. Text "a:b" with the colon after the first
					// character becomes "alb:boz", so "12:3.5" reads "12lb:3.5oz".
					if (record.getScaleType().equals(UtilConstants.BABY_SCALE)) {

						if (tv_weightkg != null) {
							String wg = UtilTooth.kgToLbForScaleBaby(record.getRweight());
							if (wg.indexOf(":") > 0) {
								wg = wg.substring(0, wg.indexOf(":")) + "lb:" + wg.substring(wg.indexOf(":") + 1, wg.length()) + "oz";
								tv_weightkg.setTexts(wg, null);
							} else {
								tv_weightkg.setTexts(UtilTooth.kgToLbForScaleBaby(record.getRweight()), null);
							}
						}
						if (unitBtn != null) {
							unitBtn.setText(UtilConstants.UNIT_FATLB);
						}

						if (tv_comparekg != null) {

							if (record.getCompareRecord() == null || "".equals(record.getCompareRecord().trim())) {
								record.setCompareRecord("0");
								tv_comparekg.setTexts("0lb:0.0oz", null);
							} else {
								float cr = Float.parseFloat(record.getCompareRecord());
								String crss = UtilTooth.kgToLbForScaleBaby(Math.abs(Float.parseFloat(record
										.getCompareRecord())));
								if (crss.indexOf(":") > 0) {
									crss = crss.substring(0, crss.indexOf(":")) + "lb:"
											+ crss.substring(crss.indexOf(":") + 1, crss.length()) + "oz";
								}

								if (cr > 0) {
									tv_comparekg.setTexts("↑" + crss, null);
								} else if (cr < 0) {
									tv_comparekg.setTexts("↓" + crss, null);
								} else {
									tv_comparekg.setTexts("0lb:0.0oz", null);
								}
							}

						}
					} else {
						if (tv_weightkg != null) {
							tv_weightkg.setTexts(UtilTooth.kgToLB(record.getRweight()), null);
						}
						if (unitBtn != null) {
							unitBtn.setText(UtilConstants.UNIT_LB);
						}

						if (tv_comparekg != null) {
							if (record.getCompareRecord() == null || "".equals(record.getCompareRecord().trim())) {
								record.setCompareRecord("0");
								tv_comparekg.setTexts("0 lb", null);
							} else {
								float cr = Float.parseFloat(record.getCompareRecord());
								if (cr > 0) {
									tv_comparekg.setTexts("↑"
											+ UtilTooth.kgToLB(Math.abs(Float.parseFloat(record.getCompareRecord())))
											+ " lb", null);
								} else if (cr < 0) {
									tv_comparekg.setTexts("↓"
											+ UtilTooth.kgToLB(Math.abs(Float.parseFloat(record.getCompareRecord())))
											+ " lb", null);
								} else {
									// A zero difference shows the converted value with no arrow.
									tv_comparekg.setTexts("" + UtilTooth.kgToLB(Float.parseFloat(record.getCompareRecord()))
											+ " lb", null);
								}
							}

						}
					}

				}
			}
		}
	}

	/**
	 * Baby pages keep the lb:oz form, with the two parts passed separately. Body fat uses the
	 * two-part stone result; bathroom uses a single stone string. Other scale types are left
	 * unchanged.
	 */
	public void changeKgToStText() {
		if (pageViews != null && pageViews.size() > 0) {
			for (View view : pageViews) {
				MyTextView tv_weightkg = (MyTextView) view.findViewById(R.id.tv_weightkg);
				Button unitBtn = (Button) view.findViewById(R.id.unit_btn);
				MyTextView2 tv_comparekg = (MyTextView2) view.findViewById(R.id.tv_comparekg);
				if (unitBtn != null && unitBtn.getTag() != null) {
					Records record = (Records) unitBtn.getTag();
					if (record.isNull)
						continue;

					Log.e("test", "<<<<<<<<<" + record.getRweight() + " ScaleType:" + record.getScaleType());
					if (record.getScaleType().equals(UtilConstants.BABY_SCALE)) {

						if (tv_weightkg != null) {
							String wg = UtilTooth.kgToLbForScaleBaby(record.getRweight());
							if (wg.indexOf(":") > 0) {
								tv_weightkg.setTexts(wg.substring(0, wg.indexOf(":")) + "lb", wg.substring(wg.indexOf(":") + 1, wg.length()) + "oz");
							} else {
								tv_weightkg.setTexts(UtilTooth.kgToLbForScaleBaby(record.getRweight()), null);
							}
						}
						if (unitBtn != null) {
							unitBtn.setText(UtilConstants.UNIT_FATLB);
						}

						if (tv_comparekg != null) {

							if (record.getCompareRecord() == null || "".equals(record.getCompareRecord().trim())) {
								record.setCompareRecord("0");
								tv_comparekg.setTexts("0lb:0.0oz", null);
							} else {
								float cr = Float.parseFloat(record.getCompareRecord());
								if (cr > 0) {
									tv_comparekg.setTexts("↑"
											+ UtilTooth.kgToLbForScaleBaby(Math.abs(Float.parseFloat(record.getCompareRecord()))),
											null);
								} else if (cr < 0) {
									tv_comparekg.setTexts("↓"
											+ UtilTooth.kgToLbForScaleBaby(Math.abs(Float.parseFloat(record.getCompareRecord()))),
											null);
								} else {
									tv_comparekg.setTexts(UtilTooth.kgToLbForScaleBaby(Float.parseFloat(record.getCompareRecord())),
											null);
								}

							}

						}
					} else if (record.getScaleType().equals(UtilConstants.BODY_SCALE)) {
						String[] tempS = UtilTooth.kgToStLbForScaleFat2(record.getRweight());
						if (tv_weightkg != null) {
							tv_weightkg.setTexts(tempS[0], tempS[1]);

						}
						if (unitBtn != null) {
							unitBtn.setText(UtilConstants.UNIT_ST);
						}
						if (tv_comparekg != null) {
							if (record.getCompareRecord() == null || "".equals(record.getCompareRecord().trim())) {
								record.setCompareRecord("0");
								tv_comparekg.setTexts("0:0 st:lb", null);
							} else {
								float cr = Float.parseFloat(record.getCompareRecord());
								if (cr > 0) {
									String[] fatTemp = UtilTooth.kgToStLbForScaleFat2(Math.abs(Float.parseFloat(record
											.getCompareRecord())));
									// The three-argument form adds the " st:lb" suffix after the
									// two stone parts.
									tv_comparekg.setTexts("↑" + fatTemp[0], fatTemp[1], " st:lb");
								} else if (cr < 0) {
									String[] fatTemp = UtilTooth.kgToStLbForScaleFat2(Math.abs(Float.parseFloat(record
											.getCompareRecord())));
									tv_comparekg.setTexts("↓" + fatTemp[0], fatTemp[1], " st:lb");
								} else {
									tv_comparekg.setTexts("0:0 st:lb", null);
								}
							}
						}
					} else if (record.getScaleType().equals(UtilConstants.BATHROOM_SCALE)) {
						if (tv_weightkg != null) {
							tv_weightkg.setTexts(UtilTooth.kgToStLb(record.getRweight()), null);
						}
						if (unitBtn != null) {
							unitBtn.setText(UtilConstants.UNIT_ST);
						}

						if (tv_comparekg != null) {

							if (record.getCompareRecord() == null || "".equals(record.getCompareRecord().trim())) {
								record.setCompareRecord("0");
								tv_comparekg.setTexts("0:0 st:lb", null);
							} else {
								String Wi = UtilTooth.kgToStLb(Math.abs(Float.parseFloat(record.getCompareRecord())));

								float cr = Float.parseFloat(record.getCompareRecord());
								if (cr > 0) {

									tv_comparekg.setTexts("↑" + Wi + " st:lb", null);
								} else if (cr < 0) {

									tv_comparekg.setTexts("↓" + Wi + " st:lb", null);
								} else {
									tv_comparekg.setTexts("0:0 st:lb", null);
								}
							}
						}
					}

				}
			}
		}
	}

	/**
	 * Only a switch to a different tab reloads. The old icon is restored, SCALE_ID takes the old
	 * tab's number, the new tab is highlighted, SELCCT_SCLE is set, and FIND_ATION is posted.
	 * Clicking the current tab only reassigns lastBtn; views that are not ImageButtons are
	 * ignored.
	 */
	public void scaleClicked(View v) {
		Log.e("test", "^^^  scaleClicked");
		if ((v instanceof ImageButton)) {

			if (lastBtn != null && lastBtn.getId() != v.getId()) {

				switch (lastBtn.getId()) {
				case R.id.bodyfat_scale_btn:
					bodyBtn.setImageDrawable(getResources().getDrawable(R.drawable.fatscale));
					SCALE_ID = 1;
					break;
				case R.id.bathroom_scale_btn:
					bathroomBtn.setImageDrawable(getResources().getDrawable(R.drawable.bodyscale));
					SCALE_ID = 2;
					break;
				case R.id.baby_scale_btn:
					babyBtn.setImageDrawable(getResources().getDrawable(R.drawable.babyscale));
					SCALE_ID = 3;
					break;
				}

				msg = findHandler.obtainMessage();
				bundle = new Bundle();
				switch (v.getId()) {
				case R.id.bodyfat_scale_btn:
					UtilConstants.SELECT_SCALE = UtilConstants.BODY_SCALE;
					bodyBtn.setImageDrawable(getResources().getDrawable(R.drawable.fatscaled));
					bundle.putString(message_flag, UtilConstants.BODY_SCALE);
					SELCCT_SCLE = 1;
					break;
				case R.id.bathroom_scale_btn:
					UtilConstants.SELECT_SCALE = UtilConstants.BATHROOM_SCALE;
					bathroomBtn.setImageDrawable(getResources().getDrawable(R.drawable.bodyscaled));
					bundle.putString(message_flag, UtilConstants.BATHROOM_SCALE);
					SELCCT_SCLE = 2;
					break;
				case R.id.baby_scale_btn:
					UtilConstants.SELECT_SCALE = UtilConstants.BABY_SCALE;
					babyBtn.setImageDrawable(getResources().getDrawable(R.drawable.babyscaled));
					bundle.putString(message_flag, UtilConstants.BABY_SCALE);
					SELCCT_SCLE = 3;
					break;

				}
				bundle.putInt("state", FIND_ATION);
				msg.setData(bundle);
				Log.e("test", "$$ 1");
				findHandler.sendMessage(msg);
				lastBtn = (ImageButton) v;

			}
			lastBtn = (ImageButton) v;
		}
	}

	/**
	 * Changes the icons, SCALE_ID and the selected scale like scaleClicked, and fills msg and
	 * bundle. It posts nothing and leaves SELCCT_SCLE alone, so the pages are not reloaded.
	 */
	public void scaleClicked2(View v) {
		Log.e("test", "^^^  scaleClicked");
		if ((v instanceof ImageButton)) {
			if (lastBtn != null && lastBtn.getId() != v.getId()) {

				switch (lastBtn.getId()) {
				case R.id.bodyfat_scale_btn:
					bodyBtn.setImageDrawable(getResources().getDrawable(R.drawable.fatscale));
					SCALE_ID = 1;
					break;
				case R.id.bathroom_scale_btn:
					bathroomBtn.setImageDrawable(getResources().getDrawable(R.drawable.bodyscale));
					SCALE_ID = 2;
					break;
				case R.id.baby_scale_btn:
					babyBtn.setImageDrawable(getResources().getDrawable(R.drawable.babyscale));
					SCALE_ID = 3;
					break;
				}

				msg = findHandler.obtainMessage();
				bundle = new Bundle();
				switch (v.getId()) {
				case R.id.bodyfat_scale_btn:
					UtilConstants.SELECT_SCALE = UtilConstants.BODY_SCALE;
					bodyBtn.setImageDrawable(getResources().getDrawable(R.drawable.fatscaled));
					bundle.putString(message_flag, UtilConstants.BODY_SCALE);
					break;
				case R.id.bathroom_scale_btn:
					UtilConstants.SELECT_SCALE = UtilConstants.BATHROOM_SCALE;
					bathroomBtn.setImageDrawable(getResources().getDrawable(R.drawable.bodyscaled));
					bundle.putString(message_flag, UtilConstants.BATHROOM_SCALE);
					break;
				case R.id.baby_scale_btn:
					UtilConstants.SELECT_SCALE = UtilConstants.BABY_SCALE;
					babyBtn.setImageDrawable(getResources().getDrawable(R.drawable.babyscaled));
					bundle.putString(message_flag, UtilConstants.BABY_SCALE);
					break;

				}
			}
			lastBtn = (ImageButton) v;
		}
	}

	/**
	 * Builds the same blank-records-blank page list as InitView but with an inline adapter. It
	 * computes no jump index and shows a toast when the list is empty.
	 */
	private void Init(List<Records> ls) {

		if (mPage0 == null) {
			mPage0 = (ImageView) findViewById(R.id.page0);
		}
		if (mPage1 == null) {
			mPage1 = (ImageView) findViewById(R.id.page1);
		}

		if (pageViews == null) {

			pageViews = new ArrayList<View>();

		} else {
			pageViews.clear();
		}
		pager.removeAllViews();

		if (ls != null && ls.size() > 0) {
			LayoutInflater mLi = LayoutInflater.from(this);
			View view0 = mLi.inflate(R.layout.nullwhats, null);
			pageViews.add(view0);
			for (Records record : ls) {

				View view = creatView(record, null);
				pageViews.add(view);
			}

			View view00 = mLi.inflate(R.layout.nullwhats, null);
			pageViews.add(view00);
			PagerAdapter mPagerAdapter = new PagerAdapter() {

				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}

				@Override
				public int getCount() {
					return pageViews.size();
				}

				// Pages are never recycled: the pager adds and removes the stored views by
				// position, and each view is its own key in isViewFromObject.
				@Override
				public void destroyItem(View container, int position, Object object) {
					((ViewPager) container).removeView(pageViews.get(position));
				}

				@Override
				public Object instantiateItem(View container, int position) {

					((ViewPager) container).addView(pageViews.get(position));
					return pageViews.get(position);
				}
			};

			pager.setAdapter(mPagerAdapter);
		} else {
			Toast.makeText(this, R.string.nodate_mesg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * convertView starts null, so the inflate branch always runs. The layout is the landscape item
	 * only on a pad held in landscape.
	 */
	public View creatView(Records record, ViewGroup viewGroup) {
		View convertView = null;
		UserModel user;
		Log.e("test", "View ");
		TextView tv_mdate = null;
		MyTextView tv_weightkg = null;
		MyTextView2 tv_comparekg = null;
		Button unitBtn = null;
		RelativeLayout rlGuide = null;
		user = null;
		TextView tvBmi = null;
		if (convertView == null) {
			if (isPad) {
				if (isV) {
					convertView = inflater.inflate(R.layout.personweightitem, null);
				} else {
					convertView = inflater.inflate(R.layout.personweightitem_land, null);
				}
			} else {
				convertView = inflater.inflate(R.layout.personweightitem, null);
			}

			TextView tv_mgroup = (TextView) convertView.findViewById(R.id.tv_mgroup);
			tv_mdate = (TextView) convertView.findViewById(R.id.tv_mdate);
			tv_weightkg = (MyTextView) convertView.findViewById(R.id.tv_weightkg);
			tv_comparekg = (MyTextView2) convertView.findViewById(R.id.tv_comparekg);
			unitBtn = (Button) convertView.findViewById(R.id.unit_btn);
			// The first page built since the activity started forces the global unit back to kg.
			if (isFirstLoad) {
				isFirstLoad = false;
				UtilConstants.CHOICE_KG = UtilConstants.UNIT_KG;
				unitBtn.setText("kg");
			}
			rlGuide = (RelativeLayout) convertView.findViewById(R.id.rl_guide);
			tvBmi = (TextView) convertView.findViewById(R.id.tv_guide_value);
			ImageView view = (ImageView) convertView.findViewById(R.id.guide_imageview);
			RelativeLayout relayout = (RelativeLayout) convertView.findViewById(R.id.person_relativeLayout);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// BMI comes from the record weight and the user's height divided by 100, and is stored
			// on the record. A failed lookup is swallowed, leaving the layout's text and the
			// record's stored BMI.
			try {
				user = uservice.find(record.getUseId());
				float bmi = UtilTooth.countBMI2(record.getRweight(), user.getBheigth() / 100);
				record.setRbmi(UtilTooth.myround(bmi));
				tvBmi.setText(record.getRbmi() + "");

			} catch (Exception ex) {

			}
	        // Guide track width is the screen width minus 20 dp on each side: at density 3, 1080 −
	        // 120 = 960 px. changeBMI turns the BMI into the guide's left margin on that track.
	        int dp20 = DisplayUtil.dip2px(this, 20);
	        int rlWidth = getWidth(this) - (dp20*2);
	        Log.e("test", "^^^^^" + dp20);
			lp.setMargins((int) UtilTooth.changeBMI(record.getRbmi(), rlWidth), 0, 0, 0);

			rlGuide.setLayoutParams(lp);
			if (tv_mgroup != null) {

				tv_mgroup.setText("");
				if (user != null) {
					record.setUser(user);
					tv_mgroup.setText(user.getGroup() + "  " + user.getUserName());
				} else {
					tv_mgroup.setText(record.getUgroup());
				}
			}

			// Three views carry the record. The unit converters read unitBtn, onClickPersonItem
			// reads the clicked view, and onActivityResult reads the page root.
			convertView.setTag(record);
			unitBtn.setTag(record);
			relayout.setTag(record);
		}
		if (!record.isNull) {
			if (tv_mdate != null) {
				Date idate = UtilTooth.stringToTime(record.getRecordTime());
				tv_mdate.setText(StringUtils.getDateString(idate, 5));
			}
			// Compares references, not text. This class only ever assigns the UtilConstants
			// instances to CHOICE_KG.
			if (UtilConstants.CHOICE_KG == UtilConstants.UNIT_KG) {
				if (unitBtn != null) {
					unitBtn.setText(UtilConstants.UNIT_KG);
				}

				if (tv_weightkg != null) {
					tv_weightkg.setTexts(record.getRweight() + "", null);

				}

				if (tv_comparekg != null) {

					if (record.getCompareRecord() == null || "".equals(record.getCompareRecord())) {
						tv_comparekg.setTexts("0.0", null);
						tv_comparekg.setTexts("0" + " kg", null);
					} else {
						BigDecimal b = new BigDecimal(Double.parseDouble(record.getCompareRecord()));
						float cr = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

						if (cr > 0) {
							tv_comparekg.setTexts("↑" + UtilTooth.myroundString3(Math.abs(cr) + "") + " kg", null);
						} else if (cr < 0) {
							tv_comparekg.setTexts("↓" + UtilTooth.myroundString3(Math.abs(cr) + "") + " kg", null);
						} else {
							// A difference that rounds to 0 shows the stored comparison text,
							// formatted, with no arrow.
							tv_comparekg.setTexts("" + UtilTooth.myroundString3((record.getCompareRecord() + "")) + " kg", null);
						}
					}

				}

			} else if (UtilConstants.CHOICE_KG == UtilConstants.UNIT_LB || UtilConstants.CHOICE_KG == UtilConstants.UNIT_FATLB) {
				if (record.getScaleType().equals(UtilConstants.BABY_SCALE)) {
					if (tv_weightkg != null) {
						String wg = UtilTooth.kgToLbForScaleBaby(record.getRweight());
						if (wg != null && wg.indexOf(":") > 0) {
							wg = wg.substring(0, wg.indexOf(":")) + "lb:" + wg.substring(wg.indexOf(":") + 1, wg.length()) + "oz";
							tv_weightkg.setTexts(wg, null);
						} else {
							tv_weightkg.setTexts(UtilTooth.kgToLbForScaleBaby(record.getRweight()), null);
						}
					}

					if (unitBtn != null) {
						unitBtn.setText(UtilConstants.UNIT_FATLB);
					}

					if (tv_comparekg != null) {

						if (record.getCompareRecord() == null || "".equals(record.getCompareRecord().trim())) {
							record.setCompareRecord("0");
							tv_comparekg.setTexts("0lb:0.0oz", null);
						} else {
							float cr = Float.parseFloat(record.getCompareRecord());
							String crs = UtilTooth.kgToLbForScaleBaby(Math.abs(Float.parseFloat(record.getCompareRecord())));
							if (crs != null && crs.indexOf(":") > 0) {
								crs = crs.substring(0, crs.indexOf(":")) + "lb:" + crs.substring(crs.indexOf(":") + 1, crs.length()) + "oz";

							}
							if (cr > 0) {
								tv_comparekg.setTexts("↑" + crs, null);
							} else if (cr < 0) {
								tv_comparekg.setTexts("↓" + crs, null);
							} else {
								tv_comparekg.setTexts("0lb:0.0oz", null);
							}
						}

					}
				} else {
					if (tv_weightkg != null) {
						tv_weightkg.setTexts(UtilTooth.kgToLB(record.getRweight()), null);
					}
					if (unitBtn != null) {
						unitBtn.setText(UtilConstants.UNIT_LB);
					}

					if (tv_comparekg != null) {

						if (record.getCompareRecord() == null || "".equals(record.getCompareRecord().trim())) {
							record.setCompareRecord("0");
							tv_comparekg.setTexts("0 lb", null);
						} else {
							float cr = Float.parseFloat(record.getCompareRecord());
							if (cr > 0) {
								tv_comparekg.setTexts("↑" + UtilTooth.kgToLB(Math.abs(Float.parseFloat(record.getCompareRecord()))) + " lb", null);
							} else if (cr < 0) {
								tv_comparekg.setTexts("↓" + UtilTooth.kgToLB(Math.abs(Float.parseFloat(record.getCompareRecord()))) + " lb", null);
							} else {
								tv_comparekg.setTexts("" + UtilTooth.kgToLB(Float.parseFloat(record.getCompareRecord())) + " lb", null);
							}
						}

					}
				}

			} else if (UtilConstants.CHOICE_KG == UtilConstants.UNIT_ST) {
				// Under stone, baby records still show lb:oz.
				if (record.getScaleType().equals(UtilConstants.BABY_SCALE)) {
					if (tv_weightkg != null) {
						String wg = UtilTooth.kgToLbForScaleBaby(record.getRweight());
						if (wg != null && wg.indexOf(":") > 0) {
							wg = wg.substring(0, wg.indexOf(":")) + "lb:" + wg.substring(wg.indexOf(":") + 1, wg.length()) + "oz";
							tv_weightkg.setTexts(wg, null);
						} else {
							tv_weightkg.setTexts(UtilTooth.kgToLbForScaleBaby(record.getRweight()), null);

						}
					}

					if (unitBtn != null) {
						unitBtn.setText(UtilConstants.UNIT_FATLB);
					}

					if (tv_comparekg != null) {

						if (record.getCompareRecord() == null || "".equals(record.getCompareRecord().trim())) {
							record.setCompareRecord("0");
							tv_comparekg.setTexts("0lb:0.0oz", null);
						} else {
							float cr = Float.parseFloat(record.getCompareRecord());
							String crs = UtilTooth.kgToLbForScaleBaby(Math.abs(Float.parseFloat(record.getCompareRecord())));
							if (crs != null && crs.indexOf(":") > 0) {
								crs = crs.substring(0, crs.indexOf(":")) + "lb:" + crs.substring(crs.indexOf(":") + 1, crs.length()) + "oz";

							}

							if (cr > 0) {
								tv_comparekg.setTexts("↑" + crs, null);
							} else if (cr < 0) {
								tv_comparekg.setTexts("↓" + crs, null);
							} else {
								tv_comparekg.setTexts("0lb:0.0oz", null);
							}
						}

					}
				} else {

					if (tv_weightkg != null) {
						if (record.getScaleType().equals(UtilConstants.BODY_SCALE)) {
							String[] sArray = UtilTooth.kgToStLbForScaleFat2(record.getRweight());
							tv_weightkg.setTexts(sArray[0], sArray[1]);
						} else {
							tv_weightkg.setTexts(UtilTooth.kgToStLb(record.getRweight()), null);
						}

					}
					if (unitBtn != null) {
						unitBtn.setText(UtilConstants.UNIT_ST);
					}
					if (tv_comparekg != null) {
						// A blank comparison is stored as "0". Parsing continues, gives 0, and the
						// "0:0 st:lb" text is set again below.
						if (record.getCompareRecord() == null || "".equals(record.getCompareRecord().trim())) {
							record.setCompareRecord("0");
							tv_comparekg.setTexts("0:0 st:lb", null);
						}
						float cr = Float.parseFloat(record.getCompareRecord());
						String wei = UtilTooth.kgToStLb(Math.abs(Float.parseFloat(record.getCompareRecord())));

						String[] fatTemp = UtilTooth.kgToStLbForScaleFat2(Math.abs(Float.parseFloat(record.getCompareRecord())));

						if (cr > 0) {
							if (record.getScaleType().equals(UtilConstants.BODY_SCALE)) {
								tv_comparekg.setTexts("↑" + fatTemp[0], fatTemp[1]);
							} else {
								tv_comparekg.setTexts("↑" + wei + " st:lb", null);
							}

						} else if (cr < 0) {
							if (record.getScaleType().equals(UtilConstants.BODY_SCALE)) {
								tv_comparekg.setTexts("↓" + fatTemp[0], fatTemp[1]);
							} else {
								tv_comparekg.setTexts("↓" + wei + " st:lb", null);
							}
						} else {
							tv_comparekg.setTexts("0:0 st:lb", null);
						}
					}
				}
			}

			Log.e("test", "View 2");
		} else {
			// Pages for isNull records show only the no-data warning; date, difference, unit
			// button, BMI and guide are hidden.
			tv_mdate.setVisibility(View.INVISIBLE);

			tv_weightkg.setTexts(getString(R.string.nodata_waring), null);

			tv_comparekg.setVisibility(View.INVISIBLE);
			unitBtn.setVisibility(View.INVISIBLE);
			tvBmi.setVisibility(View.INVISIBLE);
			rlGuide.setVisibility(View.INVISIBLE);
			Log.e("test", "View 1");
		}

		return convertView;
	}

	/**
	 * Jump flag: set by onResume, cleared about a second after handler message 2. findHandler,
	 * Init_Point, the handler and ProgressThread all branch on it.
	 */
	private boolean isJump = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops TimeService, marks isD, cancels notification 0, finishes and ends the process
		// with System.exit(0). The home key only cancels the notification.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

			if (serveIntent != null) {
				stopService(serveIntent);
			}

			isD = true;
			NotificationManager mnotification_manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mnotification_manager.cancel(0);
			finish();

			System.exit(0);

			return true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			NotificationManager mnotification_manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mnotification_manager.cancel(0);
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Loads the latest records for one scale off the main thread. It then posts FIND_ATION to
	 * findHandler and, when DEL_POINT or isJump is set, posts message 2 with jumpView. Each
	 * thread fills and sends its own msg and bundle.
	 */
	private class ProgressThread extends Thread {

		private String scale;
		private Message msg;
		private Bundle bundle;

		/**
		 * This constructor leaves scale null, so the query and the message get a null scale type.
		 */
		public ProgressThread(Handler handler) {
			msg = handler.obtainMessage();
			bundle = new Bundle();
		}

		public ProgressThread(Handler handler, String scaletype) {
			msg = handler.obtainMessage();
			bundle = new Bundle();
			scale = scaletype;
		}

		public void run() {

			try {
				// Writes the shared rList from this worker thread. Failures are printed and the
				// message is still sent.
				rList = recordService.findLastRecordsByScaleType(scale);

			} catch (Exception e) {
				e.printStackTrace();
			}

			bundle.putString(message_flag, scale);

			bundle.putInt("state", FIND_ATION);
			msg.setData(bundle);

			findHandler.sendMessage(msg);

			if (DEL_POINT) {
				if (SCALE_ID == 1) {
					// jumpView is stored before message 2 is posted, so the handler reads the
					// matching tab.
					jumpView = bodyBtn;
					handler.sendEmptyMessage(2);
				} else if (SCALE_ID == 2) {
					jumpView = bathroomBtn;
					handler.sendEmptyMessage(2);
				} else {
					jumpView = babyBtn;
					handler.sendEmptyMessage(2);
				}

				// Cleared after message 2 is queued, so handler message 1 and findHandler running
				// later see it as false.
				DEL_POINT = false;
			} else if (isJump) {
				if (sType.equals(UtilConstants.BODY_SCALE)) {
					jumpView = bodyBtn;
					handler.sendEmptyMessage(2);
				} else if (sType.equals(UtilConstants.BATHROOM_SCALE)) {
					jumpView = bathroomBtn;
					handler.sendEmptyMessage(2);
				} else {
					jumpView = babyBtn;
					handler.sendEmptyMessage(2);
				}
			}

		}
	}

	/**
	 * Set true by mReceiver and back to false by save2Device.
	 */
	private boolean refreash = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 3 is the enable-Bluetooth prompt from onCreate; pairing is checked only if
		// the adapter is now on.
		if (requestCode == 3) {

			if (BluetoolUtil.mBluetoothAdapter != null && BluetoolUtil.mBluetoothAdapter.isEnabled()) {
				// 蓝牙已启动，则判断是否已配对
				firstPaired();
			}
		}

		else if (resultCode == 5) {
			try {
				String name = data.getStringExtra("ucname");

				// Rewrites the header of the current page with the name returned under "ucname".
				// Blank pages have no tag and are skipped; a null data intent is swallowed by the
				// catch.
				if (name != null && pager != null && pageViews != null) {
					int i = pager.getCurrentItem();
					if (i >= 0 && i <= pageViews.size() - 1) {
						View v = pageViews.get(i);
						if (v != null && v.getTag() != null) {
							Records re = (Records) v.getTag();
							TextView tv_mgroup = (TextView) v.findViewById(R.id.tv_mgroup);
							if (tv_mgroup != null && re != null && re.getUser() != null) {
								tv_mgroup.setText("");
								if (re.getUser() != null) {
									tv_mgroup.setText(re.getUser().getGroup() + "  " + name);
								} else {
									tv_mgroup.setText(re.getUgroup());
								}
							}
						}

					}
				}
			} catch (Exception ex) {

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
