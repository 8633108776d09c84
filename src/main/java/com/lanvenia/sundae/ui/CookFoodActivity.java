/*
 * Runs the dessert-building screen. Category data loads from DataEncapsulation into a horizontal
 * list, and the chosen category's items fill a grid. A grid tap either changes the background,
 * plate or apple, or places a draggable TouchView over the plate. currentItemView is the selection
 * shared by the zoom, flip, delete and copy buttons, and copyViewBt's tag holds the resource id to
 * copy, where 0 means copying is off. The next button renders both item layouts through ViewUtil
 * and starts EatFoodActivity.
 */
package com.lanvenia.sundae.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.AbsoluteLayout.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.lanvenia.sundae.CupcakeApp;
import com.lanvenia.sundae.adapter.GridViewAdapter;
import com.lanvenia.sundae.adapter.ListViewAdapter;
import com.lanvenia.sundae.util.DataEncapsulation;
import com.lanvenia.sundae.util.HorizontalListView;
import com.lanvenia.sundae.util.TouchItemInterface;
import com.lanvenia.sundae.util.TouchView;
import com.lanvenia.sundae.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

import cooking.games.promote.Unlock;
import cooking.games.sundae.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * TouchViews report touches back through TouchItemInterface.setControllPoint. The activity also
 * handles clicks for every button and touches for the category list and the plate area.
 */
