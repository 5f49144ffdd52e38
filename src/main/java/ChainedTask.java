/**
 * Runs doWork between callback calls: onFinish first, then onSuccess once doWork returns, or
 * onError with the exception if anything throws; with no callback, only doWork runs.
 */
class ChainedTask
    implements Runnable {

  protected final Browser browser;

  private ChainedCallback callback;

  public ChainedTask(Browser browser) {
    this.browser = browser;
  }

  public final void run() {
    try {
      if (callback != null) {
        callback.onFinish();
      }

      doWork();

      if (callback != null) {
        callback.onSuccess();
      }

      return;
    }

    catch (Exception e) {
      if (callback != null) {
        callback.onError(e);
      }
      return;
    }
  }

  protected void doWork() {
  }

  public final void setCallback(ChainedCallback callback) {
    this.callback = callback;
  }
}
