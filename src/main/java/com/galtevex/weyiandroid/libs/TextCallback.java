/*
 * Session callbacks fired by this package's listeners for text block loads, item results, list and
 * reason loads, attached images or audio, and request success or failure.
 */
package com.galtevex.weyiandroid.libs;

public interface TextCallback {
    void onTextBlockLoaded(ProviderSummary summary);
    void onItemCancelled(ProviderSummary summary);
    void onItemSubmitted(ProviderSummary summary);
    void onItemDeleted(ProviderSummary summary);
    void onItemFailed(ProviderSummary summary);
    void onListLoaded();
    void onEscalateReasonsLoaded();
    void onEscalateReasonsFailed();
    void onEmpty();
    void onImageAttached(ProviderSummary summary);
    void onItemRetry(ProviderSummary summary);
    void onRequestFailed();
    void onRequestSucceeded();
}
