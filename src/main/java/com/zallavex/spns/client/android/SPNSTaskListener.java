package com.zallavex.spns.client.android;

/**
 * Listener for tasks that produce no result, such as ping or a registration commit.
 */
public abstract class SPNSTaskListener implements SPNSListener<Void>
{
    @Override
    public final void onSuccess(Void result)
    {
        onSuccess();
    }

    public abstract void onSuccess();

    @Override
    public abstract void onFailure(Throwable error);
}
