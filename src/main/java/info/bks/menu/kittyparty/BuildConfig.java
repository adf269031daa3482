package info.bks.menu.kittyparty;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
