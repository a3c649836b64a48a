/*
 * Declares three callbacks: size changed, mode toggled with its enabled flag, and zone changed.
 */
package android.os;

public abstract interface IMWThirdpartyCallback
{
  public abstract void onSizeChanged();
  
  public abstract void onModeChanged(boolean enabled);
  
  public abstract void onZoneChanged();
}
