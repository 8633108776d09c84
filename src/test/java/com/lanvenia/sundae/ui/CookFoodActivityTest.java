/*
 * Drives CookFoodActivity under Robolectric through its views: clicks, synthetic touches and
 * dialog answers, with idle advancing the paused main looper so that animations and posted tasks
 * run. Items are placed with pick, which clicks the strip and then the grid, and the tests then
 * check the item layer's children, with the apple as child 0. The expected sizes and positions
 * assume a layer 320 pixels wide.
 */
package com.lanvenia.sundae.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lanvenia.sundae.CupcakeApp;
import com.lanvenia.sundae.util.HorizontalListView;
import com.lanvenia.sundae.util.TouchView;
import com.lanvenia.sundae.util.ViewUtil;

import cooking.games.sundae.R;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CookFoodActivityTest {

	private ActivityController<CookFoodActivity> controller;
	private CookFoodActivity activity;
	private ViewGroup itemLayer;
	private HorizontalListView strip;

	@Before
	public void setUp() {
		// Gives every media source a length and no delay, so that the activity can make its
		// player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(CookFoodActivity.class).setup();
		activity = controller.get();
		// Lets the work posted during start-up run before the views are looked up.
		idle(100);
		itemLayer = activity.findViewById(R.id.itemOn_layout);
		strip = activity.findViewById(R.id.category_lv);
	}

	@Test
	public void startShowsFirstBackgroundPlateAndAppleStripMusicAndAd() {
		View plateLayer = activity.findViewById(R.id.plateOn_layout);
		assertEquals(drawable("background_0"), resIdOf(plateLayer.getBackground()));
		ImageView plate = (ImageView) ((ViewGroup) plateLayer).getChildAt(0);
		assertEquals(drawable("plate_0"), resIdOf(plate.getDrawable()));
		// 240 wide at left 40 leaves 40 on each side of a 320 layer; the apple is centred the same
		// way and sits a third of that width down.
		assertEquals(240, plate.getWidth());
		assertEquals(40, plate.getLeft());
		TouchView apple = (TouchView) itemLayer.getChildAt(0);
		assertEquals(drawable("apple_0"), apple.getTag(R.id.RES_ID));
		assertEquals((320 - apple.getWidth()) / 2, apple.getLeft());
		assertEquals(320 / 3, apple.getTop());
		assertEquals(apple.getWidth(), apple.getHeight());
		assertEquals(drawable("apple_0"), resIdOf(((ImageButton) activity.findViewById(R.id.blank_bt)).getDrawable()));
		// One strip child for each category row.
		assertEquals(7, strip.getChildCount());
		assertNotNull(activity.findViewById(R.id.nextindicator_iv).getAnimation());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.preindicator_iv).getVisibility());
		assertTrue(mediaPlayer().isPlaying());
		// Exactly one entry under the tag "Unlock" is logged at start.
		assertEquals(1, ShadowLog.getLogsForTag("Unlock").size());
	}

	@Test
	public void tappingStripIconFillsGridAndShowsPanel() {
		View panel = activity.findViewById(R.id.gridviewBk_rl);
		GridView grid = activity.findViewById(R.id.res_items_gv);
		// tap goes through the strip's real touch path, so the gesture detector must report the
		// tap.
		tap(strip, 3);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertTrue(panel.getAnimation() instanceof TranslateAnimation);
		assertEquals(drawable("fruit_0"), ((Map<?, ?>) grid.getAdapter().getItem(0)).get("imageName"));
		// Lets the slide-in finish, so the second tap finds the panel open and gets a fade instead
		// of a slide.
		idle(1000);
		tap(strip, 2);
		assertTrue(panel.getAnimation() instanceof AlphaAnimation);
		assertEquals(drawable("apple_0"), ((Map<?, ?>) grid.getAdapter().getItem(0)).get("imageName"));
		assertEquals(8, grid.getAdapter().getCount());
	}

	@Test
	public void pickReplacesBackgroundPlateAndApple() {
		// Category 0 sets the background, 6 the plate and 2 the apple, which is swapped in place,
		// so one child remains.
		pick(0, 2);
		assertEquals(drawable("background_2"), resIdOf(activity.findViewById(R.id.plateOn_layout).getBackground()));
		pick(6, 3);
		ImageView plate = (ImageView) ((ViewGroup) activity.findViewById(R.id.plateOn_layout)).getChildAt(0);
		assertEquals(drawable("plate_3"), resIdOf(plate.getDrawable()));
		pick(2, 4);
		assertEquals(1, itemLayer.getChildCount());
		assertEquals(drawable("apple_4"), itemLayer.getChildAt(0).getTag(R.id.RES_ID));
	}

	@Test
	public void pickPlacesOneSprinklesViewAndNewToppings() {
		pick(1, 0);
		// A second sprinkles pick replaces the first view instead of adding one, so the apple and
		// the sprinkles make two children.
		pick(1, 5);
		assertEquals(2, itemLayer.getChildCount());
		TouchView sprinkles = (TouchView) itemLayer.getChildAt(1);
		assertEquals(drawable("sprinkles_5"), sprinkles.getTag(R.id.RES_ID));
		TouchView topping = pick(4, 1);
		assertEquals(3, itemLayer.getChildCount());
		assertNotNull(topping.getAnimation());
		assertTrue(topping.getGlowedFlag());
		// After the entry animation the panel is hidden and the grid is disabled.
		idle(1000);
		assertEquals(160, sprinkles.getWidth());
		assertEquals(View.GONE, activity.findViewById(R.id.gridviewBk_rl).getVisibility());
		assertFalse(activity.findViewById(R.id.res_items_gv).isEnabled());
	}

	@Test
	public void lockedItemShowsPosterAndPlacesNothing() {
		// Position 7 of category 3 is locked: a toast appears and no child is added.
		pick(3, 7);
		assertEquals(1, itemLayer.getChildCount());
		assertEquals("This item is locked.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void touchingItemMakesItCurrentAndShowsPopupForThreeSeconds() {
		TouchView first = pick(3, 0);
		TouchView second = pick(4, 0);
		View popup = activity.findViewById(R.id.popup_rl);
		touch(first, MotionEvent.ACTION_DOWN, 5, 5, 0);
		assertTrue(first.getGlowedFlag());
		assertFalse(second.getGlowedFlag());
		assertEquals(drawable("fruit_0"), resIdOf(((ImageButton) activity.findViewById(R.id.blank_bt)).getDrawable()));
		assertEquals(View.VISIBLE, popup.getVisibility());
		idle(2000);
		activity.findViewById(R.id.zoomin_bt).performClick();
		// The timing shows that a button press restarts the three seconds: 4.5 s after the touch
		// but 2.5 s after zoom in the popup is still shown, and 4 s after zoom in it is gone.
		idle(2500);
		assertEquals(View.VISIBLE, popup.getVisibility());
		idle(1500);
		assertEquals(View.GONE, popup.getVisibility());
	}

	@Test
	public void dragMovesCurrentItemOnItselfAndFromEmptyPlate() {
		TouchView item = pick(3, 0);
		// Waits out the item's entry animation so that its left and top are final.
		idle(1000);
		int left = item.getLeft(), top = item.getTop();
		View root = activity.findViewById(R.id.cookfood_rlLayout);
		drag(root, left + 20, top + 20, 30, 20);
		assertEquals(left + 30, item.getLeft());
		assertEquals(top + 20, item.getTop());
		// A drag that starts at (20, 300), off the item, still moves the current item, to left +
		// 30 - 10 and top + 20 + 10.
		drag(root, 20, 300, -10, 10);
		assertEquals(left + 20, item.getLeft());
		assertEquals(top + 30, item.getTop());
	}

	@Test
	public void zoomButtonsMakeCurrentItemBiggerAndSmaller() {
		TouchView item = pick(3, 0);
		activity.findViewById(R.id.zoomin_bt).performClick();
		assertTrue(item.getScaleX() > 1 && item.getScaleY() > 1);
		activity.findViewById(R.id.zoomout_bt).performClick();
		// Two steps out from 1.2 give about 0.83.
		activity.findViewById(R.id.zoomout_bt).performClick();
		assertTrue(item.getScaleX() < 1 && item.getScaleY() < 1);
	}

	@Test
	public void reverseButtonMirrorsCurrentItem() {
		TouchView item = pick(3, 0);
		activity.findViewById(R.id.reverse_bt).performClick();
		// An exact compare works because mirroring only negates the scale.
		assertEquals(-1f, item.getScaleX(), 0f);
		activity.findViewById(R.id.reverse_bt).performClick();
		assertEquals(1f, item.getScaleX(), 0f);
	}

	@Test
	public void copyAddsAnotherFreeItemButNotOfTheApple() {
		TouchView item = pick(5, 2);
		activity.findViewById(R.id.blank_bt).performClick();
		assertEquals(3, itemLayer.getChildCount());
		TouchView copy = (TouchView) itemLayer.getChildAt(2);
		assertEquals(drawable("cream_2"), copy.getTag(R.id.RES_ID));
		assertTrue(copy.getGlowedFlag());
		assertFalse(item.getGlowedFlag());
		touch(itemLayer.getChildAt(0), MotionEvent.ACTION_DOWN, 5, 5, 0);
		// With the apple current, copy adds nothing and the count stays at 3.
		activity.findViewById(R.id.blank_bt).performClick();
		assertEquals(3, itemLayer.getChildCount());
	}

	@Test
	public void deleteRemovesCurrentItemButNotTheApple() {
		pick(3, 0);
		activity.findViewById(R.id.delete_bt).performClick();
		// The count is read only after a second, so any work the delete posts has run.
		idle(1000);
		assertEquals(1, itemLayer.getChildCount());
		touch(itemLayer.getChildAt(0), MotionEvent.ACTION_DOWN, 5, 5, 0);
		// The apple, made current here, survives the delete.
		activity.findViewById(R.id.delete_bt).performClick();
		idle(1000);
		assertEquals(1, itemLayer.getChildCount());
	}

	@Test
	public void startOverYesClearsAllButTheAppleAndNoKeepsAll() {
		pick(1, 0);
		pick(3, 0);
		pick(4, 0);
		activity.findViewById(R.id.reset_bt).performClick();
		answer(DialogInterface.BUTTON_NEGATIVE);
		// The apple plus three picks make four children; No leaves them all.
		assertEquals(4, itemLayer.getChildCount());
		activity.findViewById(R.id.reset_bt).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, itemLayer.getChildCount());
		assertEquals(drawable("apple_0"), itemLayer.getChildAt(0).getTag(R.id.RES_ID));
	}

	@Test
	public void soundButtonSwapsIconMusicAndAppFlag() {
		CupcakeApp app = (CupcakeApp) activity.getApplication();
		View sound = activity.findViewById(R.id.sound_bt);
		sound.performClick();
		assertFalse(app.hasSound);
		assertFalse(mediaPlayer().isPlaying());
		assertEquals(R.drawable.muteicon, resIdOf(sound.getBackground()));
		sound.performClick();
		assertTrue(app.hasSound);
		assertTrue(mediaPlayer().isPlaying());
		assertEquals(R.drawable.volume_icon, resIdOf(sound.getBackground()));

		// When the player cannot be made, sound on and resume go on without music.
		ShadowMediaPlayer.setMediaInfoProvider(source -> null);
		// Sound is off before the new activity starts, so it starts no music; turning sound on and
		// then pausing and resuming must not fail without a player.
		app.hasSound = false;
		controller = Robolectric.buildActivity(CookFoodActivity.class).setup();
		activity = controller.get();
		activity.findViewById(R.id.sound_bt).performClick();
		controller.pause().resume();
		assertTrue(app.hasSound);
		assertNull(mediaPlayer());
	}

	@Test
	public void backClosesOpenPanelElseAsksAndYesEndsTheScreen() {
		tap(strip, 0);
		idle(1000);
		// With the panel open, back only closes it, and no dialog is shown.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(1000);
		assertEquals(View.GONE, activity.findViewById(R.id.gridviewBk_rl).getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		activity.findViewById(R.id.back_bt).performClick();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	/**
	 * NATIVE graphics mode makes the snapshots hold real pixels for getPixel.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void nextSnapshotsBothLayersAndOpensEatScreen() {
		TouchView topping = pick(3, 0);
		pick(4, 0);
		pick(0, 3);
		idle(1000);
		activity.findViewById(R.id.next_bt).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(EatFoodActivity.class.getName(), intent.getComponent().getClassName());

		// Built from the started intent, so the background id arrives as that intent's extra.
		EatFoodActivity eat = Robolectric.buildActivity(EatFoodActivity.class, intent).setup().get();
		assertEquals(drawable("background_3"), resIdOf(eat.findViewById(R.id.eatfood_fl).getBackground()));
		Bitmap items = ((BitmapDrawable) ((ImageView) eat.findViewById(R.id.items_snapshot_iv)).getDrawable()).getBitmap();
		Bitmap plates = ((BitmapDrawable) ((ImageView) eat.findViewById(R.id.plate_snapshot_iv)).getDrawable()).getBitmap();
		// This is the same object, not a copy: EatFoodActivity shows the snapshot that the cook
		// screen kept.
		assertSame(ViewUtil.getViewUtil(eat).getBitmap(0), items);
		assertEquals(itemLayer.getWidth(), items.getWidth());
		// the item layer holds the topping on a clear ground; the plate layer carries the background
		assertEquals(0xFF, items.getPixel(topping.getLeft() + 20, topping.getTop() + 20) >>> 24);
		// Shifting by >>> 24 leaves only the alpha byte of each pixel.
		assertEquals(0, items.getPixel(2, 2) >>> 24);
		assertEquals(0xFF, plates.getPixel(2, 2) >>> 24);
	}

	@Test
	public void draggingStripScrollsItAndIndicatorsFollow() {
		View previous = activity.findViewById(R.id.preindicator_iv);
		View next = activity.findViewById(R.id.nextindicator_iv);
		// With 80-pixel children in a 320 strip, moving the content 100 to the left takes child 0
		// wholly off the edge, so the index is 0.
		drag(strip, 200, 30, -100, 0);
		assertEquals(0, strip.mLeftViewIndex);
		assertEquals(View.VISIBLE, previous.getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());
		// 300 would pass the limit of 240, so the scroll stops there, where child 2 ends at the
		// edge and the index is 2.
		drag(strip, 200, 30, -200, 0);
		assertEquals(2, strip.mLeftViewIndex);
		assertEquals(View.INVISIBLE, next.getVisibility());
		// 290 to the right is more than the whole scroll range, so the strip stops at its left end
		// with index -1.
		drag(strip, 20, 30, 290, 0);
		assertEquals(-1, strip.mLeftViewIndex);
		assertEquals(View.INVISIBLE, previous.getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());
	}

	@Test
	public void stripScrollsPastNeitherEnd() {
		long t = SystemClock.uptimeMillis();
		// Steps of 100 pixels every 10 ms followed by an immediate lift make the detector report a
		// fling.
		touch(strip, MotionEvent.ACTION_DOWN, 300, 30, t);
		touch(strip, MotionEvent.ACTION_MOVE, 200, 30, t + 10);
		touch(strip, MotionEvent.ACTION_MOVE, 100, 30, t + 20);
		touch(strip, MotionEvent.ACTION_UP, 100, 30, t + 30);
		// Three seconds let the fling's chain of posted layouts finish.
		idle(3000);
		assertEquals(2, strip.mLeftViewIndex);
		// The fling stops at the right end, where the last child's right edge meets the strip's.
		assertEquals(strip.getWidth(), strip.getChildAt(6).getRight());
		drag(strip, 10, 30, 310, 0);
		assertEquals(-1, strip.mLeftViewIndex);
		assertEquals(0, strip.getChildAt(0).getLeft());
	}

	@Test
	public void pauseStopsMusicAndResumeRestartsItWhenSoundIsOn() {
		activity.findViewById(R.id.next_bt).performClick();
		// next is clicked first, so the check below covers next being clickable again after
		// resume.
		controller.pause();
		assertFalse(mediaPlayer().isPlaying());
		controller.resume();
		assertTrue(mediaPlayer().isPlaying());
		assertTrue(activity.findViewById(R.id.next_bt).isClickable());
		activity.findViewById(R.id.sound_bt).performClick();
		controller.pause().resume();
		// With sound off, resume leaves the music stopped.
		assertFalse(mediaPlayer().isPlaying());
	}

	private int drawable(String name) {
		// Resolves a drawable by name in the app's package, giving 0 if there is none.
		return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
	}

	private static int resIdOf(Drawable drawable) {
		// Robolectric's shadow records the resource id that a drawable was loaded from.
		return shadowOf(drawable).getCreatedFromResId();
	}

	private MediaPlayer mediaPlayer() {
		// Reads the activity's private field by name, so renaming that field breaks these tests.
		return ReflectionHelpers.getField(activity, "mediaPlayer");
	}

	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void touch(View target, int action, float x, float y, long time) {
		MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
		target.dispatchTouchEvent(event);
		event.recycle();
	}

	/** a slow drag: the finger stops before it lifts, so nothing flings */
	private void drag(View target, float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		touch(target, MotionEvent.ACTION_DOWN, x, y, t);
		touch(target, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, t + 10);
		touch(target, MotionEvent.ACTION_MOVE, x + dx, y + dy, t + 20);
		// This last move, 280 ms after the previous one at the same point, is what brings the
		// velocity at lift down to zero.
		touch(target, MotionEvent.ACTION_MOVE, x + dx, y + dy, t + 300);
		touch(target, MotionEvent.ACTION_UP, x + dx, y + dy, t + 300);
		// Lets the layouts that the drag requested run.
		idle(600);
	}

	/** taps the strip's icon of the given category */
	private void tap(HorizontalListView target, int category) {
		View icon = target.getChildAt(category);
		// x is the icon's centre, so onSingleTapUp finds the icon by its left and right edges.
		float x = (icon.getLeft() + icon.getRight()) / 2f;
		long t = SystemClock.uptimeMillis();
		touch(target, MotionEvent.ACTION_DOWN, x, 30, t);
		touch(target, MotionEvent.ACTION_UP, x, 30, t + 50);
	}

	/** picks the item at the grid position of a category, as the strip and grid hand them on; returns the newest item */
	private TouchView pick(int category, int position) {
		// Calls the item-click path directly and skips touch; the position and the id are both the
		// category index.
		strip.performItemClick(strip.getChildAt(category), category, category);
		// Lets the panel open and the grid lay out, so that the grid's child at position exists.
		idle(500);
		GridView grid = activity.findViewById(R.id.res_items_gv);
		grid.performItemClick(grid.getChildAt(position), position, position);
		// After a pick that replaces something, this is just the last child, not a new one.
		return (TouchView) itemLayer.getChildAt(itemLayer.getChildCount() - 1);
	}

	private void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Clicks the chosen button of the newest dialog; the idle then lets its handler's posted
		// work run.
		dialog.getButton(button).performClick();
		idle(100);
	}
}
