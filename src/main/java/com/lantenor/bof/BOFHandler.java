/*
 * Does UI work on the thread that owns this Handler: a centered ProgressBar that can be shown and
 * hidden, and a tap marker that grows and fades around a screen point. Callers send messages whose
 * what code picks the action. The spinner, the marker ImageView and its AnimationSet are built
 * lazily and cached, and the activity is held weakly, so each action does nothing once the
 * activity has been collected. When the tap animation ends, removal of the marker is queued back
 * onto this handler.
 */
package com.lantenor.bof;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class BOFHandler extends Handler implements AnimationListener {

	/**
	 * These what codes are read by handleMessage, and any other value is ignored.
	 */
	public final static int HANDLER_SHOW_ACTIVITY_CIRCLE = 1;
	public final static int HANDLER_HIDE_ACTIVITY_CIRCLE = 2;
	public final static int HANDLER_SHOW_TAP_SIGNAL = 3;

	private WeakReference<Activity> activity;
	private ProgressBar progressBar;

	private ImageView tapImageView;
	private AnimationSet tapAnimationSet;

	/**
	 * Payload carried in Message.obj for HANDLER_SHOW_TAP_SIGNAL; a null obj is skipped.
	 */
	public static class TapSignalMessage {
		private int positionX;
		private int positionY;
		private float scale;

		public int getPositionX() {
			return positionX;
		}

		public void setPositionX(int positionX) {
			this.positionX = positionX;
		}

		public int getPositionY() {
			return positionY;
		}

		public void setPositionY(int positionY) {
			this.positionY = positionY;
		}

		public float getScale() {
			return scale;
		}

		public void setScale(float scale) {
			this.scale = scale;
		}

		public TapSignalMessage(int positionX, int positionY, float scale) {
			this.positionX = positionX;
			this.positionY = positionY;
			this.scale = scale;
		}
	}

	public BOFHandler(Activity activity) {
		this.activity = new WeakReference<Activity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case HANDLER_SHOW_ACTIVITY_CIRCLE: {
			showActivityCircle();
			break;
		}

		case HANDLER_HIDE_ACTIVITY_CIRCLE: {
			hideActivityCircle();
			break;
		}

		case HANDLER_SHOW_TAP_SIGNAL: {
			TapSignalMessage msgObj = (TapSignalMessage) msg.obj;
			if (msgObj != null) {
				showTapSignal(msgObj.getPositionX(), msgObj.getPositionY(),
						msgObj.getScale());
			}
			break;
		}

		default:
			break;
		}
	}

	/**
	 * The parent check keeps repeated show messages from adding the cached spinner twice; it is
	 * centered at wrap-content size.
	 */
	private void showActivityCircle() {
		Activity theActivity = this.activity.get();
		if (theActivity != null) {
			if (this.progressBar == null) {
				this.progressBar = new ProgressBar(theActivity);
			}

			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			param.gravity = Gravity.CENTER;
			if (this.progressBar.getParent() == null) {
				theActivity.addContentView(this.progressBar, param);
			}
		}
	}

	/**
	 * Dropping the reference after detaching makes the next show build a fresh ProgressBar.
	 */
	public void hideActivityCircle() {
		Activity theActivity = this.activity.get();
		if (theActivity != null) {
			if (this.progressBar != null) {
				ViewGroup viewGroup = (ViewGroup) this.progressBar
						.getParent();
				viewGroup.removeView(this.progressBar);
				this.progressBar = null;
			}
		}
	}

	/**
	 * Only the call that first builds the marker applies scale; later calls reuse the cached
	 * ImageView and its bitmap.
	 */
	public void showTapSignal(int positionX, int positionY, float scale) {

		Activity theActivity = this.activity.get();
		if (theActivity != null) {

			if (this.tapImageView == null) {
				// The do-while(false) lets an asset read failure break out before anything is
				// stored, so tapImageView stays null, nothing shows, and the next call tries
				// again.
				do {
					Bitmap bitmap;

					// 现在外面传scale
					try {
						InputStream is = theActivity.getAssets().open(
								"SD/UI/CCB/select.png");
						bitmap = BitmapFactory.decodeStream(is);
						is.close();
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						// The int casts truncate: a 64x64 asset at scale 1.5 becomes 96x96, and 65
						// pixels at 0.5 become 32.
						bitmap = Bitmap.createScaledBitmap(bitmap,
								(int) (width * scale),
								(int) (height * scale), true);
					} catch (IOException ex) {
						break;
					}

					ImageView tapImageView = new ImageView(theActivity);
					tapImageView.setImageBitmap(bitmap);

					Matrix m = new Matrix();
					// An identity matrix with the MATRIX scale type draws the bitmap unscaled at
					// the view's top-left corner, which the margin math below depends on.
					m.postScale(1.0f, 1.0f);
					tapImageView.setScaleType(ScaleType.MATRIX);
					tapImageView.setImageMatrix(m);

					this.tapImageView = tapImageView;
				} while (false);
			}

			if (this.tapImageView != null) {

				// A view can have only one parent, so an earlier copy is detached before the
				// marker is added again at the new point.
				ViewGroup parent = (ViewGroup) this.tapImageView.getParent();
				if (parent != null) {
					parent.removeView(this.tapImageView);
				}

				FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT);

				int width = this.tapImageView.getDrawable()
						.getIntrinsicWidth();
				int height = this.tapImageView.getDrawable()
						.getIntrinsicHeight();
				// This centers the bitmap on the point: a 96x96 drawable at (200, 300) gets
				// margins 152 and 252.
				param.leftMargin = (int) (positionX - width * 0.5f);
				param.topMargin = (int) (positionY - height * 0.5f);

				theActivity.addContentView(this.tapImageView, param);

				// The set is built only once, so its pivot uses the marker size from the first
				// show; it scales from 30% to full size while fading out over 400 ms.
				if (this.tapAnimationSet == null) {

					// set animation
					AnimationSet animationSet = new AnimationSet(true);
					animationSet.setInterpolator(new AccelerateInterpolator());

					ScaleAnimation scaleAnimation = new ScaleAnimation(0.3f,
							1.0f, 0.3f, 1.0f, Animation.ABSOLUTE, width * 0.5f,
							Animation.ABSOLUTE, height * 0.5f);
					scaleAnimation.setDuration(400);
					animationSet.addAnimation(scaleAnimation);
					AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,
							0.0f);
					alphaAnimation.setDuration(400);
					animationSet.addAnimation(alphaAnimation);

					animationSet.setAnimationListener(this);

					this.tapAnimationSet = animationSet;
				}

				this.tapImageView.clearAnimation();

				this.tapImageView.startAnimation(this.tapAnimationSet);
			}
		}
	}

	/**
	 * The identity check limits removal to the tap set, and tapImageView is read when the queued
	 * runnable runs, so it detaches whatever marker is cached at that moment.
	 */
	@Override
	public void onAnimationEnd(final Animation animation) {
		this.post(new Runnable() {

			@Override
			public void run() {
				if (animation == tapAnimationSet) {
					ViewGroup parent = (ViewGroup) tapImageView.getParent();
					if (parent != null) {
						parent.removeView(tapImageView);
					}
				}
			}
		});
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
