/*
 * Installs a guard policy on GalleryGuard that reacts when the database query or delete callbacks
 * fire. A caller builds a GalleryPolicy with its Builder and passes it to setGalleryPolicy. A zero
 * mask installs GalleryGuard's lax policy. Any other mask is written into a GalleryGuardPolicy:
 * the installed one is reused if present, and otherwise the calling thread's instance is taken
 * from a ThreadLocal. When onQueryDatabase or onDeleteDatabase runs, penalty bits in the top byte
 * of the mask decide whether to log, toast, debug-log or throw.
 */
package com.android.gallery3d.common;

import android.content.Context;

import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.MyPrinter;

public final class GalleryWatcher
{
  private static final MyPrinter LOG = new MyPrinter(LogTags.getAppTag("GalleryWatcher"));

  /**
   * Each thread gets its own instance, starting with an empty mask. It is used only when no
   * GalleryGuardPolicy is installed yet.
   */
  private static final ThreadLocal<GalleryGuardPolicy> sGalleryPolicy = new ThreadLocal<GalleryGuardPolicy>()
  {
    protected GalleryWatcher.GalleryGuardPolicy initialValue() {
      return new GalleryWatcher.GalleryGuardPolicy(0);
    }
  };

  public static void setGalleryPolicy(GalleryPolicy policy)
  {
    setGalleryPolicyMask(policy.threadName, policy.flag);
  }

  private static void setGalleryPolicyMask(String threadName, int mask)
  {
    setBlockGuardPolicy(threadName, mask);
  }

  private static void setBlockGuardPolicy(String threadName, int mask)
  {
    // A zero mask switches to the lax policy and leaves any stored thread name and mask untouched.
    if (mask == 0) {
      GalleryGuard.setPolicy(GalleryGuard.LAX_POLICY);
      return;
    }
    GalleryGuardPolicy guardPolicy;
    GalleryGuard.Policy currentPolicy = GalleryGuard.getPolicy();
    // The installed instance is reused, so repeated calls update its name and mask in place
    // instead of installing a new object.
    if ((currentPolicy instanceof GalleryGuardPolicy))
      guardPolicy = (GalleryGuardPolicy)currentPolicy;
    else {
      guardPolicy = sGalleryPolicy.get();
      GalleryGuard.setPolicy(guardPolicy);
    }
    guardPolicy.setThreadName(threadName);
    guardPolicy.setPolicyMask(mask);
  }

  /**
   * Holds the thread name shown in messages and the flag mask; both database callbacks report
   * through handleActionException.
   */
  private static class GalleryGuardPolicy
  implements GalleryGuard.Policy
  {
    private String mThreadName;
    private int mFlags;

    public GalleryGuardPolicy(int flags)
    {
      this.mFlags = flags;
    }

    public void onQueryDatabase() {
      handleActionException("query database", new GalleryWatcher.GalleryWatcherException());
    }

    public void onDeleteDatabase()
    {
      handleActionException("delete record from database", new GalleryWatcher.GalleryWatcherException());
    }

    public void setThreadName(String threadName)
    {
      this.mThreadName = threadName;
    }

    public void setPolicyMask(int flags)
    {
      this.mFlags = flags;
    }

    /**
     * Each penalty bit is tested on its own, so several can fire for one action. The crash bit
     * (0x8000000) is tested last, so logging and the toast happen before the RuntimeException is
     * thrown with the action as its message.
     */
    private void handleActionException(String action, Exception exception)
    {
      String message = "action: " + action + " in thread " + this.mThreadName;
      if ((this.mFlags & 0x1000000) != 0) {
        GalleryWatcher.LOG.e(message, exception);
      }
      Context context = GalleryUtils.getContext();
      if ((this.mFlags & 0x2000000) != 0) {
        ContextedUtils.showToastQuickly(context, message, 0);
      }
      if ((this.mFlags & 0x4000000) != 0) {
        GalleryWatcher.LOG.d(message + " use log instead of dialog", exception);
      }
      if ((this.mFlags & 0x8000000) != 0) {
        GalleryWatcher.LOG.w(message + ", will crash");
        throw new RuntimeException(action, exception);
      }
    }
  }

  /**
   * Serves only to carry the stack of the reporting call into the logs and into the thrown
   * RuntimeException; its message is fixed.
   */
  private static class GalleryWatcherException extends RuntimeException
  {
    private GalleryWatcherException()
    {
      fillInStackTrace();
    }

    public String getMessage() {
      return "GalleryWatcherException Occur";
    }
  }

  public static final class GalleryPolicy
  {
    /**
     * Package-visible so setGalleryPolicy can read it; detection bits occupy the low 24 bits and
     * penalty bits lie above them.
     */
    final int flag;
    private String threadName;

    private GalleryPolicy(String threadName, int flag)
    {
      this.threadName = threadName;
      this.flag = flag;
    }

    public String toString()
    {
      return "[GalleryPolicy; mask=" + this.flag + "]";
    }

    public static final class Builder
    {
      private int mFlags = 0;

      private String mThreadName;

      public Builder detectAll()
      {
        // 15 is binary 1111, so this turns on detection bits 0 through 3.
        enable(15);
        return this;
      }

      public Builder penaltyLog() {
        // 16777216 is 0x1000000, the bit GalleryGuardPolicy tests to log at error level.
        return enable(16777216);
      }

      private Builder enable(int bits) {
        this.mFlags = bits | this.mFlags;
        return this;
      }

      public GalleryWatcher.GalleryPolicy build() {
        int flags = this.mFlags;
        // Fall back to logging when detection is on but no penalty is chosen
        if (flags != 0 && (flags & ~0xffffff) == 0) {
          penaltyLog();
        }
        // Without a thread name, the policy records the name of the thread that calls build.
        if (this.mThreadName == null) {
          this.mThreadName = Thread.currentThread().getName();
        }
        // Reads mFlags rather than the local copy, so the fallback log bit added above is
        // included.
        return new GalleryWatcher.GalleryPolicy(this.mThreadName, this.mFlags);
      }
    }
  }
}
