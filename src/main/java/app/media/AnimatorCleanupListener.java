/*
 * Detaches every listener from an owner's progressAnimator once its animation ends, so the
 * animator stops referring to them afterwards. The mode picks the owner type: mode 0 expects a
 * WebViewController target, and any other value expects a BrowserState target.
 */
package app.media;

import android.animation.Animator;

final public class AnimatorCleanupListener implements Animator.AnimatorListener {
	public final Object target;
	public final int mode;

	public AnimatorCleanupListener(int mode, Object instance) {
		target = instance;
		this.mode = mode;
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		switch (mode) {
			case 0: {

			}
			break;
			default: {

			}
			break;
		}
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		switch (mode) {
			case 0: {

			}
			break;
			default: {

			}
			break;
		}
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		switch (mode) {
			case 0: {
				// A target whose type does not match the mode throws ClassCastException here,
				// inside the animator's end callback.
				WebViewController override = ((WebViewController) target);

				override.progressAnimator.removeAllUpdateListeners();
				override.progressAnimator.removeAllListeners();
			}
			break;
			default: {
				BrowserState override = ((BrowserState) target);

				override.progressAnimator.removeAllUpdateListeners();
				override.progressAnimator.removeAllListeners();
			}
			break;
		}
	}

	@Override
	public void onAnimationStart(Animator animation) {
		switch (mode) {
			case 0: {

			}
			break;
			default: {

			}
			break;
		}
	}
}
