/*
 * Loads images from URLs into ImageViews, using an in-memory LRU cache and a pool of five download
 * threads. display shows a cached bitmap at once. Otherwise it shows the placeholder, records the
 * URL the view now wants and downloads in the background. A Handler then applies the result only
 * if the view still wants that URL. Observers get the URL after each download attempt. The
 * placeholder starts null, so until setPlaceholder is called, empty URLs and failures set a null
 * bitmap.
 */
package com.renritec.cyber_mondayandroid.rest.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.renritec.cyber_mondayandroid.rest.core.AppLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.Observable;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BitmapManager
  extends Observable
{
  private final ExecutorService executor;
  /**
   * Holds the latest URL requested per view, and weak keys let discarded views be garbage
   * collected.
   */
  Map<ImageView, String> imageUrlByView = Collections.synchronizedMap(new WeakHashMap());
  private LruCache<String, Bitmap> memoryCache;
  Bitmap placeholder;
  
  public BitmapManager(Context context)
  {
    // One eighth of the app's memory class, in bytes; e.g. a 64 MB class gives 1048576 * 64 / 8 =
    // 8,388,608 bytes.
    int cacheSize = 1048576 * ((ActivityManager)context.getSystemService("activity")).getMemoryClass() / 8;
    this.memoryCache = new LruCache<String, Bitmap>(cacheSize)
    {
      protected final int sizeOf(String key, Bitmap bitmap)
      {
        // Entries are weighed by pixel bytes, so the cache limit counts bytes, not entries.
        return bitmap.getRowBytes() * bitmap.getHeight();
      }
    };
    this.executor = Executors.newFixedThreadPool(5);
  }
  
  public final void clearCache()
  {
    if (this.memoryCache != null) {
      this.memoryCache.evictAll();
    }
  }
  
  public final void display(final String url, final ImageView imageView, final int width, final int height)
  {
    if (TextUtils.isEmpty(url))
    {
      imageView.setImageBitmap(this.placeholder);
      return;
    }
    this.imageUrlByView.put(imageView, url);
    Bitmap bitmap = this.memoryCache.get(url);
    if (bitmap != null)
    {
      imageView.setImageBitmap(bitmap);
      return;
    }
    imageView.setImageBitmap(this.placeholder);
    // The Handler binds to the calling thread's Looper, so display has to run on a Looper thread,
    // and results are delivered back there.
    final Handler handler = new Handler()
    {
      public final void handleMessage(Message message)
      {
        String requestedUrl = BitmapManager.this.imageUrlByView.get(imageView);
        // A view that was reused for a different URL since this request ignores the stale result.
        if ((requestedUrl == null) || (!requestedUrl.equals(url))) {
          return;
        }
        if (message.obj != null)
        {
          imageView.setImageBitmap((Bitmap)message.obj);
          return;
        }
        imageView.setImageBitmap(BitmapManager.this.placeholder);
      }
    };
    this.executor.submit(new Runnable()
    {
      public final void run()
      {
        Bitmap bitmap = BitmapManager.this.downloadBitmap(url, width, height);
        Message message = Message.obtain();
        message.obj = bitmap;
        // Observers are notified on the worker thread, before the view is updated, even when the
        // download failed.
        BitmapManager.this.setChanged();
        BitmapManager.this.notifyObservers(url);
        handler.sendMessage(message);
      }
    });
  }
  
  final Bitmap downloadBitmap(String url, int width, int height)
  {
    try
    {
      InputStream input = (InputStream)new URL(url).getContent();
      // The whole response is buffered so it can be decoded twice: once for its bounds, once for
      // its pixels.
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      byte[] chunk = new byte[1024];
      while (true)
      {
        int count = input.read(chunk);
        if (-1 == count) {
          break;
        }
        buffer.write(chunk, 0, count);
      }
      byte[] imageBytes = buffer.toByteArray();
      BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
      boundsOptions.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(new ByteArrayInputStream(imageBytes), null, boundsOptions);
      // The smaller of width and height becomes the target, which is held in height.
      if (width <= height) {
        height = width;
      }
      // the sample size found here is applied to the decoding below
      int sampleSize = 1;
      // Doubles while both halved dimensions still reach the target; e.g. 1600x1200 with target
      // 300: 800 and 600 pass, so 2; 400 and 300 pass, so 4; 200 fails, leaving 4.
      for (; (boundsOptions.outWidth / sampleSize / 2 >= height) && (boundsOptions.outHeight / sampleSize / 2 >= height); sampleSize *= 2) {}
      BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
      decodeOptions.inSampleSize = sampleSize;
      Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(imageBytes), null, decodeOptions);
      if (bitmap != null) {
        this.memoryCache.put(url, bitmap);
      }
      return bitmap;
    }
    catch (MalformedURLException e)
    {
      AppLog.logErrorWithException("BitmapManager", "downloadBitmap()", e);
    }
    catch (IOException e)
    {
      AppLog.logErrorWithException("BitmapManager", "downloadBitmap()", e);
    }
    // Failures return null, which the Handler turns into the placeholder.
    return null;
  }
  
  public final void setPlaceholder(Bitmap placeholder)
  {
    this.placeholder = placeholder;
  }
}
