/*
 * Shows a photo read from the path in the intent's "url" extra, lets the user place asset stickers
 * over it, and saves the combined picture as a JPEG in external storage. Bottom-bar buttons either
 * swap in the sticker-category fragment, confirm and run a save, or open the gallery screen. A
 * category pick comes back through OnTitleListIconClickListener, which opens a grid dialog whose
 * item clicks call addSticker. Placed stickers live in the static listSticker with indexTag as
 * their running id, and ViewOnTouchListener.ID_CURENTLY marks the newest one. A save first
 * flattens the sticker layer into myBitmap on the UI thread, then writes myBitmap on a background
 * thread.
 */
package com.ixvonix.photo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvonix.photo.Adapters.AnimStickerAdapter;
import com.ixvonix.photo.CustomView.MyViewSticker;
import com.ixvonix.photo.CustomView.ViewOnTouchListener;
import com.ixvonix.photo.Model.MyData;
import com.ixvonix.photo.asynctask.LoadPhotoFromUriTask;
import com.ixvonix.photo.fragments.BtbarTitleListIconFragment;
import com.ixvonix.photo.gallery.MainGalleryAPI;
import com.ixvonix.photo.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class EffectActivity extends FragmentActivity implements BtbarTitleListIconFragment.CommunicatorTitleListIcon {
	private FrameLayout frlFragmentContentImgstickerRootview;
	/**
	 * The current base picture: first the loaded photo, then each flattened result of
	 * SaveSticker(true); SaveImageToSdCard compresses whatever it holds.
	 */
	public Bitmap myBitmap;
	private DisplayImageOptions options;
	private ImageButton btnLayoutBottombarSticker, btnLayoutBottombarSave,
			btnLayoutBottombarFolder;
	private ViewFlipper vfpActivityEffect;
	private Animation fl_out, fl_in;
	private TextView txvLayoutBottombarTitle;
	private Fragment frBtBar;
	public static final int KEY_REQUEST_SHAREINTENT = 1;
	/**
	 * Holds the source file from the intent until a save, then the newly written JPEG; photo
	 * loading and onActivityResult delete whatever file it refers to at that moment.
	 */
	private File file;
	/**
	 * Static and reassigned on each onContentChanged; its first child is kept as the photo and
	 * every later child is a sticker view.
	 */
	public static FrameLayout frlFragmentContentImgstickerAddview;
	/**
	 * Screen size in pixels, filled from the default display in onCreate and 0 before that.
	 */
	public static int SCREEN_HEIGHT = 0;
	public static int SCREEN_WIDTH = 0;
	private ImageView imgFragmentContentImgstickerPhoto;
	private FragmentManager managerBtBar;
	private FragmentTransaction transactionBtBar;
	/**
	 * Static list of placed stickers in the order they were added; it is recreated in onCreate and
	 * emptied by SaveSticker.
	 */
	public static ArrayList<MyViewSticker> listSticker;
	private Context mContext = this;
	private int indexTag = 0;
	/**
	 * Starts as the source path, becomes the saved JPEG path, and is set to null when a save
	 * fails; the save toast chooses its text by testing it for null.
	 */
	private String imageResultPath;
	private Bitmap editBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since a window feature cannot be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_effect);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		SCREEN_WIDTH = dm.widthPixels;
		SCREEN_HEIGHT = dm.heightPixels;
		// A fresh list and an id of -1 mean no sticker exists or is current when the screen opens.
		listSticker = new ArrayList<MyViewSticker>();
		ViewOnTouchListener.ID_CURENTLY = -1;
		imageResultPath = getIntent().getStringExtra("url");
		// A missing "url" extra gives null here, and new File(null) throws NullPointerException.
		file = new File(imageResultPath);
		LoadPhotoFromUriTask loadCropPhotoTask = new LoadPhotoFromUriTask(this,
				new EventLoadPhotoCrop());
		// The bitmap arrives later in EventLoadPhotoCrop, so myBitmap stays null until then.
		loadCropPhotoTask.execute(Uri.fromFile(file));
		// These options serve both the async display and the blocking load in addSticker; ALPHA_8
		// keeps only an alpha channel for each pixel.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).showImageOnLoading(R.drawable.icon_load)
				.showImageForEmptyUri(R.drawable.icon_load_faild)
				.showImageOnFail(R.drawable.icon_load_faild)
				.considerExifParams(true)
				.bitmapConfig(Config.ALPHA_8).build();
	}

	/**
	 * setContentView calls this, so every view field is bound before onCreate reaches its next
	 * line.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		vfpActivityEffect = (ViewFlipper) findViewById(R.id.vfp_activity_effect);
		btnLayoutBottombarSticker = (ImageButton) findViewById(R.id.btn_layout_bottombar_sticker);
		btnLayoutBottombarSave = (ImageButton) findViewById(R.id.btn_layout_bottombar_save);
		btnLayoutBottombarFolder = (ImageButton) findViewById(R.id.btn_layout_bottombar_share);

		// Each button gets its own BtbarEvent, which tells them apart by comparing the clicked
		// view with these fields.
		btnLayoutBottombarSticker.setOnClickListener(new BtbarEvent());
		btnLayoutBottombarSave.setOnClickListener(new BtbarEvent());
		btnLayoutBottombarFolder.setOnClickListener(new BtbarEvent());

		fl_in = AnimationUtils
				.loadAnimation(this, R.anim.flipper_in_top);
		fl_out = AnimationUtils.loadAnimation(this,
				R.anim.flipper_out_top);
		txvLayoutBottombarTitle = (TextView) findViewById(R.id.txv_layout_bottombar_title);
		txvLayoutBottombarTitle.setTypeface(Typeface.createFromAsset(
				getAssets(), "fonts/BLACKFATDEMO_D.TTF"));

		frlFragmentContentImgstickerAddview = (FrameLayout) findViewById(R.id.frl_fragment_content_imgsticker_addview);
		frlFragmentContentImgstickerRootview = (FrameLayout) findViewById(R.id.frl_fragment_content_imgsticker_rootview);
		imgFragmentContentImgstickerPhoto = (ImageView) findViewById(R.id.img_fragment_content_imgsticker_photo);

	}

	class BtbarEvent implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Puts the category list in the bottom-bar container and flips the ViewFlipper to its
			// next child.
			if (v == btnLayoutBottombarSticker) {
				frBtBar = new BtbarTitleListIconFragment();
				changeFragmentBtBar(frBtBar);
				changeSlide();
			} else if (v == btnLayoutBottombarSave) {
				final Dialog dialog = new Dialog(EffectActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_saveimage);
				dialog.findViewById(R.id.btnYes).setOnClickListener(
						new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// saveImage only starts an AsyncTask, so the dialog closes while
								// the save is still running.
								saveImage();
								dialog.dismiss();
							}
						});
				dialog.findViewById(R.id.btnNo).setOnClickListener(
						new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				dialog.show();
			} else if (v == btnLayoutBottombarFolder) {
				startActivity(new Intent(mContext, MainGalleryAPI.class));
			}
		}
	}

	private void saveImage() {
		// onPreExecute runs on the UI thread, so SaveSticker(true), which measures and draws
		// views, runs there; doInBackground only compresses and writes myBitmap.
		new AsyncTask<Void, Void, Void>() {
			private Dialog dialog;

			protected void onPreExecute() {
				super.onPreExecute();
				dialog = new Dialog(EffectActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				dialog.setContentView(R.layout.progress_wheel);
				dialog.show();
				SaveSticker(true);
			}

			@Override
			protected Void doInBackground(Void... params) {
				SaveImageToSdCard();
				return null;
			}

			protected void onPostExecute(Void result) {
				dialog.dismiss();
				Toast.makeText(EffectActivity.this,
						imageResultPath != null ? "Image saved to: " + imageResultPath
								: "Can't save this image", Toast.LENGTH_SHORT)
						.show();
			}
		}.execute();
	}

	@Override
	public void OnTitleListIconClickListener(int key, String title) {
		// Control buttons are hidden on every sticker before any category action.
		isShowControllSticker(listSticker, false);
		// Keys 2 and up open a sticker dialog. Key 0 calls changeSlide in its case and again after
		// the switch, so it flips twice; key 1 flips once, and negative keys return without
		// flipping.
		if (key >= 2) {
			showAnimDialog(key, title);
		} else {
			switch (key) {
			case 0:
				changeSlide();
				break;
			case 1:
				break;
			default:
				return;
			}
			changeSlide();
		}
	}

	public void addSticker(String url) {

		// Each sticker gets the running counter as both tag and id; a save clears the list and
		// restarts the counter, so the tag is also the sticker's index in listSticker.
		final int myTag = indexTag;
		// The image is loaded twice: displayImage fills the sticker's view asynchronously, and
		// loadImageSync blocks the calling thread to get the bitmap the sticker keeps.
		MyViewSticker stickerView = new MyViewSticker(mContext, myTag);
		ImageLoader.getInstance().displayImage("assets://" + url,
				stickerView.getmView(), options, null);
		Bitmap mBitmap = ImageLoader
				.getInstance().loadImageSync("assets://" + url, options);
		stickerView.setmBitmap(mBitmap);
		stickerView.setTag(myTag);
		stickerView.setId(myTag);
		// The new sticker becomes the one ViewOnTouchListener treats as current.
		ViewOnTouchListener.ID_CURENTLY = myTag;
		frlFragmentContentImgstickerAddview.addView(stickerView);
		listSticker.add(stickerView);
		indexTag++;
	}

	/**
	 * Buttons are shown only when isshow is true and the list is not empty; in every other case
	 * the loop hides them, and an empty list does nothing.
	 */
	private void isShowControllSticker(ArrayList<MyViewSticker> arrayList,
			boolean isshow) {
		if (isshow && arrayList.size() != 0) {
			for (int i = 0; i < arrayList.size(); i++) {
				arrayList.get(i).setShowButton(true);
			}
		} else {
			for (int i = 0; i < arrayList.size(); i++) {
				arrayList.get(i).setShowButton(false);
			}
		}
	}

	/**
	 * With save true, the whole sticker layer is drawn into one bitmap and cropped to the root
	 * view's size around the centre. For example, a 1080x1500 layer and a 1080x1080 root give
	 * offsets (0, 210) and a 1080x1080 crop. With save false, myBitmap is put back and the
	 * stickers are dropped unmerged.
	 */
	public void SaveSticker(boolean save) {
		if (save)	{
			// Controls are hidden first so their buttons are not drawn into the saved picture.
			isShowControllSticker(listSticker, false);			
			// createBitmap throws IllegalArgumentException if the layer has not been laid out and
			// its width or height is still 0.
			editBitmap = Bitmap.createBitmap(frlFragmentContentImgstickerAddview.getWidth(),
					frlFragmentContentImgstickerAddview.getHeight(), Config.ARGB_8888);
			frlFragmentContentImgstickerAddview.draw(new Canvas(editBitmap));
			editBitmap = Bitmap.createBitmap(editBitmap,
					(editBitmap.getWidth() - frlFragmentContentImgstickerRootview
							.getWidth()) / 2,
					(editBitmap.getHeight() - frlFragmentContentImgstickerRootview
							.getHeight()) / 2,
					frlFragmentContentImgstickerRootview.getWidth(),
					frlFragmentContentImgstickerRootview.getHeight());
			// The flattened picture replaces the photo, so the stickers removed below stay visible
			// as part of the image.
			imgFragmentContentImgstickerPhoto.setImageBitmap(editBitmap);
			myBitmap = editBitmap;
		} else {
			imgFragmentContentImgstickerPhoto.setImageBitmap(myBitmap);
		}
		// keep the first child (the photo), drop every sticker view
		frlFragmentContentImgstickerAddview.removeViews(1,
				frlFragmentContentImgstickerAddview.getChildCount()-1);
		listSticker.clear();
		indexTag = 0;
		ViewOnTouchListener.ID_CURENTLY = -1;
	}

	public void showAnimDialog(int key, String title) {
		// This local list hides the static field of the same name; keys outside 2 to 12 leave it
		// null.
		List<String> listSticker = null;
		switch (key) {
		case 2:
			listSticker = MyData.getAnchor();
			break;
		case 3:
			listSticker = MyData.getAnimal();
			break;
		case 4:
			listSticker = MyData.getCross();
			break;
		case 5:
			listSticker = MyData.getDragon();
			break;
		case 6:
			listSticker = MyData.getFlower();
			break;
		case 7:
			listSticker = MyData.getLove();
			break;
		case 8:
			listSticker = MyData.getMan();
			break;
		case 9:
			listSticker = MyData.getPattern();
			break;
		case 10:
			listSticker = MyData.getPhoenix();
			break;
		case 11:
			listSticker = MyData.getSkull();
			break;
		case 12:
			listSticker = MyData.getOther();
			break;
		default:
			break;
		}
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_anim_sticker);
		ImageButton btnDialogAnimStickerBack = (ImageButton) dialog
				.findViewById(R.id.btn_dialog_anim_sticker_back);
		GridView grvDialogAnimSticker = (GridView) dialog
				.findViewById(R.id.grv_dialog_anim_sticker);
		TextView txvDialogTitle = (TextView) dialog
				.findViewById(R.id.txv_dialog_title);
		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/BLACKFATDEMO_D.TTF");
		txvDialogTitle.setText(title);
		txvDialogTitle.setTypeface(font);

		grvDialogAnimSticker.setAdapter(new AnimStickerAdapter(this, listSticker));
		grvDialogAnimSticker.setOnItemClickListener(new EventAddSticker(listSticker, dialog));

		btnDialogAnimStickerBack.setOnClickListener(new EventCloseStickerBar(dialog));
		dialog.show();
	}

	/**
	 * Keeps the dialog's list so a grid position picks the same path the adapter showed, then
	 * closes the dialog.
	 */
	class EventAddSticker implements OnItemClickListener {
		final List<String> stickers;
		final Dialog dialog;
		EventAddSticker(List<String>list, Dialog dialog){
			stickers = list;
			this.dialog = dialog;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			addSticker(stickers.get(position));
			dialog.dismiss();
		}
		
	}
	
	class EventCloseStickerBar implements OnClickListener {
		final Dialog dialog;
		EventCloseStickerBar(Dialog dialog){
			this.dialog = dialog;
		}
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
		
	}

	/**
	 * Sends the media-scanner broadcast for the saved file; updateMedia scans the same path
	 * through MediaScannerConnection.
	 */
	private void refreshGallery(File file) {
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(Uri.fromFile(file));
		sendBroadcast(mediaScanIntent);
	}

	/**
	 * Runs on the saveImage background thread and writes myBitmap as a quality-90 JPEG named
	 * "Photo_" plus the current epoch milliseconds in the IxvonixPhoto folder.
	 */
	private void SaveImageToSdCard() {
		String root = Environment.getExternalStorageDirectory().toString();
		File myDir = new File(root + "/IxvonixPhoto");
		// The result of mkdirs is ignored; a folder that already exists is fine, and any other
		// failure surfaces when the stream opens.
		myDir.mkdirs();
		String fname = "Photo_" + Calendar.getInstance().getTime().getTime()
				+ ".jpg";
		file = new File(myDir, fname);
		// The path is set before writing so the toast can show it; the catch block clears it on
		// failure.
		imageResultPath = file.getAbsolutePath();
		// A file already there is replaced; that happens only when two saves land in the same
		// millisecond.
		if (file.exists())
			file.delete();
		FileOutputStream out = null;
		// Any failure, including a null myBitmap, is logged and clears imageResultPath, so the
		// toast says the image was not saved.
		try {
			out = new FileOutputStream(file);
			// compress reports a failed write, such as a full storage, by returning false.
			if (!myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out))
				throw new IOException("Can't write " + file);
			out.flush();
			out.close();
			updateMedia(imageResultPath);
			this.refreshGallery(file);
		} catch (Exception e) {
			e.printStackTrace();
			imageResultPath = null;
		} finally {
			// Closes the stream when compress or flush threw; a second close does nothing.
			FileUtil.close(out);
		}
	}

	private void updateMedia(String filepath) {
		MediaScannerConnection.scanFile(this.getApplicationContext(),
				new String[] { filepath }, null, null);
	}

	/**
	 * The replace is committed asynchronously, so the new fragment is not attached yet when this
	 * returns.
	 */
	private void changeFragmentBtBar(Fragment fr) {
		managerBtBar = getSupportFragmentManager();
		transactionBtBar = managerBtBar.beginTransaction();
		transactionBtBar.replace(R.id.frl_activity_main_fragmentBtbar, fr);
		transactionBtBar.commit();
	}

	/**
	 * showNext wraps from the flipper's last child back to its first.
	 */
	private void changeSlide() {
		vfpActivityEffect.setInAnimation(fl_in);
		vfpActivityEffect.setOutAnimation(fl_out);
		vfpActivityEffect.showNext();
	}

	class EventLoadPhotoCrop implements
			LoadPhotoFromUriTask.CommunicatorLoadPhoto {

		@Override
		public void onPostExecute(Bitmap bitmap) {
			// On success the photo is shown and the source file is deleted, so from then on the
			// picture exists only in memory; on failure the screen closes.
			if (bitmap != null) {
				myBitmap = bitmap;
				imgFragmentContentImgstickerPhoto.setImageBitmap(myBitmap);
				if (file.exists())
					file.delete();
			} else {
				Toast.makeText(EffectActivity.this, "Can't load this photo",
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For KEY_REQUEST_SHAREINTENT the file is deleted whether the result is OK or cancelled;
		// other request or result codes leave it alone.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case KEY_REQUEST_SHAREINTENT:
				if (file.exists())
					file.delete();
				break;
			default:
				break;
			}
		} else if (resultCode == RESULT_CANCELED) {
			switch (requestCode) {
			case KEY_REQUEST_SHAREINTENT:
				if (file.exists())
					file.delete();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Set by a first back press and cleared by a posted task after 2000 ms; only a second press
	 * inside that window exits.
	 */
	boolean doubleBackToExitPressedOnce = false;

	@Override
	public void onBackPressed() {
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
		} else {
			this.doubleBackToExitPressedOnce = true;
			Toast.makeText(this, getString(R.string.str_exit_press),
					Toast.LENGTH_SHORT).show();
			// The Handler binds to the main thread's looper, so the reset runs on the UI thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;
				}
			}, 2000);
		}
	}

}