public class CookFoodActivity extends Activity implements TouchItemInterface,
		OnClickListener, OnTouchListener {

	private CupcakeApp cupcakeApp;
	private ViewUtil viewUtil;
	private DataEncapsulation dataEncapsulation = null;
	/**
	 * categoryList is filled once. itemsForCategory is a shared buffer that is cleared and
	 * refilled per category, and gridViewAdapter holds this same list, so refilling it changes
	 * what the grid shows.
	 */
	private List<Map<String, Object>> categoryList;
	private List<Map<String, Object>> itemsForCategory;

	private HorizontalListView horizontalListView;
	private AbsoluteLayout itemParentAl, plateParentAl;
	private RelativeLayout gridViewBkRl, btsParentRl, popupRl;

	private GridView gridView;

	private ImageButton copyViewBt;
	private Button deleteBt, resetBt, backBt, zoominBt, zoomoutBt, reverseBt,
			nextBt, soundBt;
	private AbsoluteLayout plateItemsAb;
	// indicate whether can scroll to the left or right.
	private ImageView nextIndicator, preIndicator;
	private ImageView plateIv;

	private TouchView appleIv, sprinklesTouchView, currentItemView;

	private ListViewAdapter listViewAdapter;
	private GridViewAdapter gridViewAdapter;
	/**
	 * These defaults are replaced in init by the real display size before any layout math uses
	 * them.
	 */
	private int screenW = 320;
	private int screenH = 480;

	// key: the tag number of an item view, value: the item view
	private Map<String, TouchView> allItemMap = new HashMap<String, TouchView>();
	/** counter used to number the item views added to the layout */
	private int itemViewCur = 0;

	private MediaPlayer mediaPlayer = null;
	/** the sound of button */
	private SoundPool soundPool;
	/**
	 * Sample id returned by SoundPool.load, played on grid picks and button clicks while
	 * cupcakeApp.hasSound is true.
	 */
	private int clickBtSound;
	/**
	 * Nothing changes this field; the sound button and onResume read and write
	 * cupcakeApp.hasSound instead.
	 */
	private boolean hasSound = true;

	/** true if backgroudRes clicked. */
	private boolean isBackgroundRes = false;
	/** true if plate layout clicked. */
	private boolean isPlate = false;
	/**
	 * true if apple layout clicked. false if apple layout not click and maybe
	 * other item clicked.
	 */
	private boolean isApple = false;
	/** true if Sprinkles layout clicked. */
	private boolean isSprinkles = false;
	/** record backgroundRes now saved */
	private int backgroundResId = 0;
	/** the animation for itemview sliding in from left, right, top or bottom */
	private final int LEFT_SLIDE = 0, RIGHT_SLIDE = 1, TOP_SLIDE = 2,
			BOTTOM_SLIDE = 3;

	/**
	 * Indexes for displayItemAnim; each one picks a slide-in animation loaded in init.
	 */
	private Animation leftAnim, rightAnim, topAnim, bottomAnim,
			bottomoutAnimation;
	/**
	 * alphaAnim is the endless pulse on the scroll indicators. alphaAnim2 is a single fade-in
	 * reused for the popup and for refreshing the grid panel.
	 */
	private AlphaAnimation alphaAnim = null, alphaAnim2 = null;
	private Animation topInAnimation = null;

	/**
	 * Written only by trashAnim, just before the delete animation is built.
	 */
	private int trashX, trashY, listHeight;
	private Unlock unlock = null;

	private WebView revMobView = null;

	public final Handler cwjHandler = new Handler();
	private final Runnable refreshLockStatus = new Runnable() {
		@Override
		public void run() {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_cookfood);

		setupAd();

		// Must run before init, because init builds both adapters from categoryList and
		// itemsForCategory created here.
		getDataFromDb();
		
		init();

		// Must follow init, which finds plateParentAl and reads the screen size that the default
		// layouts below depend on.
		setDefaultBackgound();

		setDefaultPlateSrc();
		
		// 显示广告
		
		Unlock.getSharedUnlock(this).showAd();
	}

	private void setupAd() {
	}

	/**
	 * Category 6 supplies the default plate and category 2 the default apple, each from its first
	 * item. appleIv is created even when category 2 is empty, but it is only added to the layout
	 * when an item exists. The buffer is left holding category 2's items.
	 */
	private void setDefaultPlateSrc() {
		itemsForCategory.clear();
		dataEncapsulation.getItemsForCategory(itemsForCategory, 6);
		if (itemsForCategory.size() != 0) {
			int id = (Integer) itemsForCategory.get(0).get("imageName");
			setPlateIv(id);
		}
		itemsForCategory.clear();
		dataEncapsulation.getItemsForCategory(itemsForCategory, 2);
		// Flag 3 marks the apple: delete skips it and setControllPoint never enables copying for
		// it.
		appleIv = new TouchView(getApplicationContext(), itemParentAl,
				screenW, screenH, 3);
		if (itemsForCategory.size() != 0) {
			int id = (Integer) itemsForCategory.get(0).get("imageName");
			setAppleIv(id);
		}
	}

	/**
	 * create new image and add it to view
	 * 
	 * @param id
	 *            the resource id of image view
	 */
	private void setPlateIv(int id) {
		plateIv = new ImageView(getApplicationContext());
		plateIv.setImageResource(id);
		plateIv.setScaleType(ScaleType.FIT_CENTER);
		int ivWidth = 0;
		if (screenW <= screenH)
			ivWidth = screenW;
		else
			ivWidth = screenH;
		// The plate takes 75% of the shorter screen side and is centred horizontally; on 320x480,
		// ivWidth = 240, x = 40 and y = (int)(320*1.8/3) = 192.
		ivWidth = (int) (0.75 * ivWidth);
		LayoutParams params = new LayoutParams(ivWidth, LayoutParams.WRAP_CONTENT, (screenW - ivWidth) / 2,
				(int) (screenW * 1.8 / 3));
		plateParentAl.addView(plateIv, params);
	}

	private void setAppleIv(int id) {
		// The apple is a square sized to its bitmap's natural width, centred, with its top at a
		// third of the width; a 200 px bitmap on a 320 px screen gives x = 60, y = 106.
		int appleWidth = getBitmapById(id).getWidth();
		LayoutParams params = new LayoutParams(appleWidth, appleWidth,
				(screenW - appleWidth) / 2, screenW / 3);
		itemParentAl.addView(appleIv, params);
		appleIv.setBitmap(getBitmapById(id));
		appleIv.setInterfacePoint(this);
		// RES_ID holds the drawable id that setControllPoint shows in the copy button.
		appleIv.setTag(R.id.RES_ID, id);
		itemParentAl.invalidate();

		// The apple starts selected so zoom and flip act on it at once; the copy tag stays at the
		// 0 set in init.
		currentItemView = appleIv;
		copyViewBt.setImageResource(id);
		copyViewBt.setScaleType(ScaleType.CENTER_INSIDE);
	}

	/**
	 * Callers check mediaPlayer for null after this, so a failed creation only leaves the screen
	 * silent.
	 */
	private void setBackgroundMusic() {
		try {
			mediaPlayer = MediaPlayer.create(this, R.raw.bgmusic);
			mediaPlayer.setLooping(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean getDataFromDb() {
		boolean ifSuccess = false;
		try {
			dataEncapsulation = new DataEncapsulation(this);
			categoryList = new ArrayList<Map<String, Object>>();
			itemsForCategory = new ArrayList<Map<String, Object>>();
			dataEncapsulation.getDataForCategory(categoryList);
			ifSuccess = true;
		} catch (Exception e) {
		}
		return ifSuccess;
	}

	/**
	 * Clearing first keeps items from two categories from mixing. On failure the list may be left
	 * empty, and the grid shows nothing.
	 */
	private boolean getItemsForCategory(int categoryID) {
		boolean ifSuccess = false;
		try {
			itemsForCategory.clear();
			dataEncapsulation.getItemsForCategory(itemsForCategory, categoryID);
			ifSuccess = true;
		} catch (Exception e) {
		}
		return ifSuccess;
	}

	private void init() {
		cupcakeApp = (CupcakeApp) getApplication();
		viewUtil = ViewUtil.getViewUtil(this);
		revMobView = new WebView(this);
		unlock = Unlock.getSharedUnlock(this);

		plateItemsAb = (AbsoluteLayout) findViewById(R.id.plate_items_ab);
		horizontalListView = (HorizontalListView) findViewById(R.id.category_lv);
		itemParentAl = (AbsoluteLayout) findViewById(R.id.itemOn_layout);
		plateParentAl = (AbsoluteLayout) findViewById(R.id.plateOn_layout);
		gridViewBkRl = (RelativeLayout) findViewById(R.id.gridviewBk_rl);
		btsParentRl = (RelativeLayout) findViewById(R.id.cookfood_rlLayout);
		popupRl = (RelativeLayout) findViewById(R.id.popup_rl);

		gridView = (GridView) findViewById(R.id.res_items_gv);

		copyViewBt = (ImageButton) findViewById(R.id.blank_bt);
		deleteBt = (Button) findViewById(R.id.delete_bt);
		resetBt = (Button) findViewById(R.id.reset_bt);
		backBt = (Button) findViewById(R.id.back_bt);
		zoominBt = (Button) findViewById(R.id.zoomin_bt);
		zoomoutBt = (Button) findViewById(R.id.zoomout_bt);
		reverseBt = (Button) findViewById(R.id.reverse_bt);
		nextBt = (Button) findViewById(R.id.next_bt);
		soundBt = (Button) findViewById(R.id.sound_bt);

		nextIndicator = (ImageView) findViewById(R.id.nextindicator_iv);
		preIndicator = (ImageView) findViewById(R.id.preindicator_iv);

		listViewAdapter = new ListViewAdapter(getApplicationContext(),
				categoryList);
		horizontalListView.setAdapter(listViewAdapter);

		gridViewAdapter = new GridViewAdapter(this,
				itemsForCategory);

		horizontalListView.setOnItemClickListener(horizonListClickListener);
		horizontalListView.setOnTouchListener(this);
		gridView.setOnItemClickListener(gridViewClickListener);
		copyViewBt.setOnClickListener(this);
		// A tag of 0 tells the blank_bt handler that there is nothing to copy.
		copyViewBt.setTag(0);
		deleteBt.setOnClickListener(this);
		resetBt.setOnClickListener(this);
		backBt.setOnClickListener(this);
		zoominBt.setOnClickListener(this);
		zoomoutBt.setOnClickListener(this);
		reverseBt.setOnClickListener(this);
		nextBt.setOnClickListener(this);
		soundBt.setOnClickListener(this);
		plateItemsAb.setOnTouchListener(this);
		// Read here so every later size calculation uses the real display instead of the 320x480
		// defaults.
		screenW = getWindowManager().getDefaultDisplay().getWidth();
		screenH = getWindowManager().getDefaultDisplay().getHeight();

		alphaAnim2 = new AlphaAnimation(0.0f, 1.0f);
		alphaAnim2.setDuration(250);

		bottomoutAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide_bottom_out);
		topInAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_top_in);

		leftAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_left_slide);
		rightAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_right_slide);
		topAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_top_slide);
		bottomAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_bottom_slide);

		// The grid panel is hidden only when the slide-out ends, so it stays visible while moving.
		bottomoutAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				gridViewBkRl.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		// Fades 0.1 to 1 and back forever, one second each way. The previous indicator starts
		// hidden because the list starts at its first item.
		alphaAnim = new AlphaAnimation(0.1f, 1.0f);
		alphaAnim.setRepeatMode(Animation.REVERSE);
		alphaAnim.setRepeatCount(Animation.INFINITE);
		alphaAnim.setDuration(1000);
		nextIndicator.startAnimation(alphaAnim);
		preIndicator.setVisibility(View.INVISIBLE);

		setBackgroundMusic();
		// Up to 10 simultaneous streams on the music stream; the returned id is stored for play
		// calls.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
		clickBtSound = soundPool.load(this.getApplicationContext(),
				R.raw.btappear, 0);
		// The icon follows the app-wide flag, not the local hasSound field.
		if (cupcakeApp.hasSound) {
			soundBt.setBackgroundResource(R.drawable.volume_icon);
		} else
			soundBt.setBackgroundResource(R.drawable.muteicon);

	}

	/**
	 * Category 0 holds backgrounds. Its first item is the default, and backgroundResId records it
	 * for the bundle sent on next.
	 */
	private void setDefaultBackgound() {
		itemsForCategory.clear();
		dataEncapsulation.getItemsForCategory(itemsForCategory, 0);
		if (itemsForCategory.size() != 0) {
			int backgroundRes = (Integer) itemsForCategory.get(0).get(
					"imageName");
			plateParentAl.setBackgroundResource(backgroundRes);
			backgroundResId = backgroundRes;
		}

	}

	private Handler handler = new Handler();
	// fades out the popup buttons if they are still visible
	private Runnable runnable = new Runnable() {
		public void run() {
			// The popup may already be gone if it was hidden before the delay ran out.
			if (popupRl.getVisibility() == View.VISIBLE) {

				AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
				alphaAnim.setDuration(500);

				alphaAnim.setAnimationListener(new AnimationListener() {

					public void onAnimationEnd(Animation animation) {
						popupRl.setVisibility(View.GONE);

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationStart(Animation animation) {

					}
				});

				popupRl.startAnimation(alphaAnim);
			}

		}
	};

	/**
	 * Cancelling the pending fade before reposting it means the popup hides 3 s after the last
	 * button use, not the first.
	 */
	private void pausePoprlGone() {
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 3000);
	}

	/**
	 * Adds an 8 px transparent border on every side, so a 100x60 bitmap becomes 116x76; the result
	 * is a mutable ARGB_8888 copy.
	 */
	private Bitmap padBitmap(Bitmap bitmap) {
		int pad = 8;

		Bitmap paddedBitmap = Bitmap.createBitmap(bitmap.getWidth()
				+ 2 * pad, bitmap.getHeight()
				+ 2 * pad, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(paddedBitmap);
		canvas.drawBitmap(bitmap, pad, pad, null);

		return paddedBitmap.copy(Bitmap.Config.ARGB_8888, true);
	}

	/**
	 * Decodes a new bitmap on every call; nothing is cached.
	 */
	private Bitmap getBitmapById(int resId) {

		return BitmapFactory.decodeResource(getApplicationContext()
				.getResources(), resId);

	}

	private Bitmap padBitmap(int resId) {

		return padBitmap(getBitmapById(resId));

	}

	/**
	 * Removes the glow from the previous selection, makes the touched view current and shows its
	 * image in the copy button. It then shows the popup or restarts its hide timer. Sprinkles
	 * (flag 2) and the apple (flag 3) get no glow and a copy tag of 0; every other item glows and
	 * makes its resource id the copy tag.
	 */
	@Override
	public void setControllPoint(TouchView imageView) {
		try {
			if (currentItemView != null && currentItemView.getGlowedFlag()) {
				currentItemView.trimGlowedEdge();
				currentItemView.setGlowedFlag(false);
			}
			currentItemView = imageView;

			copyViewBt.setImageResource((Integer) imageView
					.getTag(R.id.RES_ID));
			copyViewBt.setScaleType(ScaleType.CENTER_INSIDE);

			if (popupRl.getVisibility() == View.GONE) {
				popupRl.setVisibility(View.VISIBLE);
				alphaAnim2.setDuration(500);

				popupRl.startAnimation(alphaAnim2);
				// Only the first showing schedules the fade here; later touches go through
				// pausePoprlGone, which restarts the timer.
				handler.postDelayed(runnable, 3000);
			} else {
				pausePoprlGone();
			}
			if (currentItemView.getPlateFlag() == 3
					|| currentItemView.getPlateFlag() == 2) {
				copyViewBt.setTag(0);
			} else {
				currentItemView.addGlowedEdge();
				currentItemView.setGlowedFlag(true);
				copyViewBt.setTag(imageView.getTag(R.id.RES_ID));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * returns a random number from 0 to size - 1.
	 * */
	private int getIntRandom(int size) {
		Random random = new Random(); // 生成随机数
		return random.nextInt(size) % (size + 1);
	}

	/**
	 * Any id outside 0 to 3 leaves the view without an animation. The Animation objects are shared
	 * by every view that uses them.
	 */
	private void displayItemAnim(View iv, int animId) {
		switch (animId) {
		case LEFT_SLIDE:
			iv.startAnimation(leftAnim);
			break;
		case RIGHT_SLIDE:
			iv.startAnimation(rightAnim);
			break;
		case TOP_SLIDE:
			iv.startAnimation(topAnim);
			break;
		case BOTTOM_SLIDE:
			iv.startAnimation(bottomAnim);
			break;
		default:
			break;
		}
	}

	private void randomAnim(View iv) {
		int animId = getIntRandom(4);
		displayItemAnim(iv, animId);
	}

	/**
	 * The view is taken out of both layouts when the animation starts, since flag 1 views live in
	 * plateParentAl and the rest in itemParentAl; removing a view that is not a child does
	 * nothing.
	 */
	private class TrashAnimListener implements AnimationListener {

		private TouchView tv;

		public TrashAnimListener(TouchView touchView) {
			tv = touchView;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Clears the selection and the copy button. When the removed view is the sprinkles
			// layer, the null makes the next sprinkles pick build a new view.
			currentItemView = null;
			copyViewBt.setImageResource(R.drawable.blank);
			copyViewBt.setTag(0);

			if (tv.getPlateFlag() == 2)
				sprinklesTouchView = null;
			int id = (Integer) tv.getTag();
			allItemMap.remove(id);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			itemParentAl.removeView(tv);
			plateParentAl.removeView(tv);
		}

	}

	/**
	 * The removed flag stops a second delete tap from starting another animation on the same view.
	 * The set rotates once, shrinks to 10% and moves toward the delete button over 500 ms, and
	 * fillAfter keeps the last frame.
	 */
	public void trashAnim(TouchView imageView) {
		if (!imageView.isRemoved()) {
			imageView.setRemoveFlag(true);

			int ivX = imageView.getLeft();
			int ivY = imageView.getTop();

			trashX = deleteBt.getRight();
			trashY = deleteBt.getBottom();
			listHeight = horizontalListView.getBottom();

			AnimationSet animSet = new AnimationSet(true);
			Animation rotateAnim = new RotateAnimation(0.0f, 360.0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnim.setDuration(500);
			animSet.addAnimation(rotateAnim);

			Animation scaleAnim = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f);
			scaleAnim.setDuration(500);
			animSet.addAnimation(scaleAnim);

			// dx = -(ivX - trashX + deleteW/2); with the item's left edge at 200, the button's
			// right edge at 100 and a width of 40, dx = -120. dy likewise moves down by trashY +
			// listHeight - ivY - deleteH/2.
			Animation transAnim = new TranslateAnimation(0.0f,
					-(ivX - trashX + deleteBt.getWidth() / 2), 0.0f,
					(trashY + listHeight - ivY - deleteBt.getHeight() / 2));
			transAnim.setDuration(500);
			animSet.addAnimation(transAnim);
			animSet.setFillAfter(true);
			animSet.setAnimationListener(new TrashAnimListener(imageView));
			imageView.startAnimation(animSet);
		}

	}

	/**
	 * Frees ViewUtil's stored bitmaps; it runs before a new capture and before leaving the screen.
	 */
	private void clear() {
		viewUtil.clearBitmap();
	}

	/**
	 * The list position picks the mode for grid taps: 0 background, 1 sprinkles, 2 apple, 6 plate,
	 * anything else free items. The grid is re-enabled here because every grid tap disables it.
	 */
	AdapterView.OnItemClickListener horizonListClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {
			gridView.setEnabled(true);
			switch (position) {
			case 0:
				isBackgroundRes = true;
				isPlate = false;
				isApple = false;
				isSprinkles = false;
				break;
			case 1:
				isSprinkles = true;
				isBackgroundRes = false;
				isPlate = false;
				isApple = false;
				break;
			case 2:
				isApple = true;
				isBackgroundRes = false;
				isPlate = false;
				isSprinkles = false;
				break;
			case 6:
				isPlate = true;
				isApple = false;
				isBackgroundRes = false;
				isSprinkles = false;
				break;
			default:

				isBackgroundRes = false;
				isPlate = false;
				isApple = false;
				isSprinkles = false;
				break;
			}
			// Refills the shared buffer and re-sets the adapter so the grid redraws with the new
			// category.
			getItemsForCategory(position);
			gridViewAdapter.notifyDataSetChanged();
			gridView.setAdapter(gridViewAdapter);

			// A hidden panel slides in from the top; a visible one just flashes to show its
			// content changed.
			if (gridViewBkRl.getVisibility() == View.GONE) {
				gridViewBkRl.setVisibility(View.VISIBLE);
				gridViewBkRl.startAnimation(topInAnimation);
			} else if (gridViewBkRl.getVisibility() == View.VISIBLE) {
				gridViewBkRl.startAnimation(alphaAnim2);
			}

		}
	};

	/**
	 * Disables the grid so repeated taps cannot place several items while the panel slides out.
	 */
	AdapterView.OnItemClickListener gridViewClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {

			if (cupcakeApp.hasSound)
				soundPool.play(clickBtSound, 0.15f, 0.15f, 0, 0, 1.0f);
			gridView.setEnabled(false);

			if (gridViewBkRl.getVisibility() == View.VISIBLE) {
				gridViewBkRl.startAnimation(bottomoutAnimation);
			}
			// Positions 7 and up stay locked until unlock reports success; a locked tap shows the
			// poster and places nothing.
			if (!unlock.hasUnlocked() && position > 6) {
				unlock.showUnlockPoster();
			} else {
				if (gridViewBkRl.getVisibility() == View.VISIBLE) {
					gridViewBkRl.startAnimation(bottomoutAnimation);
				}
				// imageName holds the drawable resource id used for every mode below.
				int id = (Integer) itemsForCategory.get(position).get("imageName");

				if (isBackgroundRes) {
					plateParentAl.setBackgroundResource(id);
					backgroundResId = id;
				} else if (isPlate) {
					plateIv.setImageResource(id);
				}

				else if (isApple) {

					// The apple keeps its place and size; only its bitmap and RES_ID change, and
					// the copy button shows the new image.
					appleIv.setBitmap(getBitmapById(id));
					appleIv.setTag(R.id.RES_ID, id);
					copyViewBt.setImageResource(id);
					copyViewBt.setScaleType(ScaleType.CENTER_INSIDE);
				}

				else if (isSprinkles) {

					// A single sprinkles layer is reused. It is created on the first pick as a
					// square half the shorter side, centred, with its top at 0.3 of the width; on
					// 320x480 that is 160 px at x = 80, y = 96.
					if (sprinklesTouchView == null) {
						sprinklesTouchView = new TouchView(
								getApplicationContext(), itemParentAl, screenW,
								screenH, 2);

						int ivWidth = 0;
						if (screenW <= screenH)
							ivWidth = screenW;
						else
							ivWidth = screenH;
						ivWidth = (int) (0.5 * ivWidth);

						LayoutParams params = new LayoutParams(ivWidth, ivWidth, (screenW - ivWidth) / 2,
								(int) (screenW * 0.9 / 3));
						itemParentAl.addView(sprinklesTouchView, params);
						randomAnim(sprinklesTouchView);
					}

					sprinklesTouchView.setBitmap(getBitmapById(id));
					sprinklesTouchView.setInterfacePoint(CookFoodActivity.this);
					// Every pick gives the same sprinkles view a new number and a new map entry.
					itemViewCur++;
					allItemMap.put(String.valueOf(itemViewCur),
							sprinklesTouchView);
					sprinklesTouchView.setTag(itemViewCur);
					sprinklesTouchView.setTag(R.id.RES_ID, id);

					if (currentItemView != null && currentItemView.getGlowedFlag()) {
						currentItemView.trimGlowedEdge();
						currentItemView.setGlowedFlag(false);
					}

					copyViewBt.setImageResource(id);
					copyViewBt.setScaleType(ScaleType.CENTER_INSIDE);
					// Tag 0 keeps sprinkles from being copied; unlike free items they get no glow.
					copyViewBt.setTag(0);

					currentItemView = sprinklesTouchView;

				} else {
					// Free items use flag 0 and the layout's default params. They glow when added,
					// and their copy tag is the resource id, so the copy button can duplicate
					// them.
					TouchView imageView = new TouchView(getApplicationContext(),
							itemParentAl, screenW, screenH, 0);

					itemParentAl.addView(imageView);
					imageView.setBitmap(getBitmapById(id));
					imageView.setInterfacePoint(CookFoodActivity.this);
					randomAnim(imageView);

					itemViewCur++;
					imageView.setTag(itemViewCur);
					imageView.setTag(R.id.RES_ID, id);

					allItemMap.put(String.valueOf(itemViewCur), imageView);

					if (currentItemView != null && currentItemView.getGlowedFlag()) {
						currentItemView.trimGlowedEdge();
						currentItemView.setGlowedFlag(false);
					}

					currentItemView = imageView;
					currentItemView.addGlowedEdge();
					currentItemView.setGlowedFlag(true);

					copyViewBt.setImageResource(id);
					copyViewBt.setScaleType(ScaleType.CENTER_INSIDE);
					copyViewBt.setTag(id);
				}

			}

		}
	};

	@Override
	public void onClick(View v) {
		// Every button, including sound, plays the click when sound is on.
		if (cupcakeApp.hasSound)
			soundPool.play(clickBtSound, 0.15f, 0.15f, 0, 0, 1.0f);
		int id = v.getId();

		switch (id) {

		// 变大
		case R.id.zoomin_bt:
			// currentItemView is null after a delete or a reset, so these buttons then do nothing.
			if (this.currentItemView != null) {
				pausePoprlGone();
				currentItemView.setScale(TouchView.ZOOM_IN);
			}
			break;
		// 变小
		case R.id.zoomout_bt:
			if (this.currentItemView != null) {
				pausePoprlGone();
				currentItemView.setScale(TouchView.ZOOM_OUT);
			}
			break;
		// 反转
		case R.id.reverse_bt:
			if (this.currentItemView != null) {
				pausePoprlGone();
				currentItemView.reverse();
			}
			break;
		// Toggles the app-wide flag. If the player was never created, it is built again before
		// starting.
		case R.id.sound_bt:
			if (cupcakeApp.hasSound) {
				cupcakeApp.hasSound = false;
				soundBt.setBackgroundResource(R.drawable.muteicon);
				if (mediaPlayer != null)
					mediaPlayer.pause();
			} else {
				cupcakeApp.hasSound = true;
				soundBt.setBackgroundResource(R.drawable.volume_icon);
				if (mediaPlayer != null)
					mediaPlayer.start();
				else {
					setBackgroundMusic();
					if (mediaPlayer != null)
						mediaPlayer.start();
				}

			}
			break;

		case R.id.delete_bt:
			// The apple (flag 3) cannot be deleted.
			if (this.currentItemView != null && currentItemView.getPlateFlag() != 3) {

				// 删除
				trashAnim(currentItemView);
			}
			break;
		case R.id.back_bt:
			if (gridViewBkRl.getVisibility() == View.VISIBLE) {
				gridViewBkRl.startAnimation(bottomoutAnimation);
			}

			else {
				exitAffirm();

			}

			break;
		case R.id.blank_bt:
			// The tag is non-zero only while a copyable item is selected, and it is reset to 0
			// wherever currentItemView becomes null. The copy keeps the source's flag: flag 1
			// copies go into plateParentAl, others into itemParentAl.
			if ((Integer) copyViewBt.getTag() != 0) {
				TouchView imageView;
				int plateFlag = currentItemView.getPlateFlag();
				id = (Integer) copyViewBt.getTag();

				if (plateFlag == 1)
					imageView = new TouchView(this, plateParentAl, screenW,
							screenH, plateFlag);
				else
					imageView = new TouchView(this, itemParentAl, screenW,
							screenH, plateFlag);

				imageView.setBitmap(getBitmapById(id));
				imageView.setInterfacePoint(this);
				if (plateFlag == 1)
					plateParentAl.addView(imageView);
				else
					itemParentAl.addView(imageView);

				// The copy starts at the layout's default position and becomes the glowing
				// selection; the copy tag keeps the same id, so it can be copied again.
				randomAnim(imageView);
				itemViewCur++;
				imageView.setTag(itemViewCur);
				imageView.setTag(R.id.RES_ID, id);

				allItemMap.put(String.valueOf(itemViewCur), imageView);

				if (currentItemView != null && currentItemView.getGlowedFlag()) {
					currentItemView.trimGlowedEdge();
					currentItemView.setGlowedFlag(false);
				}
				currentItemView = imageView;

				currentItemView.addGlowedEdge();
				currentItemView.setGlowedFlag(true);

				copyViewBt.setImageResource(id);
				copyViewBt.setScaleType(ScaleType.CENTER_INSIDE);
			}

			break;

		case R.id.reset_bt:
			// Asks for confirmation before removing the placed items.
			new AlertDialog.Builder(this)
					.setTitle("Start over")
					.setIcon(null)
					.setMessage(R.string.start_over_tip)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Removes views from itemParentAl only, by keys "1" to "size";
									// plateParentAl and the apple are left as they are. Numbering
									// then restarts at 1.
									int size = allItemMap.size();
									for (int i = 0; i < size; i++) {
										itemParentAl.removeView(allItemMap
												.get("" + (i + 1)));
									}
									sprinklesTouchView = null;
									allItemMap.clear();
									itemViewCur = 0;
									currentItemView = null;
									copyViewBt.setImageResource(R.drawable.blank);
									copyViewBt.setTag(0);

								}

							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
			break;

		// 下一步
		case R.id.next_bt:

			// Blocks a second start while the next screen opens; onResume makes the button
			// clickable again.
			nextBt.setClickable(false);

			// The glow is removed first so it does not appear in the captured image.
			if (currentItemView != null && currentItemView.getGlowedFlag()) {
				currentItemView.trimGlowedEdge();
				currentItemView.setGlowedFlag(false);
			}

			clear();

			try {
				// Captures the items layout under index 0 and the plate layout under index 1 into
				// ViewUtil, after clear has freed earlier captures.
				viewUtil.getViewBitmap(itemParentAl, 0);
				viewUtil.getViewBitmap(plateParentAl, 1);
				Intent intent = new Intent(this, EatFoodActivity.class);
				Bundle bundle = new Bundle();

				bundle.putInt("from", 0); // 表明是从CookFood过来的

				bundle.putInt("backgroundResId", backgroundResId); // 传递当前选定的背景图片
				bundle.putBoolean("sound", hasSound); // 是否有声音
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {

		// Reads the app-wide flag on every resume, so the icon and the music follow its current
		// value.
		unlock = Unlock.getSharedUnlock(this);
		if (cupcakeApp.hasSound) {
			soundBt.setBackgroundResource(R.drawable.volume_icon);
			if (mediaPlayer != null)
				mediaPlayer.start();
			else {
				setBackgroundMusic();
				if (mediaPlayer != null)
					mediaPlayer.start();
			}

		} else {
			soundBt.setBackgroundResource(R.drawable.muteicon);
		}

		nextBt.setClickable(true);
		//友盟的集成
		MobclickAgent.onResume(this);
		super.onResume();
		

	}

	@Override
	protected void onPause() {

		try {
			// Pauses only while playing; onResume starts the music again when sound is on.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	// 系统资源的释放

	@Override
	public void onDestroy() {
		// Frees both audio players; the activity does not play sound after this.
		if (mediaPlayer != null)
			mediaPlayer.release();
		if (soundPool != null)
			soundPool.release();

		super.onDestroy();
	}

	/**
	 * Depth first: children's background callbacks are detached before the group's children are
	 * removed.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();
		boolean consumed = true;
		switch (id) {
		case R.id.plate_items_ab:

			// Touches on the plate area go to the selected item, so it can be moved even when the
			// touch starts outside it. With nothing selected the event is not consumed.
			if (currentItemView != null) {
				try {
					currentItemView.setFocusable(true);
					currentItemView.dispatchTouchEvent(event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				consumed = false;
			}
			break;

		case R.id.category_lv:

			// Waits 500 ms so mLeftViewIndex reflects where the list stopped. At -1 only the next
			// arrow shows, at 2 only the previous arrow, and otherwise both.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					switch (horizontalListView.mLeftViewIndex) {
					case -1:
						if (preIndicator.getVisibility() == View.VISIBLE) {
							preIndicator.setVisibility(View.INVISIBLE);
							preIndicator.clearAnimation();
						}
						if (nextIndicator.getVisibility() != View.VISIBLE) {
							nextIndicator.setVisibility(View.VISIBLE);
							nextIndicator.startAnimation(alphaAnim);
						}
						break;
					case 2:
						if (preIndicator.getVisibility() != View.VISIBLE) {
							preIndicator.setVisibility(View.VISIBLE);
							preIndicator.startAnimation(alphaAnim);
						}
						if (nextIndicator.getVisibility() == View.VISIBLE) {
							nextIndicator.setVisibility(View.INVISIBLE);
							nextIndicator.clearAnimation();
						}
						break;
					default:
						if (nextIndicator.getVisibility() == View.INVISIBLE) {
							nextIndicator.setVisibility(View.VISIBLE);
							nextIndicator.startAnimation(alphaAnim);
						}
						if (preIndicator.getVisibility() == View.INVISIBLE) {
							preIndicator.setVisibility(View.VISIBLE);
							preIndicator.startAnimation(alphaAnim);
						}
						break;

					}
				}
			}, 500);

			break;
		default:
			break;

		}

		return consumed;

	}

	/**
	 * Yes frees the captured bitmaps and closes the screen; No does nothing.
	 */
	private void exitAffirm() {
		new AlertDialog.Builder(this)
				.setTitle("Warning")
				.setMessage(R.string.return_home)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						clear();
						finish();
					}

				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes an open grid panel first and otherwise asks before leaving; in both
			// cases the key is consumed.
			if (gridViewBkRl.getVisibility() == View.VISIBLE) {
				gridViewBkRl.startAnimation(bottomoutAnimation);
			}

			else {
				exitAffirm();
			}
			break;

		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}

		return consumed;

	}

}
