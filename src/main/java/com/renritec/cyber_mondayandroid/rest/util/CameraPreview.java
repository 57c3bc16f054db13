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

/**
 * Hosts one SurfaceView for the camera preview, centred at the chosen preview size's aspect ratio.
 */
public final class CameraPreview
  extends ViewGroup
  implements SurfaceHolder.Callback
{
  private Camera.AutoFocusCallback autoFocusCallback;
  private Camera camera;
  private Context context;
  private Camera.Size previewSize;
  private Camera.PreviewCallback previewCallback;
  private SurfaceHolder surfaceHolder;
  private SurfaceView surfaceView;
  private List<Camera.Size> supportedPreviewSizes;
  private final String tag = "CameraPreview";
  
  public CameraPreview(Context paramContext, Camera.PreviewCallback paramPreviewCallback, Camera paramCamera, Camera.AutoFocusCallback paramAutoFocusCallback)
  {
    super(paramContext);
    AppLog.logMessage("CameraPreview", "CameraPreview constructor initialized.");
    this.context = paramContext;
    this.camera = paramCamera;
    this.previewCallback = paramPreviewCallback;
    this.autoFocusCallback = paramAutoFocusCallback;
    this.surfaceView = new SurfaceView(paramContext);
    addView(this.surfaceView);
    this.surfaceHolder = this.surfaceView.getHolder();
    this.surfaceHolder.addCallback(this);
    // Type 3 is SURFACE_TYPE_PUSH_BUFFERS, which older devices require for camera preview
    // surfaces.
    this.surfaceHolder.setType(3);
  }
  
  public final void hideSurfaceView()
  {
    AppLog.logMessage("CameraPreview", " hideSurfaceView()");
    this.surfaceView.setVisibility(4);
  }
  
  protected final void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    // Only lays out again when the bounds changed.
    if ((paramBoolean) && (getChildCount() > 0))
    {
      AppLog.logMessage("CameraPreview", " onLayout()");
      View localView = getChildAt(0);
      int i = paramInt3 - paramInt1;
      int j = paramInt4 - paramInt2;
      int k = i;
      int m = j;
      // Until a preview size is chosen, the child fills the view.
      if (this.previewSize != null)
      {
        k = this.previewSize.height;
        m = this.previewSize.width;
      }
      // View 1080x1920, preview 640x480 shown as 480x640: 691200 is not greater than 921600, so
      // height = 640*1080/480 = 1440, spanning y 240 to 1680. A wider view is pillarboxed instead.
      if (i * m > j * k)
      {
        int n = k * j / m;
        localView.layout((i - n) / 2, 0, (n + i) / 2, j);
      }
      else
      {
        int i1 = m * i / k;
        localView.layout(0, (j - i1) / 2, i, (i1 + j) / 2);
      }
    }
  }
  
  protected final void onMeasure(int paramInt1, int paramInt2)
  {
    AppLog.logMessage("CameraPreview", " onMeasure()");
    int i = resolveSize(getSuggestedMinimumWidth(), paramInt1);
    int j = resolveSize(getSuggestedMinimumHeight(), paramInt2);
    setMeasuredDimension(i, j);
    if (this.supportedPreviewSizes != null)
    {
      List<Camera.Size> localList = this.supportedPreviewSizes;
      AppLog.logMessage("CameraPreview", " getOptimalPreviewSize()");
      // Aspect ratio of the measured view, height over width, to match the rotated preview.
      double d1 = (double)j / i;
      Camera.Size localSize1;
      if (localList == null)
      {
        localSize1 = null;
      }
      else
      {
        localSize1 = null;
        double d2 = Double.MAX_VALUE;
        // prefer sizes whose aspect ratio is close to the view's, height closest to the view width
        for (Camera.Size localSize2 : localList) {
          if (!(Math.abs((double)localSize2.width / localSize2.height - d1) > 0.1D))
          {
            if (Math.abs(localSize2.height - i) < d2)
            {
              d2 = Math.abs(localSize2.height - i);
              localSize1 = localSize2;
            }
          }
        }
        // If no size is within 0.1 of the ratio, the size nearest the view width wins. An empty
        // list leaves previewSize null.
        if (localSize1 == null)
        {
          double d3 = Double.MAX_VALUE;
          for (Camera.Size localSize3 : localList) {
            if (Math.abs(localSize3.height - i) < d3)
            {
              d3 = Math.abs(localSize3.height - i);
              localSize1 = localSize3;
            }
          }
        }
      }
      this.previewSize = localSize1;
    }
  }
  
  public final void setCamera(Camera paramCamera)
  {
    AppLog.logMessage("CameraPreview", "setCamera()");
    this.camera = paramCamera;
    if (this.camera != null)
    {
      // Sizes come from the camera, so onMeasure picks a preview size only after a camera is set.
      this.supportedPreviewSizes = this.camera.getParameters().getSupportedPreviewSizes();
      requestLayout();
    }
  }
  
  public final void showSurfaceView()
  {
    AppLog.logMessage("CameraPreview", " showSurfaceView()");
    this.surfaceView.setVisibility(0);
  }
  
  public final void surfaceChanged(SurfaceHolder paramSurfaceHolder, int paramInt1, int paramInt2, int paramInt3)
  {
    AppLog.logMessage("CameraPreview", " surfaceChanged() : mcamera = " + this.camera);
    if (paramSurfaceHolder.getSurface() == null) {
      return;
    }
    try
    {
      if (this.camera != null)
      {
        AppLog.logMessage("CameraPreview", " mcamera != null");
        // Rotates the preview 90 degrees for portrait display.
        this.camera.setDisplayOrientation(90);
        Camera.Parameters localParameters = this.camera.getParameters();
        // Relies on onMeasure having chosen previewSize. Any exception is logged and the preview
        // does not start.
        localParameters.setPreviewSize(this.previewSize.width, this.previewSize.height);
        requestLayout();
        this.camera.setParameters(localParameters);
        this.camera.setPreviewCallback(this.previewCallback);
        this.camera.startPreview();
        this.camera.autoFocus(this.autoFocusCallback);
        return;
      }
    }
    catch (Exception localException)
    {
      AppLog.logError("CameraPreview", "Error in surfaceChanged " + localException);
    }
  }
  
  public final void surfaceCreated(SurfaceHolder paramSurfaceHolder)
  {
    AppLog.logMessage("CameraPreview", " surfaceCreated()");
    try
    {
      if (this.camera != null)
      {
        this.camera.setPreviewDisplay(paramSurfaceHolder);
        return;
      }
      // Without a camera, a toast is shown and the surface stays unattached.
      ToastHelper.showToast(R.string.camera_not_init_msg, this.context, true);
      return;
    }
    catch (IOException localIOException)
    {
      AppLog.logErrorWithException("CameraPreview", "IOException caused by setPreviewDisplay()", localIOException);
    }
  }
  
  public final void surfaceDestroyed(SurfaceHolder paramSurfaceHolder)
  {
    AppLog.logMessage("CameraPreview", " surfaceDestroyed()");
    if (this.camera != null)
    {
      // Autofocus is cancelled before the preview stops. The camera itself is not released here.
      this.camera.cancelAutoFocus();
      this.camera.stopPreview();
    }
  }
}
