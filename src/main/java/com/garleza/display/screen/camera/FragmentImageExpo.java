/*
 * Shows a zoomable image in a TouchImageView inflated from fragment_expo_image, fitted to the view
 * with a maximum zoom of 100. While the fragment is resumed it turns off the two- and three-finger
 * Garleza gestures on the viewContainer layout, and onPause turns them back on. The screen's own
 * pinch and braille cursor callbacks do nothing, and getRealCount reports 0.
 */
package com.garleza.display.screen.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garleza.R;
import com.garleza.customComponents.RelativeLayoutGarlezaMain;
import com.garleza.customComponents.TouchImageView;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.gestures.GarlezaGesturesDetector;

public class FragmentImageExpo extends FragmentScreen implements View.OnTouchListener {

  protected TouchImageView imageView = null;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    super.onCreateView(inflater, container, savedInstanceState);

    View view = inflater.inflate(R.layout.fragment_expo_image, container, false);

    imageView = (TouchImageView) view.findViewById(R.id.fragment_expo_image_imageview);
    // The fragment itself is registered to receive the image view's touch events.
    imageView.setOnTouchListener(this);
    imageView.setMaxZoom(100f);
    imageView.setVisibility(View.VISIBLE);
    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

    return view;
  }

  /**
   * Both pinch callbacks are empty, so screen-level pinch events do not change the image.
   */
  @Override public void onPinchContinuous(GarlezaGesturesDetector aGestureDetector, float ZoomAdd) { }

  @Override public void onPinchThreshold(GarlezaGesturesDetector aGestureDetector, int aAction) {}

  @Override public void onBrailleCursorChanged(int position) { }

  /**
   * Disabled after super.onResume, so the multi-finger gestures stay off for as long as this
   * screen is resumed.
   */
  @Override public void onResume() {
    super.onResume();
    ((RelativeLayoutGarlezaMain) parent.findViewById(R.id.viewContainer)).setGarlezaGesture2FingersEnabled(false);
    ((RelativeLayoutGarlezaMain) parent.findViewById(R.id.viewContainer)).setGarlezaGesture3FingersEnabled(false);
  }

  /**
   * The gestures are restored before super.onPause, so other screens get them back as soon as this
   * one leaves the foreground.
   */
  @Override public void onPause() {
    ((RelativeLayoutGarlezaMain) parent.findViewById(R.id.viewContainer)).setGarlezaGesture2FingersEnabled(true);
    ((RelativeLayoutGarlezaMain) parent.findViewById(R.id.viewContainer)).setGarlezaGesture3FingersEnabled(true);
    super.onPause();
  }

  @Override public int getRealCount() {
    return 0;
  }
}
