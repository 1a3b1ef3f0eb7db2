/*
 * Callback pair for confirming and cancelling, each also offered in a form that carries a user id
 * string.
 */
package com.garvaren.lit.listener;

public interface ActionListener {
    void onConfirm();
    void onConfirmWith(String userId);
    void onCancel();
    void onCancelWith(String userId);
}
