/*
 * Produces lists of relative image paths for each sticker category. Each path is the category
 * folder, then a 1-based file number of at least two digits, then ".png". The constant for a
 * category is how many paths its getter produces, and every call builds a new list.
 */
package com.ixvonix.photo.Model;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MyData {

	/**
	 * Each count is the loop bound for its getter, so changing one changes how many numbered files
	 * that category lists; for example, ANCHOR 18 yields anchor/01.png to anchor/18.png.
	 */
	public static final int ANCHOR = 18;
	public static final int ANIMAL = 217;
	public static final int CROSS = 24;
	public static final int DRAGON = 92;
	public static final int FLOWER = 55;
	public static final int LOVE = 102;
	public static final int MAN = 77;
	public static final int OTHER = 96;
	public static final int PATTERN = 121;
	public static final int PHOENIX = 9;
	public static final int SKULL = 79;

	/**
	 * The "00" pattern pads to at least two digits without cutting longer numbers: 7 gives 07 and
	 * 100 gives 100. One instance is shared by all getters.
	 */
	public static DecimalFormat formatter = new DecimalFormat("00");

	public static List<String> getAnchor() {
		List<String> listSticker = new ArrayList<String>();
		for (int i = 0; i < ANCHOR; i++) {
			// i starts at 0, so i + 1 numbers the files from 01 upward.
			listSticker.add("anchor/" + formatter.format(i + 1) + ".png");
		}
		return listSticker;
	}

	public static List<String> getAnimal() {
		List<String> listSticker = new ArrayList<String>();
		// With 217 entries the numbering passes 99 and goes on as animal/100.png through
		// animal/217.png.
		for (int i = 0; i < ANIMAL; i++) {
			listSticker.add("animal/" + formatter.format(i + 1) + ".png");
		}
		return listSticker;
	}

	public static List<String> getCross() {
		List<String> listSticker = new ArrayList<String>();
		for (int i = 0; i < CROSS; i++) {
			listSticker.add("cross/" + formatter.format(i + 1) + ".png");
		}
		return listSticker;
	}

	public static List<String> getDragon() {
		List<String> listSticker = new ArrayList<String>();
		for (int i = 0; i < DRAGON; i++) {
			listSticker.add("dragon/" + formatter.format(i + 1) + ".png");
		}
		return listSticker;
	}

	public static List<String> getFlower() {
		List<String> listSticker = new ArrayList<String>();
		for (int i = 0; i < FLOWER; i++) {
			listSticker.add("flower/" + formatter.format(i + 1) + ".png");
		}
		return listSticker;
	}

	public static List<String> getLove() {
		List<String> listSticker = new ArrayList<String>();
		for (int i = 0; i < LOVE; i++) {
			listSticker.add("love/" + formatter.format(i + 1) + ".png");
		}
		return listSticker;
	}

	public static List<String> getMan() {
		List<String> listSticker = new ArrayList<String>();
		for (int i = 0; i < MAN; i++) {
			listSticker.add("man/" + formatter.format(i + 1) + ".png");
		}
		return listSticker;
	}

	public static List<String> getOther() {
		List<String> listSticker = new ArrayList<String>();
		for (int i = 0; i < OTHER; i++) {
			listSticker.add("other/" + formatter.format(i + 1) + ".png");
		}
		return listSticker;
	}

	public static List<String> getPattern() {
		List<String> listSticker = new ArrayList<String>();
		for (int i = 0; i < PATTERN; i++) {
			listSticker.add("pattern/" + formatter.format(i + 1) + ".png");
		}
		return listSticker;
	}

	public static List<String> getPhoenix() {
		List<String> listSticker = new ArrayList<String>();
		for (int i = 0; i < PHOENIX; i++) {
			listSticker.add("phoenix/" + formatter.format(i + 1) + ".png");
		}
		return listSticker;
	}

	public static List<String> getSkull() {
		List<String> listSticker = new ArrayList<String>();
		for (int i = 0; i < SKULL; i++) {
			listSticker.add("skull/" + formatter.format(i + 1) + ".png");
		}
		return listSticker;
	}

}
