/*
 * Inflates a bottom bar with eleven category sticker buttons, an apply button and an alpha seek
 * bar. Each button click is forwarded to the host activity through CommunicatorTitleListIcon as a
 * fixed int key plus a title. The communicator is taken from the activity in onAttach, which runs
 * before the view exists. Moving the seek bar changes the alpha of the sticker in
 * EffectActivity.listSticker at index ViewOnTouchListener.ID_CURENTLY, and the seek bar itself is
 * also exposed through a static field.
 */
package com.ixvonix.photo.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.ixvonix.photo.CustomBtnTitleSticker;
import com.ixvonix.photo.CustomView.ViewOnTouchListener;
import com.ixvonix.photo.EffectActivity;
import com.ixvonix.photo.R;

public class BtbarTitleListIconFragment extends Fragment implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Implemented by the host activity. Key 1 with the title "Apply" stands for the apply button,
	 * and keys 2 to 12 stand for the category buttons with their resource-string titles.
	 */
	public static interface CommunicatorTitleListIcon {
		void OnTitleListIconClickListener(int key, String title);
	}

	/**
	 * The eleven category buttons. onClick tells them apart by object reference, not by view id.
	 */
	private CustomBtnTitleSticker btnFragmentBtbarTitlelisticonAnchor,
			btnFragmentBtbarTitlelisticonAnimal,
			btnFragmentBtbarTitlelisticonCross,
			btnFragmentBtbarTitlelisticonDragon,
			btnFragmentBtbarTitlelisticonFlower,
			btnFragmentBtbarTitlelisticonLove,
			btnFragmentBtbarTitlelisticonMan,
			btnFragmentBtbarTitlelisticonOther,
			btnFragmentBtbarTitlelisticonPattern,
			btnFragmentBtbarTitlelisticonPhoenix,
			btnFragmentBtbarTitlelisticonSkull;

	private ImageButton btnFragmentBtbarTitlelisticonApply;
	/**
	 * Set from the host activity in onAttach, and stays null when the activity does not implement
	 * the interface.
	 */
	private CommunicatorTitleListIcon communicatorTitleListIcon;

	/**
	 * Static so other classes can reach the seek bar; it points at the view of the most recently
	 * created instance until that view is destroyed.
	 */
	public static SeekBar mSeekBarAlpha;

	/**
	 * Inflates without attaching to the container, because the fragment manager adds the returned
	 * view itself. InitView wires every listener before the view is returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_btbar_titlelisticon,
				container, false);
		InitView(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		// Lets go of this view's seek bar, and with it the activity; a newer instance's stays.
		if (mSeekBarAlpha == getView().findViewById(R.id.mSeekBarAlpha)) {
			mSeekBarAlpha = null;
		}
		super.onDestroyView();
	}

	/**
	 * Looks up every button and the seek bar in the inflated view and makes this fragment their
	 * listener, so onClick and onProgressChanged receive all their events.
	 */
	private void InitView(View view) {
		btnFragmentBtbarTitlelisticonAnchor = (CustomBtnTitleSticker) view
				.findViewById(R.id.btn_fragment_btbar_titlelisticon_anchor);
		btnFragmentBtbarTitlelisticonAnimal = (CustomBtnTitleSticker) view
				.findViewById(R.id.btn_fragment_btbar_titlelisticon_animal);
		btnFragmentBtbarTitlelisticonCross = (CustomBtnTitleSticker) view
				.findViewById(R.id.btn_fragment_btbar_titlelisticon_cross);
		btnFragmentBtbarTitlelisticonDragon = (CustomBtnTitleSticker) view
				.findViewById(R.id.btn_fragment_btbar_titlelisticon_dragon);
		btnFragmentBtbarTitlelisticonFlower = (CustomBtnTitleSticker) view
				.findViewById(R.id.btn_fragment_btbar_titlelisticon_flower);
		btnFragmentBtbarTitlelisticonLove = (CustomBtnTitleSticker) view
				.findViewById(R.id.btn_fragment_btbar_titlelisticon_love);
		btnFragmentBtbarTitlelisticonMan = (CustomBtnTitleSticker) view
				.findViewById(R.id.btn_fragment_btbar_titlelisticon_man);
		btnFragmentBtbarTitlelisticonOther = (CustomBtnTitleSticker) view
				.findViewById(R.id.btn_fragment_btbar_titlelisticon_other);
		btnFragmentBtbarTitlelisticonPattern = (CustomBtnTitleSticker) view
				.findViewById(R.id.btn_fragment_btbar_titlelisticon_pattern);
		btnFragmentBtbarTitlelisticonPhoenix = (CustomBtnTitleSticker) view
				.findViewById(R.id.btn_fragment_btbar_titlelisticon_phoenix);
		btnFragmentBtbarTitlelisticonSkull = (CustomBtnTitleSticker) view
				.findViewById(R.id.btn_fragment_btbar_titlelisticon_skull);
		btnFragmentBtbarTitlelisticonApply = (ImageButton) view
				.findViewById(R.id.btn_fragment_btbar_titlelisticon_apply);
		// Overwrites the static field, so from here on it refers to this instance's seek bar
		// rather than any earlier one.
		mSeekBarAlpha = (SeekBar) view.findViewById(R.id.mSeekBarAlpha);
		mSeekBarAlpha.setOnSeekBarChangeListener(this);
		btnFragmentBtbarTitlelisticonApply.setOnClickListener(this);
		btnFragmentBtbarTitlelisticonAnchor.setOnClickListener(this);
		btnFragmentBtbarTitlelisticonAnimal.setOnClickListener(this);
		btnFragmentBtbarTitlelisticonCross.setOnClickListener(this);
		btnFragmentBtbarTitlelisticonDragon.setOnClickListener(this);
		btnFragmentBtbarTitlelisticonFlower.setOnClickListener(this);
		btnFragmentBtbarTitlelisticonLove.setOnClickListener(this);
		btnFragmentBtbarTitlelisticonMan.setOnClickListener(this);
		btnFragmentBtbarTitlelisticonOther.setOnClickListener(this);
		btnFragmentBtbarTitlelisticonPattern.setOnClickListener(this);
		btnFragmentBtbarTitlelisticonPhoenix.setOnClickListener(this);
		btnFragmentBtbarTitlelisticonSkull.setOnClickListener(this);
	}

	/**
	 * Maps each button to a fixed key: anchor 2, animal 3, cross 4, dragon 5, flower 6, love 7,
	 * man 8, pattern 9, phoenix 10, skull 11, other 12 and apply 1. The host relies on these
	 * numbers, so changing a key changes what it does. Titles are read from the activity's
	 * resources on each click.
	 */
	@Override
	public void onClick(View btn) {

		if (btn == btnFragmentBtbarTitlelisticonAnchor) {
			communicatorTitleListIcon
					.OnTitleListIconClickListener(
							2,
							getActivity().getResources().getString(
									R.string.str_anchor));

		} else if (btn == btnFragmentBtbarTitlelisticonAnimal) {
			communicatorTitleListIcon
					.OnTitleListIconClickListener(
							3,
							getActivity().getResources().getString(
									R.string.str_animal));

		}

		else if (btn == btnFragmentBtbarTitlelisticonCross) {
			communicatorTitleListIcon
					.OnTitleListIconClickListener(
							4,
							getActivity().getResources().getString(
									R.string.str_cross));

		}

		else if (btn == btnFragmentBtbarTitlelisticonDragon) {
			communicatorTitleListIcon
					.OnTitleListIconClickListener(
							5,
							getActivity().getResources().getString(
									R.string.str_dragon));

		}

		else if (btn == btnFragmentBtbarTitlelisticonFlower) {
			communicatorTitleListIcon
					.OnTitleListIconClickListener(
							6,
							getActivity().getResources().getString(
									R.string.str_flower));

		}

		else if (btn == btnFragmentBtbarTitlelisticonLove) {
			communicatorTitleListIcon
					.OnTitleListIconClickListener(
							7,
							getActivity().getResources().getString(
									R.string.str_love));

		}

		else if (btn == btnFragmentBtbarTitlelisticonMan) {
			communicatorTitleListIcon
					.OnTitleListIconClickListener(
							8,
							getActivity().getResources().getString(
									R.string.str_man));

		}

		else if (btn == btnFragmentBtbarTitlelisticonPattern) {
			communicatorTitleListIcon.OnTitleListIconClickListener(9,
					getActivity().getResources().getString(
							R.string.str_pattern));

		}

		else if (btn == btnFragmentBtbarTitlelisticonPhoenix) {
			communicatorTitleListIcon.OnTitleListIconClickListener(10,
					getActivity().getResources().getString(
							R.string.str_phoenix));

		}

		else if (btn == btnFragmentBtbarTitlelisticonSkull) {
			communicatorTitleListIcon.OnTitleListIconClickListener(11,
					getActivity().getResources().getString(R.string.str_skull));

		}

		else if (btn == btnFragmentBtbarTitlelisticonOther) {
			communicatorTitleListIcon.OnTitleListIconClickListener(12,
					getActivity().getResources().getString(R.string.str_other));

		} else if (btn == btnFragmentBtbarTitlelisticonApply) {
			communicatorTitleListIcon.OnTitleListIconClickListener(1, "Apply");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement the interface throws ClassCastException here. It is
		// printed and swallowed, leaving the communicator null.
		try {
			communicatorTitleListIcon = (CommunicatorTitleListIcon) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs for every progress change, whether it comes from the user or from code, because
	 * fromUser is never checked.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Acts only when ViewOnTouchListener.ID_CURENTLY is not -1, and that value is then used as
		// the index into EffectActivity.listSticker.
		if (ViewOnTouchListener.ID_CURENTLY != -1) {
			// The float cast keeps the fraction, so progress 50 gives 0.5 where int division would
			// give 0. Values at or below 0.1 are raised to 0.1, so progress 5 gives 0.1 instead of
			// 0.05 and the sticker never turns fully transparent.
			float alpha = (float) progress / 100;
			if (alpha <= 0.1f) {
				alpha = 0.1f;
			}
			// Sets the alpha on the sticker's view and also stores it with setMyAlpha, so the
			// displayed alpha and the stored value stay equal.
			EffectActivity.listSticker
					.get(ViewOnTouchListener.ID_CURENTLY).getmView()
					.setAlpha(alpha);
			EffectActivity.listSticker
					.get(ViewOnTouchListener.ID_CURENTLY)
					.setMyAlpha(alpha);

		}
	}

	/**
	 * Left empty; only onProgressChanged reacts to the seek bar.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}
