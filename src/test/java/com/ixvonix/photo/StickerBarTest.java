/*
 * Checks the sticker bar. Opening it shows the ViewFlipper's second child. Each category button
 * opens a dialog, titled by its category, whose grid lists MyData's paths for that category.
 * Picking a sticker adds it to the shared add view with its three handles visible, and Apply flips
 * back. Each asset folder must hold exactly the listed files.
 */
package com.ixvonix.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixvonix.photo.CustomView.MyViewSticker;
import com.ixvonix.photo.Model.MyData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerBarTest {
	/**
	 * Each name gives a button id suffix, a MyData getter and an asset folder.
	 */
	private static final String[] CATEGORIES = { "anchor", "animal", "cross", "dragon", "flower",
			"love", "man", "other", "pattern", "phoenix", "skull" };

	@After
	public void tearDown() {
		Editor.reset();
	}

	@Test
	public void pickingAStickerPutsItOnThePhotoSelected() throws Exception {
		EffectActivity editor = Editor.open(Editor.jpeg("p.jpg", 640, 480, 0xfff0e0c0, 0));
		ViewFlipper flipper = editor.findViewById(R.id.vfp_activity_effect);
		editor.findViewById(R.id.btn_layout_bottombar_sticker).performClick();
		Editor.waitFor(() -> true);
		assertEquals(1, flipper.getDisplayedChild());

		editor.findViewById(R.id.btn_fragment_btbar_titlelisticon_anchor).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Anchor", ((TextView) dialog.findViewById(R.id.txv_dialog_title)).getText());
		// The dialog's back button closes it without adding any sticker.
		dialog.findViewById(R.id.btn_dialog_anim_sticker_back).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(EffectActivity.listSticker.isEmpty());

		// Index 2 is the third entry, so the sticker must match anchor/03.png.
		MyViewSticker sticker = Editor.pickSticker(editor,
				R.id.btn_fragment_btbar_titlelisticon_anchor, 2);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, EffectActivity.listSticker.size());
		// The sticker's parent must be the static add view the editor shares.
		assertSame(EffectActivity.frlFragmentContentImgstickerAddview, sticker.getParent());
		try (InputStream in = editor.getAssets().open("anchor/03.png")) {
			assertTrue(BitmapFactory.decodeStream(in).sameAs(sticker.getmBitmap()));
		}
		for (View handle : new View[] { sticker.getmPushView(), sticker.getmDelView(),
				sticker.getmFlipView() }) {
			assertEquals(View.VISIBLE, handle.getVisibility());
		}

		// Apply returns the flipper to its first child.
		editor.findViewById(R.id.btn_fragment_btbar_titlelisticon_apply).performClick();
		assertEquals(0, flipper.getDisplayedChild());
	}

	@Test
	public void eachCategoryOpensItsDialogWithAllItsStickers() throws Exception {
		EffectActivity editor = Editor.open(Editor.jpeg("p.jpg", 640, 480, 0xfff0e0c0, 0));
		editor.findViewById(R.id.btn_layout_bottombar_sticker).performClick();
		Editor.waitFor(() -> true);
		for (String category : CATEGORIES) {
			// Builds the id from the name; for example, anchor gives
			// btn_fragment_btbar_titlelisticon_anchor.
			int id = editor.getResources().getIdentifier(
					"btn_fragment_btbar_titlelisticon_" + category, "id", editor.getPackageName());
			editor.findViewById(id).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			String title = ((TextView) dialog.findViewById(R.id.txv_dialog_title)).getText().toString();
			// Titles are compared in lower case, so Anchor matches anchor.
			assertEquals(category, title.toLowerCase());
			assertEquals(stickers(category), adapterItems(dialog.findViewById(R.id.grv_dialog_anim_sticker)));
			dialog.dismiss();
		}
	}

	@Test
	public void eachAssetFolderHoldsExactlyTheListedFiles() throws Exception {
		AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
		for (String category : CATEGORIES) {
			List<String> files = new ArrayList<String>();
			for (String name : assets.list(category)) {
				files.add(category + "/" + name);
			}
			List<String> listed = stickers(category);
			// Both lists are sorted so that order does not matter, while duplicates and missing
			// files still fail the comparison.
			files.sort(null);
			listed.sort(null);
			assertEquals(listed, files);
		}
	}

	private static List<String> stickers(String category) throws Exception {
		// Capitalises the first letter to form the getter name; for example, love gives getLove.
		String getter = "get" + Character.toUpperCase(category.charAt(0)) + category.substring(1);
		// The list MyData returns is copied, so the sort above works on the copy.
		return new ArrayList<String>((List<String>) MyData.class.getMethod(getter).invoke(null));
	}

	private static List<String> adapterItems(GridView grid) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			items.add((String) grid.getAdapter().getItem(i));
		}
		return items;
	}
}
