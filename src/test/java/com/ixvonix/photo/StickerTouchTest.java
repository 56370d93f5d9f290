/*
 * Robolectric tests for the sticker layer of the photo editor: setUp opens an editor on a
 * generated 640x480 JPEG and adds two stickers from the sticker bar, then each test drives touches
 * through the activity, clicks the handle views or moves the alpha seek bar and checks layout
 * margins, rotation, size, visibility and alpha. The seek bar and the sticker list are static
 * fields, and tearDown calls Editor.reset after every test.
 */
package com.ixvonix.photo;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.ixvonix.photo.CustomView.MyViewSticker;
import com.ixvonix.photo.fragments.BtbarTitleListIconFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickerTouchTest {
	private EffectActivity editor;
	/**
	 * second is added last, so tests that touch nothing expect the alpha bar to act on second and
	 * leave first alone.
	 */
	private MyViewSticker first, second;

	@Before
	public void setUp() throws Exception {
		editor = Editor.open(Editor.jpeg("p.jpg", 640, 480, 0xfff0e0c0, 0));
		first = Editor.pickSticker(editor, R.id.btn_fragment_btbar_titlelisticon_anchor, 2);
		second = Editor.pickSticker(editor, R.id.btn_fragment_btbar_titlelisticon_cross, 0);
	}

	@After
	public void tearDown() {
		Editor.reset();
	}

	@Test
	public void draggingAStickerMovesItAndItsHandles() {
		// Each sticker gives four left/top margin pairs, so even indices must grow by 30 and odd
		// ones shrink by 10, while first keeps every margin.
		int[] firstBefore = margins(first), before = margins(second);
		drag(second.getmView(), 30, -10);
		int[] after = margins(second);
		for (int i = 0; i < after.length; i += 2) {
			assertEquals(before[i] + 30, after[i]);
			assertEquals(before[i + 1] - 10, after[i + 1]);
		}
		assertArrayEquals(firstBefore, margins(first));
	}

	@Test
	public void touchingAStickerSelectsItAndPutsItsAlphaOnTheBar() {
		drag(second.getmView(), 80, 0);
		SeekBar bar = BtbarTitleListIconFragment.mSeekBarAlpha;
		// Progress 40 applies to second, which the drag above selected; a zero-length drag on
		// first then loads first's untouched alpha of 1.0 as 100, and touching second brings back
		// 40.
		bar.setProgress(40);
		drag(first.getmView(), 0, 0);
		assertEquals(100, bar.getProgress());
		assertEquals(View.VISIBLE, first.getmPushView().getVisibility());
		assertEquals(View.GONE, second.getmPushView().getVisibility());
		drag(second.getmView(), 0, 0);
		assertEquals(40, bar.getProgress());
		assertEquals(View.GONE, first.getmDelView().getVisibility());
		assertEquals(View.VISIBLE, second.getmDelView().getVisibility());
	}

	@Test
	public void theRotateHandleTurnsAndScalesAboutTheCentre() {
		View view = second.getmView();
		float[] c = Editor.center(view), p = Editor.center(second.getmPushView());
		// dx and dy run from the sticker's centre to its rotate handle.
		float dx = p[0] - c[0], dy = p[1] - c[1];
		Editor.touch(editor, ACTION_DOWN, p[0], p[1]);
		// (-dy, dx) is (dx, dy) turned 90 degrees at the same length, so the sticker turns 90
		// degrees and keeps its width of 100.
		Editor.touch(editor, ACTION_MOVE, c[0] - dy, c[1] + dx);
		assertEquals(90f, view.getRotation(), 0.5f);
		assertEquals(100, view.getWidth());
		// Twice the starting vector means no turn and a scale of 2, so 100 becomes 200.
		Editor.touch(editor, ACTION_MOVE, c[0] + 2 * dx, c[1] + 2 * dy);
		Editor.touch(editor, ACTION_UP, c[0] + 2 * dx, c[1] + 2 * dy);
		assertEquals(0f, view.getRotation(), 0.5f);
		assertEquals(200, view.getWidth());
		assertEquals(200, view.getHeight());
		// The centre stays put within 1 px, the rotate handle follows the finger, and the delete
		// and flip handles sit at the top corners, 100 px (half the new size) from the centre.
		assertArrayEquals(c, Editor.center(view), 1f);
		assertArrayEquals(new float[] { c[0] + 2 * dx, c[1] + 2 * dy },
				Editor.center(second.getmPushView()), 1f);
		assertArrayEquals(new float[] { c[0] - 100, c[1] - 100 },
				Editor.center(second.getmDelView()), 1f);
		assertArrayEquals(new float[] { c[0] + 100, c[1] - 100 },
				Editor.center(second.getmFlipView()), 1f);
	}

	@Test
	public void theFlipHandleMirrorsTheStickerAndBack() {
		Bitmap original = first.getmBitmap();
		first.getmFlipView().performClick();
		Bitmap flipped = ((BitmapDrawable) first.getmView().getDrawable()).getBitmap();
		int w = original.getWidth();
		// On row 50, column x of the flipped bitmap must equal column w-1-x of the original, so x
		// = 0 is matched with the last column.
		for (int x = 0; x < w; x++) {
			assertEquals(original.getPixel(w - 1 - x, 50), flipped.getPixel(x, 50));
		}
		// The bitmap must not be mirror-symmetric, otherwise the flip would not show; a second
		// click must give back the same pixels.
		assertFalse(original.sameAs(flipped));
		first.getmFlipView().performClick();
		assertTrue(original.sameAs(((BitmapDrawable) first.getmView().getDrawable()).getBitmap()));
	}

	@Test
	public void theDeleteHandleTakesTheStickerOffThePhoto() {
		second.getmDelView().performClick();
		Editor.waitFor(() -> true);
		assertFalse(second.getmView().isAttachedToWindow());
		assertTrue(first.getmView().isAttachedToWindow());
	}

	@Test
	public void theAlphaBarFadesTheSelectedStickerNoLowerThanATenth() {
		SeekBar bar = BtbarTitleListIconFragment.mSeekBarAlpha;
		bar.setProgress(50);
		assertEquals(0.5f, second.getmView().getAlpha(), 0.001f);
		assertEquals(0.5f, second.getMyAlpha(), 0.001f);
		assertEquals(1f, first.getmView().getAlpha(), 0f);
		bar.setProgress(5);
		// Progress 5 would mean 0.05, but alpha stops at 0.1.
		assertEquals(0.1f, second.getmView().getAlpha(), 0.001f);
	}

	@Test
	public void stickersAddedAfterASaveCanBeTouchedAndFaded() {
		Editor.save(editor);
		BtbarTitleListIconFragment.mSeekBarAlpha.setProgress(30);
		MyViewSticker third = Editor.pickSticker(editor, R.id.btn_fragment_btbar_titlelisticon_love, 0);
		// A zero-length drag selects the sticker added after the save, so the next bar move fades
		// it.
		drag(third.getmView(), 0, 0);
		BtbarTitleListIconFragment.mSeekBarAlpha.setProgress(50);
		assertEquals(0.5f, third.getmView().getAlpha(), 0.001f);
	}

	@Test
	public void aLaterEditorStartsWithNoStickerSelected() throws Exception {
		EffectActivity next = Editor.open(Editor.jpeg("q.jpg", 640, 480, 0xfff0e0c0, 0));
		next.findViewById(R.id.btn_layout_bottombar_sticker).performClick();
		Editor.waitFor(() -> true);
		BtbarTitleListIconFragment.mSeekBarAlpha.setProgress(30);
		// The static sticker list must not keep stickers from the earlier editor.
		assertTrue(EffectActivity.listSticker.isEmpty());
	}

	/**
	 * Down at the view's centre, then move and up at the centre plus the offset; an offset of zero
	 * works as a tap.
	 */
	private void drag(View view, float dx, float dy) {
		float[] c = Editor.center(view);
		Editor.touch(editor, ACTION_DOWN, c[0], c[1]);
		Editor.touch(editor, ACTION_MOVE, c[0] + dx, c[1] + dy);
		Editor.touch(editor, ACTION_UP, c[0] + dx, c[1] + dy);
	}

	/**
	 * Returns eight ints, left then top margin, for the sticker view and its rotate, delete and
	 * flip handles in that order.
	 */
	private static int[] margins(MyViewSticker sticker) {
		View[] views = { sticker.getmView(), sticker.getmPushView(), sticker.getmDelView(),
				sticker.getmFlipView() };
		int[] margins = new int[views.length * 2];
		for (int i = 0; i < views.length; i++) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) views[i].getLayoutParams();
			margins[2 * i] = lp.leftMargin;
			margins[2 * i + 1] = lp.topMargin;
		}
		return margins;
	}
}
