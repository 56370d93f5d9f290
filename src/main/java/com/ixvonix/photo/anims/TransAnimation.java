/*
 * Loads the animation resource with the given id and starts it right away on the given view,
 * through one static helper.
 */
package com.ixvonix.photo.anims;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class TransAnimation {
	public static void setAnim(Context context, View view, int idAnim) {
		Animation animation = AnimationUtils.loadAnimation(context, idAnim);
		view.startAnimation(animation);
	}
}
