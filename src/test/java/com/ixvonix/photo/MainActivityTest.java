/*
 * Follows one pick from the launcher into the editor. The launcher must hand over a byte-for-byte
 * copy that sits directly in the cache directory. The editor must then show the decoded bitmap,
 * delete the copy and leave the picked file untouched.
 */
package com.ixvonix.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@After
	public void tearDown() {
		Editor.reset();
	}

	@Test
	public void galleryButtonOpensTheEditorOnACopyOfThePickedPhoto() throws Exception {
		File picked = Editor.jpeg("picked.jpg", 640, 480, 0xff33aa55, 0);
		byte[] pickedBytes = Files.readAllBytes(picked.toPath());
		Intent open = Editor.pick(picked);

		assertEquals(EffectActivity.class.getName(), open.getComponent().getClassName());
		File copy = new File(open.getStringExtra("url"));
		// The copy must sit directly in the cache directory, not in a subfolder.
		assertEquals(RuntimeEnvironment.getApplication().getCacheDir(), copy.getParentFile());
		assertArrayEquals(pickedBytes, Files.readAllBytes(copy.toPath()));

		EffectActivity editor = Robolectric.buildActivity(EffectActivity.class, open).setup().get();
		Editor.waitFor(() -> editor.myBitmap != null);
		ImageView photo = editor.findViewById(R.id.img_fragment_content_imgsticker_photo);
		// The photo view must hold the very bitmap object the editor keeps, not a copy of it.
		assertSame(editor.myBitmap, ((BitmapDrawable) photo.getDrawable()).getBitmap());
		// The copy is gone once the photo has loaded, while the original stays byte-for-byte the
		// same.
		assertFalse(copy.exists());
		assertTrue(picked.exists());
		assertArrayEquals(pickedBytes, Files.readAllBytes(picked.toPath()));
	}
}
