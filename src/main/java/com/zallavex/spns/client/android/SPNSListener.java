package com.zallavex.spns.client.android;

/**
 * Receives the outcome of a task run on the {@link SPNSExecutor}; both methods are called on the
 * main thread.
 */
public interface SPNSListener<ResultType>
{
    void onSuccess(ResultType result);

    void onFailure(Throwable error);
}
