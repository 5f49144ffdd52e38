/**
 * Callback wrapper that tells its LicenseChecker owner a request has ended (endRequest on success
 * or error, finishRequest on finish) before it passes each event to an optional delegate. With no
 * delegate, errors go to the owner's handleError and the other events stop there.
 */
final class ChainedCallback implements Callback {
    private final LicenseChecker owner;
    private final Callback delegate;

    public ChainedCallback(LicenseChecker owner, Callback delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    @Override
    public final void onSuccess() {
        owner.endRequest();
        if (delegate != null) {
            delegate.onSuccess();
        }
    }

    @Override
    public final void onError(Exception e) {
        owner.endRequest();
        if (delegate != null) {
            delegate.onError(e);
        } else {
            owner.handleError(e);
        }
    }

    @Override
    public final void onFinish() {
        owner.finishRequest();
        if (delegate != null) {
            delegate.onFinish();
        }
    }
}
