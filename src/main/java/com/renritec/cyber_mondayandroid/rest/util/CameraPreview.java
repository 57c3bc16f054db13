/*
 * A ViewGroup that hosts a SurfaceView for the camera preview, scales it to fit and drives the
 * Camera through the surface lifecycle. setCamera reads the supported preview sizes and asks for a
 * new layout. onMeasure then picks a preview size close to the view's shape, and onLayout centres
 * the child at that aspect ratio. surfaceCreated attaches the display, and surfaceChanged sets
 * portrait orientation, applies the size, starts the preview with its callback and begins
 * autofocus. surfaceDestroyed stops focus and preview but does not release the camera.
 */
package com.renritec.cyber_mondayandroid.rest.util;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.AppLog;

import java.io.IOException;
import java.util.List;

public final class CameraPreview
  extends ViewGroup
  implements SurfaceHolder.Callback
{
  private Camera.AutoFocusCallback autoFocusCallback;
  private Camera camera;
  private Context context;
  /**
   * Set in onMeasure, and null until a measure pass runs after the supported sizes are known.
   */
  private Camera.Size previewSize;
  private Camera.PreviewCallback previewCallback;
  private SurfaceHolder surfaceHolder;
  private SurfaceView surfaceView;
  private List<Camera.Size> supportedPreviewSizes;
  private final String tag = "CameraPreview";
  
  public CameraPreview(Context context, Camera.PreviewCallback previewCallback, Camera camera, Camera.AutoFocusCallback autoFocusCallback)
  {
    super(context);
    AppLog.logMessage("CameraPreview", "CameraPreview constructor initialized.");
    this.context = context;
    this.camera = camera;
    this.previewCallback = previewCallback;
    this.autoFocusCallback = autoFocusCallback;
    this.surfaceView = new SurfaceView(context);
    addView(this.surfaceView);
    this.surfaceHolder = this.surfaceView.getHolder();
    this.surfaceHolder.addCallback(this);
    // Push-buffer surfaces are what camera preview needs on older platform versions.
    this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
  }
  
  public final void hideSurfaceView()
  {
    AppLog.logMessage("CameraPreview", " hideSurfaceView()");
    this.surfaceView.setVisibility(View.INVISIBLE);
  }
  
  protected final void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    // Only the first child, the SurfaceView, is placed, and only when the bounds changed.
    if ((changed) && (getChildCount() > 0))
    {
      AppLog.logMessage("CameraPreview", " onLayout()");
      View child = getChildAt(0);
      int viewWidth = right - left;
      int viewHeight = bottom - top;
      int previewWidth = viewWidth;
      int previewHeight = viewHeight;
      if (this.previewSize != null)
      {
        // Width and height are swapped because surfaceChanged rotates the preview by 90 degrees.
        previewWidth = this.previewSize.height;
        previewHeight = this.previewSize.width;
      }
      // View 1080x1920, preview 640x480 shown as 480x640: 691200 is not greater than 921600, so
      // height = 640*1080/480 = 1440, spanning y 240 to 1680. A wider view is pillarboxed instead.
      if (viewWidth * previewHeight > viewHeight * previewWidth)
      {
        int scaledWidth = previewWidth * viewHeight / previewHeight;
        child.layout((viewWidth - scaledWidth) / 2, 0, (scaledWidth + viewWidth) / 2, viewHeight);
      }
      else
      {
        int scaledHeight = previewHeight * viewWidth / previewWidth;
        child.layout(0, (viewHeight - scaledHeight) / 2, viewWidth, (scaledHeight + viewHeight) / 2);
      }
    }
  }
  
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    AppLog.logMessage("CameraPreview", " onMeasure()");
    int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
    int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
    setMeasuredDimension(width, height);
    // Sizes are known only after setCamera, whose requestLayout runs this pass again.
    if (this.supportedPreviewSizes != null)
    {
      List<Camera.Size> sizes = this.supportedPreviewSizes;
      AppLog.logMessage("CameraPreview", " getOptimalPreviewSize()");
      // Aspect ratio of the measured view, height over width, to match the rotated preview.
      double targetRatio = (double)height / width;
      Camera.Size optimalSize;
      if (sizes == null)
      {
        optimalSize = null;
      }
      else
      {
        optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        // prefer sizes whose aspect ratio is close to the view's, height closest to the view width
        for (Camera.Size size : sizes) {
          // Camera sizes are landscape, so width over height is compared with the portrait view's
          // height over width; e.g. 1920x1080 gives 1.778, matching a 1080x1920 view, while
          // 640x480 at 1.333 is rejected.
          if (!(Math.abs((double)size.width / size.height - targetRatio) > 0.1D))
          {
            if (Math.abs(size.height - width) < minDiff)
            {
              minDiff = Math.abs(size.height - width);
              optimalSize = size;
            }
          }
        }
        // If no size is within 0.1 of the ratio, the size nearest the view width wins. An empty
        // list leaves previewSize null.
        if (optimalSize == null)
        {
          double fallbackMinDiff = Double.MAX_VALUE;
          for (Camera.Size size : sizes) {
            if (Math.abs(size.height - width) < fallbackMinDiff)
            {
              fallbackMinDiff = Math.abs(size.height - width);
              optimalSize = size;
            }
          }
        }
      }
      this.previewSize = optimalSize;
    }
  }
  
  public final void setCamera(Camera camera)
  {
    AppLog.logMessage("CameraPreview", "setCamera()");
    this.camera = camera;
    if (this.camera != null)
    {
      this.supportedPreviewSizes = this.camera.getParameters().getSupportedPreviewSizes();
      requestLayout();
    }
  }
  
  public final void showSurfaceView()
  {
    AppLog.logMessage("CameraPreview", " showSurfaceView()");
    this.surfaceView.setVisibility(View.VISIBLE);
  }
  
  public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
    AppLog.logMessage("CameraPreview", " surfaceChanged() : mcamera = " + this.camera);
    if (holder.getSurface() == null) {
      return;
    }
    try
    {
      if (this.camera != null)
      {
        AppLog.logMessage("CameraPreview", " mcamera != null");
        // Portrait rotation, matching the swapped dimensions used in onMeasure and onLayout.
        this.camera.setDisplayOrientation(90);
        Camera.Parameters parameters = this.camera.getParameters();
        // Relies on onMeasure having set previewSize; if it is null, the exception is caught and
        // logged below, and the preview does not start.
        parameters.setPreviewSize(this.previewSize.width, this.previewSize.height);
        requestLayout();
        this.camera.setParameters(parameters);
        this.camera.setPreviewCallback(this.previewCallback);
        this.camera.startPreview();
        // Autofocus is requested only after startPreview, because focusing needs a running
        // preview.
        this.camera.autoFocus(this.autoFocusCallback);
        return;
      }
    }
    catch (Exception e)
    {
      AppLog.logError("CameraPreview", "Error in surfaceChanged " + e);
    }
  }
  
  public final void surfaceCreated(SurfaceHolder holder)
  {
    AppLog.logMessage("CameraPreview", " surfaceCreated()");
    try
    {
      if (this.camera != null)
      {
        // The display is attached here, before surfaceChanged starts the preview; with no camera,
        // a toast is shown instead.
        this.camera.setPreviewDisplay(holder);
        return;
      }
      ToastHelper.showToast(R.string.camera_not_init_msg, this.context, true);
      return;
    }
    catch (IOException e)
    {
      AppLog.logErrorWithException("CameraPreview", "IOException caused by setPreviewDisplay()", e);
    }
  }
  
  public final void surfaceDestroyed(SurfaceHolder holder)
  {
    AppLog.logMessage("CameraPreview", " surfaceDestroyed()");
    if (this.camera != null)
    {
      // Autofocus is cancelled before the preview is stopped.
      this.camera.cancelAutoFocus();
      this.camera.stopPreview();
    }
  }
}
