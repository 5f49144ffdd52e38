/**
 * What a request reports: onFinish when it is set up and about to run, then onSuccess or onError.
 */
interface Callback {
  void onSuccess();

  void onError(Exception e);

  /**
   * Called first, when the request is set up, before either outcome.
   */
  void onFinish();
}
