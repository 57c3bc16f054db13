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

/**
 * Loads images off the UI thread into an LRU memory cache. Observers get the URL after each
 * download attempt.
 */
public final class BitmapManager
  extends Observable
{
  private final ExecutorService executor;
  /**
   * Weak keys let discarded views drop out. The map holds the latest URL requested for each view.
   */
  Map<ImageView, String> imageUrlByView = Collections.synchronizedMap(new WeakHashMap());
  private LruCache<String, Bitmap> memoryCache;
  Bitmap placeholder;
  
  public BitmapManager(Context paramContext)
  {
    // Cache budget is one eighth of the memory class, in bytes. A 64 MB class gives 64 * 1048576 /
    // 8 = 8,388,608.
    int i = 1048576 * ((ActivityManager)paramContext.getSystemService("activity")).getMemoryClass() / 8;
    this.memoryCache = new LruCache<String, Bitmap>(i)
    {
      protected final int sizeOf(String paramAnonymousString, Bitmap paramAnonymousBitmap)
      {
        // Entries are weighed in bytes so they match the byte budget.
        return paramAnonymousBitmap.getRowBytes() * paramAnonymousBitmap.getHeight();
      }
    };
    // At most five downloads run at once. Further requests wait in the queue.
    this.executor = Executors.newFixedThreadPool(5);
  }
  
  public final void clearCache()
  {
    if (this.memoryCache != null) {
      this.memoryCache.evictAll();
    }
  }
  
  public final void display(final String paramString, final ImageView paramImageView, final int paramInt1, final int paramInt2)
  {
    if (TextUtils.isEmpty(paramString))
    {
      paramImageView.setImageBitmap(this.placeholder);
      return;
    }
    // Recorded before the cache check, so an older download still running for this view is
    // ignored.
    this.imageUrlByView.put(paramImageView, paramString);
    Bitmap localBitmap = (Bitmap)this.memoryCache.get(paramString);
    if (localBitmap != null)
    {
      paramImageView.setImageBitmap(localBitmap);
      return;
    }
    paramImageView.setImageBitmap(this.placeholder);
    // The Handler binds to the calling thread's Looper, so display must run on a Looper thread,
    // normally the UI thread.
    final Handler local1 = new Handler()
    {
      public final void handleMessage(Message paramAnonymousMessage)
      {
        String str = (String)BitmapManager.this.imageUrlByView.get(paramImageView);
        // Drops the result if the view was since reused for a different URL.
        if ((str == null) || (!str.equals(paramString))) {
          return;
        }
        if (paramAnonymousMessage.obj != null)
        {
          paramImageView.setImageBitmap((Bitmap)paramAnonymousMessage.obj);
          return;
        }
        paramImageView.setImageBitmap(BitmapManager.this.placeholder);
      }
    };
    this.executor.submit(new Runnable()
    {
      public final void run()
      {
        Bitmap localBitmap = BitmapManager.this.downloadBitmap2(paramString, paramInt1, paramInt2);
        Message localMessage = Message.obtain();
        localMessage.obj = localBitmap;
        BitmapManager.this.setChanged();
        BitmapManager.this.notifyObservers(paramString);
        local1.sendMessage(localMessage);
      }
    });
  }
  
  final Bitmap downloadBitmap2(String paramString, int paramInt1, int paramInt2)
  {
    try
    {
      // The whole response is buffered so it can be decoded twice, once for bounds and once for
      // pixels.
      InputStream localInputStream = (InputStream)new URL(paramString).getContent();
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      byte[] arrayOfByte1 = new byte[1024];
      while (true)
      {
        int i = localInputStream.read(arrayOfByte1);
        if (-1 == i) {
          break;
        }
        localByteArrayOutputStream.write(arrayOfByte1, 0, i);
      }
      byte[] arrayOfByte2 = localByteArrayOutputStream.toByteArray();
      BitmapFactory.Options localOptions1 = new BitmapFactory.Options();
      localOptions1.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(new ByteArrayInputStream(arrayOfByte2), null, localOptions1);
      // The target becomes the smaller of the two requested dimensions.
      if (paramInt1 <= paramInt2) {
        paramInt2 = paramInt1;
      }
      // the sample size found here is applied to the decoding below
      int j = 1;
      for (; (localOptions1.outWidth / j / 2 >= paramInt2) && (localOptions1.outHeight / j / 2 >= paramInt2); j *= 2) {}
      BitmapFactory.Options localOptions2 = new BitmapFactory.Options();
      localOptions2.inSampleSize = j;
      Bitmap localBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(arrayOfByte2), null, localOptions2);
      if (localBitmap != null) {
        this.memoryCache.put(paramString, localBitmap);
      }
      return localBitmap;
    }
    catch (MalformedURLException localMalformedURLException)
    {
      AppLog.logErrorWithException("BitmapManager", "downloadBitmap()", localMalformedURLException);
    }
    catch (IOException localIOException)
    {
      AppLog.logErrorWithException("BitmapManager", "downloadBitmap()", localIOException);
    }
    // Download errors are logged, and the null result makes the handler show the placeholder.
    return null;
  }
  
  public final void setPlaceholder(Bitmap paramBitmap)
  {
    this.placeholder = paramBitmap;
  }
}
