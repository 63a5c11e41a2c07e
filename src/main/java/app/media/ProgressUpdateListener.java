/*
 * Copies each integer the progress animator produces into the owner's progress bar and its stored
 * progress field. Mode 0 expects a WebViewController target; any other mode expects a BrowserState
 * target.
 */
package app.media;

import android.animation.ValueAnimator;

final public class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	public final Object target;
	public final int mode;

	public ProgressUpdateListener(int mode, Object target) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		switch (mode) {
			case 0: {
				// The animator must produce Integer values, or this cast throws.
				final int progressValue = (int) animation.getAnimatedValue();

				WebViewController instance = ((WebViewController) target);

				instance.progressBar.setProgress(progressValue);
				instance.progressValue = progressValue;
			}
			break;
			default: {
				final int progressValue = (int) animation.getAnimatedValue();

				BrowserState instance = ((BrowserState) target);

				instance.progressBar.setProgress(progressValue);
				instance.progress = progressValue;
			}
			break;
		}
	}

}
