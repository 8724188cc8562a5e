package com.garleza.tutorial.animations.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * The {@code AnimationFrame} Object is the low level implementation of Video Tutorial.
 * <p/>
 * If the wrapper of Animation Frame is the most complicated way to builds tutorial,
 * it also is the most flexible and powerful.
 * </p>
 */
public class AnimationFrame {
	
	/** Tag of this class */
	public static final String TAG = AnimationFrame.class.getSimpleName();
	
	// /////////////////////////////////////////////////////////
	//	Internal class
	// /////////////////////////////////////////////////////////
	/**
	 * The {@code AnimationComponent} class is a wrapper around a view, its animation and its layout parameters.
	 */
	public static class AnimationComponent {
		/**
		 * A view that is still attached to another parent cannot be added to the container, so
		 * each view should belong to one component only.
		 */
		protected View view = null;
		protected Animation animation = null;
		protected FrameLayout.LayoutParams layoutParams = null;
		
		/**
		 * The layout parameters are used when the view is added to the container. A null animation
		 * leaves that view still during startAnimation.
		 */
		public AnimationComponent(View view, Animation animation, FrameLayout.LayoutParams layoutParams) {
			this.view = view;
			this.animation = animation;
			this.layoutParams = layoutParams;
		}

		public View getView() {
			return this.view;
		}
		public Animation getAnimation() {
			return this.animation;
		}
		public FrameLayout.LayoutParams getLayoutParams() {
			return this.layoutParams;
		}
	}
	
	// /////////////////////////////////////////////////////////
	//	Java Constructors region
	// /////////////////////////////////////////////////////////
	/**
	 * Container holding the views of all animation components.
	 */
	private FrameLayout viewContainer = null;
	
	/**
	 * Components currently shown. Null until set, or after a null array is passed. Start and stop
	 * walk this array to reach each animation.
	 */
	protected AnimationComponent[] animationComponents = null;
	
	/**
	 * Current animation status of this frame. 
	 */
	private boolean isAnimated = false;
	
	/**
	 * Default constructor.
	 * @param context the context
	 */
	public AnimationFrame(Context context) {
		super();
		init(context);
	}
	/**
	 * Initialize the view container
	 * @param context
	 */
	private void init(Context context) {
		this.viewContainer = new FrameLayout(context);
	}

	/**
	 * Used for setting the content of the frame.
	 * <p/>
	 * Note this function removes the current views of the frame.
	 */
	public void setAnimationComponents(AnimationComponent... animationComponents) {
		// Remove all views.
		this.viewContainer.removeAllViews();
		
		// The old views are removed first, so a second call never leaves views from the earlier
		// set. A null array leaves the frame empty. Each element must be non-null, since getView()
		// is called on it.
		this.animationComponents = animationComponents;
		if(this.animationComponents != null) {
			for(AnimationComponent animationComponent: animationComponents) {
				viewContainer.addView(animationComponent.getView(), animationComponent.getLayoutParams());
			}
		}
	}
	
	/**
	 * Return the view containing all animated views.
	 * @return the FrameLayout view
	 */
	public View getView () {
		return this.viewContainer;
	}

	/**
	 * Is the frame currently animated
	 * @return true if the frame is animated
	 */
	public boolean isAnimated() {
		return this.isAnimated;
	}
	/**
	 * Start the animation of this Object if not already started.
	 * This function also mark the current animation status as animated.
	 */
	public void startAnimation() {
		// The flag makes repeated calls harmless: while animated, a second call does not restart
		// the animations from their beginning.
		if(!this.isAnimated()) {
			this.isAnimated = true;
			if(this.animationComponents != null) {
                for(AnimationComponent animationComponent: this.animationComponents) {
                    Animation animation = animationComponent.getAnimation();
                    if(animation != null) {
                        // The animation is attached to the view before start(), so the view draws
                        // it. Components without an animation are skipped.
                        animationComponent.getView().setAnimation(animation);
                        animation.start();
                    }
                }
            }
		}
	}
	/**
	 * Cancel the animation of this Object if currently animated.
	 * This function also mark the current animation status as not animated.
	 */
	public void stopAnimation() {
		if(this.isAnimated()) {
			// The flag is cleared even when there are no components, so a later startAnimation
			// runs again.
			this.isAnimated = false;
			if(this.animationComponents != null) {
				for(AnimationComponent animationComponent: this.animationComponents) {
					Animation animation = animationComponent.getAnimation();
					if(animation != null) {
						animationComponent.getAnimation().cancel();
					}
				}
			}
		}
	}
		
}
